import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterData {
	static int questStage, questIndex, noticePhase = -1;
	static byte equipFlag0, equipFlag1, equipFlag2, equipFlag3, equipFlag4, equipFlag5;
	static boolean messageShown;
	static Vector messageLines = new Vector();
	static Vector pendingMessages = new Vector();
	static Vector items = new Vector();
	static Vector descLines = new Vector();
	static int descIndex;
	String questText;
	int hudState = -1, sceneId, dialogStep, leftSlot = -1, rightSlot = -1, barOffset;
	Image slotFrame, itemSheet, barSheet;
	GameScreen game;

	public CharacterData(GameScreen game) {
		this.game = game;
	}

	static int goldValue(int id) { return 0; }
	static int healAmount(int id) { return 0; }
	static int manaAmount(int id) { return 0; }
	static int levelRequirement(int id) { return 0; }
	static int itemIcon(int id) { return 0; }
	static int itemValue(int v) { return 0; }
	static int attackBonus(int id) { return 0; }
	static int accuracyBonus(int id) { return 0; }
	static int dodgeBonus(int id) { return 0; }
	static int critBonus(int id) { return 0; }
	static int blockBonus(int id) { return 0; }
	static int resistBonus(int id) { return 0; }
	static int luckBonus(int id) { return 0; }
	static int hpBonus(int id) { return 0; }
	static int mpBonus(int id) { return 0; }
	static String describeItem(int id, int attr, int grade) { return ""; }
	void handleKey(int key) {}
	void drawQuestBack(Graphics g) {}
	void drawQuestHud(Graphics g) {}
	void drawQuestOverlay(Graphics g) {}
	void drawHint(Graphics g) {}
	void updateQuest() {}
	void tickDelayed() {}
	void updateTimers() {}
	void addItem(int id) {}
	void removeItem(int id) {}
}
