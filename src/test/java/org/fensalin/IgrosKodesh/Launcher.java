/*
 * Renders the started activity's screen into a bitmap and saves it as a PNG, so the screen can be
 * seen without a device.
 */
package org.fensalin.IgrosKodesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

// Starts JewishBook in Robolectric and writes what the screen shows to target/screen.png (see README).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	@Test
	public void launch() throws Exception {
		View screen = Robolectric.setupActivity(JewishBook.class).getWindow().getDecorView();
		// Running the queued looper tasks before drawing lets layout and posted work finish, so
		// the bitmap holds the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		// Native graphics mode makes the draw produce real pixels, at the decor view's size for
		// the 360 by 640 dp xhdpi qualifier.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist; PNG is lossless, so the quality of 100 has no
		// effect.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
