/*
 * Shows one ViewPager tab that lists installer documents read through DataBaseManager, or an empty
 * placeholder with navigation arrows when the list has no rows. newInstance stores the tab
 * position in the arguments bundle, and onCreateView reads it back to decide which arrows to dim.
 * Item clicks go to a listener taken from the host DocumentosActivity.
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
import es.callanix.android.golmardocs.modelview.DetailItemListaInstaladorDocs;
import es.callanix.android.golmardocs.onClickListeners.OnItemClickListenerOpenDocumento;

public class InstallerManualListFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    ListView lv_installer_docs;
    DataBaseManager manager;
    Cursor cursor;
    ObjectListenerResult listener;
    View rootView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static InstallerManualListFragment newInstance(int sectionNumber) {
        // The framework keeps arguments set here when it recreates the fragment, so the section
        // number survives rotation.
        InstallerManualListFragment fragment = new InstallerManualListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so any state must
     * travel in the arguments bundle.
     */
    public InstallerManualListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_installer_docs, container, false);

        manager = DataBaseManager.getInstance(getActivity().getApplicationContext());

        lv_installer_docs = (ListView)rootView.findViewById(R.id.lv_installer_docs);
        DetailItemListaInstaladorDocs listaInstaladoresDocs = new DetailItemListaInstaladorDocs(getContext(), manager, lv_installer_docs);

        // The emptiness check below reads the list view's adapter, so it depends on this call
        // having set one.
        listaInstaladoresDocs.getListaInstaladorDocs();

        // The cast assumes the host is DocumentosActivity; any other host throws
        // ClassCastException here.
        ObjectListenerResult listener = ((DocumentosActivity) getActivity()).getObjectListenerResult();
        lv_installer_docs.setOnItemClickListener(new OnItemClickListenerOpenDocumento(listener));

        // Empty list: show the empty view, dimming arrows at the first and last tab
        if (lv_installer_docs.getAdapter().getCount() == 0) {
            // This replaces the list layout inflated above, so the list view and its click
            // listener are no longer shown.
            rootView = inflater.inflate(R.layout.fragment_tab_empty, container, false);

            ImageView iv_arrow_left = (ImageView) rootView.findViewById(R.id.iv_arrow_left);
            ImageView iv_arrow_right = (ImageView) rootView.findViewById(R.id.iv_arrow_right);
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                iv_arrow_left.setAlpha(0.2f);
            }
            // Treats this tab as the last when its number equals the pager's tab count minus 1.
            // For example, with 4 tabs that is section 3.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == ((ViewPager) container).getAdapter().getCount() - 1) {
                iv_arrow_right.setAlpha(0.2f);
            }
        }


        // Either the list layout or the empty layout is returned, never both.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
