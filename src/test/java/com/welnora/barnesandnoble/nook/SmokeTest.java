package com.welnora.barnesandnoble.nook;

import static org.junit.Assert.*;
import android.view.LayoutInflater;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void inflates() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(0x7f030011, c.getResources().getIdentifier("main", "layout", c.getPackageName()));
    }
}
