/*
 * Drives the game's floating toolbar dialog under Robolectric through menu toggling, gravity
 * flipping, collapsing and reopening, then the "GameCIH Home" and "Stop GameCIH" options, checking
 * visible panels, window gravity and the controller count.
 */
package com.symero.gamecih2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ToolbarTest extends Host {
	@Test
	public void menuGravityExitAndOptions() throws Exception {
		gameInFront();
		ActivityController<GameCIH> main = launch();
		Dialog tb = toolbar();
		// Each menu press swaps the speed and option panels, so the second press shows options.
		clickToolbar(R.id.menu);
		assertTrue(visible(tb, R.id.speed_layout));
		assertFalse(visible(tb, R.id.option_layout));
		clickToolbar(R.id.menu);
		assertTrue(visible(tb, R.id.option_layout));
		assertFalse(visible(tb, R.id.speed_layout));

		// Gravity alternates between bottom-left and top-left on each press.
		clickToolbar(R.id.gravity);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, tb.getWindow().getAttributes().gravity);
		clickToolbar(R.id.gravity);
		assertEquals(Gravity.TOP | Gravity.LEFT, tb.getWindow().getAttributes().gravity);

		clickToolbar(R.id.exit);
		assertTrue(visible(tb, R.id.tb_layout));
		assertFalse(visible(tb, R.id.menu_layout));
		clickToolbar(R.id.tb);
		assertTrue(visible(tb, R.id.option_layout));

		// GameCIH Home starts GameCIH again, which shows the toolbar and starts nothing twice.
		long controllers = controllers();
		option("GameCIH Home");
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertEquals(GameCIH.class.getName(), home.getComponent().getClassName());
		openDialog().findViewById(R.id.back).performClick();
		until(() -> toolbar() == null);
		// The home intent goes to the running activity, so the controller count must stay
		// unchanged.
		main.newIntent(home);
		until(() -> toolbar() != null);
		assertEquals(controllers, controllers());

		option("Stop GameCIH");
		// Stopping must remove the toolbar, drop controllers to zero and finish the activity.
		until(() -> toolbar() == null && controllers() == 0 && main.get().isFinishing());
	}
}
