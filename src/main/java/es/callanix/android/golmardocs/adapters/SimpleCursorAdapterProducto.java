/*
 * Binds each cursor row to a layout holding an icon and a name: the first from column is turned
 * into a drawable through ImageFileExtension and the second becomes the name text. getView
 * positions the cursor given at construction on the requested row before reading it, and reuses a
 * passed-in view instead of inflating a new one.
 */
package es.callanix.android.golmardocs.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.modelview.ImageFileExtension;

public class SimpleCursorAdapterProducto extends SimpleCursorAdapter {

    private Context context;
    private int layout;
    private Cursor cursor;
    private String[] from;
    private int[] to;

    public SimpleCursorAdapterProducto(Context context, @LayoutRes int layout, Cursor c,
                                       String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.cursor = c;
        this.from = from;
        this.to = to;
        this.layout = layout;
    }

    public View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(this.layout, null);
        }

        this.cursor.moveToPosition(pos);

        // Both views are looked up on every call, so the layout must contain file_icon and
        // file_name; here the to array does not pick the target views, only the slot index in from
        // does.
        ImageView file_icon = (ImageView) v.findViewById(R.id.file_icon);
        TextView file_name = (TextView) v.findViewById(R.id.file_name);

        for(int i = 0; i < from.length; i++) {
            if(i == 0) {
                ImageFileExtension imageFileExtension = new ImageFileExtension(context,
                        cursor.getString(cursor.getColumnIndex(from[i])));

                file_icon.setImageDrawable(imageFileExtension.getDrawable());
            }

            if(i == 1) {
                file_name.setText(cursor.getString(cursor.getColumnIndex(from[i])));
            }
        }

        return (v);
    }
}
