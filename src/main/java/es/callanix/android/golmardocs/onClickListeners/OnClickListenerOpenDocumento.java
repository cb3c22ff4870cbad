/*
 * Opens a stored document when its view is clicked. The row with the given id is read through
 * DataBaseManager into a Documento. A document whose idioma is "URL" is opened in a browser, and
 * any other value goes to GetDocumentFromInet together with the optional ObjectListenerResult.
 * With the one-argument constructor, that listener is null.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import es.callanix.android.golmardocs.asynctasks.GetDocumentFromInet;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;

public class OnClickListenerOpenDocumento implements OnClickListener {
	long _id;
	ObjectListenerResult listener;
	Context context;
	
	public OnClickListenerOpenDocumento(long id) {
		_id=id;
	}

	public OnClickListenerOpenDocumento(long id, ObjectListenerResult mListener) {
		_id=id;
		listener=mListener;
	}


	@Override
	public void onClick(View v) {
		context=v.getContext();
		DataBaseManager manager = DataBaseManager.getInstance(v.getContext());
		Cursor c=manager.selectDocumento(_id);

		// An id with no matching row makes the click do nothing, but the cursor is still closed
		// below.
		if(c.getCount()>0){

			c.moveToFirst();
			Documento doc=new Documento(c);

			if(doc.getIdioma().equals("URL")){
				String url=doc.getLink();
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				v.getContext().startActivity(browserIntent);
			}else{
				// The task gets the listener field as it stands, which is null when this object
				// came from the single-argument constructor.
				GetDocumentFromInet openDocument=new GetDocumentFromInet(v.getContext(), doc, listener);
				openDocument.execute();
			}
			
		}
		c.close();

	}

}
