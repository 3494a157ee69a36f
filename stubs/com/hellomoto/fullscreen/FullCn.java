/*
 * Stand-in for the handset's full-screen canvas (com.hellomoto.fullscreen.FullCn),
 * which the phone's firmware supplies and which is not available here.
 * A plain MIDP Canvas that hands every key code, unchanged, to KEYPRESSED / KEYRELEASED.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

	protected void keyPressed(int keyCode) {
		KEYPRESSED(keyCode);
	}

	protected void keyReleased(int keyCode) {
		KEYRELEASED(keyCode);
	}

	protected abstract void KEYPRESSED(int keyCode);

	protected abstract void KEYRELEASED(int keyCode);
}
