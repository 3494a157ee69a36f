/*
 * Drives one shared game through the prologue boss fight, the task page, a quest chain and a boss
 * zone. The game is started once in start and stopped once in stop. The tests run in name order,
 * and each begins where the one before left the game: a_ ends in the town that b_ and c_ use, and
 * c_ leaves quest stage 15 before d_ enters its zone. Game state is read and written only through
 * Phone's reflective paths, so a renamed field shows up at run time as a timeout or a reflection
 * exception.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Dialogs, the prologue, the task page and the quests of the town; one game for the class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		// newGamePaid returns only once the game screen runs with its set-up finished, so a_
		// begins inside the prologue.
		Phone.newGamePaid();
	}

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * While the dialog object is missing, the path read throws, and waitUntil counts that as not
	 * yet true.
	 */
	static boolean dialogOpen() throws Exception {
		return (Boolean) Phone.get("GameScreen.instance.dialog.dialogOpen");
	}

	/**
	 * Scans the bag slot by slot and returns at the first slot whose itemId matches; an empty bag
	 * gives false.
	 */
	static boolean inBag(int itemId) throws Exception {
		for (Object slot : (Vector) Phone.get("CharacterData.items")) {
			if ((Integer) Phone.field(slot.getClass(), "itemId").get(slot) == itemId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits for an idle quest HUD (hudState -1) and walks to the NPC's x on y 170. It then needs
	 * sceneId above 0 within 3 s before pressing FIRE, so a walk that stops short fails the test
	 * there.
	 */
	static void talkTo(int npcX) throws Exception {
		Phone.waitUntil("free to act", 10000, () -> Phone.num("GameScreen.instance.questHud.hudState") == -1);
		Phone.walkTo(npcX, 170);
		Phone.waitUntil("next to someone", 3000, () -> Phone.num("GameScreen.instance.questHud.sceneId") > 0);
		Phone.press(Phone.FIRE);
	}

	/** Enters a zone as its exit does, with harmless enemies. */
	static void enterZone(int x, int y, int zone, int... spawns) throws Exception {
		// The spawn list is written before the zone is entered, and the count passed is its
		// length: enterZone(52, 208, 34, 0, 3, 0, 3, 0, 3, 0, 3) sets eight ids and passes 8.
		Phone.set("GameScreen.instance.spawnIds", spawns);
		Phone.call("GameScreen.instance", "enterZoneWithLoading", x, y, zone, spawns.length, true);
		// Each sprite present after the call gets stats[0] zeroed and hp set to 1.
		for (Object e : (Vector) Phone.get("GameScreen.instance.sprites")) {
			((int[]) Phone.field(e.getClass(), "stats").get(e))[0] = 0;
			Phone.field(e.getClass(), "hp").set(e, 1);
		}
	}

	@Test
	public void a_prologueDialogsAndReset() throws Exception {
		// Each poll holds RIGHT in zone 100 and DOWN elsewhere for 300 ms. It also refills
		// stats[9] (HP) to 9500, so the player survives the walk to zone 102.
		Phone.waitUntil("the boss room", 60000, () -> {
			Phone.hold(Phone.num("GameScreen.currentZone") == 100 ? Phone.RIGHT : Phone.DOWN, 300);
			Phone.stats()[9] = 9500;
			return Phone.num("GameScreen.currentZone") == 102;
		});
		Phone.waitUntil("the dialog", 3000, () -> dialogOpen());
		assertEquals(333, Phone.num("GameScreen.instance.dialog.lineIndex"));
		// the game waits while the dialog is open
		Object boss = Phone.enemy(0);
		int bossX = (Integer) Phone.field(boss.getClass(), "worldX").get(boss);
		Thread.sleep(500);
		// An unchanged worldX after 500 ms shows the boss stood still while the dialog was open.
		assertEquals(bossX, Phone.field(boss.getClass(), "worldX").get(boss));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.dialog.pageIndex", 1);
		Phone.waitUntil("the dialog closes", 10000, () -> {
			Phone.press(Phone.FIRE);
			return !dialogOpen();
		});
		// the boss at half health starts the script: dialog 334, the forced skill, dialog 350, then five years before
		Phone.field(boss.getClass(), "hp").set(boss, 100500);
		// FIRE is pressed on every poll to page through the scripted dialogs until questStage
		// reaches 101 or more.
		Phone.waitUntil("dialog 334", 20000, () -> {
			Phone.press(Phone.FIRE);
			return Phone.num("CharacterData.questStage") >= 101;
		});
		Phone.waitUntil("the town", 60000, () -> {
			Phone.press(Phone.FIRE);
			return Phone.num("GameScreen.currentZone") == 20 && Phone.num("GameScreen2.instance.state") == 2;
		});
		// After the prologue the character is reset: questStage 0, level 0, HP 200 and an empty
		// weapon slot (itemId -1).
		assertEquals(0, Phone.num("CharacterData.questStage"));
		assertEquals(0, Phone.stats()[0]);
		assertEquals(200, Phone.stats()[9]);
		Object weapon = ((Object[]) Phone.get("MenuScreen.equipSlots"))[0];
		assertEquals(-1, Phone.field(weapon.getClass(), "itemId").get(weapon));
	}

	@Test
	public void b_zeroShowsTheTasks() throws Exception {
		Phone.waitUntil("free to act", 10000, () -> Phone.num("GameScreen.instance.questHud.hudState") == -1);
		// The char '0' is sent as its key code 48.
		Phone.press('0');
		Phone.expect("GameScreen.instance.pauseMenu.state", 0);
		Phone.expect("GameScreen.instance.pauseMenu.pageIndex", 3);
		Phone.expect("GameScreen.instance.questHud.questText", "无任务");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect("GameScreen.instance.pauseMenu.state", -1);
	}

	@Test
	public void c_questTakenDropCountedAndHandedIn() throws Exception {
		// 谛帕 gives the first quest, a potion and the first skill; the notice saves the game
		talkTo(160);
		Phone.expect("CharacterData.questIndex", 1);
		assertTrue(((String) Phone.get("GameScreen.instance.questHud.questText")).startsWith("谛帕:"));
		assertTrue(inBag(119));
		assertEquals(1, Phone.num("CharacterData.equipFlag0"));
		Phone.waitUntil("saved", 5000, () -> (Boolean) Phone.call("GameScreen.instance.saveManager", "hasPlayerRecord"));
		Phone.waitUntil("the notices hide", 10000, () -> !(Boolean) Phone.get("CharacterData.messageShown")
				&& ((Vector) Phone.get("CharacterData.pendingMessages")).isEmpty());
		// later in the chain: the blue scales handed to 卢卡 open the gem quest
		Phone.set("CharacterData.questStage", 12);
		Phone.set("CharacterData.questIndex", 16);
		for (int i = 0; i < 5; i++) {
			Phone.call("GameScreen.instance.questHud", "addItem", 126);
		}
		talkTo(240);
		Phone.expect("CharacterData.questStage", 13);
		assertFalse(inBag(126));
		// forest 2-1: each kill may drop the gem into the bag
		enterZone(52, 208, 34, 0, 3, 0, 3, 0, 3, 0, 3);
		// FIRE is pressed until a kill's drop moves questStage to 14.
		Phone.waitUntil("the gem", 30000, () -> {
			Phone.press(Phone.FIRE);
			return Phone.num("CharacterData.questStage") == 14;
		});
		assertTrue(inBag(127));
		// Returns to the town at (480, 200) with a spawn count of 0 and false as the last
		// argument, unlike enterZone.
		Phone.call("GameScreen.instance", "enterZoneWithLoading", 480, 200, 20, 0, false);
		talkTo(240);
		Phone.expect("CharacterData.questStage", 15);
		assertTrue(inBag(7));
		assertFalse(inBag(127));
		assertEquals(1, Phone.num("CharacterData.equipFlag1"));
	}

	@Test
	public void d_clearedBossZoneReturnsToTown() throws Exception {
		enterZone(36, 200, 7, 46);
		Phone.waitUntil("the boss dies", 20000, () -> {
			// HP is refilled to 200 on each poll so the player outlasts the fight; the loop ends
			// when no sprite is left.
			Phone.stats()[9] = 200;
			Phone.press(Phone.FIRE);
			return ((Vector) Phone.get("GameScreen.instance.sprites")).isEmpty();
		});
		// Nothing here moves the player, so reaching zone 20 shows the emptied zone leads back to
		// town by itself.
		Phone.waitUntil("the town", 10000, () -> Phone.num("GameScreen.currentZone") == 20);
	}
}
