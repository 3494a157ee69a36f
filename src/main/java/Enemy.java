import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor {
	int typeId, state, hp, lastDamage, rollValue, hitTimer, aiTimer, frameIndex, flip, drawRight, facing, playerDeltaX;
	boolean hitFlag, dropChecked;
	int[] stats = new int[9];
	int attackX, attackY, attackW, attackH, bodyX, bodyY, bodyW, bodyH;

	public Enemy(GameScreen game, int index, int typeId) {
		super(game);
		this.typeId = typeId;
	}

	void init(int x, int y, int speed, int facing, int state, int attack, int level, int hp, int exp) {
	}

	void updateAi(int typeId) {
	}

	void updateMotion(int typeId) {
	}

	void move(int dx, int dy) {
	}

	void knockBack(int facing, int distance) {
	}

	void prepareDraw() {
	}

	void drawHpBar(Graphics g) {
	}
}
