/*
 * Binds BaseWallPaper items to item_wallpaper cells, each holding one image, through a ViewHolder
 * cached in the tag.
 */
package com.misavik.nianhua.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adapter.BaseListAdapter;
import image.ImageLoader;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.BaseWallPaper;

/**
 * 壁纸网格：每格一张图片。Cell taps are left to the grid's OnItemClickListener (WallpaperFrag).
 */
public class WallPaperAdapter extends BaseListAdapter<BaseWallPaper> {

    public WallPaperAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cell is inflated with parent for its layout params but not attached, since the grid
        // attaches it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wallpaper, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_wallpaper_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseWallPaper wallPaper = getItem(position);
        // The image is loaded on every bind, so a recycled cell shows the new item's picture, not
        // the previous one.
        ImageLoader.getInstance().loadEmptyPhoto(context, wallPaper.getPic(), holder.picture);
        return convertView;
    }

    private static class ViewHolder {
        ImageView picture;
    }
}
