/*
 * Asks a scanner activity, reached through an implicit intent action, to read a code in
 * "EAN_CODE_MODE". The scan result comes back to the hosting activity's onActivityResult under
 * request code 0.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

public class OnClickListenerStartActivityForResultReadBarCode implements OnClickListener {
	
	private String action="es.callanix.android.client.zxing.SCAN";
	private int CHILD_REQUEST=0;
	
	public void onClick(View v) {
		// The view's context must be an Activity for the cast. If the cast fails, or no app
		// answers the action, the exception is only printed.
		try{
			Intent intent = new Intent(action);
			intent.putExtra("SCAN_MODE", "EAN_CODE_MODE");
			((Activity)v.getContext()).startActivityForResult(intent, CHILD_REQUEST);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
