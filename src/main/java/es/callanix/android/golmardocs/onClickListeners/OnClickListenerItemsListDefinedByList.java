/*
 * Handles a click that opens an item list by list id. It clears the stored product id, stores the
 * list id in MenuStorage and starts ListaItemsDefinedByIdActivity.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import es.callanix.android.golmardocs.ListaItemsDefinedByIdActivity;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnClickListenerItemsListDefinedByList implements OnClickListener {
	String listaItemsId;
	
	public OnClickListenerItemsListDefinedByList(String mListaItemsId) {
		listaItemsId=mListaItemsId;
	}
	@Override
	public void onClick(View v) {

		// The product id is reset to 0 here, while the ByProd listener keeps whatever product id
		// was stored before.
		MenuStorage.SetIdProducto(v.getContext(), 0);
		MenuStorage.SetListaIdManualesId(v.getContext(),listaItemsId);

		// The intent carries no extras, so the list id reaches the next screen only through
		// MenuStorage.
		Intent myIntent = new Intent(v.getContext(), ListaItemsDefinedByIdActivity.class);
		v.getContext().startActivity(myIntent);


	}

}
