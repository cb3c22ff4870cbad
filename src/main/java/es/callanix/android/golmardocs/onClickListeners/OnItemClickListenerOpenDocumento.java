/*
 * Opens the document behind a clicked list row, using the adapter row id as the document id. A
 * "URL" idioma opens the link in a browser, and anything else goes to GetDocumentFromInet with the
 * optional result listener.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import es.callanix.android.golmardocs.asynctasks.GetDocumentFromInet;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.model.Documento;

public class OnItemClickListenerOpenDocumento implements OnItemClickListener {

    ObjectListenerResult listener;
	
	public OnItemClickListenerOpenDocumento() {
	}

    public OnItemClickListenerOpenDocumento(ObjectListenerResult mListener) {
        listener =mListener;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        DataBaseManager manager = DataBaseManager.getInstance(v.getContext());
        // An id with no matching row leaves the click without effect, but the cursor is still
        // closed afterwards.
        Cursor c = manager.selectDocumento(id);

        if(c.getCount()>0) {

            c.moveToFirst();
            Documento doc = new Documento(c);

            if (doc.getIdioma().equals("URL")) {
                String url = doc.getLink();
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent browserIntent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                v.getContext().startActivity(browserIntent);

            }else {
                // Built through the no-argument constructor, listener is null and is passed to the
                // task as such.
                GetDocumentFromInet openDocument = new GetDocumentFromInet(v.getContext(), doc, listener);
                openDocument.execute();
            }
        }
        c.close();


	}

}
