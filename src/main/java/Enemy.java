/*
 * Runs one enemy in world coordinates. init places it and stores its stats, and updateAi picks the
 * state from the player's position and the animation progress. updateMotion then walks a chasing
 * enemy toward the player, advances the frame and fills the body and attack boxes in screen
 * coordinates. move and knockBack work as a pair: knockBack undoes the last move when canStand
 * rejects the new spot. prepareDraw computes the screen position and right edge that drawHpBar
 * needs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 敌人。状态：38 待机，1 追击，3 攻击，0 攻击后停顿，4 受击，5 死亡（终态）。
 * 动画序列同主角：0/1 站立，2/3 行走，4/5 攻击，6/7 受击，8/9 死亡（偶数朝右）。
 */
public class Enemy extends Actor {
	int typeId, state, hp, lastDamage, rollValue, hitTimer, aiTimer, frameIndex, flip, drawRight, facing, playerDeltaX;
	boolean hitFlag, dropChecked;
	int[] stats = new int[9];
	int attackX, attackY, attackW, attackH, bodyX, bodyY, bodyW, bodyH;
	// 脚底的世界坐标、满血值、上一帧的状态（状态一变动画从头播）、最近一次 move 的位移（knockBack 撤销用）
	private int worldX, worldY, maxHp, lastState, lastDx, lastDy;

	public Enemy(GameScreen game, int index, int typeId) {
		super(game);
		this.typeId = typeId;
	}

	/**
	 * Facing 12 is left and selects the odd sequences. stats[0], stats[1] and stats[8] hold
	 * attack, level and experience.
	 */
	void init(int x, int y, int speed, int facing, int state, int attack, int level, int hp, int exp) {
		worldX = x;
		worldY = y;
		step = speed;
		this.facing = facing;
		this.state = lastState = state;
		stats[0] = attack;
		stats[1] = level;
		stats[8] = exp;
		this.hp = maxHp = hp;
		hitTimer = 8;
		aiTimer = GraphicsUtil.randomRange(0, 100); // 错开各敌人的出手节奏
		flip = facing == 12 ? 1 : 0;
	}

	void updateAi(int typeId) {
		Animation ani = game.animations[typeId];
		if (ani == null) {
			return;
		}
		// Once hp reaches 0 the state stays 5, and no later branch runs.
		if (hp <= 0 || state == 5) {
			state = 5;
			return;
		}
		playerDeltaX = RoleController.originX - worldX;
		int dy = RoleController.originY - worldY;
		// 当前动作（攻击/受击）是否已播到最后一帧；状态刚被外部改写的不算
		boolean animEnd = state == lastState && frameIndex >= ani.sequenceFrames[flip].length - 1;
		if (game.player.state == 5) {
			state = 38;
		} else if (state == 38 || state == 0 && aiTimer == 0 && GraphicsUtil.randomRange(0, 1) == 0 || state == 4 && animEnd) {
			state = 1;
		} else if (state == 3 && animEnd) {
			state = 0;
		}
		if ((state == 0 || state == 1) && playerDeltaX != 0) {
			facing = playerDeltaX > 0 ? 13 : 12;
		}
		// Attacks when within 28 pixels across and within one step vertically. Example: with step
		// 3 and the player 25 pixels right and 2 below, the state becomes 3.
		if (state == 1 && Math.abs(playerDeltaX) <= 28 && Math.abs(dy) <= step) {
			state = 3;
		}
	}

	void updateMotion(int typeId) {
		Animation ani = game.animations[typeId];
		if (ani == null) {
			return;
		}
		if (state == 1) {
			// 走到主角身旁 20 像素处，x、y 各走一步，走不通的一步撤回
			int dx = RoleController.originX + (playerDeltaX > 0 ? -20 : 20) - worldX;
			int dy = RoleController.originY - worldY;
			// Moving x and y separately lets a blocked axis be undone on its own, so the enemy
			// slides along walls.
			move(Math.max(-step, Math.min(step, dx)), 0);
			knockBack(facing, step);
			move(0, Math.max(-step, Math.min(step, dy)));
			knockBack(facing, step);
		}
		// The sequence index is a base of 0, 2, 4, 6 or 8 chosen by state, plus 1 when facing
		// left. Example: attacking while facing 12 gives 5. States 0 and 38 use standing.
		flip = (state == 1 ? 2 : state == 3 ? 4 : state == 4 ? 6 : state == 5 ? 8 : 0) + (facing == 12 ? 1 : 0);
		// A new state starts at frame 0. Death stops on its last frame, and every other state
		// loops.
		if (state != lastState) {
			lastState = state;
			frameIndex = 0;
		} else if (state == 5) {
			if (frameIndex < ani.sequenceFrames[8].length - 1) {
				frameIndex++;
			}
		} else {
			frameIndex = (frameIndex + 1) % ani.sequenceFrames[flip].length;
		}
		posX = worldX - game.tileMap.getOffsetX();
		posY = worldY - game.tileMap.getOffsetY();
		Rect box = ani.getBox(flip, frameIndex);
		bodyX = box.x + posX;
		bodyY = box.y + posY;
		bodyW = box.w;
		bodyH = box.h;
		// 每次挥击只在第一个带攻击框的帧出伤害
		box = ani.getHitBox(flip, frameIndex);
		if (state == 3 && (frameIndex == 0 || ani.getHitBox(flip, frameIndex - 1).w == 0)) {
			attackX = box.x + posX;
			attackY = box.y + posY;
			attackW = box.w;
			attackH = box.h;
		} else {
			// The attack box is zero-sized on every frame except the first hitting frame of a
			// swing.
			attackX = attackY = attackW = attackH = 0;
		}
	}

	void move(int dx, int dy) {
		lastDx = dx;
		lastDy = dy;
		worldX += dx;
		worldY += dy;
	}

	// move 之后调用：出了地图或踩到不可走的图块就撤回这一步
	void knockBack(int facing, int distance) {
		if (!canStand()) {
			worldX -= lastDx;
			worldY -= lastDy;
		}
	}

	// 与 RoleController.setDirection 相同的各区域可走图块规则，外加地图边界
	private boolean canStand() {
		// Keeps 15 pixels from the left, right and bottom map edges, then tests the tile under the
		// feet against the zone's walkable set. Example: zone 25 accepts only tiles 1 and 3. Zones
		// outside every listed range accept any tile.
		if (worldX - 15 < 0 || worldX + 15 > TileMap.pixelWidth || worldY + 15 > TileMap.pixelHeight) {
			return false;
		}
		int tile = game.currentMap.getTileAt(worldX / TileMap.tileWidth, worldY / TileMap.tileHeight);
		int zone = GameScreen.currentZone;
		if (zone >= 0 && zone <= 11) {
			return tile >= 1 && tile <= 6;
		}
		if (zone >= 20 && zone <= 27) {
			return tile == 1 || tile == 3;
		}
		if (zone >= 30 && zone <= 41) {
			return tile == 1;
		}
		if (zone >= 50 && zone <= 61 || zone == 100) {
			return tile >= 43 && tile <= 47;
		}
		if (zone >= 70 && zone <= 81 || zone == 102) {
			return tile >= 1 && tile <= 8;
		}
		if (zone >= 82 && zone <= 93 || zone == 101) {
			return tile >= 78 && tile <= 86;
		}
		return true;
	}

	void prepareDraw() {
		posX = worldX - game.tileMap.getOffsetX();
		posY = worldY - game.tileMap.getOffsetY();
		int[] size = game.animations[typeId] == null ? null : game.animations[typeId].getFrameSize(flip, frameIndex);
		// Screen x of the frame's right edge. drawHpBar skips enemies whose right edge lies past
		// the screen.
		drawRight = posX + (size == null ? 0 : size[0] / 2);
	}

	void drawHpBar(Graphics g) {
		if (state == 5 || game.animations[typeId] == null || drawRight > game.host.getWidth()) {
			return;
		}
		// The bar sits 6 pixels above the top of the body box. Its red width is 20·hp/maxHp with
		// hp floored at 0, so 30 of 120 gives 5 pixels.
		int top = posY + game.animations[typeId].getBox(flip, frameIndex).y - 6;
		g.setColor(0x000000);
		g.fillRect(posX - 11, top - 1, 22, 4);
		g.setColor(0xff0000);
		g.fillRect(posX - 10, top, 20 * Math.max(hp, 0) / maxHp, 2);
	}
}
