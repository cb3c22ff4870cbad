/*
 * Handles a click on a manual. It stores the manual id in MenuStorage as the item id and starts
 * ManualDetailActivity with an intent that carries no extras.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import es.callanix.android.golmardocs.ManualDetailActivity;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnClickListenerOpenManual implements OnClickListener {
	long _id;
	
	public OnClickListenerOpenManual(long id) {
		_id=id;
	}
	
	
		
	public void onClick(View v) {
		MenuStorage.SetIdItem(v.getContext(), _id);

		Intent myIntent = new Intent(v.getContext(), ManualDetailActivity.class);
		v.getContext().startActivity(myIntent);
		
		
	}

}
