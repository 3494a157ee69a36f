import javax.microedition.lcdui.Graphics;

public class FlagStore {
	static int charsPerLine;
	static int holdCount;
	boolean dialogOpen;
	int pageIndex;
	int lineIndex;
	GameScreen game;

	public FlagStore(GameScreen game) {
		this.game = game;
	}

	void setFlag(int id) {
	}

	void handleDialogKey(int key) {
	}

	void update() {
	}

	void paint(Graphics g) {
	}

	void drawFlagNotice(Graphics g) {
	}
}
