/*
 * Turns a cursor into a flat list of text rows grouped under section headers. makeHeaders walks
 * every cursor row, inserts a header whenever the description_etiquetas value changes and appends
 * one "first column - description" item per row. What the list shows is the in-memory
 * mData/mDataId/sectionHeader trio, not the cursor, so getCount is zero until makeHeaders, addItem
 * or addSectionHeaderItem has run. getView picks one of two fixed layouts by whether the position
 * is a header and caches its TextView in a ViewHolder. filter builds a new adapter over a filtered
 * or master cursor, and makeHeaders must be called on that one again.
 */
package es.callanix.android.golmardocs.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.helper.FilteredCursorWrapper;
import es.callanix.android.golmardocs.helper.FilteredCursorWrapperFactory;
import es.callanix.android.golmardocs.helper.SelectorByText;
import es.callanix.android.golmardocs.model.Manual;

import java.util.ArrayList;
import java.util.TreeSet;

public class SimpleCursorAdapterMenuWSE extends SimpleCursorAdapter {

    private Context context;
    private int layout;
    private Cursor cursor;
    private String[] from;
    private int[] to;
    private int mFlags;

    private LayoutInflater mInflater;

    /**
     * mData and mDataId are parallel lists indexed by list position, and sectionHeader holds the
     * positions in them that are headers.
     */
    private ArrayList<String> mData = new ArrayList<>();
    private ArrayList<Long> mDataId = new ArrayList<>();
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private String tabla;

    private boolean isManual;

    public SimpleCursorAdapterMenuWSE(Context context, @LayoutRes int layout, Cursor c,
                                   String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.cursor = c;
        this.from = from;
        this.to = to;
        this.layout = layout;
        this.tabla = "";
        this.mFlags = flags;
        this.isManual = false;

        String[] columnas = cursor.getColumnNames();

        // A cursor carrying a "version" column holds manuals
        for(int i = 0; i < columnas.length; i++) {
            if(columnas[i].indexOf("version") > -1) {
                this.isManual = true;
            }
        }
    }

    public SimpleCursorAdapterMenuWSE(Context context, @LayoutRes int layout, Cursor c,
                                   String[] from, int[] to, int flags, String tabla) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.cursor = c;
        this.from = from;
        this.to = to;
        this.layout = layout;
        this.tabla = tabla;
        this.mFlags = flags;
        this.isManual = false;

        String[] columnas = cursor.getColumnNames();

        for(int i = 0; i < columnas.length; i++) {
            if(columnas[i].indexOf("version") > -1) {
                this.isManual = true;
            }
        }

    }

    /**
     * Appends to the end of both lists and notifies observers on every call, so makeHeaders
     * notifies once per row and once per header.
     */
    public void addItem(final String item, Long id) {
        mData.add(item);
        mDataId.add(id);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        // Headers carry id 0, so getItemId gives the same id for every header.
        mDataId.add((long) 0);
        // Records the header's position, which is the index just added.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void makeHeaders() {
        // Clearing first makes repeated calls rebuild the list rather than append a second copy.
        mData.clear();
        mDataId.clear();
        sectionHeader.clear();

        // Starting from "" means the first row gets a header unless its own label is empty.
        String header = "";
        String PREFIX = "";

        String[] columnas = cursor.getColumnNames();

        // Joined queries expose the columns with an "m." table alias
        for(int j = 0; j < columnas.length; j++) {
            // If any column name contains "m." followed by the first from column, every lookup
            // below (from[0], from[1] and _id) uses that prefix; otherwise they use the bare
            // names.
            if(columnas[j].indexOf("m." + from[0]) > -1) {
                PREFIX = "m.";
                break;
            }
        }

        for(int i = 0; i < cursor.getCount(); i++) {

            cursor.moveToPosition(i);

            // One header per group needs rows arriving grouped by label: labels A, A, B yield
            // position 0 header A, positions 1 and 2 items, position 3 header B and position 4 an
            // item, with sectionHeader {0, 3}. A label that reappears later gets a second header.
            if(!cursor.getString(cursor.getColumnIndex("description_etiquetas"))
                    .equals(header)) {
                header =
                        cursor.getString(cursor.getColumnIndex("description_etiquetas"));

                addSectionHeaderItem(header);

            }

            Manual dm = null;

            if(isManual)
                dm = new Manual(cursor, PREFIX);

            String description = dm != null && dm.getDescription().length() > 0 ? dm.getDescription() :
                    cursor.getString(cursor.getColumnIndex(PREFIX + from[1]));

            // The item text joins the first column and the description with " - ", and its id is
            // the row's _id.
            addItem(cursor.getString(cursor.getColumnIndex(PREFIX + from[0])) + " - " +
                    description, cursor.getLong(cursor.getColumnIndex(PREFIX + "_id")));
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Positions come from the same index space as mData, so a header inserted by
        // addSectionHeaderItem is reported as a separator here.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of row types so the list only hands back recycled views of the
        // same type, which keeps the cached holder's TextView valid for that layout.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataId.get(position);
    }

    public static class ViewHolder {
        public TextView textView;
    }

    public View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;
        int rowType = getItemViewType(pos);

        if (mInflater == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;

        // A new view inflates the fixed layout for its row type and stores the holder as its tag,
        // so a recycled view skips findViewById.
        if (v == null) {
            holder = new ViewHolder();

            switch (rowType) {
                case TYPE_ITEM:
                    v = mInflater.inflate(R.layout.row_layout_one_line, null);
                    holder.textView = (TextView)v.findViewById(R.id.file_name);
                    break;
                case TYPE_SEPARATOR:
                    v = mInflater.inflate(R.layout.row_layout_menu_header, null);
                    holder.textView = (TextView)v.findViewById(R.id.textHeader);
                    break;
            }
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }


        // The loop acts only at i == 1, so text is set whenever from has two or more entries and
        // never otherwise.
        for(int i = 0; i < from.length; i++) {
            if (i == 1) {
                holder.textView.setText(mData.get(pos));
            }
        }

        return(v);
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

    /**
     * Filters on the description column unless the constraint starts with "5", in which case the
     * codigo column is used; for example "5012" filters on codigo and "pump" on description, while
     * a null constraint throws at startsWith.
     */
    public SimpleCursorAdapterMenuWSE filter(String constraint) {

        FilteredCursorWrapper cf1;
        // Text starting with "5" is matched against the product code
        if(!constraint.startsWith("5")) {
            SelectorByText selector_desc = new SelectorByText(constraint, "description", 0);
            cf1 = FilteredCursorWrapperFactory.createUsingSelector(cursor, selector_desc);
        }
        else {
            SelectorByText selector_codigo = new SelectorByText(constraint, "codigo", 0);
            cf1 = FilteredCursorWrapperFactory.createUsingSelector(cursor, selector_codigo);
        }

        // An empty constraint returns an adapter over the wrapper's master cursor instead of the
        // filtered one; either way the new adapter's list stays empty until its makeHeaders is
        // called.
        if(!constraint.equals("")) {
            return new SimpleCursorAdapterMenuWSE(context, layout, cf1, from, to, mFlags);
        }
        else {
            return new SimpleCursorAdapterMenuWSE(context, layout, cf1.getMasterCursor(),
                    from, to, mFlags);
        }
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }
}
