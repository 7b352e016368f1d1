/*
 * Declares what a control bar host must offer: loading articles, a table of contents or bookmarks,
 * telling which panel is shown, showing the navigation bar, text options or brightness view, and
 * closing all dialogs.
 */
package com.bn.nook.rdrpcommon.views;

import com.bn.nook.rdrpcommon.model.Article;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.model.TableOfContent;

import java.util.List;

public interface IControlBarHolder {

    public static final int REMOVE_ALL_BOOKMARKS_CMD = 2001;
    public static final int GO_TO_BOOKMARK_CMD = 2002;
    public static final int GO_TO_ARTICLE_CMD = 2003;

    void loadArticles(List<Article> articles);

    void loadArticles(TableOfContent toc);

    void loadBookmarks(List<Integer> bookmarks, List<Article> articles, List<Page> pages);

    boolean isNavbarShown();

    boolean isTextOptionsShown();

    boolean isBrightnessViewShown();

    void closeAllDialogs();

    void showNavbar();

    void showTextOptions();

    void showBrightnessView();

    void adjustTabHeights(int controlBarHeight);
}
