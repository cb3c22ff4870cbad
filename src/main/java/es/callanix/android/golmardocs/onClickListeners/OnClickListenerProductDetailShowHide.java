/*
 * Toggles a target view between visible and gone each time the clicked view is pressed.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.view.View;
import android.view.View.OnClickListener;

public class OnClickListenerProductDetailShowHide implements OnClickListener {
	View item;
	
	public OnClickListenerProductDetailShowHide(View itemToManage) {
		item=itemToManage;
	}
	@Override
	public void onClick(View v) {
		// isShown also checks the ancestors, so an item hidden only because a parent is hidden
		// counts as not shown and is set VISIBLE.
		if(!item.isShown()){
			item.setVisibility(View.VISIBLE);
		}else{
			item.setVisibility(View.GONE);
		}
		
	}

}
