/*
 * Changes the game's speed from the toolbar and checks that the score moves faster. It then checks
 * that the lite timer puts the speed back to 1 after 15 simulated seconds.
 */
package com.symero.gamecih2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

public class SpeedTest extends Host {
	private static String speed() {
		return ((TextView)toolbar().findViewById(R.id.speed_text)).getText().toString();
	}

	@Test
	public void speedChangesTheGameInFrontUntilTheLiteTimerPutsItBack() throws Exception {
		gameInFront();
		launch();
		openDialog();
		searchNumber("41");
		dialog().findViewById(R.id.tb).performClick();
		until(() -> toolbar() != null);

		clickToolbar(R.id.menu);
		// One step down from 1 shows 0.83; after the reset, three steps up show 2.
		clickToolbar(R.id.speed_decrease);
		assertEquals("0.83", speed());
		clickToolbar(R.id.speed_reset);
		assertEquals("1", speed());
		for (int i = 0; i < 3; i++) clickToolbar(R.id.speed_increase);
		assertEquals("2", speed());

		// At twice the speed the score moves two steps before the search.
		openDialog();
		// At twice the speed the score goes from 41 to 43 before this search.
		searchNumber("43");
		assertTrue(rows(R.id.found_list).contains("score: 43"));

		dialog().findViewById(R.id.tb).performClick();
		until(() -> toolbar() != null);
		// 15 simulated seconds let the lite timer restore the normal speed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		until(() -> speed().equals("1"));
		openDialog();
		searchNumber("44");
		assertTrue(rows(R.id.found_list).contains("score: 44"));
	}
}
