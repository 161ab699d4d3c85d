/*
 * Searches 106, then edits a 1-byte row whose field is held by the lite countdown and whose input
 * stops at 255. It then checks that the new value shows in the row and that a search for it finds
 * only that cell.
 */
package com.symero.gamecih2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;

public class ModifyTest extends Host {
	@Test
	public void aModifiedValueShowsAndIsFoundAgainUnderItsNewValue() throws Exception {
		gameInFront();
		launch();
		openDialog();
		searchNumber("106");
		assertEquals("4 Found", text(dialog()));

		// A 1-byte row: the lite countdown holds the field, then digits past 255 are refused.
		clickRow(R.id.found_list, 0);
		AlertDialog prompt = alert();
		EditText field = find(prompt.getWindow().getDecorView(), EditText.class);
		assertFalse(field.isEnabled());
		// Six simulated seconds run the countdown out and free the field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(field.isEnabled());
		type("256");
		// Keys go in one at a time, so the filter refuses the third digit once 256 would pass one
		// byte's 255, leaving 25.
		assertEquals("25", field.getText().toString());
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		// The test expects the row to read 25 after the negative button.
		assertEquals("40010020: 25", rows(R.id.found_list).get(0));

		searchNumber("25");
		assertEquals(asList("40010020: 25"), rows(R.id.found_list));
	}
}
