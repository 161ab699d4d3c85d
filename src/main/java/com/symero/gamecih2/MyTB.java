/*
 * Floating toolbar, drawn in a system-alert window, that changes the playback speed of the process
 * behind the foreground activity. my_init must run first: it stores the helper streams, decodes
 * the two message strings and starts a looper thread. Window work and timers go through that
 * thread's handler my_h, and show() only posts to it. A speed change writes a "d" command, a pid
 * and a scaled speed to my_write, then reads a status int from my_read. While a speed is applied,
 * a 500 ms poll resets it once the hooked process leaves the foreground. A separate timer calls
 * _test_m, which restores normal speed unless gamecih.g_test() passes. All state is static, so
 * every instance shares it.
 */
package com.symero.gamecih2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.DecimalFormat;
import java.util.Random;

public class MyTB {
	private static final int EVENT_ID = 0;
	private static final int EVENT_ID_SHOW = 0;
	private static final int MENU_ID = 0;
	private static final int MENU_ID_OPTION = 1;
	private static final int MENU_ID_CHANGE_SPEED = 2;
	/**
	 * Counts the two visible panels (option and speed) and is the modulus when the menu button
	 * cycles between them.
	 */
	private static final int MENU_ID_NUM = MENU_ID_CHANGE_SPEED;
	private static final int MY_OPTION = 0;
	private static final int MY_OPTION_GOTO_GAMECIH = 0;
	private static final int MY_OPTION_STOP = 1;
	/**
	 * The factor is sent scaled by this value, so 1.0 becomes 10000 and 0.5 becomes 5000.
	 */
	private static final int SPEED_BASE = 10000;
	/**
	 * Index 8 of gameSpeed is 1.0f, the normal speed.
	 */
	private static final int GAME_SPEED_DEFAULT = 8;
	private static final int GAME_SPEED_CHECK_TIME = 500;
	/**
	 * Timer delays in seconds: _TEST_T applies when g_test passes, otherwise a random delay from
	 * _TEST_R up to _TEST_RR - 1, which is 3 to 14.
	 */
	private static final int _TEST_T = 100;
	private static final int _TEST_R = 3;
	private static final int _TEST_RR = 12 + _TEST_R;
	/**
	 * Speed factors in ascending order. Float.MAX_VALUE is a sentinel that is sent as -1 and
	 * displayed as an infinity sign.
	 */
	private static final float gameSpeed[] = { .001f, .01f, .1f, .2f, .33f, .5f, .67f, .83f, 1.0f, 1.2f, 1.5f, 2f, 3f,
			5f, 10f, 100f, Float.MAX_VALUE };
	/**
	 * Stored shifted; my_init lowers every non-newline char by one before the strings are used as
	 * the dialog title and message.
	 */
	private static String tt = new String("HbnfDJI");
	private static String mm = new String("Dibohf!Hbnf!Tqffe\n\nEfnp!gps!Mjuf!Wfstjpo");

	private static Context mContext = null;
	private static Random random = null;
	private static GameCIH gamecih = null;
	private static DataInputStream my_read = null;
	private static DataOutputStream my_write = null;
	/**
	 * Volatile because the looper thread assigns it while my_init polls it from the calling
	 * thread.
	 */
	private static volatile Handler my_h = null;
	/**
	 * Panel that showMenu reopens: MENU_ID collapses to the single toolbar button, the other
	 * values show a full panel.
	 */
	private static int menuId = MENU_ID_OPTION;
	private static MyDialog _tb = null;
	private static boolean gravityTop = true;
	private static int hideAlphaPercent = 100;
	private static int gameSpeedIndex = GAME_SPEED_DEFAULT;
	private static boolean alwaysShow = true;
	/**
	 * Auto-hide delay in seconds; 0 turns auto-hide off.
	 */
	private static int timeout = 0;
	private static ContextMenu optionMenu = null;
	/**
	 * Pid whose speed is currently changed, or 0 when none is hooked; hook_activity is the
	 * activity that pid was taken from.
	 */
	private static int hook_pid = 0;
	private static ActivityInfo hook_activity = null;
	private static ImageButton resetBT = null;
	private static ImageButton exitBT = null;
	/**
	 * Time left on the _test_m timer in ms; myTRTT holds its absolute deadline while the timer is
	 * pending and 0 while it is paused.
	 */
	private static long myTRT = 0;
	private static long myTRTT = 0;
	/**
	 * Makes the reset click act even at the default index, and tells set_game_speed to drop the
	 * hook instead of applying a speed.
	 */
	private static boolean myForceReset = false;

	/**
	 * Must complete before show(), since show() posts to the handler this creates.
	 */
	protected boolean my_init(Context c, GameCIH g, DataInputStream r, DataOutputStream w) {
		mContext = c;
		gamecih = g;
		my_read = r;
		my_write = w;
		return my_init();
	}

	/**
	 * The fields are static, so writing through this changes the configuration shared by all
	 * instances.
	 */
	protected void setConfig(boolean alwaysShow, int timeout, int hideAlphaPercent) {
		this.alwaysShow = alwaysShow;
		this.timeout = timeout;
		this.hideAlphaPercent = hideAlphaPercent;
	}

	/**
	 * Posts the request to the looper thread so the window is built and changed only on my_h's
	 * thread; a null my_h means my_init has not run.
	 */
	protected void show(boolean show) {
		Message msg = new Message();
		msg.what = EVENT_ID_SHOW;
		msg.arg1 = (show ? 1 : 0);
		my_h.sendMessage(msg);
	}

	private boolean my_init() {
		random = new Random();

		// Lowers each character except newlines by one code unit, for tt and then mm.
		StringBuffer t = new StringBuffer(tt);
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c != '\n') {
				c -= 1;
			}
			t.setCharAt(i, c);
		}
		tt = t.toString();
		t = new StringBuffer(mm);
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c != '\n') {
				c -= 1;
			}
			t.setCharAt(i, c);
		}
		mm = t.toString();

		Thread looperThread = new Thread() {
			@Override
			public void run() {
				// The handler is created after Looper.prepare so that it binds to this thread's
				// looper; Looper.loop then blocks and dispatches its messages.
				Looper.prepare();
				my_h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case EVENT_ID_SHOW:
							showMyWindow(msg.arg1 == 1);
							break;
						default:
							break;
						}
					}
				};
				Looper.loop();
			}
		};
		looperThread.start();
		// Waits until the looper thread publishes my_h, so callers of show() after my_init never
		// see it as null.
		while (my_h == null)
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}

		return true;
	}

	/**
	 * Timer callback. It clears the timer state, then asks gamecih to re-check. If g_test passes,
	 * it re-arms for 100 s. Otherwise it resets the speed, switches back to the option panel,
	 * collapses the toolbar and shows the decoded alert.
	 */
	private void _test_m() {
		my_h.removeCallbacks(myTRunnable);
		myTRT = 0;
		myTRTT = 0;
		gamecih._test_c();
		if (gamecih.g_test()) {
			myTRT = 100 * 1000;
			myTRTT = System.currentTimeMillis() + myTRT;
			my_h.postDelayed(myTRunnable, myTRT);
		} else {
			// The reset click restores the default only if the index differs from it or a reset is
			// forced.
			resetBT.performClick();
			menuId = MENU_ID_OPTION;
			// The exit button's click runs myHide, which collapses or hides the toolbar depending
			// on alwaysShow.
			exitBT.performClick();
			AlertDialog ad = new AlertDialog.Builder(mContext).create();
			ad.setTitle(tt);
			ad.setMessage(mm);
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// The system-alert window type lets the dialog appear over other apps from this
			// non-activity context.
			ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			ad.show();
		}
	}

	private Runnable myTRunnable = new Runnable() {
		public void run() {
			_test_m();
		}
	};

	private Runnable myHideRunnable = new Runnable() {
		public void run() {
			myHide();
		}
	};

	private Runnable mySpeedRunnable = new Runnable() {
		public void run() {
			mySpeedCheckHandler();
		}
	};

	private void myHide() {
		// With alwaysShow set, the window stays up as the single translucent button instead of
		// being hidden.
		if (alwaysShow) {
			showMenu(MENU_ID);
		} else {
			showMyWindow(false);
		}
	}

	/**
	 * Runs only while a process is hooked. If the top activity belongs to another process name, or
	 * none is found, it forces a reset and stops rescheduling; otherwise it checks again in 500
	 * ms.
	 */
	private void mySpeedCheckHandler() {
		if (hook_activity != null) {
			ActivityInfo top_activity = MyADialog.getTopActivity(mContext, false, true);
			if (top_activity == null || hook_activity.processName.compareTo(top_activity.processName) != 0) {
				myForceReset = true;
				resetBT.performClick();
			} else {
				my_h.postDelayed(mySpeedRunnable, GAME_SPEED_CHECK_TIME);
			}
		}
	}

	private void showMyWindow(boolean show) {
		if (!show) {
			// The dialog is hidden but kept, so the next show reuses it with its listeners.
			if (_tb != null) {
				my_h.removeCallbacks(myHideRunnable);
				if (optionMenu != null) {
					optionMenu.close();
				}
				_tb.hide();
			}
		} else {
			if (_tb != null) {
				_tb.show();
				showMenu(menuId);
			} else {
				// Built lazily the first time; later show calls reuse it.
				_tb = new MyDialog(mContext, android.R.style.Theme_Panel);
				_tb.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				// Not focusable, so key input keeps going to the app underneath.
				_tb.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				{
					WindowManager.LayoutParams lp = _tb.getWindow().getAttributes();
					lp.gravity = Gravity.TOP | Gravity.LEFT;
					_tb.getWindow().setAttributes(lp);
				}
				_tb.show();
				_tb.setContentView(R.layout.my_tb);

				ImageButton tbBT = (ImageButton) _tb.findViewById(R.id.tb);
				tbBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showMenu(menuId);
					}
				});
				// Returning false lets the click listener still fire after the colour change.
				tbBT.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						setButtonColor(v, event, true);
						return false;
					}
				});

				View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						setButtonColor(v, event, false);
						return false;
					}
				};

				ImageButton menuBT = (ImageButton) _tb.findViewById(R.id.menu);
				menuBT.setBackgroundColor(Color.LTGRAY);
				menuBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundColor(Color.LTGRAY);
						// Cycles between panels 1 and 2: (1-1+1)%2+1 = 2 and (2-1+1)%2+1 = 1.
						menuId = ((menuId - MENU_ID_OPTION + 1) % MENU_ID_NUM) + MENU_ID_OPTION;
						showMenu(menuId);
					}
				});
				menuBT.setOnTouchListener(buttonTouchListener);

				ImageButton gravityBT = (ImageButton) _tb.findViewById(R.id.gravity);
				ImageButton searchBT = (ImageButton) _tb.findViewById(R.id.search);
				ImageButton optionBT = (ImageButton) _tb.findViewById(R.id.option);
				gravityBT.setBackgroundColor(Color.LTGRAY);
				searchBT.setBackgroundColor(Color.LTGRAY);
				optionBT.setBackgroundColor(Color.LTGRAY);
				gravityBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundColor(Color.LTGRAY);
						WindowManager.LayoutParams lp = _tb.getWindow().getAttributes();
						// Toggles the window anchor between top-left and bottom-left.
						if (gravityTop) {
							gravityTop = false;
							lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
						} else {
							gravityTop = true;
							lp.gravity = Gravity.TOP | Gravity.LEFT;
						}
						_tb.getWindow().setAttributes(lp);
					}
				});
				gravityBT.setOnTouchListener(buttonTouchListener);
				searchBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundColor(Color.LTGRAY);
						showMyWindow(false);
						gamecih.showGameCIH(false);
					}
				});
				searchBT.setOnTouchListener(buttonTouchListener);
				optionBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundColor(Color.LTGRAY);
						// Opens the menu that MyDialog.onCreateContextMenu builds, which works
						// because optionBT is registered further down.
						_tb.openContextMenu(v);
					}
				});
				optionBT.setOnTouchListener(buttonTouchListener);

				final ImageButton decreaseBT = (ImageButton) _tb.findViewById(R.id.speed_decrease);
				resetBT = (ImageButton) _tb.findViewById(R.id.speed_reset);
				final ImageButton increaseBT = (ImageButton) _tb.findViewById(R.id.speed_increase);
				decreaseBT.setBackgroundColor(Color.LTGRAY);
				resetBT.setBackgroundColor(Color.LTGRAY);
				increaseBT.setBackgroundColor(Color.LTGRAY);
				decreaseBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gameSpeedIndex--;
						// At index 0 the decrease button is greyed out and disabled; any decrease
						// re-enables increase.
						if (gameSpeedIndex <= 0) {
							gameSpeedIndex = 0;
							v.setBackgroundColor(Color.DKGRAY);
							v.setEnabled(false);
						} else {
							v.setBackgroundColor(Color.LTGRAY);
						}
						increaseBT.setBackgroundColor(Color.LTGRAY);
						increaseBT.setEnabled(true);

						show_game_speed(gameSpeedIndex);
						set_game_speed(gameSpeedIndex);
					}
				});
				decreaseBT.setOnTouchListener(buttonTouchListener);
				resetBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundColor(Color.LTGRAY);

						// Skips resending when the index is already the default, unless a reset is
						// forced.
						if (myForceReset || gameSpeedIndex != GAME_SPEED_DEFAULT) {
							gameSpeedIndex = GAME_SPEED_DEFAULT;
							decreaseBT.setBackgroundColor(Color.LTGRAY);
							decreaseBT.setEnabled(true);
							increaseBT.setBackgroundColor(Color.LTGRAY);
							increaseBT.setEnabled(true);

							show_game_speed(gameSpeedIndex);
							set_game_speed(gameSpeedIndex);
						}
					}
				});
				resetBT.setOnTouchListener(buttonTouchListener);
				increaseBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gameSpeedIndex++;
						// Stops at the last index, the Float.MAX_VALUE entry, and disables
						// increase there.
						if (gameSpeedIndex >= gameSpeed.length - 1) {
							gameSpeedIndex = gameSpeed.length - 1;
							v.setBackgroundColor(Color.DKGRAY);
							v.setEnabled(false);
						} else {
							v.setBackgroundColor(Color.LTGRAY);
						}
						decreaseBT.setBackgroundColor(Color.LTGRAY);
						decreaseBT.setEnabled(true);

						show_game_speed(gameSpeedIndex);
						set_game_speed(gameSpeedIndex);
					}
				});
				increaseBT.setOnTouchListener(buttonTouchListener);

				exitBT = (ImageButton) _tb.findViewById(R.id.exit);
				exitBT.setBackgroundColor(Color.LTGRAY);
				exitBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundColor(Color.LTGRAY);
						myHide();
					}
				});
				exitBT.setOnTouchListener(buttonTouchListener);

				// The first display shows the label for the current index; the speed itself is not
				// sent until a button is pressed.
				show_game_speed(gameSpeedIndex);
				_tb.registerForContextMenu(optionBT);

				showMenu(menuId);
			}
		}
	}

	private class MyDialog extends Dialog {
		private MyDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.setHeaderTitle("Option");
			menu.add(MY_OPTION, MY_OPTION_GOTO_GAMECIH, 0, "GameCIH Home");
			menu.add(MY_OPTION, MY_OPTION_STOP, 0, "Stop GameCIH");
			// Kept so that showMenu and showMyWindow can close the menu when the panel changes or
			// hides.
			optionMenu = menu;
		}

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			boolean rt = true;
			switch (item.getItemId()) {
			case MY_OPTION_GOTO_GAMECIH:
				// Opens whatever intent the GameCIH activity currently holds.
				getContext().startActivity(gamecih.getIntent());
				break;
			case MY_OPTION_STOP:
				gamecih.my_exit();
				break;
			default:
				rt = super.onMenuItemSelected(featureId, item);
				break;
			}
			return rt;
		}
	}

	/**
	 * Hides all five layouts and then shows those for id. Full panels also re-arm auto-hide.
	 * Opening the speed panel restarts the foreground poll by calling the check directly.
	 */
	private void showMenu(int id) {
		my_h.removeCallbacks(myHideRunnable);
		if (optionMenu != null) {
			optionMenu.close();
		}
		_tb.findViewById(R.id.tb_layout).setVisibility(View.GONE);
		_tb.findViewById(R.id.menu_layout).setVisibility(View.GONE);
		_tb.findViewById(R.id.option_layout).setVisibility(View.GONE);
		_tb.findViewById(R.id.speed_layout).setVisibility(View.GONE);
		_tb.findViewById(R.id.exit_layout).setVisibility(View.GONE);
		switch (id) {
		case MENU_ID:
			showHideButton();
			break;
		default:
			_tb.findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
			switch (id) {
			case MENU_ID_OPTION:
				_tb.findViewById(R.id.option_layout).setVisibility(View.VISIBLE);
				break;
			case MENU_ID_CHANGE_SPEED:
				my_h.removeCallbacks(mySpeedRunnable);
				mySpeedCheckHandler();
				_tb.findViewById(R.id.speed_layout).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			_tb.findViewById(R.id.exit_layout).setVisibility(View.VISIBLE);
			setupHideEvent();
			break;
		}
	}

	private void setupHideEvent() {
		my_h.removeCallbacks(myHideRunnable);
		// For example, timeout 5 posts the hide 5000 ms later.
		if (timeout != 0) {
			my_h.postDelayed(myHideRunnable, 1000 * timeout);
		}
	}

	private void show_game_speed(int gamePos) {
		String gs = null;
		// The infinity sign stands in for the Float.MAX_VALUE sentinel, which is sent as -1.
		if (gameSpeed[gamePos] == Float.MAX_VALUE) {
			gs = "\u221e";
		} else {
			DecimalFormat df = new DecimalFormat("#.###");
			gs = df.format(gameSpeed[gamePos]);
		}

		// text size depends on the label length
		float sz = 0;
		// For example, "2" gets 46 sp, "100" gets 31 sp and "1.5" gets 37 sp.
		if (gs.indexOf('.') == -1) {
			switch (gs.length()) {
			case 1:
			case 2:
				sz = 46;
				break;
			case 3:
			default:
				sz = 31;
				break;
			}
		} else {
			switch (gs.length()) {
			case 3:
				sz = 37;
				break;
			case 4:
				sz = 26;
				break;
			case 5:
			default:
				sz = 20;
				break;
			}
		}

		TextView tv = (TextView) _tb.findViewById(R.id.speed_text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sz);
		tv.setText(gs);
	}

	/**
	 * Applies the speed at index gamePos to the foreground process. It first pauses the poll and
	 * the trial timer, then either undoes the hook (forced path) or resolves the top activity's
	 * pid. Before the new pid is hooked, the previously hooked pid is set back to default speed.
	 * The result is true only when the helper answers 111.
	 */
	private boolean set_game_speed(int gamePos) {
		boolean result = false;
		my_h.removeCallbacks(mySpeedRunnable);

		my_h.removeCallbacks(myTRunnable);
		if (myTRTT != 0) {
			// Converts the pending deadline into the time left. For example, a deadline 4000 ms
			// away leaves myTRT at 4000, so the timer later resumes with that time instead of a
			// new delay; 1 ms is used if the deadline has passed.
			myTRT = myTRTT - System.currentTimeMillis();
			if (myTRT <= 0)
				myTRT = 1;
			myTRTT = 0;
		}

		if (myForceReset) {
			myForceReset = false;
			if (hook_pid != 0) {
				hook_pid = 0;
				hook_activity = null;
				// The default speed is sent with pid 0 after the hook is cleared.
				result = set_game_speed(0, GAME_SPEED_DEFAULT);
			} else {
				result = true;
			}
		} else {
			ActivityInfo top_activity = MyADialog.getTopActivity(mContext, false, true);
			if (top_activity == null) {
				// With no resolvable foreground target, the forced reset path runs through the
				// reset button.
				myForceReset = true;
				resetBT.performClick();
			} else {
				int top_win_pid = MyADialog.getActivityPid(mContext, top_activity);
				if (top_win_pid == 0) {
					myForceReset = true;
					resetBT.performClick();
				} else {
					if (top_win_pid != hook_pid) {
						if (hook_pid != 0) {
							set_game_speed(hook_pid, GAME_SPEED_DEFAULT);
						}
						hook_pid = top_win_pid;
						hook_activity = top_activity;
					}
					result = set_game_speed(hook_pid, gamePos);
					if (gamePos != GAME_SPEED_DEFAULT) {
						// A paused timer keeps its remaining time rather than drawing a new delay.
						if (myTRT != 0) {
							myTRT = myTRT;
						} else if (gamecih.g_test()) {
							myTRT = _TEST_T * 1000;
						} else {
							// nextInt(12) gives 0 to 11, plus 3 makes 3 to 14 seconds.
							myTRT = (_TEST_R + random.nextInt(_TEST_RR - _TEST_R)) * 1000;
						}
						myTRTT = System.currentTimeMillis() + myTRT;
						my_h.postDelayed(myTRunnable, myTRT);
					}
					// Schedules the poll that resets the speed once the hooked process leaves the
					// foreground.
					my_h.postDelayed(mySpeedRunnable, GAME_SPEED_CHECK_TIME);
				}
			}
		}
		return result;
	}

	/**
	 * Sends one command as three lines: "d", the pid and the speed. For example, factor 0.2 sends
	 * "2000" and the sentinel sends "-1". It then reads one int back. lock_my_write brackets the
	 * exchange on the shared stream. On an exception gamecih.my_exit() runs and ret stays 0, so
	 * the result is false.
	 */
	private boolean set_game_speed(int pid, int gamePos) {
		boolean result = false;
		float gs = gameSpeed[gamePos];
		String speed = null;
		if (gs == Float.MAX_VALUE) {
			speed = Long.toString(-1);
		} else {
			speed = Long.toString((long) (SPEED_BASE * gs));
		}
		int ret = 0;
		gamecih.lock_my_write(true);
		try {
			my_write.writeBytes("d\n");
			my_write.writeBytes(Integer.toString(pid) + "\n");
			my_write.writeBytes(speed + "\n");
			my_write.flush();
			ret = my_read.readInt();
		} catch (Exception e) {
			gamecih.my_exit();
		}
		gamecih.lock_my_write(false);
		if (ret == 111) {
			result = true;
		}
		return result;
	}

	/**
	 * Turns the button red and cancels auto-hide on press. Release restores the colour and re-arms
	 * auto-hide; a move outside the bounds restores the colour only. With hideMenu, restoring
	 * means redrawing the translucent toolbar button.
	 */
	private void setButtonColor(View v, MotionEvent event, boolean hideMenu) {
		Rect r = new Rect();
		int action = event.getAction();
		float x = event.getX(), y = event.getY();
		// getFocusedRect gives the view's own bounds in local coordinates, the same frame as getX
		// and getY.
		v.getFocusedRect(r);
		if (action == MotionEvent.ACTION_DOWN) {
			my_h.removeCallbacks(myHideRunnable);
			v.setBackgroundColor(Color.RED);
		} else if (action == MotionEvent.ACTION_UP) {
			restoreButtonColor(v, hideMenu);
			setupHideEvent();
		} else if (!(x >= r.left && x <= r.right && y >= r.top && y <= r.bottom)) {
			restoreButtonColor(v, hideMenu);
		}
	}

	private void restoreButtonColor(View v, boolean hideMenu) {
		if (hideMenu) {
			showHideButton();
		} else {
			v.setBackgroundColor(Color.LTGRAY);
		}
	}

	private void showHideButton() {
		ImageButton tbBT = (ImageButton) _tb.findViewById(R.id.tb);
		// Maps the percentage to 0-255 alpha, so 50 gives 127.
		tbBT.setAlpha(255 * hideAlphaPercent / 100);
		tbBT.setBackgroundColor(Color.TRANSPARENT);
		_tb.findViewById(R.id.tb_layout).setVisibility(View.VISIBLE);
	}
}
