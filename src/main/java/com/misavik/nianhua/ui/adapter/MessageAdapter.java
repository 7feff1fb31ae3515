/*
 * Binds Message items to item_message rows showing the title and the formatted creation time. A
 * tap opens MessageDetailUI for that message through openDetail.
 */
package com.misavik.nianhua.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.BaseListAdapter;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.MessageDetailUI;
import com.misavik.nianhua.ui.bean.Message;
import com.misavik.nianhua.util.DateUtil;

/**
 * 通知列表：标题和时间；点击一行打开 MessageDetailUI（extra "message"）。
 */
public class MessageAdapter extends BaseListAdapter<Message> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_message_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_message_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Message message = getItem(position);
        holder.title.setText(message.getTitle());
        holder.time.setText(DateUtil.formatTime(message.getCreate_time(), 3));
        // The handler is replaced on every bind, so a recycled row opens the message it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(message);
            }
        });
        return convertView;
    }

    private void openDetail(Message message) {
        Intent intent = new Intent(context, MessageDetailUI.class);
        // The whole Message object goes into the intent, so its type must be one that putExtra
        // accepts, such as Serializable or Parcelable.
        intent.putExtra("message", message);
        // Started from a non-activity context, the detail needs its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static class ViewHolder {
        TextView title;
        TextView time;
    }
}
