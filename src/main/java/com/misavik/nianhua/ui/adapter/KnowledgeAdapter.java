/*
 * Binds Knowledge candidates to item_knowledge rows showing the picture, preferred common name and
 * a check box that mirrors the item's selected flag. A row tap sends only the position to the
 * listener. The adapter never changes the flag itself, so the box changes only after the listener
 * updates the item and the list is refreshed.
 */
package com.misavik.nianhua.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseListAdapter;
import image.ImageLoader;
import listener.OnItemSelectListener;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.Knowledge;

/**
 * 鉴定候选列表：图片、中文名和是否选中的标记；点击一行把位置交给 OnItemSelectListener，
 * 由它改动 selected 并刷新列表。
 */
public class KnowledgeAdapter extends BaseListAdapter<Knowledge> {

    private OnItemSelectListener listener;

    public KnowledgeAdapter(Context context) {
        super(context);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_knowledge, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_knowledge_pic);
            holder.name = (TextView) convertView.findViewById(R.id.tv_knowledge_name);
            holder.mark = (CheckBox) convertView.findViewById(R.id.cb_knowledge_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Knowledge knowledge = getItem(position);
        ImageLoader.getInstance().loadEmptyPhoto(context, knowledge.getPic(), holder.picture);
        holder.name.setText(knowledge.getPreferred_common_name());
        // The box is set on every bind, checked or not, so a recycled row does not keep the
        // previous item's mark.
        holder.mark.setChecked(knowledge.getSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // When no listener is set, the tap is ignored.
                    listener.onItemSelected(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView picture;
        TextView name;
        CheckBox mark;
    }
}
