/*
 * Callbacks every screen implements: setup, update, drawing, key press and release, and freeing
 * its resources.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 一个画面（LOGO、菜单、过场、游戏）：GameScreen2 切换并驱动它。
 */
public interface Screen {

	void init();

	void update();

	void paint(Graphics g);

	void onKeyPressed(int keyMask);

	void onKeyReleased(int keyMask);

	void releaseResources();
}
