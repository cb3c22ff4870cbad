/*
 * Handles search-as-you-type for products only, rendering matches directly into one LinearLayout.
 * Blank text clears the layout. Text longer than two characters clears it again, queries products
 * by code or reference and drops repeated codigo values. The adapter-building part then runs on
 * every change and adds one view per adapter item, with no cap.
 */
package es.callanix.android.golmardocs.onQueryTextListener;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.adapters.SimpleAdapterProductosList;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Producto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnQueryTextListenerSearchProduct implements
                                                   SearchView.OnQueryTextListener {

  Context context;
  ListView listView;
  LinearLayout linearLayout;
  DataBaseManager manager;

  public OnQueryTextListenerSearchProduct() {
    super();
  }

  public OnQueryTextListenerSearchProduct(Context ctx) {
    super();
    context = ctx;
    manager = DataBaseManager.getInstance(context);
  }

  public OnQueryTextListenerSearchProduct(Context ctx, LinearLayout mLinearLayout) {
    super();
    context = ctx;
    listView = null;
    linearLayout = mLinearLayout;
    manager = DataBaseManager.getInstance(context);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    Log.d(this.getClass().toString(), "Submit "+query);
    if (query.trim().equals("")) {
      if (listView != null) listView.removeAllViews();
    }
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    if (newText.trim().equals("")) {
      // Blank text empties the layout; the rendering below still runs afterwards, with an empty
      // product list.
      if (linearLayout != null) linearLayout.removeAllViews();
    }
    Cursor c;
    ArrayList<Producto> listaProductos = new ArrayList<>();

    // Like the combined search, this uses the untrimmed length, so "ab " triggers a query for
    // "ab".
    if (newText.length() > 2) {
      c = manager.selectListaProductoPorCodigoReferencia(newText.trim());

      // clear previous views
      if (linearLayout != null) linearLayout.removeAllViews();

      if (!newText.trim().equals("") && c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          while (!c.isAfterLast()) {
            Producto p = new Producto(c);
            boolean existe = false;
            for (Producto pT : listaProductos) {
              // Keeps the first product per codigo; for example, rows A, B, A give A and B.
              if (pT.getCodigo().equals(p.getCodigo())) {
                existe = true;
                break;
              }
            }
            if (!existe) {
              listaProductos.add(p);
            }
            c.moveToNext();
          }
        }
      }
      // The cursor is closed inside the length check because it is only assigned there.
      c.close();
    }

    // For text of two characters or fewer, listaProductos is empty, so the adapter is built over
    // one empty map.
    String[] from = new String[] {"tipoManual", "getDescription"};
    int[] to = new int[] {R.id.image1, R.id.text1};

    List<Map<String, Producto>> dataM = new ArrayList<>();
    Map<String, Producto> dataMapM = new HashMap<>();

    int i_wod = 0;
    for (Producto prod: listaProductos) {
      // Products are keyed by insertion index, such as "0" and "1" for two products, all in one
      // map.
      dataMapM.put(String.valueOf(i_wod), prod);
      i_wod++;
    }
    dataM.add(dataMapM);
    SimpleAdapterProductosList adapterProductos = new SimpleAdapterProductosList(context, dataM, R.layout.continer_items_list_item_horizontal, from, to);

    if (linearLayout != null) {
      // Unlike the combined search, every adapter item is added, with no MAX_SEARCH_RESULT limit.
      for (int k = 0; k < adapterProductos.getCount(); k++) {
        linearLayout.addView(adapterProductos.getView(k, null, listView));
      }
    }

    return false;
  }
}
