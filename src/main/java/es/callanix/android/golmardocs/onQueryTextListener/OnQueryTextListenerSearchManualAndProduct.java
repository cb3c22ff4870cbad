/*
 * Handles search-as-you-type for manuals and products, rendering matches into fixed positions of
 * one LinearLayout. Children 0 and 2 are section headers that are shown or hidden, and children 1
 * and 3 are LinearLayouts that receive the manual rows and product rows. Each text change longer
 * than two characters queries both tables by code or reference and clears the old rows. It then
 * adds at most MAX_SEARCH_RESULT rows per section. The change path uses linearLayout and manager,
 * and only the two-argument constructor sets both.
 */
package es.callanix.android.golmardocs.onQueryTextListener;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.adapters.SimpleAdapterProductosList;
import es.callanix.android.golmardocs.adapters.SimpleCursorAdapterMenu;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.model.Manual;
import es.callanix.android.golmardocs.model.Producto;
import es.callanix.android.golmardocs.onClickListeners.OnClickListenerOpenManual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnQueryTextListenerSearchManualAndProduct implements
                                                       SearchView.OnQueryTextListener {

  Context context;
  ListView listView;
  LinearLayout linearLayout;
  DataBaseManager manager;
  /**
   * Caps the rows added to each section, so 12 matching manuals still give 8 rows.
   */
  final int MAX_SEARCH_RESULT = 8;

  public OnQueryTextListenerSearchManualAndProduct() {
    super();
  }

  public OnQueryTextListenerSearchManualAndProduct(Context ctx) {
    super();
    context = ctx;
    manager = DataBaseManager.getInstance(context);
  }

  public OnQueryTextListenerSearchManualAndProduct(Context ctx, LinearLayout mLinearLayout) {
    super();
    context = ctx;
    // listView stays null in this class, so product rows are inflated with a null parent.
    listView = null;
    linearLayout = mLinearLayout;
    manager = DataBaseManager.getInstance(context);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    Log.d(this.getClass().toString(), "Submit "+query);
    // A blank submit only clears listView. Returning false leaves the submit to the SearchView's
    // default handling.
    if (query.trim().equals("")) {
      if (listView != null) listView.removeAllViews();
    }
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Blank text hides both headers and empties both row containers.
    if (newText.trim().equals("")) {
      if (linearLayout != null) {
        linearLayout.getChildAt(0).setVisibility(View.GONE);
        ((LinearLayout)linearLayout.getChildAt(1)).removeAllViews();
        linearLayout.getChildAt(2).setVisibility(View.GONE);
        ((LinearLayout)linearLayout.getChildAt(3)).removeAllViews();
      }
    }
    Cursor cM;
    Cursor cP;
    ArrayList<Manual> listaManuales = new ArrayList<>();
    ArrayList<Producto> listaProductos = new ArrayList<>();

    // The threshold counts the untrimmed text. For example, "ab " has length 3 and runs a search
    // for "ab", while "abc" typed as two letters plus nothing more would not.
    if (newText.length() > 2) {
      cM = manager.selectListaManualesPorCodigoReferencia(newText.trim());
      cP = manager.selectListaProductoPorCodigoReferencia(newText.trim());

      // delete all previous views
      if (linearLayout != null) {
        // The old results are cleared before new rows are added, so rows do not pile up across
        // keystrokes.
        linearLayout.getChildAt(0).setVisibility(View.GONE);
        ((LinearLayout)linearLayout.getChildAt(1)).removeAllViews();
        linearLayout.getChildAt(2).setVisibility(View.GONE);
        ((LinearLayout)linearLayout.getChildAt(3)).removeAllViews();
      }

      if (!newText.trim().equals("") && cM != null) {
        if (cM.getCount() > 0) {
          // The manual header is shown only when the cursor has rows; every other case hides it.
          linearLayout.getChildAt(0).setVisibility(View.VISIBLE);
          cM.moveToFirst();
          while (!cM.isAfterLast()) {
            Manual m = new Manual(cM);
            boolean existe = false;
            // Keeps only the first Manual for each codigo in listaManuales, scanning the list
            // linearly for each cursor row.
            for (Manual manual : listaManuales) {
              if (manual.getCodigo().equals(m.getCodigo())) {
                existe = true;
                break;
              }
            }
            if (!existe) {
              listaManuales.add(m);
            }
            cM.moveToNext();
          }
        } else {
          linearLayout.getChildAt(0).setVisibility(View.GONE);
        }
      } else {
        linearLayout.getChildAt(0).setVisibility(View.GONE);
      }
      if (!newText.trim().equals("") && cP != null) {
        if (cP.getCount() > 0) {
          linearLayout.getChildAt(2).setVisibility(View.VISIBLE);
          cP.moveToFirst();
          while (!cP.isAfterLast()) {
            Producto p = new Producto(cP);
            boolean existe = false;
            for (Producto producto : listaProductos) {
              // Keeps only the first Producto for each codigo; for example, cursor rows with codes
              // A, B, A give a list of A and B.
              if (producto.getCodigo().equals(p.getCodigo())) {
                existe = true;
                break;
              }
            }
            if (!existe) {
              listaProductos.add(p);
            }
            cP.moveToNext();
          }
        } else {
          linearLayout.getChildAt(2).setVisibility(View.GONE);
        }
      } else {
        linearLayout.getChildAt(2).setVisibility(View.GONE);
      }

      // MANUALES
      String[] fromM = new String[] { "codigo", "description" };
      int[] toM = new int[] { R.id.file_name_0, R.id.file_name_1 };
      // Manual rows come straight from cursor cM, with the codigo and description columns mapped
      // onto the two text views of the two-line row.
      SimpleCursorAdapterMenu adapterManuales = new SimpleCursorAdapterMenu(context, R.layout.row_layout_two_line, cM,
          fromM, toM, 0);
      if (linearLayout.getChildAt(1) != null) {
        // Adds min(count, MAX_SEARCH_RESULT) rows. Each row opens the manual whose adapter item id
        // is at position k.
        for (int k = 0; k < ((adapterManuales.getCount() > MAX_SEARCH_RESULT) ? MAX_SEARCH_RESULT : adapterManuales.getCount()); k++) {
          View v = adapterManuales.getView(k, null, (LinearLayout) linearLayout.getChildAt(1));
          ((LinearLayout)linearLayout.getChildAt(1)).addView(v);
          // add listener to each item
          adapterManuales.getView(k, null, (LinearLayout) linearLayout.getChildAt(1));
          v.setOnClickListener(new OnClickListenerOpenManual(adapterManuales.getItemId(k)));
        }
      }

      // PRODUCTOS
      String[] from = new String[] {"tipoManual", "getDescription"};
      int[] to = new int[] {R.id.image1, R.id.text1};

      List<Map<String, Producto>> dataM = new ArrayList<>();
      // All products go into a single HashMap keyed by insertion index, such as "0", "1", "2" for
      // three products, and that map is wrapped in a one-element list.
      Map<String, Producto> dataMapM = new HashMap<>();

      int i_wod = 0;
      for (Producto prod: listaProductos) {
        dataMapM.put(String.valueOf(i_wod), prod);
        i_wod++;
      }
      dataM.add(dataMapM);
      SimpleAdapterProductosList adapterProductos = new SimpleAdapterProductosList(context, dataM, R.layout.continer_items_list_item_horizontal, from, to);

      if (linearLayout.getChildAt(3) != null) {
        // The same cap applies to product rows, which go into container child 3.
        for (int k = 0; k < ((adapterProductos.getCount() > MAX_SEARCH_RESULT) ? MAX_SEARCH_RESULT : adapterProductos.getCount()); k++) {
          ((LinearLayout) linearLayout.getChildAt(3)).addView(adapterProductos.getView(k, null, listView));
        }
      }
      // The rows are built, so both cursors can go.
      cM.close();
      cP.close();
    }

    return false;
  }
}
