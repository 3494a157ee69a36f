/**
 * Serves as the base type for game objects. Each actor holds its own position in posX and posY,
 * but the camera offset and the long list of player statistics are static. That means there is one
 * camera and one set of stats, shared by every Actor and by any code that reads them through the
 * class. Callers move an actor with movePos and shift the shared view with moveCamera or
 * setCamera. The STATE_ byte constants are numeric state codes. Their values skip 2, 7 to 9 and 14
 * to 19, so they do not form a dense index range.
 */
public abstract class Actor {

	public Actor(GameScreen g) {
		game = g;
	}

	int getCameraX() {
		return cameraX;
	}

	int getCameraY() {
		return cameraY;
	}

	int getPosX() {
		return posX;
	}

	int getPosY() {
		return posY;
	}

	/**
	 * This is an instance method, but it changes the static camera fields, so a call on any actor
	 * moves the view for all of them. dx and dy are added with no bounds check.
	 */
	public void moveCamera(int dx, int dy) {
		cameraX += dx;
		cameraY += dy;
	}

	public void movePos(int dx, int dy) {
		posX += dx;
		posY += dy;
	}

	/**
	 * Places the camera so the world point (worldX, worldY) sits at offset (centerX, centerY) from
	 * the camera origin. For example, worldX 300 and centerX 120 give cameraX 180, and 300 minus
	 * 180 puts the point back at 120.
	 */
	public static void setCamera(int worldX, int worldY, int centerX, int centerY) {
		cameraX = worldX - centerX;
		cameraY = worldY - centerY;
	}

	GameScreen game;

	public static int cameraX;

	public static int cameraY;

	public int posX;

	public int posY;

	public int step;

	int animState;

	int direction = -1;

	boolean facingLeft;

	public static final byte STATE_STAND = 0;

	public static final byte STATE_WALK = 1;

	public static final byte STATE_JUMP = 3;

	public static final byte STATE_FALL = 4;

	public static final byte STATE_HURT = 5;

	public static final byte STATE_DIE = 6;

	public static final byte STATE_ATTACK = 10;

	public static final byte STATE_BLOCK = 11;

	public static final byte STATE_CAST = 12;

	public static final byte STATE_RUN = 13;

	public static final byte STATE_IDLE2 = 20;

	public static final byte STATE_GUARD = 21;

	public static final byte STATE_DODGE = 22;

	public static final byte STATE_SPECIAL = 23;

	public static final byte STATE_STUN = 24;

	public static final byte STATE_KNOCKED = 25;

	public static final byte STATE_RECOVER = 26;

	public static final byte STATE_CHARGE = 27;

	public static final byte STATE_SWIM = 28;

	public static final byte STATE_CLIMB = 29;

	public static final byte STATE_LAND = 30;

	public static final byte STATE_SLIDE = 31;

	public static final byte STATE_TAUNT = 32;

	public static final byte STATE_VICTORY = 33;

	public static final byte STATE_SIT = 34;

	public static final byte STATE_SHOOT = 35;

	public static final byte STATE_RELOAD = 36;

	public static final byte STATE_EXIT = 37;

	public static final byte STATE_ROLL = 38;

	/**
	 * fontHeight and the stat fields below are static, so writing health or gold through one actor
	 * changes the value every other actor and caller sees.
	 */
	public static int fontHeight;

	public static int maxHealth;

	public static int health;

	public static int maxMana;

	public static int mana;

	public static int attack;

	public static int defense;

	public static int speed;

	public static int agility;

	public static int luck;

	public static int intellect;

	public static int stamina;

	public static int critRate;

	public static int reach;

	public static int blockRate;

	public static int evade;

	public static int range;

	public static int weight;

	public static int level;

	public static int exp;

	public static int gold;

	public static int ammo;

	public static int armor;

	public static int resist;

	public static int allStats[] = { maxHealth, maxMana, health, mana, attack, defense, speed, agility, luck,
			intellect, stamina, critRate, reach, blockRate, evade, range, weight, level, exp, gold, ammo, armor, resist };

	int primaryStats[] = { maxHealth, maxMana, health, mana, attack, defense, speed, agility, luck, intellect };

	int secondaryStats[] = { maxHealth, maxMana, health, mana, attack, defense, speed, agility, luck, intellect };

	Rect bodyBox;

	Rect attackBox;

	public static int frameDelayCounter;

	public static int spriteCount;

	public static int sceneId;

	public static int exitId;

	public static int skillPoints;

	public static int mp;

	public static int bonusDamage;

	public static int bonusDefense;

	public static int kills;

	public static int bonusSpeed;

	public static int buffTimer;

	public static int retries;

	public static int score;

	public static int deaths;

	public static int lives;

	public static int coins;

	public static int turns;

	int tick = 0;
}
