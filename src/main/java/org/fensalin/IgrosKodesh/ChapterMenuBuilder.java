/*
 * build adds one menu item per line of the table of contents, taking each line's depth from its
 * leading whitespace and an entry's title from the BookModel's letters.
 */
package org.fensalin.IgrosKodesh;

import android.view.Menu;

// Turns the table of contents into the drawer's outline. Each line is indented by tabs to its depth and
// holds a page number, or the title of a header over the deeper lines after it. An entry takes the first
// line of its page as title; only depth 0 shows at first.
public class ChapterMenuBuilder {
	private final BookModel book;

	public ChapterMenuBuilder(BookModel book) { this.book = book; }

	public void build(CharSequence toc, Menu menu) {
		String[] lines = toc.toString().split("\n");
		for (int i = 0; i < lines.length; i++) {
			String text = lines[i].trim();
			// trim removes the leading whitespace, so its length is the depth: one per tab.
			int depth = lines[i].indexOf(text);
			int position = menu.size();
			// A line is a header when the next line is deeper; the last line never is.
			boolean header = i + 1 < lines.length && lines[i + 1].indexOf(lines[i + 1].trim()) > depth;
			int page = header ? 0 : Integer.parseInt(text);
			String title = header ? "+ " + text : book.letters.text[page].split("\n", 2)[0];
			// The group id is the depth. A header's id is 0x8000 plus its menu position, so it
			// never clashes with an entry's page-number id.
			menu.add(depth, header ? 0x8000 | position : page, position, title).setVisible(depth == 0);
		}
	}
}
