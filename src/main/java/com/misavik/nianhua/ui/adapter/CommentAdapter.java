/*
 * Binds Comment items to item_comment rows through a ViewHolder cached in the tag. It loads the
 * avatar with ImageLoader's avatar method and sets the nickname and content text.
 */
package com.misavik.nianhua.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseListAdapter;
import image.ImageLoader;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.Comment;

/**
 * 评论列表：圆形头像、昵称、内容。
 */
public class CommentAdapter extends BaseListAdapter<Comment> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Children are looked up once, when a row is inflated; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_comment_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = getItem(position);
        // All three views are rebound on every call, so a recycled row never keeps the previous
        // comment's avatar or text.
        ImageLoader.getInstance().loadAvatar(context, comment.getAvatar(), holder.avatar);
        holder.nickname.setText(comment.getNickname());
        holder.content.setText(comment.getContent());
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
    }
}
