import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** Enemies and combat, in the prologue's first zone with the level-70 kit; one game for the class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

	/**
	 * The methods share one game and run in name order, each starting from what the one before
	 * left.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.newGamePaid();
	}

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * Private Enemy fields such as worldX are read by reflection.
	 */
	static int of(Object enemy, String field) throws Exception {
		return ((Number) Phone.field(enemy.getClass(), field).get(enemy)).intValue();
	}

	static void set(Object enemy, String field, int value) throws Exception {
		Phone.field(enemy.getClass(), field).set(enemy, value);
	}

	static Vector enemies() throws Exception {
		return (Vector) Phone.get("GameScreen.instance.sprites");
	}

	/** Keeps the enemies other than the given one alive, so a victim of the first type is left for each round. */
	static void spare(Object victim) throws Exception {
		// 42000 hp outlasts any test, and a drop below it marks a real hit.
		for (Object e : enemies()) {
			if (e != victim && of(e, "state") != 5) {
				set(e, "hp", 42000);
			}
		}
	}

	static int player() throws Exception {
		return Phone.num("GameScreen.instance.player.state");
	}

	/** Keeps the player alive while a test needs him. */
	static void heal() throws Exception {
		// stats()[9] is HP, [10] is MP, [11] is EXP and [0] is level.
		Phone.stats()[9] = 9500;
	}

	/** Stores a stat until it holds or falls below: at the maximum, each frame's clamp may write over a store made meanwhile. */
	static void store(int index, int value) throws Exception {
		Phone.waitUntil("stat " + index + " set", 2000, () -> {
			Phone.stats()[index] = value;
			Thread.sleep(100);
			return Phone.stats()[index] <= value;
		});
	}

	@Test
	public void a_enemiesComeAndHit() throws Exception {
		Object enemy = Phone.enemy(0);
		int distance = Math.abs(of(enemy, "worldX") - Phone.num("RoleController.originX"));
		Phone.waitUntil("an enemy comes near", 10000, () -> Math.abs(of(enemy, "worldX") - Phone.num("RoleController.originX")) < distance);
		Phone.waitUntil("the player is hit", 15000, () -> Phone.stats()[9] < 9500);
		assertEquals(8, enemies().size());
		heal();
	}

	@Test
	public void b_attackComboDamageDeathAndExp() throws Exception {
		// 28 px is the reach at which an enemy turns to attack.
		Phone.waitUntil("an enemy in reach", 10000, () -> {
			for (Object e : enemies()) {
				if (Math.abs(of(e, "worldX") - Phone.num("RoleController.originX")) <= 28) {
					return true;
				}
			}
			return false;
		});
		heal();
		Phone.waitUntil("the combo goes on", 10000, () -> {
			heal();
			spare(null);
			Phone.press(Phone.FIRE);
			return Phone.num("GameScreen.instance.player.subState") == 21;
		});
		Phone.waitUntil("a hit", 10000, () -> {
			for (Object e : enemies()) {
				if (of(e, "state") == 4 && of(e, "lastDamage") > 0 && of(e, "hp") < 42000) {
					return true;
				}
			}
			spare(null);
			Phone.press(Phone.FIRE);
			return false;
		});
		// kill one of the first type (3500 EXP), then another with double EXP owned
		for (int round = 1; round <= 2; round++) {
			// tradeStep 0 gives single EXP and 1 gives double. Round 2 counts each kill twice, so
			// a 3500 EXP victim gives 7000.
			Phone.set("MenuScreen.tradeStep", (byte) (round - 1));
			int exp = Phone.stats()[11];
			Vector before = new Vector(enemies());
			Object victim = null;
			for (Object e : enemies()) {
				if (of(e, "typeId") == 47 && of(e, "state") != 5 && victim == null) {
					victim = e;
				}
			}
			set(victim, "hp", 1);
			Object v = victim;
			Phone.waitUntil("the enemy dies", 20000, () -> {
				heal();
				spare(v);
				if (of(v, "state") != 5) {
					// The player stands 20 px beside the victim, the same spacing enemies keep.
					Phone.walkTo(of(v, "worldX") + (of(v, "worldX") > Phone.num("RoleController.originX") ? -20 : 20), of(v, "worldY"));
					Phone.press(Phone.FIRE);
				}
				// The round ends only when the victim leaves the sprite list, because EXP is
				// counted from removed enemies.
				return !enemies().contains(v);
			});
			int gained = 0;
			for (Object e : before) {
				// Other enemies may die meanwhile, so every enemy that is gone is counted.
				gained += enemies().contains(e) ? 0 : ((int[]) Phone.field(e.getClass(), "stats").get(e))[8];
			}
			assertEquals(exp + gained * round, Phone.stats()[11]);
			assertTrue(gained >= 3500);
		}
		// This goes back to single EXP for the later tests.
		Phone.set("MenuScreen.tradeStep", (byte) 0);
	}

	@Test
	public void c_levelUpWhenTheBarFills() throws Exception {
		heal();
		Phone.stats()[0] = 10;
		// The EXP is 5 past the level-10 threshold, so the player reaches level 11 with 5 left
		// over. HP 100 makes the refill to the maximum visible.
		Phone.stats()[11] = (Integer) Phone.call("RoleController", "getExpRequired", 10) + 5;
		Phone.stats()[9] = 100;
		Phone.waitUntil("level 11", 3000, () -> Phone.stats()[0] == 11);
		// the rest carries over (other enemies may die meanwhile: 3500 each)
		assertEquals(5, Phone.stats()[11] % 3500);
		assertEquals(Phone.num("RoleController.maxHealth"), Phone.stats()[9]);
		Phone.expect("GameScreen.instance.questHud.questText", "等级提升");
		Phone.stats()[11] = 0;
		// Level goes back to 70 so the kit stays usable.
		Phone.stats()[0] = 70;
		Thread.sleep(200);
	}

	@Test
	public void d_skillsCostMpAndCoolDown() throws Exception {
		heal();
		store(10, 1000);
		Phone.pressUntil('1', "the skill", 5000, () -> player() == 26);
		// The slot-1 skill (state 26) costs 60 MP.
		assertEquals(1000 - 60, Phone.stats()[10]);
		assertTrue((Boolean) Phone.get("GameScreen.instance.player.castingA"));
		Phone.waitUntil("the skill ends", 10000, () -> player() == 0);
		int cooling = Phone.num("GameScreen.instance.skillBar.cooldown0");
		assertTrue(cooling < 500);
		// after the dash the player walks again
		int x = Phone.num("RoleController.originX");
		Phone.waitUntil("the player walks", 5000, () -> {
			Phone.hold(Phone.RIGHT, 200);
			return Phone.num("RoleController.originX") != x;
		});
		// on cooldown: no second cast
		Phone.press('1');
		Thread.sleep(300);
		assertTrue(player() != 26);
		// without enough MP: no cast
		heal();
		// 10 MP is too little for the '9' skill, and MP must stay unchanged.
		Phone.stats()[10] = 10;
		Phone.press('9');
		Thread.sleep(300);
		assertTrue(player() != 28);
		assertEquals(10, Phone.stats()[10]);
		// enough MP: the slot-3 skill casts, and one of its frames damages an enemy in reach
		Phone.stats()[10] = 1000;
		Phone.pressUntil('9', "the skill", 5000, () -> player() == 28);
		Phone.waitUntil("the skill ends", 10000, () -> player() == 0);
	}

	@Test
	public void e_skillFiveCastsWithTheCooldownTheMenuGives() throws Exception {
		heal();
		((byte[]) Phone.get("MenuScreen.forgeSlots"))[2] = 5;
		Phone.stats()[22] = 1;
		Phone.set("GameScreen.instance.skillBar.cooldown2",
				Phone.call("GameScreen.instance.player", "getCooldown", 5));
		Phone.pressUntil('7', "the skill", 5000, () -> player() == 23);
		Phone.waitUntil("the skill ends", 15000, () -> player() != 23);
	}

	@Test
	public void f_potionsOnStarAndPound() throws Exception {
		heal();
		// All enemies move to x 560, out of reach, so hits don't skew the potion checks.
		for (Object e : enemies()) {
			set(e, "worldX", 560);
		}
		Phone.call("GameScreen.instance.questHud", "addItem", 119);
		Phone.call("GameScreen.instance.questHud", "addItem", 122);
		Phone.waitUntil("both potions on the quick bar", 2000, () -> Phone.num("GameScreen.instance.questHud.leftSlot") >= 0
				&& Phone.num("GameScreen.instance.questHud.rightSlot") >= 0);
		store(9, 5000);
		Phone.stats()[10] = 100;
		// Item 119 restores 200 HP (5000 to 5200) and 122 restores 100 MP, and both bottles are
		// used up.
		Phone.pressUntil('*', "healed", 3000, () -> Phone.stats()[9] == 5200);
		Phone.pressUntil('#', "mana", 3000, () -> Phone.stats()[10] == 200);
		assertEquals(0, ((Vector) Phone.get("CharacterData.items")).size());
	}

	@Test
	public void g_deathReviveAndGameOver() throws Exception {
		if (enemies().isEmpty()) {
			Phone.call("GameScreen.instance", "spawnEnemies", 8);
		}
		Phone.stats()[9] = 1;
		// screenMode 1 is the death prompt.
		Phone.waitUntil("the death prompt", 20000, () -> Phone.num("GameScreen.screenMode") == 1);
		assertEquals(5, player());
		Phone.expect("GameScreen.instance.questHud.questText", "赛咖罗倒下了,发送一条短信即可满血复活,信息费2元,是否复活?");
		// The first revive send is refused, and the prompt stays.
		Phone.press(Phone.FIRE);
		Phone.waitUntil("发送失败", 3000, () -> "发送失败".equals(Phone.get("GameScreen.instance.questHud.questText")));
		Phone.expect("GameScreen.screenMode", 1);
		Connection.setAccepting(true);
		Phone.stats()[10] = 0;
		Phone.press(Phone.FIRE);
		Phone.waitUntil("revived", 3000, () -> "赛咖罗已复活".equals(Phone.get("GameScreen.instance.questHud.questText")));
		Connection.setAccepting(false);
		assertTrue(player() != 5);
		assertTrue(Phone.stats()[9] > 5000);
		assertEquals(Phone.num("RoleController.maxMana"), Phone.stats()[10]);
		// A revive saves the player record.
		assertTrue((Boolean) Phone.call("GameScreen.instance.saveManager", "hasPlayerRecord"));
		if (enemies().isEmpty()) {
			Phone.call("GameScreen.instance", "spawnEnemies", 8);
		}
		store(9, 1);
		Phone.waitUntil("the death prompt", 20000, () -> Phone.num("GameScreen.screenMode") == 1);
		// Declining the revive ends the game and returns to the title menu.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitUntil("游戏结束", 3000, () -> "游戏结束".equals(Phone.get("GameScreen.instance.questHud.questText")));
		Phone.waitUntil("the title menu", 5000, () -> Phone.get("GameScreen2.instance.currentScreen") == Phone.get("MenuScreen2.instance"));
		Phone.expect("GameState.nextStateId", 3);
	}
}
