/*
 * Robolectric tests that drive the JewishBook activity through its toolbar menu, touches, dialogs
 * and drawer. They check what the PageView shows against the BookModel's letters. start builds the
 * activity, and found picks up its PageView, the second child of the drawer's first child. Menu
 * clicks, taps and frames run the main looper so queued work and scrolling settle before the
 * asserts. The test book has three letters, and the @After method restores the static FeatureFlags
 * some tests change.
 */
package org.fensalin.IgrosKodesh;

import android.graphics.Color;
import android.icu.util.HebrewCalendar;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
		// setup runs the activity through create, start and resume, so the view has its size and
		// page.
		controller = Robolectric.buildActivity(JewishBook.class).setup();
		found();
	}

	private void found() {
		activity = controller.get();
		idle();
		view = (PageView) ((ViewGroup) activity.drawerLayout.getChildAt(0)).getChildAt(1);
	}

	/**
	 * Two seconds of looper time lets queued tasks and short animations finish.
	 */
	private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

	// The frames a device draws while the page scrolls on or the drawer slides
	private void frames(int time) {
		// Each step advances 16 ms of looper time and then pulls the next scroll and drawer
		// positions, as a frame would.
		for (int t = 0; t < time; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
			activity.drawerLayout.computeScroll();
		}
	}

	private void touch(int action, float x, float y, long time) {
		// Every event shares the stroke's downTime, so the moves and the lift belong to one
		// gesture.
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + time, action, x, y, 0));
	}

	// A touch moving from (x1, y1) to (x2, y2) in the given time, lifted there unless lift is false.
	private void stroke(float x1, float y1, float x2, float y2, long time, boolean lift) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, 0);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, time / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2, time);
		if (lift) {touch(MotionEvent.ACTION_UP, x2, y2, time);}
	}

	/**
	 * Vertical strokes at x 160.
	 */
	private void stroke(float y1, float y2, long time, boolean lift) { stroke(160, y1, 160, y2, time, lift); }

	private void click(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private Menu toolbarMenu() { return ((Toolbar) ((ViewGroup) activity.drawerLayout.getChildAt(0)).getChildAt(0)).getMenu(); }

	private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

	private static EditText input() { return (EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0); }

	// Types the text into the dialog and presses OK; true when the dialog stays open.
	private static boolean answer(String text) {
		input().setText(text);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return dialog().isShowing();
	}

	private String shown() { return view.pageGeometry.getText().toString(); }

	// The book has 3 letters.
	private static int todayLetter() { return (new HebrewCalendar().get(HebrewCalendar.DAY_OF_MONTH) - 1) % 3 + 1; }

	@Test
	public void startsOnTodaysPageRightToLeftUnderTheToolbarMenu() {
		start();
		assertEquals("Choose Letter", toolbarMenu().findItem(10).getTitle());
		assertEquals(activity.book.letters.text[todayLetter()], shown());
		// The page is laid out at the view's full width.
		assertEquals(view.getWidth(), view.pageGeometry.getWidth());
		assertEquals(Layout.DIR_RIGHT_TO_LEFT, view.pageGeometry.getParagraphDirection(0));
		assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
	}

	// Letter 1 is longer than the screen.
	@Test
	public void topAndBottomScrollThePage() {
		start();
		activity.book.selectPage(1);
		// Item 3 is expected to scroll to the bottom and item 2 to the top.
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
		// Item 4 is expected to go back and item 5 forward, stopping at page 0 and at letter 3.
		click(4);
		assertEquals(letters[0], shown());
		click(4);
		assertEquals(letters[0], shown());
		for (int i = 0; i < 4; i++) {click(5);}
		assertEquals(letters[3], shown());
		// A left-to-right swipe is expected to go to the previous letter, and a right-to-left one
		// to the next.
		stroke(50, 200, 300, 200, 40, true);
		idle();
		assertEquals(letters[2], shown());
		stroke(300, 200, 50, 200, 40, true);
		idle();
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
		// A slow drag of 100 pixels without lifting scrolls by exactly the drag; a drag back of
		// 200 stops at the top.
		stroke(300, 200, 4000, false);
		assertEquals(100, view.scrollY);
		stroke(200, 400, 4000, true);
		assertEquals(0, view.scrollY);

		// A fast 50-pixel flick, lifted, is expected to fling past the distance dragged within 32
		// ms.
		stroke(400, 350, 20, true);
		frames(32);
		int flung = view.scrollY;
		assertTrue(flung > 50 && flung < max);
		// Touching down without moving is expected to stop the fling where it is.
		stroke(300, 300, 0, false);
		frames(500);
		assertEquals(flung, view.scrollY);

		click(2);
		// A tap on the lower half scrolls one screen, capped at the bottom; a tap on the upper
		// half goes back to 0.
		stroke(400, 400, 0, true);
		idle();
		assertEquals(Math.min(view.getHeight(), max), view.scrollY);
		stroke(100, 100, 0, true);
		idle();
		assertEquals(0, view.scrollY);
		// A fast 300-pixel flick is expected to fling all the way to the bottom within 3 s.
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
		// recreate keeps the letter and scroll.
		controller.recreate();
		found();
		assertEquals(activity.book.letters.text[1], shown());
		assertEquals(bottom, view.scrollY);
		click(5);
		click(3);
		bottom = view.scrollY;
		activity.onBackPressed();
		// The new activity built after back shows the same letter and scroll, read from the
		// preferences BookModel saved.
		start();
		assertEquals(activity.book.letters.text[2], shown());
		assertEquals(bottom, view.scrollY);
	}

	@Test
	public void chooseLetterTakesDigitsAndHebrewNumeralsAndWarnsOnce() {
		start();
		click(10);
		assertEquals(String.valueOf(todayLetter()), input().getText().toString());
		// Each of these is expected to keep the dialog open: empty, out of the range 1 to 3, or
		// not accepted as a number.
		for (String invalid : new String[] {"", "0", "4", "x", "יב", "ג'"}) {assertTrue(invalid, answer(invalid));}
		TextView message = dialog().findViewById(android.R.id.message);
		assertEquals(Color.RED, message.getCurrentTextColor());
		// The message is expected to turn red and to end with the range's top, 3, and the warning.
		assertTrue(message.getText().toString().endsWith("3):\nPlease enter a valid number"));
		// The Hebrew letter ב is accepted as 2.
		assertFalse(answer("ב"));
		assertEquals("Letter: 2", ShadowToast.getTextOfLatestToast());
		assertEquals(activity.book.letters.text[2], shown());
		click(10);
		assertFalse(answer("3"));
		assertEquals(activity.book.letters.text[3], shown());
	}

	@Test
	public void randomOpensEachLetterFromItsTop() {
		start();
		String[] letters = activity.book.letters.text;
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 30; i++) {
			click(3);
			// Going to the bottom first shows that a random pick always starts at the top.
			click(9);
			assertEquals(0, view.scrollY);
			seen.add(shown());
		}
		// The chance that 30 picks miss a given letter is (2/3)^30, about 5 in a million.
		assertEquals(Set.of(letters[1], letters[2], letters[3]), seen);
	}

	@Test
	public void todayOpensPageZeroWithTodaysLetter() {
		start();
		click(5);
		click(5);
		// Item 8 is expected to go back to page 0 showing today's letter, and the next page after
		// it is letter 1.
		click(8);
		assertEquals(activity.book.letters.text[todayLetter()], shown());
		click(5);
		assertEquals(activity.book.letters.text[1], shown());
	}

	@Test
	public void aboutShowsTheTitle() {
		start();
		click(11);
		assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Igroys Kodesh"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog().isShowing());
	}

	@Test
	public void chaptersFollowTodaysLetterAndAreKept() {
		// 0x08 sets the chapters book, whose item 7 is expected to open the chapter list.
		FeatureFlags.layoutFlags = 0x08000000;
		start();
		String[] letters = activity.book.letters.text;
		// Chapters follow today's letter in the order entered, separated by blank lines.
		String today = letters[todayLetter()] + "\n\n" + letters[3] + "\n\n" + letters[1];
		click(7);
		assertEquals("", input().getText().toString());
		// "x" is not a number and 9 is past the book, so "3 1" is stored.
		answer("3 x 9 1");
		assertEquals(today, shown());
		// A fresh start reads the chapters back from the preferences.
		start();
		assertEquals(today, shown());
		click(7);
		assertEquals("3 1", input().getText().toString());
		// The same list with other spacing is unchanged (true); "1" changes it (false).
		assertTrue(activity.book.applyChapterNumbers(" 3  1"));
		assertFalse(activity.book.applyChapterNumbers("1"));
	}

	// The titles of the outline items the drawer shows
	private List<String> outline() {
		List<String> titles = new ArrayList<>();
		Menu menu = activity.navigationView.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {titles.add(menu.getItem(i).getTitle().toString());}
		}
		return titles;
	}

	// Taps the outline item with the given id, as the drawer does
	private void tap(int id) {
		// Runs the item's action as if it were chosen, then lets the drawer slide for 500 ms.
		activity.navigationView.getMenu().performIdentifierAction(id, 0);
		frames(500);
	}

	@Test
	public void indexDrawerOpensOnTheReadingSideTogglesSectionsAndOpensPages() {
		FeatureFlags.usesDrawer = true;
		start();
		NavigationView index = activity.navigationView;
		click(10);
		frames(500);
		assertTrue(activity.drawerLayout.isDrawerOpen(index));
		// The drawer is expected on the right, the side right-to-left text starts from.
		assertEquals(Gravity.RIGHT, ((DrawerLayout.LayoutParams) index.getLayoutParams()).gravity);
		// At first only depth 0 shows. Tapping a header is expected to turn its + into - and show
		// the next level; 0x8002 is the nested header at menu position 2. Closing the top header
		// hides the nested lines, and opening it again shows the nested header closed.
		assertEquals(List.of("+ אגרות ראשונות", "אגרת ג"), outline());
		tap(0x8000);
		assertEquals(List.of("- אגרות ראשונות", "אגרת א - תשרי", "+ שנה שנייה", "אגרת ג"), outline());
		tap(0x8002);
		assertEquals(List.of("- אגרות ראשונות", "אגרת א - תשרי", "- שנה שנייה", "אגרת ב", "אגרת ג"), outline());
		tap(0x8000);
		assertEquals(List.of("+ אגרות ראשונות", "אגרת ג"), outline());
		tap(0x8000);
		assertEquals(List.of("- אגרות ראשונות", "אגרת א - תשרי", "+ שנה שנייה", "אגרת ג"), outline());
		tap(3);
		assertEquals(activity.book.letters.text[3], shown());
		assertFalse(activity.drawerLayout.isDrawerOpen(index));
	}

	@Test
	public void indexWithoutDrawerDoesNothing() {
		// 0x0F sets the index without drawer, whose item 10 is titled Index.
		FeatureFlags.layoutFlags = 0x0F000000;
		start();
		String page = shown();
		assertEquals("Index", toolbarMenu().findItem(10).getTitle());
		click(10);
		// No dialog was ever shown.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
		assertEquals(page, shown());
	}
}
