/*
 * Drives the player character. It turns key presses and releases into a numeric state, picks body
 * and overlay animation sequences for that state, moves the camera or scrolls the tile map, and
 * spends allStats[10] to cast the skill type that MenuScreen.forgeSlots assigns to each of four
 * slots. Each update, updateTick runs updateFrame, updateState (which may move, animate and end
 * actions), updateTransform and tickCooldowns, in that order. The static inputEnabled flag is
 * shared state: it gates movement and attack-key handling, is cleared while a skill or combo
 * plays, and is set again when one ends. updateTick reads bodyAnim without a null check, so
 * loadAnimations must have succeeded before it runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class RoleController extends Actor {

	/**
	 * Creates the shared instance on first use. Later calls return that instance and ignore their
	 * host argument.
	 */
	public static RoleController getInstance(GameScreen host) {
		if (instance == null)
			instance = new RoleController(host);
		return instance;
	}

	/**
	 * The constructor is public, so building an object directly does not store it in instance.
	 * initStats fills allStats with starting values.
	 */
	public RoleController(GameScreen host) {
		super(host);
		this.host = host;
		initStats();
	}

	/**
	 * After release, the next getInstance builds a fresh controller with freshly initialised
	 * stats.
	 */
	public static void release() {
		if (instance != null)
			instance = null;
	}

	public void onStart() {
	}

	/**
	 * A load failure is printed and swallowed, leaving that field null; if the first load throws,
	 * the second is never attempted. resetState runs either way. paint then draws nothing while
	 * either animation is null.
	 */
	public void loadAnimations() {
		try {
			bodyAnim = new Animation("/role/andy.ani");
			overlayAnim = new Animation("/role/andywuq1.ani");
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetState();
	}

	/**
	 * step is the pixel distance per move. Direction 13 with facingLeft false is the starting
	 * pose.
	 */
	void resetState() {

		step = 4;
		state = 0;
		direction = 13;
		facingLeft = false;
	}

	/**
	 * handleKeyDown runs first and can change state before the switch reads it. For example, a
	 * direction key in state 0 becomes state 1, so triggerSkill does not see it. An attack key
	 * with directions held sets state 3 there, so handleSkillKey marks nextPressed in the same
	 * call.
	 */
	public void onKeyPressed(int key) {
		if (inputEnabled)
			handleKeyDown(key);
		switch (state) {
			case 0:
				triggerSkill(key);
				break;
			case 3:
				handleSkillKey(key);
				break;
		}
	}



	/**
	 * Each direction key sets direction, enters state 1 and appends its direction code as a string
	 * to skillQueue. A key pressed twice without a release is queued twice, and each release
	 * removes only one entry.
	 */
	void handleKeyDown(int key) {
		switch (key) {
			case 1:
			case 512:
				if (inputEnabled) {
					direction = 10;
					state = 1;
					skillQueue.addElement("10");
					break;
				}
				break;
			case 2:
			case 32768:
				if (inputEnabled) {
					direction = 11;
					state = 1;
					skillQueue.addElement("11");
					break;
				}
				break;
			case 4:
			case 2048:
				if (inputEnabled) {
					direction = 12;
					state = 1;
					facingLeft = true;
					skillQueue.addElement("12");
					break;
				}

				break;
			case 8:
			case 8192:
				if (inputEnabled) {
					direction = 13;
					state = 1;
					facingLeft = false;
					skillQueue.addElement("13");
				}
				break;

			// Attacking while a direction is held clears the queue and starts the first combo
			// stage. Zones 20 to 27 never allow it.
			case 4096:
			case 16:
				if (skillQueue.size() != 0 && inputEnabled
						&& !((GameScreen.currentZone >= 20) && (GameScreen.currentZone <= 27))) {
					skillQueue.removeAllElements();
					// pendingMode stays 1 until the attack key is released with an empty queue.
					// While it is 1, updateTick puts state back to 3 at the end of every update.
					pendingMode = 1;
					state = 3;
					subState = 20;
					inputEnabled = false;
				}
		
				else

					break;
				break;
		}
	}

	/**
	 * Each release removes the first queued entry for that key's direction. An empty queue returns
	 * to state 0 unless a combo is running. Otherwise direction falls back to the last entry,
	 * which is the most recent key still held. Example: hold 12 then 13, giving ["12","13"];
	 * releasing 13 leaves ["12"], so direction becomes 12. facingLeft is left unchanged by a
	 * release.
	 */
	void handleKeyUp(int key) {
		switch (key) {
			case 1:
			case 512:
				if (inputEnabled) {
					for (int i = 0; i < skillQueue.size(); i++) {
						if (skillQueue.elementAt(i).toString().endsWith("10")) {
							skillQueue.removeElementAt(i);
							break;
						}

					}
					if (skillQueue.size() == 0 && state != 3)
						state = 0;
					else if (skillQueue.size() != 0)
						direction = Integer.parseInt(skillQueue.elementAt(skillQueue.size() - 1).toString());
				}
				break;
			case 2:
			case 32768:
				if (inputEnabled) {
					for (int i = 0; i < skillQueue.size(); i++) {
						if (skillQueue.elementAt(i).toString().endsWith("11")) {
							skillQueue.removeElementAt(i);
							break;
						}

					}
					if (skillQueue.size() == 0 && state != 3)
						state = 0;
					else if (skillQueue.size() != 0)
						direction = Integer.parseInt(skillQueue.elementAt(skillQueue.size() - 1).toString());
				}
				break;
			case 4:
			case 2048:
				if (inputEnabled) {
					for (int i = 0; i < skillQueue.size(); i++) {
						if (skillQueue.elementAt(i).toString().endsWith("12")) {
							skillQueue.removeElementAt(i);
							break;
						}

					}
					if (skillQueue.size() == 0 && state != 3)
						state = 0;
					else if (skillQueue.size() != 0)
						direction = Integer.parseInt(skillQueue.elementAt(skillQueue.size() - 1).toString());
				}
				break;
			case 8:
			case 8192:
				if (inputEnabled) {
					for (int i = 0; i < skillQueue.size(); i++) {
						if (skillQueue.elementAt(i).toString().endsWith("13")) {
							skillQueue.removeElementAt(i);
							break;
						}

					}
					if (skillQueue.size() == 0 && state != 3)
						state = 0;
					else if (skillQueue.size() != 0)
						direction = Integer.parseInt(skillQueue.elementAt(skillQueue.size() - 1).toString());
				}
				break;
			// The attack key's release clears pendingMode and re-enables input only when no
			// direction key is still queued.
			case 4096:
			case 16:
				if (skillQueue.size() == 0) {
					pendingMode = -1;
					inputEnabled = true;
				}
				break;
		}
	}

	// Keys 256, 1024, 16384 and 65536 cast the skill assigned to slots 0 to 3.
	void triggerSkill(int key) {
		// Every cast follows the same rule: allStats[10] must cover the cost and the slot's
		// counter in host.skillBar must sit at its full getCooldown value, which means it is not
		// counting down. Example: skill type 0 with allStats[17] = 2 costs getAttackCost(2) = 9,
		// so 100 becomes 91. The cast then sets the skill state, blocks input, and sets the slot's
		// casting flag so tickCooldowns starts the countdown.
		switch (key) {
			// Starts a combo from state 0 only when no direction is held. The held-direction case
			// is handled in handleKeyDown instead.
			case 16:
			case 4096:
				if (skillQueue.size() == 0 && inputEnabled
						&& (GameScreen.currentZone < 20 || GameScreen.currentZone > 27)) {
					pendingMode = 1;
					state = 3;
					subState = 20;
					inputEnabled = false;
				}
				break;
			// Works in any zone and only sets fields on host.pauseMenu.
			case 128:
				host.pauseMenu.state = 0;
				host.pauseMenu.pageIndex = 3;
				break;
			case 256:
				if (GameScreen.currentZone >= 20 && GameScreen.currentZone <= 27)
					break;
				// forgeSlots[0] holds the skill type, 0 to 5, for this slot. Any other value casts
				// nothing.
				switch (MenuScreen.forgeSlots[0]) {
					case 0:
						if (allStats[10] >= getAttackCost(allStats[17]) && host.skillBar.cooldown0 == 500) {
							host.effects.skill26Anim = new Animation("/roleSkill/CF.ani");
							state = 26;
							allStats[10] = allStats[10] - getAttackCost(allStats[17]);
							inputEnabled = false;
							castingA = true;
						}
						break;
					case 1:
						// The full value checked here, 250, matches getCooldown(1), and each other
						// type likewise compares against its own getCooldown value.
						if (allStats[10] >= getManaCost(allStats[18]) && host.skillBar.cooldown0 == 250) {
							state = 24;
							allStats[10] = allStats[10] - getManaCost(allStats[18]);
							inputEnabled = false;
							castingA = true;
						}
						break;
					case 2:
						if (allStats[10] >= getRangeValue(allStats[19], 0) && host.skillBar.cooldown0 == 500) {
							host.effects.skill25Anim = new Animation("/roleSkill/XC.ani");
							state = 25;
							allStats[10] = allStats[10] - getRangeValue(allStats[19], 0);
							inputEnabled = false;
							castingA = true;
						}
						break;
					case 3:
						// Type 3 also loads transformTimer from column 1 of the step table.
						// Example: allStats[20] = 0 costs 4 and gives 250 updates.
						if (allStats[10] >= getStepValue(allStats[20], 0) && host.skillBar.cooldown0 == 250) {
							state = 27;
							allStats[10] = allStats[10] - getStepValue(allStats[20], 0);
							transformTimer = getStepValue(allStats[20], 1);
							inputEnabled = false;
							castingA = true;
						}
						break;
					case 4:
						if (allStats[10] >= getDamage(allStats[21], 0) && host.skillBar.cooldown0 == 750) {
							host.effects.skill28Anim = new Animation("/roleSkill/HLZ.ani");
							state = 28;
							allStats[10] = allStats[10] - getDamage(allStats[21], 0);
							inputEnabled = false;
							castingA = true;
						}
						break;
					case 5:
						if (allStats[10] >= getHealValue(allStats[22], 0) && host.skillBar.cooldown0 == 750) {
							host.effects.skill23Anim = new Animation("/roleSkill/ZS.ani");
							state = 23;
							allStats[10] = allStats[10] - getHealValue(allStats[22], 0);
							inputEnabled = false;
							castingA = true;
						}
						break;
				}
				break;
			// Same as the key above, but for slot 1, which uses cooldown1 and castingB.
			case 1024:
				if (GameScreen.currentZone >= 20 && GameScreen.currentZone <= 27)
					break;
				switch (MenuScreen.forgeSlots[1]) {
					case 0:
						if (allStats[10] >= getAttackCost(allStats[17]) && host.skillBar.cooldown1 == 500) {
							host.effects.skill26Anim = new Animation("/roleSkill/CF.ani");
							state = 26;
							allStats[10] = allStats[10] - getAttackCost(allStats[17]);
							inputEnabled = false;
							castingB = true;
						}
						break;
					case 1:
						if (allStats[10] >= getManaCost(allStats[18]) && host.skillBar.cooldown1 == 250) {
							state = 24;
							allStats[10] = allStats[10] - getManaCost(allStats[18]);
							inputEnabled = false;
							castingB = true;
						}
						break;
					case 2:
						if (allStats[10] >= getRangeValue(allStats[19], 0) && host.skillBar.cooldown1 == 500) {
							host.effects.skill25Anim = new Animation("/roleSkill/XC.ani");
							state = 25;
							allStats[10] = allStats[10] - getRangeValue(allStats[19], 0);
							inputEnabled = false;
							castingB = true;
						}
						break;
					case 3:
						if (allStats[10] >= getStepValue(allStats[20], 0) && host.skillBar.cooldown1 == 250) {
							state = 27;
							allStats[10] = allStats[10] - getStepValue(allStats[20], 0);
							transformTimer = getStepValue(allStats[20], 1);
							inputEnabled = false;
							castingB = true;
						}
						break;
					case 4:
						if (allStats[10] >= getDamage(allStats[21], 0) && host.skillBar.cooldown1 == 750) {
							host.effects.skill28Anim = new Animation("/roleSkill/HLZ.ani");
							state = 28;
							allStats[10] = allStats[10] - getDamage(allStats[21], 0);
							inputEnabled = false;
							castingB = true;
						}
						break;
					case 5:
						if (allStats[10] >= getHealValue(allStats[22], 0) && host.skillBar.cooldown1 == 750) {
							host.effects.skill23Anim = new Animation("/roleSkill/ZS.ani");
							state = 23;
							allStats[10] = allStats[10] - getHealValue(allStats[22], 0);
							inputEnabled = false;
							castingB = true;
						}
						break;
				}
				break;
			// Same as above for slot 2, which uses cooldown2 and castingC.
			case 16384:
				if (GameScreen.currentZone >= 20 && GameScreen.currentZone <= 27)
					break;
				switch (MenuScreen.forgeSlots[2]) {
					case 0:
						if (allStats[10] >= getAttackCost(allStats[17]) && host.skillBar.cooldown2 == 500) {
							host.effects.skill26Anim = new Animation("/roleSkill/CF.ani");
							state = 26;
							allStats[10] = allStats[10] - getAttackCost(allStats[17]);
							inputEnabled = false;
							castingC = true;
						}
						break;
					case 1:
						if (allStats[10] >= getManaCost(allStats[18]) && host.skillBar.cooldown2 == 250) {
							state = 24;
							allStats[10] = allStats[10] - getManaCost(allStats[18]);
							inputEnabled = false;
							castingC = true;
						}
						break;
					case 2:
						if (allStats[10] >= getRangeValue(allStats[19], 0) && host.skillBar.cooldown2 == 500) {
							host.effects.skill25Anim = new Animation("/roleSkill/XC.ani");
							state = 25;
							allStats[10] = allStats[10] - getRangeValue(allStats[19], 0);
							inputEnabled = false;
							castingC = true;
						}
						break;
					case 3:
						if (allStats[10] >= getStepValue(allStats[20], 0) && host.skillBar.cooldown2 == 250) {
							state = 27;
							allStats[10] = allStats[10] - getStepValue(allStats[20], 0);
							transformTimer = getStepValue(allStats[20], 1);
							inputEnabled = false;
							castingC = true;
						}
						break;
					case 4:
						if (allStats[10] >= getDamage(allStats[21], 0) && host.skillBar.cooldown2 == 750) {
							host.effects.skill28Anim = new Animation("/roleSkill/HLZ.ani");
							state = 28;
							allStats[10] = allStats[10] - getDamage(allStats[21], 0);
							inputEnabled = false;
							castingC = true;
						}
						break;
					case 5:
						if (allStats[10] >= getHealValue(allStats[22], 0) && host.skillBar.cooldown2 == 750) {
							host.effects.skill23Anim = new Animation("/roleSkill/ZS.ani");
							state = 23;
							allStats[10] = allStats[10] - getHealValue(allStats[22], 0);
							inputEnabled = false;
							castingC = true;
						}
						break;
				}
				break;
			// Same as above for slot 3, which uses cooldown3 and castingD.
			case 65536:
				if (GameScreen.currentZone >= 20 && GameScreen.currentZone <= 27)
					break;
				switch (MenuScreen.forgeSlots[3]) {
					case 0:
						if (allStats[10] >= getAttackCost(allStats[17]) && host.skillBar.cooldown3 == 500) {
							host.effects.skill26Anim = new Animation("/roleSkill/CF.ani");
							state = 26;
							allStats[10] = allStats[10] - getAttackCost(allStats[17]);
							inputEnabled = false;
							castingD = true;
						}
						break;
					case 1:
						if (allStats[10] >= getManaCost(allStats[18]) && host.skillBar.cooldown3 == 250) {
							state = 24;
							allStats[10] = allStats[10] - getManaCost(allStats[18]);
							inputEnabled = false;
							castingD = true;
						}
						break;
					case 2:
						if (allStats[10] >= getRangeValue(allStats[19], 0) && host.skillBar.cooldown3 == 500) {
							host.effects.skill25Anim = new Animation("/roleSkill/XC.ani");
							state = 25;
							allStats[10] = allStats[10] - getRangeValue(allStats[19], 0);
							inputEnabled = false;
							castingD = true;
						}
						break;
					case 3:
						if (allStats[10] >= getStepValue(allStats[20], 0) && host.skillBar.cooldown3 == 250) {
							state = 27;
							allStats[10] = allStats[10] - getStepValue(allStats[20], 0);
							transformTimer = getStepValue(allStats[20], 1);
							inputEnabled = false;
							castingD = true;
						}
						break;
					case 4:
						if (allStats[10] >= getDamage(allStats[21], 0) && host.skillBar.cooldown3 == 750) {
							host.effects.skill28Anim = new Animation("/roleSkill/HLZ.ani");
							state = 28;
							allStats[10] = allStats[10] - getDamage(allStats[21], 0);
							inputEnabled = false;
							castingD = true;
						}
						break;
					case 5:
						if (allStats[10] >= getHealValue(allStats[22], 0) && host.skillBar.cooldown3 == 750) {
							host.effects.skill23Anim = new Animation("/roleSkill/ZS.ani");
							state = 23;
							allStats[10] = allStats[10] - getHealValue(allStats[22], 0);
							inputEnabled = false;
							castingD = true;
						}
						break;
				}
				break;
			// Uses the item at questHud.leftSlot. Its healAmount is added to allStats[9], capped
			// at maxHealth, which is read after computeMaxStats has run. Example: 190 plus 30 with
			// a maximum of 200 gives 200. The item is then removed by index, itemCount is
			// decremented to match, and the selected item's description is rewrapped to the screen
			// width.
			case 131072:
				host.pauseMenu.computeMaxStats();
				if (host.questHud.leftSlot != -1) {
					allStats[9] += CharacterData.healAmount(((CharacterSlot) CharacterData.items.elementAt(host.questHud.leftSlot)).itemId);
					if (allStats[9] >= maxHealth)
						allStats[9] = maxHealth;
					CharacterData.items.removeElementAt(host.questHud.leftSlot);
					host.pauseMenu.itemCount--;
					CharacterData.descLines = GraphicsUtil.wrapText(CharacterData.describeItem(host.pauseMenu.selectedItemId,
							host.pauseMenu.selItemAttr, host.pauseMenu.selItemFlag), host.host.getWidth(), GameScreen.gameFont);
				}
				break;
			// Same as the key above, but the item at questHud.rightSlot adds manaAmount to
			// allStats[10], capped at maxMana. The description is rewrapped even when no item is
			// assigned.
			case 262144:
				host.pauseMenu.computeMaxStats();
				if (host.questHud.rightSlot != -1) {
					allStats[10] += CharacterData.manaAmount(((CharacterSlot) CharacterData.items.elementAt(host.questHud.rightSlot)).itemId);
					if (allStats[10] >= maxMana)
						allStats[10] = maxMana;
					CharacterData.items.removeElementAt(host.questHud.rightSlot);
					host.pauseMenu.itemCount--;
				}
				CharacterData.descLines = GraphicsUtil.wrapText(CharacterData.describeItem(host.pauseMenu.selectedItemId,
						host.pauseMenu.selItemAttr, host.pauseMenu.selItemFlag), host.host.getWidth(), GameScreen.gameFont);
				break;
		}
		// Runs after every key handled in state 0, including unmatched ones, so every animation
		// restarts from frame 0.
		resetCounters();
	}

	/**
	 * During a combo the attack key only records a request. checkComboEnd consumes it when the
	 * current stage's window opens.
	 */
	void handleSkillKey(int key) {
		switch (key) {
			case 4096:
			case 16:
				nextPressed = true;
				break;
		}
	}
	/**
	 * Release handling does not depend on state.
	 */
	public void onKeyReleased(int key) {
		handleKeyUp(key);
	}

	/**
	 * Changes only state. The queue, flags and frame counters are left as they are.
	 */
	public void resetToIdle() {
		state = 0;

	}

	/**
	 * Zeroing animState restarts advanceFrame's animState / interval count, so every layer begins
	 * at frame 0. The method always returns true.
	 */
	boolean resetCounters() {
		bodyFrame = 0;
		overlayFrame = 0;

		host.effects.skill23Frame = 0;
		host.effects.dajxiaoFrame = 0;
		host.effects.skill25Frame = 0;
		host.effects.skill28Frame = 0;
		host.effects.cyFrame = 0;
		animState = 0;
		return true;
	}

	/**
	 * The shadow is drawn at the camera position offset by (-16, -3) in every state except 5.
	 * Nothing else is drawn while any of the three frame tables is missing.
	 */
	public void paint(Graphics g) {
		if (state != 5)
			g.drawImage(host.shadowImage, getCameraX() - 16, getCameraY() - 3, 0);
		if (overlayAnim != null && bodyAnim != null) {
			if (overlayAnim.sequenceFrames == null || bodyAnim.sequenceFrames == null
					|| host.effects.cyAnim.sequenceFrames == null)
				return;
			if (!transformed) {
				overlayAnim.draw(g, cameraX, cameraY, overlayFrameIndex, overlayFrame);
				bodyAnim.draw(g, cameraX, cameraY, bodyFrameIndex, bodyFrame);
			} else if (transformed) {
				// When transformed, the extra cy layer is drawn beneath the overlay and body, but
				// only outside the idle, skill and 4/5 states listed here.
				if (state != 5
						&& state != 4
						&& state != 24
						&& state != 0
						&& state != 26
						&& state != 28
						&& state != 23
						&& state != 25)
					host.effects.cyAnim.draw(g, cameraX, cameraY, host.effects.cySeq, host.effects.cyFrame);
				overlayAnim.draw(g, cameraX, cameraY, overlayFrameIndex, overlayFrame);
				bodyAnim.draw(g, cameraX, cameraY, bodyFrameIndex, bodyFrame);
			}
		}
	}

	/**
	 * Copies the current frame's box and hit box into screen coordinates, then derives map
	 * coordinates by adding the tile map offset. Example: bodyBox.x = -8, cameraX = 100 and an
	 * offset of 40 give bodyX = 92, originX = 140 and hitLeft = 52.
	 */
	void updateFrame() {

		attackBox = bodyAnim.getHitBox(bodyFrameIndex, bodyFrame);
		bodyBox = bodyAnim.getBox(bodyFrameIndex, bodyFrame);
		bodyX = bodyBox.x + getCameraX();
		bodyY = bodyBox.y + getCameraY();
		bodyW = bodyBox.w;
		bodyH = bodyBox.h;
		attackX = attackBox.x + getCameraX();
		attackY = attackBox.y + getCameraY();
		attackW = attackBox.w;
		attackH = attackBox.h;
		originX = getCameraX() + host.tileMap.getOffsetX();
		originY = getCameraY() + host.tileMap.getOffsetY();
		hitLeft = bodyX - host.tileMap.getOffsetX();
		hitTop = bodyY - host.tileMap.getOffsetY();
		hitRight = attackX - host.tileMap.getOffsetX();
		hitBottom = attackY - host.tileMap.getOffsetY();
	}

	/**
	 * Horizontal moves shift the character until it reaches half the screen width, then scroll the
	 * map until its offset hits maxX (or 0 when moving left), then shift the character again.
	 * Example: with width 240, cameraX 100 moves the character and cameraX 120 scrolls the map. In
	 * state 26 the vertical directions instead travel horizontally by facing.
	 */
	public void moveCharacter() {
		switch (direction) {
			case 30:
			case 31:
			case 10:
				if (state == 26 && !facingLeft) {
					if (cameraX < host.host.getWidth() / 2) {
						moveCamera(step, 0);
					} else {
						if (host.tileMap.getOffsetX() < host.tileMap.maxX)
							host.tileMap.scrollBy(step, 0);
						else
							moveCamera(step, 0);
					}
				} else if (state == 26 && facingLeft) {
					if (cameraX > host.host.getWidth() / 2) {
						moveCamera(-step, 0);
					} else {
						if (host.tileMap.getOffsetX() > 0)
							host.tileMap.scrollBy(-step, 0);
						else
							moveCamera(-step, 0);
					}
				} else {
					// Direction 10 outside state 26 always moves the character itself by (0,
					// -step) and never scrolls the map.
					moveCamera(0, -step);
				}
				break;

			case 32:
			case 33:
			case 11:
				if (state == 26 && !facingLeft) {
					if (cameraX < host.host.getWidth() / 2) {
						moveCamera(step, 0);
					} else {
						if (host.tileMap.getOffsetX() < host.tileMap.maxX)
							host.tileMap.scrollBy(step, 0);
						else
							moveCamera(step, 0);
					}
				} else if (state == 26 && facingLeft) {
					if (cameraX > host.host.getWidth() / 2) {
						moveCamera(-step, 0);
					} else {
						if (host.tileMap.getOffsetX() > 0)
							host.tileMap.scrollBy(-step, 0);
						else
							moveCamera(-step, 0);
					}
				} else {
					// Direction 11 outside state 26 follows the same scroll rule vertically, using
					// half the screen height and maxY.
					if (cameraY < host.host.getHeight() / 2) {
						moveCamera(0, step);
					} else {
						if (host.tileMap.getOffsetY() < host.tileMap.maxY)
							host.tileMap.scrollBy(0, step);
						else
							moveCamera(0, step);
					}
				}
				break;
			case 12:
				if (cameraX > host.host.getWidth() / 2) {
					moveCamera(-step, 0);
				} else {
					if (host.tileMap.getOffsetX() > 0)
						host.tileMap.scrollBy(-step, 0);
					else
						moveCamera(-step, 0);
				}
				break;

			case 13:
				if (cameraX < host.host.getWidth() / 2) {
					moveCamera(step, 0);
				} else {
					if (host.tileMap.getOffsetX() < host.tileMap.maxX)
						host.tileMap.scrollBy(step, 0);
					else
						moveCamera(step, 0);
				}
				break;
		}
	}

	/**
	 * Moves the camera by the opposite of the step that each direction's walk takes, so
	 * setDirection can step back from a blocked tile.
	 */
	public void moveStep() {
		switch (direction) {
			case 30:
			case 31:
			case 10:
				moveCamera(0, step);
				break;
			case 32:
			case 33:
			case 11:
				moveCamera(0, -step);
				break;
			case 12:
				moveCamera(step, 0);
				break;
			case 13:
				moveCamera(-step, 0);
				break;
		}

	}

	// Steps back when the tile ahead is not walkable in the current zone or the map edge is reached.
	void setDirection(int direction) {
		// row is the horizontal tile index, taken from originX, and column the vertical one, taken
		// from originY; getTileAt receives them in that order. origin still holds the value
		// updateFrame set before this update's move.
		this.direction = direction;
		int row = originX / TileMap.tileWidth;
		int column = originY / TileMap.tileHeight;

		// Off-grid positions pick the neighbouring tile. Example with 16-pixel tiles and originX
		// 40: row starts at 2, and since 32 is not 40, direction 12 uses (40 - 16) / 16 = 1 while
		// direction 13 uses 3.
		switch (direction) {
			case 10:
			case 31:
			case 30:
				if (column * TileMap.tileHeight != originY)
					column = (originY - TileMap.tileHeight + 10) / TileMap.tileHeight;
				break;
			case 11:
			case 32:
			case 33:
				if (column * TileMap.tileHeight != originY)
					column = (originY - TileMap.tileHeight + 20) / TileMap.tileHeight;
				break;
			case 12:
				if (row * TileMap.tileWidth != originX)
					row = (originX - TileMap.tileWidth) / TileMap.tileWidth;
				break;
			case 13:
				if (row * TileMap.tileWidth != originX)
					row++;
				break;
		}

		int tileType = host.currentMap.getTileAt(row, column);
		// Each zone range accepts its own range of tile values, and any other value steps back.
		// Zones outside every listed range skip the tile test entirely.
		if (GameScreen.currentZone >= 0 && GameScreen.currentZone <= 11 && (tileType < 1 || tileType > 6))
			moveStep();
		if (GameScreen.currentZone >= 20 && GameScreen.currentZone <= 27
				&& ((tileType < 1 || tileType >= 6) || tileType == 2 || tileType == 4 || tileType == 5))
			moveStep();
		if (GameScreen.currentZone >= 30 && GameScreen.currentZone <= 41 && tileType != 1)
			moveStep();
		if (GameScreen.currentZone >= 50 && GameScreen.currentZone <= 61 || GameScreen.currentZone == 100)
			if ((tileType < 43 || tileType > 47))
				moveStep();
		if (GameScreen.currentZone >= 70 && GameScreen.currentZone <= 81 || GameScreen.currentZone == 102)
			if ((tileType < 1 || tileType > 8))
				moveStep();
		if (GameScreen.currentZone >= 82 && GameScreen.currentZone <= 93 || GameScreen.currentZone == 101)
			if ((tileType < 78 || tileType > 86))
				moveStep();
		// Origin is recomputed after any step-back. A 15-pixel margin is then enforced against the
		// left, right and bottom map edges.
		originX = getCameraX() + host.tileMap.getOffsetX();
		originY = getCameraY() + host.tileMap.getOffsetY();
		if (originX + 15 > TileMap.pixelWidth || originX - 15 < 0 || originY + 15 > TileMap.pixelHeight)
			moveStep();
	}

	/**
	 * allStats[9] and [10] start equal to [1] and [2]. allStats[9] is raised by items and capped
	 * at maxHealth, while allStats[10] pays for skills. Indices 17 to 22 are the rows used in the
	 * skill cost tables and start at 0.
	 */
	void initStats() {
		fontHeight = 0;
		allStats[0] = 0;
		allStats[1] = 200;
		allStats[2] = 100;
		allStats[3] = 10;
		allStats[4] = 0;
		allStats[5] = 3;
		allStats[6] = 70;
		allStats[7] = 2;
		allStats[8] = 0;
		allStats[9] = 200;
		allStats[10] = 100;
		allStats[11] = 0;
		allStats[12] = 0;
		allStats[13] = 0;
		allStats[14] = 0;
		allStats[15] = 0;
		allStats[16] = 20;
		allStats[17] = 0;
		allStats[18] = 0;
		allStats[19] = 0;
		allStats[20] = 0;
		allStats[21] = 0;
		allStats[22] = 0;
	}

	/**
	 * The table has 71 entries, so indices 0 to 70 are valid and anything above 70 returns 0.
	 * Example: index 0 needs 50.
	 */
	public static int getExpRequired(int index) {
		if (index > 70)
			return 0;
		int[] expTable = { 50, 70, 100, 150, 199, 360, 390, 450, 500, 550, 600, 750, 860, 910, 1050, 1200, 1300, 1410,
				1520, 1630, 2000, 2300, 2600, 2900, 3200, 5000, 5500, 6300, 6800, 7200, 9000, 9500, 10500, 12000, 15000,
				18000, 19500, 21000, 23500, 25000, 27000, 28000, 29500, 31000, 33000, 40000, 48000, 59000, 70000, 82000,
				90000, 98000, 110000, 130000, 150000, 160000, 170000, 180000, 195000, 210000, 300000, 400000, 500000,
				600000, 700000, 800000, 900000, 1000000, 1100000, 1200000, 1300000 };
		return expTable[index];
	}

	/**
	 * The cost of skill type 0, indexed by allStats[17]. Its 21 rows cover indices 0 to 20, and
	 * rows 19 and 20 are equal.
	 */
	public static int getAttackCost(int index) {

		int[] cost = { 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45, 48, 51, 53, 56, 60, 60 };
		return cost[index];
	}

	/**
	 * The cost of skill type 1, indexed by allStats[18]. It falls by 2 per row from 40, ending at
	 * 2 for both rows 19 and 20.
	 */
	public static int getManaCost(int index) {
		int[] cost = { 40, 38, 36, 34, 32, 30, 28, 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2, 2 };
		return cost[index];
	}

	/**
	 * Column 0 is the cost of skill type 3 and column 1 the transformation length in updates.
	 * Example: index 1 gives 8 and 500.
	 */
	public static int getStepValue(int index, int stat) {
		int[][] values = { { 4, 250 }, { 8, 500 }, { 12, 750 }, { 16, 1000 }, { 20, 1250 }, { 24, 1500 }, { 28, 1750 },
				{ 32, 2000 }, { 36, 2250 }, { 40, 2500 }, { 44, 2750 }, { 48, 3000 }, { 52, 3250 }, { 56, 3500 },
				{ 60, 3750 }, { 64, 4000 }, { 68, 4250 }, { 72, 4500 }, { 74, 4750 }, { 80, 5000 }, { 80, 5000 } };
		return values[index][stat];
	}

	/**
	 * In this class only column 0 is read, as the cost of skill type 2, indexed by allStats[19].
	 */
	public static int getRangeValue(int index, int stat) {
		int[][] values = { { 5, 2 }, { 10, 2 }, { 15, 3 }, { 20, 3 }, { 25, 4 }, { 30, 4 }, { 35, 5 }, { 40, 5 },
				{ 45, 6 }, { 50, 6 }, { 55, 7 }, { 60, 7 }, { 65, 8 }, { 70, 8 }, { 75, 9 }, { 80, 9 }, { 85, 10 },
				{ 90, 10 }, { 95, 11 }, { 100, 11 }, { 100, 12 } };
		return values[index][stat];
	}

	/**
	 * In this class only column 0 is read, as the cost of skill type 4, indexed by allStats[21].
	 */
	public static int getDamage(int index, int stat) {
		int[][] damageTable = { { 6, 2 }, { 12, 4 }, { 18, 6 }, { 24, 8 }, { 30, 10 }, { 36, 12 }, { 42, 14 },
				{ 48, 16 }, { 54, 18 }, { 60, 20 }, { 66, 21 }, { 72, 22 }, { 78, 23 }, { 84, 24 }, { 90, 25 },
				{ 96, 26 }, { 102, 27 }, { 108, 28 }, { 114, 29 }, { 120, 30 }, { 120, 30 } };
		return damageTable[index][stat];
	}

	/**
	 * In this class only column 0 is read, as the cost of skill type 5, indexed by allStats[22].
	 */
	public static int getHealValue(int index, int stat) {
		int[][] values = { { 10, 1 }, { 20, 2 }, { 30, 3 }, { 40, 4 }, { 50, 5 }, { 60, 6 }, { 70, 7 }, { 80, 8 },
				{ 90, 9 }, { 100, 10 }, { 110, 11 }, { 120, 12 }, { 130, 13 }, { 140, 14 }, { 150, 15 }, { 160, 16 },
				{ 170, 17 }, { 180, 18 }, { 190, 19 }, { 200, 20 }, { 200, 20 } };
		return values[index][stat];
	}

	/**
	 * updateFrame must come first so the boxes and origin that setDirection reads match the frame
	 * shown. The cy layer sequence chosen afterwards is fixed at frame 0 in states 0 and 27 and
	 * during the skill states.
	 */
	public void updateTick() {
		updateFrame();
		updateState();
		updateTransform();
		tickCooldowns();

		if (pendingMode == 1)
			state = 3;
		if (state == 0 || state == 27) {
			host.effects.cySeq = 2;
			host.effects.cyFrame = 0;
		} else if (state == 1 && !facingLeft)
			host.effects.cySeq = 0;
		else if (state == 1 && facingLeft)
			host.effects.cySeq = 1;
		if (state == 26 || state == 24 || state == 23 || state == 25 || state == 28)
			host.effects.cyFrame = 0;

	}

	/**
	 * A slot's counter counts down one per update while its casting flag is set. At 0 it reloads
	 * from getCooldown, using the slot's current skill type, and clears the flag. Example: type 1
	 * runs 250 updates from cast until triggerSkill's equality test passes again.
	 */
	void tickCooldowns() {
		if (castingA) {
			host.skillBar.cooldown0--;
			if (host.skillBar.cooldown0 <= 0) {
				host.skillBar.cooldown0 = getCooldown(MenuScreen.forgeSlots[0]);
				castingA = false;
			}
		}
		if (castingB) {
			host.skillBar.cooldown1--;
			if (host.skillBar.cooldown1 <= 0) {
				host.skillBar.cooldown1 = getCooldown(MenuScreen.forgeSlots[1]);
				castingB = false;
			}
		}
		if (castingC) {
			host.skillBar.cooldown2--;
			if (host.skillBar.cooldown2 <= 0) {
				host.skillBar.cooldown2 = getCooldown(MenuScreen.forgeSlots[2]);
				castingC = false;
			}
		}
		if (castingD) {
			host.skillBar.cooldown3--;
			if (host.skillBar.cooldown3 <= 0) {
				host.skillBar.cooldown3 = getCooldown(MenuScreen.forgeSlots[3]);
				castingD = false;
			}
		}
	}

	/**
	 * The full countdown per skill type. Unknown types get 1.
	 */
	int getCooldown(int index) {
		switch (index) {
			case 0:
				return 500;
			case 1:
				return 250;
			case 2:
				return 500;
			case 3:
				return 250;
			case 4:
				return 750;
			case 5:
				return 750;
			default:
				return 1;
		}
	}

	/**
	 * Transformation begins once state 27 shows body frame 4 and lasts transformTimer updates. The
	 * timer is then refilled from the step table for the next cast.
	 */
	void updateTransform() {
		if (state == 27) {
			if (bodyFrame == 4)
				transformed = true;
		}
		if (transformed) {
			transformTimer--;
			if (transformTimer <= 0) {
				transformTimer = getStepValue(allStats[20], 1);
				transformed = false;
			}
		}
	}

	/**
	 * Each state picks one sequence index for both body and overlay, even for facing right and odd
	 * for facing left. For directions 12 and 13 the index depends only on direction. Animation and
	 * combo-end checks follow through updateAnimation, and clearGuard runs last.
	 */
	public void updateState() {
		switch (state) {
			case 0:
				if (!facingLeft) {
					bodyFrameIndex = 0;
					overlayFrameIndex = 0;
				} else {
					bodyFrameIndex = 1;
					overlayFrameIndex = 1;
				}
				break;
			case 1:
				moveCharacter();
				setDirection(direction);
				switch (direction) {
					case 10:
						if (!facingLeft) {
							bodyFrameIndex = 2;
							overlayFrameIndex = 2;
						} else {
							bodyFrameIndex = 3;
							overlayFrameIndex = 3;
						}
						break;
					case 11:
						if (!facingLeft) {
							bodyFrameIndex = 2;
							overlayFrameIndex = 2;
						} else {
							bodyFrameIndex = 3;
							overlayFrameIndex = 3;
						}
						break;
					case 12:
						if (!transformed) {
							bodyFrameIndex = 3;
							overlayFrameIndex = 3;
						} else {
							host.effects.cySeq = 1;
							bodyFrameIndex = 3;
							overlayFrameIndex = 3;
						}
						break;
					case 13:
						if (!transformed) {
							bodyFrameIndex = 2;
							overlayFrameIndex = 2;
						} else {
							host.effects.cySeq = 0;
							bodyFrameIndex = 2;
							overlayFrameIndex = 2;
						}
						break;
				}
				break;
			case 3:
				// While canAct is false the combo keeps its previous sequences.
				if (canAct) {
					if (!facingLeft) {
						if (!transformed) {
							bodyFrameIndex = 4;
							overlayFrameIndex = 4;
							host.effects.dajxiaoSeq = 0;
						} else {
							bodyFrameIndex = 4;
							overlayFrameIndex = 4;
							host.effects.cySeq = 2;
							host.effects.dajxiaoSeq = 0;
						}
					}
					if (facingLeft) {
						if (!transformed) {
							bodyFrameIndex = 5;
							overlayFrameIndex = 5;
							host.effects.dajxiaoSeq = 1;
						} else {
							bodyFrameIndex = 5;
							overlayFrameIndex = 5;
							host.effects.cySeq = 3;
							host.effects.dajxiaoSeq = 1;
						}
					}
				}
				break;

			case 4:
				if (!facingLeft) {
					bodyFrameIndex = 6;
					overlayFrameIndex = 6;
				} else {
					bodyFrameIndex = 7;
					overlayFrameIndex = 7;
				}
				break;
			case 5:
				if (!facingLeft) {
					bodyFrameIndex = 8;
					overlayFrameIndex = 8;
				} else {
					bodyFrameIndex = 9;
					overlayFrameIndex = 9;
				}
				break;
			case 23:
				if (!facingLeft) {
					bodyFrameIndex = 10;
					overlayFrameIndex = 10;
					host.effects.skill23Seq = 0;
				} else {
					bodyFrameIndex = 11;
					overlayFrameIndex = 11;
					host.effects.skill23Seq = 1;
				}
				break;
			case 24:
				if (!facingLeft) {
					bodyFrameIndex = 12;
					overlayFrameIndex = 12;
				} else {
					bodyFrameIndex = 13;
					overlayFrameIndex = 13;
				}
				break;
			case 25:
				if (!facingLeft) {
					bodyFrameIndex = 14;
					overlayFrameIndex = 14;
					host.effects.skill25Seq = 0;
				} else {
					bodyFrameIndex = 15;
					overlayFrameIndex = 15;
					host.effects.skill25Seq = 1;
				}
				break;
			case 26:
				if (!facingLeft) {
					bodyFrameIndex = 18;
					overlayFrameIndex = 18;
					host.effects.skill26Seq = 0;
				} else {
					bodyFrameIndex = 19;
					overlayFrameIndex = 19;
					host.effects.skill26Seq = 1;
				}
				break;
			case 27:
				if (!facingLeft) {
					bodyFrameIndex = 16;
					overlayFrameIndex = 16;
					host.effects.skill25Seq = 2;
				} else {
					bodyFrameIndex = 17;
					overlayFrameIndex = 17;
					host.effects.skill25Seq = 3;
				}
				break;
			case 28:
				if (!facingLeft) {
					bodyFrameIndex = 20;
					overlayFrameIndex = 20;
					host.effects.skill28Seq = 0;
				} else {
					bodyFrameIndex = 21;
					overlayFrameIndex = 21;
					host.effects.skill28Seq = 1;
				}
				break;
			// State 29 reuses the combo sequences 4 and 5.
			case 29:
				if (!facingLeft) {
					bodyFrameIndex = 4;
					overlayFrameIndex = 4;
					host.effects.cySeq = 2;
				} else {
					bodyFrameIndex = 5;
					overlayFrameIndex = 5;
					host.effects.cySeq = 3;
				}
				break;
		}
		updateAnimation();
		clearGuard();
	}

	/**
	 * The argument is the number of updates per frame. Example: with 3, animState 7 shows frame 2.
	 * Only states 3 and 23 to 26 run an end check here in addition to the one inside advanceFrame.
	 */
	void updateAnimation() {

		switch (state) {
			case 0:
			case 1:
			case 4:
				advanceFrame(2);
				break;
			case 3:
				advanceFrame(attackInterval);
				checkComboEnd();
				break;
			case 23:
				advanceFrame(3);
				checkAnimationEnd();
				break;
			case 24:
				advanceFrame(2);
				checkAnimationEnd();
				break;
			case 25:
				advanceFrame(3);
				checkAnimationEnd();
				break;
			case 26:
				advanceFrame(3);
				checkAnimationEnd();
				// The dash moves only during frames 1 to 4. At frame 0 and frames 5 to 13, step is
				// 0, and later frames keep the last value.
				if ((bodyFrame >= 5 && bodyFrame <= 13) || bodyFrame == 0)
					step = 0;
				if (bodyFrame > 0 && bodyFrame <= 4)
					step = 4;
				moveCharacter();
				setDirection(direction);
				// Restores the walking step once the dash has ended, so state 1 does not inherit a
				// step of 0.
				if (state != 26)
					step = 4;
				break;
			case 27:
				advanceFrame(3);
				break;
			case 28:
				advanceFrame(2);
				break;
			case 29:
				advanceFrame(3);
				break;
		}
	}

	/**
	 * A skill ends only when the body, the overlay and its effect layer have all reached their
	 * last frame, and input stays blocked until then. advanceFrame has already applied a matching
	 * test this update, so a skill it ended shows state 0 here.
	 */
	void checkAnimationEnd() {
		switch (state) {
			case 26:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill26Frame >= host.effects.skill26Anim.sequenceFrames[host.effects.skill26Seq].length
								- 1) {
							host.effects.skill26Frame = 0;
							state = 0;
							inputEnabled = true;
							host.effects.skill26Anim = null;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 24:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						bodyFrame = 0;
						overlayFrame = 0;
						state = 0;
						inputEnabled = true;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 29:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.cyFrame >= host.effects.cyAnim.sequenceFrames[host.effects.cySeq].length - 1) {
							host.effects.cyFrame = 0;
							state = 0;
							inputEnabled = true;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 25:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill25Frame >= host.effects.skill25Anim.sequenceFrames[host.effects.skill25Seq].length - 1) {
							host.effects.skill25Frame = 0;
							state = 0;
							inputEnabled = true;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 28:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill28Frame >= host.effects.skill28Anim.sequenceFrames[host.effects.skill28Seq].length
								- 1) {
							state = 0;
							host.effects.skill28Anim = null;
							inputEnabled = true;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 23:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill23Frame >= host.effects.skill23Anim.sequenceFrames[host.effects.skill23Seq].length - 1) {
							host.effects.skill23Frame = 0;
							state = 0;
							inputEnabled = true;
							host.effects.skill23Anim = null;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
		}
	}

	/**
	 * One counter drives every layer, so frames stay in step. Each layer's frame is animState /
	 * interval modulo its own length, so shorter layers wrap sooner. Example: interval 2,
	 * animState 9 and length 4 give 4 % 4 = 0. While transformed in state 0, body and overlay
	 * frames are not advanced.
	 */
	void advanceFrame(int stepInterval) {
		animState++;
		if (!transformed) {
			bodyFrame = animState / stepInterval % bodyAnim.sequenceFrames[bodyFrameIndex].length;
			overlayFrame = animState / stepInterval % overlayAnim.sequenceFrames[overlayFrameIndex].length;
			host.effects.dajxiaoFrame = animState / stepInterval
					% host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length;
		} else if (transformed && state != 0) {
			bodyFrame = animState / stepInterval % bodyAnim.sequenceFrames[bodyFrameIndex].length;
			overlayFrame = animState / stepInterval % overlayAnim.sequenceFrames[overlayFrameIndex].length;
			host.effects.cyFrame = animState / stepInterval
					% host.effects.cyAnim.sequenceFrames[host.effects.cySeq].length;
			host.effects.dajxiaoFrame = animState / stepInterval
					% host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length;
		}
		// State 27 drives the skill25 effect layer.
		switch (state) {
			case 23:
				host.effects.skill23Frame = animState / stepInterval
						% host.effects.skill23Anim.sequenceFrames[host.effects.skill23Seq].length;
				break;
			case 25:
			case 27:
				host.effects.skill25Frame = animState / stepInterval
						% host.effects.skill25Anim.sequenceFrames[host.effects.skill25Seq].length;
				break;
			case 26:
				host.effects.skill26Frame = animState / stepInterval
						% host.effects.skill26Anim.sequenceFrames[host.effects.skill26Seq].length;
				break;
			case 28:
				host.effects.skill28Frame = animState / stepInterval
						% host.effects.skill28Anim.sequenceFrames[host.effects.skill28Seq].length;
				break;
		}
		// Ends the skill when every layer is on its last frame and rewinds the frames. Finishing
		// state 23 also moves CharacterData.questStage from 102 to 103.
		switch (state) {
			case 23:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill23Frame >= host.effects.skill23Anim.sequenceFrames[host.effects.skill23Seq].length - 1) {
							if (CharacterData.questStage == 102)
								CharacterData.questStage = 103;
							state = 0;
							bodyFrame = 0;
							overlayFrame = 0;
							host.effects.skill23Frame = 0;
							inputEnabled = true;
							host.effects.skill23Anim = null;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 28:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill28Frame >= host.effects.skill28Anim.sequenceFrames[host.effects.skill28Seq].length
								- 1) {
							state = 0;
							bodyFrame = 0;
							overlayFrame = 0;
							host.effects.skill28Frame = 0;
							inputEnabled = true;
							host.effects.skill28Anim = null;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 25:
			case 27:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill25Frame >= host.effects.skill25Anim.sequenceFrames[host.effects.skill25Seq].length - 1) {
							state = 0;
							bodyFrame = 0;
							overlayFrame = 0;
							host.effects.skill25Frame = 0;
							inputEnabled = true;
							break;
						} else
							inputEnabled = false;
					} else
						inputEnabled = false;
				} else
					inputEnabled = false;
				break;
			case 24:
			// States 24 and 4 have no effect layer and end on body and overlay alone.
			case 4:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						state = 0;
						inputEnabled = true;
					}
				}
				break;
			case 26:
				if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
					if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
						if (host.effects.skill26Frame >= host.effects.skill26Anim.sequenceFrames[host.effects.skill26Seq].length
								- 1) {
							state = 0;
							bodyFrame = 0;
							overlayFrame = 0;
							host.effects.skill26Frame = 0;
							inputEnabled = true;
							host.effects.skill26Anim = null;
						}
					}
				}
				break;
		}
	}

	/**
	 * The combo has three stages, subState 20, 21 and 22. A stage's window opens when every layer
	 * is within 10 frames of its end, or 6 at stage 21. A pending nextPressed then advances the
	 * stage, and otherwise the combo drops to state 0. Example: a 24-frame body opens stage 20 at
	 * frame 14. The whole check is skipped in zones 20 to 27.
	 */
	void checkComboEnd() {
		int maxComboLength = 2;

		switch (subState) {
			case 20:
				if (!transformed) {
					if (GameScreen.currentZone < 20 || GameScreen.currentZone > 27) {
						if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 10) {
							if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 10) {
								if (host.effects.dajxiaoFrame >= host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length
										- 10) {
									if (nextPressed) {
										subState = 21;
										nextPressed = false;
									} else {
										state = 0;
										inputEnabled = true;
									}
								}
							}
						}
					}
				}
				if (transformed) {
					if (GameScreen.currentZone < 20 || GameScreen.currentZone > 27) {
						if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 10) {
							if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 10) {
								if (host.effects.cyFrame >= host.effects.cyAnim.sequenceFrames[host.effects.cySeq].length
										- 10) {
									if (host.effects.dajxiaoFrame >= host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length
											- 10) {
										if (nextPressed) {
											subState = 21;
											nextPressed = false;
										} else {
											state = 0;
											inputEnabled = true;
										}
									}
								}
							}
						}
					}
				}
				break;
			case 21:
				if (!transformed) {
					if (GameScreen.currentZone < 20 || GameScreen.currentZone > 27) {
						if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 6) {
							if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 6) {
								if (host.effects.dajxiaoFrame >= host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length
										- 6) {
									if (nextPressed) {
										subState = 22;
										nextPressed = false;
									} else {
										state = 0;
										inputEnabled = true;
									}
								}
							}
						}
					}
				}
				if (transformed) {
					if (GameScreen.currentZone < 20 || GameScreen.currentZone > 27) {
						if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 6) {
							if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 6) {
								if (host.effects.cyFrame >= host.effects.cyAnim.sequenceFrames[host.effects.cySeq].length
										- 6) {
									if (host.effects.dajxiaoFrame >= host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length
											- 6) {
										if (nextPressed) {
											subState = 22;
											nextPressed = false;
										} else {
											state = 0;
											inputEnabled = true;
										}
									}
								}
							}
						}
					}
				}
				break;
			case 22:
				if (!transformed) {
					if (GameScreen.currentZone < 20 || GameScreen.currentZone > 27) {
						if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
							if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
								if (host.effects.dajxiaoFrame >= host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length
										- 1) {
									// comboCount rises on each update spent on the last frame.
									// With attackInterval 3 that frame lasts three updates, so the
									// count reaches 2 on the second and the combo ends.
									comboCount++;
									if (comboCount >= maxComboLength) {
										state = 0;
										subState = -1;
										inputEnabled = true;
										comboCount = 0;
									}
								}
							}
						}
					}
				}
				if (transformed) {
					if (GameScreen.currentZone < 20 || GameScreen.currentZone > 27) {
						if (bodyFrame >= bodyAnim.sequenceFrames[bodyFrameIndex].length - 1) {
							if (overlayFrame >= overlayAnim.sequenceFrames[overlayFrameIndex].length - 1) {
								if (host.effects.cyFrame >= host.effects.cyAnim.sequenceFrames[host.effects.cySeq].length
										- 1) {
									if (host.effects.dajxiaoFrame >= host.effects.dajxiaoAnim.sequenceFrames[host.effects.dajxiaoSeq].length
											- 1) {
										comboCount++;
										if (comboCount >= maxComboLength) {
											state = 0;
											subState = -1;
											inputEnabled = true;
											comboCount = 0;
										}
									}
								}
							}
						}
					}
				}
				break;

		}
	}

	/**
	 * Drops a leftover combo request once back at state 0, so it cannot advance the next combo.
	 */
	void clearGuard() {
		if (state == 0)
			nextPressed = false;
	}

	/**
	 * Only the static reference is cleared. This object's own fields keep their values.
	 */
	public void dispose() {
		instance = null;
		System.gc();
	}

	public void onResume() {
	}

	GameScreen host;
	/**
	 * Set by getInstance and cleared by release and dispose.
	 */
	static RoleController instance = null;
	Animation bodyAnim = null;
	Animation overlayAnim = null;
	public boolean enabled = false;
	/**
	 * Set by handleSkillKey and consumed by checkComboEnd.
	 */
	boolean nextPressed;
	/**
	 * Stays -1 until resetState sets 0. The value selects the sequence, the frame interval and the
	 * end test.
	 */
	int state = -1;
	/**
	 * The combo stage, 20 to 22, or -1 after a finished combo.
	 */
	int subState = -1;

	/**
	 * Screen coordinates of the current frame's box and hit box, refreshed by updateFrame.
	 */
	int bodyX;
	int bodyY;
	int bodyW;
	int bodyH;
	int attackX;
	int attackY;
	int attackW;
	int attackH;
	/**
	 * Map coordinates of the character. They are static, so all instances share them.
	 */
	static int originX;
	static int originY;
	int hitLeft;
	int hitTop;
	int hitRight;
	int hitBottom;
	/**
	 * Each index selects a sequence and each frame a position within it, for the body and overlay
	 * layers.
	 */
	int bodyFrameIndex;
	int bodyFrame;
	int overlayFrameIndex;
	int overlayFrame;
	int unusedA, unusedB, unusedC, unusedD, unusedE, unusedF;
	// Direction keys currently held, most recent last.
	Vector skillQueue = new Vector();
	String tag = tick + "";
	/**
	 * 1 while an attack started from a held direction is active, and -1 after the attack key's
	 * release with nothing queued.
	 */
	byte pendingMode = 0;
	boolean unusedG = false;
	boolean unusedH = false;
	boolean unusedI = false;
	boolean unusedJ = false;
	boolean unusedK = false;
	boolean unusedL = false;

	/**
	 * One flag per skill slot, set by a cast and cleared by tickCooldowns when that slot's
	 * countdown ends.
	 */
	boolean castingA;
	boolean castingB;
	boolean castingC;
	boolean castingD;

	boolean transformed = false;
	/**
	 * Counts down while transformed and is refilled from the step table.
	 */
	int transformTimer;
	boolean canAct = true;

	/**
	 * The number of updates per combo frame, passed to advanceFrame in state 3.
	 */
	static int attackInterval = 3;
	// 技能威力（MenuScreen.computeStats 计算）与面板属性
	static int skillPowerA, skillPowerB, skillPowerC, skillPowerD, skillPowerE, skillPowerF;
	static int accuracy, magicAttack;
	/**
	 * Static, so every instance shares it.
	 */
	static boolean inputEnabled = true;
	/**
	 * Counts updates spent on the last frame of combo stage 22.
	 */
	int comboCount;

}
