/*
 * Filters an existing list adapter as the query changes. For SimpleAdapterProductosList it
 * delegates to the adapter's filter method. For SimpleCursorAdapterMenuWSE it swaps the ListView's
 * adapter for the one that filter returns and rebuilds headers. It tracks earlier input to decide
 * when to restart from an unfiltered adapter.
 */
package es.callanix.android.golmardocs.onQueryTextListener;

import android.support.v7.widget.SearchView;
import android.widget.Adapter;
import android.widget.ListView;

import es.callanix.android.golmardocs.adapters.SimpleAdapterProductosList;
import es.callanix.android.golmardocs.adapters.SimpleCursorAdapterMenuWSE;

public class OnQueryTextListenerWithAdapter implements
                                                 SearchView.OnQueryTextListener {

  Adapter adapter;
  ListView mListView;
  /**
   * length holds the longest uppercased query length seen so far, and last holds the previous
   * query.
   */
  int length = 0;
  String last = "";

  /**
   * The cursor-adapter branch uses mListView, which only the ListView constructor sets.
   */
  public OnQueryTextListenerWithAdapter(Adapter mAdapter) {
    super();
    adapter = mAdapter;
    mListView = null;
  }

  public OnQueryTextListenerWithAdapter(ListView listView) {
    super();
    adapter = listView.getAdapter();
    mListView = listView;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    if (adapter instanceof SimpleAdapterProductosList) {
      ((SimpleAdapterProductosList) adapter).filter(query);
    }
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Text is uppercased on change, but submit passes the query unchanged.
    String s = newText.toUpperCase();
    if (adapter instanceof SimpleAdapterProductosList) {
      ((SimpleAdapterProductosList) adapter).filter(s);
    } else if (adapter instanceof SimpleCursorAdapterMenuWSE) {
      // here filter data using the adapter
      // reset the filter when the text got shorter than the longest one seen, or no longer
      // extends the last text, as when pasted text replaces it
      if (length > s.length() || !s.startsWith(last)) {
        // length never shrinks, so once "ABC" is seen, typing "AB" (3 > 2) first resets with
        // filter(""), then filters by "AB". Going from "AB" to "ABD" (3 is not > 3, prefix kept)
        // does not reset.
        mListView.setAdapter(null);
        mListView.setAdapter(((SimpleCursorAdapterMenuWSE) adapter).filter(""));
        // The adapter field tracks whatever the ListView now holds, so the next filter call works
        // on the current result.
        adapter = mListView.getAdapter();
      }
      length = Math.max(length, s.length());
      last = s;
      mListView.setAdapter(null);
      mListView.setAdapter(((SimpleCursorAdapterMenuWSE) adapter).filter(s));
      adapter = mListView.getAdapter();
      ((SimpleCursorAdapterMenuWSE)adapter).makeHeaders();
    }
    return false;
  }
}
