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

	/** Locks a row: a click, then the countdown runs out. */
	private static CheckBox lock(String row) {
		CheckBox lock = box(row);
		lock.performClick();
		assertFalse(lock.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(lock.isChecked());
		return lock;
	}

	@Test
	public void aLockHoldsTheValueUntilTheNextSearch() throws Exception {
		gameInFront();
		launch();
		openDialog();
		searchNumber("21");
		lock("power: 21");

		// Held while the game moved, then the search ended the lock, as the box shows.
		searchNumber("21");
		assertTrue(rows(R.id.found_list).contains("power: 21"));
		assertFalse(box("power: 21").isChecked());
		searchNumber("22");
		assertTrue(rows(R.id.found_list).contains("power: 22"));

		// Locked, then unlocked before the search: it moves with the game.
		lock("power: 22").performClick();
		assertFalse(box("power: 22").isChecked());
		searchNumber("23");
		assertTrue(rows(R.id.found_list).contains("power: 23"));
	}
}
