/*
 * Exercises the article view that a page's mode button opens: loading an article's HTML into a
 * WebView, swiping between articles, choosing among several on one page, closing by taps, and
 * serving the periodical's CSS and images through the WebView client. Tests open the sample
 * through a shared static controller that the @After method closes. They then drive it with taps
 * at screen points and read back what the WebView shadows recorded and which text views are
 * visible. One test binds a view to two articles in turn, reading the first from a named pipe, to
 * check which load wins.
 */
package com.bn.nook.rdrpreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import com.bn.nook.rdrpcommon.adapters.ArticlesAdapter;
import com.bn.nook.rdrpcommon.model.Article;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import com.bn.nook.rdrpcommon.views.ArticleView;
import com.bn.nook.rdrpcommon.views.TipBubble;

import stubs.engine.Engine;
import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class ReaderArticleTest {
    static final String SAMPLE = "src/test/resources/sample-periodical";
    /**
     * Set by every open, so teardown can close whatever the last test opened, even after a failed
     * assertion.
     */
    static ActivityController<RDRPReaderActivity> opened;

    static ActivityController<RDRPReaderActivity> open() {
        return opened = ReaderOpenTest.open(SAMPLE);
    }

    static void close(ActivityController<RDRPReaderActivity> reader) {
        // Null and already destroyed controllers are skipped, so tests that never opened the
        // reader, or closed it themselves, pass teardown.
        if (reader != null && !reader.get().isDestroyed())
            reader.pause().stop().destroy();
    }

    @After
    public void close() {
        close(opened);
    }

    /** Opens the sample at page 2 (one article) and taps the header's mode button. */
    static ActivityController<RDRPReaderActivity> openArticle() {
        ActivityController<RDRPReaderActivity> reader = open();
        View window = reader.get().getWindow().getDecorView();
        // The right-side tap turns one page before the header tap at (460, 22) opens the article.
        Gestures.tap(window, 580, 500);
        Gestures.idle(600);
        waitForModeButton(reader.get());
        Gestures.tap(window, 460, 22);
        Gestures.idle(1000);
        return reader;
    }

    /** The header shows the mode button once the page's articles are known. */
    static void waitForModeButton(RDRPReaderActivity reader) {
        // Runs at most 50 rounds of 100 ms looper time, 5 s in all, and returns either way without
        // failing.
        for (int i = 0; i < 50 && !reader.findViewById(R.id.mode_btn).isShown(); i++)
            Gestures.idle(100);
    }

    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Aims at the view's centre in screen coordinates: a view at (100, 200) sized 40 by 20 is
        // tapped at (120, 210). The frame afterwards lays out and draws, so visibility checks see
        // the result.
        Gestures.tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        Gestures.idle(600);
        Gestures.frame(view.getRootView());
    }

    /** The web view of the article on screen. */
    static WebView shownWebView(RDRPReaderActivity reader) {
        ViewGroup gallery = (ViewGroup) reader.findViewById(R.id.articles_view);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            int[] at = new int[2];
            gallery.getChildAt(i).getLocationOnScreen(at);
            // The gallery also holds neighbouring article views; the one whose left edge is at
            // screen x 0 is the one shown.
            if (at[0] == 0)
                return (WebView) gallery.getChildAt(i).findViewById(R.id.web_view);
        }
        throw new AssertionError("no article on screen");
    }

    static String shownText(View view) {
        // A hidden view hides its whole subtree, so nothing under it is counted.
        if (!view.isShown())
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void theModeButtonShowsTheArticleSwipesGoToTheNextAndCloseReturnsToItsPage() {
        ActivityController<RDRPReaderActivity> reader = openArticle();
        RDRPReaderActivity activity = reader.get();
        View window = activity.getWindow().getDecorView();
        assertTrue(activity.findViewById(R.id.text_frame).isShown());
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(shownWebView(activity)).getLastLoadDataWithBaseURL();
        assertEquals("http://127.0.0.1/OPS/a1.html", load.baseUrl);
        assertTrue(load.data.contains("<h1>The Lighthouse Keepers</h1>"));
        // The load-complete call is embedded in the page HTML, so its arguments are checked as
        // text.
        assertTrue(load.data.contains("Helper.onLoadComplete(0,'','#ffffff','#000000','125%','17px');"));
        assertTrue(shownText(window).contains("Swipe left or right to move between articles."));

        tap(activity.findViewById(R.id.tip_bubble_view));
        // A right-to-left swipe of 400 px in 300 ms moves on to the second of three articles.
        Gestures.swipe(window, 500, 500, 100, 500, 300);
        Gestures.idle(1000);
        assertTrue(shownText(window).contains("2 of 3"));
        assertEquals("http://127.0.0.1/OPS/a2.html", shadowOf(shownWebView(activity)).getLastLoadDataWithBaseURL().baseUrl);

        tap(((View) shownWebView(activity).getParent()).findViewById(R.id.popup_menu_close_button));
        Gestures.idle(1000);
        assertTrue(!activity.findViewById(R.id.text_frame).isShown());
        // back on the first page of the second article
        assertEquals(3, Engine.current.page);
    }

    @Test
    public void anArticleViewMadeWithAStyleTakesTheReadersTypeface() {
        // Built with null attributes and style 0, the view still gets the reader's standard font
        // family on its WebView.
        ArticleView view = new ArticleView(open().get(), null, 0);
        assertEquals("Georgia", ((WebView) view.findViewById(R.id.web_view)).getSettings().getStandardFontFamily());
    }

    @Test
    @Config(qualifiers = "+hdpi")
    public void theTipsTextKeepsItsPixelSizeOnADenserScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipBubble tip = new TipBubble(activity);
        tip.showTipBubbleWithText(R.string.article_swipe_tip, 300, 500, 300, 135, 2, null, false);
        // getDimension already returns pixels for the hdpi density, so equal sizes show that the
        // dimension is applied once and not scaled a second time.
        assertEquals(activity.getResources().getDimension(R.dimen.tip_bubble_font_size),
                ((TextView) tip.findViewById(R.id.tip_bubble)).getTextSize(), 0.01f);
    }

    @Test
    public void aPageWithTwoArticlesAsksWhichOne() {
        ActivityController<RDRPReaderActivity> reader = open();
        RDRPReaderActivity activity = reader.get();
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            // Three right-side taps reach the page that holds two articles, so the mode button
            // offers a list instead of opening one article.
            Gestures.tap(window, 580, 500);
            Gestures.idle(600);
        }
        waitForModeButton(activity);
        Gestures.tap(window, 460, 22);
        Gestures.idle(1000);
        ListView list = (ListView) activity.findViewById(R.id.articles_list);
        assertTrue(list.isShown());
        assertEquals("Tides and Timetables\nWhy the ferry waits.\nNet Mending\nAn old craft in a new harbour.\n", shownText(list));

        // The second row opens the third article of the sample.
        tap(list.getChildAt(1));
        assertTrue(activity.findViewById(R.id.text_frame).isShown());
        assertEquals("http://127.0.0.1/OPS/a3.html", shadowOf(shownWebView(activity)).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void aTapOutsideTheTextClosesATapOnItOpensTheToolbar() {
        ActivityController<RDRPReaderActivity> reader = openArticle();
        RDRPReaderActivity activity = reader.get();
        View window = activity.getWindow().getDecorView();
        tap(activity.findViewById(R.id.tip_bubble_view));
        // just left of the close button, within its 10 px margin
        int[] at = new int[2];
        ((View) shownWebView(activity).getParent()).findViewById(R.id.popup_menu_close_button).getLocationOnScreen(at);
        Gestures.tap(window, at[0] - 5, at[1] + 20);
        Gestures.idle(1500);
        Gestures.frame(window);
        assertTrue(!activity.findViewById(R.id.text_frame).isShown());

        Gestures.tap(window, 460, 22);
        Gestures.idle(1000);
        // With the article reopened, a tap in its middle keeps the text frame and shows its
        // toolbar, while a tap near the left edge at x 20 closes it.
        Gestures.tap(window, 300, 500);
        Gestures.idle(1000);
        assertTrue(activity.findViewById(R.id.text_frame).isShown());
        assertTrue(activity.findViewById(R.id.text_button).isShown());
        Gestures.tap(window, 20, 500);
        Gestures.idle(1500);
        assertTrue(!activity.findViewById(R.id.text_frame).isShown());
    }

    static WebResourceResponse request(WebView view, final String url) {
        // A minimal GET with no headers, not for the main frame, is passed straight to the WebView
        // client as WebView would pass a fetch; a null result means the client leaves the URL to
        // WebView.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request);
    }

    static int length(InputStream in) throws Exception {
        // Drains the whole stream into memory and counts its bytes, so the stream is consumed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.size();
    }

    @Test
    public void theArticlesCssAndImagesComeFromThePeriodical() throws Exception {
        ActivityController<RDRPReaderActivity> reader = openArticle();
        WebView view = shownWebView(reader.get());

        WebResourceResponse css = request(view, "http://127.0.0.1/OPS/css/style.css");
        assertEquals("text/css", css.getMimeType());
        // Sizes are compared against the files in the sample, so the bytes come through unchanged
        // in length.
        assertEquals(new java.io.File(SAMPLE + "/OPS/css/style.css").length(), length(css.getData()));
        WebResourceResponse image = request(view, "http://127.0.0.1/OPS/images/art/figure.png");
        assertEquals("image/png", image.getMimeType());
        assertEquals(new java.io.File(SAMPLE + "/OPS/images/art/figure.png").length(), length(image.getData()));
        // the end mark comes from the app's assets; a missing file is an empty page
        assertTrue(length(request(view, "http://127.0.0.1/android_asset/article_end.png").getData()) > 0);
        assertEquals(0, length(request(view, "http://127.0.0.1/OPS/images/none.png").getData()));
        // the typefaces are the device's files, left to the WebView
        assertNull(request(view, "file:///system/fonts/Georgia.ttf"));
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        // The @font-face rules point at the device's font directory, which is why those requests
        // pass through.
        assertTrue(html.contains("src: url('file:///system/fonts/"));
    }

    /** The first article is read from a pipe, so its read ends only after its view went on to the second. */
    @Test
    public void aViewBoundToAnotherArticleKeepsIt() throws Exception {
        Path copy = Files.createTempDirectory("periodical");
        Files.createDirectories(copy.resolve("OPS"));
        // Every OPS file except a1.html is copied, so the first article can be made a pipe in its
        // place.
        for (File f : new File(SAMPLE, "OPS").listFiles())
            if (f.isFile() && !f.getName().equals("a1.html"))
                Files.copy(f.toPath(), copy.resolve("OPS").resolve(f.getName()));
        Path pipe = copy.resolve("OPS/a1.html");
        // mkfifo must exist on the host and succeed; reading a1.html then blocks until something
        // writes to the pipe.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor());
        RDRPReaderActivity activity = (opened = ReaderOpenTest.open(copy.toString())).get();
        ArrayList<Article> articles = new ArrayList<Article>();
        for (String ref : new String[] { "a1.html", "a2.html" }) {
            articles.add(new Article());
            articles.get(articles.size() - 1).setRef(ref);
        }
        ArticlesAdapter adapter = new ArticlesAdapter(activity, copy.toString(), articles, true, Configuration.ORIENTATION_PORTRAIT);
        View view = adapter.getView(0, null, null);
        WebView web = (WebView) view.findViewById(R.id.web_view);
        // The same view is rebound to the second article while the first read is still blocked.
        adapter.getView(1, view, null);
        // Up to 100 rounds of 20 ms wait for the second article's load, which is not blocked.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            Gestures.idle(20);
        }
        // Opening a pipe for writing waits for a reader, so this returns only once the first read
        // is underway; the write then lets that read finish late.
        Files.writeString(pipe, "<html><head></head><body>First</body></html>");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Gestures.idle(20);
        }
        // After the late read, the view's tag and its last load still name the second article, so
        // the late result for the first did not replace it.
        assertEquals("a2.html", web.getTag());
        assertEquals("http://127.0.0.1/OPS/a2.html", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }
}
