/*
 * Binds BaseActive items to item_active rows through a ViewHolder cached in each row's tag. A tap
 * on a row is forwarded to the listener together with the item that row currently shows.
 */
package com.misavik.nianhua.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseListAdapter;
import image.ImageLoader;
import listener.OnActiveClickListener;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.BaseActive;

/**
 * 活动列表：横幅图片、标题、副标题；点击一行交给 OnActiveClickListener。
 */
public class ActiveAdapter extends BaseListAdapter<BaseActive> {

    private OnActiveClickListener listener;

    public ActiveAdapter(Context context) {
        super(context);
    }

    /**
     * This may be called before or after rows are bound, since the click handler reads the field
     * only at tap time. While the field is null, taps do nothing.
     */
    public void setOnActiveClickListener(OnActiveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_active, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_active_pic);
            holder.title = (TextView) convertView.findViewById(R.id.tv_active_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.tv_active_sub_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BaseActive active = getItem(position);
        ImageLoader.getInstance().loadBanner(context, active.getPic(), holder.picture);
        holder.title.setText(active.getTitle());
        holder.subTitle.setText(active.getSub_title());
        // A new handler is set on every bind, so a recycled row reports the item it now shows
        // rather than the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActiveClick(active);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView picture;
        TextView title;
        TextView subTitle;
    }
}
