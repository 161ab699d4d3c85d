/*
 * Searches fields by the name "score", then asks for the fields related to the first one. That
 * second answer is read through a pipe cut to two bytes a read, so names must be joined across
 * short reads.
 */
package com.symero.gamecih2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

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

		// The controller's pipe may hand the names on in pieces: here two bytes a read.
		Field read = MyADialog.class.getDeclaredField("my_read");
		read.setAccessible(true);
		read.set(null, new DataInputStream(new FilterInputStream((InputStream)read.get(null)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 2));
			}
		}));
		// Clicking the score row and pressing OK asks for every field of its object; by then the
		// score has moved to 42.
		clickRow(R.id.found_list, 0);
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		searched();
		assertEquals("4 Found", text(dialog()));
		assertEquals(asList("score: 42", "lives: 3", "level: 7", "power: 22"), rows(R.id.found_list));
	}
}
