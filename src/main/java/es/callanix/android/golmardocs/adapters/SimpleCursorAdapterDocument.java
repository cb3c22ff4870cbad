/*
 * Binds cursor rows into a layout with a file icon and a file name, both read from the columns
 * named in from. getView is overridden to move the stored cursor to the requested position itself
 * and fill the two views directly. The second constructor also stores an ObjectListenerResult
 * along with the same fields.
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
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.modelview.ImageFileExtension;

public class SimpleCursorAdapterDocument extends SimpleCursorAdapter{
    private Context context;
    private int layout;
    /**
     * getView reads rows through this reference, the cursor passed at construction.
     */
    private Cursor cursor;
    private String[] from;
    private int[] to;
    private ObjectListenerResult listener;

    public SimpleCursorAdapterDocument(Context ctx, @LayoutRes int mLayout, Cursor c, String[] mFrom, int[] mTo,
                                  int flags){
        super(ctx, mLayout, c, mFrom, mTo, flags);
        context = ctx;
        cursor = c;
        from = mFrom;
        to = mTo;
        layout = mLayout;
    }

    public SimpleCursorAdapterDocument(Context ctx, @LayoutRes int mLayout, Cursor c, String[] mFrom, int[] mTo,
                                  int flags, ObjectListenerResult mListener){
        super(ctx, mLayout, c, mFrom, mTo, flags);
        context = ctx;
        cursor = c;
        from = mFrom;
        to = mTo;
        layout = mLayout;
        listener = mListener;
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent){
        View v = inView;
        if (v == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layout, null);
        }

        // The cursor is shared by every call, so each call moves it to its row before reading.
        cursor.moveToPosition(pos);
        ImageView file_icon = (ImageView) v.findViewById(R.id.file_icon);
        TextView file_name = (TextView) v.findViewById(R.id.file_name);

        for (int i=0; i<from.length; i++){
            if (i == 0){
                // The string in column from[0] selects the icon through ImageFileExtension.
                ImageFileExtension imageFileExtension =  new ImageFileExtension(
                        context,cursor.getString(cursor.getColumnIndex(from[i])));
                file_icon.setImageDrawable(imageFileExtension.getDrawable());
            }
            if (i == 1) {
                // Column from[1] gives the displayed name; if from has one entry, a recycled view
                // keeps its old name.
                file_name.setText(cursor.getString(cursor.getColumnIndex(from[i])));
            }
        }

        return v;
    }
}
