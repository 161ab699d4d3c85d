package com.symero.gamecih2;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, as Android does it: a game app in front, then the launcher's start of
 * GameCIH. Shared by the tests and AppStart; each runs in a process of its own, as the app's
 * one-time inits ask.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	static final String GAME = "com.example.game";
	static final String GAME_LABEL = "Test Game";
	static Process game;

	/** A game in front, whose process is a live process on this machine. */
	static void gameInFront() throws Exception {
		game = new ProcessBuilder("sleep", "3600").start();
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = GAME;
		activity.name = GAME + ".Main";
		activity.processName = GAME;
		activity.nonLocalizedLabel = GAME_LABEL;
		activity.icon = android.R.drawable.sym_def_app_icon;
		activity.exported = true;
		activity.applicationInfo = new ApplicationInfo();
		activity.applicationInfo.packageName = GAME;
		activity.applicationInfo.processName = GAME;
		PackageInfo info = new PackageInfo();
		info.packageName = GAME;
		info.applicationInfo = activity.applicationInfo;
		info.activities = new ActivityInfo[] { activity };
		shadowOf(app().getPackageManager()).installPackage(info);
		inFront(new ComponentName(GAME, activity.name));
		shadowOf(activityManager()).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo(GAME, (int)game.pid(), new String[] { GAME })));
	}

	static void inFront(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		task.baseActivity = top;
		shadowOf(activityManager()).setTasks(Collections.singletonList(task));
	}

	/** The launcher's start, with the launcher's intent; it returns once the toolbar shows. */
	static ActivityController<GameCIH> launch() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), GameCIH.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
	}

	static ActivityController<GameCIH> start(Intent intent) {
		ActivityController<GameCIH> c = Robolectric.buildActivity(GameCIH.class, intent).setup();
		until(() -> toolbar() != null && toolbar().findViewById(R.id.tb) != null);
		return c;
	}

	/** The toolbar's search button; it returns once the dialog shows. */
	static MyADialog openDialog() {
		clickToolbar(R.id.search);
		until(() -> dialog() != null);
		return dialog();
	}

	/** The controller processes that this process started. */
	static Stream<ProcessHandle> controllerProcesses() {
		return ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("gamecih"));
	}

	static long controllers() {
		return controllerProcesses().count();
	}

	@After
	public void end() {
		if (game != null) game.destroy();
		// The toolbar's thread would outlive the host's windows.
		if (toolbar() != null) toolbar().findViewById(R.id.tb).getHandler().getLooper().quitSafely();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityManager activityManager() {
		return (ActivityManager)app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Runs the main looper, as the system would, until the condition holds. */
	static void until(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static List<Dialog> shown() {
		List<Dialog> l = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) l.add(d);
		return l;
	}

	static Dialog toolbar() {
		for (Dialog d : shown())
			if (d.getClass().getName().equals("com.symero.gamecih2.MyTB$MyDialog")) return d;
		return null;
	}

	static MyADialog dialog() {
		for (Dialog d : shown())
			if (d instanceof MyADialog) return (MyADialog)d;
		return null;
	}

	/** The newest plain alert (a prompt, a countdown or a notice). */
	static AlertDialog alert() {
		AlertDialog a = null;
		for (Dialog d : shown())
			if (d instanceof AlertDialog && !(d instanceof MyADialog)) a = (AlertDialog)d;
		return a;
	}

	/** Clicks a toolbar button on the toolbar's own thread and waits for it. */
	static void clickToolbar(int id) {
		View v = toolbar().findViewById(id);
		onThreadOf(v, () -> v.performClick());
	}

	/** Runs r on the thread that owns the view's window, and waits for it. */
	static void onThreadOf(View v, Runnable r) {
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(v.getHandler().getLooper()).post(() -> {
			r.run();
			done.countDown();
		});
		until(() -> done.getCount() == 0);
	}

	/** Picks an item of the toolbar's option menu, as a person would. */
	static void option(String item) {
		clickToolbar(R.id.option);
		ListView items = alert().getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(item)) {
				int row = i;
				onThreadOf(toolbar().findViewById(R.id.option), () -> items.performItemClick(null, row, row));
			}
	}

	/** Picks an item of the dialog's menu, opened with its Menu button. */
	static void menu(int id) {
		dialog().findViewById(R.id.menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean visible(Dialog d, int id) {
		View v = d.findViewById(id);
		return v.getVisibility() == View.VISIBLE;
	}

	static String text(Dialog d) {
		return ((TextView)d.findViewById(R.id.text)).getText().toString();
	}

	static List<String> rows(int listId) {
		ListView lv = (ListView)dialog().findViewById(listId);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add((String)lv.getAdapter().getItem(i));
		return l;
	}

	/** Waits for a search that the last click started to end. */
	static void searched() {
		until(() -> dialog().findViewById(R.id.back).isEnabled());
	}

	static void clickRow(int listId, int row) {
		ListView lv = (ListView)dialog().findViewById(listId);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getAdapter().getItemId(row));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the newest alert's field, one key at a time, as its filters see it. */
	static EditText type(String keys) {
		EditText e = find(alert().getWindow().getDecorView(), EditText.class);
		for (char c : keys.toCharArray()) e.getText().append(c);
		return e;
	}

	static void press(AlertDialog a, int which) {
		a.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Input Number through the dialog's first option, then OK. */
	static void searchNumber(String n) {
		clickRow(R.id.list, 0);
		type(n);
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		searched();
	}

	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				T t = find(((ViewGroup)v).getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}
}
