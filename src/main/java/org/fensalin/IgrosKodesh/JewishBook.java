/*
 * Builds and runs the book reader screen: a toolbar and a PageView stacked vertically inside a
 * DrawerLayout, with a NavigationView drawer that can hold an outline of chapters. A BookModel
 * owns the page selection and saved state, and every user action, whether toolbar item, drawer
 * item, dialog or gesture, changes the BookModel first and then asks pageView to redraw.
 * FeatureFlags picks which controls exist: usesDrawer, hasToday and hasRandom, plus a publication
 * type kept in the top byte of layoutFlags. Touches pass through dispatchTouchEvent into
 * PageGestureListener, which turns wide horizontal flings into page turns and other motion into
 * vertical scrolling.
 */
package org.fensalin.IgrosKodesh;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

// Navigation drawer item IDs:
//   0x8000 set: outline group header that expands/collapses the following items
//   otherwise: (itemId & 0x3fff) is the page to open

public class JewishBook extends AppCompatActivity {
	/**
	 * Created in onCreate; it is both laid out in the activity and shares the current page and its
	 * geometry with book.
	 */
	private PageView pageView;
	public BookModel book;

	private GestureDetectorCompat gestureDetector;

    DrawerLayout drawerLayout;
	NavigationView navigationView;
	private Menu navigationMenu;
	private Toolbar toolbar;

	// Handle menu & button clicks from user
	// The publication type is kept in the top byte of FeatureFlags.layoutFlags
	private boolean handleMenuItem(MenuItem item) {
		// The IDs are the ones addMenuItems assigns; an unknown ID returns false so
		// onOptionsItemSelected can pass the item to the superclass.
		switch (item.getItemId()) {
		case 10:
			if (FeatureFlags.usesDrawer) {
				drawerLayout.openDrawer(FeatureFlags.rightToLeft ? Gravity.RIGHT : Gravity.LEFT);
			} else if (0x0E000000 == (FeatureFlags.layoutFlags & ~0xffffff)) {
				showLetterDialog();
			} else if (0x0F000000 == (FeatureFlags.layoutFlags & ~0xffffff)){
				noOpAction();
			}
			return true;

		case 11:
			showAboutDialog();
			return true;

		case 2:
			pageView.redraw(true);
			return true;

		case 3:
			pageView.redraw(false);
			return true;

		case 4:
			// Previous passes -1 and Next passes -2 to selectPage, the same codes onFling uses;
			// positive values are page numbers elsewhere.
			book.selectPage(-1);
			pageView.redraw(true);
			return true;

		case 5:
			book.selectPage(-2);
			pageView.redraw(true);
			return true;

		case 6:
			pageView.changeFont();
			return true;

		case 7:
			if (0x08000000 == (~0xffffff & FeatureFlags.layoutFlags)) {
				showChaptersDialog();
			}
			return true;

		case 8:
			if (FeatureFlags.hasToday) {
				// Resetting the start page to 0 and reloading is what brings the book back to its
				// starting page; the redraw then shows it from the top.
				book.setStartPage(0);
				book.reload();
				pageView.redraw(true);
			}
			return true;

		case 9:
			if (FeatureFlags.hasRandom) {
				book.pickRandom();
				pageView.redraw(true);
			}
			return true;
		}

		return false;
	}

	// Parse a number written either in digits or in Hebrew numerals
	private int parseHebrewNumeral(String txt) {
		// Null input counts as 0, which the letter dialog rejects because it only accepts values
		// above 0.
		if (txt == null) {return 0;}

		// Plain digits take this path, so "12" gives 12 and "-3" gives -3; only text that fails
		// parsing is read as Hebrew letters.
		try {return Integer.parseInt(txt);}
		catch (NumberFormatException ignored) {}

		// Get Hebrew character numbers as simple array
		int len = txt.length();
		char chars_arr[] = txt.toCharArray();
		int multiplier = 1;
		int val = 0;

		// Letters are read from the last character to the first, so units come first and the
		// multiplier can go up once hundreds or a separator are reached.
		for (int i = len - 1; i >= 0; i--) {

			// Subtracting the code point of alef gives offsets 0 to 26 for the Hebrew letter
			// block, final forms included, which is why several branches below share one value.
			int chars_arr_num = chars_arr[i] - 1488; // 'alef'

			// A separator only sets the multiplier; since it is not a Hebrew letter, the range
			// check below skips it.
			if (chars_arr[i] == '\'' || chars_arr[i] == '`' || chars_arr[i] == '/' || chars_arr[i] == '\\') {
				multiplier = 1000; // thousands separator
			}

			// Not a Hebrew letter
			if (chars_arr_num < 0 || chars_arr_num >= 27) {continue;}

			// Convert Hebrew letter to decimal value (only units take the thousands multiplier)
			if (chars_arr_num < 9) {
				// Only the first nine letters use the multiplier. For a string of the letter at
				// offset 4, an apostrophe and the letter at offset 23, the scan adds 100, sees the
				// apostrophe, then adds 5 * 1000, giving 5100.
				val += (chars_arr_num + 1) * multiplier;
			} else if (chars_arr_num == 9) {
				val += 10;
			} else if (chars_arr_num == 10 || chars_arr_num == 11) {
				val += 20;
			} else if (chars_arr_num == 12) {
				val += 30;
			} else if (chars_arr_num == 13 || chars_arr_num == 14) {
				val += 40;
			} else if (chars_arr_num == 15 || chars_arr_num == 16) {
				val += 50;
			} else if (chars_arr_num == 17) {
				val += 60;
			} else if (chars_arr_num == 18) {
				val += 70;
			} else if (chars_arr_num == 19 || chars_arr_num == 20) {
				val += 80;
			} else if (chars_arr_num == 21 || chars_arr_num == 22) {
				val += 90;
			} else if (chars_arr_num == 23) {
				val += 100;
			} else if (chars_arr_num == 24) {
				val += 200;
			} else if (chars_arr_num == 25) {
				val += 300;
			} else if (chars_arr_num == 26) {
				val += 400;
			}

			// once the value reaches the hundreds, further units count as thousands
			if (val >= 100) {multiplier = 1000;}
		}

		return val;
	}

	// Populate the menu with chapter list
    private void buildChapterMenu(Menu navigationMenu) {
        // Reads asset number 0xffff as the table of contents; ChapterMenuBuilder turns it into
        // drawer items using the outline ID scheme described above the class.
        AssetReader reader = new AssetReader();
        ChapterMenuBuilder chapterMenu = new ChapterMenuBuilder(book);
        CharSequence tocData = reader.read(getAssets(), 0xffff);
        chapterMenu.build(tocData, navigationMenu);
    }

    // Display the about box
	private void showAboutDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("About");
		String msg = String.format("Title: Igroys Kodesh\nWebsite: www.books-site.example\nVersion: %s / 062457", "1.20220610");
		dialog.setMessage(msg);
		// The empty listener leaves the button's default behaviour, which just closes the dialog.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog1, which) -> { });
		dialog.show();
	}

	// Display the chapters dialog
	private void showChaptersDialog() {
		final EditText input = new EditText(this);
        input.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        // The field starts with the current chapter list and all of it selected, so typing
        // replaces it outright.
        input.setText(book.getChapterNumbers(), TextView.BufferType.NORMAL);
        input.selectAll();

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Additional Chapters");
		dialog.setMessage("Type Chapter numbers, separated by spaces");
        dialog.setView(input);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog1, which) -> {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // The book reloads and redraws only when applyChapterNumbers returns false.
                boolean shouldRepaint = !book.applyChapterNumbers(input.getText().toString());
                if (shouldRepaint) {
                    book.reload();
                    pageView.redraw(true);
                }
			}
        });
        dialog.show();
	}

	// NoOp action (no dialog)
	private void noOpAction() {
        // no action
    }

    // Display the jump to letter dialog
	private void showLetterDialog() {
		final EditText input = new EditText(this);
        input.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        input.setText("" + book.getCurrentLetter(), TextView.BufferType.NORMAL);
        input.selectAll();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Valid letters run from 1 to letters.size - 1, the same bounds the OK handler checks.
		dialogBuilder.setMessage("Type the Letter number (1 - " + (book.letters.size - 1) + "):");
		dialogBuilder.setTitle("Choose Letter");
		dialogBuilder.setView(input);
		// The real OK handler is attached in the show listener; a button click listener set
		// directly on the shown dialog does not close it on its own, so bad input keeps the dialog
		// open.
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.setNegativeButton("Cancel", null);

		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnShowListener(dialogInterface ->
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
				// Accepts digits or Hebrew numerals, per parseHebrewNumeral.
				int letterNumber = parseHebrewNumeral(input.getText().toString());
				if (letterNumber > 0 && letterNumber <= (book.letters.size - 1)) {
					book.selectPage(letterNumber);
					Toast.makeText(getApplicationContext(), "Letter: " + letterNumber, Toast.LENGTH_LONG).show();
					pageView.redraw(true);
					dialog.dismiss();
				} else {
					// Shakes the dialog sideways: CycleInterpolator(7) makes the 16-pixel
					// translation swing back and forth seven times.
					dialog.getWindow().getDecorView().animate()
									.translationX(16)
									.setInterpolator(new CycleInterpolator(7));
					TextView tv = dialog.findViewById(android.R.id.message);
					// Checking the text colour keeps the warning from being added again on a
					// repeated wrong entry.
					if (tv.getCurrentTextColor() != Color.RED) {
						tv.setTextColor(Color.RED);
						tv.append("\nPlease enter a valid number");
					}
					input.selectAll();
				}
			}) );
        dialog.show();
	}

	// Populate the toolbar with action icons
    public void addMenuItems(Menu toolbarMenu) {
        // The third argument of each add is the order, so the on-screen order follows it and not
        // the order of the calls, for example Top (1) and Bottom (2) come before Previous (3).
        toolbarMenu.setQwertyMode(true);

        // Add button pairs
        toolbarMenu.add(Menu.NONE, 0x0004, 3, "Previous");
        toolbarMenu.add(Menu.NONE, 0x0005, 4, "Next");
        toolbarMenu.add(Menu.NONE, 0x0006, 5, "Font");
        if (FeatureFlags.hasToday) {
            // Chapters is only offered when Today is also enabled and the publication type is
            // 0x08; handleMenuItem checks the type again before opening the dialog.
            if (0x08000000 == (FeatureFlags.layoutFlags & ~0xffffff)) {
                toolbarMenu.add(Menu.NONE, 0x0007, 7, "Chapters");
            }
            toolbarMenu.add(Menu.NONE, 0x0008, 12, "Today");
        }
        if (FeatureFlags.hasRandom) {
            toolbarMenu.add(Menu.NONE, 0x0009, 8, "Random");
        }
        toolbarMenu.add(Menu.NONE, 0x0002, 1, "Top");
        toolbarMenu.add(Menu.NONE, 0x0003, 2, "Bottom");

        // Add top-level menu items
        if (FeatureFlags.usesDrawer || (FeatureFlags.layoutFlags & ~0xffffff) == 0x0F000000) {
            toolbarMenu.add(Menu.NONE, 0x000a, 9, "Index");
        } else if (0x0E000000 == (FeatureFlags.layoutFlags & ~0xffffff)) {
            toolbarMenu.add(Menu.NONE, 0x000a, 9, "Choose Letter");
        }
        toolbarMenu.add(Menu.NONE, 0x000b, 10, "About");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views receive every touch through super first; the gesture detector's answer is then
        // what the activity returns for the event.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    public int getActionBarHeight() {
		// Reads the theme's action bar size in pixels, falling back to 0; the TypedArray must be
		// recycled after use.
		TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		return actionBarHeight;
	}

	@Override
	public void onBackPressed() {
		// Saves the scroll offset before leaving, as onSaveInstanceState does.
		book.saveState(pageView.scrollY, 0);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageView = new PageView(this);
		// book is created after pageView and before pageView gets its page, so the page object and
		// its geometry come from the model's first reload.
		book = new BookModel(this, pageView.getWidth(), pageView.getHeight());
		book.reload();
		pageView.currentPage = book.page;
		pageView.pageGeometry = pageView.currentPage.geometry;

		// Set up touch gesture handling for page turning
		gestureDetector = new GestureDetectorCompat(this, new PageGestureListener());
		// With long press disabled, holding a finger on the page does not consume the gesture, so
		// scrolling and flings still follow it.
		gestureDetector.setIsLongpressEnabled(false);

		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		DrawerLayout.LayoutParams navParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The drawer slides in from the right for right-to-left books, matching the side
		// handleMenuItem opens.
		navParams.gravity = FeatureFlags.rightToLeft ? Gravity.RIGHT : Gravity.LEFT;

		// Create the top toolbar
		toolbar = new Toolbar(this);
		toolbar.setMinimumHeight(getActionBarHeight());
		setSupportActionBar(toolbar);

		// Set toolbar background color
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ColorDrawable colorDrawable = new ColorDrawable();
			colorDrawable.setColor(0xff008080);
			actionBar.setBackgroundDrawable(colorDrawable);
		}

		// Create the navigation drawer
		navigationView = new NavigationView(this);
        navigationView.setFitsSystemWindows(true);
        // The menu is kept in a field so the drawer listener can walk and toggle its items by
        // position.
        navigationMenu = navigationView.getMenu();
		if (FeatureFlags.usesDrawer) {
			buildChapterMenu(navigationMenu);
		}
		// Handle navigation drawer item clicks
		navigationView.setNavigationItemSelectedListener(item -> {
			int mi = item.getItemId();
			if ((mi & 0x8000) == 0x8000) {
				// Handle expanded/collapsed state of outline items
				int miOrder = item.getOrder();
				// Uses the order as an index, so it relies on each item's order matching its
				// position in navigationMenu.
				int miGroup = navigationMenu.getItem(miOrder).getGroupId();
				int miGroupNext = miGroup + 1;
				String newState;
				// Items after the header are a section while their group ID is deeper than the
				// header's. A visible item is hidden and its leading '-' becomes '+', so deeper
				// levels fold too; a hidden item is shown only if it is exactly one level deeper.
				// For a header at group 1, group-2 items reappear while group-3 items stay hidden.
				for (int i = miOrder + 1; i < navigationMenu.size(); i++) {
					MenuItem outlineItem = navigationMenu.getItem(i);
					// Outline items with a greater groupID are hidden, but not affected by expanding outer group
					int outlineItemGroup = outlineItem.getGroupId();
					// The next item at the header's own level or a shallower one ends its section.
					if (outlineItemGroup <= miGroup) { break; }
					if (outlineItem.isVisible()) {
						outlineItem.setVisible(false);
						newState = outlineItem.getTitle().toString().replaceFirst("^-", "+");
						outlineItem.setTitle(newState);
					} else if (outlineItemGroup == miGroupNext) {
						outlineItem.setVisible(true);
					}
				}

				// The header's own sign flips between '+' and '-' to show whether it is now open
				// or closed.
				String itemTitle = item.getTitle().toString();
				if (itemTitle.startsWith("+")) {
					itemTitle = itemTitle.replaceFirst("\\+", "-");
				} else {
					itemTitle = itemTitle.replaceFirst("-", "+");
				}
				item.setTitle(itemTitle);
				return true;
			}
			// Any other item is a page link; the low 14 bits of its ID are the page number.
			book.selectPage(mi & 0x3fff);
			drawerLayout.closeDrawers();
			pageView.redraw(true);
			return true;
		});

		// Create the drawer layout holding the page and the navigation drawer
		drawerLayout = new DrawerLayout(this);
        drawerLayout.setFitsSystemWindows(true);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(toolbar);
		mainLayout.addView(pageView, mainLayoutParams);
		drawerLayout.addView(mainLayout);
		// Index 1 puts the drawer above the main layout, so it draws over the page when open.
		drawerLayout.addView(navigationView, 1, navParams);
		pageView.requestFocus();

		setContentView(drawerLayout);

		// Prevent drawer from being pulled open if no Index
		if (!FeatureFlags.usesDrawer) {drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu toolbarMenu) {
		// The items are rebuilt here from FeatureFlags each time the options menu is created.
		addMenuItems(toolbarMenu);
		return super.onCreateOptionsMenu(toolbarMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuItem(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Saves the scroll offset with the book's state when the system saves the activity.
		book.saveState(pageView.scrollY, 0);
		super.onSaveInstanceState(state);
	}


	/**
	 * Used only by gestureDetector; it reads pageView, book, drawerLayout and navigationView from
	 * the activity.
	 */
	class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
		// Handles gestures received from user
		private int minFlingVelocity = 100;

		@Override
		public boolean onDown(MotionEvent event) {
			// Any new touch first stops a running fling so the page does not keep moving under the
			// finger.
			pageView.stopScroll();
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			pageView.stopScroll();
			return false;
		}

		@Override public boolean onDoubleTapEvent(MotionEvent motionEvent) {
			pageView.stopScroll();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			// A fling can arrive before the book, page or layout exist, or with a missing start
			// event; it is ignored then.
			if (book == null || book.page == null || event1 == null || event2 == null) {return false;}
			if (drawerLayout == null) {return false;}

			// While the drawer is open the fling belongs to the drawer and the page is left alone.
			boolean trapEvent = FeatureFlags.usesDrawer && drawerLayout.isDrawerOpen(navigationView);

			if (!trapEvent) {
				float distX = event1.getX() - event2.getX();
				float distXAbs = Math.abs(distX);
				Rect pageRect = new Rect();
				pageView.getGlobalVisibleRect(pageRect);

				// A page turn needs both speed and distance: with a 1000-pixel-wide page the swipe
				// must cover more than 500 pixels at over 100 pixels per second. Swiping left
				// (distX > 0) selects -2, swiping right selects -1.
				if (Math.abs(velocityX) > minFlingVelocity && distXAbs > (pageRect.width() / 2)) {
					book.selectPage(distX > 0 ? -2 : -1);
					pageView.redraw(true);
				} else {
					// A slower or shorter fling becomes vertical inertial scrolling; the negated
					// velocity makes an upward swipe move down the page, and Y is kept between 0
					// and the page's maxScrollY.
					pageView.scroller = new Scroller(getBaseContext());
					pageView.scroller.fling(
						0, pageView.scrollY,	// origin (x, y)
						0, (int) -velocityY,	// velocity (x, y)
						0, 0,					// minimum values (x, y) (no scrolling on X)
						0, book.page.maxScrollY	// maximum values (x, y) (no scrolling on X)
					);
					pageView.computeScroll();
				}
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			pageView.stopScroll();
		}

		@Override
		public boolean onScroll(MotionEvent start, MotionEvent currentTouchPos, float downScrollDeltaX, float downScrollDeltaY) {
			// Drags are also ignored while the drawer is open, the same check onFling makes.
			boolean trapEvent = FeatureFlags.usesDrawer && drawerLayout.isDrawerOpen(navigationView);
			if (!trapEvent) {
				// The detector's distances are old position minus new position, so dragging up
				// gives positive Y and scrolls the page down.
				pageView.scrollBy(downScrollDeltaX, downScrollDeltaY);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
			pageView.stopScroll();
		}

		/**
		 * When the drawer is open the tap is reported as handled without reaching pageView.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Single tap action is only performed when the drawer is not visible
			return (FeatureFlags.usesDrawer && drawerLayout.isDrawerOpen(navigationView)) ||
				pageView.handleTap(event);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// The early tap stops any scroll but returns false so onSingleTapConfirmed can still
			// decide whether the tap is handled.
			pageView.stopScroll();
			return false;
		}
	}
}
