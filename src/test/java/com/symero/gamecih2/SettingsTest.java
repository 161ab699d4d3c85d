/*
 * Sets the toolbar's settings through the activity's settings dialog and checks them. The test
 * covers the defaults, the idle timeout and text alpha applied to the toolbar, the values shown
 * again on reopening, and a toolbar set not to stay on screen hiding itself after the timeout.
 */
package com.symero.gamecih2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Test;

public class SettingsTest extends Host {
	/**
	 * The settings dialog is the shown dialog that holds ok_button; null if none is shown.
	 */
	private static Dialog open(GameCIH main) {
		main.findViewById(R.id.tb_button).performClick();
		for (Dialog d : shown())
			if (d.findViewById(R.id.ok_button) != null) return d;
		return null;
	}

	/**
	 * Never is unchecked so that the timeout field is saved rather than 0.
	 */
	private static void set(Dialog d, boolean show, String alpha, String timeout) {
		((CheckBox)d.findViewById(R.id.show)).setChecked(show);
		((EditText)d.findViewById(R.id.text_alpha)).setText(alpha);
		((EditText)d.findViewById(R.id.timeout)).setText(timeout);
		((CheckBox)d.findViewById(R.id.timeout_never)).setChecked(false);
		d.findViewById(R.id.ok_button).performClick();
	}

	@Test
	public void theValuesGivenAreAppliedAndKept() throws Exception {
		GameCIH main = launch().get();
		Dialog d = open(main);
		// Defaults: shown, alpha 100 and no timeout.
		assertTrue(((CheckBox)d.findViewById(R.id.show)).isChecked());
		assertEquals("100", ((EditText)d.findViewById(R.id.text_alpha)).getText().toString());
		assertTrue(((CheckBox)d.findViewById(R.id.timeout_never)).isChecked());
		set(d, true, "50", "3");

		// After 3 seconds the toolbar falls back to its idle button, at half opacity.
		clickToolbar(R.id.menu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Dialog tb = toolbar();
		until(() -> visible(tb, R.id.tb_layout));
		assertFalse(visible(tb, R.id.menu_layout));
		// 127 is half of the full 255 image alpha, rounded down, for the 50 given.
		assertEquals(127, ((ImageButton)tb.findViewById(R.id.tb)).getImageAlpha());

		// Reopening reads the saved preferences back into the fields.
		d = open(main);
		assertEquals("50", ((EditText)d.findViewById(R.id.text_alpha)).getText().toString());
		assertEquals("3", ((EditText)d.findViewById(R.id.timeout)).getText().toString());
		assertFalse(((CheckBox)d.findViewById(R.id.timeout_never)).isChecked());
		// Not kept on screen: the toolbar hides itself.
		set(d, false, "50", "3");
		// With show off, the toolbar dismisses itself once the 3 second timeout passes.
		clickToolbar(R.id.tb);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		until(() -> toolbar() == null);
	}
}
