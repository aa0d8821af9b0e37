/*
 * Launches an activity under Robolectric with native graphics on a 360x640 mdpi screen and lets it
 * settle. It then moves TabHost indicators into the tab widget and prints the visible view tree
 * with ids and texts. Finally it measures, lays out and draws the decor view at 360x640 and saves
 * it as a PNG under target. The activity class comes from the activity system property.
 */
package com.belterio.ylwx.lshop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The program's start (README): ShopServer, then MainActivity, or the activity that
 * -Dactivity=<class> names, under Robolectric; prints the screen's views and saves a PNG of it.
 * Not a test: surefire runs it only when asked by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart extends ShopTest {

	@Test
	public void start() throws Exception {
		// The name must be a fully qualified Activity class, or Class.forName or buildActivity
		// fails.
		String name = System.getProperty("activity", "com.belterio.ylwx.lshop.ui.MainActivity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		// Gives pending work time to finish before the view tree is read.
		settle(3000);
		View root = activity.getWindow().getDecorView();
		placeTabIndicators(root);
		print(root, "");
		// At mdpi one dp is one pixel, so 360x640 px matches the configured w360dp-h640dp screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", cls.getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}

	/** Robolectric's TabHost keeps the tab indicators on itself; a device shows them in its TabWidget. */
	private static void placeTabIndicators(View view) {
		if (view instanceof android.widget.TabHost) {
			android.widget.TabHost host = (android.widget.TabHost) view;
			// Index 0 is treated as content and every later child as an indicator. Walking
			// backwards and inserting each at position 0 keeps the original order: children 1, 2,
			// 3 are added as 3, then 2 before it, then 1 first.
			for (int i = host.getChildCount() - 1; i >= 1; i--) {
				View indicator = host.getChildAt(i);
				// Indicator i belongs to tab i-1, so only the current tab's indicator is marked
				// selected.
				indicator.setSelected(i - 1 == host.getCurrentTab());
				host.removeViewAt(i);
				// Width 0 with weight 1 shares the widget's width equally among the tabs.
				host.getTabWidget().addView(indicator, 0,
						new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				placeTabIndicators(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void print(View view, String indent) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		try {
			// An id of 0 or less prints nothing; an id with no entry name prints as its number.
			id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		} catch (android.content.res.Resources.NotFoundException e) {
			id = String.valueOf(view.getId());
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
