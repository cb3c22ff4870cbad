/*
 * Fills the products tab of a ViewPager from DataBaseManager. When the product list comes back
 * empty, it swaps in a placeholder whose edge arrows are dimmed according to the tab position.
 * newInstance records that position in the arguments bundle, and onCreateView reads it back.
 */
package es.callanix.android.golmardocs.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.modelview.DetailItemListaProductos;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerOpenDocumento;

public class ProductsListFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    ListView lv_productos;
    DataBaseManager manager;
    Cursor cursor;
    View rootView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ProductsListFragment newInstance(int sectionNumber) {
        ProductsListFragment fragment = new ProductsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required by the framework to recreate the fragment; the section number comes from the
     * arguments bundle, not from a constructor parameter.
     */
    public ProductsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_productos, container, false);

        // The application context is handed to the manager singleton, so no activity reference is
        // passed to it.
        manager = DataBaseManager.getInstance(getActivity().getApplicationContext());

        lv_productos = (ListView)rootView.findViewById(R.id.lv_productos);
        DetailItemListaProductos listaProductos = new DetailItemListaProductos(getContext(), manager, lv_productos);
        // The adapter count check below relies on this call having attached an adapter to
        // lv_productos.
        listaProductos.getListaProductos();
        // Clicks use the listener's no-argument constructor, so no result callback from the
        // activity is wired in.
        lv_productos.setOnItemClickListener(new OnItemClickListenerOpenDocumento());

        // Empty list: show the empty view, dimming arrows at the first and last tab
        if (lv_productos.getAdapter().getCount() == 0) {
            // Inflating the empty layout replaces the product list as the returned view.
            rootView = inflater.inflate(R.layout.fragment_tab_empty, container, false);

            ImageView iv_arrow_left = (ImageView) rootView.findViewById(R.id.iv_arrow_left);
            ImageView iv_arrow_right = (ImageView) rootView.findViewById(R.id.iv_arrow_right);
            // Section 0 is the first tab, so no page lies to the left.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                iv_arrow_left.setAlpha(0.2f);
            }
            // The right arrow is dimmed when section equals the pager's tab count minus 1; with 5
            // tabs, section 4.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == ((ViewPager) container).getAdapter().getCount() - 1) {
                iv_arrow_right.setAlpha(0.2f);
            }
        }

        // Returns the product list layout or, when it had no rows, the empty placeholder.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
