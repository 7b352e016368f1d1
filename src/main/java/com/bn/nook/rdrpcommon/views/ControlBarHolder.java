package com.bn.nook.rdrpcommon.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.model.Article;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.model.TableOfContent;
import com.bn.nook.rdrpcommon.utils.ImageUtils;
import com.bn.nook.reader.commonui.CNPBookmarksItemData;
import com.bn.nook.reader.commonui.CNPBookmarksListAdapter;
import com.bn.nook.reader.commonui.CNPContentsItemData;
import com.bn.nook.reader.commonui.CNPContentsListAdapter;
import com.bn.nook.reader.commonui.CNPNotesItemData;
import com.bn.nook.reader.commonui.ReaderCommonUIConstants;
import com.bn.nook.reader.commonui.TypefaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The extended control bar holder, has additional code to populate the views
 * using DRP type data.
 *
 */
public class ControlBarHolder extends com.bn.nook.reader.commonui.ControlBarHolder {
    /** the command to remove all highlights. */
	public static final int REMOVE_ALL_ANOTATIONS_CMD = 2000;

	/** The command to remove all bookmarks. */
	public static final int REMOVE_ALL_BOOKMARKS_CMD = 2001;

	/** the command to go to a different bookmark. */
	public static final int GO_TO_BOOKMARK_CMD = 2002;
	/** THe command to go to a different article. */
	public static final int GO_TO_ARTICLE_CMD = 2003;
	/** the logcat TAG. */
	private static final String TAG = ControlBarHolder.class.getSimpleName();
	/** Receives the navigation commands. */
	private Handler handler;
	
	/** the parent activity. */
	private RDRPCommonActivity context;

	/** 
	 * Constructor.
	 * 
	 * @param context The parent activity.
	 * @param tabHost The tab holder of all the sub resources.
	 * @param layoutId The navigation bar view id.
	 * @param textOptionsViewId The text options view id.
	 * @param brightnessViewId The brightness view id.
	 */
	public ControlBarHolder(final RDRPCommonActivity context,
		TabHost tabHost, int layoutId, int textOptionsViewId, int brightnessViewId) {
		super(context, tabHost);
		this.context = context;
		// Runs after context is assigned, since the typeface list comes from it and the overridden
		// getContext() returns it.
		initViews(layoutId,textOptionsViewId,brightnessViewId,
				context.getParameters().getAvaialbaleTypefaces());
		setupListeners();
	}
	
	/**
	 * Initialize the remaining controls which are specific to
	 * the extended class of ControlBarHolder. 
	 */
	private void setupListeners() {
		
		// detect clicks on the clear all bookmarks button
		bookmarksClearAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handler stays null until setHandler is called; until then, clicks are dropped.
				if (handler != null) {
					handler.sendEmptyMessage(REMOVE_ALL_BOOKMARKS_CMD);
				}
			}});
		
		mBookmarksTab.getBookmarksListView()
			.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				if (handler != null) {
					// The position travels as an Integer in msg.obj and is sent before message
					// HIDE_TOOLBAR_CMD, so the handler receives them in that order.
					handler.obtainMessage(GO_TO_BOOKMARK_CMD, position)
						.sendToTarget();
					handler.sendEmptyMessage(RDRPCommonActivity.HIDE_TOOLBAR_CMD);
				}
			}});
		mBookmarksTab.getBookmarksListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Returning false marks the long press as not handled.
				return false;
			}
			
		});
		
		mContentsTab.getContentsListView()
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos,
						long id) {
					if (handler != null) {
						// With DRPTocAdapter, pos indexes the TableOfContent items; with the List
						// variant, an entry carries its article's index, as loadArticles may skip
						// articles.
						handler.obtainMessage(GO_TO_ARTICLE_CMD, parent.getAdapter() instanceof DRPTocAdapter ? pos
							: ((CNPContentsItemData) parent.getItemAtPosition(pos)).getChapterIndex()).sendToTarget();
						handler.sendEmptyMessage(RDRPCommonActivity.HIDE_TOOLBAR_CMD);
					}
				}
			});
	}
	
	/**
	 * Determine the secondary handler for this ControlBarHolder. All the 
	 * of the actions dispatched will pass through the handler and get 
	 * serviced by its callback.
	 * @param handler The handler responds to a subset of click actions 
	 * which emminate from the NavigationBar. 
	 */
	public void setHandler(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * Load the articles which in a book, the sections.
	 *
	 * @param articles  The list of articles in the opened book.
	 */
	public void loadArticles(final List<Article> articles) {
		// Both loadArticles variants lock mContentsTab, so two populations never interleave.
		synchronized (mContentsTab) {
			ArrayList<CNPContentsItemData> chapList = new ArrayList<CNPContentsItemData>();
			int end = articles.size();
			for (int i = 0; i < end; i++) {
				Article a = articles.get(i);
				CNPContentsItemData ch;
				try {
					// The label is a space plus the first page number; for pages [12, 13] it is "
					// 12". An empty page list throws, and the catch skips that article.
					ch = new CNPContentsItemData(
						i,
						" " + String.valueOf(a.getPages().get(0)),
						a.getTitle());
					
					chapList.add(ch);
				} catch (Exception e) {
					// A skipped article is left out, and the remaining entries keep their own
					// index i as the chapter number.
					Log.w(TAG, "Skip article " + a.getRef(), e);
				}
			}
			mContentsTab.populateChapterList(chapList);
		}
	}

	/** Loads the articles from a table of contents.
	 * @param table  The table of contents which will be able to support 
	 * the adapter. 
	 */
	public void loadArticles(final TableOfContent table) {
		synchronized (mContentsTab) {
			mContentsTab.populateChapterList(new DRPTocAdapter(context,table));
		}
	}
	/**
	 * Load the bookmarks.
	 *
	 * @param bookmarks The page numbers on which we have bookmarks.
	 * @param articles The articles which are being rendered.
	 * @param pages The pages in the book.
	 */
	public void loadBookmarks(final List<Integer> bookmarks,
								final List<Article> articles,
								final List<Page> pages) {
		try {
			ArrayList<CNPBookmarksItemData> bookmarksList = new ArrayList
				<CNPBookmarksItemData>();
			Log.d(TAG, "Loading bookmarks");
			// Null or empty input still replaces the adapter, with an empty list, and disables the
			// clear-all button.
			if (bookmarks == null || bookmarks.size() <= 0
					|| articles == null || pages == null) {
				Log.d(TAG, "Loading bookmarks - nothing to load");
			} else {
				String pageStr = context.getResources().getString(R.string.page);
				String ad = context.getResources().getString(R.string.ad);
				String opsDir = "OPS/";
				String content;
				String thumbnail;
				int end = bookmarks.size();
				for (int i = 0; i < end; i++) {

					CNPBookmarksItemData bookmark;
					// Each bookmark value indexes the pages list directly, and the same value is
					// shown in the "Page n" label.
					Page page = pages.get(bookmarks.get(i));
					content = "";
					// Falls back to the full image when there is no thumbnail; the path is then
					// prefixed with "OPS/".
					thumbnail = (page.getThumbnail() == null) ? page
						.getImage() : page.getThumbnail();
					thumbnail = opsDir+thumbnail;
					if (page.getArticles() != null
							&& page.getArticles().size() > 0) {
						int jend = page.getArticles().size();
						// The break only leaves the page loop, so when several linked articles
						// include this page, the last one's title wins.
						for (int j = 0; j < jend; j++) {
							Page.ArticleLink al = page.getArticles().get(j);
							Article a = articles.get(al.getIndex());
							int kend = a.getPages().size();
							for (int k = 0; k < kend; k++) {
								int p = page.getPageNumber();
								if (a.getPages().get(k) == p) {
									content = a.getTitle();
									break;
								}
							}
						}
				    } else {
				    	// A page with no article links is labelled with the ad string.
				    	content = ad;
				    }

				    // Page number 0 is labelled with the cover string instead of "Page n".
				    bookmark = new CNPBookmarksItemData(i, (page
						.getPageNumber() == 0) ? context.getResources().
						getString(R.string.cover)
						: pageStr + " " + bookmarks.get(i),
						content, thumbnail);
				     bookmarksList.add(bookmark);
				}
			}
			
			// bookmarksList is never null here, so the button is enabled exactly when at least one
			// bookmark was built.
			bookmarksClearAllButton.setEnabled(bookmarksList != null
					&& bookmarksList.size() > 0 );
			
			mBookmarksTab
				.populateBookmarksList(new DRPBookmarksAdapter(context,
							bookmarksList));
		}catch (Exception e) {
			// Any exception aborts the whole reload before populateBookmarksList, so the
			// previously shown list stays.
			Log.e(TAG, "failed to reload bookmarks", e);
		}
	}

	/**
	 * Load the highlights. NO-OP currently
	 *
	 * @param hightlightsLists  A list of highlights.
	 */
	public void loadHighlights(ArrayList<CNPNotesItemData> hightlightsLists) {
		// Do nothing.
	}

	/** Maps an input param to data which can be used by the CNP
	 * list adapters.
	 * @param table  A list of table of contents, basically a tree of all 
	 * the articles, pages, interrelationships, and titles. 
	 * @return A list of type CNPContentsItemData, which will 
	 * populate the CNP views with stuff.
	 */
	private static ArrayList<CNPContentsItemData>
			tocToCNPContentsItemDataArray(TableOfContent table) {
		ArrayList<CNPContentsItemData> rendererData = new ArrayList<CNPContentsItemData>();
		// One entry per TOC item, in table order, with no items skipped.
		for (int i = 0; i < table.size(); i++) {
			TableOfContent.Item item = table.get(i);
			CNPContentsItemData cnp = new CNPContentsItemData();
			rendererData.add(cnp);
			cnp.setChapterNo(item.chapterNo);
			cnp.setChapterName(item.chapterName);
			cnp.setThumbnail(item.thumbnail);
			cnp.setSummary(item.summary);
		}
		return rendererData;
	}

	@Override
	public Context getContext() {
		return context;
	}
	
	/** Interface implementation: An easy way to hook into the nav bar.
	 * @return the default font family. 
	 */
	@Override
	public String getDefaultFontFamily() {
		List<TypefaceInfo> typefaces = context.getParameters().
			getAvaialbaleTypefaces();
		TypefaceInfo typeface = typefaces.get(context.getSettings().getTypefaceId()-1);
		return typeface.name;
	}

	@Override
	public double getDefaultFontSize() {
		// FONTSIZE_MAP is keyed by the raw 1-based setting, unlike Constants.FONT_SIZE, which is
		// indexed by value-1. A missing key gives null and throws on doubleValue.
		return ReaderCommonUIConstants.FONTSIZE_MAP.get(context.getSettings().getFontSize()).doubleValue();
	}

	
	@Override
	public int getDefaultLineSpacing() {
		return ReaderCommonUIConstants.LINE_HEIGHT_MAP.get(context.getSettings().getLineHeight()).intValue();
	}
	
	@Override
	public int getDefaultMargin() {
		return ReaderCommonUIConstants.MARGIN_SIZE_MAP.get(context.getSettings().getMargin()).intValue();
	}

	@Override
	public int getDefaultTheme() {
		return context.getSettings().getBackgroundColor();
	}

	@Override
	public void processFontExpandButtonClick() {
		
	}

	@Override
	public void processThemeExpandButtonClick() {
		
	}

	@Override
	public void setBackgroundTheme(int id) {
		 // One theme id sets both background and text colour, so BACKGROUND_COLOR and TEXT_COLOR
		 // entries must correspond by position.
		 context.getSettings().setBackgroundColor(id);
		 context.getSettings().setTextColor(id);
		 // Each setter refreshes the articles at once; the settings are persisted only in
		 // closeAllDialogs.
		 context.refreshArticlesUI();
	}

	@Override
	public void setFontFamily(int id) {
		context.getSettings().setTypefaceId(id);
		context.refreshArticlesUI();
	}

	@Override
	public void setFontSize(int id) {
		context.getSettings().setFontSize(id);
		context.refreshArticlesUI();
	}

	@Override
	public void setLineSpacing(int id) {
		context.getSettings().setLineHeight(id);
		context.refreshArticlesUI();
	}

	@Override
	public void setMargin(int id) {
		context.getSettings().setMargin(id);
		context.refreshArticlesUI();
	}

	@Override
	public void restoreBookSettings(int fontFamilyId, int fontSizeId,
			int lineSpacingId, int marginId, int bgId) {
		// Clears the publisher flag, so usePublisherSettings returns an empty string and the
		// reader's own values apply.
		context.getSettings().setPublisherSettings(false);
		context.refreshArticlesUI();
	}

	@Override
	public void setBookDefaults() {
		context.getSettings().setPublisherSettings(true);
		context.refreshArticlesUI();
	}
	
	@Override
	public void closeAllDialogs() {
		// Checked before super.closeAllDialogs(); settings are saved only if the text options view
		// is still on screen at that moment.
		if (textOptionsView.isShown()) {
			context.getSettings().saveSettings();
		}
		super.closeAllDialogs();
	}
	
	/** Contents adapter which loads its thumbnails through ImageUtils.
	 *
	 */
	private class DRPTocAdapter extends CNPContentsListAdapter {
		/** Constructor.
		 * @param applicationContext The context which will resolve requests 
		 * for files.
		 * @param table The tree which the list adapter will populate.
		 */
		public DRPTocAdapter(Context applicationContext, TableOfContent table) {
			super(applicationContext,
					tocToCNPContentsItemDataArray(table));			
		}

		@Override
		protected Bitmap loadImage(String thumbnail) {
			// Thumbnails are loaded as scaled bitmaps through ImageUtils.
			return ImageUtils.loadScaledBitmapFromStream(thumbnail);
		}
	}
	
	/**
	 * Bookmarks adapter which loads its thumbnails through ImageUtils.
	 *
	 */
	private class DRPBookmarksAdapter extends CNPBookmarksListAdapter {
		/** Constructor.
		 * @param context Required to be able to get resources.
		 * @param itemList The list of bookmarks.
		 */
		public DRPBookmarksAdapter(Context context,
				ArrayList<CNPBookmarksItemData> itemList) {
			super(context, itemList);
		}

		@Override
		protected Bitmap loadImage(String thumbnail) {
			return ImageUtils.loadScaledBitmapFromStream(thumbnail);
		}
	}
}
