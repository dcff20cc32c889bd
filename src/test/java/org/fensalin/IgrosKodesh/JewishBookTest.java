package org.fensalin.IgrosKodesh;

import android.icu.util.HebrewCalendar;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toolbar;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JewishBookTest {
	private ActivityController<JewishBook> controller;
	private JewishBook activity;
	private PageView view;
	private long downTime;

	@After
	public void resetFlags() {
		FeatureFlags.layoutFlags = 0x0E000000;
		FeatureFlags.usesDrawer = false;
	}

	private void start() {
		controller = Robolectric.buildActivity(JewishBook.class).setup();
		found();
	}

	private void found() {
		activity = controller.get();
		idle();
		view = (PageView) ((ViewGroup) activity.drawerLayout.getChildAt(0)).getChildAt(1);
	}

	private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

	// The frames a device draws while the view scrolls on
	private void frames(int time) {
		for (int t = 0; t < time; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
	}

	private void touch(int action, float y, long time) {
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + time, action, 160, y, 0));
	}

	// A touch moving from y1 to y2 in the given time, lifted there unless lift is false.
	private void stroke(float y1, float y2, long time, boolean lift) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, y1, 0);
		touch(MotionEvent.ACTION_MOVE, (y1 + y2) / 2, time / 2);
		touch(MotionEvent.ACTION_MOVE, y2, time);
		if (lift) {touch(MotionEvent.ACTION_UP, y2, time);}
	}

	private void swipe(float x1, float x2) {
		downTime = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x1, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 40, MotionEvent.ACTION_UP, x2, 200, 0));
		idle();
	}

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

	// Letter 1 is longer than the screen.
	@Test
	public void topAndBottomScrollThePage() {
		start();
		activity.book.selectPage(1);
		click(3);
		assertTrue(view.scrollY > 0);
		assertEquals(activity.book.page.maxScrollY, view.scrollY);
		click(2);
		assertEquals(0, view.scrollY);
	}

	@Test
	public void previousNextAndSwipesStayInsideTheBook() {
		start();
		String[] letters = activity.book.letters.text;
		activity.book.selectPage(1);
		click(4);
		assertEquals(letters[0], shown());
		click(4);
		assertEquals(letters[0], shown());
		for (int i = 0; i < 4; i++) {click(5);}
		assertEquals(letters[3], shown());
		swipe(50, 300);
		assertEquals(letters[2], shown());
		swipe(300, 50);
		assertEquals(letters[3], shown());
	}

	@Test
	public void fontStepsThroughTheSizesAndLaysOutAgain() {
		start();
		float first = view.pageGeometry.getPaint().getTextSize();
		click(6);
		assertTrue(view.pageGeometry.getPaint().getTextSize() > first);
		click(6);
		click(6);
		assertEquals(first, view.pageGeometry.getPaint().getTextSize(), 0);
	}

	@Test
	public void dragFlingTouchAndTapScrollWithinThePage() {
		start();
		activity.book.selectPage(1);
		view.redraw(true);
		int max = activity.book.page.maxScrollY;
		stroke(300, 200, 4000, false);
		assertEquals(100, view.scrollY);
		stroke(200, 400, 4000, true);
		assertEquals(0, view.scrollY);

		stroke(400, 350, 20, true);
		frames(32);
		int flung = view.scrollY;
		assertTrue(flung > 50 && flung < max);
		stroke(300, 300, 0, false);
		frames(500);
		assertEquals(flung, view.scrollY);

		click(2);
		stroke(400, 400, 0, true);
		idle();
		assertEquals(Math.min(view.getHeight(), max), view.scrollY);
		stroke(100, 100, 0, true);
		idle();
		assertEquals(0, view.scrollY);
		stroke(400, 100, 40, true);
		frames(3000);
		assertEquals(max, view.scrollY);
	}

	@Test
	public void recreateAndBackKeepPageAndScroll() {
		start();
		activity.book.selectPage(1);
		click(3);
		int bottom = view.scrollY;
		controller.recreate();
		found();
		assertEquals(activity.book.letters.text[1], shown());
		assertEquals(bottom, view.scrollY);
		click(5);
		click(3);
		bottom = view.scrollY;
		activity.onBackPressed();
		start();
		assertEquals(activity.book.letters.text[2], shown());
		assertEquals(bottom, view.scrollY);
	}
}
