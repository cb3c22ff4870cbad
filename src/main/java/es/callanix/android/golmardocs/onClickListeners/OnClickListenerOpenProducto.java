/*
 * Handles a click on a product. It stores the product id in MenuStorage and starts
 * ProductoDetailActivity, passing nothing in the intent itself.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import es.callanix.android.golmardocs.ProductoDetailActivity;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnClickListenerOpenProducto implements OnClickListener {
	long _id;
	
	public OnClickListenerOpenProducto(long id) {
		_id=id;
	}
	
		
	public void onClick(View v) {
		MenuStorage.SetIdProducto(v.getContext(), _id);

		Intent myIntent = new Intent(v.getContext(), ProductoDetailActivity.class);
		v.getContext().startActivity(myIntent);
		
		
	}

}
