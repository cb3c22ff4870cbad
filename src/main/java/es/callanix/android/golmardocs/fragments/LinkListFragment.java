/*
 * Builds the links tab of a ViewPager: a list of link documents filled through DataBaseManager.
 * When nothing is listed, an empty view with dimmed arrows takes its place. The section number
 * stored by newInstance decides which arrows are dimmed.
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
import es.callanix.android.golmardocs.modelview.DetailItemListaLinksDocs;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerOpenDocumento;

public class LinkListFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    ListView lv_links_docs;
    DataBaseManager manager;
    Cursor cursor;
    View rootView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static LinkListFragment newInstance(int sectionNumber) {
        LinkListFragment fragment = new LinkListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-instantiates fragments through this constructor, which is why the section
     * number lives in the arguments bundle.
     */
    public LinkListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_links, container, false);

        // The shared manager is fetched with the application context rather than the activity.
        manager = DataBaseManager.getInstance(getActivity().getApplicationContext());

        lv_links_docs = (ListView)rootView.findViewById(R.id.lv_links_docs);
        DetailItemListaLinksDocs listaLinksDocs = new DetailItemListaLinksDocs(getContext(), manager, lv_links_docs);
        // This must run before the adapter count is read below, since that check calls getAdapter
        // on this list view.
        listaLinksDocs.getListaLinksDocs();
        // No ObjectListenerResult is passed, so this fragment does not cast or depend on its host
        // activity type.
        lv_links_docs.setOnItemClickListener(new OnItemClickListenerOpenDocumento());

        // Empty list: show the empty view, dimming arrows at the first and last tab
        if (lv_links_docs.getAdapter().getCount() == 0) {
            // rootView now points at the empty layout, so the populated list view above is
            // discarded.
            rootView = inflater.inflate(R.layout.fragment_tab_empty, container, false);

            ImageView iv_arrow_left = (ImageView) rootView.findViewById(R.id.iv_arrow_left);
            ImageView iv_arrow_right = (ImageView) rootView.findViewById(R.id.iv_arrow_right);
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                iv_arrow_left.setAlpha(0.2f);
            }
            // Last-tab test: section number equals the pager's tab count minus 1, e.g. 3 tabs →
            // section 2.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == ((ViewPager) container).getAdapter().getCount() - 1) {
                iv_arrow_right.setAlpha(0.2f);
            }
        }

        // The view returned is whichever layout rootView holds after the emptiness check.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
