package article;

import com.misavik.nianhua.ui.bean.Article;

/**
 * Actions on a row of the collected-articles list.
 */
public interface OnArticleActionListener {

    /**
     * The delete button of the row at {@code position} was tapped.
     */
    void onDelete(Article article, int position);

    void onArticleClick(Article article);
}
