/*
 * Handles a pick in the first-level list. The clicked row id is looked up as an Etiqueta, and that
 * Etiqueta's own id is stored in MenuStorage as the nivel inicial. The next screen depends on the
 * stored navigation type. "naviagation_manuales" comes from OnClickListenerOpenNavManuales or
 * OnClickListenerProductosListDefinedList and leads to ListaItemsActivity. "naviagation_productos"
 * comes from OnClickListenerOpenNavProductos and leads to ListaProductosActivity.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import es.callanix.android.golmardocs.ListaItemsActivity;
import es.callanix.android.golmardocs.ListaProductosActivity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Etiqueta;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnItemClickListenerNivelInicial implements OnItemClickListener {
	

	DataBaseManager manager;

	Activity activity;
	public OnItemClickListenerNivelInicial(Activity activity, DataBaseManager mManager) {
		this.activity=activity;
		manager=mManager;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		Cursor c = manager.selectEtiqueta(id);
		c.moveToFirst();
		Etiqueta selected = new Etiqueta(c);
		// The cursor is closed only after Etiqueta has been built from it, because a closed cursor
		// can no longer be read.
		c.close();


		// The value stored is getIdEtiqueta of the row, not the adapter row id passed in.
		MenuStorage.SetNivelInicial(parent.getContext(), selected.getIdEtiqueta());

		// Any other stored navigation type starts nothing, although the nivel inicial has already
		// been saved.
		if(MenuStorage.GetTipoNavegacion(v.getContext()).equals("naviagation_manuales")){
            Intent myIntent = new Intent(parent.getContext(), ListaItemsActivity.class);
            parent.getContext().startActivity(myIntent);
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);

        }else if (MenuStorage.GetTipoNavegacion(v.getContext()).equals("naviagation_productos")){
            Intent myIntent = new Intent(parent.getContext(), ListaProductosActivity.class);
            parent.getContext().startActivity(myIntent);
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
		
	}

}
