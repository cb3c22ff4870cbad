package es.callanix.android.golmardocs.onChangeListeners;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;

/**
 * Shows the title on the collapsing toolbar once the app bar is fully collapsed, and hides it
 * (a single space) while the bar is expanded.
 */
public class OnOffSetChangeListenerHideTitle implements AppBarLayout.OnOffsetChangedListener {

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private String mTitle;
    private boolean isShow = false;

    public OnOffSetChangeListenerHideTitle(CollapsingToolbarLayout collapsingToolbarLayout, String title) {
        mCollapsingToolbarLayout = collapsingToolbarLayout;
        mTitle = title;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        boolean collapsed = appBarLayout.getTotalScrollRange() + verticalOffset == 0;
        if (collapsed && !isShow) {
            mCollapsingToolbarLayout.setTitle(mTitle);
            isShow = true;
        } else if (!collapsed && isShow) {
            mCollapsingToolbarLayout.setTitle(" ");
            isShow = false;
        }
    }
}
