/*
 * Callbacks through which loading results reach the article screen.
 */
package app.article;

public interface ArticleView {

    void showDialog();


    /**
     * A null value shows the fallback view instead of article HTML.
     */
    void loadArticleHtml(String html);
}
