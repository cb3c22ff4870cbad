/*
 * Handles a pick in the tipo list. It stores the clicked row id as the tipo in MenuStorage, then
 * opens ListaFamiliaActivity with a slide animation.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import es.callanix.android.golmardocs.ListaFamiliaActivity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnItemClickListenerTipo implements OnItemClickListener {

	Activity activity;
	public OnItemClickListenerTipo(Activity activity) {
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		MenuStorage.SetTipo(parent.getContext(), id);

        Intent myIntent = new Intent(parent.getContext(), ListaFamiliaActivity.class);
		parent.getContext().startActivity(myIntent);

	   	// The animation override must directly follow startActivity to affect this transition.
	   	activity. overridePendingTransition(R.anim.left_in, R.anim.left_out);
		
	}

}
