/*
 * Row filter for FilteredCursorWrapperFactory: select keeps a row when the named column matches
 * mFilter, as text or as a number depending on mDatoTipo.
 */
package es.callanix.android.golmardocs.helper;

import android.database.Cursor;

public class SelectorByText implements FilteredCursorWrapperFactory.Selector {

    public static final int STRING = 0;
    public static final int INT = 1;
    public static final int LONG = 2;

    String mFilter = "";
    String mField = "";
    int mDatoTipo = STRING;

    public SelectorByText(String filter, String field, int datoTipo) {
        mFilter = filter;
        mField = field;
        mDatoTipo = datoTipo;
    }

    @Override
    public boolean select(Cursor cursor) {
        // INT and LONG parse the filter on every call, so a non-numeric filter throws
        // NumberFormatException. valueOf's result is unboxed against the primitive column value,
        // so equal numbers match. Any other type code selects nothing.
        switch (mDatoTipo){
            case STRING:
                // Substring test on the upper-cased value (the search passes its text upper-cased),
                // so an empty filter matches every row.
                String current = cursor.getString(cursor.getColumnIndex(mField)).toUpperCase();
                if(current.contains(mFilter))return true;
                break;
            case INT:
                if(Integer.valueOf(mFilter) == cursor.getInt(cursor.getColumnIndex(mField)))return true;
                break;
            case LONG:
                if(Long.valueOf(mFilter) == cursor.getLong(cursor.getColumnIndex(mField)))return true;
                break;
            default:
                break;
        }

        return false;
    }

}
