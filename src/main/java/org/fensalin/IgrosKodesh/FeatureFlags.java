/*
 * Plain static fields with no locking. BookModel reads rightToLeft at every layout, so a change
 * shows at the next layout; JewishBookTest restores layoutFlags and usesDrawer after each test.
 */
package org.fensalin.IgrosKodesh;

// What this build serves. The same activity serves the other publication types: a run or a test sets
// these before the activity starts. Top byte of layoutFlags: 0x08 chapters book, 0x0E letters book,
// 0x0F index without drawer.
public class FeatureFlags {
	public static int layoutFlags = 0x0E000000;
	public static boolean rightToLeft = true;
	public static boolean hasToday = true;
	public static boolean hasRandom = true;
	public static boolean usesDrawer = false;
}
