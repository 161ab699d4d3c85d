/*
 * Kills the controller processes this process started, then presses the search button and checks
 * that the dialog's first command to the dead controller finishes the activity and kills the app's
 * process.
 */
package com.symero.gamecih2;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class ControllerLostTest extends Host {
	@Test
	public void aControllerThatEndsEndsTheApp() throws Exception {
		gameInFront();
		GameCIH main = launch().get();
		controllerProcesses().forEach(ProcessHandle::destroyForcibly);
		until(() -> controllers() == 0);

		// The dialog's first command fails: the app ends itself.
		clickToolbar(R.id.search);
		until(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
	}
}
