/*
 * Tests the notification-segment screen built from segments.json. There are two headers with
 * sub-rows, drawn as five rows, plus an "all" checkbox. Each test sets stored preferences and
 * push-channel tags, opens the fragment in a bare activity and clicks checkboxes. It then compares
 * each box's background by identity with the fragment's drawables, and checks the stored booleans,
 * the channel's tags and the "all" label. Header keys are the segment tag plus "_head". The tag
 * "ftl-crime" is not a segment tag and is expected to survive every change.
 */
package com.alvefen.news.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.network.service.LocalServerTest;
import com.urbanairship.UAirship;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rows: 0 Breaking (1 Local, 2 Weather), 3 Sports (4 Prep). */
public class SuperNotificationsControlsFragmentTest extends LocalServerTest {
    private SharedPreferences prefs;
    private SuperNotificationsControlsFragment fragment;

    @Before
    public void loadSegments() {
        configure("", ",'segments':'segments.json'");
        serve("/config/segments.json", "{'segments':[{'title':'Breaking','tag':'brk','items':[{'title':'Local','tag':'brk_local'},"
                + "{'title':'Weather','tag':'brk_wx'}]},{'title':'Sports','tag':'spt','items':[{'title':'Prep','tag':'spt_prep'}]}]}");
        load();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The tags are cleared first so each test starts from the same set: ftl-crime alone.
        UAirship.shared().getChannel().editTags().clear().addTag("ftl-crime").apply();
    }

    private void open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new SuperNotificationsControlsFragment();
        // commitNow builds the fragment's views before open returns, so box and label can be read
        // at once.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private View box(int row) {
        // Row -1 is the "all" checkbox. Any other row is the checkbox inside the child at that
        // index.
        return row < 0 ? fragment.allCheckBox : fragment.segmentsListLayout.getChildAt(row).findViewById(R.id.segment_checkbox);
    }

    /** Backgrounds of "all" (null: not checked) and rows 0..4. */
    private void assertBoxes(Drawable... shown) {
        // shown[row + 1] belongs to box(row). When shown[0] is null, the loop starts at row 0 and
        // the "all" box is not checked, so assertBoxes(null, on, on, off, off, on) checks rows 0
        // to 4 only.
        for (int row = shown[0] == null ? 0 : -1; row < shown.length - 1; row++) {
            // assertSame works because the fragment draws with its own drawable instances.
            assertSame("row " + row, shown[row + 1], box(row).getBackground());
        }
    }

    private static Set<String> tags() {
        return UAirship.shared().getChannel().getTags();
    }

    private static Set<String> set(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    private String label() {
        return fragment.allText.getText().toString();
    }

    @Test
    public void rowsAreDrawnFromTheStoredState() {
        prefs.edit().putBoolean("brk_wx", false).putBoolean("spt_head", false).commit();
        open();

        TextView weather = fragment.segmentsListLayout.getChildAt(2).findViewById(R.id.segment_title);
        assertEquals("Weather", weather.getText().toString());
        assertEquals(5, fragment.segmentsListLayout.getChildCount());
        Drawable on = fragment.checkboxOn, off = fragment.checkboxOff;
        // Rows follow their own stored keys, and missing keys count as on. Breaking stays on
        // though brk_wx is off, and Prep stays on though spt_head is off.
        assertBoxes(null, on, on, off, off, on);
        // Outside night mode the drawables carry no tint.
        assertNull(on.getColorFilter());
    }

    @Test
    public void headerCascadesToItsSubRowsKeysAndTags() {
        UAirship.shared().getChannel().editTags().addTag("brk").addTag("brk_local").addTag("spt").apply();
        open();

        // Unchecking the header turns off its two sub-rows and "all" and stores false for all
        // three keys. It removes brk and brk_local but keeps spt.
        box(0).performClick();
        Drawable on = fragment.checkboxOn, off = fragment.checkboxOff;
        assertBoxes(off, off, off, off, on, on);
        assertFalse(prefs.getBoolean("brk_head", true) || prefs.getBoolean("brk_local", true) || prefs.getBoolean("brk_wx", true));
        assertEquals(set("ftl-crime", "spt"), tags());
        assertEquals("Select all", label());

        // With every row checked again, "all" turns on and all_checkbox_pref is stored true. The
        // three breaking tags are added; spt_prep is still missing because it was never there.
        box(0).performClick();
        assertBoxes(on, on, on, on, on, on);
        assertTrue(prefs.getBoolean("brk_head", false) && prefs.getBoolean("brk_wx", false) && prefs.getBoolean("all_checkbox_pref", false));
        assertEquals(set("ftl-crime", "spt", "brk", "brk_local", "brk_wx"), tags());
        assertEquals("Deselect all", label());
    }

    @Test
    public void uncheckingASubRowClearsHeaderAndAllCheckingTheLastSetsThem() {
        UAirship.shared().getChannel().editTags().addTag("brk").addTag("brk_wx").apply();
        open();
        Drawable on = fragment.checkboxOn, off = fragment.checkboxOff;

        // Unchecking both sub-rows also clears the header and "all" and removes brk and brk_wx.
        box(1).performClick();
        box(2).performClick();
        assertBoxes(off, off, off, off, on, on);
        assertFalse(prefs.getBoolean("brk_head", true) || prefs.getBoolean("all_checkbox_pref", true));
        assertEquals(set("ftl-crime"), tags());

        // One checked sub-row out of two leaves the header off.
        box(1).performClick();
        assertBoxes(off, off, on, off, on, on);
        assertFalse(prefs.getBoolean("brk_head", true));

        // Checking the last sub-row turns the header and "all" back on and adds the header's tag
        // and both sub-row tags.
        box(2).performClick();
        assertBoxes(on, on, on, on, on, on);
        assertTrue(prefs.getBoolean("brk_head", false) && prefs.getBoolean("all_checkbox_pref", false));
        assertEquals(set("ftl-crime", "brk", "brk_local", "brk_wx"), tags());
        assertEquals("Deselect all", label());
    }

    @Test
    public void allTogglesEveryRowAndRewritesTheTags() {
        UAirship.shared().getChannel().editTags().addTag("brk").addTag("spt_prep").apply();
        open();
        Drawable on = fragment.checkboxOn, off = fragment.checkboxOff;
        // a sub-row and a header unchecked and checked again before "all" deselects
        for (int row : new int[] {1, 1, 3, 3}) {
            box(row).performClick();
        }
        // "Deselect all" shows every row is on again after the four clicks.
        assertEquals("Deselect all", label());

        // "all" unchecks every row, stores false for every key including headers, and removes
        // every segment tag.
        box(-1).performClick();
        assertBoxes(off, off, off, off, off, off);
        assertFalse(prefs.getBoolean("spt_prep", true) || prefs.getBoolean("spt_head", true));
        assertEquals(set("ftl-crime"), tags());
        assertEquals("Select all", label());

        // Checking "all" again stores true and adds all five segment tags, including spt_prep.
        box(-1).performClick();
        assertBoxes(on, on, on, on, on, on);
        assertTrue(prefs.getBoolean("brk_local", false) && prefs.getBoolean("brk_head", false));
        assertEquals(set("ftl-crime", "brk", "brk_local", "brk_wx", "spt", "spt_prep"), tags());
        assertEquals("Deselect all", label());
    }

    @Test
    public void withNotificationsNotAllowedClicksChangeNothing() {
        prefs.edit().putBoolean("allow_notifications_pref", false).putBoolean("brk_wx", false).commit();
        open();
        // With notifications not allowed, rows are drawn with the disabled drawables.
        Drawable on = fragment.checkboxOnDisabled, off = fragment.checkboxOffDisabled;

        // This clicks all six boxes, starting with "all" at row -1.
        for (int row = -1; row < 5; row++) {
            box(row).performClick();
        }
        assertBoxes(null, on, on, off, on, on);
        // Only the two values stored above exist, so no click wrote a preference.
        assertEquals(2, prefs.getAll().size());
        assertEquals(set("ftl-crime"), tags());
    }

    @Test
    @Config(qualifiers = "+night")
    public void darkModeTintsTheCheckboxes() {
        prefs.edit().putBoolean("brk_wx", false).commit();
        open();
        int text = fragment.getResources().getColor(R.color.text_color);
        int notSelected = fragment.getResources().getColor(R.color.text_not_selected);

        // The checked header is tinted with text_color. The unchecked Weather row gets
        // text_not_selected, both through SRC_IN.
        assertEquals(new PorterDuffColorFilter(text, PorterDuff.Mode.SRC_IN), box(0).getBackground().getColorFilter());
        assertEquals(new PorterDuffColorFilter(notSelected, PorterDuff.Mode.SRC_IN), box(2).getBackground().getColorFilter());

        prefs.edit().putBoolean("allow_notifications_pref", false).commit();
        // A fresh fragment in a new activity reads the stored value. With notifications not
        // allowed, even the checked header is expected to get text_not_selected.
        open();
        assertEquals(new PorterDuffColorFilter(notSelected, PorterDuff.Mode.SRC_IN), box(0).getBackground().getColorFilter());
    }
}
