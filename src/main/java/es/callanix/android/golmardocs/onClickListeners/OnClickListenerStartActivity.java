/*
 * Starts whatever activity class it was built with, using the clicked view's context and an intent
 * without extras.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

public class OnClickListenerStartActivity implements OnClickListener {

	Class activity;

	public OnClickListenerStartActivity(Class<?> mActivity) {
		activity=mActivity;
	}

	public void onClick(View v) {
		Intent myIntent = new Intent(v.getContext(), activity);
		v.getContext().startActivity(myIntent);

	}

}
