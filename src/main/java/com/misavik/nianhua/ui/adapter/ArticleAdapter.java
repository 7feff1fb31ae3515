/*
 * Binds collected Article items to item_article_swipe rows. The front layer opens the article, and
 * the back layer's delete button reports the article and its position. Both actions go through the
 * listener, and no tap does anything while the listener is null.
 */
package com.misavik.nianhua.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseListAdapter;
import article.OnArticleActionListener;
import image.ImageLoader;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.Article;

/**
 * 收藏的文章列表（SwipeListView 中的行）：前层 R.id.front 显示图片、标题、副标题，点击打开文章；
 * 后层 R.id.back 有删除按钮，滑开后点击取消收藏。
 */
public class ArticleAdapter extends BaseListAdapter<Article> {

    private OnArticleActionListener listener;

    public ArticleAdapter(Context context) {
        super(context);
    }

    public void setOnArticleActionListener(OnArticleActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article_swipe, parent, false);
            holder = new ViewHolder();
            holder.front = convertView.findViewById(R.id.front);
            holder.delete = convertView.findViewById(R.id.btn_article_delete);
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_article_pic);
            holder.title = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.tv_article_sub_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Article article = getItem(position);
        ImageLoader.getInstance().loadEmptyPhoto(context, article.getPic(), holder.picture);
        holder.title.setText(article.getTitle());
        holder.subTitle.setText(article.getSub_title());

        // Both handlers are replaced on every bind, so a recycled row reports the article it now
        // shows.
        holder.front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onArticleClick(article);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The captured position matches the data list only until the list changes.
                    // After removing from getData(), notifyDataSetChanged makes getView run again
                    // and capture fresh positions.
                    listener.onDelete(article, position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        View front;
        View delete;
        ImageView picture;
        TextView title;
        TextView subTitle;
    }
}
