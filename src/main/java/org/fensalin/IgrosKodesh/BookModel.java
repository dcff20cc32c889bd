/*
 * Holds the whole book in memory and lays out one page of it at a time. The constructor reads
 * every numbered asset into letters.text. reload fills slot 0 from the Hebrew day of the month and
 * the saved chapters. layout turns letters.text[current] into a StaticLayout at the current font
 * and size. selectPage, pickRandom and setStartPage move current; layout must run after them
 * before page is read again, which selectPage does itself. The reader's page, scroll and chapter
 * list persist in the "book" preferences.
 */
package org.fensalin.IgrosKodesh;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.HebrewCalendar;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// The book's letters, read from the assets numbered 1 and up (page 0 is today's page), the page being
// read, laid out for the view, and the reader's place and chapters, kept in SharedPreferences.
public class BookModel {
	static final float[] FONT_SIZES = {18, 24, 30};

	public static class Page {
		public StaticLayout geometry;
		public int maxScrollY;
		public int startScrollY;
	}

	public static class Letters {
		public String[] text;
		public int size;
	}

	public final Page page = new Page();
	public final Letters letters = new Letters();
	public int font;
	private final SharedPreferences prefs;
	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private final float density;
	private final Random random = new Random();
	/**
	 * current indexes letters.text, with 0 for today's page; width and height are the last
	 * laid-out size, which reload and selectPage reuse.
	 */
	private int current, todayLetter, width, height;

	public BookModel(Context context, int width, int height) {
		this.width = width;
		this.height = height;
		density = context.getResources().getDisplayMetrics().scaledDensity;
		prefs = context.getSharedPreferences("book", Context.MODE_PRIVATE);
		current = prefs.getInt("page", 0);
		page.startScrollY = prefs.getInt("scrollY", 0);
		AssetReader reader = new AssetReader();
		List<String> texts = new ArrayList<>();
		// Slot 0 is a placeholder that reload fills, so asset n lands at index n and the loop asks
		// for asset texts.size() next.
		texts.add("");
		for (String text; (text = reader.read(context.getAssets(), texts.size())) != null; ) {texts.add(text);}
		letters.text = texts.toArray(new String[0]);
		letters.size = letters.text.length;
	}

	// Builds today's page again, then lays out the current page.
	public void reload() {
		// letters.size - 1 counts the letters, so at least one letter asset is needed. With 3
		// letters, day 30 gives 29 % 3 + 1 = 3 and day 1 gives letter 1.
		todayLetter = (new HebrewCalendar().get(HebrewCalendar.DAY_OF_MONTH) - 1) % (letters.size - 1) + 1;
		StringBuilder today = new StringBuilder(letters.text[todayLetter]);
		// Splitting an empty chapter list yields one empty string, which the isEmpty check skips;
		// the stored numbers were already checked against the book's range by applyChapterNumbers.
		for (String chapter : getChapterNumbers().split(" ")) {
			if (!chapter.isEmpty()) {today.append("\n\n").append(letters.text[Integer.parseInt(chapter)]);}
		}
		letters.text[0] = today.toString();
		layout(width, height);
	}

	public void layout(int width, int height) {
		this.width = width;
		this.height = height;
		paint.setTextSize(FONT_SIZES[font] * density);
		String text = letters.text[current];
		page.geometry = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setTextDirection(FeatureFlags.rightToLeft ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR).build();
		// Zero when the page fits the view, so it cannot scroll.
		page.maxScrollY = Math.max(0, page.geometry.getHeight() - height);
	}

	// n >= 0 opens page n, -1 the previous page and -2 the next, within the book.
	public void selectPage(int n) {
		// At page 0, -1 stays at 0; at the last page, -2 stays there. A given n is used as it is.
		setStartPage(n == -1 ? Math.max(0, current - 1) : n == -2 ? Math.min(letters.size - 1, current + 1) : n);
		layout(width, height);
	}

	public void setStartPage(int n) {
		current = n;
		// This does not lay out; callers must call layout before the page is shown.
		page.startScrollY = 0;
	}

	/**
	 * nextInt gives 0 to size - 2, so the pick is 1 to size - 1 and never today's page.
	 */
	public void pickRandom() { selectPage(1 + random.nextInt(letters.size - 1)); }

	public int getCurrentLetter() { return current == 0 ? todayLetter : current; }

	public String getChapterNumbers() { return prefs.getString("chapters", ""); }

	// Keeps the numbers that name letters of the book; false when that changed the list.
	public boolean applyChapterNumbers(String text) {
		StringBuilder numbers = new StringBuilder();
		// Tokens that do not parse are dropped, and so is an empty text, which splits to one empty
		// token. Duplicates are kept. With 3 letters, "3 x 9 1" becomes "3 1".
		for (String number : text.trim().split("\\s+")) {
			try {
				int n = Integer.parseInt(number);
				if (n > 0 && n < letters.size) {numbers.append(numbers.length() > 0 ? " " : "").append(n);}
			} catch (NumberFormatException ignored) {}
		}
		// Comparing the normalized string means " 3  1" matches a stored "3 1" and writes nothing.
		if (numbers.toString().equals(getChapterNumbers())) {return true;}
		prefs.edit().putString("chapters", numbers.toString()).apply();
		return false;
	}

	// x, the horizontal scroll, is unused: pages scroll only vertically.
	public void saveState(int y, int x) {
		// apply writes the preferences in the background; the new values are readable at once from
		// the same SharedPreferences.
		prefs.edit().putInt("page", current).putInt("scrollY", y).apply();
	}
}
