/*
 * Checks that the full mode depends on the key package. Without a key, or with a key signed
 * differently from the app, the dialog text stays white and a 1-byte row's field waits for the
 * lite countdown. Once the key has the app's signature, the text turns red and the field is free
 * at once.
 */
package com.symero.gamecih2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class LicenceTest extends Host {
	/**
	 * The key is installed under the package name the app checks, and the dialog is then reset.
	 * The test expects the colour to follow the key only after that reset.
	 */
	private static void installKey(String signature) {
		PackageInfo key = new PackageInfo();
		key.packageName = "com.symero.gamecih2.key";
		key.applicationInfo = new ApplicationInfo();
		key.applicationInfo.packageName = key.packageName;
		key.signatures = new Signature[] { new Signature(signature) };
		shadowOf(app().getPackageManager()).installPackage(key);
		menu(MenuTest.RESET);
	}

	/** Whether a 1-byte row's field is held by the lite countdown. */
	private static boolean liteCountdown() {
		searchNumber("106");
		clickRow(R.id.found_list, 0);
		// A disabled field right after the click means the countdown is holding it.
		boolean held = !find(alert().getWindow().getDecorView(), EditText.class).isEnabled();
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		menu(MenuTest.RESET);
		return held;
	}

	private static int color() {
		return ((TextView)dialog().findViewById(R.id.text)).getCurrentTextColor();
	}

	@Test
	public void onlyAKeyAppSignedAsThisAppMakesItFull() throws Exception {
		gameInFront();
		launch();
		openDialog();
		assertEquals(Color.WHITE, color());
		assertTrue(liteCountdown());

		// The app's own package gets the signature "c0ffee", so a key signed "badbad" fails
		// checkSignatures and one signed "c0ffee" passes.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] { new Signature("c0ffee") };
		installKey("badbad");
		assertEquals(Color.WHITE, color());

		installKey("c0ffee");
		assertEquals(Color.RED, color());
		assertTrue(!liteCountdown());
	}
}
