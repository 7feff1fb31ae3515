/*
 * Binds Article items to item_article_animated rows and plays a fade-and-slide the first time each
 * position is shown. lastAnimatedPosition is the only state: getView raises it as new positions
 * appear, and clear resets it. A reload therefore animates from the top again, while appending
 * through addAll keeps the mark and animates only the new, higher positions.
 */
package com.misavik.nianhua.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseListAdapter;
import image.ImageLoader;

import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.Article;

/**
 * 文章列表：图片、标题、副标题。每一行第一次出现时淡入并从下方滑入。
 * Row taps are left to the list's OnItemClickListener (ArticleFrag).
 */
public class AnimatedArticleAdapter extends BaseListAdapter<Article> {

    /**
     * In milliseconds, the unit Animation.setDuration takes.
     */
    private static final long ANIMATION_DURATION = 300;

    /**
     * Highest position already animated; rows at or below it are shown without animation.
     */
    private int lastAnimatedPosition = -1;

    public AnimatedArticleAdapter(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        // After a reload the rows are new again.
        lastAnimatedPosition = -1;
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article_animated, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_article_pic);
            holder.title = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.tv_article_sub_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Article article = getItem(position);
        ImageLoader.getInstance().loadEmptyPhoto(context, article.getPic(), holder.picture);
        holder.title.setText(article.getTitle());
        holder.subTitle.setText(article.getSub_title());

        // Example: the first screen binds positions 0 to 5; each is above the mark, so all animate
        // and the mark ends at 5. Scrolling back to position 2 finds 2 <= 5, so that row is shown
        // still.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            convertView.startAnimation(createEnterAnimation());
        } else {
            // A recycled row may still carry the animation of the row it showed before.
            convertView.clearAnimation();
        }
        return convertView;
    }

    /**
     * Fade in from transparent while sliding up by half the row height.
     */
    private Animation createEnterAnimation() {
        // Passing true makes the set's own interpolator apply to both child animations.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // X stays at 0, while Y runs from half the row's own height below its place up to 0.
        set.addAnimation(new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f));
        // Decelerating makes the row slow down as it settles into place.
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    private static class ViewHolder {
        ImageView picture;
        TextView title;
        TextView subTitle;
    }
}
