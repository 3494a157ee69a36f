/*
 * Runs the in-game menu: a 128 by 160 panel centered on the host screen with item, stats, skill,
 * task and system pages, plus a separate shop overlay. The byte state chooses both the key handler
 * that handleKey calls and what paint draws, and -1 means the menu is closed. Handlers move
 * cursors, edit the shared static data in CharacterData, RoleController, equipSlots and
 * forgeSlots, and set the next state. paint and its helpers read the same cursors each frame and
 * also write shared fields such as frameTick, titleText and CharacterData.messageLines that later
 * calls depend on. update must run each tick to animate the cursor sprite, count down the craft
 * result and refresh itemCount; the shop overlay runs beside all this on subState through
 * handleSubKey, paintSubPage and updateAnimState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    /**
     * These images are static, so every MenuScreen shares them, and loadImages reloads them each
     * time one is constructed. titleBar is a sprite sheet: most page chrome, tab icons and labels
     * are cut from it by GraphicsUtil.drawSprite with fixed source rectangles, so any change to
     * its layout means updating those source offsets in every paint helper.
     */
    static Image titleBar;
    static Image tapeBar;
    static Image separatorBar;
    static Image warehouseImg;
    static Image fingerImg;
    static Image warehouseButtons;
    static Image numberNoffset;
    static Image background2;
    static Image rentLarge;
    static Image specialPropsImg;
    static Image boxBase;
    /**
     * Values of state. handleKey and paint both switch on them, and -1, which has no constant,
     * means the menu is closed. STATE_ATTR, STATE_SHOP and STATE_9 to STATE_12 have no case in
     * either switch, so in those states keys are ignored and only the panel background and corners
     * are drawn.
     */
    public static final byte STATE_MAIN = 0;
    public static final byte STATE_BAG = 1;
    public static final byte STATE_ATTR = 2;
    public static final byte STATE_SKILL = 3;
    public static final byte STATE_SHOP = 4;
    public static final byte STATE_SYSTEM = 5;
    public static final byte STATE_SOUND = 6;
    public static final byte STATE_HELP = 7;
    public static final byte STATE_ABOUT = 8;
    public static final byte STATE_9 = 9;
    public static final byte STATE_10 = 10;
    public static final byte STATE_11 = 11;
    public static final byte STATE_12 = 12;
    public static final byte STATE_13 = 13;
    public static final byte STATE_14 = 14;
    public static final byte STATE_15 = 15;
    public static final byte STATE_16 = 16;
    public static final byte STATE_17 = 17;
    public static final byte STATE_18 = 18;
    public static final byte STATE_19 = 19;
    public static final byte STATE_20 = 20;
    public static final byte STATE_21 = 21;
    public static final byte STATE_22 = 22;
    public static final byte STATE_23 = 23;
    public static final byte STATE_24 = 24;
    public static final byte STATE_25 = 25;
    public static final byte STATE_26 = 26;
    public static final byte STATE_27 = 27;
    public static final byte STATE_28 = 28;


    /**
     * Owning screen. It supplies the host canvas size, the player, the effect, HUD and skill-bar
     * objects, and the sound player used by the handlers. It must be assigned before loadImages
     * runs, because that method reads game.host to center the panel.
     */
    GameScreen game;
    /**
     * Current menu state, -1 until handleStartKey sees code 32. Handlers assign it directly, and
     * the next handleKey and paint calls act on the new value with no separate transition step.
     */
    byte state = -1;
    /**
     * Written only by selectPageCode in this class.
     */
    byte nextState = -1;
    /**
     * Tab shown on the main page, 0 to 4. handleMainKey clamps it at both ends instead of
     * wrapping, paintCurrentPage picks the page from it, and paintFrame hides the swaying title
     * sprite while it is 4.
     */
    int pageIndex = 0;
    /**
     * Cursor stepped by handleNumKey, which wraps it between 0 and 3, and read by selectPageCode.
     */
    int commandCursor = 0;
    /**
     * Cursor animation loaded from /pause/xuank.ani. It stays null if loading throws, and
     * paintPlayerSprite then returns without drawing.
     */
    Animation animation = null;
    /**
     * Sequence index passed to Animation.draw. advanceSpriteFrame wraps animIndex by the frame
     * count of this sequence.
     */
    int animFrame;
    /**
     * Frame within the animFrame sequence, recomputed by advanceSpriteFrame from frameTick.
     */
    int animIndex;
    /**
     * Eight equipped-item slots, shared statically. handleItemKey puts items whose id is 14*k to
     * 14*k+13 into slot k, so slot 0 takes ids 0 to 13 and slot 7 takes 98 to 111. Every reader
     * here treats an itemId of -1 as empty. The item page draws slots 0 to 3 in the top row and 4
     * to 7 below, which matches the index columnCursor + rowIndex*4 used in STATE_13 and STATE_19.
     */
    public static CharacterSlot[] equipSlots;
    /**
     * selectedSlotType, selectedEffect and selectedSlotFlag are scratch copies of slot 0's itemId,
     * attr and grade, taken after an equip in handleItemKey. They choose the overlay animation,
     * the effect animation and attackInterval.
     */
    int selectedSlotType;
    int selectedEffect;
    int selectedSlotFlag;
    /**
     * Updates spent in STATE_18. tickDelay resets it to 0 and returns to the item page once it
     * reaches 15.
     */
    int delayTicks = 0;
    /**
     * Skill assigned to each of four skill-bar positions, stored as a skill row number 0 to 5
     * taken from rowCursor. The value 6 marks an empty position, and loadImages starts all four
     * positions at 6. handleForgeKey keeps each skill in at most one position.
     */
    static byte[] forgeSlots;
    /**
     * Shop overlay step, independent of state; 0 means no overlay and 1 is the four-option list.
     * Each option uses its own tens group: 10, 20 or 30 shows the notice, the next value is the
     * request that updateAnimState processes, then +2 means success and +3 means failure.
     */
    byte subState = 0;
    public static final byte SUB_1 = 1;
    public static final byte SUB_2 = 2;
    public static final byte SUB_3 = 3;
    public static final byte SUB_4 = 4;
    public static final byte SUB_10 = 10;
    public static final byte SUB_11 = 11;
    public static final byte SUB_12 = 12;
    public static final byte SUB_13 = 13;
    public static final byte SUB_14 = 14;
    public static final byte SUB_20 = 20;
    public static final byte SUB_21 = 21;
    public static final byte SUB_22 = 22;
    public static final byte SUB_23 = 23;
    public static final byte SUB_24 = 24;
    public static final byte SUB_30 = 30;
    public static final byte SUB_31 = 31;
    public static final byte SUB_32 = 32;
    public static final byte SUB_33 = 33;
    public static final byte SUB_34 = 34;
    /**
     * Top-left corner of the 128 by 160 panel, set so the panel is centered on the host screen.
     * Almost every drawing position below is an offset from these two values.
     */
    int originX;
    int originY;
    /**
     * Selected skill row, 0 to 5, on the skill page. It also picks allStats[17 + rowCursor] and
     * equipFlagN, and it is the value stored into forgeSlots.
     */
    byte rowCursor;
    /**
     * Selected skill-bar position, 0 to 3, while in STATE_26.
     */
    int forgeCursor;
    /**
     * Column of the grid cursor: 0 to 4 on the item and craft grids, 0 to 3 on the equipment grid.
     */
    int columnCursor;
    /**
     * Row cursor shared by several pages: the item or craft grid row (0 to 2), the equipment grid
     * row (0 or 1), the system list row (0 to 3) and the two-row popups. Handlers reset it to 0 on
     * most page switches so that one page's row does not carry into another.
     */
    int rowIndex;
    /**
     * Number of item cells drawn at once. update sets it to 15 each tick, five columns by three
     * rows.
     */
    int visibleCount;
    /**
     * Bag size. update copies CharacterData.items.size() into it each tick, and handlers decrement
     * it as they remove items so that paging checks stay correct before the next update.
     */
    int itemCount;
    /**
     * Scroll position of the item grid in rows of five, so the top-left visible cell shows item
     * pageOffset*5.
     */
    int pageOffset;
    /**
     * Attr and grade of the item last placed under the item cursor. An equip copies them into a
     * slot, and describeItem receives them.
     */
    int selItemAttr;
    int selItemFlag;
    /**
     * Bag index of the crafting material chosen in handleItemKey. It is kept while the cursor
     * moves to pick the target.
     */
    int selectedItemIndex;
    /**
     * Cursor for the three-row item popup, the two-row equipped-slot popup and the shop option
     * list. Handlers reset it to 0 when those popups close.
     */
    int menuCursor;
    /**
     * Vertical pixel offset of the task text, 0 or negative. paintCurrentPage lowers it each frame
     * so the text scrolls upward.
     */
    int scrollOffset;
    /**
     * Tick counter shared by paintFrame, paintCursorAnim and advanceSpriteFrame. Each of them
     * increments it, so the speed of any one animation depends on how many of these run between
     * frames.
     */
    int frameTick;
    /**
     * X position of the swaying title sprite, stepped by paintFrame.
     */
    int iconX;
    /**
     * Scratch id of the bag item currently being drawn in paintMainPanel.
     */
    int currentItemId;
    /**
     * Scratch strings reassigned by each paint helper. Several helpers measure titleText before
     * replacing it. paintSlotPopup, and paintMessagePopup outside its three states, reuse whatever
     * titleText an earlier helper left, so the order of these calls affects popup widths.
     */
    String titleText;
    String subText1;
    String subText2;
    String subText3;
    /**
     * Id of the item under the item cursor, refreshed at the end of handleInventoryKey and
     * handleCraftKey. It keeps its old value while the cursor is over an empty cell.
     */
    int selectedItemId;
    /**
     * Top-left of the text strip that paintSlotPopup draws and paintClipText clips to.
     */
    int popupX;
    int popupY;
    /**
     * X position of the system-page pointer, stepped by paintCursorAnim. It is 0 until that method
     * first reaches tick 1.
     */
    int cursorX;
    /**
     * Result of the last verification for the equipment request in sub-state 21.
     */
    static boolean checkFlag = false;
    int tempCounter;
    /**
     * Draw from GraphicsUtil.randomRange(0, 7) that chooses which item the equipment request
     * grants.
     */
    int randomResult = 0;
    /**
     * Result of the last verification for sub-state 11. flagB holds the result for sub-state 31.
     */
    static boolean flagA = false;
    boolean flagB = false;
    /**
     * Set to 1 when the sub-state 11 request succeeds and to 0 when it fails.
     */
    static byte tradeStep = 0;

    /**
     * Zeroes the cursors, stores the owning screen and then loads assets. The store must come
     * first, because loadImages reads game.host to center the panel.
     */
    public MenuScreen(GameScreen gameScreen) {
        this.menuCursor = 0;
        this.scrollOffset = 0;
        this.frameTick = 0;
        this.columnCursor = 0;
        this.rowIndex = 0;
        this.game = gameScreen;
        this.loadImages();
    }

    /**
     * Creates the eight equipment slots, loads every panel image, computes the panel origin and
     * loads the cursor animation. equipSlots and the images are static, so constructing another
     * MenuScreen replaces them, and anything equipped is lost with the old slots.
     */
    void loadImages() {
        equipSlots = new CharacterSlot[8];
        for (int i = 0; i < 8; i++) {
            equipSlots[i] = new CharacterSlot();
        }
        titleBar = GraphicsUtil.loadImage("/pause/neijie1.png");
        tapeBar = GraphicsUtil.loadImage("/pause/zjdt.png");
        separatorBar = GraphicsUtil.loadImage("/pause/biank.png");
        warehouseImg = GraphicsUtil.loadImage("/pause/biank2.png");
        fingerImg = GraphicsUtil.loadImage("/pause/finger.png");
        warehouseButtons = GraphicsUtil.loadImage("/pause/buttons.png");
        numberNoffset = GraphicsUtil.loadImage("/pause/0-9shuz1.png");
        specialPropsImg = GraphicsUtil.loadImage("/pause/xuank2.png");
        boxBase = GraphicsUtil.loadImage("/pause/renwdj.png");
        background2 = GraphicsUtil.loadImage("/pause/biZ.png");
        rentLarge = GraphicsUtil.loadImage("/menu/beijing.png");
        // Centering example: a 176 by 208 screen gives originX (176-128)/2 = 24 and originY
        // (208-160)/2 = 24. A screen narrower than 128 gives a negative origin, and the panel is
        // then clipped at the edges.
        this.originX = (this.game.host.getWidth() - 128) / 2;
        this.originY = (this.game.host.getHeight() - 160) / 2;
        // A failed load is only printed. animation stays null, so the sprite cursor is skipped
        // when drawing.
        try {
            this.animation = new Animation("/pause/xuank.ani");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All four skill-bar positions start empty. 6 lies outside the skill rows 0 to 5, so
        // handleForgeKey never matches it against rowCursor.
        MenuScreen.forgeSlots = new byte[]{6, 6, 6, 6};
    }

    /**
     * Routes a key code to the handler for the current state. States with no case take no input.
     * Shop overlay keys go through handleSubKey, which this switch does not call.
     */
    public void handleKey(int keyCode) {
        switch (state) {
            case -1:
                handleStartKey(keyCode);
                break;
            case STATE_MAIN:
                handleMainKey(keyCode);
                break;
            case STATE_BAG:
                handleInventoryKey(keyCode);
                break;
            case STATE_SKILL:
                handleEquipKey(keyCode);
                break;
            case STATE_SYSTEM:
                handleSystemKey(keyCode);
                break;
            case STATE_SOUND:
                handleSoundKey(keyCode);
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                handleBackKey(keyCode);
                break;
            case STATE_20:
                handleQuestKey(keyCode);
                break;
            case STATE_21:
                handleUseKey(keyCode);
                break;
            case STATE_22:
                handleDismissKey(keyCode);
                break;
            case STATE_23:
                handleCloseKey(keyCode);
                break;
            case STATE_24:
                handleReturnKey(keyCode);
                break;
            case STATE_25:
                handleSlotKey(keyCode);
                break;
            case STATE_26:
                handleForgeKey(keyCode);
                break;
            case STATE_13:
                handleSkillKey(keyCode);
                break;
            case STATE_14:
                handleItemKey(keyCode);
                break;
            case STATE_15:
                handleDetailKey(keyCode);
                break;
            case STATE_16:
                handleCraftKey(keyCode);
                break;
            case STATE_17:
                handleCraftConfirmKey(keyCode);
                break;
            case STATE_18:
                handleInfoKey(keyCode);
                break;
            case STATE_19:
                handleSkillSlotKey(keyCode);
                break;
            case STATE_27:
                handleOpenKey(keyCode);
                break;
            case STATE_28:
                handleExitKey(keyCode);
                break;
        }
    }

    /**
     * Exit confirmation in STATE_28. Codes 16 or 32 hand over to another game state by setting
     * GameScreen2.pendingState to 1 and GameState.nextStateId to 3, and close the menu by setting
     * state to -1. Code 64 goes back to the system list and keeps rowIndex, so the pointer stays
     * on the exit row.
     */
    void handleExitKey(int keyCode) {
        switch (keyCode) {
            case 16:
            case 32:
                GameScreen2.pendingState = 1;
                GameState.nextStateId = 3;
                this.state = -1;
                break;
            case 64:
                this.state = MenuScreen.STATE_SYSTEM;
                break;
        }
    }

    /**
     * The help and about pages accept only code 64, which returns to the system list. The switch
     * has only a default branch, so every other code is ignored.
     */
    void handleBackKey(final int n) {
        switch (n) {
            default: {
                if (n == 64) {
                    this.state = MenuScreen.STATE_SYSTEM;
                }
                break;
            }
        }
    }

    /**
     * Routes shop overlay keys by subState. Only the option list (1) and the three notices (10, 20
     * and 30) take keys. While a request is being processed or a result is shown, keys are
     * dropped.
     */
    void handleSubKey(final int n) {
        switch (this.subState) {
            case MenuScreen.SUB_1: {
                this.handleSubOptionKey(n);
                break;
            }
            case MenuScreen.SUB_10: {
                this.handleSaleSubKey(n);
                break;
            }
            case MenuScreen.SUB_20: {
                this.handleTradeKey(n);
                break;
            }
            case MenuScreen.SUB_30: {
                this.handleBuyKey(n);
                break;
            }
        }
    }

    /**
     * Notice for the equipment option. Code 32 moves to sub-state 21, which updateAnimState turns
     * into a request on its next call. Code 64 goes back to the option list with the pointer on
     * the first row.
     */
    void handleTradeKey(final int n) {
        switch (n) {
            case 32: {
                this.subState = MenuScreen.SUB_21;
                break;
            }
            case 64: {
                this.subState = MenuScreen.SUB_1;
                this.menuCursor = 0;
                break;
            }
        }
    }

    /**
     * Same as handleTradeKey for the notice in sub-state 10; confirming moves to 11.
     */
    void handleSaleSubKey(final int n) {
        switch (n) {
            case 32: {
                this.subState = MenuScreen.SUB_11;
                break;
            }
            case 64: {
                this.subState = MenuScreen.SUB_1;
                this.menuCursor = 0;
                break;
            }
        }
    }

    /**
     * Same as handleTradeKey for the notice in sub-state 30; confirming moves to 31.
     */
    void handleBuyKey(final int n) {
        switch (n) {
            case 32: {
                this.subState = MenuScreen.SUB_31;
                break;
            }
            case 64: {
                this.subState = MenuScreen.SUB_1;
                this.menuCursor = 0;
                break;
            }
        }
    }

    /**
     * Four-row option list of the shop overlay. The cursor wraps, so moving up from row 0 lands on
     * row 3 and moving down from row 3 lands on row 0.
     */
    void handleSubOptionKey(final int n) {
        switch (n) {
            case 1:
            case 512: {
                --this.menuCursor;
                this.menuCursor = ((this.menuCursor < 0) ? 3 : this.menuCursor);
                break;
            }
            case 2:
            case 32768: {
                ++this.menuCursor;
                this.menuCursor = ((this.menuCursor > 3) ? 0 : this.menuCursor);
                break;
            }
            // Rows map out of numeric order: row 0 opens sub-state 20, row 1 opens 10 and row 2
            // opens 30. Each resets FlagStore.holdCount to 0, which the notice painters compare
            // with 5. Row 3 closes the overlay and gives input back to RoleController.
            case 16:
            case 4096: {
                switch (this.menuCursor) {
                    case 0: {
                        this.subState = MenuScreen.SUB_20;
                        FlagStore.holdCount = 0;
                        break;
                    }
                    case 1: {
                        this.subState = MenuScreen.SUB_10;
                        FlagStore.holdCount = 0;
                        break;
                    }
                    case 2: {
                        this.subState = MenuScreen.SUB_30;
                        FlagStore.holdCount = 0;
                        break;
                    }
                    case 3: {
                        this.subState = 0;
                        this.menuCursor = 0;
                        RoleController.inputEnabled = true;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Dismisses the level-requirement message of STATE_27 and returns to the item page on codes
     * 16, 64 or 4096.
     */
    void handleOpenKey(final int n) {
        switch (n) {
            case 16:
            case 64:
            case 4096: {
                this.state = MenuScreen.STATE_BAG; //STATE_1
                break;
            }
        }
    }

    /**
     * System list of four rows that wrap. In the up case the decrement happens inside the test, so
     * from row 0 the value becomes -1 and the conditional replaces it with 3.
     */
    void handleSystemKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 512: {
                this.rowIndex = ((--this.rowIndex < 0) ? 3 : this.rowIndex);
                break;
            }
            case 2:
            case 32768: {
                ++this.rowIndex;
                this.rowIndex = ((this.rowIndex > 3) ? 0 : this.rowIndex);
                break;
            }
            // Row 3 opens the exit confirmation, and rows 0 to 2 open the sound popup, the help
            // page and the about page. rowIndex is kept, so coming back from help, about or exit
            // leaves the pointer where it was.
            case 16:
            case 4096: {
                if (this.rowIndex == 3) {
                    this.state = MenuScreen.STATE_28; //STATE_28
                    break;
                }
                if (this.rowIndex == 0) {
                    this.state = MenuScreen.STATE_SOUND; //STATE_6
                    break;
                }
                if (this.rowIndex == 1) {
                    this.state = MenuScreen.STATE_HELP; //STATE_7
                    break;
                }
                if (this.rowIndex == 2) {
                    this.state = MenuScreen.STATE_ABOUT; //STATE_8
                    break;
                }
                break;
            }
            case 64: {
                this.state = MenuScreen.STATE_MAIN; //STATE_0
                break;
            }
        }
    }

    /**
     * Two-row sound popup. Rows 0 and 1 wrap into each other in both directions.
     */
    void handleSoundKey(final int n) {
        switch (n) {
            case 1:
            case 512: {
                --this.rowIndex;
                this.rowIndex = ((this.rowIndex < 0) ? 1 : this.rowIndex);
                break;
            }
            case 2:
            case 32768: {
                ++this.rowIndex;
                this.rowIndex = ((this.rowIndex > 1) ? 0 : this.rowIndex);
                break;
            }
            // Row 0 starts music only when SoundPlayer.player is null, choosing track 2 when
            // GameScreen.currentZone is 20 to 27 and track 3 otherwise. Row 1 stops music only
            // when a player exists. Both rows then return to the system list with rowIndex 0,
            // which moves the system pointer back to its first row.
            case 16:
            case 4096: {
                if (this.rowIndex == 0 && SoundPlayer.player == null) {
                    if (GameScreen.currentZone >= 20 && GameScreen.currentZone <= 27) {
                        if (SoundPlayer.player == null) {
                            this.game.host.soundPlayer.playTrack((byte) 2);
                        }
                    } else if (SoundPlayer.player == null) {
                        this.game.host.soundPlayer.playTrack((byte) 3);
                    }
                } else if (this.rowIndex == 1 && SoundPlayer.player != null) {
                    this.game.host.soundPlayer.stopTrack((byte) 1);
                }
                this.state = MenuScreen.STATE_SYSTEM; //STATE_5
                this.rowIndex = 0;
                break;
            }
        }
    }

    /**
     * Skill page (STATE_SKILL). rowCursor picks one of six skill rows and wraps at both ends,
     * again using the decrement-inside-the-test form for the up case.
     */
    void handleEquipKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 512: {
                this.rowCursor = (--this.rowCursor < 0) ? 5 : this.rowCursor;
                break;
            }
            case 2:
            case 32768: {
                ++this.rowCursor;
                this.rowCursor = (this.rowCursor > 5) ? 0 : this.rowCursor;
                break;
            }
            // The long condition is true only when no row has equipFlagN == 1 with the cursor on
            // it, and then the key is ignored. Example: rowCursor 2 with equipFlag2 == 1 makes the
            // third clause false, so the whole test fails and the STATE_25 popup opens with
            // rowIndex 0.
            case 16:
            case 4096: {
                if ((CharacterData.equipFlag0 != 1 || this.rowCursor != 0) && (CharacterData.equipFlag1 != 1 || this.rowCursor != 1) && (CharacterData.equipFlag2 != 1 || this.rowCursor != 2) && (CharacterData.equipFlag3 != 1 || this.rowCursor != 3) && (CharacterData.equipFlag4 != 1 || this.rowCursor != 4) && (CharacterData.equipFlag5 != 1 || this.rowCursor != 5)) {
                    break;
                }
                this.state = MenuScreen.STATE_25; //STATE_25
                this.rowIndex = 0;
                break;
            }
            // Code 64 returns to the main page with rowIndex 0; rowCursor is kept for the next
            // visit.
            case 64: {
                this.state = MenuScreen.STATE_MAIN; //STATE_0
                this.rowIndex = 0;
                break;
            }
        }
    }

    /**
     * Two-row popup in STATE_25 for the selected skill. Row 0 opens the point-spending step
     * STATE_21.
     */
    void handleSlotKey(int n) {
        switch (n) {
            case 1:
            case 512: {
                --this.rowIndex;
                this.rowIndex = ((this.rowIndex < 0) ? 1 : this.rowIndex);
                break;
            }
            case 2:
            case 32768: {
                ++this.rowIndex;
                this.rowIndex = ((this.rowIndex > 1) ? 0 : this.rowIndex);
                break;
            }
            case 16:
            case 4096: {
                if (this.rowIndex == 0) {
                    this.state = MenuScreen.STATE_21; //STATE_21
                }
                // Row 1 opens skill-bar placement only for a skill that is enabled and has a level
                // above 0. The level is allStats[17 + rowCursor], so rowCursor 3 checks
                // allStats[20]. Otherwise confirm on row 1 does nothing.
                if (this.rowIndex == 1 && ((CharacterData.equipFlag0 == 1 && this.rowCursor == 0 && RoleController.allStats[17] > 0) || (CharacterData.equipFlag1 == 1 && this.rowCursor == 1 && RoleController.allStats[18] > 0) || (CharacterData.equipFlag2 == 1 && this.rowCursor == 2 && RoleController.allStats[19] > 0) || (CharacterData.equipFlag3 == 1 && this.rowCursor == 3 && RoleController.allStats[20] > 0) || (CharacterData.equipFlag4 == 1 && this.rowCursor == 4 && RoleController.allStats[21] > 0) || (CharacterData.equipFlag5 == 1 && this.rowCursor == 5 && RoleController.allStats[22] > 0))) {
                    this.state = MenuScreen.STATE_26; //STATE_26
                    break;
                }
                break;
            }
            case 64: {
                this.state = MenuScreen.STATE_SKILL; //STATE_3
                this.rowIndex = 0;
                break;
            }
        }
    }

    /**
     * Places the skill at rowCursor on one of the four skill-bar positions. Codes 4 or 2048 and 8
     * or 8192 move forgeCursor left and right, wrapping between 0 and 3.
     */
    void handleForgeKey(final int n) {
        switch (n) {
            case 4:
            case 2048: {
                --this.forgeCursor;
                this.forgeCursor = ((this.forgeCursor < 0) ? 3 : this.forgeCursor);
                break;
            }
            case 8:
            case 8192: {
                ++this.forgeCursor;
                this.forgeCursor = ((this.forgeCursor > 3) ? 0 : this.forgeCursor);
                break;
            }
            // Confirm first clears any position that already holds this skill, so each skill sits
            // in at most one position, then stores it and refreshes the matching cooldown field of
            // game.skillBar. Example: forgeSlots {2,6,6,6} with rowCursor 2 and forgeCursor 3
            // becomes {6,6,6,2}, and cooldown3 is set to player.getCooldown(2). Code 64 cancels
            // back to STATE_25.
            case 16:
            case 4096: {
                this.state = MenuScreen.STATE_SKILL; //STATE_3
                for (int i = 0; i < 4; ++i) {
                    if (MenuScreen.forgeSlots[i] == rowCursor) {
                        MenuScreen.forgeSlots[i] = 6;
                    }
                }
                MenuScreen.forgeSlots[this.forgeCursor] = this.rowCursor;
                switch (this.forgeCursor) {
                    case 0: {
                        this.game.skillBar.cooldown0 = this.game.player.getCooldown(MenuScreen.forgeSlots[this.forgeCursor]);
                        break;
                    }
                    case 1: {
                        this.game.skillBar.cooldown1 = this.game.player.getCooldown(MenuScreen.forgeSlots[this.forgeCursor]);
                        break;
                    }
                    case 2: {
                        this.game.skillBar.cooldown2 = this.game.player.getCooldown(MenuScreen.forgeSlots[this.forgeCursor]);
                        break;
                    }
                    case 3: {
                        this.game.skillBar.cooldown3 = this.game.player.getCooldown(MenuScreen.forgeSlots[this.forgeCursor]);
                        break;
                    }
                }
                break;
            }
            case 64: {
                this.state = MenuScreen.STATE_25; //STATE_25
                this.rowIndex = 0;
                break;
            }
        }
    }

    /**
     * Spends one unspent point on the skill at rowCursor. The level is in allStats[17 +
     * rowCursor], allStats[16] is the shared cap shown beside each level, and
     * GameScreen.levelUpCount holds the unspent points. Three checks run in order and later ones
     * overwrite state: at the cap state becomes STATE_24, with no points it becomes STATE_23, and
     * only with points left below the cap does it become STATE_22 and move a point.
     */
    void handleUseKey(final int n) {
        switch (n) {
            // Any code other than confirm acts only when it is 64, which returns to the skill
            // page.
            default: {
                if (n == 64) {
                    this.state = MenuScreen.STATE_SKILL; //STATE_3
                    break;
                }
                break;
            }
            // Example for row 0: levelUpCount 2, allStats[17] 3 and cap 5 give STATE_22,
            // levelUpCount 1 and level 4. With levelUpCount 0 and level 5 at cap 5, STATE_24 is
            // set first and then replaced by STATE_23.
            case 16:
            case 4096: {
                if (this.rowCursor == 0) {
                    if (RoleController.allStats[17] >= RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_24; //STATE_24
                        GameScreen.levelUpCount -= 0;
                        RoleController.allStats[17] += 0;
                    }
                    if (GameScreen.levelUpCount == 0) {
                        this.state = MenuScreen.STATE_23; //STATE_23
                    }
                    if (GameScreen.levelUpCount > 0 && RoleController.allStats[17] < RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_22; //STATE_22
                        --GameScreen.levelUpCount;
                        ++RoleController.allStats[17];
                        break;
                    }
                    break;
                } else if (this.rowCursor == 1) {
                    if (RoleController.allStats[18] >= RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_24; //STATE_24
                        GameScreen.levelUpCount -= 0;
                        RoleController.allStats[18] += 0;
                    }
                    if (GameScreen.levelUpCount == 0) {
                        this.state = MenuScreen.STATE_23; //STATE_23
                    }
                    if (GameScreen.levelUpCount > 0 && this.rowCursor == 1 && RoleController.allStats[18] < RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_22; //STATE_22
                        --GameScreen.levelUpCount;
                        ++RoleController.allStats[18];
                        break;
                    }
                    break;
                } else if (this.rowCursor == 2) {
                    if (RoleController.allStats[19] >= RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_24; //STATE_24
                        GameScreen.levelUpCount -= 0;
                        RoleController.allStats[19] += 0;
                    }
                    if (GameScreen.levelUpCount == 0) {
                        this.state = MenuScreen.STATE_23; //STATE_23
                    }
                    if (GameScreen.levelUpCount > 0 && this.rowCursor == 2 && RoleController.allStats[19] < RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_22; //STATE_22
                        --GameScreen.levelUpCount;
                        ++RoleController.allStats[19];
                        break;
                    }
                    break;
                } else if (this.rowCursor == 3) {
                    if (RoleController.allStats[20] >= RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_24; //STATE_24
                        GameScreen.levelUpCount -= 0;
                        RoleController.allStats[20] += 0;
                    }
                    if (GameScreen.levelUpCount == 0) {
                        this.state = MenuScreen.STATE_23; //STATE_23
                    }
                    if (GameScreen.levelUpCount > 0 && this.rowCursor == 3 && RoleController.allStats[20] < RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_22; //STATE_22
                        --GameScreen.levelUpCount;
                        ++RoleController.allStats[20];
                        break;
                    }
                    break;
                } else if (this.rowCursor == 4) {
                    if (RoleController.allStats[21] >= RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_24; //STATE_24
                        GameScreen.levelUpCount -= 0;
                        RoleController.allStats[21] += 0;
                    }
                    if (GameScreen.levelUpCount == 0) {
                        this.state = MenuScreen.STATE_23; //STATE_23
                    }
                    if (GameScreen.levelUpCount > 0 && this.rowCursor == 4 && RoleController.allStats[21] < RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_22; //STATE_22
                        --GameScreen.levelUpCount;
                        ++RoleController.allStats[21];
                        break;
                    }
                    break;
                } else {
                    // A rowCursor outside 0 to 5 leaves state unchanged.
                    if (this.rowCursor != 5) {
                        break;
                    }
                    if (RoleController.allStats[22] >= RoleController.allStats[16]) {
                        this.state = MenuScreen.STATE_24; //STATE_24
                        GameScreen.levelUpCount -= 0;
                        RoleController.allStats[22] += 0;
                    }
                    if (GameScreen.levelUpCount == 0) {
                        this.state = MenuScreen.STATE_23; //STATE_23
                    }
                    if (GameScreen.levelUpCount <= 0 || this.rowCursor != 5 || RoleController.allStats[22] >= RoleController.allStats[16]) {
                        break;
                    }
                    this.state = MenuScreen.STATE_22; //STATE_22
                    --GameScreen.levelUpCount;
                    ++RoleController.allStats[22];
                    break;
                }
            }
        }
    }

    /**
     * Dismisses the STATE_22 result: confirm or code 64 both return to the skill page with
     * rowCursor kept.
     */
    void handleDismissKey(final int n) {
        switch (n) {
            default: {
                if (n == 64) {
                    this.state = MenuScreen.STATE_SKILL; //STATE_3
                    break;
                }
                break;
            }
            case 16:
            case 4096: {
                this.state = MenuScreen.STATE_SKILL; //STATE_3
                break;
            }
        }
    }

    /**
     * Dismisses the STATE_23 result back to the skill page, the same way as handleDismissKey.
     */
    void handleCloseKey(final int n) {
        switch (n) {
            default: {
                if (n == 64) {
                    this.state = MenuScreen.STATE_SKILL; //STATE_3
                    break;
                }
                break;
            }
            case 16:
            case 4096: {
                this.state = MenuScreen.STATE_SKILL; //STATE_3
                break;
            }
        }
    }

    /**
     * Dismisses the STATE_24 result back to the skill page.
     */
    void handleReturnKey(final int n) {
        switch (n) {
            default: {
                if (n == 64) {
                    this.state = MenuScreen.STATE_SKILL; //STATE_3
                    break;
                }
                break;
            }
            case 16:
            case 4096: {
                this.state = MenuScreen.STATE_SKILL; //STATE_3
                break;
            }
        }
    }

    /**
     * While the menu is closed, only code 32 opens it, and only when no shop overlay is active
     * (subState 0) and game.menuState is 0. It opens on the first tab with menuCursor reset.
     */
    void handleStartKey(final int n) {
        switch (n) {
            default: {
                if (n == 32) {
                    if (this.subState == 0 && this.game.menuState == 0) {
                        this.state = MenuScreen.STATE_MAIN;
                        this.pageIndex = 0;
                        this.menuCursor = 0;
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Main page tab bar. Here codes 4 and 8192 step pageIndex back and codes 8 and 2048 step it
     * forward, the reverse of the pairing in the grid handlers, and both ends clamp. Every tab
     * change resets scrollOffset so the task text starts again from its first line.
     */
    void handleMainKey(final int n) {
        switch (n) {
            case 4:
            case 8192: {
                --this.pageIndex;
                this.pageIndex = ((this.pageIndex < 0) ? 0 : this.pageIndex);
                this.scrollOffset = 0;
                break;
            }
            case 8:
            case 2048: {
                ++this.pageIndex;
                this.pageIndex = ((this.pageIndex > 4) ? 4 : this.pageIndex);
                this.scrollOffset = 0;
                break;
            }
            // Only tabs 0, 2 and 4 open a page. Tabs 1 and 3 are for display and ignore confirm.
            case 16:
            case 4096: {
                if (this.pageIndex == 0) {
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    this.rowIndex = 0;
                    this.columnCursor = 0;
                    break;
                } else if (this.pageIndex == 2) {
                    this.state = MenuScreen.STATE_SKILL; //STATE_3
                    this.columnCursor = 0;
                    break;
                } else if (this.pageIndex == 4) {
                    this.state = MenuScreen.STATE_SYSTEM; //STATE_5
                    this.rowIndex = 0;
                    break;
                }
                break;
            }
            // Closing returns the menu to -1 on the first tab, sets player.state to 0 and
            // re-enables input.
            case 64: {
                this.state = -1;
                this.pageIndex = 0;
                this.scrollOffset = 0;
                this.game.player.state = 0;
                RoleController.inputEnabled = true;
                break;
            }
        }
    }

    /**
     * Item grid of five columns by three visible rows. The item under the cursor is at index
     * pageOffset*5 + rowIndex*5 + columnCursor. When the whole bag fits (visibleCount >=
     * itemCount) the grid never scrolls; otherwise moving past the top or bottom row changes
     * pageOffset.
     */
    void handleInventoryKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 512:
                // Moving up from the top row leaves for the equipment grid STATE_13 when there is
                // nothing to scroll back to. The cursor and pageOffset are reset so that grid
                // starts at its first slot.
                if (this.visibleCount >= this.itemCount) {
                    if (this.rowIndex == 0) {
                        this.state = MenuScreen.STATE_13;
                        this.columnCursor = 0;
                        this.rowIndex = 0;
                        this.pageOffset = 0;
                    } else {
                        this.rowIndex = this.rowIndex - 1;
                    }
                    break;
                }
                if (this.rowIndex == 0) {
                    if (this.pageOffset == 0) {
                        this.state = MenuScreen.STATE_13;
                        this.columnCursor = 0;
                        this.rowIndex = 0;
                        this.pageOffset = 0;
                        break;
                    } else {
                        this.pageOffset--;
                    }
                } else {
                    this.rowIndex = this.rowIndex - 1;
                }
                break;
            case 2:
            case 32768:
                if (this.visibleCount >= this.itemCount) {
                    // Without scrolling, down wraps to row 0 when the cursor is in the last five
                    // of the 15 cells (indices 10 to 14, which is row 2). Otherwise it moves one
                    // row down, even onto cells past the end of the bag.
                    if (this.rowIndex * 5 + this.columnCursor >= this.visibleCount - 5 && this.rowIndex * 5 + this.columnCursor <= this.visibleCount - 1) {
                        this.rowIndex = 0;
                    } else {
                        this.rowIndex = this.rowIndex + 1;
                    }
                    break;
                }
                // With scrolling, down from the bottom visible row advances pageOffset until the
                // last item row is shown, then jumps back to the top. totalPages is the row count
                // rounded up. Example: 23 items give 23/5 = 4, and 4*5 = 20 is not 23, so 5 rows;
                // with pageOffset 2 and rowIndex 2, 2+2 >= 4, so it wraps to the top.
                if (this.rowIndex == 2) {
                    int totalPages;
                    if (this.itemCount / 5 * 5 == this.itemCount) {
                        totalPages = this.itemCount / 5;
                    } else {
                        totalPages = this.itemCount / 5 + 1;
                    }
                    if (this.pageOffset + this.rowIndex >= totalPages - 1) {
                        this.rowIndex = 0;
                        this.pageOffset = 0;
                    } else {
                        this.pageOffset++;
                    }
                    break;
                } else {
                    this.rowIndex = this.rowIndex + 1;
                }
                break;
            // Columns wrap 0 to 4 in both directions. The decrement inside the test turns -1 into
            // 4.
            case 4:
            case 2048:
                this.columnCursor = ((--this.columnCursor < 0) ? 4 : this.columnCursor);
                break;
            case 8:
            case 8192:
                this.columnCursor = ((++this.columnCursor > 4) ? 0 : this.columnCursor);
                break;
            // Opens the item popup only for a real cell whose id is 0 to 124. Cells past the end
            // of the bag and ids 125 and above are not opened.
            case 16:
            case 4096:
                if (this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex < CharacterData.items.size() && ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId >= 0 && ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId < 125) {
                    this.state = MenuScreen.STATE_14; //STATE_14
                    break;
                }
                break;
            // Back to the main page. pageOffset resets so the item page reopens at the top.
            case 64: {
                this.state = MenuScreen.STATE_MAIN; //STATE_0
                this.pageOffset = 0;
                break;
            }
        }
        // After every key the selection fields are reloaded from the cell under the cursor, so
        // they follow cursor moves. On an empty cell they keep the previous item, which the popups
        // then show.
        if (this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex < CharacterData.items.size()) {
            this.selectedItemId = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
            this.selItemAttr = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
            this.selItemFlag = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).grade;
        }
    }

    /**
     * Item popup STATE_14 with three rows that wrap: row 0 uses or equips the item, row 1 shows
     * its description and row 2 discards it. Confirm tries the branches below in order, and only
     * the first match runs.
     */
    void handleItemKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 512:
                --this.menuCursor;
                this.menuCursor = ((this.menuCursor < 0) ? 2 : this.menuCursor);
                break;
            case 2:
            case 32768:
                ++this.menuCursor;
                this.menuCursor = ((this.menuCursor > 2) ? 0 : this.menuCursor);
                break;
            case 16:
            case 4096:
                // Id 112 is turned into gold worth CharacterData.goldValue and removed. Every
                // removal here uses the cursor index and decrements itemCount, so paging stays
                // consistent until update refreshes it.
                if (this.selectedItemId == 112 && this.menuCursor == 0) {
                    RoleController.gold += CharacterData.goldValue(this.selectedItemId);
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                    --this.itemCount;
                } else if (this.selectedItemId >= 119 && this.selectedItemId <= 121 && this.menuCursor == 0) {
                    RoleController.allStats[9] += CharacterData.healAmount(this.selectedItemId);
                    if (RoleController.allStats[9] >= RoleController.maxHealth) {
                        RoleController.allStats[9] = RoleController.maxHealth;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                    --this.itemCount;
                } else if (this.selectedItemId == 118 && this.menuCursor == 0) {
                    RoleController.allStats[17] = 0;
                    RoleController.allStats[18] = 0;
                    RoleController.allStats[19] = 0;
                    RoleController.allStats[20] = 0;
                    RoleController.allStats[21] = 0;
                    RoleController.allStats[22] = 0;
                    GameScreen.levelUpCount = RoleController.allStats[0];
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                    --this.itemCount;
                } else if (this.selectedItemId >= 122 && this.selectedItemId <= 124 && this.menuCursor == 0) {
                    RoleController.allStats[10] += CharacterData.manaAmount(this.selectedItemId);
                    if (RoleController.allStats[10] >= RoleController.maxMana) {
                        RoleController.allStats[10] = RoleController.maxMana;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                    --this.itemCount;
                } else if (this.selectedItemId >= 0 && this.selectedItemId <= 124 && this.menuCursor == 1) {
                    this.state = MenuScreen.STATE_15; //STATE_15
                } else if (this.selectedItemId >= 0 && this.selectedItemId <= 124 && this.menuCursor == 2) {
                    CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                    --this.itemCount;
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 113 && this.selectedItemId <= 117 && this.menuCursor == 0) {
                    this.selectedItemIndex = this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex;
                    this.state = MenuScreen.STATE_16; //STATE_16
                } else if (this.selectedItemId >= 0 && this.selectedItemId <= 13 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[0].itemId == -1) {
                        MenuScreen.equipSlots[0].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[0].attr = this.selItemAttr;
                        MenuScreen.equipSlots[0].grade = this.selItemFlag;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[0].itemId;
                        MenuScreen.equipSlots[0].itemId = itemId;
                        final int attr = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[0].attr;
                        MenuScreen.equipSlots[0].attr = attr;
                        final int grade = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).grade;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).grade = MenuScreen.equipSlots[0].grade;
                        MenuScreen.equipSlots[0].grade = grade;
                    }
                    // Slot 0's grade sets the attack interval: -1 gives 3, 1 gives 2, and any
                    // other grade leaves attackInterval unchanged.
                    this.selectedSlotFlag = MenuScreen.equipSlots[0].grade;
                    if (this.selectedSlotFlag == -1) {
                        RoleController.attackInterval = 3;
                    } else if (this.selectedSlotFlag == 1) {
                        RoleController.attackInterval = 2;
                    }
                    // Slot 0's attr 2 to 5 selects one of four effect animations for game.effects.
                    // Any other value keeps the current one.
                    this.selectedEffect = MenuScreen.equipSlots[0].attr;
                    if (this.selectedEffect == 2) {
                        this.game.effects.dajxiaoAnim = null;
                        this.game.effects.dajxiaoAnim = new Animation("/effect/dajxiaog2Huo.ani");
                    } else if (this.selectedEffect == 3) {
                        this.game.effects.dajxiaoAnim = null;
                        this.game.effects.dajxiaoAnim = new Animation("/effect/dajxiaog3bing.ani");
                    } else if (this.selectedEffect == 4) {
                        this.game.effects.dajxiaoAnim = null;
                        this.game.effects.dajxiaoAnim = new Animation("/effect/dajxiaog4dian.ani");
                    } else if (this.selectedEffect == 5) {
                        this.game.effects.dajxiaoAnim = null;
                        this.game.effects.dajxiaoAnim = new Animation("/effect/dajxiaog5du.ani");
                    }
                    // The overlay animation follows itemId modulo 7 within 0 to 13: ids 0 and 7
                    // load the file ending in 1, and ids 6 and 13 load the file ending in 7.
                    // Example: id 9 fails the first two pairs and matches the pair 2 or 9, so it
                    // loads the file ending in 3.
                    this.selectedSlotType = MenuScreen.equipSlots[0].itemId;
                    if (this.selectedSlotType != 0 && this.selectedSlotType != 7) {
                        if (this.selectedSlotType != 1 && this.selectedSlotType != 8) {
                            if (this.selectedSlotType != 2 && this.selectedSlotType != 9) {
                                if (this.selectedSlotType != 3 && this.selectedSlotType != 10) {
                                    if (this.selectedSlotType != 4 && this.selectedSlotType != 11) {
                                        if (this.selectedSlotType != 5 && this.selectedSlotType != 12) {
                                            if (this.selectedSlotType == 6 || this.selectedSlotType == 13) {
                                                this.game.player.overlayAnim = null;
                                                this.game.player.overlayAnim = new Animation("/role/andywuq7.ani");
                                            }
                                        } else {
                                            this.game.player.overlayAnim = null;
                                            this.game.player.overlayAnim = new Animation("/role/andywuq6.ani");
                                        }
                                    } else {
                                        this.game.player.overlayAnim = null;
                                        this.game.player.overlayAnim = new Animation("/role/andywuq5.ani");
                                    }
                                } else {
                                    this.game.player.overlayAnim = null;
                                    this.game.player.overlayAnim = new Animation("/role/andywuq4.ani");
                                }
                            } else {
                                this.game.player.overlayAnim = null;
                                this.game.player.overlayAnim = new Animation("/role/andywuq3.ani");
                            }
                        } else {
                            this.game.player.overlayAnim = null;
                            this.game.player.overlayAnim = new Animation("/role/andywuq2.ani");
                        }
                    } else {
                        this.game.player.overlayAnim = null;
                        this.game.player.overlayAnim = new Animation("/role/andywuq1.ani");
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 14 && this.selectedItemId <= 27 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[1].itemId == -1) {
                        MenuScreen.equipSlots[1].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[1].attr = this.selItemAttr;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId3 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[1].itemId;
                        MenuScreen.equipSlots[1].itemId = itemId3;
                        final int attr2 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[1].attr;
                        MenuScreen.equipSlots[1].attr = attr2;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 28 && this.selectedItemId <= 41 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[2].itemId == -1) {
                        MenuScreen.equipSlots[2].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[2].attr = this.selItemAttr;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId4 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[2].itemId;
                        MenuScreen.equipSlots[2].itemId = itemId4;
                        final int attr3 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[2].attr;
                        MenuScreen.equipSlots[2].attr = attr3;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 42 && this.selectedItemId <= 55 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[3].itemId == -1) {
                        MenuScreen.equipSlots[3].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[3].attr = this.selItemAttr;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId5 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[3].itemId;
                        MenuScreen.equipSlots[3].itemId = itemId5;
                        final int attr4 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[3].attr;
                        MenuScreen.equipSlots[3].attr = attr4;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 56 && this.selectedItemId <= 69 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[4].itemId == -1) {
                        MenuScreen.equipSlots[4].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[4].attr = this.selItemAttr;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId6 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[4].itemId;
                        MenuScreen.equipSlots[4].itemId = itemId6;
                        final int attr5 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[4].attr;
                        MenuScreen.equipSlots[4].attr = attr5;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 70 && this.selectedItemId <= 83 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[5].itemId == -1) {
                        MenuScreen.equipSlots[5].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[5].attr = this.selItemAttr;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId7 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[5].itemId;
                        MenuScreen.equipSlots[5].itemId = itemId7;
                        final int attr6 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[5].attr;
                        MenuScreen.equipSlots[5].attr = attr6;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 84 && this.selectedItemId <= 97 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[6].itemId == -1) {
                        MenuScreen.equipSlots[6].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[6].attr = this.selItemAttr;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId8 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[6].itemId;
                        MenuScreen.equipSlots[6].itemId = itemId8;
                        final int attr7 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[6].attr;
                        MenuScreen.equipSlots[6].attr = attr7;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                } else if (this.selectedItemId >= 98 && this.selectedItemId <= 111 && this.menuCursor == 0 && RoleController.allStats[0] >= CharacterData.levelRequirement(this.selectedItemId)) {
                    if (MenuScreen.equipSlots[7].itemId == -1) {
                        MenuScreen.equipSlots[7].itemId = this.selectedItemId;
                        MenuScreen.equipSlots[7].attr = this.selItemAttr;
                        CharacterData.items.removeElementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex);
                        --this.itemCount;
                    } else {
                        final int itemId9 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId = MenuScreen.equipSlots[7].itemId;
                        MenuScreen.equipSlots[7].itemId = itemId9;
                        final int attr8 = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
                        ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = MenuScreen.equipSlots[7].attr;
                        MenuScreen.equipSlots[7].attr = attr8;
                    }
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                }
                // An equipment id whose requirement is above allStats[0] matched none of the equip
                // branches above, so this check shows the STATE_27 message instead.
                if (this.selectedItemId >= 0 && this.selectedItemId <= 111 && this.menuCursor == 0 && RoleController.allStats[0] < CharacterData.levelRequirement(this.selectedItemId)) {
                    this.state = MenuScreen.STATE_27; //STATE_27
                }
                // Rewraps the description of the selected item to the screen width on every
                // confirm, so STATE_15 has text ready. After an equip swap it still describes the
                // item as it was selected.
                CharacterData.descLines = GraphicsUtil.wrapText(CharacterData.describeItem(this.selectedItemId, this.selItemAttr, this.selItemFlag), this.game.host.getWidth(), GameScreen.gameFont);
                break;
            // Code 64 closes the popup back to the item page with menuCursor reset.
            case 64: {
                this.state = MenuScreen.STATE_BAG; //STATE_1
                this.menuCursor = 0;
                break;
            }
        }
    }

    /**
     * Description viewer STATE_15. Left and right step descIndex through CharacterData.descLines,
     * wrapping at both ends. Code 64 returns to the item page and resets both descIndex and
     * menuCursor.
     */
    void handleDetailKey(final int n) {
        switch (n) {
            default: {
                if (n == 64) {
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    this.menuCursor = 0;
                    CharacterData.descIndex = 0;
                    break;
                }
                break;
            }
            case 4:
            case 2048: {
                --CharacterData.descIndex;
                CharacterData.descIndex = ((CharacterData.descIndex < 0) ? (CharacterData.descLines.size() - 1) : CharacterData.descIndex);
                break;
            }
            case 8:
            case 8192: {
                ++CharacterData.descIndex;
                CharacterData.descIndex = ((CharacterData.descIndex > CharacterData.descLines.size() - 1) ? 0 : CharacterData.descIndex);
                break;
            }
        }
    }

    /**
     * Picks the target for a crafting material in STATE_16. The grid moves over the three visible
     * rows without scrolling, and confirm goes on only when the item under the cursor has an id
     * from 0 to 13, the slot 0 range.
     */
    void handleCraftKey(int n) {
        switch (n) {
            case 16:
            case 4096: {
                if (this.selectedItemId >= 0 && this.selectedItemId <= 13) {
                    this.state = MenuScreen.STATE_17; //STATE_17
                }
                break;
            }
            case 1:
            case 512: {
                --this.rowIndex;
                this.rowIndex = ((this.rowIndex < 0) ? 2 : this.rowIndex);
                break;
            }
            case 2:
            case 32768: {
                ++this.rowIndex;
                this.rowIndex = ((this.rowIndex > 2) ? 0 : this.rowIndex);
                break;
            }
            case 4:
            case 2048: {
                --this.columnCursor;
                this.columnCursor = ((this.columnCursor < 0) ? 4 : this.columnCursor);
                break;
            }
            case 8:
            case 8192: {
                ++this.columnCursor;
                this.columnCursor = ((this.columnCursor > 4) ? 0 : this.columnCursor);
                break;
            }
            // Cancel returns to the item page with the cursor at the top-left. selectedItemIndex
            // is left as it was.
            case 64: {
                this.state = MenuScreen.STATE_BAG; //STATE_1
                this.rowIndex = 0;
                this.columnCursor = 0;
                break;
            }
        }

        // Same reload as in handleInventoryKey, so the next confirm tests the cell now under the
        // cursor.
        if (this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex < CharacterData.items.size()) {
            this.selectedItemId = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).itemId;
            this.selItemAttr = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr;
            this.selItemFlag = ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).grade;
        }
    }

    /**
     * Confirms crafting in STATE_17 and shows the result STATE_18. Material 113 writes its
     * itemValue into the target's grade, and 114 to 117 write it into the target's attr.
     */
    void handleCraftConfirmKey(final int n) {
        switch (n) {
            case 16:
            case 4096: {
                this.state = MenuScreen.STATE_18; //STATE_18
                // The target is written before the material is removed. Removing shifts every
                // later index down by one, which would move the target if its index were above the
                // material's.
                if (((CharacterSlot) CharacterData.items.elementAt(this.selectedItemIndex)).itemId == 113) {
                    ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).grade = CharacterData.itemValue(((CharacterSlot) CharacterData.items.elementAt(this.selectedItemIndex)).itemId);
                    CharacterData.items.removeElementAt(this.selectedItemIndex);
                    --this.itemCount;
                    break;
                } else if (((CharacterSlot) CharacterData.items.elementAt(this.selectedItemIndex)).itemId >= 114 & ((CharacterSlot) CharacterData.items.elementAt(this.selectedItemIndex)).itemId <= 117) {
                    ((CharacterSlot) CharacterData.items.elementAt(this.pageOffset * 5 + this.columnCursor + 5 * this.rowIndex)).attr = CharacterData.itemValue(((CharacterSlot) CharacterData.items.elementAt(this.selectedItemIndex)).itemId);
                    CharacterData.items.removeElementAt(this.selectedItemIndex);
                    --this.itemCount;
                    break;
                }
                break;
            }
            // Code 64 goes back to target picking without using the material.
            case 64: {
                this.state = MenuScreen.STATE_16; //STATE_16
                break;
            }
        }
    }

    /**
     * Result message STATE_18. Code 64 returns to the item page early; otherwise tickDelay returns
     * after 15 updates.
     */
    void handleInfoKey(final int n) {
        switch (n) {
            case 64: {
                this.state = MenuScreen.STATE_BAG; //STATE_1
                CharacterData.descIndex = 0;
                break;
            }
        }
    }

    /**
     * Equipment grid STATE_13 of four columns by two rows, with slot index columnCursor +
     * rowIndex*4. Up stops at row 0, and moving down past row 1 enters the item grid at its
     * top-left.
     */
    void handleSkillKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 512:
                this.rowIndex = ((--this.rowIndex < 0) ? 0 : this.rowIndex);
                break;
            case 2:
            case 32768:
                ++this.rowIndex;
                if (this.rowIndex > 1) {
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    this.columnCursor = 0;
                    this.rowIndex = 0;
                }
                break;
            case 4:
            case 2048:
                this.columnCursor = ((--this.columnCursor < 0) ? 3 : this.columnCursor);
                break;
            case 8:
            case 8192:
                this.columnCursor = ((++this.columnCursor > 3) ? 0 : this.columnCursor);
                break;
            // Confirm opens the slot popup only for an occupied slot. Code 64 goes to the item
            // page, not to the main page.
            case 16:
            case 4096:
                if (MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId != -1) {
                    this.state = MenuScreen.STATE_19; //STATE_19
                    break;
                }
                break;
            case 64:
                this.state = MenuScreen.STATE_BAG; //STATE_1
                break;
        }
    }

    /**
     * Popup STATE_19 for an equipped slot, with two rows that wrap. Row 0 opens the description
     * and row 1 moves the item back to the end of the bag.
     */
    void handleSkillSlotKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 512:
                this.menuCursor = ((--this.menuCursor < 0) ? 1 : this.menuCursor);
                break;
            case 2:
            case 32768:
                this.menuCursor = ((++this.menuCursor > 1) ? 0 : this.menuCursor);
                break;
            case 16:
            case 4096:
                if (this.menuCursor == 0) {
                    this.state = MenuScreen.STATE_20; //STATE_20
                }
                // Unequipping slot 0 also restores the default overlay and effect animations and
                // sets attackInterval back to 3. It marks the slot empty, so the general block
                // below sees itemId -1 and does not add the item a second time.
                if (this.menuCursor == 1 && MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId != -1 && this.columnCursor + this.rowIndex * 4 == 0) {
                    final CharacterSlot slot = new CharacterSlot();
                    slot.itemId = MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId;
                    slot.attr = MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].attr;
                    slot.grade = MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].grade;
                    CharacterData.items.addElement(slot);
                    MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId = -1;
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    this.menuCursor = 0;
                    this.columnCursor = 0;
                    this.rowIndex = 0;
                    this.game.player.overlayAnim = null;
                    this.game.player.overlayAnim = new Animation("/role/andywuq1.ani");
                    this.game.effects.dajxiaoAnim = null;
                    this.game.effects.dajxiaoAnim = new Animation("/effect/dajxiaog.ani");
                    RoleController.attackInterval = 3;
                }
                // General unequip for the other slots: copies itemId, attr and grade into a new
                // bag entry, empties the slot and returns to the item page with every cursor at 0.
                if (this.menuCursor == 1 && MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId != -1) {
                    final CharacterSlot slot2 = new CharacterSlot();
                    slot2.itemId = MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId;
                    slot2.attr = MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].attr;
                    slot2.grade = MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].grade;
                    CharacterData.items.addElement(slot2);
                    MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId = -1;
                    this.state = MenuScreen.STATE_BAG; //STATE_1
                    this.menuCursor = 0;
                    this.columnCursor = 0;
                    this.rowIndex = 0;
                }
                // Prepares the description for STATE_20. After an unequip the cursors are already
                // 0, so it then describes slot 0.
                CharacterData.descLines = GraphicsUtil.wrapText(CharacterData.describeItem(MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].itemId, MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].attr, MenuScreen.equipSlots[this.columnCursor + this.rowIndex * 4].grade), this.game.host.getWidth(), GameScreen.gameFont);
                break;
            case 64: {
                this.state = MenuScreen.STATE_13; //STATE_13
                this.menuCursor = 0;
                break;
            }
        }
    }

    /**
     * Description viewer for an equipped item, with the same paging as handleDetailKey. Code 64
     * returns to the slot popup and resets descIndex.
     */
    void handleQuestKey(int keyCode) {
        switch (keyCode) {
            case 4:
            case 2048:
                --CharacterData.descIndex;
                CharacterData.descIndex = ((CharacterData.descIndex < 0) ? (CharacterData.descLines.size() - 1) : CharacterData.descIndex);
                break;
            case 8:
            case 8192:
                ++CharacterData.descIndex;
                CharacterData.descIndex = ((CharacterData.descIndex > CharacterData.descLines.size() - 1) ? 0 : CharacterData.descIndex);
                break;
            case 64:
                this.state = MenuScreen.STATE_19; //STATE_19
                CharacterData.descIndex = 0;
                break;
        }
    }

    /**
     * Codes -5 or 53 run selectPageCode. Codes -2 or 56 and -1 or 50 step commandCursor forward
     * and back, wrapping over 0 to 3. handleKey does not call this method.
     */
    void handleNumKey(final int n) {
        switch (n) {
            case -5:
            case 53: {
                this.selectPageCode();
                break;
            }
            case -2:
            case 56: {
                ++this.commandCursor;
                this.commandCursor = ((this.commandCursor > 3) ? 0 : this.commandCursor);
                break;
            }
            case -1:
            case 50: {
                --this.commandCursor;
                this.commandCursor = ((this.commandCursor < 0) ? 3 : this.commandCursor);
                break;
            }
        }
    }

    /**
     * Sets nextState to 10 only when commandCursor equals 6; any other value does nothing.
     */
    void selectPageCode() {
        switch (this.commandCursor) {
            case 6: {
                this.nextState = 10;
                break;
            }
            default: {}
        }
    }

    /**
     * Code -7 sets state to STATE_SHOP; any other code is ignored.
     */
    void handleStartPage(final int n) {
        switch (n) {
            case -7: {
                this.state = MenuScreen.STATE_SHOP; //STATE_4
                break;
            }
            default: {}
        }
    }

    /**
     * Draws one frame: the panel background and corner pieces every time, then the page for the
     * current state. Popup states draw the page underneath first so the popup sits on top. States
     * with no case show only the empty panel.
     */
    public void paint(Graphics g) {
        paintFrame(g);
        this.paintCorners(g); //绘制四角
        switch (this.state) {
            case MenuScreen.STATE_MAIN:
                this.paintCurrentPage(g);
                break;
            case MenuScreen.STATE_BAG:
                this.paintMainPanel(g);
                this.paintPlayerSprite(g);
                break;
            case MenuScreen.STATE_SKILL:
                this.paintSkillPage(g);
                this.paintPlayerSprite(g);
                break;
            case MenuScreen.STATE_SYSTEM:
                this.paintSystemPage(g);
                this.paintCursorAnim(g);
                break;
            case MenuScreen.STATE_SOUND:
                this.paintSystemPage(g);
                this.paintSoundPopup(g);
                break;
            case MenuScreen.STATE_HELP:
                this.paintHelpPage(g);
                break;
            case MenuScreen.STATE_ABOUT:
                this.paintAboutPage(g);
                break;
            case MenuScreen.STATE_13:
                this.paintMainPanel(g);
                this.paintPlayerSprite(g);
                break;
            case MenuScreen.STATE_14:
                this.paintMainPanel(g);
                this.paintPlayerSprite(g);
                this.paintAttrPopup(g);
                break;
            case MenuScreen.STATE_15:
                this.paintMainPanel(g);
                this.paintPlayerSprite(g);
                this.paintSlotPopup(g);
                break;
            case MenuScreen.STATE_16:
                this.paintMainPanel(g);
                this.paintSelectionCursor(g);
                break;
            case MenuScreen.STATE_17:
            case MenuScreen.STATE_18:
                this.paintMainPanel(g);
                this.paintSelectionCursor(g);
                this.paintMessagePopup(g);
                break;
            case MenuScreen.STATE_19:
                this.paintMainPanel(g);
                this.paintPlayerSprite(g);
                this.paintUnequipPopup(g);
                break;
            case MenuScreen.STATE_20:
                this.paintMainPanel(g);
                this.paintPlayerSprite(g);
                this.paintSlotPopup(g);
                break;
            case MenuScreen.STATE_21:
            case MenuScreen.STATE_22:
            case MenuScreen.STATE_23:
            case MenuScreen.STATE_24:
                this.paintSkillPage(g);
                this.paintPlayerSprite(g);
                // States 21 to 24 show the skill page with questHud's hint drawn over it.
                this.game.questHud.drawHint(g);
                break;
            case MenuScreen.STATE_25:
                this.paintSkillPage(g);
                this.paintPlayerSprite(g);
                this.paintSkillPopup(g);
                break;
            case MenuScreen.STATE_26:
                this.paintSkillPage(g);
                this.paintPlayerSprite(g);
                break;
            case MenuScreen.STATE_27:
                this.paintMainPanel(g);
                this.paintPlayerSprite(g);
                this.paintMessagePopup(g);
                break;
            case MenuScreen.STATE_28:
                this.paintExitPage(g);
                break;
        }
    }

    /**
     * Exit confirmation page: a centered background, LogoScene.outText wrapped to 118 pixels and
     * drawn one font height apart from y 56, and a 12 by 12 key icon. The icon is at the fixed
     * screen position (171, 260) and does not follow the panel origin. The wrapped lines are
     * recomputed on every paint.
     */
    void paintExitPage(final Graphics graphics) {
        graphics.drawImage(MenuScreen.rentLarge, (this.game.host.getWidth() - MenuScreen.rentLarge.getWidth()) / 2, (this.game.host.getHeight() - MenuScreen.rentLarge.getHeight()) / 2, 0);
        MenuScreen2.wrappedLines = MenuScreen2.wrapText(LogoScene.outText, 118, this.game.host);
        for (int i = 0; i < MenuScreen2.wrappedLines.length; ++i) {
            graphics.drawString(MenuScreen2.wrappedLines[i], 61, 56 + i * GameScreen2.fontHeight, 0);
        }
        graphics.drawRegion(MenuScreen2.keyImage, 0, 0, 12, 12, 0, 171, 260, 0);
    }

    /**
     * Same layout as paintExitPage, using LogoScene.usText.
     */
    void paintAboutPage(final Graphics graphics) {
        graphics.drawImage(MenuScreen.rentLarge, (this.game.host.getWidth() - MenuScreen.rentLarge.getWidth()) / 2, (this.game.host.getHeight() - MenuScreen.rentLarge.getHeight()) / 2, 0);
        MenuScreen2.wrappedLines = MenuScreen2.wrapText(LogoScene.usText, 118, this.game.host);
        for (int i = 0; i < MenuScreen2.wrappedLines.length; ++i) {
            graphics.drawString(MenuScreen2.wrappedLines[i], 61, 56 + i * GameScreen2.fontHeight, 0);
        }
        graphics.drawRegion(MenuScreen2.keyImage, 0, 0, 12, 12, 0, 171, 260, 0);
    }

    /**
     * Same layout as paintExitPage, using LogoScene.helpText.
     */
    void paintHelpPage(final Graphics graphics) {
        graphics.drawImage(MenuScreen.rentLarge, (this.game.host.getWidth() - MenuScreen.rentLarge.getWidth()) / 2, (this.game.host.getHeight() - MenuScreen.rentLarge.getHeight()) / 2, 0);
        MenuScreen2.wrappedLines = MenuScreen2.wrapText(LogoScene.helpText, 118, this.game.host);
        for (int i = 0; i < MenuScreen2.wrappedLines.length; ++i) {
            graphics.drawString(MenuScreen2.wrappedLines[i], 61, 56 + i * GameScreen2.fontHeight, 0);
        }
        graphics.drawRegion(MenuScreen2.keyImage, 0, 0, 12, 12, 0, 171, 260, 0);
    }

    /**
     * Chooses the shop overlay painter for subState. Except for the option list, these painters
     * publish text to questHud and CharacterData.messageLines rather than drawing it, and the
     * result painters also change subState.
     */
    void paintSubPage(final Graphics graphics) {
        switch (this.subState) {
            case 1: {
                this.paintAttributeTip(graphics);
                break;
            }
            case 10: {
                this.paintExpNotice(graphics);
                break;
            }
            case 11: {
                this.paintSendingNotice2(graphics);
                break;
            }
            case 12: {
                this.paintObtainedDouble(graphics);
                break;
            }
            case 13: {
                this.paintSendFail2(graphics);
                break;
            }
            case 20: {
                this.paintEquipNotice(graphics);
                break;
            }
            case 21: {
                this.paintSendingNotice(graphics);
                break;
            }
            case 22: {
                this.paintObtainedEquip(graphics);
                break;
            }
            case 23: {
                this.paintSendFail(graphics);
                break;
            }
            case 30: {
                this.paintGoldNotice(graphics);
                break;
            }
            case 31: {
                this.paintSendingNotice3(graphics);
                break;
            }
            case 32: {
                this.paintObtainedGold(graphics);
                break;
            }
            case 33: {
                this.paintSendFail3(graphics);
                break;
            }
        }
    }

    /**
     * Four-row shop option box. The box width comes from the width of the first string, and its
     * top sits one font height above the screen center. The rows are about a font height plus 3
     * pixels apart, and the pointer is drawn at menuCursor times that spacing.
     */
    void paintAttributeTip(final Graphics graphics) {
        graphics.setFont(GameScreen.gameFont);
        this.titleText = "\u968f\u673a\u83b7\u53d6\u4e00\u4ef6\u8d85\u7ea7\u88c5\u5907";
        this.subText1 = "\u83b7\u53d6\u53cc\u500d\u7ecf\u9a8c";
        this.subText2 = "\u83b7\u53d6100000\u91d1\u5e01";
        this.subText3 = "\u9000\u51fa\u8d85\u7ea7\u5546\u5e97";
        final int n = this.game.host.getWidth() / 2 - GameScreen.gameFont.stringWidth(this.titleText) / 2;
        final int n2 = this.game.host.getHeight() / 2 - GameScreen.gameFont.getHeight();
        // A fill, a one-pixel border and four 8 by 8 corner pieces from warehouseImg drawn with
        // transforms 0 to 3. The other popups in this class use the same frame pattern.
        graphics.setColor(100, 69, 87);
        graphics.fillRect(n - 1, n2 - 1, GameScreen.gameFont.stringWidth(this.titleText) + 1, GameScreen.gameFont.getHeight() * 4 + 7);
        graphics.setColor(255, 230, 163);
        graphics.drawRect(n - 2, n2 - 2, GameScreen.gameFont.stringWidth(this.titleText) + 2, GameScreen.gameFont.getHeight() * 4 + 6 + 2);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, n - 3, n2 + GameScreen.gameFont.getHeight() * 4, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, n - 3, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 + GameScreen.gameFont.getHeight() * 4, 0);
        graphics.drawString(this.titleText, n, n2, 0);
        graphics.drawString(this.subText1, n, n2 + GameScreen.gameFont.getHeight() + 3, 0);
        graphics.drawString(this.subText2, n, n2 + GameScreen.gameFont.getHeight() * 2 + 6, 0);
        graphics.drawString(this.subText3, n, n2 + GameScreen.gameFont.getHeight() * 3 + 7, 0);
        graphics.drawImage(MenuScreen.fingerImg, n - 14, n2 + this.menuCursor * (GameScreen.gameFont.getHeight() + 3), 0);
    }

    /**
     * Notice for the equipment option. It sets questHud's text to LogoScene.zzText, wraps it to
     * the screen width minus 20 and marks the message as shown; the graphics argument is not drawn
     * on. Once FlagStore.holdCount reaches 5, it zeroes GameScreen.toastTicks on each call.
     */
    void paintEquipNotice(final Graphics graphics) {
        this.game.questHud.questText = LogoScene.zzText;
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
    }

    /**
     * Processing message for sub-state 21. It republishes the same text on every paint until
     * updateAnimState moves the sub-state on.
     */
    void paintSendingNotice(final Graphics graphics) {
        this.game.questHud.questText = "\u6b63\u5728\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u540e";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
    }

    /**
     * Processing message for sub-state 11, the same as paintSendingNotice.
     */
    void paintSendingNotice2(final Graphics graphics) {
        this.game.questHud.questText = "\u6b63\u5728\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u540e";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
    }

    /**
     * Processing message for sub-state 31, the same as paintSendingNotice.
     */
    void paintSendingNotice3(final Graphics graphics) {
        this.game.questHud.questText = "\u6b63\u5728\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u540e";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
    }

    /**
     * Success message for the equipment request. It resets holdCount and sets subState to 0, so it
     * runs for a single paint and the text then stays up through messageShown.
     */
    void paintObtainedEquip(final Graphics graphics) {
        this.game.questHud.questText = "\u83b7\u53d6\u88c5\u5907\u6210\u529f,\u8bf7\u8fd4\u56de\u80cc\u5305\u67e5\u770b,\u81ea\u52a8\u4fdd\u5b58\u6210\u529f";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        this.subState = 0;
    }

    /**
     * Success message for sub-state 12, closing the overlay the same way as paintObtainedEquip.
     */
    void paintObtainedDouble(final Graphics graphics) {
        this.game.questHud.questText = "\u83b7\u53d6\u53cc\u500d\u7ecf\u9a8c\u6210\u529f,\u81ea\u52a8\u4fdd\u5b58\u6210\u529f";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        this.subState = 0;
    }

    /**
     * Success message for sub-state 32, closing the overlay the same way.
     */
    void paintObtainedGold(final Graphics graphics) {
        this.game.questHud.questText = "\u83b7\u53d6\u91d1\u5e01\u6210\u529f,\u81ea\u52a8\u4fdd\u5b58\u6210\u529f";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        this.subState = 0;
    }

    /**
     * Failure message for sub-state 23. Unlike the success painters it sets subState to 1, which
     * returns to the option list.
     */
    void paintSendFail(final Graphics graphics) {
        this.game.questHud.questText = "\u53d1\u9001\u4fe1\u606f\u5931\u8d25";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        this.subState = 1;
    }

    /**
     * Failure message for sub-state 13, returning to the option list.
     */
    void paintSendFail2(final Graphics graphics) {
        this.game.questHud.questText = "\u53d1\u9001\u4fe1\u606f\u5931\u8d25";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        this.subState = 1;
    }

    /**
     * Failure message for sub-state 33, returning to the option list.
     */
    void paintSendFail3(final Graphics graphics) {
        this.game.questHud.questText = "\u53d1\u9001\u4fe1\u606f\u5931\u8d25";
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        this.subState = 1;
    }

    /**
     * Notice for sub-state 10, using LogoScene.eeText. Like paintEquipNotice it keeps the
     * sub-state, so the key handler decides what comes next.
     */
    void paintExpNotice(final Graphics graphics) {
        this.game.questHud.questText = LogoScene.eeText;
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
    }

    /**
     * Notice for sub-state 30, using LogoScene.ggText.
     */
    void paintGoldNotice(final Graphics graphics) {
        this.game.questHud.questText = LogoScene.ggText;
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, this.game.host.getWidth() - 20, GameScreen.gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            GameScreen.toastTicks = 0;
        }
    }


    /**
     * Draws the tab chosen by pageIndex, then scrolls the task text when the task tab is showing
     * on the main page.
     */
    void paintCurrentPage(Graphics g) {
        switch (this.pageIndex) {
            case 0:
                this.paintMainPanel(g);
                break;
            case 1:
                this.paintStatsPage(g);
                break;
            case 2:
                this.paintSkillPage(g);
                break;
            case 3:
                this.paintTaskPage(g);
                break;
            case 4:
                this.paintSystemPage(g);
                break;
        }
        // Scrolls the quest text upward and wraps back once it has moved past the top
        if (this.state == MenuScreen.STATE_MAIN && this.pageIndex == 3) { //STATE_0
            // scrollOffset starts at 0 and only decreases, so this test always holds and the text
            // moves up one pixel per paint.
            if (this.scrollOffset <= 0) {
                --this.scrollOffset;
            }
            // The reset compares the bottom of the last line with the panel top, using
            // messageLines just refreshed by paintTaskText in this same call. Example: 5 lines at
            // fontHeight 12 give originY + 80 + scrollOffset < originY, so scrolling restarts when
            // scrollOffset reaches -81.
            if (this.originY + 20 + CharacterData.messageLines.size() * GameScreen.fontHeight + this.scrollOffset < this.originY) {
                this.scrollOffset = 0;
            }
        }
    }

    /**
     * Draws the icons of the bag items referenced by questHud.leftSlot and rightSlot near the
     * bottom-right corner of the screen, skipping each one whose slot is -1. The draws sit inside
     * a loop over the bag size, so nothing appears when the bag is empty.
     */
    void paintEquipIcons(final Graphics graphics) {
        for (int i = 0; i < CharacterData.items.size(); ++i) {
            if (this.game.questHud.leftSlot != -1) {
                MenuScreen2.drawClippedFrame(graphics, this.game.questHud.slotFrame, this.game.host.getWidth() - 41, this.game.host.getHeight() - 38 + this.game.questHud.slotFrame.getHeight(), 14, 14, CharacterData.itemIcon(((CharacterSlot) CharacterData.items.elementAt(this.game.questHud.leftSlot)).itemId));
            }
            if (this.game.questHud.rightSlot != -1) {
                MenuScreen2.drawClippedFrame(graphics, this.game.questHud.slotFrame, this.game.host.getWidth() - 23, this.game.host.getHeight() - 38 + this.game.questHud.slotFrame.getHeight(), 14, 14, CharacterData.itemIcon(((CharacterSlot) CharacterData.items.elementAt(this.game.questHud.rightSlot)).itemId));
            }
        }
    }

    /**
     * Draws the cursor animation at the current selection. Example on the item grid: columnCursor
     * 2 and rowIndex 1 give (originX + 47, originY + 119), one 20-pixel cell right of and below
     * the first cell. The equipment grid uses an 18-pixel pitch and the skill page a 20-pixel row
     * pitch. STATE_26 draws along the bottom of the screen from x 2 at an 18-pixel pitch,
     * independent of the panel origin.
     */
    void paintPlayerSprite(Graphics g) {

        if (this.animation == null) {
            return;
        }
        if (this.animation != null) {
            if (this.state == MenuScreen.STATE_BAG || this.state == MenuScreen.STATE_14 || this.state == MenuScreen.STATE_16) {
                this.animation.draw(g, this.originX + 7 + this.columnCursor * 20, this.originY + 99 + this.rowIndex * 20, this.animFrame, this.animIndex);
            } else if (this.state == MenuScreen.STATE_13) {
                this.animation.draw(g, this.originX + 3 + this.columnCursor * 18, this.originY + 49 + this.rowIndex * 18, this.animFrame, this.animIndex);
            }
        }
        if (this.animation != null && this.state == STATE_SKILL) {
            this.animation.draw(g, this.originX + 6, this.originY + 51 + this.rowCursor * 20, this.animFrame, this.animIndex);
        }
        if (this.animation != null && this.state == STATE_26) {
            this.animation.draw(g, 2 + this.forgeCursor * 18, this.game.host.getHeight() - 5, this.animFrame, this.animIndex);
        }
    }

    /**
     * Advances frameTick modulo 9 and moves the title sprite between three x positions at ticks 1,
     * 4 and 8, giving a one-pixel sway. It then fills the panel and draws a border one pixel
     * outside it.
     */
    void paintFrame(final Graphics graphics) {
        ++this.frameTick;
        this.frameTick %= 9;
        if (this.frameTick == 1) {
            this.iconX = this.originX + 118;
        } else if (this.frameTick == 4) {
            this.iconX = this.originX + 119;
        } else if (this.frameTick == 8) {
            this.iconX = this.originX + 120;
        }
        graphics.setColor(107, 69, 82);
        graphics.fillRect(this.originX, this.originY, 128, 159);
        graphics.setColor(255, 231, 168);
        graphics.drawRect(this.originX - 1, this.originY - 1, 129, 160);
        // The swaying sprite is hidden while the system tab is selected.
        if (this.pageIndex != 4) {
            GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.iconX, this.originY + 9, 32, 0, 6, 8);
        }
    }

    /**
     * Draws the same 19 by 19 corner piece at all four panel corners, using transforms 1 to 3 to
     * mirror or rotate it for the other three.
     */
    void paintCorners(final Graphics graphics) {
        graphics.drawImage(MenuScreen.separatorBar, this.originX + 112, this.originY + 143, 0);
        graphics.drawRegion(MenuScreen.separatorBar, 0, 0, 19, 19, 1, this.originX + 112, this.originY - 2, 0);
        graphics.drawRegion(MenuScreen.separatorBar, 0, 0, 19, 19, 2, this.originX - 3, this.originY + 143, 0);
        graphics.drawRegion(MenuScreen.separatorBar, 0, 0, 19, 19, 3, this.originX - 3, this.originY - 2, 0);
    }

    /**
     * Item page: gold at the top right, eight equipment icons in two rows of four, and a five by
     * three grid of bag cells.
     */
    void paintMainPanel(final Graphics graphics) {
        graphics.setColor(40, 29, 56);
        graphics.fillRect(this.originX + 89, this.originY + 55, 31, 8);
        graphics.fillRoundRect(this.originX + 83, this.originY + 55, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 118, this.originY + 55, 8, 8, 8, 8);
        // Gold is right-aligned at 5 pixels per digit. Example: 1234 has 4 digits, so it starts at
        // originX + 122 - 20 = originX + 102.
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.gold)).toString(), this.originX + 122 - new StringBuffer().append(new StringBuffer().append(RoleController.gold)).toString().length() * 5, this.originY + 57);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 83, this.originY + 37, 19, 7, 15, 13);
        graphics.setColor(205, 150, 120);
        graphics.drawRect(this.originX + 4, this.originY + 72, 109, 70);
        graphics.setColor(224, 154, 94);
        graphics.drawRect(this.originX + 4, this.originY + 26, 77, 40);
        graphics.setColor(165, 169, 198);
        graphics.fillRect(this.originX + 5, this.originY + 27, 76, 39);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 1, this.originY, 45, 0, 46, 24);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 47, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 70, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 93, this.originY + 3, 91, 3, 23, 21);
        graphics.setColor(255, 255, 255);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 19, this.originY + 7, 22, 40, 22, 12);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 9, 123, 9, 9, 8);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 54, this.originY + 10, 114, 9, 8, 7);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 78, this.originY + 8, 132, 9, 10, 10);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 101, this.originY + 9, 114, 0, 8, 9);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(this.originX + 119, this.originY + 78, 2, 62);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 116, this.originY + 76, 35, 7, 7, 7);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 30, 0, 24, 14, 14);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 26, this.originY + 30, 16, 24, 14, 14);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 44, this.originY + 30, 32, 24, 14, 14);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 62, this.originY + 30, 48, 24, 14, 14);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 48, 64, 24, 14, 14);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 26, this.originY + 48, 80, 24, 14, 14);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 44, this.originY + 48, 96, 24, 14, 14);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 62, this.originY + 48, 113, 24, 14, 14);
        // Empty cell backgrounds for all 15 visible cells at a 20-pixel pitch, drawn before the
        // icons so the icons sit on top.
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < 3; ++j) {
                graphics.setColor(82, 69, 82);
                graphics.fillRect(this.originX + 12 + i * 20, this.originY + 80 + j * 20, 14, 14);
                graphics.setColor(224, 154, 94);
                graphics.drawRect(this.originX + 11 + i * 20, this.originY + 79 + j * 20, 15, 15);
            }
        }

        // Visible cell i shows item i + pageOffset*5 at column i % 5 and row i / 5; cell 7 is
        // column 2, row 1. Ids below 119 come from questHud.itemSheet, 119 to 124 from
        // questHud.slotFrame, and 125 to 134 from boxBase at 16 pixels; any other id draws
        // nothing.
        for (int i = 0; i < this.visibleCount; ++i) {
            if (i + this.pageOffset * 5 < this.itemCount && CharacterData.items.size() > 0) {
                this.currentItemId = (((CharacterSlot) CharacterData.items.elementAt(i + this.pageOffset * 5)).itemId);
                int rowIndex = i / 5;
                if (this.currentItemId < 119) {
                    MenuScreen2.drawClippedFrame(graphics, this.game.questHud.itemSheet, this.originX + 12 + (i % 5) * 20, this.originY + 80 + rowIndex * 20, 14, 14, CharacterData.itemIcon(this.currentItemId));
                } else if (this.currentItemId >= 119 && this.currentItemId <= 124) {
                    MenuScreen2.drawClippedFrame(graphics, this.game.questHud.slotFrame, this.originX + 12 + (i % 5) * 20, this.originY + 80 + rowIndex * 20, 14, 14, CharacterData.itemIcon(this.currentItemId));
                } else if (this.currentItemId >= 125 && this.currentItemId <= 134) {
                    MenuScreen2.drawClippedFrame(graphics, MenuScreen.boxBase, this.originX + 12 + (i % 5) * 20, this.originY + 80 + rowIndex * 20, 16, 16, CharacterData.itemIcon(this.currentItemId));
                }
            }
        }

        // Equipped icons: slots 0 to 3 along the top row at an 18-pixel pitch, and slots 4 to 7 in
        // the row 18 pixels below. Empty slots are skipped.
        for (int j = 0; j < 8; ++j) {
            if (MenuScreen.equipSlots[j].itemId != -1) {
                if (j < 4) {
                    MenuScreen2.drawClippedFrame(graphics, this.game.questHud.itemSheet, this.originX + 8 + j * 18, this.originY + 30, 14, 14, CharacterData.itemIcon(MenuScreen.equipSlots[j].itemId));
                } else {
                    MenuScreen2.drawClippedFrame(graphics, this.game.questHud.itemSheet, this.originX + 8 + (j - 4) * 18, this.originY + 30 + 18, 14, 14, CharacterData.itemIcon(MenuScreen.equipSlots[j].itemId));
                }
            }
        }
    }

    /**
     * Three-row item popup for STATE_14. The box is sized from the first string, then the labels
     * are chosen by id: 0 to 111, 113 to 117, and 112 or 118 to 124 each get their own first label
     * with the same second and third rows. Any other id gets no labels, but the pointer is still
     * drawn.
     */
    void paintAttrPopup(final Graphics graphics) {
        graphics.setFont(GameScreen2.font);
        this.titleText = "\u5c5e\u6027";
        final int n = this.game.host.getWidth() / 2 - GameScreen.gameFont.stringWidth(this.titleText) / 2;
        final int n2 = this.game.host.getHeight() / 2 - GameScreen.gameFont.getHeight();
        graphics.setColor(100, 69, 87);
        graphics.fillRect(n - 1, n2 - 1, GameScreen.gameFont.stringWidth(this.titleText) + 1, GameScreen.gameFont.getHeight() * 3 + 7);
        graphics.setColor(255, 230, 163);
        graphics.drawRect(n - 2, n2 - 2, GameScreen.gameFont.stringWidth(this.titleText) + 2, GameScreen.gameFont.getHeight() * 3 + 6 + 2);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, n - 3, n2 + GameScreen.gameFont.getHeight() * 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, n - 3, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 + GameScreen.gameFont.getHeight() * 3, 0);
        graphics.setColor(255, 255, 255);
        if (this.selectedItemId >= 0 && this.selectedItemId <= 111) { //装备
            this.titleText = "\u88c5\u5907";
            this.subText1 = "\u5c5e\u6027";
            this.subText2 = "\u4e22\u5f03";
            graphics.drawString(this.titleText, n, n2, 0);
            graphics.drawString(this.subText1, n, n2 + GameScreen.gameFont.getHeight() + 3, 0);
            graphics.drawString(this.subText2, n, n2 + GameScreen.gameFont.getHeight() * 2 + 6, 0);
        } else if (this.selectedItemId > 112 && this.selectedItemId <= 117) { //锻造
            this.titleText = "\u953b\u9020";
            this.subText1 = "\u5c5e\u6027";
            this.subText2 = "\u4e22\u5f03";
            graphics.drawString(this.titleText, n, n2, 0);
            graphics.drawString(this.subText1, n, n2 + GameScreen.gameFont.getHeight() + 3, 0);
            graphics.drawString(this.subText2, n, n2 + GameScreen.gameFont.getHeight() * 2 + 6, 0);
        } else if ((this.selectedItemId >= 118 && this.selectedItemId <= 124) || (this.selectedItemId == 112)) { //使用
            this.titleText = "\u4f7f\u7528";
            this.subText1 = "\u5c5e\u6027";
            this.subText2 = "\u4e22\u5f03";
            graphics.drawString(this.titleText, n, n2, 0);
            graphics.drawString(this.subText1, n, n2 + GameScreen.gameFont.getHeight() + 3, 0);
            graphics.drawString(this.subText2, n, n2 + GameScreen.gameFont.getHeight() * 2 + 6, 0);
        }
        graphics.drawImage(MenuScreen.fingerImg, n - 14, n2 + this.menuCursor * (GameScreen.gameFont.getHeight() + 3), 0);
    }

    /**
     * Two-row popup for an equipped slot in STATE_19. The pointer moves with menuCursor, matching
     * handleSkillSlotKey.
     */
    void paintUnequipPopup(final Graphics graphics) {
        graphics.setFont(GameScreen.gameFont);
        this.titleText = "\u5c5e\u6027";
        final int n = this.game.host.getWidth() / 2 - GameScreen.gameFont.stringWidth(this.titleText) / 2;
        final int n2 = this.game.host.getHeight() / 2 - GameScreen.gameFont.getHeight();
        graphics.setColor(100, 69, 87);
        graphics.fillRect(n - 1, n2 - 1, GameScreen.gameFont.stringWidth(this.titleText) + 1, GameScreen.gameFont.getHeight() * 2 + 6 + 1);
        graphics.setColor(255, 230, 163);
        graphics.drawRect(n - 2, n2 - 2, GameScreen.gameFont.stringWidth(this.titleText) + 2, GameScreen.gameFont.getHeight() * 2 + 6 + 2);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, n - 3, n2 + GameScreen.gameFont.getHeight() * 2, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, n - 3, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 + GameScreen.gameFont.getHeight() * 2, 0);
        graphics.setColor(255, 255, 255);
        this.titleText = "\u5c5e\u6027";
        this.subText1 = "\u5378\u4e0b";
        graphics.drawString(this.titleText, n, n2 + 1, 0);
        graphics.drawString(this.subText1, n, n2 + GameScreen.gameFont.getHeight() + 3, 0);
        graphics.drawImage(MenuScreen.fingerImg, n - 14, n2 + this.menuCursor * GameScreen2.font.getHeight() + 3, 0);
    }

    /**
     * Text strip placed below the screen center, 45 pixels left of where a centered titleText
     * would start and 50 pixels down. Its width is the width of titleText plus 96, using whatever
     * titleText the previous popup left. A piece of questHud.barSheet is drawn at its right end,
     * shifted by questHud.barOffset.
     */
    void paintSlotPopup(final Graphics graphics) {
        this.popupX = this.game.host.getWidth() / 2 - GameScreen.gameFont.stringWidth(this.titleText) / 2 - 45;
        this.popupY = this.game.host.getHeight() / 2 - GameScreen.gameFont.getHeight() + 50;
        graphics.setColor(74, 37, 28);
        graphics.fillRect(this.popupX - 1, this.popupY - 1, GameScreen.gameFont.stringWidth(this.titleText) + 96, GameScreen.gameFont.getHeight() + 1);
        graphics.setColor(255, 230, 163);
        graphics.drawRect(this.popupX - 2, this.popupY - 2, GameScreen.gameFont.stringWidth(this.titleText) + 97, GameScreen.gameFont.getHeight() + 2);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, this.popupX - 3, this.popupY + GameScreen.gameFont.getHeight() - 6, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, this.popupX - 3, this.popupY - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6 + 36 + 14, this.popupY - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6 + 36 + 14, this.popupY + GameScreen.gameFont.getHeight() - 6, 0);
        graphics.drawRegion(this.game.questHud.barSheet, 8, 0, 8, 14, 0, this.popupX + GameScreen.gameFont.stringWidth(this.titleText) + 96 + this.game.questHud.barOffset, this.popupY - 2, 0);
        graphics.setColor(255, 255, 255);
        this.paintClipText(graphics);
    }

    /**
     * Limits drawing to the strip interior and lets GraphicsUtil.drawClippedText draw there. The
     * clip is not reset here.
     */
    void paintClipText(final Graphics graphics) {
        graphics.setClip(this.popupX, this.popupY - 2, GameScreen.gameFont.stringWidth(this.titleText) + 96, GameScreen.gameFont.getHeight() + 1);
        GraphicsUtil.drawClippedText(graphics, this.popupX, this.popupY - 2);
    }

    /**
     * Stats tab: level, current and maximum health and mana, and the combat values from
     * RoleController, each in a dark rounded field. Numbers are shifted left a few pixels per
     * digit to stay centered or right-aligned. Example: level 12 starts at originX + 26 - 2*3 =
     * originX + 20.
     */
    void paintStatsPage(Graphics graphics) {
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 23, this.originY, 45, 0, 46, 24);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 69, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 92, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 9, 123, 9, 9, 8);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 28, this.originY + 10, 114, 9, 8, 7);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 77, this.originY + 8, 132, 9, 10, 10);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 101, this.originY + 9, 114, 0, 8, 9);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 38, this.originY + 7, 0, 40, 22, 12);
        graphics.setColor(231, 146, 74);
        graphics.drawRect(this.originX + 2, this.originY + 26, 70, 50);
        graphics.setColor(130, 93, 120);
        graphics.fillRect(this.originX + 3, this.originY + 27, 69, 49);
        graphics.drawImage(MenuScreen.tapeBar, this.originX + 64, this.originY + 22, 0);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 5, this.originY + 36, 128, 17, 10, 4);
        graphics.setColor(40, 29, 56);
        graphics.fillRect(this.originX + 17, this.originY + 35, 14, 6);
        graphics.fillRoundRect(this.originX + 15, this.originY + 35, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 29, this.originY + 35, 6, 6, 6, 6);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[0])).toString(), this.originX + 26 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[0])).toString().length() * 3, this.originY + 36);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 5, this.originY + 50, 128, 21, 10, 4);
        graphics.fillRect(this.originX + 17, this.originY + 49, 46, 6);
        graphics.fillRoundRect(this.originX + 15, this.originY + 49, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 61, this.originY + 49, 6, 6, 6, 6);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.maxHealth)).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.maxHealth)).toString().length() * 4, this.originY + 50);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 39, this.originY + 50);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[9])).toString(), this.originX + 30 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[1])).toString().length() * 4, this.originY + 50);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 5, this.originY + 64, 128, 25, 10, 4);
        graphics.fillRect(this.originX + 17, this.originY + 63, 46, 6);
        graphics.fillRoundRect(this.originX + 15, this.originY + 63, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 61, this.originY + 63, 6, 6, 6, 6);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.maxMana)).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.maxMana)).toString().length() * 4, this.originY + 64);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 39, this.originY + 64);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[10])).toString(), this.originX + 30 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[1])).toString().length() * 4, this.originY + 64);
        graphics.setColor(159, 165, 194);
        graphics.fillRect(this.originX + 4, this.originY + 85, 120, 67);
        graphics.setColor(231, 146, 74);
        graphics.drawRect(this.originX + 3, this.originY + 84, 121, 68);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 90, 0, 64, 19, 11);
        graphics.setColor(40, 29, 56);
        graphics.fillRect(this.originX + 34, this.originY + 92, 28, 8);
        graphics.fillRoundRect(this.originX + 29, this.originY + 92, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 57, this.originY + 92, 8, 8, 8, 8);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.attack)).toString(), this.originX + 53 - new StringBuffer().append(new StringBuffer().append(RoleController.attack)).toString().length() * 3, this.originY + 94);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 105, 21, 64, 19, 11);
        graphics.fillRect(this.originX + 34, this.originY + 107, 28, 8);
        graphics.fillRoundRect(this.originX + 29, this.originY + 107, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 57, this.originY + 107, 8, 8, 8, 8);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.accuracy)).toString(), this.originX + 53 - new StringBuffer().append(new StringBuffer().append(RoleController.accuracy)).toString().length() * 3, this.originY + 109);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 120, 40, 64, 19, 11);
        graphics.fillRect(this.originX + 34, this.originY + 122, 28, 8);
        graphics.fillRoundRect(this.originX + 29, this.originY + 122, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 57, this.originY + 122, 8, 8, 8, 8);
        // Percentage rows draw the digits and a "%" glyph, both shifted one pixel left per digit.
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.evade)).toString(), this.originX + 45 - new StringBuffer().append(new StringBuffer().append(RoleController.evade)).toString().length(), this.originY + 124);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "%", this.originX + 56 - new StringBuffer().append(new StringBuffer().append(RoleController.evade)).toString().length(), this.originY + 124);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 135, 100, 64, 19, 11);
        graphics.fillRect(this.originX + 34, this.originY + 137, 80, 8);
        graphics.fillRoundRect(this.originX + 29, this.originY + 137, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 110, this.originY + 137, 8, 8, 8, 8);
        // The experience row shows getExpRequired for the level in allStats[0], next to
        // allStats[11] and a slash.
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.getExpRequired(RoleController.allStats[0]))).toString(), this.originX + 106 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[1])).toString().length() * 7, this.originY + 139);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[11])).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[1])).toString().length() * 7, this.originY + 139);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 70, this.originY + 139);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 69, this.originY + 90, 60, 64, 20, 11);
        graphics.fillRect(this.originX + 95, this.originY + 92, 24, 8);
        graphics.fillRoundRect(this.originX + 90, this.originY + 92, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 113, this.originY + 92, 8, 8, 8, 8);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.critRate)).toString(), this.originX + 101 - new StringBuffer().append(new StringBuffer().append(RoleController.critRate)).toString().length(), this.originY + 94);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "%", this.originX + 111 - new StringBuffer().append(new StringBuffer().append(RoleController.critRate)).toString().length(), this.originY + 94);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 69, this.originY + 105, 80, 64, 20, 11);
        graphics.fillRect(this.originX + 95, this.originY + 107, 24, 8);
        graphics.fillRoundRect(this.originX + 90, this.originY + 107, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 113, this.originY + 107, 8, 8, 8, 8);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.blockRate)).toString(), this.originX + 101 - new StringBuffer().append(new StringBuffer().append(RoleController.blockRate)).toString().length(), this.originY + 109);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "%", this.originX + 111 - new StringBuffer().append(new StringBuffer().append(RoleController.blockRate)).toString().length(), this.originY + 109);
    }

    /**
     * Skill tab: six 16-pixel skill boxes 20 pixels apart, each showing its icon from
     * game.skillBar.buttonIcons only when the matching equipFlagN is 1. Beside each box it shows
     * the level allStats[17 + row] over the cap allStats[16], and the unspent point count sits in
     * the top-right box.
     */
    void paintSkillPage(final Graphics graphics) {
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 23, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 46, this.originY, 45, 0, 46, 24);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 92, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 9, 123, 9, 9, 8);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 30, this.originY + 10, 114, 9, 8, 7);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 52, this.originY + 8, 132, 9, 10, 10);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 101, this.originY + 9, 114, 0, 8, 9);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 62, this.originY + 7, 45, 40, 22, 12);
        graphics.setColor(231, 146, 74);
        graphics.drawRect(this.originX + 2, this.originY + 27, 31, 128);
        graphics.setColor(159, 165, 194);
        graphics.fillRect(this.originX + 3, this.originY + 28, 30, 127);
        graphics.setColor(231, 146, 74);
        graphics.drawRect(this.originX + 35, this.originY + 27, 66, 128);
        graphics.setColor(98, 80, 120);
        graphics.fillRect(this.originX + 36, this.originY + 28, 65, 127);
        graphics.setColor(231, 146, 74);
        graphics.drawRect(this.originX + 102, this.originY + 27, 23, 20);
        graphics.setColor(159, 165, 194);
        graphics.fillRect(this.originX + 103, this.originY + 28, 22, 19);
        graphics.setColor(135, 197, 207);
        graphics.fillRect(this.originX + 10, this.originY + 31, 16, 16);
        graphics.fillRect(this.originX + 10, this.originY + 51, 16, 16);
        graphics.fillRect(this.originX + 10, this.originY + 71, 16, 16);
        graphics.fillRect(this.originX + 10, this.originY + 91, 16, 16);
        graphics.fillRect(this.originX + 10, this.originY + 111, 16, 16);
        graphics.fillRect(this.originX + 10, this.originY + 131, 16, 16);
        // Icon n is the 16-pixel column at x 16*n of buttonIcons.
        if (CharacterData.equipFlag0 == 1) {
            graphics.drawRegion(this.game.skillBar.buttonIcons, 0, 0, 16, 16, 0, this.originX + 10, this.originY + 31, 0);
        }
        if (CharacterData.equipFlag1 == 1) {
            graphics.drawRegion(this.game.skillBar.buttonIcons, 16, 0, 16, 16, 0, this.originX + 10, this.originY + 51, 0);
        }
        if (CharacterData.equipFlag2 == 1) {
            graphics.drawRegion(this.game.skillBar.buttonIcons, 32, 0, 16, 16, 0, this.originX + 10, this.originY + 71, 0);
        }
        if (CharacterData.equipFlag3 == 1) {
            graphics.drawRegion(this.game.skillBar.buttonIcons, 48, 0, 16, 16, 0, this.originX + 10, this.originY + 91, 0);
        }
        if (CharacterData.equipFlag4 == 1) {
            graphics.drawRegion(this.game.skillBar.buttonIcons, 64, 0, 16, 16, 0, this.originX + 10, this.originY + 111, 0);
        }
        if (CharacterData.equipFlag5 == 1) {
            graphics.drawRegion(this.game.skillBar.buttonIcons, 80, 0, 16, 16, 0, this.originX + 10, this.originY + 131, 0);
        }
        graphics.setColor(40, 29, 56);
        graphics.fillRect(this.originX + 55, this.originY + 36, 27, 6);
        graphics.fillRoundRect(this.originX + 52, this.originY + 36, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 79, this.originY + 36, 6, 6, 6, 6);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 40, this.originY + 37, 128, 17, 10, 4);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 66, this.originY + 37);
        // Each row draws the slash, the cap at a fixed x, and the level shifted left 2 pixels per
        // digit.
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[16])).toString(), this.originX + 73, this.originY + 37);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[17])).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[17])).toString().length() * 2, this.originY + 37);
        graphics.fillRect(this.originX + 55, this.originY + 55, 27, 6);
        graphics.fillRoundRect(this.originX + 52, this.originY + 55, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 79, this.originY + 55, 6, 6, 6, 6);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 40, this.originY + 56, 128, 17, 10, 4);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 66, this.originY + 56);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[16])).toString(), this.originX + 73, this.originY + 56);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[18])).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[18])).toString().length() * 2, this.originY + 56);
        graphics.fillRect(this.originX + 55, this.originY + 76, 27, 6);
        graphics.fillRoundRect(this.originX + 52, this.originY + 76, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 79, this.originY + 76, 6, 6, 6, 6);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 40, this.originY + 77, 128, 17, 10, 4);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 66, this.originY + 77);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[16])).toString(), this.originX + 73, this.originY + 77);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[19])).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[19])).toString().length() * 2, this.originY + 77);
        graphics.fillRect(this.originX + 55, this.originY + 96, 27, 6);
        graphics.fillRoundRect(this.originX + 52, this.originY + 96, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 79, this.originY + 96, 6, 6, 6, 6);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 40, this.originY + 97, 128, 17, 10, 4);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 66, this.originY + 97);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[16])).toString(), this.originX + 73, this.originY + 97);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[20])).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[20])).toString().length() * 2, this.originY + 97);
        graphics.fillRect(this.originX + 55, this.originY + 116, 27, 6);
        graphics.fillRoundRect(this.originX + 52, this.originY + 116, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 79, this.originY + 116, 6, 6, 6, 6);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 40, this.originY + 117, 128, 17, 10, 4);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 66, this.originY + 117);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[16])).toString(), this.originX + 73, this.originY + 117);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[21])).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[21])).toString().length() * 2, this.originY + 117);
        graphics.fillRect(this.originX + 55, this.originY + 136, 27, 6);
        graphics.fillRoundRect(this.originX + 52, this.originY + 136, 6, 6, 6, 6);
        graphics.fillRoundRect(this.originX + 79, this.originY + 136, 6, 6, 6, 6);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 40, this.originY + 138, 128, 17, 10, 4);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, "/", this.originX + 66, this.originY + 137);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[16])).toString(), this.originX + 73, this.originY + 137);
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(RoleController.allStats[22])).toString(), this.originX + 60 - new StringBuffer().append(new StringBuffer().append(RoleController.allStats[22])).toString().length() * 2, this.originY + 137);
        graphics.fillRect(this.originX + 108, this.originY + 33, 11, 8);
        graphics.fillRoundRect(this.originX + 104, this.originY + 33, 8, 8, 8, 8);
        graphics.fillRoundRect(this.originX + 115, this.originY + 33, 8, 8, 8, 8);
        // Unspent points, shifted left one pixel per digit.
        GraphicsUtil.drawNumber(graphics, MenuScreen.numberNoffset, new StringBuffer().append(new StringBuffer().append(GameScreen.levelUpCount)).toString(), this.originX + 112 - new StringBuffer().append(new StringBuffer().append(GameScreen.levelUpCount)).toString().length(), this.originY + 35);
    }

    /**
     * Two-row popup for the selected skill in STATE_25. The box width comes from a longer first
     * string, and then the two labels are drawn. The pointer follows rowIndex, matching
     * handleSlotKey.
     */
    void paintSkillPopup(final Graphics graphics) {
        graphics.setFont(GameScreen.gameFont);
        this.titleText = "\u5c5e\u6027\u554a\u554a";
        final int n = this.game.host.getWidth() / 2 - GameScreen.gameFont.stringWidth(this.titleText) / 2;
        final int n2 = this.game.host.getHeight() / 2 - GameScreen.gameFont.getHeight();
        graphics.setColor(100, 69, 87);
        graphics.fillRect(n - 1, n2 - 1, GameScreen.gameFont.stringWidth(this.titleText) + 1, GameScreen.gameFont.getHeight() * 2 + 7);
        graphics.setColor(255, 230, 163);
        graphics.drawRect(n - 2, n2 - 2, GameScreen.gameFont.stringWidth(this.titleText) + 2, GameScreen.gameFont.getHeight() * 2 + 8);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, n - 3, n2 + GameScreen.gameFont.getHeight() * 2, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, n - 3, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 + GameScreen.gameFont.getHeight() * 2, 0);
        graphics.setColor(255, 255, 255);
        this.titleText = "\u5347\u7ea7\u6280\u80fd";
        this.subText1 = "\u8bbe\u7f6e\u6280\u80fd";
        graphics.drawString(this.titleText, n, n2, 0);
        graphics.drawString(this.subText1, n, n2 + GameScreen.gameFont.getHeight() + 3, 0);
        graphics.drawImage(MenuScreen.fingerImg, n - 14, n2 + this.rowIndex * (GameScreen2.font.getHeight() + 3), 0);
    }

    /**
     * Task tab: tab sprites, an outlined text box and the text of the current task.
     */
    void paintTaskPage(final Graphics graphics) {
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 23, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 46, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 69, this.originY, 45, 0, 46, 24);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 9, 123, 9, 9, 8);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 30, this.originY + 10, 114, 9, 8, 7);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 55, this.originY + 8, 132, 9, 10, 10);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 75, this.originY + 8, 114, 0, 8, 9);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 85, this.originY + 7, 67, 40, 22, 12);
        graphics.setColor(231, 146, 74);
        graphics.drawRect(this.originX + 14, this.originY + 27, 100, 125);
        graphics.setColor(255, 255, 255);
        this.paintTaskText(graphics);
    }

    /**
     * System tab: tab sprites and a framed list of four label sprites 19 pixels apart, one for
     * each row of handleSystemKey.
     */
    void paintSystemPage(final Graphics graphics) {
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 23, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 46, this.originY + 3, 91, 3, 23, 21);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 69, this.originY, 45, 0, 46, 24);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 8, this.originY + 10, 114, 9, 8, 7);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 31, this.originY + 8, 132, 9, 10, 10);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 55, this.originY + 8, 114, 0, 8, 9);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 74, this.originY + 8, 130, 0, 9, 9);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 85, this.originY + 7, 90, 40, 22, 12);
        graphics.setColor(255, 231, 168);
        graphics.drawRect(this.originX + 34, this.originY + 38, 60, 87);
        graphics.setColor(82, 69, 82);
        graphics.fillRect(this.originX + 35, this.originY + 39, 59, 86);
        GraphicsUtil.drawSprite(graphics, MenuScreen.separatorBar, this.originX + 78, this.originY + 109, 0, 0, 19, 19);
        graphics.drawRegion(MenuScreen.separatorBar, 0, 0, 19, 19, 3, this.originX + 33, this.originY + 37, 0);
        GraphicsUtil.drawSprite(graphics, MenuScreen.warehouseImg, this.originX + 88, this.originY + 37, 0, 0, 8, 8);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, this.originX + 33, this.originY + 119, 0);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 50, this.originY + 45, 0, 75, 27, 13);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 50, this.originY + 64, 28, 75, 27, 13);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 50, this.originY + 83, 55, 75, 26, 13);
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.originX + 37, this.originY + 102, 0, 90, 55, 13);
    }

    /**
     * Draws the pointer at the current cursorX, then advances frameTick modulo 9 and moves cursorX
     * between three positions. paintFrame also advances frameTick, so on the system page it moves
     * two steps per paint.
     */
    void paintCursorAnim(final Graphics graphics) {
        GraphicsUtil.drawSprite(graphics, MenuScreen.titleBar, this.cursorX, this.originY + 50 + this.rowIndex * 18, 19, 0, 6, 7);
        ++this.frameTick;
        this.frameTick %= 9;
        if (this.frameTick == 1) {
            this.cursorX = this.originX + 19;
        } else if (this.frameTick == 4) {
            this.cursorX = this.originX + 20;
        } else if (this.frameTick == 8) {
            this.cursorX = this.originX + 21;
        }
    }

    /**
     * Two-row sound popup. The labels are stored into game.pauseMenu's text fields and the second
     * is read back from there. The pointer follows rowIndex.
     */
    void paintSoundPopup(final Graphics graphics) {
        this.titleText = "\u5f00\u542f";
        final int n = this.game.host.getWidth() / 2 - GameScreen.gameFont.stringWidth(this.titleText) / 2;
        final int n2 = this.game.host.getHeight() / 2 - GameScreen.gameFont.getHeight();
        graphics.setColor(100, 69, 87);
        graphics.fillRect(n - 1, n2 - 1, GameScreen.gameFont.stringWidth(this.titleText) + 1, GameScreen.gameFont.getHeight() * 2 + 6 + 1);
        graphics.setColor(255, 230, 163);
        graphics.drawRect(n - 2, n2 - 2, GameScreen.gameFont.stringWidth(this.titleText) + 2, GameScreen.gameFont.getHeight() * 2 + 6 + 2);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, n - 3, n2 + GameScreen.gameFont.getHeight() * 2, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, n - 3, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 + GameScreen.gameFont.getHeight() * 2, 0);
        graphics.setColor(255, 255, 255);
        this.game.pauseMenu.titleText = "\u5f00\u542f";
        this.game.pauseMenu.subText1 = "\u5173\u95ed";
        graphics.drawString(this.titleText, n, n2, 0);
        graphics.drawString(this.game.pauseMenu.subText1, n, n2 + GameScreen.gameFont.getHeight() + 3, 0);
        graphics.drawImage(MenuScreen.fingerImg, n - 14, n2 + (GameScreen.gameFont.getHeight() + 3) * this.rowIndex, 0);
    }

    /**
     * Highlight at the item cell under the cursor while a crafting target is being picked, at the
     * same 20-pixel pitch as the grid.
     */
    void paintSelectionCursor(final Graphics graphics) {
        graphics.drawImage(MenuScreen.specialPropsImg, this.originX + 8 + this.columnCursor * 20, this.originY + 76 + this.rowIndex * 20, 0);
    }

    /**
     * One-line message box. The text depends on state for STATE_17, STATE_18 and STATE_27 and
     * otherwise keeps titleText. The box is centered horizontally by the text width.
     */
    void paintMessagePopup(final Graphics graphics) {
        if (this.state == MenuScreen.STATE_17) {
            this.titleText = "\u662f\u5426\u953b\u9020\u6b64\u6b66\u5668?";
        } else if (this.state == MenuScreen.STATE_18) {
            this.titleText = "\u953b\u9020\u6210\u529f!";
        } else if (this.state == MenuScreen.STATE_27) {
            this.titleText = "\u7b49\u7ea7\u4e0d\u8db3";
        }
        final int n = this.game.host.getWidth() / 2 - GameScreen.gameFont.stringWidth(this.titleText) / 2;
        final int n2 = this.game.host.getHeight() / 2 - GameScreen.gameFont.getHeight();
        graphics.setColor(74, 37, 28);
        graphics.fillRect(n - 1, n2 - 1, GameScreen.gameFont.stringWidth(this.titleText) + 1, GameScreen.gameFont.getHeight() + 1);
        graphics.setColor(255, 230, 163);
        graphics.drawRect(n - 2, n2 - 2, GameScreen.gameFont.stringWidth(this.titleText) + 2, GameScreen.gameFont.getHeight() + 2);
        graphics.setColor(255, 255, 255);
        graphics.drawString(this.titleText, n, n2, 0);
        graphics.setColor(74, 37, 28);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3, n - 3, n2 + GameScreen.gameFont.getHeight() - 6, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2, n - 3, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 - 3, 0);
        graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1, this.game.host.getWidth() / 2 + GameScreen.gameFont.stringWidth(this.titleText) / 2 - 6, n2 + GameScreen.gameFont.getHeight() - 6, 0);
    }

    /**
     * Chooses the task text from CharacterData.questIndex, 0 to 73. Any other value keeps the
     * previous questHud text.
     */
    void paintTaskText(final Graphics graphics) {
        switch (CharacterData.questIndex) {
            case 0:
                this.game.questHud.questText = "\u65e0\u4efb\u52a1";
                break;
            case 1:
                this.game.questHud.questText = "\u5e2e\u8c1b\u5e15\u627e\u56de\u540d\u8d35\u624b\u8868&\u4efb\u52a1\u63d0\u793a:\u53bb\u5357\u8fb9\u7684\u7231\u683c\u68ee\u6797\u8def\u5f84\u627e\u5bfb\u8c1b\u5e15\u7684\u624b\u8868.";
                break;
            case 2:
                this.game.questHud.questText = "\u6d88\u706d\u7978\u5bb3&\u4efb\u52a1\u63d0\u793a:\u53bb\u5357\u8fb9\u7684\u7231\u683c\u68ee\u6797\u8def\u5f84\u6d88\u706d\u6240\u6709\u602a\u7269.";
                break;
            case 3:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a:\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 4:
                this.game.questHud.questText = "\u5236\u505a\u84dd\u9cde\u6218\u52001&\u4efb\u52a1\u63d0\u793a:\u53bb\u7231\u683c\u68ee\u6797\u6d88\u706d\u84dd\u7532\u9f99\u53d6\u5f975\u7247\u84dd\u7532\u9f99\u7532\u7247\u4ea4\u7ed9\u5362\u5361.";
                break;
            case 5:
                this.game.questHud.questText = "\u5236\u505a\u84dd\u9cde\u6218\u52002&\u4efb\u52a1\u63d0\u793a:\u53bb\u7231\u683c\u68ee\u6797\u6df1\u5904\u6d88\u706d\u6bdb\u4eba\u5934\u9886\u628a\u4ed6\u9762\u5177\u4e0a\u7684\u5b9d\u77f3\u62ff\u6765\u7ed9\u5362\u5361.";
                break;
            case 6:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u4e3d\u7eb1\u5c14\u5bf9\u8bdd\u3002";
                break;
            case 7:
                this.game.questHud.questText = "\u8c03\u67e5\u5176\u5176\u4eba\u8425\u5730&\u4efb\u52a1\u63d0\u793a\uff1a\u5e2e\u4e3d\u7eb1\u5c14\u53bb\u8c03\u67e5\u5176\u5176\u4eba\u8425\u5730";
                break;
            case 8:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u628a\u5176\u5176\u4eba\u6218\u58eb\u7684\u8bdd\u8f6c\u544a\u7ed9\u4e3d\u7eb1\u5c14\u3002";
                break;
            case 9:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u518d\u6b21\u627e\u4e3d\u7eb1\u5c14\u5bf9\u8bdd\u3002";
                break;
            case 10:
                this.game.questHud.questText = "\u6d88\u706d\u66b4\u9f99\u738b.\u90a6\u7f62&\u4efb\u52a1\u63d0\u793a:\u53bb\u5176\u5176\u4eba\u8425\u5730\u6d88\u706d\u66b4\u9f99\u738b.\u90a6\u7f62 \u6316\u53d6\u4ed6\u7684\u5fc3\u810f\u3002";
                break;
            case 11:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u56de\u53bb\u628a\u5fc3\u810f\u4ea4\u7ed9\u8328\u5a1c\u3002";
                break;
            case 12:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 13:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u6dd1\u816e\u5a46\u5a46\u5bf9\u8bdd\u3002";
                break;
            case 14:
                this.game.questHud.questText = "\u7eaa\u5ff5\u5361\u95e8\u5f0f1&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u4e1c\u5357\u8fb9\u7684\u5361\u95e8\u5f0f\u5ce1\u8c37\u6d88\u706d20\u53ea\u50f5\u5c38";
                break;
            case 15:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u6dd1\u816e\u5a46\u5a46\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 16:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 17:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u8c1b\u5e15\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 18:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u6dd1\u816e\u5a46\u5a46\u5bf9\u8bdd\u3002";
                break;
            case 19:
                this.game.questHud.questText = "\u7eaa\u5ff5\u5361\u95e8\u5f0f2&\u4efb\u52a1\u63d0\u793a\uff1a\u5e2e\u6dd1\u816e\u5a46\u5a46\u628a\u9c9c\u82b1\u653e\u5728\u5361\u95e8\u5f0f\u4e94\u5341\u58eb\u56e2\u7684\u9675\u5893\u524d";
                break;
            case 20:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u6dd1\u816e\u5a46\u5a46\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 21:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 22:
                this.game.questHud.questText = "\u4fee\u5efa\u5bab\u6bbf\u4e00\u6837\u7684\u623f\u5b501&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u78a7\u6c34\u91d1\u6c99\u6e7e\u5e2e\u8c1b\u5e15\u53d6\u70b9\u6c99\u5b50\u56de\u6765";
                break;
            case 23:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 24:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 25:
                this.game.questHud.questText = "\u4fee\u5efa\u5bab\u6bbf\u4e00\u6837\u7684\u623f\u5b502&\u4efb\u52a1\u63d0\u793a:\u53bb\u78a7\u6c34\u91d1\u6c99\u6e7e\u6df1\u5904\u5e2e\u8c1b\u5e15\u53d6\u51e0\u5757\u7eaf\u6b63\u7684\u767d\u7259\u77f3";
                break;
            case 26:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 27:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 28:
                this.game.questHud.questText = "\u8b66\u544a\u6d77\u738b\u5973.\u9c81\u65af\u7eb3&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u9ed1\u6d77\u8def\u5f84\u5916\u56f4\u6740\u6b7b20\u6bdb\u4eba\u963f\u4fc4\u74e6\u3002\u7ed9\u4e8e\u6d77\u738b\u5973.\u9c81\u65af\u7eb3\u8b66\u544a";
                break;
            case 29:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 30:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u628a\u6240\u77e5\u9053\u7684\u4e8b\u60c5\u544a\u8bc9\u7ed9\u6dd1\u816e\u5a46\u5a46";
                break;
            case 31:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 32:
                this.game.questHud.questText = "\u6740\u6b7b\u6d77\u738b\u5973.\u9c81\u65af\u7eb3&\u4efb\u52a1\u63d0\u793a:\u53bb\u9ed1\u6d77\u8def\u5f84\u6740\u6b7b\u6d77\u738b\u5973.\u9c81\u65af\u7eb3";
                break;
            case 33:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u628a\u6d77\u738b\u5973.\u9c81\u65af\u7eb3\u7684\u5934\u53d1\u4ea4\u7ed9\u6dd1\u816e\u5a46\u5a46\uff0c\u987a\u4fbf\u628a\u9c81\u65af\u7eb3\u7684\u8bf7\u6c42\u8f6c\u544a\u7ed9\u5979\u3002";
                break;
            case 34:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 35:
                this.game.questHud.questText = "\u53bb\u9ed1\u6d77\u78e8\u7ec3&\u4efb\u52a1\u63d0\u793a\uff1a\u542c\u4ece\u5bfc\u5e08\u5362\u5361\u7684\u8bdd\u53bb\u9ed1\u6d77\u78e8\u7ec3\u81ea\u5df1\uff0c\u6740\u6b7b\u786c\u7532\u6012\u9f9930\u53ea";
                break;
            case 36:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 37:
                this.game.questHud.questText = "\u5343\u5e74\u50f5\u5c38&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u9ed1\u6d77\u627e\u5230\u5343\u5e74\u5c38\u738b\uff0c\u5e76\u6740\u6b7b\u5b83\u3002";
                break;
            case 38:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 39:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u4e3d\u7eb1\u5c14\u5bf9\u8bdd\u3002";
                break;
            case 40:
                this.game.questHud.questText = "\u5e2e\u4e3d\u7eb1\u5c14\u53d6\u4e9b\u6f02\u4eae\u7684\u6708\u4e4b\u77f3&\u4efb\u52a1\u63d0\u793a\uff1a\u5e2e\u4e3d\u7eb1\u5c14\u53bb\u6708\u4e4b\u6e7e\u53d6\u4e9b\u6f02\u4eae\u7684\u6708\u4e4b\u77f3\u7ed9\u5979";
                break;
            case 41:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u628a\u6708\u4e4b\u77f3\u4ea4\u7ed9\u4e3d\u7eb1\u5c14\u3002";
                break;
            case 42:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
            case 43:
                this.game.questHud.questText = "\u9b54\u6cd5\u795e\u77f3&\u4efb\u52a1\u63d0\u793a:\u53bb\u6708\u4e4b\u6e7e\u8c03\u67e5\u4e0b\u627e\u5230\u5947\u602a\u7684\u7eff\u77f3";
                break;
            case 44:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u628a\u5947\u602a\u7684\u7eff\u77f3\u4ea4\u7ed9\u5362\u5361\u3002";
                break;
            case 45:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u4e3d\u838e\u5c14\u5bf9\u8bdd\u3002";
                break;
            case 46:
                this.game.questHud.questText = "\u6740\u6b7b\u6df1\u6e0a\u6076\u9b54&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u6b7b\u4ea1\u6df1\u6e0a\u6740\u6b7b30\u53ea\u6df1\u6e0a\u6076\u9b54";
                break;
            case 47:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u56de\u53bb\u627e\u4e3d\u838e\u5c14\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 48:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u6dd1\u816e\u5a46\u5a46\u5bf9\u8bdd\u3002";
                break;
            case 49:
                this.game.questHud.questText = "\u6740\u6b7b\u6df1\u6e0a\u5973\u738b.\u57fa\u6069\u4e3d\u4e1d&\u4efb\u52a1\u63d0\u793a:\u53bb\u6b7b\u4ea1\u6df1\u6e0a\u6740\u6b7b\u6df1\u6e0a\u5973\u738b.\u57fa\u6069\u4e3d\u4e1d\u3002";
                break;
            case 50:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u6dd1\u816e\u5a46\u5a46\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 51:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd";
                break;
            case 52:
                this.game.questHud.questText = "\u9177\u5361\u5fb7\u53ef\u96ea\u5c71&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u897f\u5317\u8fb9\u7684\u9177\u5361\u5fb7\u53ef\u96ea\u5c71\u4ece\u9177\u5361\u5fb7\u53ef\u96ea\u4eba\u624b\u91cc\u628a10\u4e2a\u5a74\u513f\u62a2\u56de\u6765\u3002";
                break;
            case 53:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u628a\u5a74\u513f\u4ea4\u7ed9\u5362\u5361";
                break;
            case 54:
                this.game.questHud.questText = "\u6559\u8bad&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u9177\u5361\u5fb7\u53ef\u96ea\u5c71\u6559\u8bad\u4e0b\u98ce\u96ea\u536b\u58eb\u3002";
                break;
            case 55:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1.";
                break;
            case 56:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd";
                break;
            case 57:
                this.game.questHud.questText = "\u9002\u5e94&\u4efb\u52a1\u63d0\u793a\uff1a\u6d88\u706d\u51b0\u5929\u96ea\u5730\u6240\u6709\u602a\u7269\u3002";
                break;
            case 58:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u56de\u53bb\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1.";
                break;
            case 59:
                this.game.questHud.questText = "\u6253\u901a\u51b0\u5929\u96ea\u5730&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u6253\u901a\u51b0\u5929\u96ea\u5730.";
                break;
            case 60:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 61:
                this.game.questHud.questText = "\u5bfb\u627e\u6218\u9b421&\u4efb\u52a1\u63d0\u793a:\u53bb\u9177\u5361\u5fb7\u53ef\u96ea\u5c71\u7684\u5149\u8f89\u4e4b\u5730\u5bfb\u627e\u6218\u9b42.(\u6740\u6b7b\u6240\u6709\u526f\u672c\u5c0f\u602a)";
                break;
            case 62:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 63:
                this.game.questHud.questText = "\u5bfb\u627e\u6218\u9b422&\u4efb\u52a1\u63d0\u793a:\u53bb\u9177\u5361\u5fb7\u53ef\u96ea\u5c71\u7684\u5149\u8f89\u4e4b\u5730\u5bfb\u627e\u6218\u9b42";
                break;
            case 64:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 65:
                this.game.questHud.questText = "\u6e05\u7406\u5929\u7a7a\u5546\u90531&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u628a\u5929\u7a7a\u6865\u5165\u53e3\u7684\u654c\u4eba\u6d88\u706d\u3002";
                break;
            case 66:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u8328\u5a1c\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 67:
                this.game.questHud.questText = "\u6e05\u7406\u5929\u7a7a\u5546\u90532&\u4efb\u52a1\u63d0\u793a\uff1a\u53bb\u628a\u5929\u7a7a\u6865\u5165\u53e3\u6740\u6b7b\u9b54\u65cf\u8840\u50f5\u5c38\u3002";
                break;
            case 68:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u8328\u5a1c\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 69:
                this.game.questHud.questText = "\u7a81\u7834\u5929\u7a7a\u6865&\u4efb\u52a1\u63d0\u793a\uff1a\u6d88\u706d\u6240\u6709\u5929\u7a7a\u6865\u602a\u7269\u3002";
                break;
            case 70:
                this.game.questHud.questText = "\u4efb\u52a1\u5b8c\u6210&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u56de\u590d\u4efb\u52a1\u3002";
                break;
            case 71:
                this.game.questHud.questText = "\u5411\u5e93\u5361\u5fb7\u5927\u9646\u524d\u8fdb&\u4efb\u52a1\u63d0\u793a\uff1a\u5411\u5e93\u5361\u5fb7\u5927\u9646\u524d\u8fdb\u3002";
                break;
            case 72:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u8328\u5a1c\u5bf9\u8bdd\u3002";
                break;
            case 73:
                this.game.questHud.questText = "\u5bf9\u8bdd&\u4efb\u52a1\u63d0\u793a\uff1a\u627e\u5362\u5361\u5bf9\u8bdd\u3002";
                break;
        }
        // Rewraps to 100 pixels on every paint. paintCurrentPage then uses the result to decide
        // when scrolling restarts.
        CharacterData.messageLines = GraphicsUtil.wrapText(this.game.questHud.questText, 100, GameScreen.gameFont);
        for (int i = 0; i < CharacterData.messageLines.size(); ++i) {
            // Each line is clipped to the task box and shifted by scrollOffset, so lines scrolled
            // above the box are hidden. The clip is set back to the full screen afterwards so
            // later drawing is not cut off.
            graphics.setClip(this.originX + 16, this.originY + 27, 100, 125);
            graphics.drawString(CharacterData.messageLines.elementAt(i).toString(), this.originX + 16, this.originY + 50 + i * GameScreen.fontHeight + this.scrollOffset, 0);
        }
        graphics.setClip(0, 0, this.game.host.getWidth(), this.game.host.getHeight());
    }

    /**
     * Per-tick step: animates the cursor sprite in states 1, 3, 13, 14 and 26 and runs the
     * STATE_18 countdown. It also refreshes visibleCount and itemCount, which key handling and
     * painting both read.
     */
    public void update() {
        switch (this.state) {
            case 1:
            case 3:
            case 13:
            case 14:
            case 26:
                this.advanceSpriteFrame();
                break;
            case 18:
                this.tickDelay();
                break;
        }
        this.visibleCount = 15;
        this.itemCount = CharacterData.items.size();
    }

    // Sends the pending super-shop request and grants its reward when sending succeeds
    void updateAnimState() {
        // Each request step verifies the entry at LogoScene.configVersion % LogoScene.lineNum in
        // LogoScene.temp and LogoScene.content; for example, lineNum 4 and configVersion 5 use
        // entry 1. Success grants the reward, advances configVersion so the next request uses the
        // next entry, and saves through syncPlayerRecord(true). Failure moves to the failure
        // sub-state. Each step runs once, because the sub-state changes right away.
        switch (this.subState) {
            case 11: {
                MenuScreen.flagA = GraphicsUtil.verifyConfig(LogoScene.temp[LogoScene.configVersion % LogoScene.lineNum], LogoScene.content[LogoScene.configVersion % LogoScene.lineNum]);
                if (MenuScreen.flagA) {
                    MenuScreen.tradeStep = 1;
                    this.subState = 12;
                    LogoScene.configVersion++;
                    this.game.saveManager.syncPlayerRecord(true);
                    break;
                }
                this.subState = 13;
                MenuScreen.tradeStep = 0;
                break;
            }
            case 21: {
                MenuScreen.checkFlag = GraphicsUtil.verifyConfig(LogoScene.temp[LogoScene.configVersion % LogoScene.lineNum], LogoScene.content[LogoScene.configVersion % LogoScene.lineNum]);
                if (MenuScreen.checkFlag) {
                    // Result k from 0 to 7 grants id 14*k + 13: 13, 27, 41 and so on up to 111,
                    // the last id of each slot's block.
                    this.randomResult = GraphicsUtil.randomRange(0, 7);
                    if (this.randomResult == 0) {
                        this.game.questHud.addItem(13);
                    }
                    if (this.randomResult == 1) {
                        this.game.questHud.addItem(27);
                    }
                    if (this.randomResult == 2) {
                        this.game.questHud.addItem(41);
                    }
                    if (this.randomResult == 3) {
                        this.game.questHud.addItem(55);
                    }
                    if (this.randomResult == 4) {
                        this.game.questHud.addItem(69);
                    }
                    if (this.randomResult == 5) {
                        this.game.questHud.addItem(83);
                    }
                    if (this.randomResult == 6) {
                        this.game.questHud.addItem(97);
                    }
                    if (this.randomResult == 7) {
                        this.game.questHud.addItem(111);
                    }
                    this.subState = 22;
                    LogoScene.configVersion++;
                    this.game.saveManager.syncPlayerRecord(true);
                    break;
                } else {
                    this.subState = 23;
                    break;
                }
            }
            case 31: {
                this.flagB = GraphicsUtil.verifyConfig(LogoScene.temp[LogoScene.configVersion % LogoScene.lineNum], LogoScene.content[LogoScene.configVersion % LogoScene.lineNum]);
                if (this.flagB) {
                    // Adds 100000 gold before saving.
                    RoleController.gold += 100000;
                    this.subState = 32;
                    LogoScene.configVersion++;
                    this.game.saveManager.syncPlayerRecord(true);
                    break;
                } else {
                    this.subState = 33;
                    break;
                }
            }
        }
    }

    /**
     * Counts updates in STATE_18. At 15 it resets the counter and returns to the item page.
     */
    void tickDelay() {
        ++this.delayTicks;
        if (this.delayTicks >= 15) {
            this.delayTicks = 0;
            this.state = MenuScreen.STATE_BAG;
        }
    }

    /**
     * Advances the cursor animation one frame every two ticks: animIndex = (frameTick / 2) %
     * sequence length. Example: length 4 and frameTick 7 give 3 % 4 = 3. paintFrame also
     * increments frameTick and reduces it modulo 9, so with one paint per update frameTick / 2
     * stays within 0 to 4.
     */
    void advanceSpriteFrame() {
        ++this.frameTick;
        this.animIndex = (this.frameTick / 2 % this.animation.sequenceFrames[this.animFrame].length);
    }

    /**
     * Derives combat values from the base stats in allStats plus the bonuses of equipped items.
     * Example: allStats[3] of 20 with attack bonuses 5, 0 and 3 from slots 0, 4 and 5 gives attack
     * 28. A skill level allStats[17] of 10 or more then makes skillPowerA 84; a lower level makes
     * it 56.
     */
    void computeStats() {
        RoleController.attack = RoleController.allStats[3] + CharacterData.attackBonus(MenuScreen.equipSlots[0].itemId) + CharacterData.attackBonus(MenuScreen.equipSlots[4].itemId) + CharacterData.attackBonus(MenuScreen.equipSlots[5].itemId);
        if (RoleController.allStats[17] >= 10) {
            RoleController.skillPowerA = RoleController.attack * 3;
        } else if (RoleController.allStats[17] < 10) {
            RoleController.skillPowerA = RoleController.attack * 2;
        }
        if (RoleController.allStats[18] >= 10) {
            RoleController.skillPowerB = RoleController.attack * 3;
        } else if (RoleController.allStats[18] < 10) {
            RoleController.skillPowerB = RoleController.attack * 2;
        }
        // Skill powers C, D and E scale attack by lookups on the levels in allStats[19],
        // allStats[21] and allStats[22]. F is always double attack.
        RoleController.skillPowerC = RoleController.attack * RoleController.getRangeValue(RoleController.allStats[19], 1);
        RoleController.skillPowerD = RoleController.attack * RoleController.getDamage(RoleController.allStats[21], 1);
        RoleController.skillPowerE = RoleController.attack * RoleController.getHealValue(RoleController.allStats[22], 1);
        RoleController.skillPowerF = RoleController.attack * 2;
        // Defense and magic attack add itemValue of slot 0's grade and attr, the two fields that
        // crafting writes on items 0 to 13.
        RoleController.defense = RoleController.allStats[12] + CharacterData.itemValue(MenuScreen.equipSlots[0].grade);
        RoleController.magicAttack = RoleController.allStats[13] + CharacterData.itemValue(MenuScreen.equipSlots[0].attr);
        RoleController.accuracy = RoleController.allStats[4] + CharacterData.accuracyBonus(MenuScreen.equipSlots[1].itemId) + CharacterData.accuracyBonus(MenuScreen.equipSlots[2].itemId) + CharacterData.accuracyBonus(MenuScreen.equipSlots[3].itemId) + CharacterData.accuracyBonus(MenuScreen.equipSlots[6].itemId) + CharacterData.accuracyBonus(MenuScreen.equipSlots[7].itemId);
        RoleController.evade = RoleController.allStats[5] + CharacterData.dodgeBonus(MenuScreen.equipSlots[0].itemId) + CharacterData.dodgeBonus(MenuScreen.equipSlots[7].itemId);
        RoleController.critRate = RoleController.allStats[6] + CharacterData.critBonus(MenuScreen.equipSlots[0].itemId) + CharacterData.critBonus(MenuScreen.equipSlots[6].itemId);
        RoleController.blockRate = RoleController.allStats[7] + CharacterData.blockBonus(MenuScreen.equipSlots[3].itemId);
        RoleController.resist = RoleController.allStats[14] + CharacterData.resistBonus(MenuScreen.equipSlots[4].itemId);
        RoleController.luck = RoleController.allStats[15] + CharacterData.luckBonus(MenuScreen.equipSlots[5].itemId);
    }

    /**
     * Recomputes maximum health and mana from base values and equipment bonuses, then clamps the
     * current values so they stay at or below the new maximum. Example: base 100 plus a bonus of
     * 30 allows current 130; after unequipping, the maximum is 100 and current drops to 100.
     */
    void computeMaxStats() {
        RoleController.maxHealth = RoleController.allStats[1] + CharacterData.hpBonus(MenuScreen.equipSlots[2].itemId) + CharacterData.hpBonus(MenuScreen.equipSlots[7].itemId);
        RoleController.maxMana = RoleController.allStats[2] + CharacterData.mpBonus(MenuScreen.equipSlots[1].itemId);
        if (RoleController.allStats[9] >= RoleController.maxHealth) {
            RoleController.allStats[9] = RoleController.maxHealth;
        }
        if (RoleController.allStats[10] >= RoleController.maxMana) {
            RoleController.allStats[10] = RoleController.maxMana;
        }
    }
	/**
	 * Empty lifecycle hooks, so pausing, resuming or resetting leaves all menu state unchanged.
	 */
	public void onPause() {}
	public void onResume() {}
	public void onReset() {}
}
