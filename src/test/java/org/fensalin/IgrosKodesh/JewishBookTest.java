package org.fensalin.IgrosKodesh;

import android.icu.util.HebrewCalendar;
import android.os.Looper;
import android.text.Layout;
import android.view.ViewGroup;
import android.widget.Toolbar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JewishBookTest {
	private JewishBook activity;
	private PageView view;

	@After
	public void resetFlags() {
		FeatureFlags.layoutFlags = 0x0E000000;
		FeatureFlags.usesDrawer = false;
	}

	private void start() {
		activity = Robolectric.setupActivity(JewishBook.class);
		idle();
		view = (PageView) ((ViewGroup) activity.drawerLayout.getChildAt(0)).getChildAt(1);
	}

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private void click(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private String shown() { return view.pageGeometry.getText().toString(); }

	// The book has 3 letters.
	private static int todayLetter() { return (new HebrewCalendar().get(HebrewCalendar.DAY_OF_MONTH) - 1) % 3 + 1; }

	@Test
	public void startsOnTodaysPageRightToLeftUnderTheToolbarMenu() {
		start();
		Toolbar toolbar = (Toolbar) ((ViewGroup) activity.drawerLayout.getChildAt(0)).getChildAt(0);
		assertEquals("Choose Letter", toolbar.getMenu().findItem(10).getTitle());
		assertEquals(activity.book.letters.text[todayLetter()], shown());
		assertEquals(view.getWidth(), view.pageGeometry.getWidth());
		assertEquals(Layout.DIR_RIGHT_TO_LEFT, view.pageGeometry.getParagraphDirection(0));
		assertFalse(activity.drawerLayout.k(activity.navigationView));
	}
}
