/*
 * Toggles a favourite mark on an ImageView. With a zero id, a favourite row is inserted and the
 * star is turned on. Otherwise the row with that id is deleted and the star is turned off.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;

public class OnClickListenerSetFavorito implements OnClickListener {
	long _id;
	String tabla;
	/**
	 * tabla and id_fav are passed unchanged to insertarFavorito on every insert and carried into
	 * each replacement listener.
	 */
	long id_fav;
	Context context;
	ObjectListenerResult listener;


	public OnClickListenerSetFavorito(String tblName, long _mId, long mId_fav) {
		tabla=tblName;
		_id=_mId;
		id_fav=mId_fav;
	}

	@Override
	public void onClick(View v) {
		context=v.getContext();
		DataBaseManager manager = DataBaseManager.getInstance(v.getContext());
		// On the delete branch id stays 0, so the replacement listener treats the view as not a
		// favourite.
		long id=0;
		if(_id==0){
			id = manager.insertarFavorito(_id, id_fav, tabla, "");
			((ImageView)v).setImageResource(android.R.drawable.star_big_on);
		}else{
			manager.borrarFavorito(_id);
			((ImageView)v).setImageResource(android.R.drawable.star_big_off);
		}

		// Each click installs a fresh listener holding the new state, so clicks alternate. For
		// example, if an insert returns 7, the next click deletes row 7 and the one after inserts
		// again.
		v.setOnClickListener(new OnClickListenerSetFavorito(tabla, id, id_fav));
	}

}
