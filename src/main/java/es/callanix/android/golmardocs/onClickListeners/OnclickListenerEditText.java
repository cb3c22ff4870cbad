/*
 * Switches a text field into edit mode. The field becomes focusable and focused, and the clicked
 * ImageButton turns into a save button. Its listener is replaced by OnclickListenerSaveText, built
 * from the same context, field and Codigo, which switches the field back later.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import es.callanix.android.golmardocs.model.Codigo;

public class OnclickListenerEditText implements OnClickListener {
	View mV;
	Context mContext;
	Codigo mCodigo;

	public OnclickListenerEditText(Context context, View v, Codigo codigo) {
		mV = v;
		mContext=context;
		mCodigo=codigo;
	}

	public void onClick(View v) {
		// For an EditText, the current text becomes the hint and is then selected, so typing
		// replaces it while the old value stays visible as a hint if the field is cleared.
		if(mV instanceof EditText){
			((EditText)mV).setHint(((EditText)mV).getText());
			((EditText)mV).selectAll();
		}
		// All three flags are set before requestFocus, since a view that is not focusable cannot
		// take focus.
		mV.setFocusable(true);
		mV.setClickable(true);
		mV.setFocusableInTouchMode(true);
		mV.requestFocus();
		((ImageButton)v).setImageResource(android.R.drawable.ic_menu_save);
		// The clicked view must be an ImageButton here, because it was cast above.
		v.setOnClickListener(new OnclickListenerSaveText(mContext, mV, mCodigo));
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// The keyboard is requested only after the field holds focus, as a soft SHOW_IMPLICIT
			// request.
			imm.showSoftInput(mV, InputMethodManager.SHOW_IMPLICIT);
	}

}
