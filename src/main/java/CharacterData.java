/*
 * Keeps the item table and the bag as static state, and runs the town quest chain. loadItems fills
 * three parallel arrays from /item.txt, and a row's position in the file is the item id; the value
 * accessors, describeItem and the icon helpers read those arrays. updateQuest finds the NPC beside
 * the player. handleKey then matches questStage, questIndex and that NPC against QUESTS, advances
 * the pair, takes back and hands out items, gold and skills, and queues toasts. showMessage and
 * tickDelayed show one toast at a time, and the others wait in pendingMessages while messageShown
 * is true.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色数据：背包与物品表（静态），以及城镇中的任务人物、任务进度与提示（GameScreen.questHud）。
 */
public class CharacterData {

	// 任务进度：questStage 为剧情阶段，questIndex 为任务说明的编号（MenuScreen 任务页）
	static int questStage;
	/**
	 * questStage and questIndex together select a QUESTS row. A row fires only when its first two
	 * columns equal them and its third column equals the nearby NPC.
	 */
	static int questIndex;
	// 0：GameScreen 自动存档；1：存档后等待解除锁定；-1：无
	static int noticePhase = -1;
	// 六个技能是否已学会
	static byte equipFlag0, equipFlag1, equipFlag2, equipFlag3, equipFlag4, equipFlag5;

	// 提示框
	static boolean messageShown;
	/**
	 * Wrapped lines of the current toast, replaced by each showMessage call and read by
	 * FlagStore.drawFlagNotice.
	 */
	static Vector messageLines = new Vector();
	// 排队等待显示的提示
	static Vector pendingMessages = new Vector();

	// 背包（CharacterSlot）与当前物品说明
	static Vector items = new Vector();
	static Vector descLines = new Vector();
	static int descIndex;

	// 物品表（/item.txt）：名称、说明和各项数值
	static String[] itemNames;
	static String[] itemDescs;
	/**
	 * One row per item id and one column per entry of VALUE_NAMES, addressed with the constants
	 * below.
	 */
	static int[][] itemValues;
	/**
	 * Column indices shared by itemValues and VALUE_NAMES. Their order is the order of the 13
	 * numbers on each line of /item.txt.
	 */
	static final int LEVEL = 0, GOLD = 1, HEAL = 2, MANA = 3, ATTACK = 4, ACCURACY = 5, DODGE = 6, CRIT = 7,
			BLOCK = 8, RESIST = 9, LUCK = 10, HP = 11, MP = 12;
	static final String[] VALUE_NAMES = { "等级需求", "金币", "生命恢复", "魔法恢复", "攻击", "命中", "闪避", "暴击", "格挡", "抗性",
			"幸运", "生命", "魔法" };
	/**
	 * Indexed by CharacterSlot.attr. Entries 0 and 1 are blank because only 2 to 5 name an
	 * element.
	 */
	static final String[] ATTR_NAMES = { "", "", "火", "冰", "电", "毒" };

	// 城镇（区域20）中的任务人物及其位置
	static final String[] NPC_NAMES = { "", "谛帕", "卢卡", "丽纱尔", "茨娜", "淑腮婆婆" };
	/**
	 * Indexed by NPC id, like sceneId and the third QUESTS column. Index 0 stands for nobody, and
	 * every loop here starts at 1.
	 */
	static final int[] NPC_X = { 0, 160, 240, 320, 400, 480 };
	static final int NPC_Y = 160;

	// 任务链：{当前阶段, 当前任务, 人物, 新阶段, 新任务, 奖励物品, 奖励金币, 学会技能, 收回物品}
	static final int[][] QUESTS = { { 0, 0, 1, 6, 1, 119, 0, 0, -1 }, { 7, 17, 1, 8, 2, 122, 500, -1, 125 },
			{ 9, 17, 1, 10, 3, 119, 500, -1, -1 }, { 10, 3, 2, 11, 4, -1, 0, -1, -1 },
			{ 12, 16, 2, 13, 5, 120, 1000, -1, 126 }, { 14, 5, 2, 15, 6, 7, 0, 1, 127 },
			{ 15, 6, 3, 16, 7, -1, 0, -1, -1 }, { 17, 8, 3, 18, 9, 123, 1500, -1, -1 },
			{ 18, 9, 3, 19, 10, -1, 0, -1, -1 }, { 20, 11, 4, 21, 12, 113, 2000, 2, 128 },
			{ 21, 12, 2, 22, 13, -1, 0, -1, -1 }, { 22, 13, 5, 23, 14, -1, 0, -1, -1 },
			{ 24, 15, 5, 25, 18, 120, 2000, -1, -1 }, { 25, 18, 5, 26, 19, 129, 0, -1, -1 },
			{ 27, 20, 5, 28, 21, 114, 3000, 3, -1 }, { 28, 21, 2, 29, 22, -1, 0, -1, -1 },
			{ 30, 23, 2, 31, 24, 121, 3000, -1, 130 }, { 31, 24, 2, 32, 25, -1, 0, -1, -1 },
			{ 33, 26, 2, 34, 27, 124, 4000, -1, 131 }, { 34, 27, 2, 35, 28, -1, 0, -1, -1 },
			{ 36, 29, 2, 37, 30, 115, 4000, -1, -1 }, { 37, 30, 5, 38, 31, -1, 0, -1, -1 },
			{ 38, 31, 2, 38, 32, -1, 0, -1, -1 }, { 39, 33, 5, 40, 34, 118, 5000, 4, 132 },
			{ 40, 34, 2, 42, 35, -1, 0, -1, -1 }, { 43, 36, 2, 44, 37, 121, 5000, -1, -1 },
			{ 45, 38, 2, 46, 39, 116, 6000, -1, -1 }, { 46, 39, 3, 47, 40, -1, 0, -1, -1 },
			{ 48, 41, 3, 49, 42, 124, 6000, -1, 133 }, { 49, 42, 2, 50, 43, -1, 0, -1, -1 },
			{ 51, 44, 2, 52, 45, 117, 7000, -1, 133 }, { 52, 45, 3, 53, 46, -1, 0, -1, -1 },
			{ 54, 47, 3, 55, 48, 121, 7000, -1, -1 }, { 55, 48, 5, 56, 49, -1, 0, -1, -1 },
			{ 57, 50, 5, 58, 51, 124, 8000, 5, -1 }, { 58, 51, 2, 59, 52, -1, 0, -1, -1 },
			{ 60, 53, 2, 61, 54, 121, 8000, -1, 134 }, { 62, 55, 2, 63, 56, 124, 9000, -1, -1 },
			{ 63, 56, 2, 64, 57, -1, 0, -1, -1 }, { 65, 58, 2, 66, 59, 121, 9000, -1, -1 },
			{ 67, 60, 2, 68, 61, 124, 10000, -1, -1 }, { 69, 62, 2, 70, 63, 121, 10000, -1, -1 },
			{ 71, 64, 2, 73, 65, 124, 12000, -1, -1 }, { 74, 66, 4, 75, 67, 121, 12000, -1, -1 },
			{ 76, 68, 4, 78, 69, 124, 15000, -1, -1 }, { 79, 70, 2, 81, 71, 121, 20000, -1, -1 } };
	/**
	 * QUEST_LINES[i] is spoken when QUESTS[i] fires, so both tables must keep the same order.
	 * Reading the first QUESTS row: at stage 0, task 0, talking to NPC 1 moves to stage 6, task 1,
	 * gives item 119, no gold, teaches skill 0 and takes nothing back.
	 */
	static final String[] QUEST_LINES = { "我的名贵手表丢在爱格森林路径了,帮我找回来吧", "谢谢你!森林路径里的怪物也请消灭干净",
			"多亏有你,去找卢卡吧,他有事相托", "我要做一把蓝鳞战刀,去取5片蓝甲龙甲片来", "很好,再把毛人头领面具上的宝石拿来",
			"蓝鳞战刀送给你,丽纱尔在找你", "请帮我调查其其人营地", "原来如此,谢谢你带来的消息", "去消灭暴龙王.邦罢,把他的心脏交给茨娜",
			"这颗心脏救了我们,这块锻造石送给你", "淑腮婆婆找你", "去卡门式峡谷消灭20只僵尸", "辛苦了,我还有一件事要拜托你",
			"把这束鲜花放在卡门式五十士团的陵墓前", "谢谢你,去找卢卡吧", "谛帕要修房子,去碧水金沙湾取点沙子",
			"沙子很好,我还有事要拜托你", "再去碧水金沙湾深处取几块白牙石", "做得好,还有一件事", "去黑海路径外围杀死20只毛人阿俄瓦",
			"把你知道的事情告诉淑腮婆婆吧", "去找卢卡吧", "去黑海路径杀死海王女.鲁斯纳", "原来她有这样的请求,这卷轴送给你",
			"去黑海磨练自己,杀死30只硬甲怒龙", "去黑海找到千年尸王并杀死它", "做得好,丽纱尔在找你", "帮我去月之湾取些漂亮的月之石",
			"真漂亮!卢卡有事找你", "去月之湾调查一下那奇怪的绿石", "这是魔法神石!丽莎尔在找你", "去死亡深渊杀死30只深渊恶魔",
			"谢谢你,淑腮婆婆在找你", "去死亡深渊杀死深渊女王.基恩丽丝", "谢谢你,去找卢卡吧", "去酷卡德可雪山把10个婴儿抢回来",
			"孩子们得救了,去教训一下风雪卫士", "做得好,还有新的任务", "去消灭冰天雪地所有怪物", "去打通冰天雪地",
			"去光辉之地寻找战魂", "继续在光辉之地寻找战魂", "去把天空桥入口的敌人消灭", "再去天空桥入口杀死魔族血僵尸",
			"消灭所有天空桥的怪物", "向库卡德大陆前进吧" };

	GameScreen game;
	/**
	 * Text most recently put on screen by showMessage.
	 */
	String questText;
	// -1 为无；不为 -1 时玩家的按键被锁定
	int hudState = -1;
	// 玩家身边的任务人物（0 为无）
	int sceneId;
	int dialogStep;
	// 背包中第一瓶红药、蓝药的位置（* 与 # 键使用），-1 为无
	int leftSlot = -1;
	int rightSlot = -1;
	Image itemSheet;
	Image slotFrame;
	Image barSheet;
	int barOffset;

	/**
	 * Loading the item table here replaces the static arrays, so every new instance rereads
	 * /item.txt.
	 */
	public CharacterData(GameScreen game) {
		this.game = game;
		itemSheet = GraphicsUtil.loadImage("/pause/daoju.png");
		slotFrame = GraphicsUtil.loadImage("/pause/yaop.png");
		barSheet = GraphicsUtil.loadImage("/pause/gund.png");
		loadItems();
	}

	// 读取物品表：每行 名称|13 个数值|说明，# 开头为注释
	void loadItems() {
		// A read or parse failure is only printed. Arrays allocated before the failure keep the
		// rows parsed so far, and the rest stay null or zero.
		try {
			String text = LogoScene.readText("/item.txt");
			Vector lines = new Vector();
			// Splits on '\n'. When the text ends with a newline, the next start equals the length
			// and the loop stops, so no empty last line is added.
			for (int start = 0, end; start < text.length(); start = end + 1) {
				end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end);
				// Only lines whose very first character is '#' are dropped, so item ids count the
				// remaining lines from 0 in file order.
				if (!line.startsWith("#")) {
					lines.addElement(line);
				}
			}
			itemNames = new String[lines.size()];
			itemDescs = new String[lines.size()];
			itemValues = new int[lines.size()][VALUE_NAMES.length];
			for (int id = 0; id < lines.size(); id++) {
				String line = (String) lines.elementAt(id);
				// Example: "名|5|100|0|0|30|0|0|0|0|0|0|0|0|说明" gives the name before the first
				// bar. Each of the 13 values is read between one bar and the next, and the text
				// after the thirteenth value's closing bar becomes the description.
				int bar = line.indexOf('|');
				itemNames[id] = line.substring(0, bar);
				for (int k = 0; k < VALUE_NAMES.length; k++) {
					int next = line.indexOf('|', bar + 1);
					itemValues[id][k] = Integer.parseInt(line.substring(bar + 1, next));
					bar = next;
				}
				itemDescs[id] = line.substring(bar + 1);
			}
		} catch (Exception e) {
			System.out.println("item load error");
		}
	}

	/**
	 * An id outside the table, such as the -1 of an empty CharacterSlot, reads as 0 for every
	 * column. The kind argument itself is not checked.
	 */
	static int value(int itemId, int kind) {
		if (itemId < 0 || itemId >= itemValues.length) {
			return 0;
		}
		return itemValues[itemId][kind];
	}

	/**
	 * Each accessor below reads one column through value, so it also returns 0 for unknown ids.
	 */
	static int goldValue(int itemId) {
		return value(itemId, GOLD);
	}

	static int healAmount(int itemId) {
		return value(itemId, HEAL);
	}

	static int manaAmount(int itemId) {
		return value(itemId, MANA);
	}

	static int levelRequirement(int itemId) {
		return value(itemId, LEVEL);
	}

	static int attackBonus(int itemId) {
		return value(itemId, ATTACK);
	}

	static int accuracyBonus(int itemId) {
		return value(itemId, ACCURACY);
	}

	static int dodgeBonus(int itemId) {
		return value(itemId, DODGE);
	}

	static int critBonus(int itemId) {
		return value(itemId, CRIT);
	}

	static int blockBonus(int itemId) {
		return value(itemId, BLOCK);
	}

	static int resistBonus(int itemId) {
		return value(itemId, RESIST);
	}

	static int luckBonus(int itemId) {
		return value(itemId, LUCK);
	}

	static int hpBonus(int itemId) {
		return value(itemId, HP);
	}

	static int mpBonus(int itemId) {
		return value(itemId, MP);
	}

	// 锻造石 113 给出武器品级 1，属性石 114-117 给出属性 2-5；
	// 武器的品级 1 加防御 20，属性 2-5 加魔法攻击 30
	static int itemValue(int v) {
		// Example: stone 115 gives attribute 3, ice. A weapon carrying grade 1 then gets 20, and
		// one carrying attribute 3 gets 30. The input ranges 1–5 and 113–117 do not overlap, so
		// the caller's argument decides which mapping applies.
		if (v == 113) {
			return 1;
		}
		if (v >= 114 && v <= 117) {
			return v - 112;
		}
		if (v == 1) {
			return 20;
		}
		if (v >= 2 && v <= 5) {
			return 30;
		}
		return 0;
	}

	// 图标在其图集中的序号：装备等用 itemSheet，药品用 slotFrame，任务物品用 /pause/renwdj.png
	static int itemIcon(int itemId) {
		// The 125 test must come first, or quest items would fall into the potion range. Example:
		// 122 gives 3 in slotFrame, 126 gives 1 in the quest sheet, and 40 stays 40.
		if (itemId >= 125) {
			return itemId - 125;
		}
		if (itemId >= 119) {
			return itemId - 119;
		}
		return itemId;
	}

	// 物品说明，'&' 分页
	static String describeItem(int itemId, int attr, int grade) {
		// Builds the name, adds "(锻造)" for grade 1 and the bracketed element for attributes 2 to
		// 5, then adds one "&label:value" page per nonzero column and puts the description last.
		// Example: level 5 and attack 30 give "名&等级需求:5&攻击:30&说明", and zero columns add no page.
		if (itemId < 0 || itemId >= itemNames.length) {
			return "无";
		}
		String text = itemNames[itemId] + (grade == 1 ? "(锻造)" : "") + (attr >= 2 && attr <= 5 ? "(" + ATTR_NAMES[attr] + ")" : "");
		for (int k = 0; k < VALUE_NAMES.length; k++) {
			if (itemValues[itemId][k] != 0) {
				text += "&" + VALUE_NAMES[k] + ":" + itemValues[itemId][k];
			}
		}
		return text + "&" + itemDescs[itemId];
	}

	/**
	 * Each call appends a fresh slot with no attribute or grade, so duplicates sit in separate
	 * slots at the end of the bag.
	 */
	void addItem(int itemId) {
		CharacterSlot slot = new CharacterSlot();
		slot.itemId = itemId;
		items.addElement(slot);
	}

	// 移除背包中第一件该物品
	boolean removeItem(int itemId) {
		// Scans from the front, so the earliest copy goes. The boolean lets handleKey repeat the
		// call until no copy is left.
		for (int i = 0; i < items.size(); i++) {
			if (((CharacterSlot) items.elementAt(i)).itemId == itemId) {
				items.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	// 显示一条提示；已有提示时排队
	void showMessage(String text) {
		// While a toast is up, later texts wait in arrival order for tickDelayed.
		if (messageShown) {
			pendingMessages.addElement(text);
			return;
		}
		questText = text;
		// Wraps to the screen width minus 20 pixels, in the game font.
		messageLines = GraphicsUtil.wrapText(questText, game.host.getWidth() - 20, GameScreen.gameFont);
		messageShown = true;
		FlagStore.holdCount = 0;
	}

	// 在城镇中与身边的人物对话：交任务、领奖励、接新任务
	void handleKey(int keyMask) {
		// Returns unless one of the two talk key masks arrives while an NPC is beside the player,
		// hudState is -1, and the pause menu's state and subState are -1 and 0.
		if ((keyMask != 16 && keyMask != 4096) || sceneId == 0 || hudState != -1 || game.pauseMenu.state != -1
				|| game.pauseMenu.subState != 0) {
			return;
		}
		// The first row matching stage, task and NPC wins. When stage and task match but the NPC
		// differs, the loop finds no match and only the greeting shows.
		for (int i = 0; i < QUESTS.length; i++) {
			int[] q = QUESTS[i];
			if (q[0] == questStage && q[1] == questIndex && q[2] == sceneId) {
				// The pair moves before any toast, so drawQuestHud at once marks the NPC of the
				// next row.
				questStage = q[3];
				questIndex = q[4];
				// Clears the game's task counter and completion flag, so the new task starts from
				// zero.
				game.questCounter = 0;
				game.questCompleted = false;
				// Removes every copy of the item in column 8. A value of -1 skips the loop.
				while (q[8] >= 0 && removeItem(q[8])) {
				}
				// The speech goes out first. Because messageShown is now true, the item, gold and
				// skill toasts queue behind it in that order.
				showMessage(NPC_NAMES[sceneId] + ":" + QUEST_LINES[i]);
				if (q[5] >= 0) {
					addItem(q[5]);
					showMessage("获得" + itemNames[q[5]]);
				}
				if (q[6] > 0) {
					RoleController.gold += q[6];
					showMessage("获得金币" + q[6]);
				}
				if (q[7] >= 0) {
					learnSkill(q[7]);
					showMessage("学会新技能");
				}
				// hudState 7 makes the check at the top of this method return early, so a repeated
				// key cannot fire a second row until hudState returns to -1.
				hudState = 7;
				noticePhase = 0;
				return;
			}
		}
		showMessage(NPC_NAMES[sceneId] + ":勇士,你好");
	}

	/**
	 * Values other than 0 to 5 change nothing. handleKey never passes -1, because it checks column
	 * 7 first.
	 */
	static void learnSkill(int skill) {
		switch (skill) {
		case 0:
			equipFlag0 = 1;
			break;
		case 1:
			equipFlag1 = 1;
			break;
		case 2:
			equipFlag2 = 1;
			break;
		case 3:
			equipFlag3 = 1;
			break;
		case 4:
			equipFlag4 = 1;
			break;
		case 5:
			equipFlag5 = 1;
			break;
		}
	}

	// 找出站在玩家身边的任务人物
	void updateQuest() {
		// Reset on every call, so walking out of range or leaving the town clears it.
		sceneId = 0;
		if (GameScreen.currentZone != GameScreen.MAP_CITY_1) {
			return;
		}
		// The NPCs stand 80 pixels apart and the window is ±24 pixels wide, so at most one NPC
		// matches. Example: a player at (250, 180) is 10 pixels from NPC 2 at x 240 and 20 pixels
		// below y 160, so sceneId becomes 2.
		for (int npc = 1; npc < NPC_X.length; npc++) {
			if (Math.abs(RoleController.originX - NPC_X[npc]) <= 24 && Math.abs(RoleController.originY - NPC_Y) <= 40) {
				sceneId = npc;
			}
		}
	}

	// 上一条提示消失后显示排队的下一条
	void tickDelayed() {
		// Shows one queued text per call, oldest first, and only after the current toast is gone.
		if (!messageShown && pendingMessages.size() > 0) {
			String text = (String) pendingMessages.elementAt(0);
			pendingMessages.removeElementAt(0);
			showMessage(text);
		}
	}

	// 找出背包中第一瓶红药与蓝药
	void updateTimers() {
		leftSlot = -1;
		rightSlot = -1;
		// Walking backwards lets lower indices overwrite higher ones, so each slot ends on the
		// first match in bag order. Example: a bag of 122, 119, 120 gives leftSlot 1 and rightSlot
		// 0.
		for (int i = items.size() - 1; i >= 0; i--) {
			int itemId = ((CharacterSlot) items.elementAt(i)).itemId;
			if (itemId >= 119 && itemId <= 121) {
				leftSlot = i;
			} else if (itemId >= 122 && itemId <= 124) {
				rightSlot = i;
			}
		}
	}

	/**
	 * Converts world to screen coordinates by subtracting the map's scroll offset.
	 */
	int npcScreenX(int npc) {
		return NPC_X[npc] - game.tileMap.getOffsetX();
	}

	int npcScreenY() {
		return NPC_Y - game.tileMap.getOffsetY();
	}

	// 城镇中的任务人物
	void drawQuestBack(Graphics g) {
		for (int npc = 1; npc < NPC_X.length; npc++) {
			g.setColor(230, 200, 120);
			// Draws a 16×32 block centred on the NPC's x with its bottom at NPC_Y, and the name
			// one font height above it.
			g.fillRect(npcScreenX(npc) - 8, npcScreenY() - 32, 16, 32);
			g.setColor(255, 255, 255);
			g.drawString(NPC_NAMES[npc], npcScreenX(npc) - GameScreen.gameFont.stringWidth(NPC_NAMES[npc]) / 2,
					npcScreenY() - 32 - GameScreen.fontHeight, 0);
		}
	}

	// 有任务可交接的人物头上显示 "!"
	void drawQuestHud(Graphics g) {
		if (GameScreen.currentZone != GameScreen.MAP_CITY_1) {
			return;
		}
		// Every row matching stage and task marks its NPC, whether or not the player is near. The
		// mark sits two font heights above the block, which puts it over the name.
		for (int i = 0; i < QUESTS.length; i++) {
			if (QUESTS[i][0] == questStage && QUESTS[i][1] == questIndex) {
				int npc = QUESTS[i][2];
				g.setColor(255, 220, 0);
				g.drawString("!", npcScreenX(npc) - 2, npcScreenY() - 32 - GameScreen.fontHeight * 2, 0);
			}
		}
	}

	// 站在人物身边时提示按5键对话
	void drawQuestOverlay(Graphics g) {
		// Hidden while a toast is up or keys are locked.
		if (sceneId != 0 && hudState == -1 && !messageShown) {
			String hint = "按5键与" + NPC_NAMES[sceneId] + "对话";
			g.setColor(255, 255, 255);
			g.drawString(hint, (game.host.getWidth() - GameScreen.gameFont.stringWidth(hint)) / 2,
					game.host.getHeight() - 60, 0);
		}
	}

	// 技能升级的提示框（MenuScreen 状态 21-24）
	void drawHint(Graphics g) {
		String hint;
		// Any state other than 21 to 23 falls to the default text.
		switch (game.pauseMenu.state) {
		case MenuScreen.STATE_21:
			hint = "是否升级此技能?";
			break;
		case MenuScreen.STATE_22:
			hint = "技能升级成功";
			break;
		case MenuScreen.STATE_23:
			hint = "技能点不足";
			break;
		default:
			hint = "技能已达最高等级";
			break;
		}
		int w = GameScreen.gameFont.stringWidth(hint);
		// The box is centred and padded 4 pixels around the text, and sits just above the middle
		// of the screen.
		int x = (game.host.getWidth() - w) / 2;
		int y = game.host.getHeight() / 2 - GameScreen.fontHeight;
		g.setColor(74, 37, 28);
		g.fillRect(x - 4, y - 4, w + 8, GameScreen.fontHeight + 8);
		g.setColor(255, 230, 163);
		g.drawRect(x - 4, y - 4, w + 8, GameScreen.fontHeight + 8);
		g.setColor(255, 255, 255);
		g.drawString(hint, x, y, 0);
	}
}
