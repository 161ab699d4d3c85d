package com.symero.gamecih2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchButtonTest {
	@After
	public void tearDown() {
		Host.end();
	}

	@Test
	public void searchButtonOpensTheDialogOverTheGame() throws Exception {
		Host.gameInFront();
		Host.launch();
		Host.clickToolbar(R.id.search);
		Host.until(() -> Host.dialog() != null);
		assertEquals(Host.GAME_LABEL, Host.text(Host.dialog()));
		assertEquals(Arrays.asList("Input Number", "Low Level Analysis", "Input Name"), Host.rows(R.id.list));
	}
}
