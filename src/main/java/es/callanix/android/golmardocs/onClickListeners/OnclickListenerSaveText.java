/*
 * Saves an edited description and returns the field to read-only. The text is stored through
 * insertarCustomItemDescription, the field loses focus, the button icon becomes edit again and
 * OnclickListenerEditText is reinstalled. mV must be an EditText and the clicked view an
 * ImageButton, since both are cast without a check.
 */
package es.callanix.android.golmardocs.onClickListeners;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Codigo;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;

public class OnclickListenerSaveText implements OnClickListener {
	View mV;
	Context mContext;
	Codigo mCodigo;

	public OnclickListenerSaveText(Context context, View v, Codigo codigo) {
		mV = v;
		mContext=context;
		mCodigo=codigo;
	}
	public void onClick(View v) {
		String table="";
		String field="";

		// A Manual maps to table "manuales" and a Producto to "productos", both with field
		// "description". Any other Codigo keeps both as empty strings.
		if(mCodigo instanceof Manual){
			table="manuales";
			field="description";

		}else if(mCodigo instanceof Producto){
			table="productos";
			field="description";
		}

		// Blank input is reset before saving. For example, "   " trims to length 0, so the
		// original description is put back and that text is what gets stored.
		if(((EditText)mV).getText().toString().trim().length()==0){
			((EditText)mV).setText(mCodigo.getOriginalDescription());
		}

		DataBaseManager.getInstance(mContext).insertarCustomItemDescription(0, mCodigo.getId(), ((EditText)mV).getText().toString(), table, field);

		// Clearing the flags returns the field to the locked state that OnclickListenerEditText
		// expects to unlock.
		mV.setFocusable(false);
		mV.setClickable(false);
		mV.setFocusableInTouchMode(false);
		mV.clearFocus();
		// Focus moves to the button so the field does not keep it once it is made unfocusable.
		v.requestFocus();
		((ImageButton)v).setImageResource(android.R.drawable.ic_menu_edit);
		v.setOnClickListener(new OnclickListenerEditText(mContext, mV, mCodigo));

		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		 // The keyboard is hidden through the button's window token, which belongs to the same
		 // window as the field.
		 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
	}

}
