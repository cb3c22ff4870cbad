/*
 * Opens the manual detail screen for a clicked list row. The row id is stored as the item id in
 * MenuStorage, and ManualDetailActivity starts with a slide animation.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import es.callanix.android.golmardocs.ManualDetailActivity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnItemClickListenerItems implements OnItemClickListener {
	

	DataBaseManager manager;

	Activity activity;
	public OnItemClickListenerItems(Activity activity, DataBaseManager mManager) {
		this.activity=activity;
		manager=mManager;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// A row id of 0 or below does nothing, so no id is stored and no screen opens for such
		// rows.
		if(id>0){
			MenuStorage.SetIdItem(parent.getContext(), id);
			
			Intent myIntent = new Intent(parent.getContext(), ManualDetailActivity.class);
			parent.getContext().startActivity(myIntent);
			
		   	// The transition override follows startActivity directly so the slide animation
		   	// applies to this launch.
		   	activity. overridePendingTransition(R.anim.left_in, R.anim.left_out);

		}
		
	}

}
