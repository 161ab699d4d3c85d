/*
 * Activity base class whose get_test hook returns true unless a subclass overrides it.
 */
package com.symero.gamecih2;

public class GameCIHMyName0 extends android.app.Activity {
	protected boolean get_test() {
		return true;
	}
}
