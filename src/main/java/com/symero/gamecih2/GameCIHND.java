/*
 * Instrumentation that marks itself as running when created, then starts GameCIH as a new task.
 * Instrumentation.start() runs onStart on a separate thread, which launches the activity and
 * blocks until the main thread is idle. Other classes in the package can read the running flag
 * through isRunning.
 */
package com.symero.gamecih2;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

public class GameCIHND extends Instrumentation {
	private static boolean running = false;

	@Override
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);
		running = true;
		start();
	}

	@Override
	public void onStart() {
		super.onStart();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getTargetContext(), GameCIH.class);
		getTargetContext().startActivity(intent);

		waitForIdleSync();
	}

	protected static boolean isRunning() {
		return running;
	}
}
