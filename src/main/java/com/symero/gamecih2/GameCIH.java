package com.symero.gamecih2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Launcher activity. Starts the root controller once per process, hands its streams to the
 * toolbar and the dialog, and keeps the toolbar settings.
 */
public class GameCIH extends GameCIHMyName1 {
	private static final String KEY_PACKAGE = "com.symero.gamecih2.key";
	private static final String PREF_SHOW = "show";
	private static final String PREF_TEXT_ALPHA = "text_alpha";
	private static final String PREF_TIMEOUT = "timeout";

	private static final ReentrantLock my_lock = new ReentrantLock();
	private static Process controler = null;
	private static DataInputStream my_read = null;
	private static DataOutputStream my_write = null;
	private static MyTB tb = null;
	private static MyADialog dialog = null;
	private static GameCIH activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_main);
		findViewById(R.id.tb_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfig();
			}
		});
		activity = this;

		// MyTB.my_init and MyADialog's my_init must run only once in a process.
		if (tb == null) {
			_test_c();
			try {
				startControler();
			}
			catch (IOException e) {
				my_exit();
				return;
			}
			tb = new MyTB();
			tb.my_init(getApplicationContext(), this, my_read, my_write);
			SharedPreferences p = getPreferences(MODE_PRIVATE);
			tb.setConfig(p.getBoolean(PREF_SHOW, true), p.getInt(PREF_TIMEOUT, 0), p.getInt(PREF_TEXT_ALPHA, 100));
		}
		tb.show(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		tb.show(true);
	}

	/**
	 * Copies the raw resource gamecih into the files directory and runs it as root, since it
	 * reads other processes' memory.
	 */
	private void startControler() throws IOException {
		File f = new File(getFilesDir(), "gamecih");
		InputStream in = getResources().openRawResource(R.raw.gamecih);
		OutputStream out = new FileOutputStream(f);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		out.close();
		in.close();
		f.setExecutable(true, false);
		controler = Runtime.getRuntime().exec(new String[] { "su", "-c", f.getAbsolutePath() });
		my_read = new DataInputStream(controler.getInputStream());
		my_write = new DataOutputStream(controler.getOutputStream());
	}

	protected void _test_c() {
		GAMECIH_MY_VAR = get_test() ? GAMECIH_MY_VARS : 0;
	}

	protected boolean g_test() {
		return GAMECIH_MY_VAR == GAMECIH_MY_VARS;
	}

	/**
	 * Holds only when the key app is installed and signed as this app is.
	 */
	@Override
	protected boolean get_test() {
		return getPackageManager().checkSignatures(getPackageName(), KEY_PACKAGE) == PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * One lock over the controller streams; a thread may take it again while it holds it.
	 */
	protected void lock_my_write(boolean lock) {
		if (lock) my_lock.lock();
		else my_lock.unlock();
	}

	/**
	 * Called from the toolbar's thread; the dialog lives on the main thread.
	 */
	protected void showGameCIH(final boolean disable) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = new MyADialog.Builder(getApplicationContext()).create();
					dialog.setControler(GameCIH.this, my_read, my_write);
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface d) {
							if (dialog.isShowTB()) tb.show(true);
						}
					});
				}
				dialog.show();
				dialog.disableTB(disable);
			}
		});
	}

	/**
	 * Ends the controller, the windows, the activity and the process, from any thread.
	 */
	protected void my_exit() {
		if (controler != null) controler.destroy();
		if (tb != null) tb.show(false);
		if (dialog != null) dialog.dismiss();
		if (activity != null) activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void showConfig() {
		final SharedPreferences p = getPreferences(MODE_PRIVATE);
		final Dialog d = new Dialog(this);
		d.setTitle(R.string.tb);
		d.setContentView(R.layout.my_main_tb);
		final CheckBox show = (CheckBox)d.findViewById(R.id.show);
		final EditText alpha = (EditText)d.findViewById(R.id.text_alpha);
		final EditText timeout = (EditText)d.findViewById(R.id.timeout);
		final CheckBox never = (CheckBox)d.findViewById(R.id.timeout_never);
		int t = p.getInt(PREF_TIMEOUT, 0);
		show.setChecked(p.getBoolean(PREF_SHOW, true));
		alpha.setText(Integer.toString(p.getInt(PREF_TEXT_ALPHA, 100)));
		timeout.setText(t == 0 ? "" : Integer.toString(t));
		never.setChecked(t == 0);
		d.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int a = Math.min(100, parse(alpha, 100));
				int t = never.isChecked() ? 0 : parse(timeout, 0);
				p.edit().putBoolean(PREF_SHOW, show.isChecked()).putInt(PREF_TEXT_ALPHA, a).putInt(PREF_TIMEOUT, t).commit();
				tb.setConfig(show.isChecked(), t, a);
				d.dismiss();
			}
		});
		d.show();
	}

	private static int parse(EditText e, int empty) {
		String s = e.getText().toString();
		return s.length() == 0 ? empty : Integer.parseInt(s);
	}
}
