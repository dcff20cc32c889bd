package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

// Stand-in for the support library's AlertDialog and its Builder: hands on to the framework's AlertDialog.
public class b extends AlertDialog {
	b(Context context) { super(context); }

	public void a(CharSequence message) { setMessage(message); }

	public void a(View view) { setView(view); }

	public void a(int which, CharSequence text, OnClickListener listener) { setButton(which, text, listener); }

	public Button a(int which) { return getButton(which); }

	public static class a {
		private final b dialog;

		public a(Context context) { dialog = new b(context); }

		public void a(CharSequence title) { dialog.setTitle(title); }

		public void b(CharSequence message) { dialog.a(message); }

		public void b(View view) { dialog.a(view); }

		public void a(CharSequence text, OnClickListener listener) { dialog.a(BUTTON_POSITIVE, text, listener); }

		public void b(CharSequence text, OnClickListener listener) { dialog.a(BUTTON_NEGATIVE, text, listener); }

		public b b() { return dialog; }
	}
}
