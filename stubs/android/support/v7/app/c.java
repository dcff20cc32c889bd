package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

// Stand-in for the support library's AppCompatActivity: hands on to the framework's action bar.
public class c extends Activity {
	public void a(Toolbar toolbar) { setActionBar(toolbar); }

	public a g() { return getActionBar() == null ? null : new a(getActionBar()); }
}
