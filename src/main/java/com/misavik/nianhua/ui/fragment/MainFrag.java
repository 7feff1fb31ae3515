/*
 * Builds a TabHost with four tabs (home, wallpaper, article and mine) and switches the content
 * area between their fragments. Each tab change looks up the four fragments by tag in the fragment
 * manager and detaches every one found. It then attaches the chosen fragment, or adds a new one
 * under its tag if none was found, all within one transaction. initViews opens the login screen
 * when no user is signed in and still builds the tabs, creating the indicators before addTabs
 * reads them. Activity results are passed on to child fragments.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import session.SessionManager;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.util.ViewTabContentFactory;

import java.util.List;

public class MainFrag extends TemplateBaseFragment {

    private TabHost tabHost;
    private HomeFrag homeFragment;
    private ArticleFrag articleFragment;
    private WallpaperFrag wallpaperFragment;
    private MineFrag mineFragment;
    /**
     * The transaction built by the current tab change. The show and detach helpers add steps to
     * it, so they only work while a change is in progress.
     */
    private FragmentTransaction transaction;
    private RelativeLayout homeIndicator;
    private RelativeLayout articleIndicator;
    private RelativeLayout wallpaperIndicator;
    private RelativeLayout mineIndicator;
    /**
     * The last tab shown: 0 before any change, then 1 for home, 2 for wallpaper, 3 for article and
     * 4 for mine.
     */
    private int currentTab = 0;

    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Fragments are looked up on every change, so a null field means that tab's fragment
            // was never added.
            FragmentManager fragmentManager = getFragmentManager();
            homeFragment = (HomeFrag) fragmentManager.findFragmentByTag("home");
            articleFragment = (ArticleFrag) fragmentManager.findFragmentByTag("article");
            wallpaperFragment = (WallpaperFrag) fragmentManager.findFragmentByTag("wallpaper");
            mineFragment = (MineFrag) fragmentManager.findFragmentByTag("mine");
            transaction = fragmentManager.beginTransaction();
            // Detaching all four before attaching one means only one tab's fragment is attached at
            // a time.
            detachFragments();
            if (tabId.equalsIgnoreCase("home")) {
                showHomeFragment();
                currentTab = 1;
            } else if (tabId.equalsIgnoreCase("wallpaper")) {
                showWallpaperFragment();
                currentTab = 2;
            } else if (tabId.equalsIgnoreCase("article")) {
                showArticleFragment();
                currentTab = 3;
            } else if (tabId.equalsIgnoreCase("mine")) {
                showMineFragment();
                currentTab = 4;
            } else {
                // An unknown tab id shows the last tab again. With currentTab still at 0, nothing
                // is attached and the content stays empty.
                restoreCurrentTab();
            }
            // commitAllowingStateLoss does not throw when called after the host has saved its
            // state, but such a change can be lost if that state is restored.
            transaction.commitAllowingStateLoss();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews(View view) {
        //初始没有登录则弹出登录界面
        if (SessionManager.getInstance().getUser() == null) {
            startActivity(new Intent(getActivity(), LoginUI.class));
        }
        initTabs(view);
        addTabs();
    }

    private void restoreCurrentTab() {
        switch (currentTab) {
            case 1:
                showHomeFragment();
                break;
            case 2:
                showWallpaperFragment();
                break;
            case 3:
                showArticleFragment();
                break;
            case 4:
                showMineFragment();
                break;
        }
    }

    private void detachFragments() {
        if (homeFragment != null) {
            transaction.detach(homeFragment);
        }
        if (wallpaperFragment != null) {
            transaction.detach(wallpaperFragment);
        }
        if (articleFragment != null) {
            transaction.detach(articleFragment);
        }
        if (mineFragment != null) {
            transaction.detach(mineFragment);
        }
    }

    private void showHomeFragment() {
        if (homeFragment == null) {
            // Adding the fragment under the tag "home" is what lets the next tab change find it
            // again.
            transaction.add(R.id.realtabcontent, new HomeFrag(), "home");
        } else {
            transaction.attach(homeFragment);
        }
    }

    private void showArticleFragment() {
        if (articleFragment == null) {
            transaction.add(R.id.realtabcontent, new ArticleFrag(), "article");
        } else {
            transaction.attach(articleFragment);
        }
    }

    private void showWallpaperFragment() {
        if (wallpaperFragment == null) {
            transaction.add(R.id.realtabcontent, new WallpaperFrag(), "wallpaper");
        } else {
            transaction.attach(wallpaperFragment);
        }
    }

    private void showMineFragment() {
        if (mineFragment == null) {
            transaction.add(R.id.realtabcontent, new MineFrag(), "mine");
        } else {
            transaction.attach(mineFragment);
        }
    }


    /**
     * Tabs are added in the order home, wallpaper, article, mine, each with its prebuilt
     * indicator. initTabs must run first, because this method only reads the indicators.
     */
    public void addTabs() {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("home");
        tabSpec.setIndicator(homeIndicator);
        tabSpec.setContent(new ViewTabContentFactory(getActivity()));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("wallpaper");
        tabSpec.setIndicator(wallpaperIndicator);
        tabSpec.setContent(new ViewTabContentFactory(getActivity()));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("article");
        tabSpec.setIndicator(articleIndicator);
        tabSpec.setContent(new ViewTabContentFactory(getActivity()));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("mine");
        tabSpec.setIndicator(mineIndicator);
        tabSpec.setContent(new ViewTabContentFactory(getActivity()));
        tabHost.addTab(tabSpec);
    }


    public void initTabs(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() is required before tabs are added to a TabHost taken from a layout by id.
        tabHost.setup();
        tabHost.setOnTabChangedListener(tabChangeListener);
        // Reaches the TabWidget as the second child of the TabHost's first child, so this depends
        // on the nesting in fragment_main. Each indicator is inflated against the TabWidget for
        // its layout params but not attached to it. The indicator's first child is the TextView
        // that gets the icon above the label.
        TabWidget tabs = (TabWidget) ((LinearLayout) tabHost.getChildAt(0)).getChildAt(1);
        homeIndicator = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_new, tabs, false);
        TextView homeNav = (TextView) homeIndicator.getChildAt(0);
        homeNav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_navigation_home, 0, 0);
        homeNav.setText(R.string.nav_tab_home_text);
        wallpaperIndicator = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_new, tabs, false);
        TextView wallpaperNav = (TextView) wallpaperIndicator.getChildAt(0);
        wallpaperNav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_navigation_wallpaper, 0, 0);
        wallpaperNav.setText(R.string.nav_tab_wallpaper_text);
        articleIndicator = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_new, tabs, false);
        TextView articleNav = (TextView) articleIndicator.getChildAt(0);
        articleNav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_navigation_article, 0, 0);
        articleNav.setText(R.string.nav_tab_article_text);
        mineIndicator = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_new, tabs, false);
        TextView mineNav = (TextView) mineIndicator.getChildAt(0);
        mineNav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_navigation_mine, 0, 0);
        mineNav.setText(R.string.nav_tab_mine_text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getFragments may return null or contain null entries, so both the list and each entry
        // are checked before the result is passed on.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (int i = 0; i < childFragments.size(); i++) {
                if (childFragments.get(i) != null) {
                    childFragments.get(i).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
