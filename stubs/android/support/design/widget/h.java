package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import java.util.ArrayList;
import java.util.List;

// Stand-in for the support library's NavigationView: a list of its menu's visible items that hands a
// tapped one to the listener.
public class h extends ListView {
	private final Menu menu = new PopupMenu(getContext(), this).getMenu();

	public h(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	// Caps the width as a drawer does, at 280 dp.
	@Override
	protected void onMeasure(int width, int height) {
		int max = (int) (280 * getResources().getDisplayMetrics().density);
		super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(width), max), MeasureSpec.EXACTLY), height);
	}

	public Menu getMenu() { return menu; }

	public void setNavigationItemSelectedListener(a listener) {
		showItems();
		setOnItemClickListener((parent, view, position, id) -> {
			listener.a((MenuItem) getItemAtPosition(position));
			showItems();
		});
	}

	private void showItems() {
		List<MenuItem> items = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {items.add(menu.getItem(i));}
		}
		setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
	}

	public interface a {
		boolean a(MenuItem item);
	}
}
