package com.symero.gamecih2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;

public class LockTest extends Host {
	private static CheckBox box(String row) {
		ListView lv = (ListView)dialog().findViewById(R.id.found_list);
		int i = rows(R.id.found_list).indexOf(row);
		return (CheckBox)lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkbox);
	}

	@Test
	public void aLockedValueKeepsItsValueWhileTheGameMoves() throws Exception {
		gameInFront();
		launch();
		openDialog();
		searchNumber("21");
		CheckBox lock = box("power: 21");
		lock.performClick();
		assertFalse(lock.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(lock.isChecked());

		searchNumber("21");
		assertTrue(rows(R.id.found_list).contains("power: 21"));

		// Locked again after the countdown, then unlocked: it moves with the game.
		lock = box("power: 21");
		lock.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		lock.performClick();
		assertFalse(lock.isChecked());
		searchNumber("22");
		assertTrue(rows(R.id.found_list).contains("power: 22"));
	}
}
