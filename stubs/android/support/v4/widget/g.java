package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Stand-in for the support library's DrawerLayout, which the framework lacks: a FrameLayout whose
// drawer children (those added with g.d) stay hidden until opened from their side.
public class g extends FrameLayout {
	public g(Context context) { super(context); }

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (params instanceof d) {
			((d) params).gravity = ((d) params).a;
			child.setVisibility(GONE);
		}
		super.addView(child, index, params);
	}

	public void e(int gravity) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof d && ((d) child.getLayoutParams()).a == gravity) {child.setVisibility(VISIBLE);}
		}
	}

	public void b() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getLayoutParams() instanceof d) {getChildAt(i).setVisibility(GONE);}
		}
	}

	public boolean k(View drawer) { return drawer.getVisibility() == VISIBLE; }

	// 1 locks the drawers closed; this stand-in has no swipe to open them, so it only closes them
	public void setDrawerLockMode(int mode) {
		if (mode == 1) {b();}
	}

	public static class d extends FrameLayout.LayoutParams {
		public int a;

		public d(int width, int height) { super(width, height); }
	}
}
