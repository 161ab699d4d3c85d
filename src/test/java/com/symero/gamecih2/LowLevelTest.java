/*
 * Starts a Low Level Analysis and narrows its cells with the dialog's comparison buttons as the
 * game moves. Each step is checked against the counts in the dialog text.
 */
package com.symero.gamecih2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LowLevelTest extends Host {
	private static void click(int id) {
		dialog().findViewById(id).performClick();
		searched();
	}

	@Test
	public void sameNotLargerAndSmallerNarrowTheListAsTheGameMoves() throws Exception {
		gameInFront();
		launch();
		openDialog();
		// Row 1 of the option list is Low Level Analysis.
		clickRow(R.id.list, 1);
		searched();
		// 320 cells match but only 200 are listed, so the text gives both counts.
		assertEquals("320 Found\n200 List", text(dialog()));
		assertEquals(200, rows(R.id.found_list).size());
		assertTrue(visible(dialog(), R.id.button_layout));

		// Not keeps the cells that changed (320 to 127), and Smaller then leaves 65.
		click(R.id.not);
		assertEquals("127 Found", text(dialog()));
		click(R.id.small);
		assertEquals("65 Found", text(dialog()));
		assertTrue(rows(R.id.found_list).contains("hp: 497"));
		assertFalse(rows(R.id.found_list).toString().contains("score"));

		// The reset starts a new analysis, so Larger works on all 320 cells again.
		menu(MenuTest.RESET);
		clickRow(R.id.list, 1);
		searched();
		click(R.id.large);
		assertEquals("62 Found", text(dialog()));
		assertTrue(rows(R.id.found_list).contains("score: 45"));
		click(R.id.same);
		assertEquals("0 Found", text(dialog()));
	}
}
