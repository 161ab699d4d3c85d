/*
 * Starts the app as its instrumentation would. The instrumentation is bound to the current thread
 * and application, and its onCreate is checked to start GameCIH. That intent then brings up the
 * controller and the toolbar with its option buttons.
 */
package com.symero.gamecih2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class StartTest extends Host {
	@Test
	public void instrumentationStartsGameCIHWhichRunsTheControllerAndShowsTheToolbar() throws Exception {
		gameInFront();
		GameCIHND instrumentation = new GameCIHND();
		// This gives the instrumentation the thread, contexts and component the system would give
		// it, so its onCreate can start activities.
		reflector(ShadowInstrumentation.InstrumentationReflector.class, instrumentation).init(ActivityThread.currentActivityThread(), app(), app(),
				new ComponentName(app(), GameCIHND.class), null, null);
		instrumentation.onCreate(null);
		// The start is asynchronous, so the main looper runs until the intent is recorded.
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertTrue(GameCIHND.isRunning());
		assertEquals(GameCIH.class.getName(), intent.getComponent().getClassName());

		// GameCIH is started with the intent the instrumentation sent.
		start(intent);
		assertTrue(visible(toolbar(), R.id.option_layout));
		assertTrue(controllers() > 0);
	}
}
