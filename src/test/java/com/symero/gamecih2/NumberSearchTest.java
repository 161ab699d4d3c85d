/*
 * Checks that an empty number sends nothing, that 41 finds seven cells, and that a second number
 * narrows them to the cells now holding 42.
 */
package com.symero.gamecih2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

public class NumberSearchTest extends Host {
	@Test
	public void aNumberFindsTheCellsHoldingItAndASecondNarrowsThem() throws Exception {
		gameInFront();
		launch();
		openDialog();
		// An empty field sends nothing: the game does not move and nothing is hooked.
		clickRow(R.id.list, 0);
		// OK with an empty field leaves the dialog on the game label.
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(GAME_LABEL, text(dialog()));

		searchNumber("41");
		assertEquals("7 Found", text(dialog()));
		assertEquals(7, rows(R.id.found_list).size());
		assertTrue(rows(R.id.found_list).contains("score: 41"));
		// After a search, Input Number is the only option left.
		assertEquals(asList("Input Number"), rows(R.id.list));

		searchNumber("42");
		assertEquals("4 Found", text(dialog()));
		// Cells without a field name are listed by hex address, named ones by field.
		assertEquals(asList("40010168: 42", "400102f8: 42", "40010488: 42", "score: 42"), rows(R.id.found_list));
	}
}
