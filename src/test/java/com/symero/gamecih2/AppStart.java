/*
 * Runs the start a user sees: a fake game in front, GameCIH launched, then the toolbar's search
 * button pressed. For each of the three windows, show prints the visible texts and writes a PNG of
 * the window under target/screens/. Drawing is posted to the thread that owns the window, since
 * the toolbar has a looper of its own. The wait in until keeps running the main looper, so a post
 * to the main thread still runs instead of blocking.
 */
package com.symero.gamecih2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app in its host, a game in front, the toolbar's search button
 * pressed; each window's texts printed and its picture drawn under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Host {
	@Test
	public void start() throws Exception {
		gameInFront();
		GameCIH main = launch().get();
		show("main", main.getWindow().getDecorView());
		show("toolbar", toolbar().getWindow().getDecorView());
		clickToolbar(R.id.search);
		until(() -> dialog() != null);
		show("dialog", dialog().getWindow().getDecorView());
		// Ends the controller and the windows so that neither outlives the test.
		main.my_exit();
	}

	private static void show(String name, View v) throws Exception {
		System.out.println("== " + name);
		print(v);
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		CountDownLatch done = new CountDownLatch(1);
		// A plain latch await would never return for main-thread views, whose post runs only while
		// until idles the main looper.
		new Handler(v.getHandler().getLooper()).post(() -> {
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Math.max keeps a window that has not been laid out at 1x1, because createBitmap
				// rejects a zero width or height.
				Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(b));
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so IOException is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
			done.countDown();
		});
		until(() -> done.getCount() == 0);
		System.out.println("   picture: " + f);
	}

	private static void print(View v) {
		// An invisible view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView)v).getText().length() != 0) System.out.println("   " + ((TextView)v).getText());
		else if (v.getContentDescription() != null) System.out.println("   [" + v.getContentDescription() + "]");
		// A ListView prints its adapter's items rather than its child views, so rows that are not
		// laid out are printed too.
		if (v instanceof ListView)
			for (int i = 0; i < ((ListView)v).getAdapter().getCount(); i++) System.out.println("   " + ((ListView)v).getAdapter().getItem(i));
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) print(((ViewGroup)v).getChildAt(i));
	}
}
