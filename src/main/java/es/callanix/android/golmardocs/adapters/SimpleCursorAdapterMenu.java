/*
 * Binds cursor rows to list rows slot by slot. The first from column fills either the icon view
 * (through ImageFileExtension) or a text view, and the second fills one of two name views, chosen
 * by which id the matching to entry holds. Construction scans the cursor's column names to decide
 * whether rows are manuals. When they are, getView wraps the current row in a Manual so its
 * description can replace the raw second column. The cursor given at construction is kept and
 * positioned directly by getView, so rows are read from it rather than through the base adapter's
 * own binding.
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
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.modelview.ImageFileExtension;

public class SimpleCursorAdapterMenu extends SimpleCursorAdapter {

    private Context context;
    private int layout;
    private Cursor cursor;
    private String[] from;
    private int[] to;

    private String tabla;

    private boolean isManual;

    public SimpleCursorAdapterMenu(Context context, @LayoutRes int layout, Cursor c,
                                   String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.cursor = c;
        this.from = from;
        this.to = to;
        this.layout = layout;
        this.tabla = "";
        this.isManual = false;

        String[] columnas = cursor.getColumnNames();

        // A cursor carrying a "version" column holds manuals
        for(int i = 0; i < columnas.length; i++) {
            // indexOf makes this a substring test, so a name such as "m.version" also counts; the
            // loop keeps scanning after a hit, which only sets the same flag again, and a null
            // cursor would already have thrown at getColumnNames.
            if(columnas[i].indexOf("version") > -1) {
                this.isManual = true;
            }
        }
    }

    public SimpleCursorAdapterMenu(Context context, @LayoutRes int layout, Cursor c,
                                   String[] from, int[] to, int flags, String tabla) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.cursor = c;
        this.from = from;
        this.to = to;
        this.layout = layout;
        this.tabla = tabla;
        this.isManual = false;

        String[] columnas = cursor.getColumnNames();

        // Same substring scan as the other constructor, but it stops at the first matching column.
        for(int i = 0; i < columnas.length; i++) {
            if(columnas[i].indexOf("version") > -1) {
                this.isManual = true;
                break;
            }
        }

    }

    public View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(this.layout, null);
        }

        // The shared cursor must sit on the requested row before any column is read, since every
        // getString below reads whatever row it points to.
        this.cursor.moveToPosition(pos);

        Manual dm = null;

        // Only manual cursors get a Manual built from the current row; for other cursors dm stays
        // null and the raw column text is used.
        if(isManual)
            dm = new Manual(cursor);


        // Each slot i pairs from[i] with to[i], and the view to fill is chosen by comparing to[i]
        // with known ids, so a slot whose id matches none of them is left untouched and a to array
        // shorter than from throws.
        for(int i = 0; i < from.length; i++) {
            if(i == 0) {
                if(to[i] == R.id.file_icon) {
                    ImageView file_icon = (ImageView) v.findViewById(R.id.file_icon);
                    ImageFileExtension imageFileExtension = new ImageFileExtension(context,
                            cursor.getString(cursor.getColumnIndex(from[i])));
                    file_icon.setImageDrawable(imageFileExtension.getDrawable());
                }

                if(to[i] == R.id.file_name_0) {
                    TextView file_name_0 = (TextView) v.findViewById(R.id.file_name_0);
                    file_name_0.setText(cursor.getString(cursor.getColumnIndex(from[i])));
                }
            }

            if (i == 1) {
                if(to[i] == R.id.file_name) {
                    TextView file_name = (TextView) v.findViewById(R.id.file_name);
                    file_name.setText(cursor.getString(cursor.getColumnIndex(from[i])));
                }

                if(to[i] == R.id.file_name_1) {
                    TextView file_name_1 = (TextView) v.findViewById(R.id.file_name_1);
                    // The manual's description wins only when it is non-empty; for example an
                    // empty description falls back to the text of the from[1] column.
                    file_name_1.setText(dm != null && dm.getDescription().length() > 0 ? dm.getDescription() :
                            cursor.getString(cursor.getColumnIndex(from[i])));
                }
            }

            if(i == 2) {
                if(to[i] == R.id.star_icon) {

                }
            }
        }

        return (v);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // After observers are notified, the adapter is pointed back at the cursor it was built
        // with.
        changeCursor(cursor);
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
