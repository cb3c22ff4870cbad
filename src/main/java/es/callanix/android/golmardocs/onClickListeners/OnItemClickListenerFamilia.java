/*
 * Handles a pick in the family list. It stores the clicked row id as the familia in MenuStorage,
 * then opens ListaNivelInicialActivity with a slide-in animation.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import es.callanix.android.golmardocs.ListaNivelInicialActivity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.storage.MenuStorage;

public class OnItemClickListenerFamilia implements OnItemClickListener {

	Activity activity;
	public OnItemClickListenerFamilia(Activity activity) {
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MenuStorage.SetFamilia(parent.getContext(), id);

		Intent myIntent = new Intent(parent.getContext(), ListaNivelInicialActivity.class);
		parent.getContext().startActivity(myIntent);

	   	// overridePendingTransition has to come right after startActivity, so the left_in and
	   	// left_out animations apply to this transition.
	   	activity. overridePendingTransition(R.anim.left_in, R.anim.left_out);
		
	}

}
