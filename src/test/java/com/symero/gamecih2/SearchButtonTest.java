/*
 * Opens the dialog over the game in front. Its toolbar button closes it and brings the toolbar
 * back, while Back closes it and leaves the toolbar hidden.
 */
package com.symero.gamecih2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;

import org.junit.Test;

public class SearchButtonTest extends Host {
	@Test
	public void searchButtonOpensTheDialogOverTheGameInFront() throws Exception {
		gameInFront();
		launch();
		assertEquals(GAME_LABEL, text(openDialog()));
		assertEquals(asList("Input Number", "Low Level Analysis", "Input Name"), rows(R.id.list));
		// The toolbar is hidden while the dialog shows.
		assertNull(toolbar());

		// Its own toolbar button closes it and shows the toolbar again; Back closes it alone.
		dialog().findViewById(R.id.tb).performClick();
		until(() -> toolbar() != null);
		assertNull(dialog());
		// With GameCIH itself in front, the dialog reports No Top Window.
		inFront(new ComponentName(app(), GameCIH.class));
		assertEquals("No Top Window", text(openDialog()));
		dialog().findViewById(R.id.back).performClick();
		until(() -> dialog() == null);
		assertNull(toolbar());
	}
}
