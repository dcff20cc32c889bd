/*
 * Shows the BookModel's page. show copies the page and its layout, clamps the scroll and asks for
 * a redraw, and every scroll path goes through it: taps, drags through scrollBy, the Scroller's
 * fling, redraw and size changes. The book must be laid out before show runs, as onSizeChanged and
 * changeFont do.
 */
package org.fensalin.IgrosKodesh;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

// Draws the book's current page, scrolled by scrollY within 0..maxScrollY.
public class PageView extends View {
	public BookModel.Page currentPage;
	public StaticLayout pageGeometry;
	public int scrollY;
	public Scroller scroller;
	private final JewishBook activity;

	public PageView(JewishBook activity) {
		super(activity);
		this.activity = activity;
		setFocusable(true);
		setBackgroundColor(Color.WHITE);
	}

	// Lays the page out again for the new size: the first time at the page's start scroll, which the book
	// read before the view had its size, later where the reader is.
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		activity.book.layout(width, height);
		show(oldWidth == 0 ? activity.book.page.startScrollY : scrollY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Moving the canvas up by scrollY draws the part of the page from scrollY down at the
		// view's top.
		canvas.translate(0, -scrollY);
		pageGeometry.draw(canvas);
	}

	// Takes the book's current page, scrolled to its top or bottom.
	public void redraw(boolean top) { show(top ? 0 : activity.book.page.maxScrollY); }

	private void show(int y) {
		currentPage = activity.book.page;
		pageGeometry = currentPage.geometry;
		// With maxScrollY 300, show(450) stops at 300 and show(-20) at 0.
		scrollY = Math.max(0, Math.min(y, currentPage.maxScrollY));
		invalidate();
	}

	public void changeFont() {
		BookModel book = activity.book;
		// Steps through the sizes 0, 1, 2, 0 and goes back to the top, since the old scroll no
		// longer points at the same text.
		book.font = (book.font + 1) % BookModel.FONT_SIZES.length;
		book.layout(getWidth(), getHeight());
		redraw(true);
	}

	public void stopScroll() {
		if (scroller != null) {scroller.forceFinished(true);}
	}

	@Override
	public void computeScroll() {
		// While the Scroller is running, its current offset becomes the scroll on each frame.
		if (scroller != null && scroller.computeScrollOffset()) {show(scroller.getCurrY());}
	}

	/**
	 * Only the vertical distance counts, cut to whole pixels.
	 */
	public void scrollBy(float x, float y) { show(scrollY + (int) y); }

	// A tap on the lower half scrolls a screen down, on the upper half a screen up; true when it scrolled.
	public boolean handleTap(MotionEvent event) {
		int[] location = new int[2];
		getLocationInWindow(location);
		int oldScrollY = scrollY;
		// The tap's y less the view's top in the window gives the tap's height within the view. On
		// a view 800 pixels high, a tap 500 pixels down scrolls 800 down, clamped by show.
		show(scrollY + (event.getY() - location[1] > getHeight() / 2f ? getHeight() : -getHeight()));
		return scrollY != oldScrollY;
	}
}
