/*
 * Searches, resets, suspends and stops through the dialog's menu. A suspended game keeps every
 * analysed cell under Same, and Stop ends the windows, the controller, the activity and the
 * process.
 */
package com.symero.gamecih2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

public class MenuTest extends Host {
	/**
	 * Menu item ids passed to performPanelIdentifierAction by menu(); LicenceTest uses RESET too.
	 */
	static final int RESET = 0, STOP = 1, SUSPEND = 2;

	@Test
	public void resetSuspendAndStop() throws Exception {
		gameInFront();
		ActivityController<GameCIH> main = launch();
		openDialog();
		searchNumber("41");
		menu(RESET);
		// After the reset, the dialog shows the game label and all three options again.
		assertEquals(GAME_LABEL, text(dialog()));
		assertEquals(asList("Input Number", "Low Level Analysis", "Input Name"), rows(R.id.list));

		// A suspended game does not move: Same keeps every cell.
		menu(SUSPEND);
		clickRow(R.id.list, 1);
		searched();
		dialog().findViewById(R.id.same).performClick();
		searched();
		assertEquals("320 Found\n200 List", text(dialog()));

		menu(STOP);
		// Stop returns only once the toolbar is gone and no controller process is left.
		until(() -> toolbar() == null && controllers() == 0);
		assertNull(dialog());
		assertTrue(main.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
