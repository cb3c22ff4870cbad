/*
 * Handles a click that opens an item list by list id. It stores the list id in MenuStorage and
 * starts ListaItemsDefinedByIdActivity.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import es.callanix.android.golmardocs.ListaItemsDefinedByIdActivity;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnClickListenerItemsListDefinedByProd implements OnClickListener {
	String listaItemsId;
	
	public OnClickListenerItemsListDefinedByProd(String mListaItemsId) {
		listaItemsId=mListaItemsId;
	}
	@Override
	public void onClick(View v) {

		// Unlike the ByList listener, this leaves the stored product id untouched, so the list
		// opens in the context of the product picked earlier.
		MenuStorage.SetListaIdManualesId(v.getContext(),listaItemsId);

		Intent myIntent = new Intent(v.getContext(), ListaItemsDefinedByIdActivity.class);
		v.getContext().startActivity(myIntent);


	}

}
