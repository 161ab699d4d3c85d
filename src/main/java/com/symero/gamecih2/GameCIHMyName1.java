package com.symero.gamecih2;

/**
 * Extends that activity base with a packed constant, (255<<16)|(85<<8)|170 = 0xFF55AA, and an
 * instance int.
 */
public class GameCIHMyName1 extends GameCIHMyName0 {
	protected static int GAMECIH_MY_VARS = (255 << 16) | (85 << 8) | (170);
	protected int GAMECIH_MY_VAR;
}
