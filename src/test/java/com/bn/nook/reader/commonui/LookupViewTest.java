/*
 * Puts a LookupView over a plain activity and checks it from the caller's side: the word shown,
 * its buttons and search key reaching the caller's LookupActionInterface, the clear icon in the
 * edit box, and hiding after a tap outside the panel. Callbacks are recorded by name in actions,
 * so one list assertion checks both which calls happened and their order.
 */
package com.bn.nook.reader.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class LookupViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> actions = new ArrayList<String>();

    /** A caller's lookup panel over its screen, as the README shows it. */
    private LookupView show() {
        // The context returned is the test's activity, and each button callback appends its own
        // name.
        LookupView lookup = new LookupView(new LookupActionInterface() {
            public Context getContext() {
                return activity;
            }

            public void processOnGoogleButtonClick() {
                actions.add("google");
            }

            public void processOnWikiButtonClick() {
                actions.add("wiki");
            }

            public void processOnDictionaryButtonClick() {
                actions.add("dictionary");
            }
        });
        // Added full-screen over the activity's content, then idled, so layout has run and the
        // positions read later are valid.
        activity.addContentView(lookup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Gestures.idle(100);
        return lookup;
    }

    @Test
    public void itShowsTheWordAndItsButtonsAndSearchKeyReachTheCaller() {
        LookupView lookup = show();
        lookup.setLookupWord("harbour");
        assertEquals("harbour", lookup.getLookupEditText().getText().toString());
        lookup.findViewById(R.id.lookup_button_dictionary).performClick();
        lookup.findViewById(R.id.lookup_button_google).performClick();
        lookup.findViewById(R.id.lookup_button_wiki).performClick();
        // The search key takes the same path as the dictionary button, hence the fourth
        // "dictionary".
        lookup.getLookupEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("dictionary", "google", "wiki", "dictionary"), actions);
    }

    @Test
    public void theClearIconShowsWithTextAndATapOnItClearsTheWord() {
        LookupView lookup = show();
        EditText box = lookup.getLookupEditText();
        // Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon, absent while
        // the box is empty.
        assertNull(box.getCompoundDrawables()[2]);
        lookup.setLookupWord("harbour");
        assertNotNull(box.getCompoundDrawables()[2]);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // A tap in the middle leaves the text; only the tap 10 pixels inside the right edge, over
        // the icon, clears it and removes the icon.
        Gestures.tap(window, at[0] + box.getWidth() / 2, at[1] + box.getHeight() / 2);
        assertEquals("harbour", box.getText().toString());
        Gestures.tap(window, at[0] + box.getWidth() - 10, at[1] + box.getHeight() / 2);
        assertEquals("", box.getText().toString());
        assertNull(box.getCompoundDrawables()[2]);
    }

    @Test
    public void aTapOutsideThePanelHidesIt() {
        LookupView lookup = show();
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        lookup.findViewById(R.id.lookup_layout_main).getLocationInWindow(at);
        // 30 pixels into the main panel counts as inside, so the view stays visible.
        Gestures.tap(window, at[0] + 30, at[1] + 30);
        Gestures.idle(100);
        assertEquals(View.VISIBLE, lookup.getVisibility());
        lookup.getLocationInWindow(at);
        // 5 pixels into the full-screen LookupView lies outside the panel and sets it to GONE.
        Gestures.tap(window, at[0] + 5, at[1] + 5);
        Gestures.idle(100);
        assertEquals(View.GONE, lookup.getVisibility());
    }
}
