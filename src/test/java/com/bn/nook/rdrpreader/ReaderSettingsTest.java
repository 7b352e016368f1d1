/*
 * Drives the reader through its toolbar panels and checks that text and brightness choices reach
 * the WebView, the window and the stored settings. Each test opens a reader through
 * ReaderArticleTest, taps or swipes at screen coordinates with Gestures, and idles so posted work
 * runs before it asserts. Persistence is checked by closing the reader, replacing the in-memory
 * Settings singleton and opening again, so anything still seen must come from preferences or the
 * system setting.
 */
package com.bn.nook.rdrpreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.System;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.bn.nook.reader.commonui.ReaderBrightnessView;

import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {
    @After
    public void close() {
        // Closes whatever reader ReaderArticleTest still holds, so one test's activity never
        // carries into the next.
        ReaderArticleTest.close(ReaderArticleTest.opened);
    }

    /** Taps the article's text, which opens the toolbar, then the toolbar's button. */
    static void toolbarButton(RDRPReaderActivity reader, int button) {
        // The tip bubble is tapped before the text; the one-second idle then lets the toolbar show
        // before the button is found by id and tapped.
        ReaderArticleTest.tap(reader.findViewById(R.id.tip_bubble_view));
        Gestures.tap(reader.getWindow().getDecorView(), 300, 500);
        Gestures.idle(1000);
        ReaderArticleTest.tap(reader.findViewById(button));
    }

    @Test
    public void theTextSettingsChangeTheArticleAndComeBackOnTheNextStart() {
        RDRPReaderActivity reader = ReaderArticleTest.openArticle().get();
        toolbarButton(reader, R.id.text_button);
        // One choice from each row of the text panel; nothing else happens before the WebView is
        // checked, so each tap must apply at once.
        int[] choices = {R.id.font_2, R.id.theme_2, R.id.font_size_6, R.id.linespace_2, R.id.margin_3};
        for (int choice : choices)
            ReaderArticleTest.tap(reader.findViewById(choice));

        WebView article = ReaderArticleTest.shownWebView(reader);
        assertEquals("Dutch", article.getSettings().getStandardFontFamily());
        assertEquals(31, article.getSettings().getDefaultFontSize());
        // A style change on a loaded page arrives as a javascript: URL, so the last loaded URL is
        // compared verbatim.
        assertEquals("javascript:Helper.onLoadComplete(-1,'','#515151','#ffffff','150%','67px');",
                shadowOf(article).getLastLoadedUrl());
        // Activity.getPreferences names its file after the activity class, the same
        // "RDRPReaderActivity" file written directly in the publisher test; font_2 and font_size_6
        // are kept as 2 and 6.
        SharedPreferences kept = reader.getPreferences(Context.MODE_PRIVATE);
        assertEquals(2, kept.getInt(Settings.FONT_FAMILY, 0));
        assertEquals(6, kept.getInt(Settings.FONT_SIZE, 0));

        ReaderArticleTest.close(ReaderArticleTest.opened);
        // a new process starts with the defaults in memory
        ReflectionHelpers.setStaticField(Settings.class, "instance", ReflectionHelpers.callConstructor(Settings.class));
        reader = ReaderArticleTest.openArticle().get();
        article = ReaderArticleTest.shownWebView(reader);
        assertEquals("Dutch", article.getSettings().getStandardFontFamily());
        // On a fresh open the style call is inside the page given to loadDataWithBaseURL, and its
        // first argument is 0 where the live change used -1.
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data
                .contains("Helper.onLoadComplete(0,'','#515151','#ffffff','150%','67px');"));
    }

    @Test
    public void theBrightnessBarSetsTheWindowAndIsKept() {
        RDRPReaderActivity reader = ReaderArticleTest.openArticle().get();
        toolbarButton(reader, R.id.brightness_button);
        SeekBar bar = (SeekBar) reader.findViewById(R.id.brightness_seek);
        assertTrue(bar.isShown());
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        // Drags from 10 pixels inside the bar's right end to a quarter of its width over 300 ms.
        Gestures.swipe(reader.getWindow().getDecorView(), at[0] + bar.getWidth() - 10, at[1] + bar.getHeight() / 2,
                at[0] + bar.getWidth() / 4, at[1] + bar.getHeight() / 2, 300);
        Gestures.idle(500);

        int level = bar.getProgress();
        assertTrue(level > 30 && level < 128);
        // Window brightness is the level over 255, e.g. 64 gives about 0.251; the same level is
        // written to the system SCREEN_BRIGHTNESS.
        assertEquals(level / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(level, System.getInt(reader.getContentResolver(), System.SCREEN_BRIGHTNESS, -1));

        ReaderArticleTest.close(ReaderArticleTest.opened);
        reader = ReaderArticleTest.open().get();
        assertEquals(level / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void withThePublishersDefaultsTheArticleKeepsItsOwnStyle() {
        // the activity's own preferences, as the text panel leaves them
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("RDRPReaderActivity", Context.MODE_PRIVATE)
                .edit().putBoolean(Settings.PUBLISHER_SETTINGS, true).commit();
        // The flag is already stored when the activity starts, so the page's style call carries
        // 'use' as its second argument.
        RDRPReaderActivity reader = ReaderArticleTest.openArticle().get();
        assertTrue(shadowOf(ReaderArticleTest.shownWebView(reader)).getLastLoadDataWithBaseURL().data
                .contains("Helper.onLoadComplete(0,'use',"));
    }

    @Test
    public void aBrightnessBarOnAWindowThatFollowsTheSystemShowsTheSystemLevel() {
        System.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), System.SCREEN_BRIGHTNESS, 200);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity has no brightness of its own, so the bar starts at the system's 200.
        assertEquals(200, new ReaderBrightnessView(activity).getBrightnessSeekbar().getProgress());
    }

    @Test
    public void aVeryLowBrightnessSettingStillLightsTheScreen() {
        System.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), System.SCREEN_BRIGHTNESS, 10);
        RDRPReaderActivity reader = ReaderArticleTest.open().get();
        // A system level of 10 is raised to 30, giving 30/255, about 0.118.
        assertEquals(30 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
