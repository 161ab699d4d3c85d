package com.symero.gamecih2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Test;

public class NameSearchTest extends Host {
	@Test
	public void aNameFindsTheFieldsAndRelatedFindsTheFieldsOfItsObject() throws Exception {
		gameInFront();
		launch();
		openDialog();
		clickRow(R.id.list, 2);
		type("score");
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		searched();
		assertEquals("2 Found", text(dialog()));
		assertEquals(asList("score: 41", "scoreBonus: 50"), rows(R.id.found_list));

		clickRow(R.id.found_list, 0);
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		searched();
		assertEquals("4 Found", text(dialog()));
		assertEquals(asList("score: 42", "lives: 3", "level: 7", "power: 22"), rows(R.id.found_list));
	}
}
