/*
 * Hosts a ViewPager under a TabLayout. SectionsPagerAdapter gives the pager its four fragments by
 * position and gives the tabs their titles. getObjectListenerResult hands out a
 * DocumentOpenerManagerResultReceiver bound to this activity.
 */
package es.callanix.android.golmardocs;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import es.callanix.android.golmardocs.fragments.InstallerManualListFragment;
import es.callanix.android.golmardocs.fragments.LinkListFragment;
import es.callanix.android.golmardocs.fragments.ProductsListFragment;
import es.callanix.android.golmardocs.fragments.UserManualListFragment;
import es.callanix.android.golmardocs.interfaces.ObjectListenerResult;
import es.callanix.android.golmardocs.receivers.DocumentOpenerManagerResultReceiver;

/**
 * Documents of the manual whose id MenuStorage.GetIdItem returns, in swipeable tabs: user
 * manuals, installer documents, links and products.
 */
public class DocumentosActivity extends AppCompatActivity {

    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documentos);

        mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter works through the support fragment manager, so every tab fragment must be a
        // support fragment.
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per page and names each tab from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Listener the document tabs hand to the downloads, so a tapped document opens once fetched.
     */
    public ObjectListenerResult getObjectListenerResult() {
        // Each call builds a new receiver; none is cached.
        return new DocumentOpenerManagerResultReceiver(this);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is user manuals, 1 installer documents, 2 links and 3 products; each
            // fragment receives its own position.
            switch (position) {
                case 0:
                    return UserManualListFragment.newInstance(position);
                case 1:
                    return InstallerManualListFragment.newInstance(position);
                case 2:
                    return LinkListFragment.newInstance(position);
                // Catches position 3 and any other value, so an unknown position gives a products
                // tab.
                default:
                    return ProductsListFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, which use positions 0 to 3.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem, so each tab stays paired with its content.
            switch (position) {
                case 0:
                    return getString(R.string.tab_user_docs);
                case 1:
                    return getString(R.string.tab_installer_docs);
                case 2:
                    return getString(R.string.tab_links);
                default:
                    return getString(R.string.tab_products);
            }
        }
    }
}
