/*
 * One game, played into the town, serves every test in the class. The tests run in name order, a_
 * to f_, so each inherits the bag, equipment, gold and settings left by the ones before it, and
 * each must end with the menu closed. The helpers read and write live fields through Phone: give
 * calls addItem on the running questHud, and equipped reads a slot's itemId by reflection. open
 * waits for unlocked keys, opens the menu and steps right to a page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The pause menu in the town after the prologue, and the super shop; one game for the whole class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.toTown();
	}

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	static int state() throws Exception {
		return Phone.num("GameScreen.instance.pauseMenu.state");
	}

	static Vector bag() throws Exception {
		return (Vector) Phone.get("CharacterData.items");
	}

	/**
	 * Returns -1 for an empty slot.
	 */
	static int equipped(int slot) throws Exception {
		Object s = ((Object[]) Phone.get("MenuScreen.equipSlots"))[slot];
		return (Integer) Phone.field(s.getClass(), "itemId").get(s);
	}

	static void give(int... ids) throws Exception {
		for (int id : ids) {
			Phone.call("GameScreen.instance.questHud", "addItem", id);
		}
	}

	/** Opens the menu on a page. */
	static void open(int page) throws Exception {
		// The menu will not open while questHud.hudState locks the keys.
		Phone.waitUntil("the menu can open", 10000, () -> Phone.num("GameScreen.instance.questHud.hudState") == -1);
		Phone.pressUntil(Phone.SOFT_LEFT, "the menu", 3000, () -> state() == 0);
		for (int i = 0; i < page; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.expect("GameScreen.instance.pauseMenu.pageIndex", page);
	}

	static void close() throws Exception {
		// Presses repeatedly because one press may back out only one level.
		Phone.pressUntil(Phone.SOFT_RIGHT, "the menu closes", 3000, () -> state() == -1);
	}

	@Test
	public void a_bagEquipUseForgeInfoDiscard() throws Exception {
		// Adds, in bag order, the wooden sword, iron sword, HP potion, gold bag and forging stone.
		// Health drops to 50 so the potion's clamp shows.
		give(0, 1, 119, 112, 113);
		Phone.stats()[9] = 50;
		int gold = Phone.num("RoleController.gold");
		Object look = Phone.get("GameScreen.instance.player.overlayAnim");
		open(0);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 1);
		// equip the wooden sword (level 0): the weapon look follows
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 14);
		Phone.press(Phone.FIRE);
		// Equipping takes the wooden sword out of the bag, so the cursor now rests on the iron
		// sword.
		Phone.waitUntil("equipped", 3000, () -> equipped(0) == 0);
		assertNotSame(look, Phone.get("GameScreen.instance.player.overlayAnim"));
		// the iron sword needs level 5
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 27);
		Phone.expect("GameScreen.instance.pauseMenu.titleText", "等级不足");
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 1);
		// the HP potion, clamped to the maximum
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		// After each use the next item slides under the cursor, so the gold bag and the forging
		// stone need no cursor move.
		Phone.press(Phone.FIRE);
		Phone.waitUntil("healed", 3000, () -> Phone.stats()[9] == Phone.num("RoleController.maxHealth"));
		// the gold bag
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the gold", 3000, () -> Phone.num("RoleController.gold") == gold + 1000);
		// the forging stone on the iron sword
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 16);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 17);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.titleText", "锻造成功!");
		Phone.expect("GameScreen.instance.pauseMenu.state", 1);
		// Forging uses up the stone, leaving only the iron sword.
		assertEquals(1, bag().size());
		// its info pages
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 15);
		// describeItem's grade-1 tag appears on the first page.
		assertEquals("铁刀(锻造)", ((Vector) Phone.get("CharacterData.descLines")).elementAt(0));
		Phone.press(Phone.RIGHT);
		// RIGHT turns to the next '&' page.
		Phone.expect("CharacterData.descIndex", 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect("GameScreen.instance.pauseMenu.state", 1);
		// discard it
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("discarded", 3000, () -> bag().isEmpty());
		// the equipped row: unequip the sword back into the bag
		Phone.press(Phone.UP);
		// UP from the bag moves to the equipped row, state 13.
		Phone.expect("GameScreen.instance.pauseMenu.state", 13);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 19);
		Phone.pressUntil(Phone.DOWN, "unequip", 3000, () -> Phone.num("GameScreen.instance.pauseMenu.menuCursor") == 1);
		Phone.press(Phone.FIRE);
		// Unequipping puts the sword back as the bag's only item.
		Phone.waitUntil("unequipped", 3000, () -> equipped(0) == -1 && bag().size() == 1);
		close();
	}

	@Test
	public void b_attributesFollowTheEquipment() throws Exception {
		// Item 41 is armour and goes into equip slot 2.
		give(41);
		Phone.stats()[0] = 65;
		open(0);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the armour is on", 3000, () -> equipped(2) == 41);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.expect("GameScreen.instance.pauseMenu.pageIndex", 1);
		// base 200 HP + 6000 from the armour; accuracy 0 + 14
		Phone.expect("RoleController.maxHealth", 6200);
		Phone.expect("RoleController.accuracy", 14);
		close();
	}

	@Test
	public void c_skillsUpgradeAndHotbar() throws Exception {
		// Marks skill 2 learned, as learnSkill(2) would, and gives one level-up, so exactly one
		// upgrade succeeds.
		Phone.set("CharacterData.equipFlag2", (byte) 1);
		Phone.set("GameScreen.levelUpCount", 1);
		open(2);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 25);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 21);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 22);
		// The upgrade shows as 1 in stats()[19].
		assertEquals(1, Phone.stats()[19]);
		// no skill point left
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.FIRE);
		}
		Phone.expect("GameScreen.instance.pauseMenu.state", 23);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 26);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		// Skill 2 is now on hotbar slot 1, as read from MenuScreen.forgeSlots.
		Phone.waitUntil("on slot 1", 3000, () -> ((byte[]) Phone.get("MenuScreen.forgeSlots"))[1] == 2);
		close();
	}

	@Test
	public void d_tasksScroll() throws Exception {
		open(3);
		// With no active task the text begins "无任务", and the page scrolls it over time.
		Phone.waitUntil("the task text", 3000, () -> ((String) Phone.get("GameScreen.instance.questHud.questText")).startsWith("无任务"));
		int offset = Phone.num("GameScreen.instance.pauseMenu.scrollOffset");
		Phone.waitUntil("the text scrolls", 5000, () -> Phone.num("GameScreen.instance.pauseMenu.scrollOffset") != offset);
		close();
	}

	@Test
	public void e_superShopUnpaidThenPaid() throws Exception {
		Phone.waitUntil("free to act", 10000, () -> Phone.num("GameScreen.instance.questHud.hudState") == -1);
		// SOFT_RIGHT opens the super shop in subState 1, and FIRE on an item asks for confirmation
		// in subState 20.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect("GameScreen.instance.pauseMenu.subState", 1);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.subState", 20);
		// A refused send shows the failure toast and returns to the shop list.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitUntil("the failure", 3000, () -> "发送信息失败".equals(Phone.get("GameScreen.instance.questHud.questText")));
		Phone.expect("GameScreen.instance.pauseMenu.subState", 1);
		int items = bag().size();
		int gold = Phone.num("RoleController.gold");
		// Once sends succeed, a purchase adds one item and closes the shop. The later purchases
		// are checked through tradeStep and a gold rise of 100000.
		Connection.setAccepting(true);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitUntil("a super item", 3000, () -> bag().size() == items + 1);
		Phone.expect("GameScreen.instance.pauseMenu.subState", 0);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect("MenuScreen.tradeStep", 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitUntil("the gold", 3000, () -> Phone.num("RoleController.gold") == gold + 100000);
		// Turned back off so that later sends fail again. At least three messages have gone out by
		// now.
		Connection.setAccepting(false);
		assertTrue(Connection.sent.size() >= 3);
	}

	@Test
	public void f_systemSoundHelpAboutQuit() throws Exception {
		// Relies on e_ having left the shop closed.
		Phone.expect("GameScreen.instance.pauseMenu.subState", 0);
		open(4);
		// State 5 is the system page and 6 the sound choice. Turning music on and off shows as
		// SoundPlayer.player being set and then cleared.
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 5);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 6);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 5);
		Phone.waitUntil("the music plays", 3000, () -> Phone.get("SoundPlayer.player") != null);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 5);
		Phone.waitUntil("the music stops", 3000, () -> Phone.get("SoundPlayer.player") == null);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Help is state 7 and About is state 8, and each is left with the right soft key.
		Phone.expect("GameScreen.instance.pauseMenu.state", 7);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.pauseMenu.state", 8);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Quit asks for confirmation in state 28, then returns to the title menu in state 3, where
		// DOWN moves to the second entry.
		Phone.expect("GameScreen.instance.pauseMenu.state", 28);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the title menu", 3000, () -> Phone.get("GameScreen2.instance.currentScreen") == Phone.get("MenuScreen2.instance"));
		Phone.expect("GameState.nextStateId", 3);
		Phone.press(Phone.DOWN);
		Phone.expect("MenuScreen2.instance.menuIndex", 1);
	}
}
