/*
 * Opens a product list by list id. It sets the navigation type to "naviagation_manuales", stores
 * the list id and starts ListaProductosDefinedByIdActivity.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import es.callanix.android.golmardocs.ListaProductosDefinedByIdActivity;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnClickListenerProductosListDefinedList implements OnClickListener {
	String listaItemsId;
	
	public OnClickListenerProductosListDefinedList(String mListaItemsId) {
		listaItemsId=mListaItemsId;
	}
	@Override
	public void onClick(View v) {

		// This stored navigation type decides which list OnItemClickListenerNivelInicial opens
		// later.
		MenuStorage.SetTipoNavegacion(v.getContext(), "naviagation_manuales");
		MenuStorage.SetListaIdProductosId(v.getContext(),listaItemsId);

		Intent myIntent = new Intent(v.getContext(), ListaProductosDefinedByIdActivity.class);
		v.getContext().startActivity(myIntent);


	}

}
