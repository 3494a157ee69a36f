/*
 * Checks that a save made at a quest notice brings back the same character after a fresh start.
 * The test builds a character by writing fields, then saves by taking the first quest. It
 * snapshots every saved value as a list of text lines and stops the game. It starts again with the
 * record stores kept and compares that snapshot with one taken after Continue.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Save at a save point, then Continue in a fresh start of the game and find the same character. */
public class SaveTest {

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * Formats a slot as itemId/attr/grade; the weapon set below gives 3/4/1.
	 */
	static String slot(Object s) throws Exception {
		return Phone.field(s.getClass(), "itemId").get(s) + "/" + Phone.field(s.getClass(), "attr").get(s) + "/"
				+ Phone.field(s.getClass(), "grade").get(s);
	}

	/** Everything the save keeps, as text. */
	static List<String> character() throws Exception {
		List<String> c = new ArrayList<>();
		int[] stats = Phone.stats();
		// Level, HP, MP, EXP and the six skill levels, by the indices of Phone.stats.
		for (int i : new int[] { 0, 9, 10, 11, 17, 18, 19, 20, 21, 22 }) {
			c.add("stat" + i + "=" + stats[i]);
		}
		for (String path : new String[] { "RoleController.gold", "CharacterData.questStage", "CharacterData.questIndex",
				"MenuScreen.tradeStep", "GameScreen.autoMode", "GameScreen.levelUpCount", "CharacterData.equipFlag0",
				"CharacterData.equipFlag3" }) {
			c.add(path + "=" + Phone.get(path));
		}
		for (Object s : (Object[]) Phone.get("MenuScreen.equipSlots")) {
			c.add("equip " + slot(s));
		}
		// List equality depends on order, so the bag must come back in the same Vector order.
		for (Object s : (Vector) Phone.get("CharacterData.items")) {
			c.add("bag " + slot(s));
		}
		byte[] hotbar = (byte[]) Phone.get("MenuScreen.forgeSlots");
		// The bytes are joined without separators, so hotbar[0] = 0 and hotbar[1] = 3 start the
		// line as "hotbar 03".
		c.add("hotbar " + hotbar[0] + hotbar[1] + hotbar[2] + hotbar[3]);
		return c;
	}

	static void setSlot(Object s, int itemId, int attr, int grade) throws Exception {
		Phone.field(s.getClass(), "itemId").set(s, itemId);
		Phone.field(s.getClass(), "attr").set(s, attr);
		Phone.field(s.getClass(), "grade").set(s, grade);
	}

	@Test
	public void continueFindsTheSameCharacter() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.toTown();
		// a character that has played a while
		int[] stats = Phone.stats();
		stats[0] = 12;
		stats[11] = 34;
		stats[17] = 3;
		stats[20] = 2;
		stats[9] = 150;
		stats[10] = 80;
		Phone.set("RoleController.gold", 5678);
		// Byte fields need a Byte: Field.set does not narrow an Integer to byte, and would throw
		// IllegalArgumentException.
		Phone.set("MenuScreen.tradeStep", (byte) 1);
		Phone.set("GameScreen.autoMode", (byte) 1);
		Phone.set("GameScreen.levelUpCount", 4);
		Phone.set("CharacterData.equipFlag3", (byte) 1);
		Object[] equip = (Object[]) Phone.get("MenuScreen.equipSlots");
		setSlot(equip[0], 3, 4, 1);
		setSlot(equip[2], 30, -1, -1);
		Phone.call("GameScreen.instance.questHud", "addItem", 5);
		Phone.call("GameScreen.instance.questHud", "addItem", 126);
		byte[] hotbar = (byte[]) Phone.get("MenuScreen.forgeSlots");
		hotbar[0] = 0;
		hotbar[1] = 3;
		// talking to 谛帕 takes a quest; its notice is a save point
		Phone.walkTo(160, 170);
		Phone.pressUntil(Phone.FIRE, "the quest", 3000, () -> Phone.num("CharacterData.questIndex") == 1);
		// noticePhase -1 marks the notice done and the save written; only then is the snapshot
		// taken.
		Phone.waitUntil("saved", 5000, () -> Phone.num("CharacterData.noticePhase") == -1);
		List<String> saved = character();
		Phone.stop();

		// true keeps the record stores the first run wrote. DOWN then moves the cursor from New
		// game to the entry that loads the save.
		Phone.start(true);
		Phone.toMainMenu();
		Phone.press(Phone.DOWN);
		Phone.pressUntil(Phone.FIRE, "the game", 20000, () -> Phone.num("GameScreen2.instance.state") == 2
				&& Phone.num("GameScreen.initStep") == 100);
		Phone.expect("GameScreen.currentZone", 20);
		assertEquals(saved, character());
	}
}
