/*
 * Hosts a swipeable pager of wallpaper detail pages built from the list and start position in the
 * launching activity's intent. initViews reads the "wallpaper_list" and "position" extras, and
 * setupPager builds one page per wallpaper.
 */
package com.misavik.nianhua.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.adapter.MyFragmentPagerAdapter;
import com.misavik.nianhua.ui.bean.BaseWallPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸详情翻页容器
 */
public class WallPaperContainerFrag extends TemplateBaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallpaper_container;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(View container) {
        List<BaseWallPaper> wallpapers = (List<BaseWallPaper>) getActivity().getIntent().getSerializableExtra("wallpaper_list");
        // With no "position" extra the pager opens on the first page.
        int position = getActivity().getIntent().getIntExtra("position", 0);
        setupPager(container, position, wallpapers);
    }

    private void setupPager(View container, int position, List<BaseWallPaper> wallpapers) {
        ViewPager pager = (ViewPager) container.findViewById(R.id.viewpager);
        int count = wallpapers.size();
        List<Fragment> fragments = new ArrayList<Fragment>();
        String[] titles = new String[count];
        // Each page is a new WallPaperDetailFrag given only its wallpaper's id under
        // "wallpaperId"; its title is its index, so a list of three gets titles "0", "1" and "2".
        for (int i = 0; i < count; i++) {
            titles[i] = String.valueOf(i);
            WallPaperDetailFrag detailFragment = new WallPaperDetailFrag();
            Bundle arguments = new Bundle();
            arguments.putInt("wallpaperId", wallpapers.get(i).getId());
            detailFragment.setArguments(arguments);
            fragments.add(detailFragment);
        }
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {

    }
}
