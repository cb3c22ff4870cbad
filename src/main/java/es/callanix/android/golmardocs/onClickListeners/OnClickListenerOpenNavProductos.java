/*
 * Starts product navigation. It stores "naviagation_productos" as the navigation type in
 * MenuStorage, then opens ListaTipoActivity. OnItemClickListenerNivelInicial later reads that
 * value to choose the product list.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import es.callanix.android.golmardocs.ListaTipoActivity;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnClickListenerOpenNavProductos implements OnClickListener {

	@Override
	public void onClick(View v) {

		MenuStorage.SetTipoNavegacion(v.getContext(), "naviagation_productos");

		Intent myIntent = new Intent(v.getContext(), ListaTipoActivity.class);
		v.getContext().startActivity(myIntent);


	}

}
