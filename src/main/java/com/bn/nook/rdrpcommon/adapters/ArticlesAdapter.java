/*
 * Feeds a list of articles to an AdapterView, one ArticleView with a WebView per row. getView
 * either reruns the onload script on a WebView that already shows the same article, or takes a
 * pooled FetchHtmlData task and queues it with the activity. That task reads the article HTML from
 * ContentReader on a background thread, inserts the activity's JS template, font CSS and an
 * end-of-article image, and loads the result on the UI thread. The adapter also implements the
 * ArticleView callback: it stores last reading points that later fetches use as the starting
 * scroll, and keeps per-ref failure counts that it shares with the WebView client's retry logic.
 */
package com.bn.nook.rdrpcommon.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.bn.nook.rdrpcommon.Constants;
import com.bn.nook.rdrpcommon.R;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.content.ContentReader;
import com.bn.nook.rdrpcommon.model.Article;
import com.bn.nook.rdrpcommon.model.ArticleLastReadingPoint;
import com.bn.nook.rdrpcommon.tasks.BaseTask;
import com.bn.nook.rdrpcommon.utils.html.JSHelper;
import com.bn.nook.rdrpcommon.views.ArticleView;
import com.bn.nook.reader.commonui.TypefaceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ArticlesAdapter extends BaseAdapter implements ArticleView.IArticleViewCallback {

    private static final String TAG = "AF/DRP/ArticlesAdapter";
    private static final String ARTICLE_END_IMAGE_FILE = "article_end.png";

    /**
     * May be null; getCount then reports 0 rows.
     */
    private ArrayList<Article> articles;
    private RDRPCommonActivity context;
    protected int touchSlop;
    private StringBuilder sb = new StringBuilder();
    private Handler handler;
    /**
     * Synchronized because putPoint writes it through the view callback while fetch tasks read it
     * on worker threads; keys are article refs, the same strings stored as WebView tags.
     */
    private Map<String, ArticleLastReadingPoint> points = Collections.synchronizedMap(new HashMap<String, ArticleLastReadingPoint>());
    /**
     * Keyed by the String hashCode of a ref or URL, so two strings with equal hash codes share one
     * count.
     */
    private SparseIntArray failedCounts = new SparseIntArray();
    private String path;
    private int orientation = 0; 
    /**
     * Pool of idle fetch tasks, so each task's char buffer is reused across articles.
     */
    private ConcurrentLinkedQueue<FetchHtmlData> fetchHtmlCache = new ConcurrentLinkedQueue<FetchHtmlData>();
    private LayoutInflater li;

    public ArticlesAdapter(RDRPCommonActivity context, String path, ArrayList<Article> articles, boolean fullsizeBitmaps, int orientation) {
        this.context = context;
        this.path = path;
        this.articles = articles;
        sb.append("http://127.0.0.1/");
        sb.append(Constants.Path.OPS_PREFIX);
        handler = context.getHandler();
        touchSlop = ViewConfiguration.getTouchSlop();
        this.orientation = orientation;
        li =
          (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Runs on every construction and overwrites the private copy each time.
        createArticleEndImageFile();
    }

    /**
     * Copies the asset in chunks of up to 4096 bytes; if the copy fails, the error is only logged
     * and construction carries on.
     */
    private void createArticleEndImageFile() {
        try (InputStream inStream = context.getAssets().open(ARTICLE_END_IMAGE_FILE);
                OutputStream outStream = context.openFileOutput(ARTICLE_END_IMAGE_FILE, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[4096];
            int len = 0;
            // read returns -1 at end of stream and may fill less than the buffer, so only len
            // bytes are written each time.
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        }
        catch (IOException e) {
            Log.e(TAG, "Unable to create temporary article end image file " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }
    

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        return (position >= 0 && position <= articles.size() - 1)
            ? articles.get(position) :  null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleView v = (ArticleView)convertView;
        // A recycled view without a tag has no ViewHolder, so it is dropped and a new one is
        // built.
        if (v != null && v.getTag() == null) {
            v = null;
        }
        try {
            ViewHolder holder;
            if (v == null) {
                v = new ArticleView(context);
                holder = new ViewHolder();
                holder.webview = (WebView)v.findViewById(R.id.web_view);
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                holder.webview.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                v.setTag(holder);
                // Registers this adapter as the view's callback for reading points, failure
                // counts, clicks and close.
                v.initialize(this);
                v.setDrawingCacheEnabled(false);
                v.getChildAt(0).setDrawingCacheEnabled(false);
            }
            else {
                holder = (ViewHolder)v.getTag();
            }

            // Padding is 40 on left and right with no bottom; the top is 0 in portrait and 20
            // otherwise, e.g. landscape gives (40, 20, 40, 0).
            v.getChildAt(0).setPadding(40, 
                orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 20, 
                40, 0);


            if (holder != null && articles != null && position >= 0 && position < articles.size()) {

                // Font-size setting 1 reads FONT_SIZE[0] = 19; a value outside 1..8 throws, the
                // catch below logs it, and the view comes back only partly bound.
                final int fontSize = Constants.FONT_SIZE[context.getSettings().getFontSize() - 1];
                holder.webview.getSettings().setDefaultFontSize(fontSize);
                String fontFamily = getFontFamily();
                holder.webview.getSettings().setStandardFontFamily(fontFamily);

                if (holder.webview.isVerticalScrollBarEnabled()) {
                    holder.webview.setVerticalScrollBarEnabled(false);
                }

                // We are trying to bind the same article for this view, use JS to redraw in new colors/margins
                if (articles.get(position).getRef().equals(holder.webview.getTag())) {
                    holder.webview.loadUrl("javascript:"
                        + JSHelper.getOnLoadCompleteScript(context.getSettings(), -1));

                }
                else {
                    // The tag is set before the fetch is queued, so the task's UI-thread step can
                    // check whether this WebView still belongs to this article.
                    String url = articles.get(position).getRef();
                    holder.webview.clearView();
                    holder.webview.setTag(url);
                    holder.webview.setVisibility(View.INVISIBLE);

                    // The task runs on the activity's task queue, not on the UI thread.
                    FetchHtmlData task = getTask();
                    task.init(holder.webview, url);
                    context.addAppTask(task);
                }
            }

        }
        catch (Exception e) {
            Log.e("ArticlesAdapter", "failed to get view for position:" + position, e);
        }
        return v;
    }

    /**
     * poll returns null when the pool is empty, and then a new task is made; the pool has no size
     * limit.
     */
    protected FetchHtmlData getTask() {
        FetchHtmlData task = fetchHtmlCache.poll();
        if (task == null) {
            task = new FetchHtmlData();
        }
        return task;
    }
    
    /**
     * Called from the end of onRun's finally block, so a task goes back to the pool even when its
     * fetch failed.
     */
    protected void returnTask(FetchHtmlData task) {
        fetchHtmlCache.offer(task);
    }
    
    /**
     * Background job that builds and loads one article's HTML; its buffer and bufferSize persist
     * across pool reuses.
     */
    private class FetchHtmlData extends BaseTask {
        private WebView webview;
        private String url;
        
        int bufferSize = 16 * 1024;
        
        char[] buffer = null;
        int currentBufferLength = 0;
        
        
        /**
         * The buffer is allocated once per task object; a reused task only resets the fill length.
         */
        public void init(WebView webview, String url) {
            this.webview = webview;
            this.url = url;
            
            if (buffer == null) {
                buffer = new char[bufferSize];
            }
            currentBufferLength = 0;
        }
        
        @Override
        protected Message getMessage(int event) {
            return null;
        }

        @Override
        protected void onRun() throws Throwable {
            // Sets the thread running this task to a priority slightly less favourable than the
            // default.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
            String baseUrl = sb.toString() + url;
            InputStream in = null;
            try {
                 
                in = ContentReader.getInstance().get(Constants.Path.OPS_PREFIX + url);
                InputStreamReader stream = new InputStreamReader(in, "UTF-8");
                
                
                // With a known size, the buffer is presized to half the byte count in chars, e.g.
                // 100000 bytes gives 50000 chars; a negative size skips this step.
                long fileSize = ContentReader.getInstance().getSize(Constants.Path.OPS_PREFIX + url);
                if (fileSize >= 0 && buffer.length < (fileSize/2)) {
                    buffer = new char[(int)(fileSize/2)];
                }
                
                char[] tmpBuffer = new char[512];
                int len = 0;
                while ((len = stream.read(tmpBuffer, 0, tmpBuffer.length)) != -1) {
                    // Growth depends on bufferSize, which doubles each time: with 16000 chars held
                    // and 512 more read, 16512 is over 16384, so bufferSize becomes 32768 and the
                    // held chars are copied into the new array.
                    if (currentBufferLength + len > bufferSize) {
                        bufferSize = bufferSize * 2;
                        char[] newBuffer = new char[bufferSize];
                        System.arraycopy(buffer, 0, newBuffer, 0, currentBufferLength);
                        buffer = newBuffer;
                    }
                    System.arraycopy(tmpBuffer, 0, buffer, currentBufferLength, len);
                    currentBufferLength += len;
                }
                
                // Only the filled part is used; the rest of the buffer may still hold an earlier
                // article.
                String data = new String(buffer , 0, currentBufferLength);
                
                String jsInjection = context.getJsInjection();

                int scrollY = 0;

                // Scroll starts from the stored reading point for this view's current ref, or 0 if
                // there is none.
                if (webview.getTag() != null &&  points.containsKey((String)webview.getTag())) {
                    scrollY = points.get((String)webview.getTag()).getScrollY();
                }

                // The template's placeholders are comment markers; a placeholder that is not
                // replaced stays in as a comment.
                jsInjection = jsInjection.replace("/*INSERT_FONT_FAMILIES*/", getFontFamiliesCss());
                if (context.getParameters().isHtmlImagesCorrectionRequired()) {
                    final String imgAlignCenterCss = context.getString(R.string.css_img_align_center);
                    jsInjection = jsInjection.replace("/*INSERT_IMG_ALIGN_CENTER*/", imgAlignCenterCss);
                }
                jsInjection = jsInjection.replace("/*INSERT_ON_LOAD*/",
                    JSHelper.getOnLoadCompleteScript(context.getSettings(), scrollY));

                // String.replace swaps every literal "<head>"; a head tag with attributes or
                // another letter case does not match, and then no script is inserted.
                data = data.replace("<head>", jsInjection);

                // With image correction on, the end image is read from the private file copied in
                // the constructor; otherwise it comes from the assets through the local host URL.
                String articleEndImagePath;
                if (context.getParameters().isHtmlImagesCorrectionRequired()) {
                    articleEndImagePath = "file://" + context.getFilesDir() + "/" + ARTICLE_END_IMAGE_FILE;
                } else {
                    articleEndImagePath = "http://127.0.0.1/android_asset/" + ARTICLE_END_IMAGE_FILE;
                }
                final String articleEndStr = "<table width=\"100%\"><tr><td align=\"center\" ><br><img src=\"" + articleEndImagePath + "\" /><br><br></td></tr></table></body>";
                // Every "</body>" gets the centred end image placed just before it.
                data = data.replace("</body>",  articleEndStr);

                if (context.getParameters().isHtmlImagesCorrectionRequired()) {
                    // css and image paths are relative to the OPS folder, so they are
                    // replaced with full file paths
                    data = data.replace("href=\"css/", "href=\"file://" + path + "/OPS//css/");
                    // Each <img> also gets onload="resize(this);", so the page must define a
                    // resize function.
                    data = data.replace("src=\"images/", "src=\"file://" + path + "/OPS//images/").replace("<img ", "<img onload=\"resize(this);\" ");
                }

                // Logs the complete article HTML.
                Log.d(TAG, "HTML: " + data);                        
                // A base URL under OPS lets relative references in the article resolve. The
                // WebView is called from the UI thread, and only while it is still bound to this
                // article: a view recycled to another one meanwhile keeps that one's load.
                final WebView view = webview;
                final String base = baseUrl, html = data, ref = url;
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ref.equals(view.getTag())) {
                            view.loadDataWithBaseURL(base, html, "text/html", "UTF-8", null);
                        }
                    }
                });
            }
            finally {
                if (in != null) {
                    in.close();
                }
                // Runs after the stream is closed, whether the load succeeded or threw.
                returnTask(this);
            }
            
        }
        
        private String getFontFamiliesCss() {
            List<TypefaceInfo> typefaces = context.getParameters().getAvaialbaleTypefaces();
            String css = new String();
            for (TypefaceInfo typeface : typefaces) {
                css = css + "@font-face { font-family: ";
                css = css + typeface.name;
                css = css + "; src: url('" + "file://";
                css = css + typeface.path;
                css = css + "');}\n";
            }
            return css;
        }
        
    }
    
    /**
     * Sets up a WebView for articles: it blocks link navigation, shows the view after a page
     * loads, reloads failed URLs a limited number of times, and enables JavaScript.
     */
    private void initWebView(WebView webview) {
        webview.setDrawingCacheEnabled(false);
        webview.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from following any navigation, so clicked links do
            // nothing.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {

                // The view is shown 400 ms after the page finishes, and only if it is not already
                // visible.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                            view.requestLayout();
                        }
                    }

                }, 400);
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // pauseTimers acts on every WebView in the process, not only this one.
                view.pauseTimers();
            }


            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {

                Log.v(TAG, "onReceivedError: " + failingUrl + " " + errorCode + " -- " + description);
                // Shares its counts with getFailedCount; counts 0, 1 and 2 trigger a reload 100 ms
                // later, and once the count reaches RETRY_COUNT the URL is not retried.
                int failureCount = failedCounts.get(failingUrl.hashCode(), 0);
                if (failureCount < Constants.RETRY_COUNT) {
                    failedCounts.put(failingUrl.hashCode(), ++failureCount);
                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            view.loadUrl(failingUrl);
                        }

                    }, 100);
                }
            }

        });
        // JavaScript is needed for the injected template and for the "javascript:" URLs that
        // getView loads.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setFocusableInTouchMode(false);
        webview.setFocusable(false);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVerticalScrollbarOverlay(true);

        final String fontFamily = getFontFamily();
        webview.getSettings().setStandardFontFamily(fontFamily);
    }

    /**
     * Stored as the ArticleView's tag; only its webview field is used here.
     */
    public static class ViewHolder extends GestureDetector.SimpleOnGestureListener {

        public WebView webview;
    }



    /**
     * The typeface setting is 1-based: id 2 returns the name at list index 1, and an id outside
     * the list throws.
     */
    private String getFontFamily() {

        List<TypefaceInfo> typefaces = context.getParameters().getAvaialbaleTypefaces();
        TypefaceInfo typeface = typefaces.get(context.getSettings().getTypefaceId() - 1);
        return typeface.name;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Does nothing when the activity handed out no handler.
     */
    private void hideTextPreview() {
        if (handler != null) {
            handler.sendEmptyMessage(RDRPCommonActivity.HIDE_TEXT_PREVIEW);
        }
    }

    @Override
    public void putPoint(String article, ArticleLastReadingPoint point) {
        points.put(article, point);
    }


    @Override
    public ArticleLastReadingPoint getPoint(String article) {
        return points.get(article);
    }



    @Override
    public void onClose() {
        hideTextPreview();
    }

    /**
     * On finger up it stops the parent from intercepting touches and hides the preview; it returns
     * true, so it consumes every event.
     */
    private View.OnTouchListener hideArticle = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                hideTextPreview();
            }
            return true;
        }

    };

    @Override
    public int getFailedCount(String ref) {
        return failedCounts.get(ref.hashCode(), 0);        
    }

    @Override
    public void incrementFailedCound(String ref) {
        int count = getFailedCount(ref);
        failedCounts.put(ref.hashCode(), ++count);        
    }

    @Override
    public void webviewClicked() {
        if (handler != null) {
            handler.obtainMessage(RDRPCommonActivity.SHOW_TOOLBAR_CMD, 0, 0).sendToTarget();
        }
        
    }
}
