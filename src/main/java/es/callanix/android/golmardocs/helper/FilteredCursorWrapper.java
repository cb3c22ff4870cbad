/*
 * Each move maps a filtered position onto a recorded position of the wrapped cursor. mPosition
 * tracks the filtered position, from -1 before the first row up to the row count after the last.
 */
package es.callanix.android.golmardocs.helper;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;

/**
 * Cursor that shows only the rows of the wrapped cursor that the selector accepts, in their
 * order. The positions are taken once, when the wrapper is built.
 */
public class FilteredCursorWrapper extends CursorWrapper {

    private final Cursor mMasterCursor;
    private final ArrayList<Integer> mRows = new ArrayList<>();
    private int mPosition = -1;

    public FilteredCursorWrapper(Cursor cursor, FilteredCursorWrapperFactory.Selector selector) {
        super(cursor);
        // Wrappers built on wrappers all report the same bottom cursor.
        mMasterCursor = cursor instanceof FilteredCursorWrapper
                ? ((FilteredCursorWrapper) cursor).getMasterCursor() : cursor;
        if (cursor.moveToFirst()) {
            do {
                if (selector.select(cursor)) {
                    // Positions use the wrapped cursor's own numbering. For a wrapped
                    // FilteredCursorWrapper these are its filtered positions, which its own
                    // moveToPosition accepts.
                    mRows.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        // Leaves the wrapped cursor before its first row once the scan is done.
        cursor.moveToPosition(-1);
    }

    /**
     * The unfiltered cursor under this wrapper and any wrapper it was built on.
     */
    public Cursor getMasterCursor() {
        return mMasterCursor;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position < 0) {
            mPosition = -1;
            super.moveToPosition(-1);
            return false;
        }
        // With rows {0, 2, 5} kept out of 6, position 1 moves the wrapped cursor to row 2.
        // Position 3 sets mPosition to 3, moves the wrapped cursor past its last row and returns
        // false.
        if (position >= mRows.size()) {
            mPosition = mRows.size();
            super.moveToPosition(super.getCount());
            return false;
        }
        mPosition = position;
        return super.moveToPosition(mRows.get(position));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        // When no rows are kept this asks for -1 and returns false.
        return moveToPosition(mRows.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mPosition == 0 && !mRows.isEmpty();
    }

    @Override
    public boolean isLast() {
        return mPosition == mRows.size() - 1 && !mRows.isEmpty();
    }

    @Override
    public boolean isBeforeFirst() {
        // With no rows kept, the cursor counts as both before the first row and after the last.
        return mRows.isEmpty() || mPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mRows.isEmpty() || mPosition == mRows.size();
    }
}
