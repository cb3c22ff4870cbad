/*
 * Presents the user-manual tab of a ViewPager, listing documents loaded through DataBaseManager.
 * When the list is empty, it presents a placeholder whose arrows are dimmed at the first and last
 * tab. newInstance keeps the tab position in the arguments bundle for onCreateView to read. Item
 * clicks open a document through the ObjectListenerResult supplied by the host DocumentosActivity.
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

import es.callanix.android.golmardocs.DocumentosActivity;
import es.callanix.android.golmardocs.R;
import es.callanix.android.golmardocs.dataBase.DataBaseManager;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.modelview.DetailItemListaUsersDocs;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerOpenDocumento;

public class UserManualListFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    ListView lv_users_docs;
    DataBaseManager manager;
    Cursor cursor;
    View rootView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static UserManualListFragment newInstance(int sectionNumber) {
        // Storing the section in arguments, not a field, lets it survive the fragment being
        // recreated by the framework.
        UserManualListFragment fragment = new UserManualListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A public no-argument constructor is what the framework calls when it restores this fragment.
     */
    public UserManualListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_user_docs, container, false);

        manager = DataBaseManager.getInstance(getActivity().getApplicationContext());

        lv_users_docs = (ListView)rootView.findViewById(R.id.lv_users_docs);
        DetailItemListaUsersDocs listaUsersDocs = new DetailItemListaUsersDocs(getContext(), manager, lv_users_docs);
        // This call must run before the adapter count check below, which reads lv_users_docs'
        // adapter.
        listaUsersDocs.getListaUsersDocs();

        // The host must be DocumentosActivity; any other activity makes this cast throw
        // ClassCastException.
        ObjectListenerResult listenerUser = ((DocumentosActivity) getActivity()).getObjectListenerResult();
        lv_users_docs.setOnItemClickListener(new OnItemClickListenerOpenDocumento(listenerUser));

        // Empty list: show the empty view, dimming arrows at the first and last tab
        if (lv_users_docs.getAdapter().getCount() == 0) {
            // The empty layout takes over as rootView, so the list and its click listener set
            // above are not displayed.
            rootView = inflater.inflate(R.layout.fragment_tab_empty, container, false);

            ImageView iv_arrow_left = (ImageView) rootView.findViewById(R.id.iv_arrow_left);
            ImageView iv_arrow_right = (ImageView) rootView.findViewById(R.id.iv_arrow_right);
            // Section 0 has no tab to its left.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                iv_arrow_left.setAlpha(0.2f);
            }
            // Last tab when section equals the pager's tab count minus 1, e.g. 2 tabs
            // → section 1.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == ((ViewPager) container).getAdapter().getCount() - 1) {
                iv_arrow_right.setAlpha(0.2f);
            }
        }

        // The view returned depends on whether the user documents list had rows.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
