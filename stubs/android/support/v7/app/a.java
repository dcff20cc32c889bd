package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

// Stand-in for the support library's ActionBar: hands on to the framework's.
public class a {
	private final ActionBar bar;

	a(ActionBar bar) { this.bar = bar; }

	public void a(Drawable background) { bar.setBackgroundDrawable(background); }
}
