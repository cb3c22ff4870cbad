/*
 * Turns each row of a database cursor into a Button whose text, background drawable and stored id
 * come from three columns named at construction. One cursor is shared by all methods. getItemId
 * and getView move it to the row they are asked for, so after any call it sits on the last row
 * requested. getItem yields null, so callers read rows through getItemId or the cursor itself.
 */
package es.callanix.android.golmardocs.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

public class BaseAdapterButtonAdapter extends BaseAdapter {
    private Context mContext;
    private Cursor cursor;
    private String buttonImage, buttonText;
    private long _id;
    private String mIdNameField, mButtonTextNameField, mRNameImageNameField;

    public BaseAdapterButtonAdapter(Context c, Cursor cur, String idNameField, String buttonTextNameField, String rNameImageNameField) {
        mContext = c;
        cursor = cur;
        mIdNameField = idNameField;
        mButtonTextNameField = buttonTextNameField;
        mRNameImageNameField = rNameImageNameField;

        cursor.moveToFirst();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndex(mIdNameField));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        cursor.moveToPosition(position);
        // These three are fields, but each call overwrites them, so they hold only the row drawn
        // last.
        _id = cursor.getLong(cursor.getColumnIndex(mIdNameField));
        buttonText = cursor.getString(cursor.getColumnIndex(mButtonTextNameField));
        buttonImage = cursor.getString(cursor.getColumnIndex(mRNameImageNameField));

        Button btn;
        if (convertView == null) {
            btn = new Button(mContext);
            // Padding is set only on a newly created button; a recycled one keeps what it already
            // had.
            btn.setPadding(8, 8, 8, 8);
        } else {
            btn = (Button) convertView;
        }

        // The image column holds a drawable resource name, resolved at run time within this app's
        // package; getIdentifier returns 0 when no drawable has that name.
        int image_id = mContext.getResources().getIdentifier(buttonImage, "drawable", mContext.getPackageName());
        btn.setBackground(mContext.getResources().getDrawable(image_id, null));
        btn.setText(buttonText);
        btn.setTextColor(Color.MAGENTA);
        // The view id is set to the row position, so row 3 gets id 3 and a handler can read the
        // position back from the button.
        btn.setId(position);

        return btn;
    }
}
