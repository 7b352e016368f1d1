/*
 * Robolectric tests of ParsingTask, which reads OPS/replicaMap.xml from a replica book opened by
 * the ContentReader singleton, either a folder or a zip. The task reports the book's pages,
 * articles, table of contents and title to a Handler as messages keyed by what. parse opens the
 * book, runs the task on the calling thread, idles the main looper so the handler has received
 * every message, and collects them into a map. ContentReader is shared state, so each test closes
 * it afterwards. The tests cover XML entities, missing and broken maps, a TOC page with no number,
 * and opening again after a failed open.
 */
package com.bn.nook.rdrpcommon.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bn.nook.rdrpcommon.content.ContentReader;
import com.bn.nook.rdrpcommon.model.Article;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.model.TableOfContent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingTaskTest {
    /**
     * Three pages, two articles and one TOC entry. Page 0 shows no article, page 1 shows a1, and
     * page 2 shows a1 and a2 but has no thumbFile. The entities in Title, title and Summary must
     * come out decoded.
     */
    static final String MAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Replica><Title>News &amp; Views</Title>"
            + "<Pages><Page pageNum=\"0\" file=\"p0.jpg\" thumbFile=\"t0.jpg\"/>"
            + "<Page pageNum=\"1\" file=\"p1.jpg\" thumbFile=\"t1.jpg\"><Group ePubTarget=\"a1.html\"/></Page>"
            + "<Page pageNum=\"2\" file=\"p2.jpg\"><Group ePubTarget=\"a1.html\"/><Group ePubTarget=\"a2.html\"/></Page></Pages>"
            + "<Articles><Article id=\"x1\" file=\"a1.html\"><title>Salt &amp; Pepper</title><Summary>Two &lt;spices&gt;</Summary></Article>"
            + "<Article id=\"x2\" file=\"a2.html\"><title>Second</title></Article></Articles>"
            + "<TOC><TocEntry title=\"Cover story\"><Page pagenum=\"1\"/><Summary>Inside &amp; out</Summary></TocEntry></TOC></Replica>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() {
        // Closing the singleton after every test means the next test starts with no book open.
        ContentReader.getInstance().close();
    }

    /** Runs the task on the book at path as openProduct does and returns the messages by code. */
    static Map<Integer, Object> parse(String path) throws Exception {
        ContentReader.getInstance().open(path);
        final Map<Integer, Object> got = new HashMap<Integer, Object>();
        // The task gets the file name that ContentReader reports for the opened book, not the raw
        // path.
        ParsingTask task = new ParsingTask(ContentReader.getInstance().getFileName());
        task.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A later message with the same code overwrites an earlier one in the map.
                got.put(msg.what, msg.obj);
            }
        });
        // run is called directly on this thread, so only the messages posted to the handler still
        // wait on the looper.
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    static File folder(File dir, String map) throws Exception {
        // The OPS directory is always created, so passing a null map gives a book folder without
        // replicaMap.xml.
        new File(dir, "OPS").mkdirs();
        if (map != null) {
            Files.write(new File(dir, "OPS/replicaMap.xml").toPath(), map.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void folderGivesPagesArticlesTocAndTitle() throws Exception {
        Map<Integer, Object> got = parse(folder(tmp.newFolder("mag"), MAP).getAbsolutePath());

        ArrayList<Page> pages = (ArrayList<Page>) got.get(ParsingTask.CMD_SET_PAGES);
        assertEquals(3, pages.size());
        // A page with no Group gets null rather than an empty list.
        assertNull(pages.get(0).getArticles());
        assertEquals("p2.jpg", pages.get(2).getImage());
        assertNull(pages.get(2).getThumbnail());
        // The second Group on page 2 points to a2.html, which is article index 1 in file order.
        assertEquals(1, pages.get(2).getArticles().get(1).getIndex());

        ArrayList<Article> articles = (ArrayList<Article>) got.get(ParsingTask.CMD_SET_ARTICLES);
        assertEquals("Salt & Pepper", articles.get(0).getTitle());
        assertEquals("Two <spices>", articles.get(0).getSummary());
        // Each article's pages are gathered from the Group targets: a1.html appears on pages 1 and
        // 2, and a2.html only on page 2.
        assertEquals(List.of(1, 2), articles.get(0).getPages());
        assertEquals(List.of(2), articles.get(1).getPages());

        TableOfContent toc = (TableOfContent) got.get(ParsingTask.CMD_SET_TOC);
        // The TOC entry takes its chapter number from pagenum and its thumbnail from that page's
        // thumbFile, with OPS/ in front.
        assertEquals("1", toc.get(0).chapterNo);
        assertEquals("OPS/t1.jpg", toc.get(0).thumbnail);
        assertEquals("Inside & out", toc.get(0).summary);
        assertEquals("News & Views", got.get(ParsingTask.CMD_SET_TITLE));
    }

    /** The JDK's SAX parser hands text around an entity over in several chunks. */
    @Test
    @SuppressWarnings("unchecked")
    public void textSplitAtEntitiesIsJoined() throws Exception {
        // Clearing org.xml.sax.driver leaves the default parser in use. The old value is put back
        // afterwards only if there was one.
        String driver = System.clearProperty("org.xml.sax.driver");
        try {
            Map<Integer, Object> got = parse(folder(tmp.newFolder("chunks"), MAP).getAbsolutePath());
            assertEquals("News & Views", got.get(ParsingTask.CMD_SET_TITLE));
            ArrayList<Article> articles = (ArrayList<Article>) got.get(ParsingTask.CMD_SET_ARTICLES);
            assertEquals("Salt & Pepper", articles.get(0).getTitle());
            assertEquals("Two <spices>", articles.get(0).getSummary());
            assertEquals("Inside & out", ((TableOfContent) got.get(ParsingTask.CMD_SET_TOC)).get(0).summary);
        } finally {
            if (driver != null) {
                System.setProperty("org.xml.sax.driver", driver);
            }
        }
    }

    @Test
    public void zipGivesTheSameTitle() throws Exception {
        File zip = tmp.newFile("mag_drp.epub");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip holds only the map entry, at the same OPS path used in a folder.
            out.putNextEntry(new ZipEntry("OPS/replicaMap.xml"));
            out.write(MAP.getBytes(StandardCharsets.UTF_8));
        }
        Map<Integer, Object> got = parse(zip.getAbsolutePath());
        assertEquals("News & Views", got.get(ParsingTask.CMD_SET_TITLE));
        assertEquals(3, ((List<?>) got.get(ParsingTask.CMD_SET_PAGES)).size());
    }

    @Test
    public void missingOrBrokenMapEndsInTheErrorMessage() throws Exception {
        Map<Integer, Object> missing = parse(folder(tmp.newFolder("none"), null).getAbsolutePath());
        // Message code 101 carries a String with the error, and no pages are sent once parsing
        // fails.
        assertTrue(((String) missing.get(101)).contains("Invalid File Format"));
        assertFalse(missing.containsKey(ParsingTask.CMD_SET_PAGES));

        // The map is cut off inside a Page tag, so parsing fails after it has started.
        Map<Integer, Object> broken = parse(folder(tmp.newFolder("bad"), "<Replica><Pages><Page").getAbsolutePath());
        assertTrue(broken.containsKey(101));
        assertFalse(broken.containsKey(ParsingTask.CMD_SET_PAGES));
    }

    @Test
    public void aTocPageWithoutANumberStillOpensTheBook() throws Exception {
        // Adds a second TOC entry whose Page has no pagenum. Parsing must still succeed and give
        // that entry a null thumbnail.
        String map = MAP.replace("</TocEntry></TOC>", "</TocEntry><TocEntry title=\"Letters\"><Page/></TocEntry></TOC>");
        TableOfContent toc = (TableOfContent) parse(folder(tmp.newFolder("nonum"), map).getAbsolutePath()).get(ParsingTask.CMD_SET_TOC);
        assertEquals(2, toc.size());
        assertEquals("Letters", toc.get(1).chapterName);
        assertNull(toc.get(1).thumbnail);
    }

    @Test
    public void aBookOpensAgainAfterAnotherFailedToOpen() throws Exception {
        String mag = folder(tmp.newFolder("again"), MAP).getAbsolutePath();
        parse(mag);
        // A file that is not a zip makes open throw IOException. The good folder must then parse
        // again, so the failed open must not leave the singleton unusable.
        File bad = tmp.newFile("bad_drp.epub");
        Files.write(bad.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        try {
            ContentReader.getInstance().open(bad.getAbsolutePath());
            fail();
        } catch (java.io.IOException expected) {
        }
        assertEquals("News & Views", parse(mag).get(ParsingTask.CMD_SET_TITLE));
    }
}
