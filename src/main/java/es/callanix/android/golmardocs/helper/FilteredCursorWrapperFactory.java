package es.callanix.android.golmardocs.helper;

import android.database.Cursor;

/**
 * Builds FilteredCursorWrappers that show only the rows a Selector accepts.
 */
public class FilteredCursorWrapperFactory {

    public interface Selector {
        boolean select(Cursor cursor);
    }

    public static FilteredCursorWrapper createUsingSelector(Cursor cursor, Selector selector) {
        return new FilteredCursorWrapper(cursor, selector);
    }
}
