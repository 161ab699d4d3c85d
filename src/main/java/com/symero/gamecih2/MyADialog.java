/*
 * Shows a system-overlay dialog that finds values in the memory of the app in the foreground,
 * edits them and locks them, by sending one-line text commands to a controller over a
 * DataOutputStream and reading int replies from a DataInputStream. Each exchange is wrapped in
 * lock_my_write(true)/(false) on the GameCIH object passed to setControler, and any stream failure
 * calls my_exit(). Searches run on a worker thread that hands UI work to two Handlers and
 * busy-waits on volatile flags until that work is done. Results come back as parallel arrays,
 * indexed by list position, that feed a checkbox list; each checkbox toggles a lock. The Builder
 * must be created first, because it sets the static context, and setControler must be called
 * before the dialog starts.
 */
package com.symero.gamecih2;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Dialog that searches, modifies and locks values of the top game window through the controller streams. */
public class MyADialog extends AlertDialog
{
	//main
	private static Handler _messageHandler;

	/**
	 * Status texts for the title TextView: the first two are shown by hSearchingWait during a
	 * search, the third after a lost game in myStart, and the fourth when no foreground window is
	 * found.
	 */
	private static final String analyzing_name = "Analyzing Name...";
	private static final String game_lost = "System RESTART game,\nor game STOP!!!\n\nGameCIH: RESET";
	private static final String no_found_win = "No Top Window";
	private static final String searching = "Searching...";

	//dialog
	private static final String[] my_option = { "Input Number", "Low Level Analysis", "Input Name" };
	/**
	 * Row ids in the option list, in the order _showMyWindow adds them, so in the ready state the
	 * adapter id equals one of these values.
	 */
	private static final int MY_LV = 0;
	private static final int MY_LV_HIGH_SEARCH = 0;
	private static final int MY_LV_LOW_SEARCH = MY_LV_HIGH_SEARCH + 1;
	private static final int MY_LV_NAME_SEARCH = MY_LV_LOW_SEARCH + 1;

	//menu
	private static final int MY_MENU_GROUP = 0;
	/**
	 * Item ids for the options menu. Reset and Stop are in group MY_MENU_GROUP and Suspend Game is
	 * in the next group, which lets setMenuEnabled toggle both groups.
	 */
	private static final int MY_MENU = 0;
	private static final int MY_MENU_RESET = MY_MENU + 0;
	private static final int MY_MENU_STOP = MY_MENU + 1;
	private static final int MY_MENU_SUSPEND_GAME = MY_MENU + 2;

	// event
	private static final int AP_EVENT_BASE = 0;
	/**
	 * Event ids. No code shown here reads them.
	 */
	private static final int AP_EVENT_NONE = AP_EVENT_BASE + 0;
	private static final int AP_EVENT_STOP = AP_EVENT_BASE + 1;

	// found item type
	private static final int FOUND_1_BYTE = 0;
	/**
	 * Width codes for a found item, as read from the controller in _getFound. They pick the range
	 * text and the input limit in the modify dialog.
	 */
	private static final int FOUND_2_BYTE = FOUND_1_BYTE + 1;
	private static final int FOUND_4_BYTE = FOUND_2_BYTE + 1;
	private static final int FOUND_FLOAT = FOUND_4_BYTE + 1;

	// found item memory flag
	private static final int MYMEM_FLAG_BASE = 0;
	/**
	 * Memory-region codes for a found item, as sent by the controller (3 and 6). An item in either
	 * region gets the short countdown before a lock or an edit.
	 */
	private static final int MYMEM_FLAG_LINUX_APP_DATA = MYMEM_FLAG_BASE + 3;
	private static final int MYMEM_FLAG_JIT_HEAP = MYMEM_FLAG_LINUX_APP_DATA + 3;

	// countdown seconds before a change is allowed
	private static final int MY_T_S_O = 5;
	/**
	 * MY_T_S_N (60) is the wait for items found by name search; MY_T_S_O (5) is the wait for items
	 * in a flagged region or with a width other than 4 bytes. Both are skipped when g_test() is
	 * true.
	 */
	private static final int MY_T_S_N = 60;

	/**
	 * Starts at Integer.MAX_VALUE, so if loadSdkInt cannot read the platform level the Honeycomb
	 * layout is used.
	 */
	private static int SDK_INT = Integer.MAX_VALUE;

	// stored with every character shifted by one, decoded in my_init()
	private static String dialogTitle = "Nfttbhf";
	private static String countdownPrefix = "Mjuf!Wfstjpo)Xbju!";
	private static String countdownSuffix = "!tfdpoet*";

	/**
	 * Ticks the countdown. It is posted on my_t_h once a second until my_t_t reaches zero.
	 */
	private Runnable myTR = new Runnable() {
		public void run() {
			_myT();
		}
	};
	/**
	 * Countdown state: the handler, the seconds left (non-zero means a wait is running), the
	 * dialog or EditText that shows it, and the EditText's saved filters and input type, which are
	 * restored at the end.
	 */
	private static Handler my_t_h = null;
	private static int my_t_t = 0;
	private static AlertDialog my_t_d = null;
	private static EditText my_t_v = null;
	private static InputFilter[] my_t_f = null;
	private static int my_t_i = 0;

	/**
	 * Set by the Builder constructor. my_init and every sub-dialog use it, so a Builder must exist
	 * before onCreate runs.
	 */
	private static Context mContext = null;

	/**
	 * Controller and its streams, set by setControler. A command is a text line written to
	 * my_write, and the reply is an int read from my_read.
	 */
	private static GameCIH gamecih = null;
	private static DataInputStream my_read = null;
	private static DataOutputStream my_write = null;
	private static ActivityInfo top_activityInfo = null;
	private static int top_win_pid = 0;
	private static ActivityInfo hackActivityInfo = null;

	/**
	 * Search state. READY means nothing is attached. SEARCH is a number or low-level search after
	 * "h"/"w". SEARCH_NAME is a name search after "h". SEARCH_NAME_RELATED is a follow-up "na"
	 * search from a named item.
	 */
	private static final int MY_STEP = 0;
	private static final int MY_STEP_READY = MY_STEP + 0;
	private static final int MY_STEP_SEARCH = MY_STEP_READY + 1;
	private static final int MY_STEP_SEARCH_NAME = MY_STEP_SEARCH + 1;
	private static final int MY_STEP_SEARCH_NAME_RELATED = MY_STEP_SEARCH_NAME + 1;
	private static int my_step = MY_STEP_READY;

	/**
	 * lv holds the search options and found_lv holds the found items; both are backed by the
	 * adapters below.
	 */
	private static ListView lv = null;
	private static ListView found_lv = null;
	private static ArrayAdapter<String> mAdapter = null;
	private static MyArrayAdapter mFoundAdapter = null;
	private static String my_output = null;
	/**
	 * Parallel arrays of MAX_CAN_MODIFY slots. Slot i describes list row i, and _getFound fills
	 * the first my_list_count slots.
	 */
	private static int[] my_found_items_addr = null;
	private static String[] my_found_items_class_name = null;
	private static String[] my_found_items_name = null;
	private static int[] my_found_items_value = null;
	private static boolean[] my_found_items_lock = null;
	private static int[] my_found_items_type = null;
	private static int[] my_found_items_mem_flag = null;
	private static String[] my_found_items = null;
	/**
	 * my_found_count is the total number of matches the controller reports; my_list_count is how
	 * many of them were sent as rows. Rows are only shown when the count is 1 to MAX_CAN_MODIFY.
	 */
	private static int my_found_count = 0;
	private static int my_list_count = 0;
	private static Handler hSearching = null;
	private static Handler hSearchingWait = null;
	private static final int SEARCHING_NONE = 0;
	private static final int SEARCHING_START = 1;
	private static final int SEARCHING_SHOW = 2;
	/**
	 * Shared between the UI thread and the search worker, which is why these three are volatile.
	 * searchingStep moves NONE, then START, then SHOW, then NONE. go_search is set by
	 * hSearchingWait to release the worker. search_stop is set by the stop button.
	 */
	private static volatile int searchingStep = SEARCHING_NONE;
	private static volatile boolean go_search = false;
	private static volatile boolean search_stop = false;
	/**
	 * Menu toggle state. myStart applies it again each time the dialog starts.
	 */
	private static boolean suspendGame = false;
	private static Menu myMenu = null;
	private static Button backBT = null;
	private static boolean showTB = false;
	private static boolean disableTB = false;

	/**
	 * Capacity of every found-item array and the largest list count that gets displayed.
	 */
	private static final int MAX_CAN_MODIFY = 200;

	/**
	 * Builds the views and handlers once, when the dialog is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		my_init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		myStart();
	}

	/**
	 * Back is swallowed while a search is running, so the dialog cannot close while the worker
	 * still holds the controller lock.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (searchingStep != SEARCHING_NONE && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The suspend item is in its own group so its icon state stays separate; the menu is saved so
	 * setMenuEnabled can turn the groups off during a search.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(MY_MENU_GROUP, MY_MENU_RESET, 0, "Reset");
		menu.add(MY_MENU_GROUP + 1, MY_MENU_SUSPEND_GAME, 0, "Suspend Game").setIcon(suspendGame ? R.drawable.grid_check_on : R.drawable.grid_check_off);
		menu.add(MY_MENU_GROUP, MY_MENU_STOP, 0, "Stop GameCIH");
		myMenu = menu;
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case MY_MENU_RESET:
			my_reset();
			myStart();
			break;
		// Flips the flag, sends it to the controller and mirrors it in the item icon.
		case MY_MENU_SUSPEND_GAME:
			suspendGame = !suspendGame;
			suspendGame(suspendGame);
			if (suspendGame)
				item.setIcon(R.drawable.grid_check_on);
			else
				item.setIcon(R.drawable.grid_check_off);
			break;
		case MY_MENU_STOP:
			gamecih.my_exit();
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
		}

		return ret;
	}

	//-----------------------------

	private MyADialog(Context context) {
		// Private; instances come only from Builder, which also records the context.
		super(context);
	}

	/**
	 * Returns null when there is no context, when the top package contains "com.symero.gamecih" and
	 * myself is false, when it does not resolve, or when it is the home activity and home is
	 * false.
	 */
	protected static ActivityInfo getTopActivity(Context context, boolean myself, boolean home) {
		ActivityInfo ret;
		if (context == null)
			ret = null;
		else {
			PackageManager pm = context.getPackageManager();
			// Takes the top activity of the first running task; own-package windows are rejected
			// here when myself is false.
			ComponentName top = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
																						.getRunningTasks(1).get(0).topActivity;
			if (!myself && top.getPackageName().contains("com.symero.gamecih"))
				ret = null;
			else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(top);
				// & binds tighter than |, so RESET_TASK_IF_NEEDED is cleared and NEW_TASK is then
				// set before the component is resolved.
				intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
				if (resolveInfo == null)
					ret = null;
				else {
					// When home windows are not wanted, the top component is compared with the
					// activity that resolves for the HOME category; a match on both package and
					// class returns null.
					if (!home) {
						ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
						if (homeInfo != null && homeInfo.activityInfo.packageName.equals(intent.getComponent().getPackageName()) &&
											homeInfo.activityInfo.name.equals(intent.getComponent().getClassName()))
							return null;
					}
					ret = resolveInfo.activityInfo;
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the pid of the first running process whose name equals processName exactly, or 0 for
	 * a null or empty name, a null context, or no match.
	 */
	protected static int getProcessNamePid(Context context, String processName) {
		int myPid = 0;
		if (context != null && processName != null && processName.length() != 0) {
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {
				if (appProcInfo != null && appProcInfo.processName != null && (processName.compareTo(appProcInfo.processName) == 0)) {
					myPid = appProcInfo.pid;
					break;
				}
			}
		}

		return myPid;
	}

	/**
	 * Looks up the pid through the activity's process name; returns 0 when either argument is
	 * null.
	 */
	protected static int getActivityPid(Context context, ActivityInfo act) {
		return context == null || act == null ? 0 : getProcessNamePid(context, act.processName);
	}

	/**
	 * Must be called before the dialog starts, because myStart writes to these streams at once.
	 */
	protected void setControler(GameCIH t, DataInputStream r, DataOutputStream w) {
		gamecih = t;
		my_read = r;
		my_write = w;
	}

	/**
	 * Hides or shows the tb button and remembers the choice, so the end of a search does not show
	 * the button again when it is disabled.
	 */
	protected void disableTB(boolean disable) {
		disableTB = disable;
		findViewById(R.id.tb).setVisibility(disable ? View.GONE : View.VISIBLE);
	}

	/**
	 * True only when the dialog was closed with the tb button. myStart clears it each time the
	 * dialog starts.
	 */
	protected boolean isShowTB() {
		return showTB;
	}

	/**
	 * Reads Build.VERSION.SDK_INT by reflection and falls back to parsing the string field SDK. If
	 * both fail, SDK_INT keeps its default.
	 */
	private void loadSdkInt() {
		try {
			Field SDK_INT_Field = Build.VERSION.class.getField("SDK_INT");
			SDK_INT = SDK_INT_Field.getInt(null);
		}
		catch (Exception e) {
			try {
				Field SDK_Field = Build.VERSION.class.getField("SDK");
				SDK_INT = Integer.parseInt((String)SDK_Field.get(null));
			}
			catch (Exception e2) {
			}
		}
	}

	/**
	 * Calls Context.getExternalFilesDir(null) by reflection when the method exists. Otherwise it
	 * builds <external storage>/Android/data/<package>/files and creates it. Returns null when the
	 * path cannot be made; a failed reflective call also leaves it null.
	 */
	private File getExternalFilesDir() {
		File ret = null;

		//prepare the method and its arguments
		Method mGetExternalFilesDir = null;
		Class[] mGetExternalFilesDirSignature = new Class[1];
		mGetExternalFilesDirSignature[0] = String.class;
		try {
			mGetExternalFilesDir = mContext.getClass().getMethod("getExternalFilesDir", mGetExternalFilesDirSignature);
		}
		catch (Exception e) {
			//method does not exist
		}
		if (mGetExternalFilesDir != null) {
			Object[] mGetExternalFilesDirArgs = new Object[1];
			mGetExternalFilesDirArgs[0] = null;
			//call this method on the context
			try {
				ret = (File)mGetExternalFilesDir.invoke(mContext, mGetExternalFilesDirArgs);
			}
			catch (Exception e) {
			}
		}
		else {
			// Fallback for contexts without getExternalFilesDir: the directory is made if it does
			// not exist yet.
			ret = Environment.getExternalStorageDirectory();
			if (ret == null) return null;
			ret = new File(ret.getAbsolutePath() + "/Android/data/" + mContext.getPackageName() + "/files");
			if (ret == null || (!ret.exists() && !ret.mkdirs())) return null;
		}

		return ret;
	}

	/**
	 * Gives the external files path for the "w" command, or an empty string when there is none.
	 */
	private String externalDirectory() {
		String ret;
		File f = getExternalFilesDir();
		if (f == null) ret = "";
		else if ((ret = f.getAbsolutePath()) == null) ret = "";

		return ret;
	}

	/**
	 * Sends "l", the row index, and 1 or 0, then waits for the one-int reply. The local lock flag
	 * and the checkbox are updated after the exchange, even if it failed.
	 */
	private void my_lock(CompoundButton b, boolean t, int pos) {
		gamecih.lock_my_write(true);
		try {
			my_write.writeBytes("l\n");
			my_write.writeBytes(Integer.toString(pos) + "\n");
			my_write.writeBytes(Integer.toString(t ? 1 : 0) + "\n");
			my_write.flush();
			// The reply's value is ignored; reading it keeps the request and reply in step on the
			// stream.
			my_read.readInt();
		}
		catch (Exception e) {
			gamecih.my_exit();
		}
		gamecih.lock_my_write(false);

		my_found_items_lock[pos] = t;
		b.setChecked(t);
	}

	/**
	 * List adapter for found items. Each row has a label and a lock checkbox whose state comes
	 * from my_found_items_lock at the same position.
	 */
	private class MyArrayAdapter extends ArrayAdapter<String>
	{
		private int my_layout = 0;

		private MyArrayAdapter(Context ctxt, int layoutId, ArrayList<String> items) {
			super(ctxt, layoutId, items);
			my_layout = layoutId;
		}

		/**
		 * Inflates a new row on every call, so the checkbox listener is always attached to this
		 * position's slot.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = MyADialog.this.getLayoutInflater();
			View rowView = inflater.inflate(my_layout, null);
			TextView textView = (TextView)rowView.findViewById(R.id.text); 
			textView.setText(getItem(position));
			CheckBox cb = (CheckBox)rowView.findViewById(R.id.checkbox);
			cb.setChecked(my_found_items_lock[position]);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				private int pos = position;

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// While a countdown runs the toggle is undone. Checking an unlocked item that
					// needs a wait goes through _test_l: 60 s for name-search results, 5 s for
					// flagged regions or non-4-byte items. Unchecking, and everything else, locks
					// or unlocks at once.
					if (my_t_t != 0) buttonView.setChecked(!isChecked);
					else if (isChecked && !my_found_items_lock[pos] && !gamecih.g_test() && (my_step == MY_STEP_SEARCH_NAME || my_step == MY_STEP_SEARCH_NAME_RELATED))
						_test_l(buttonView, pos, MY_T_S_N);
					else if (isChecked && !my_found_items_lock[pos] && !gamecih.g_test() &&
							(my_found_items_mem_flag[pos] == MYMEM_FLAG_LINUX_APP_DATA || my_found_items_mem_flag[pos] == MYMEM_FLAG_JIT_HEAP || my_found_items_type[pos] != FOUND_4_BYTE))
						_test_l(buttonView, pos, MY_T_S_O);
					else my_lock(buttonView, isChecked, pos);
				}
			});
			return rowView;
		}
	}

	/**
	 * Unchecks the box first, then shows a system alert that counts down t seconds. OK or cancel
	 * locks the row only if the countdown has already reached zero, so closing it early drops the
	 * request.
	 */
	private void _test_l(CompoundButton b, int pos, int t) {
		b.setChecked(false);
		final CompoundButton my_buttonView = b;
		final int my_pos = pos;
		// Stops any earlier countdown so the myT call below starts a new one instead of being
		// ignored.
		myT(0, null, null);
		AlertDialog d = new AlertDialog.Builder(mContext).create();
		d.setTitle(dialogTitle);
		d.setMessage("");
		d.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (my_t_t == 0) my_lock(my_buttonView, true, my_pos);
				myT(0, null, null);
			}
		});
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (my_t_t == 0) my_lock(my_buttonView, true, my_pos);
				myT(0, null, null);
			}
		});
		// Shown as a system alert window so it can appear over other apps.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Passing the dialog makes _myT write each tick into its message and cancel it when time
		// runs out. That cancel calls onCancel with my_t_t already at zero, so the lock is
		// applied.
		myT(t, d, null);
		d.show();
	}

	/**
	 * One tick. It shows the remaining seconds, decrements, and posts itself again after 1000 ms.
	 * With t = 5 it shows 5, 4, 3, 2, 1, and the tick after that ends the countdown, about five
	 * seconds later.
	 */
	private void _myT() {
		my_t_h.removeCallbacks(myTR);
		// End of the countdown: the dialog is cancelled, or the EditText is cleared and gets back
		// its focus, filters and input type, and the state is cleared.
		if (my_t_t == 0) {
			if (my_t_d != null) my_t_d.cancel();
			if (my_t_v != null) {
				my_t_v.setText("");
				my_t_v.setFocusable(true);
				my_t_v.setFocusableInTouchMode(true);
				my_t_v.setFilters(my_t_f);
				my_t_v.setInputType(my_t_i);
				my_t_v.setEnabled(true);
			}
			my_t_d = null;
			my_t_v = null;
			my_t_f = null;
			my_t_i = 0;
		}
		else {
			// Message text: the decoded prefix, the seconds left, and the decoded suffix.
			String s = countdownPrefix + Integer.toString(my_t_t) + countdownSuffix;
			if (my_t_d != null) {
				my_t_d.setMessage(s);
			}
			if (my_t_v != null) {
				my_t_v.setText(s);
				my_t_v.setEnabled(false);
			}
			my_t_t--;
			my_t_h.postDelayed(myTR, 1000);
		}
	}

	/**
	 * t == 0 stops any countdown and forgets the state without touching the views. A non-zero t
	 * starts a countdown only when none is running. A given EditText is locked against input, and
	 * its filters are taken off so the countdown text can be set, until _myT restores them.
	 */
	private void myT(int t, AlertDialog d, EditText v) {
		if (t == 0) {
			my_t_h.removeCallbacks(myTR);
			my_t_t = 0;
			my_t_d = null;
			my_t_v = null;
			my_t_f = null;
			my_t_i = 0;
		}
		else if (my_t_t == 0) {
			my_t_t = t;
			my_t_d = d;
			my_t_v = v;
			if (my_t_v != null) {
				// Saved here and put back by _myT when the countdown ends.
				my_t_f = my_t_v.getFilters();
				my_t_i = my_t_v.getInputType();
				my_t_v.setFocusable(false);
				my_t_v.setFocusableInTouchMode(false);
				my_t_v.setFilters(new InputFilter[0]);
				my_t_v.setInputType(InputType.TYPE_CLASS_TEXT);
				my_t_v.setEnabled(false);
			}
			_myT();
		}
	}

	/**
	 * Decodes the three static strings, picks the layout for the platform level, wires every
	 * button and list, and creates the handlers. Everything else here relies on these fields.
	 */
	private boolean my_init() {
		loadSdkInt();

		// Each character except a newline is lowered by one code unit, for example 'b' becomes
		// 'a'. The static field is rewritten in place.
		StringBuffer s = new StringBuffer(dialogTitle);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			c = c == '\n' ? c : (char)(c - 1);
			s.setCharAt(i, c);
		}
		dialogTitle = s.toString();

		s = new StringBuffer(countdownPrefix);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			c = c == '\n' ? c : (char)(c - 1);
			s.setCharAt(i, c);
		}
		countdownPrefix = s.toString();

		s = new StringBuffer(countdownSuffix);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			c = c == '\n' ? c : (char)(c - 1);
			s.setCharAt(i, c);
		}
		countdownSuffix = s.toString();

		// Views can only be found after the content view is set.
		setContentView(R.layout.gamecih_activity);

		// On Honeycomb or later, on-screen Back and Menu buttons are shown; below that level they
		// are hidden.
		if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			backBT = (Button)findViewById(R.id.back);
			Button menuBT = (Button)findViewById(R.id.menu);
			backBT.setFocusable(false);
			backBT.setFocusableInTouchMode(false);
			menuBT.setFocusable(false);
			menuBT.setFocusableInTouchMode(false);
			backBT.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							cancel();
						}
					});
			menuBT.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openOptionsMenu();
						}
					});

			backBT.setVisibility(View.VISIBLE);
			menuBT.setVisibility(View.VISIBLE);
			findViewById(R.id.option_layout).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.back).setVisibility(View.GONE);
			findViewById(R.id.menu).setVisibility(View.GONE);
			findViewById(R.id.option_layout).setVisibility(View.GONE);
		}

		ImageButton tbBT = (ImageButton)findViewById(R.id.tb);
		tbBT.setFocusable(false);
		tbBT.setFocusableInTouchMode(false);
		// Records that tb was pressed before closing, for isShowTB.
		tbBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showTB = true;
						cancel();
					}
				});

		ArrayList<String> mStrings = new ArrayList<String>();
		// Option list. While ready it holds the three my_option rows, and during a number search
		// only "Input Number".
		mAdapter = new ArrayAdapter<String>(mContext, R.layout.my_list, mStrings);
		lv = (ListView)findViewById(R.id.list);
		lv.setFocusable(false);
		lv.setFocusableInTouchMode(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
											View view,
											int position,
											long id) {
						// While a name search is active, any click is moved up to the name-search
						// branch: id 0 becomes MY_LV_NAME_SEARCH.
						if (my_step == MY_STEP_SEARCH_NAME) id += MY_LV_NAME_SEARCH - MY_LV_HIGH_SEARCH;
						if (id == MY_LV_HIGH_SEARCH) {
							final EditText tv = new EditText(mContext);
							final AlertDialog adialog = new AlertDialog.Builder(mContext).create();
							adialog.setTitle("Search");
							adialog.setMessage("0 ~ 4294967295");
							adialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											String s = tv.getText().toString();
											// An empty entry does nothing. The first number search
											// also attaches the target pid ("h") and the output
											// directory ("w") before the step becomes SEARCH;
											// later entries only run the search.
											if (s.length() != 0) {
												if (my_step == MY_STEP_READY) {
													gamecih.lock_my_write(true);
													try {
														my_write.writeBytes("h\n");
														my_write.writeBytes(Integer.toString(top_win_pid) + "\n");
														my_write.flush();
														my_read.readInt();
														my_write.writeBytes("w" + externalDirectory() + "\n");
														my_write.flush();
														my_read.readInt();
														my_step = MY_STEP_SEARCH;
													}
													catch (Exception e) {
														gamecih.my_exit();
													}
													gamecih.lock_my_write(false);
												}
												searching(s);
											}
										}
									});
							adialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							// Limits input to a decimal from 0 to 4294967295.
							tv.setFilters(new InputFilter[] {
										new InputFilter() {
											public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
												return filterMax(source, dest, "0xffffffff");
											}
										}
									});
							tv.setInputType(InputType.TYPE_CLASS_NUMBER);
							adialog.setView(tv);
							adialog.show();
						}
						else if (id == MY_LV_LOW_SEARCH) {
							// Low-level search always attaches the pid and directory and then
							// starts with an "=" pass.
							gamecih.lock_my_write(true);
							try {
								my_write.writeBytes("h\n");
								my_write.writeBytes(Integer.toString(top_win_pid) + "\n");
								my_write.flush();
								my_read.readInt();
								my_write.writeBytes("w" + externalDirectory() + "\n");
								my_write.flush();
								my_read.readInt();
								my_step = MY_STEP_SEARCH;
							}
							catch (Exception e) {
								gamecih.my_exit();
							}
							gamecih.lock_my_write(false);
							searching("=");
						}
						else if (id == MY_LV_NAME_SEARCH) {
							final EditText tv = new EditText(mContext);
							final AlertDialog adialog = new AlertDialog.Builder(mContext).create();
							adialog.setTitle("Search");
							adialog.setMessage("For example: score");
							adialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											String s = tv.getText().toString();
											if (s.length() != 0) {
												if (my_step == MY_STEP_READY) {
													gamecih.lock_my_write(true);
													try {
														my_write.writeBytes("h\n");
														my_write.writeBytes(Integer.toString(top_win_pid) + "\n");
														my_write.flush();
														my_read.readInt();
														my_step = MY_STEP_SEARCH_NAME;
													}
													catch (Exception e) {
														gamecih.my_exit();
													}
													gamecih.lock_my_write(false);
												}
												// Name searches attach only the pid ("h"). The name
												// is sent with an "ns" prefix and limited to 16
												// characters below.
												searching("ns" + s);
											}
										}
									});
							adialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							tv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
							tv.setInputType(InputType.TYPE_CLASS_TEXT);
							adialog.setView(tv);
							adialog.show();
						}
					}
				});
		lv.setTextFilterEnabled(true);
		lv.setAdapter(mAdapter);
		lv.setClickable(false);

		Button sameBT = (Button)findViewById(R.id.same);
		Button notBT = (Button)findViewById(R.id.not);
		Button largeBT = (Button)findViewById(R.id.large);
		Button smallBT = (Button)findViewById(R.id.small);
		sameBT.setFocusable(false);
		sameBT.setFocusableInTouchMode(false);
		notBT.setFocusable(false);
		notBT.setFocusableInTouchMode(false);
		largeBT.setFocusable(false);
		largeBT.setFocusableInTouchMode(false);
		smallBT.setFocusable(false);
		smallBT.setFocusableInTouchMode(false);
		sameBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searching("=");
					}
				});
		notBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searching("!");
					}
				});
		largeBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searching("+");
					}
				});
		smallBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searching("-");
					}
				});

		// Fixed-size storage for found items. Locks start cleared.
		my_found_items = new String[MAX_CAN_MODIFY];
		my_found_items_addr = new int[MAX_CAN_MODIFY];
		my_found_items_class_name = new String[MAX_CAN_MODIFY];
		my_found_items_name = new String[MAX_CAN_MODIFY];
		my_found_items_value = new int[MAX_CAN_MODIFY];
		my_found_items_lock = new boolean[MAX_CAN_MODIFY];
		my_found_items_type = new int[MAX_CAN_MODIFY];
		my_found_items_mem_flag = new int[MAX_CAN_MODIFY];
		clean_lock_display();
		ArrayList<String> mFoundStrings = new ArrayList<String>();
		mFoundAdapter = new MyArrayAdapter(mContext, R.layout.my_found, mFoundStrings);
		found_lv = (ListView)findViewById(R.id.found_list);
		found_lv.setFocusable(false);
		found_lv.setFocusableInTouchMode(false);
		found_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapter,
											View v,
											int position,
											long index) {
						// Clicks are ignored while a countdown is running. Otherwise a modify
						// dialog is built for the clicked row, using its slot in the parallel
						// arrays.
						if (my_t_t == 0) {
							final int my_select = (int)index;
							final EditText tv = new EditText(mContext);
							final AlertDialog adialog = new AlertDialog.Builder(mContext).create();

							String sModify = "";
							switch (my_found_items_type[my_select]) {
								case FOUND_1_BYTE:
									sModify = "0 ~ 255  (1-byte)";
									break;
								case FOUND_2_BYTE:
									sModify = "0 ~ 65535  (2-bytes)";
									break;
								case FOUND_4_BYTE:
									sModify = "0 ~ 4294967295  (4-bytes)";
									break;
								case FOUND_FLOAT:
									sModify = "0 ~ 4294967295  (float)";
									break;
							}
							String addr = String.format("%08x", my_found_items_addr[my_select]);
							// For name-search results, outside test mode, only the first four hex
							// digits of the address are shown, followed by "XXXX".
							if (!gamecih.g_test() && (my_step == MY_STEP_SEARCH_NAME || my_step == MY_STEP_SEARCH_NAME_RELATED) && my_found_items_name[my_select].length() != 0) {
								String s = new String(addr.getBytes(), 0, 4); addr = s + "XXXX";
							}
							// The value is shown as unsigned 32-bit: -1 becomes hex "ffffffff" and
							// is decoded to 4294967295.
							adialog.setTitle("0x" + addr + ": " + Long.toString(Long.decode("0x" + Integer.toHexString(my_found_items_value[my_select]))));
							if (my_found_items_name[my_select].length() != 0) adialog.setMessage(my_found_items_class_name[my_select] + (my_found_items_class_name[my_select].length() != 0 ? "." : "") + my_found_items_name[my_select] + "\n" + sModify);
							else adialog.setMessage(sModify);

							String sMax = "";
							switch (my_found_items_type[my_select]) {
								case FOUND_1_BYTE:
									sMax = "0xff";
									break;
								case FOUND_2_BYTE:
									sMax = "0xffff";
									break;
								case FOUND_4_BYTE:
									sMax = "0xffffffff";
									break;
								case FOUND_FLOAT:
									sMax = "0xffffffff";
									break;
							}
							final String my_sMax = sMax;

							tv.setFilters(new InputFilter[] {
										new InputFilter() {
											public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
												Button relatedBT = adialog.getButton(DialogInterface.BUTTON_POSITIVE);
												Button modifyBT = adialog.getButton(DialogInterface.BUTTON_NEGATIVE);
												CharSequence out = filterMax(source, dest, my_sMax);
												// The field is empty after this edit in two cases: a
												// rejected first character into an empty field, or
												// deleting the only character. Then Related is
												// enabled and the negative button reads "OK". Any
												// other text disables Related and shows "Modify",
												// which is the only label that sends a change.
												if ((out != null && out.length() == 0 && source.length() == 1 && dest.length() == 0) ||
														(out == null && source.length() == 0 && dest.length() == 1)) {
													if (relatedBT != null) relatedBT.setEnabled(true);
													if (modifyBT != null) modifyBT.setText("OK");
												}
												else {
													if (relatedBT != null) relatedBT.setEnabled(false);
													if (modifyBT != null) modifyBT.setText("Modify");
												}
												return out;
											}
										}
									});
							tv.setInputType(InputType.TYPE_CLASS_NUMBER);
							// Restarts any countdown: 60 s for name-search rows, 5 s for flagged
							// regions or non-4-byte widths, none in test mode. During it the
							// EditText shows the seconds.
							myT(0, null, null);
							if (!gamecih.g_test()) {
								if (my_step == MY_STEP_SEARCH_NAME || my_step == MY_STEP_SEARCH_NAME_RELATED) myT(MY_T_S_N, null, tv);
								else if ((my_found_items_mem_flag[my_select] == MYMEM_FLAG_LINUX_APP_DATA || my_found_items_mem_flag[my_select] == MYMEM_FLAG_JIT_HEAP || my_found_items_type[my_select] != FOUND_4_BYTE)) myT(MY_T_S_O, null, tv);
							}
							adialog.setView(tv);
							adialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											myT(0, null, null);
											Button bt = adialog.getButton(DialogInterface.BUTTON_NEGATIVE);
											// Sends "m", the row index and the typed value only
											// when the button says "Modify" and the text is not
											// empty, then reloads the list so the new value is
											// shown.
											if (bt == null || bt.getText().toString().compareTo("Modify") == 0) {
												String s = tv.getText().toString();
												if (s.length() != 0) {
													gamecih.lock_my_write(true);
													try {
														my_write.writeBytes("m\n");
														my_write.writeBytes(Integer.toString(my_select) + "\n");
														my_write.writeBytes(s + "\n");
														my_write.flush();
														my_read.readInt();
													}
													catch (Exception e) {
														gamecih.my_exit();
													}
													gamecih.lock_my_write(false);
													showMyWindow();
												}
											}
										}
									});

							// Related is offered only for named items and not from inside a
							// related search.
							if (my_step != MY_STEP_SEARCH_NAME_RELATED && my_found_items_name[my_select].length() != 0) {
								adialog.setButton(DialogInterface.BUTTON_POSITIVE, "Related", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												myT(0, null, null);
												my_clean();
												// Clears the current search with "c", then searches
												// for items related to this address, sent in decimal
												// after "na".
												my_step = MY_STEP_SEARCH_NAME_RELATED;
												String addr = Integer.toString(my_found_items_addr[my_select]);
												searching("na" + addr);
											}
										});
							}
							adialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											myT(0, null, null);
										}
									});
							adialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							adialog.show();
						}
					}
				});
		found_lv.setTextFilterEnabled(true);
		found_lv.setAdapter(mFoundAdapter);
		found_lv.setClickable(false);

		Button search_stop_BT = (Button)findViewById(R.id.search_stop);
		search_stop_BT.setFocusable(false);
		search_stop_BT.setFocusableInTouchMode(false);
		search_stop_BT.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					search_stop = true;
					findViewById(R.id.search_stop).setVisibility(View.GONE);
					findViewById(R.id.search_stop_layout).setVisibility(View.GONE);
				}
			});

		// Runs on the UI thread. START scrolls the found list to the top and moves to SHOW, which
		// frees the worker to send its command. SHOW hides the stop button, reads the results, and
		// releases the controller lock that searching took on the UI thread, then turns the
		// controls back on.
		hSearching = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (searchingStep) {
				case SEARCHING_START:
					found_lv.requestFocusFromTouch();
					found_lv.setSelectionAfterHeaderView();
					searchingStep = SEARCHING_SHOW;
					break;
				case SEARCHING_SHOW:
					findViewById(R.id.search_stop).setVisibility(View.GONE);
					findViewById(R.id.search_stop_layout).setVisibility(View.GONE);
					// what == 1 means the controller reported success, so counts and rows are read
					// from the stream. Otherwise both counts become zero.
					_getFoundCleanLockShowMyWindow(m.what == 1);
					searchingStep = SEARCHING_NONE;
					gamecih.lock_my_write(false);
					if (!disableTB) {
						findViewById(R.id.tb).setVisibility(View.VISIBLE);
					}
					setMenuEnabled(true);
					if (backBT != null) {
						backBT.setEnabled(true);
					}
					break;
				}
			}
		};
		// Runs the UI steps for searchingWait: 0 hides the stop button, 1 shows it, 2 and 3 set
		// the searching or analyzing text. Every message sets go_search so the waiting worker can
		// go on.
		hSearchingWait = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (m.what == 0) {
					findViewById(R.id.search_stop).setVisibility(View.GONE);
					findViewById(R.id.search_stop_layout).setVisibility(View.GONE);
				}
				else if (m.what == 1) {
					findViewById(R.id.search_stop).setVisibility(View.VISIBLE);
					findViewById(R.id.search_stop_layout).setVisibility(View.VISIBLE);
				}
				else if (m.what == 2) {
					((TextView)findViewById(R.id.text)).setText(searching);
				}
				else if (m.what == 3) {
					((TextView)findViewById(R.id.text)).setText(analyzing_name);
				}
				go_search = true;
			}
		};

		my_t_h = new Handler();
		return true;
	}

	/**
	 * Returns null to accept a deletion, "" to reject, or source to accept. The test is on dest
	 * followed by source: it must be all digits, have no leading zero when longer than one digit,
	 * and not exceed sMax. With sMax "0xff", "25"+"6" = 256 is rejected.
	 */
	private CharSequence filterMax(CharSequence source, Spanned dest, String sMax) {
		if (source.length() == 0) return null;  // deletion always ok
		String s = dest.toString() + source;
		if (s.length() > 1 && s.charAt(0) == '0') return "";
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i))) return ""; // reject non-integer
		long now = Long.valueOf(s), max = Long.decode(sMax);
		if (now > max) return "";
		return source;
	}

	/**
	 * Rebuilds the dialog for the current step. While ready, the top app becomes the target.
	 * Later, a different top process counts as another game and hides every work view. Found rows
	 * are listed only when the count is 1 to MAX_CAN_MODIFY. top_activityInfo must be set, and
	 * hackActivityInfo too once a search has begun.
	 */
	private boolean _showMyWindow() {
		boolean sameGame = true;
		if (my_step == MY_STEP_READY) hackActivityInfo = top_activityInfo;
		else if (hackActivityInfo.processName.compareTo(top_activityInfo.processName) != 0) sameGame = false;

		setHackGame();
		mAdapter.clear();
		mFoundAdapter.clear();
		findViewById(R.id.search_stop).setVisibility(View.GONE);
		findViewById(R.id.search_stop_layout).setVisibility(View.GONE);

		if (my_step == MY_STEP_READY) {
			mAdapter.add(my_option[MY_LV_HIGH_SEARCH]);
			mAdapter.add(my_option[MY_LV_LOW_SEARCH]);
			mAdapter.add(my_option[MY_LV_NAME_SEARCH]);
			lv.setVisibility(View.VISIBLE);
			showLowLevelButton(View.GONE);
			found_lv.setVisibility(View.GONE);
		}
		else {
			if (sameGame) {
				if (my_found_count != 0) {
					if (my_step == MY_STEP_SEARCH) {
						mAdapter.add(my_option[MY_LV_HIGH_SEARCH]);
						lv.setVisibility(View.VISIBLE);
						showLowLevelButton(View.VISIBLE);
					}
					else if (my_step == MY_STEP_SEARCH_NAME || my_step == MY_STEP_SEARCH_NAME_RELATED) {
						lv.setVisibility(View.GONE);
						showLowLevelButton(View.GONE);
					}
				}
				else {
					lv.setVisibility(View.GONE);
					showLowLevelButton(View.GONE);
				}
				if (my_list_count != 0 && my_list_count <= MAX_CAN_MODIFY) {
					for (int i = 0; i < my_list_count; i++) {
						mFoundAdapter.add(my_found_items[i]);
					}
					found_lv.setVisibility(View.VISIBLE);
					return true;
				}
				found_lv.setVisibility(View.GONE);
			}
			else {
					lv.setVisibility(View.GONE);
					showLowLevelButton(View.GONE);
					found_lv.setVisibility(View.GONE);
			}
		}
		return true;
	}

	/**
	 * Unchecks every lock slot, not just the listed ones, before a new result list is shown.
	 */
	private void clean_lock_display() {
		for (int i = 0; i < MAX_CAN_MODIFY; i++) {
			my_found_items_lock[i] = false;
		}
	}

	/**
	 * Reads the reply to a search or an "f" request. For each listed row it reads address,
	 * class-name length and bytes, name length and bytes, value, width and region, in that order.
	 * Rows are read only for counts 1 to MAX_CAN_MODIFY, so any other count leaves the stream
	 * unread.
	 */
	private void _getFound(boolean ok) {
		try {
			if (ok) {
				my_found_count = my_read.readInt();
				my_list_count = my_read.readInt();
			}
			else {
				my_found_count = 0;
				my_list_count = 0;
			}
			if (my_list_count != 0 && my_list_count <= MAX_CAN_MODIFY) {
				for (int i = 0; i < my_list_count; i++) {
					my_found_items_addr[i] = my_read.readInt();
					my_found_items_class_name[i] = "";
					int n = my_read.readInt();
					if (n != 0) {
						byte[] buf = new byte[n];
						my_read.readFully(buf, 0, n);
						my_found_items_class_name[i] = new String(buf, 0, n);
					}
					my_found_items_name[i] = "";
					n = my_read.readInt();
					if (n != 0) {
						byte[] buf = new byte[n];
						my_read.readFully(buf, 0, n);
						my_found_items_name[i] = new String(buf, 0, n);
					}
					my_found_items_value[i] = my_read.readInt();
					my_found_items_type[i] = my_read.readInt();
					my_found_items_mem_flag[i] = my_read.readInt();
					String label;
					if (my_found_items_name[i].length() != 0) label = my_found_items_name[i];
					else label = String.format("%08x", my_found_items_addr[i]);
					// Row label: the name if there is one, else the 8-digit hex address, followed
					// by the unsigned value.
					my_found_items[i] = label + ": " + Long.toString(Long.decode("0x" + Integer.toHexString(my_found_items_value[i])));
				}
			}
		}
		catch (Exception e) {
			gamecih.my_exit();
		}
		// With 5000 found and 200 listed the title becomes "5000 Found\n200 List". When every
		// match is listed, only the first line is shown.
		my_output = Integer.toString(my_found_count) + " Found";
		if (my_list_count != 0 && my_list_count != my_found_count) my_output += "\n" + Integer.toString(my_list_count) + " List";
	}

	/**
	 * Reads the results and then redraws, so the title and rows match the new data.
	 */
	private void _getFoundShowMyWindow(boolean ok) {
		_getFound(ok);
		_showMyWindow();
	}

	/**
	 * Used after a new search, where old lock marks no longer apply.
	 */
	private void _getFoundCleanLockShowMyWindow(boolean ok) {
		clean_lock_display();
		_getFoundShowMyWindow(ok);
	}

	/**
	 * When rows are listed, sends "f" to get fresh values. A reply of 111 means the result data
	 * follows; anything else clears the counts. The lock is held until the data is read. With no
	 * listable rows it only redraws.
	 */
	private void showMyWindow() {
		boolean ok = false;
		if (my_list_count != 0 && my_list_count <= MAX_CAN_MODIFY) {
			gamecih.lock_my_write(true);
			try {
				my_write.writeBytes("f\n");
				my_write.flush();
				if (my_read.readInt() == 111) ok = true;
			}
			catch (Exception e) {
				gamecih.my_exit();
			}
			_getFoundShowMyWindow(ok);
			gamecih.lock_my_write(false);
		}
		else {
			_showMyWindow();
		}
	}

	/**
	 * Shows the target's icon, and either the result summary or the app label as the title. The
	 * title turns red when g_test() is true.
	 */
	private void setHackGame() {
		PackageManager pm = mContext.getPackageManager();
		ImageView iv = (ImageView)findViewById(R.id.image);
		TextView tv = (TextView)findViewById(R.id.text);
		Drawable icon = hackActivityInfo.loadIcon(pm);
		iv.setAdjustViewBounds(true);
		iv.setImageDrawable(icon);
		String title;
		if (my_output != null) title = my_output;
		else title = hackActivityInfo.loadLabel(pm).toString();
		if (gamecih.g_test()) {
			tv.setTextColor(Color.RED);
		}
		else tv.setTextColor(Color.WHITE);
		tv.setText(title);
	}

	/**
	 * Shows or hides the four compare buttons and their layout together.
	 */
	private void showLowLevelButton(int show) {
		findViewById(R.id.same).setVisibility(show);
		findViewById(R.id.not).setVisibility(show);
		findViewById(R.id.large).setVisibility(show);
		findViewById(R.id.small).setVisibility(show);
		if (show == View.VISIBLE) findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
		else findViewById(R.id.button_layout).setVisibility(View.GONE);
	}

	/**
	 * Views are null-checked because this can run from myStart.
	 */
	private void showWorkView(int show) {
		if (lv != null) lv.setVisibility(show);
		showLowLevelButton(show);
		if (found_lv != null) found_lv.setVisibility(show);
	}

	/**
	 * Resets the icon and text and hides the work views until myStart knows the target.
	 */
	private void initDefaultScreen() {
		((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.icon);
		((TextView)findViewById(R.id.text)).setText(R.string.init_text);
		showWorkView(View.GONE);
	}

	/**
	 * Progress loop on the worker thread. While the controller replies 111 it answers "0" to go on
	 * or "1" after the stop button, which ends the loop. The first reply sets the status text.
	 * After waitShowButton seconds the stop button is shown. Each UI step waits for hSearchingWait
	 * to set go_search.
	 */
	private void searchingWait(boolean analyzingName, int waitShowButton) {
		try {
			boolean show_msg = false, show_button = false;
			long my_time = 0;

			search_stop = false;
			while (my_read.readInt() == 111) {
				if (!show_msg) {
					show_msg = true;
					go_search = false;
					Message m = new Message();
					m.what = !analyzingName ? 2 : 3;
					hSearchingWait.sendMessage(m);
					while (!go_search) Thread.sleep(1);
					my_time = System.currentTimeMillis();
				}
				// Once the stop button is visible, each round sleeps 2 ms.
				if (show_button) Thread.sleep(2);
				if (search_stop) {
					search_stop = false;
					my_write.writeBytes(Integer.toString(1) + "\n");
					my_write.flush();
					break;
				}
				if (!show_button && (System.currentTimeMillis() - my_time) >= waitShowButton * 1000) {
					show_button = true;
					go_search = false;
					Message m = new Message();
					m.what = 1;
					hSearchingWait.sendMessage(m);
					while (!go_search) Thread.sleep(1);
				}
				// Each progress reply must be answered, or the controller waits for input.
				my_write.writeBytes(Integer.toString(0) + "\n");
				my_write.flush();
			}

			// Hides the stop button at the end, whether or not it was ever shown.
			go_search = false;
			Message m = new Message();
			m.what = 0;
			hSearchingWait.sendMessage(m);
			while (!go_search) Thread.sleep(1);
		}
		catch (Exception e) {
			gamecih.my_exit();
		}
	}

	/**
	 * Starts a search for cmd. The UI thread locks the controls and takes the controller lock;
	 * hSearching releases it when the results have been read.
	 */
	private void searching(final String cmd) {
		((TextView)findViewById(R.id.text)).setText(searching);
		showWorkView(View.INVISIBLE);
		findViewById(R.id.tb).setVisibility(View.GONE);
		setMenuEnabled(false);
		if (backBT != null) {
			backBT.setEnabled(false);
		}

		gamecih.lock_my_write(true);
		searchingStep = SEARCHING_START;
		Thread t = new Thread() {
			@Override 
			public void run() {
				try {
					// Lets hSearching scroll the list first. The worker waits until that handler
					// changes the step away from START.
					Message m = new Message();
					m.what = 0;
					hSearching.sendMessage(m);
					while (searchingStep == SEARCHING_START) Thread.sleep(1);

					my_write.writeBytes(cmd + "\n");
					my_write.flush();
					searchingWait(false, 10);
					boolean ok;
					// A 111 after the progress loop means a second, name-analysis phase follows,
					// with its own progress loop and a 3-second delay before the stop button.
					if (my_read.readInt() == 111) {
						ok = true;
						searchingWait(true, 3);
					}
					else ok = false;
					m = new Message();
					m.what = !ok ? 0 : 1;
					hSearching.sendMessage(m);
				}
				catch (Exception e) {
					gamecih.my_exit();
				}
			}
		};
		t.start();
	}

	/**
	 * Sends "s" with 1 or 0 to the controller.
	 */
	private void suspendGame(boolean suspend) {
		// While suspended, FLAG_NOT_TOUCH_MODAL is cleared so touches outside the dialog do not
		// reach the game behind it. Otherwise it is set and they do.
		getWindow().setFlags(suspend ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		gamecih.lock_my_write(true);
		try {
			my_write.writeBytes("s\n");
			my_write.writeBytes((suspend ? "1" : "0") + "\n");
			my_write.flush();
			my_read.readInt();
		}
		catch (Exception e) {
			gamecih.my_exit();
		}
		gamecih.lock_my_write(false);
	}

	/**
	 * Resets local state to ready and clears the summary, so the title goes back to the app label.
	 */
	private void _my_clean() {
		my_output = null;
		my_found_count = 0;
		my_list_count = 0;
		my_step = MY_STEP_READY;
	}

	/**
	 * Sends "c" to clear the controller's search, then resets the local state.
	 */
	private void my_clean() {
		gamecih.lock_my_write(true);
		try {
			my_write.writeBytes("c\n");
			my_write.flush();
			my_read.readInt();
		}
		catch (Exception e) {
			gamecih.my_exit();
		}
		gamecih.lock_my_write(false);
		_my_clean();
	}

	/**
	 * Like my_clean but sends "r", after calling _test_c() on the controller.
	 */
	private void my_reset() {
		gamecih._test_c();

		gamecih.lock_my_write(true);
		try {
			my_write.writeBytes("r\n");
			my_write.flush();
			my_read.readInt();
		}
		catch (Exception e) {
			gamecih.my_exit();
		}
		gamecih.lock_my_write(false);
		_my_clean();
	}

	/**
	 * Turns both menu groups on or off. Returns false if the menu has not been created yet.
	 */
	private boolean setMenuEnabled(boolean enabled) {
		if (myMenu != null) {
			myMenu.setGroupEnabled(MY_MENU_GROUP, enabled);
			myMenu.setGroupEnabled(MY_MENU_GROUP + 1, enabled);
			return true;
		}
		return false;
	}

	/**
	 * Called on every start and after Reset. It asks the controller for the game pid ("a"). If a
	 * search was running and the pid is 0, it resets and shows a blocking notice. It then finds
	 * the foreground app and sends its pid ("p").
	 */
	private void myStart() {
		initDefaultScreen();

		showTB = false;
		int game_pid = 0;
		gamecih.lock_my_write(true);
		try {
			my_write.writeBytes("a\n");
			my_write.flush();
			game_pid = my_read.readInt();
		}
		catch (Exception e) {
			gamecih.my_exit();
		}
		gamecih.lock_my_write(false);
		// A pid of 0 during a search means the game is gone, so the search is reset.
		if (my_step != MY_STEP_READY && game_pid == 0) {
			my_reset();
			message(game_lost);
		}
		
		top_activityInfo = getTopActivity(mContext, false, true);
		if (top_activityInfo == null) ((TextView)findViewById(R.id.text)).setText(no_found_win);
		else {
			top_win_pid = getActivityPid(mContext, top_activityInfo);
			// The window is rejected when its process is not found or when it is this app's own
			// process.
			if (top_win_pid == 0 || top_win_pid == android.os.Process.myPid()) ((TextView)findViewById(R.id.text)).setText(no_found_win);
			else {
				gamecih.lock_my_write(true);
				try {
					my_write.writeBytes("p\n");
					my_write.writeBytes(Integer.toString(top_win_pid) + "\n");
					my_write.flush();
					my_read.readInt();
				}
				catch (Exception e) {
					gamecih.my_exit();
				}
				gamecih.lock_my_write(false);
				// Applies the saved suspend setting again to the new session.
				suspendGame(suspendGame);
				showMyWindow();
			}
		}
	}

	/**
	 * Set by the message thread once its dialog is dismissed; the caller spins on it.
	 */
	private static boolean _messageOver = false;

	/**
	 * Shows a system alert from a new thread that runs its own Looper. The calling thread sleeps
	 * in 1 ms steps until the dialog is dismissed, so this call blocks.
	 */
	private void message(final String message) {
		_messageOver = false;
		Thread t = new Thread() {
			public void run() {
				// The dialog and its handler need a Looper on this thread; quitting it after
				// dismissal ends the thread.
				Looper.prepare();
				_messageHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						_messageOver = true;
						getLooper().quit();
					}
				};
				final AlertDialog adialog = new AlertDialog.Builder(mContext).create();
				adialog.setTitle("GameCIH");
				adialog.setMessage(message);
				adialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				adialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							Message m = new Message();
							m.what = 0;
							_messageHandler.sendMessage(m);
						}
					});
				adialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				adialog.show();
				Looper.loop();
			}
		};
		t.start();
		while (!_messageOver) {
			try { Thread.sleep(1); } catch (Exception e) { }
		}
	}

	//-----------------------------

	protected static class Builder extends AlertDialog.Builder
	{
		/**
		 * The dialog to return from create(), made when the Builder is constructed.
		 */
		private static MyADialog adialog;

		/**
		 * Stores the context in the static field that every dialog method uses.
		 */
		protected Builder(Context context) {
			super(context);
			mContext = context;
			adialog = new MyADialog(context);
		}

		/**
		 * super.create() runs but its dialog is discarded; callers always get the MyADialog made
		 * in the constructor.
		 */
		@Override
		public MyADialog create() {
			super.create();
			return adialog;
		}
	}
}
