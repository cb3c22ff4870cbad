/*
 * Asks a scanner activity, through an implicit intent action, to read a code without setting any
 * scan mode. The result returns to the hosting activity under request code 0.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

public class OnClickListenerStartActivityForResultReadEAN implements OnClickListener {
	
	private String action="es.callanix.android.client.zxing.SCAN";
	private int CHILD_REQUEST=0;
	
	public void onClick(View v) {
		// A context that is not an Activity, or no app handling the action, ends up in the catch,
		// which only prints the stack trace.
		try{
			Intent intent = new Intent(action);
			((Activity)v.getContext()).startActivityForResult(intent, CHILD_REQUEST);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
