/*
 * Runs the in-world game screen as one shared instance: a host drives it through init, update,
 * paint and the key callbacks, and it owns the tile map, the enemy list, the player controller,
 * skill effects, menus, quest HUD and dialog. init loads resources in steps, reporting progress
 * through initStep and the host, then enters either a new-game zone or the saved city hub. Each
 * update tick settles pending verifications, advances dialog and quest state, resolves hits both
 * ways, runs enemy AI and checks map edges for zone changes; paint draws the map, Y-sorted
 * sprites, effects, HUD and text overlays. Zone changes go through enterZoneWithLoading, which
 * reloads the map, spawns enemies from spawnIds and resets player input. Much state is static and
 * shared with RoleController, CharacterData, MenuScreen and FlagStore, and several methods reach
 * the screen through the static instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen implementation whose shared copy lives in instance; getInstance creates it. Methods here
 * use both this and instance, so the two must be the same object. Static fields (zone, modes,
 * font, counters) are read and written directly by other classes.
 */
public class GameScreen implements Screen {
    // ==================== Fields ====================
    static GameScreen instance = null;
    /**
     * Map of the current zone, built by loadMap from a .map resource and handed to tileMap.setMap;
     * it stays null for a zone id that loadMap has no case for.
     */
    TileMap currentMap = null;

    // Map zone IDs
    public static final byte MAP_SKY_11 = 0, MAP_SKY_12 = 1, MAP_SKY_13 = 2, MAP_SKY_14 = 3;
    /**
     * Zone ids come in rows of four. In checkZoneTriggers the first three of a row hold eight
     * regular enemies and link to each other, while the fourth is entered with a single spawn, and
     * checkZoneCleared returns to the hub once that fourth zone is empty.
     */
    public static final byte MAP_SKY_21 = 4, MAP_SKY_22 = 5, MAP_SKY_23 = 6, MAP_SKY_24 = 7;
    public static final byte MAP_SKY_31 = 8, MAP_SKY_32 = 9, MAP_SKY_33 = 10, MAP_SKY_34 = 11;
    /**
     * City ids run 20 to 27 without gaps; paint and drawWipeOverlay test currentZone against that
     * range to treat a zone as a city, and every city transition shown here passes a spawn count
     * of 0.
     */
    public static final byte MAP_CITY_1 = 20, MAP_CITY_2 = 21, MAP_CITY_3 = 22, MAP_CITY_4 = 23;
    public static final byte MAP_CITY_5 = 24, MAP_CITY_6 = 25, MAP_CITY_7 = 26, MAP_CITY_8 = 27;
    /**
     * Forest ids 30 to 41. checkQuestProgress tests ranges such as 30 to 33 and 34 to 37 to mean
     * one forest row, so the ids of each row must stay contiguous.
     */
    public static final byte MAP_FOREST_11 = 30, MAP_FOREST_12 = 31, MAP_FOREST_13 = 32, MAP_FOREST_14 = 33;
    public static final byte MAP_FOREST_21 = 34, MAP_FOREST_22 = 35, MAP_FOREST_23 = 36, MAP_FOREST_24 = 37;
    public static final byte MAP_FOREST_31 = 38, MAP_FOREST_32 = 39, MAP_FOREST_33 = 40, MAP_FOREST_34 = 41;
    /**
     * Snow ids 50 to 61; the stage 59 collection quest in checkQuestProgress matches the row-one
     * range 50 to 53.
     */
    public static final byte MAP_SNOW_11 = 50, MAP_SNOW_12 = 51, MAP_SNOW_13 = 52, MAP_SNOW_14 = 53;
    public static final byte MAP_SNOW_21 = 54, MAP_SNOW_22 = 55, MAP_SNOW_23 = 56, MAP_SNOW_24 = 57;
    public static final byte MAP_SNOW_31 = 58, MAP_SNOW_32 = 59, MAP_SNOW_33 = 60, MAP_SNOW_34 = 61;
    /**
     * Black Sea ids 70 to 81; checkQuestProgress uses 70 to 72, 74 to 77 and 78 to 81 as its row
     * ranges.
     */
    public static final byte MAP_SEA_11 = 70, MAP_SEA_12 = 71, MAP_SEA_13 = 72, MAP_SEA_14 = 73;
    public static final byte MAP_SEA_21 = 74, MAP_SEA_22 = 75, MAP_SEA_23 = 76, MAP_SEA_24 = 77;
    public static final byte MAP_SEA_31 = 78, MAP_SEA_32 = 79, MAP_SEA_33 = 80, MAP_SEA_34 = 81;
    /**
     * Canyon ids 82 to 93, directly after the sea ids; quest checks use 82 to 85, 86 to 88, 86 to
     * 89 and 90 to 93.
     */
    public static final byte MAP_CANYON_11 = 82, MAP_CANYON_12 = 83, MAP_CANYON_13 = 84, MAP_CANYON_14 = 85;
    public static final byte MAP_CANYON_21 = 86, MAP_CANYON_22 = 87, MAP_CANYON_23 = 88, MAP_CANYON_24 = 89;
    public static final byte MAP_CANYON_31 = 90, MAP_CANYON_32 = 91, MAP_CANYON_33 = 92, MAP_CANYON_34 = 93;
    /**
     * Ids 100 to 102 reuse the map files of snow 1-1, canyon 1-2 and sea 1-4 in loadMap but have
     * their own exits and the closing scripted fight. 103 has no loadMap case and is referenced
     * only to exclude quest drops.
     */
    public static final byte MAP_SNOW_11_ALT = 100, MAP_CANYON_12_ALT = 101, MAP_SEA_14_ALT = 102, MAP_ZONE_103 = 103;
    /**
     * Zone id last passed to enterZone, enterZoneWithLoading or loadMap; -1 until the first zone
     * is entered. Static so other classes can branch on it.
     */
    public static int currentZone = -1;

    /**
     * Scroller that draws currentMap. loadMap replaces it with a new TileScroller sized to the
     * host screen on every zone change, so nothing from the previous zone's view carries over.
     */
    TileScroller tileMap = null;
    /**
     * Skill bar drawn in the HUD; resetForNewGame and advanceChapter set its four cooldown fields
     * to the same 500, 250, 250, 750.
     */
    SkillBar skillBar = null;
    /**
     * Quest HUD. hudState -1 means idle and makes update re-enable player input, any other value
     * disables it; its questText is the shared buffer that every message helper wraps into
     * CharacterData.messageLines.
     */
    CharacterData questHud = null;
    public byte selectedIndex = -1;
    /**
     * Host that owns the screen: it supplies width and height, plays sound, shows loading progress
     * and holds frameDelay, which updateFrameDelay changes.
     */
    GameScreen2 host;
    /**
     * Pause menu. state -1 means closed and gates player, enemy and exit logic; subState above 0
     * means a sub page is open, which suspends most of update.
     */
    MenuScreen pauseMenu;
    /**
     * Enemy animation cache indexed by enemy type id (0 to 55 in spawnEnemies), allocated with 59
     * slots in init. spawnEnemies frees slots whose type is absent from the next spawn list and
     * loads missing ones on first use.
     */
    Animation[] animations = null;
    /**
     * Ground glow animation; only loadGlowAnimation assigns it.
     */
    Animation glowAnimation = null;
    /**
     * Incremented by checkEnemyHits on damaging hits made while transformed and on skill state 23
     * hits.
     */
    int hitCount = 0;
    boolean stateFlag = false;
    /**
     * Player controller. Many player values live as statics on RoleController (origin, camera,
     * stats array, input flag) rather than on this object.
     */
    RoleController player;
    /**
     * Skill effect renderer; besides painting, it holds the per-weapon hit animation dajxiaoAnim
     * and the skill frame counters that drawWipeOverlay reads for screen shake.
     */
    SkillEffects effects;
    /**
     * Dialog and script store: setFlag picks a script id, and while dialogOpen is true every key
     * goes to it and the HUD is hidden.
     */
    FlagStore dialog;
    /**
     * Scratch list reused by drawSprites each frame: entries are index strings, -1 for the player
     * and 0 to n-1 for enemies, sorted into draw order.
     */
    Vector textLines;
    /**
     * Enemies of the current zone, as Enemy objects; spawnEnemies refills it, and
     * checkQuestProgress removes an enemy once its death sequence reaches the last frame.
     */
    Vector sprites;

    /**
     * drawDamageNumbers picks among these digit sheets by hit age and by whether the last roll was
     * a critical.
     */
    Image spriteSheetA;       // /effect/1-9da.png
    Image keyPressImage;      // /ui/keypress.png
    Image hitEffectImage;     // /effect/1-9xiao.png
    Image damageDigitsImage;  // /effect/1-9.png
    Image shadowImage;        // /role/yingz.png

    /**
     * Created once in the constructor and shared statically; used for the label width, every text
     * wrap and the label box height.
     */
    public static Font gameFont;
    /**
     * Starts as a single character whose width sets labelCharWidth and the dialog line length;
     * drawZoneLabels later overwrites it with exit names.
     */
    String labelText = "\u662f";  // Zone label text
    /**
     * Pixel width of that first labelText, measured once in the constructor.
     */
    int labelCharWidth;
    /**
     * Line height of gameFont; set during init and refreshed every game tick, used as the label
     * box height.
     */
    public static int fontHeight;
    /**
     * Enemy type ids for the next spawnEnemies call. Callers assign it before entering a zone, and
     * it must hold at least spawnCount entries because entry i creates enemy i.
     */
    int[] spawnIds;
    /**
     * Save handler: syncPlayerRecord(false) runs when a saved game is loaded,
     * syncPlayerRecord(true) after each successful verification and at the start of notice phase
     * 1.
     */
    SaveManager saveManager;
    StringBuffer textBuffer;       // Used in depth sorting
    public static boolean tradeSucceeded = false;  // Result of the revive check

    // Menu state
    int menuState = 0;  // 0=none, 1=prompt, 2=verifying, 3=success, 4=failed, 5=exit, 6=level too low
    /**
     * Values for menuState; paint maps each to one overlay helper, and handleMenuKey moves mode 1
     * on to 2, 3 or 5.
     */
    public static final byte MENU_MODE_1 = 1;
    public static final byte MENU_MODE_2 = 2;
    public static final byte MENU_MODE_3 = 3;
    public static final byte MENU_MODE_4 = 4;
    public static final byte MENU_MODE_5 = 5;
    public static final byte MENU_MODE_6 = 6;

    /**
     * checkPlayerHits enters mode 1 when HP runs out; the key handler, update and overlay helpers
     * then move it through 2 to 5 and back.
     */
    static byte screenMode = 0;  // 0=normal, 1=prompt, 2=verifying, 3=success, 4=failed, 5=game over
    /**
     * Values for screenMode; paint maps each to one overlay helper.
     */
    public static final byte SCREEN_MODE_1 = 1;
    public static final byte SCREEN_MODE_2 = 2;
    public static final byte SCREEN_MODE_3 = 3;
    public static final byte SCREEN_MODE_4 = 4;
    public static final byte SCREEN_MODE_5 = 5;
    /**
     * 0 until a MENU_MODE_2 verification succeeds, then 1. The level-gated city exits and the
     * forest entrances behind pendingAction 10 to 12 travel directly only when it is 1; otherwise
     * they raise the prompt.
     */
    static byte autoMode = 0;
    /**
     * Loading percentage published by init before each syncHost call: 0, 10, 40, 50, 70, 90, 100.
     */
    public static int initStep = 0;
    // Loading progress of a zone transition
    public static int transitionStep = 0;
    // Wipe animation width
    int wipeWidth = 0;
    /**
     * Its width, divided by 8, gives both the bar spacing and the final bar width in drawWipe.
     */
    Image logoImage;  // /logo/qingy.png
    String lastMessage;
    /**
     * Paint count shared by the timed overlay helpers; each helper that uses it resets it on
     * reaching 20, and a helper that takes over mid-count continues from the value left behind.
     */
    int messageTicks = 0;
    /**
     * Exit code written on every paint by drawZoneLabels while the player stands under a labelled
     * city exit, and 0 elsewhere; the confirm key in onKeyPressed maps it to a destination zone.
     */
    int pendingAction = 0;
    /**
     * Blink cycle 0 to 10 for the key hint; drawHintArrow advances it once per call.
     */
    int blinkFrame = 0;
    /**
     * Grows from 0 to 10, one step per update in tickLabelFade; drawZoneLabels resets it to 0 away
     * from an exit, so the label box expands again next time.
     */
    int labelFade;
    static int toastTicks = 0;  // Ticks the current message has been shown
    /**
     * Counts updates spent in notice phase 1; past 15 it ends the phase.
     */
    int timeoutTicks = 0;
    /**
     * Result of the gate verification in update; success also sets autoMode to 1.
     */
    static boolean battleWon = false;
    static boolean unlocked = false;
    /**
     * Last 1 to 100 roll used by the drop quests in checkQuestProgress.
     */
    int randomRoll;
    /**
     * Once true, checkQuestProgress skips its whole drop and kill-count block; nothing in this
     * class sets it back to false.
     */
    boolean questCompleted = false;
    /**
     * Progress count shared by the counting quests; among them only the sea row-3 quest resets it,
     * on reaching 30.
     */
    int questCounter = 0;
    /**
     * Updates spent in an empty boss zone; checkZoneCleared returns to the hub when it reaches 30.
     */
    int idleTicks = 0;
    int waitTicks = 0;
    /**
     * Levels gained: set to 70 by advanceChapter, 0 by resetForNewGame and incremented per
     * level-up in drawExpBar.
     */
    static int levelUpCount = 0;

    // ==================== Singleton / Constructor ====================
    /** Singleton accessor - returns or creates the shared instance */
    public static GameScreen getInstance(GameScreen2 host) {
        // Lazy creation: the host passed on the first call is kept, and the argument of later
        // calls is ignored.
        if (instance == null) {
            instance = new GameScreen(host);
        }
        return instance;
    }

    /** Initializes all subsystems */
    public GameScreen(GameScreen2 host) {
        // Each subsystem below receives this. instance is assigned only by getInstance after the
        // constructor returns, so nothing reached from this constructor can go through instance
        // yet.
        this.host = host;
        player = new RoleController(this);
        effects = new SkillEffects(this);
        skillBar = new SkillBar(this);
        textLines = new Vector();
        sprites = new Vector();
        pauseMenu = new MenuScreen(this);
        questHud = new CharacterData(this);
        dialog = new FlagStore(this);
        saveManager = new SaveManager();
        
        // MIDP constants 32, 1 and 8 select a monospace, bold, small font.
        gameFont = Font.getFont(32, 1, 8);
        // Width of one character; with a monospace face it stands for the width of any character.
        labelCharWidth = gameFont.stringWidth(labelText);
        // Characters per dialog line. E.g. a 240 px screen with 12 px characters gives (240 - 20)
        // / 12 = 18; the 20 px margin matches the width every wrapText call in this class uses.
        FlagStore.charsPerLine = (this.host.getWidth() - 20) / labelCharWidth;
        textBuffer = new StringBuffer();
    }

    /**
     * Nothing to do on start; setup happens in the constructor and init.
     */
    public void onStart() {}

    // ==================== Initialization ====================
    /** Loads all resources and enters either a new game or the saved game. */
    public void init() {
        // Step 0: start
        initStep = 0;
        // Each syncHost lets the host enter its loading state after a new initStep is published;
        // the values are fixed markers between the loading calls.
        syncHost();
        // Step 10: load player animations
        player.loadAnimations();
        initStep = 10;
        syncHost();
        // Step 40: load skill effects
        effects.loadEffects();
        initStep = 40;
        syncHost();
        // Step 50: font height
        fontHeight = gameFont.getHeight();
        initStep = 50;
        syncHost();
        // Step 70: allocate animations + load images
        animations = new Animation[59];
        // Published after the enemy animation cache is allocated; every slot starts null, so
        // spawnEnemies loads only what the first zone needs.
        initStep = 70;
        syncHost();
        // Digit sheets, key hint, logo and shadow are loaded before any zone so paint can use them
        // from the first frame.
        loadImages();
        initStep = 90;
        syncHost();
        // New game
        if (SaveManager.initialized == false) {
            // New game. spawnIds is filled before enterZone because spawnEnemies reads one entry
            // per enemy.
            spawnIds = null;
            // Eight entries alternating types 47 and 53 and ending with 51, one per enemy; type 51
            // is placed at the fixed point (500, 180) instead of at random.
            spawnIds = new int[]{47, 53, 47, 53, 47, 53, 47, 51};
            // Plain enterZone is used, so no zone-loading progress is shown and the input flag and
            // skill queue are not reset; the player starts at (48, 208) with actions allowed.
            enterZone(48, 208, MAP_SNOW_11_ALT, 8, true);
            // Set to 100 first because advanceChapter grants its full setup only when the stage
            // equals 100.
            CharacterData.questStage = 100;
            advanceChapter();
            // Adds to whatever gold RoleController already holds rather than setting it.
            RoleController.gold += 9999999;
        }
        // Saved game
        if(SaveManager.initialized==true){
            // Saved game: the record is synced with false here, while update passes true after
            // verifications and at the notice phase.
            saveManager.syncPlayerRecord(false);
            // Resumes at the hub, (460, 200), with no enemies. spawnIds may still be null, but the
            // cleanup loop in spawnEnemies reads it only for filled animation slots, and none are
            // filled yet.
            enterZoneWithLoading(460, 200, MAP_CITY_1, 0, false);
            dialog.dialogOpen=false;
            RoleController.inputEnabled=true;            
        }
        // Runs for both paths so the weapon overlay, attack interval and hit effect follow
        // equipSlots[0], whether it was set by advanceChapter or by the save.
        loadRoleAnimation();
        initStep = 100;
        syncHost();
        // Called last so the host switches to the game screen only after every loading step above
        // has returned.
        host.enterGameScreen();
    }

    // Resets quest progress, equipment and stats to a fresh character.
    void resetForNewGame() {
        // CharacterData
        CharacterData.questStage = 0;
        // MenuScreen — 4 forge slots
        MenuScreen.forgeSlots[0] =  
            MenuScreen.forgeSlots[1] = 
            MenuScreen.forgeSlots[2] = 
            MenuScreen.forgeSlots[3] = 6;
        // RoleController — 4 attribute stats
        RoleController.allStats[17]=0;
        // Zeroes the four attribute stats that advanceChapter raises to 20, 20, 20 and 10.
        RoleController.allStats[18]=0;
        RoleController.allStats[20]=0;
        RoleController.allStats[21]=0;
        // SkillBar — 4 cooldown heights (500,250,250,750)
        skillBar.cooldown0=500; 
        // Same cooldown values as advanceChapter, so both paths leave the skill bar identical.
        skillBar.cooldown1=250; 
        skillBar.cooldown2=250; 
        skillBar.cooldown3=750;
        // CharacterData — 5 progress flags
        CharacterData.equipFlag0=0;
        // Clears the five progress flags that advanceChapter sets to 1.
        CharacterData.equipFlag1=0;
        CharacterData.equipFlag2=0;
        CharacterData.equipFlag3=0;
        CharacterData.equipFlag4=0;
        // RoleController — level and weapon grade
        RoleController.allStats[0]=0;
        // 3 is the interval loadRoleAnimation gives a weapon of grade -1, which slot 0 becomes
        // just below.
        RoleController.attackInterval=3;
        // 8 equipment slots emptied
        MenuScreen.equipSlots[0].itemId=-1;
        // Only slot 0 also clears attr and grade. With attr -1 loadRoleAnimation keeps whatever
        // hit effect is loaded, so the effect is replaced explicitly further down.
        MenuScreen.equipSlots[0].attr=-1;
        MenuScreen.equipSlots[0].grade=-1;
        MenuScreen.equipSlots[1].itemId=-1;
        MenuScreen.equipSlots[2].itemId=-1;
        MenuScreen.equipSlots[3].itemId=-1;
        MenuScreen.equipSlots[4].itemId=-1;
        MenuScreen.equipSlots[5].itemId=-1;
        MenuScreen.equipSlots[6].itemId=-1;
        MenuScreen.equipSlots[7].itemId=-1;        
        // Stat 5 is the critical threshold that checkEnemyHits compares with its 1 to 100 roll.
        // This undoes the +20 from advanceChapter; each call subtracts 20 again, so it balances
        // exactly one earlier advanceChapter.
        RoleController.allStats[5]=RoleController.allStats[5] -20;
        // Stats 9 and 10 are the current HP and mana that combat and the revive path write; 1 and
        // 2 are set alongside, and stat 2 caps the mana regained per normal hit.
        RoleController.allStats[9]=200;
        RoleController.allStats[10]=100;
        RoleController.allStats[1]=200;
        RoleController.allStats[2]=100;
        // Pending messages are cleared here and again after initStats, so anything queued during
        // the reset is dropped as well.
        CharacterData.pendingMessages.removeAllElements();
        // update weapon frame and effect
        player.overlayAnim=null;
        // Back to the first weapon overlay file, the one loadRoleAnimation uses for item ids 0 and
        // 7.
        player.overlayAnim=new Animation("/role/andywuq1.ani");
        effects.dajxiaoAnim=null;
        // Base hit effect, replacing any elemental effect chosen earlier from the weapon
        // attribute.
        effects.dajxiaoAnim=new Animation("/effect/dajxiaog.ani");
        // Matches level stat 0 being zeroed above.
        levelUpCount=0;
        // recalc derived stats
        player.initStats();
        // Input is switched back on only after the derived stats are rebuilt.
        RoleController.inputEnabled=true;
        CharacterData.pendingMessages.removeAllElements();
    }

    // Grants the full-level setup when the quest stage is 100.
    void advanceChapter() {
        // computeStats runs on every call, even when the stage is not 100 and nothing else
        // changes.
        pauseMenu.computeStats();
        // Only stage 100, which init sets for a new game, grants the full-level setup below.
        if (CharacterData.questStage == 100) {
            // forge slots
            MenuScreen.forgeSlots[0] = 0;
            // Forge slots go from 6 each, the resetForNewGame value, to 0, 1, 3 and 4.
            MenuScreen.forgeSlots[1] = 1;
            MenuScreen.forgeSlots[2] = 3;
            MenuScreen.forgeSlots[3] = 4;
            // attribute stats
            RoleController.allStats[17]=20;
            // Attribute stats 17, 18, 20 and 21; resetForNewGame zeroes the same indexes.
            RoleController.allStats[18]=20;
            RoleController.allStats[20]=20;
            RoleController.allStats[21]=10;
            // cooldown heights + progress flags
            skillBar.cooldown0=500; 
            skillBar.cooldown1=250; 
            skillBar.cooldown2=250; 
            skillBar.cooldown3=750;
            CharacterData.equipFlag0=1;
            CharacterData.equipFlag1=1;
            CharacterData.equipFlag2=1;
            CharacterData.equipFlag3=1;
            CharacterData.equipFlag4=1;
            // level
            RoleController.allStats[0]=70;
            // equipment
            MenuScreen.equipSlots[0].itemId=13;
            // Weapon item 13 with attr 2 and grade 1. loadRoleAnimation maps exactly these to the
            // andywuq7 overlay, the dajxiaog2Huo effect and interval 2, the same choices set
            // directly below.
            MenuScreen.equipSlots[0].attr=2;
            MenuScreen.equipSlots[0].grade=1;
            RoleController.attackInterval=2;
            // Remaining slots get item ids spaced by 14 (27, 41, ... 111), one per equipment slot
            // 1 to 7.
            MenuScreen.equipSlots[1].itemId=27;
            MenuScreen.equipSlots[2].itemId=41;
            MenuScreen.equipSlots[3].itemId=55;
            MenuScreen.equipSlots[4].itemId=69;
            MenuScreen.equipSlots[5].itemId=83;
            MenuScreen.equipSlots[6].itemId=97;
            MenuScreen.equipSlots[7].itemId=111;
            // stats + weapon frame and effect
            RoleController.allStats[5]=RoleController.allStats[5] +20;
            // Current HP and mana set directly to 9500 and 1050; checkPlayerHits and the revive
            // path change these same entries.
            RoleController.allStats[9]=9500;
            RoleController.allStats[10]=1050;
            player.overlayAnim=null;
            player.overlayAnim=new Animation("/role/andywuq7.ani");
            effects.dajxiaoAnim=null;
            effects.dajxiaoAnim=new Animation("/effect/dajxiaog2Huo.ani");
            // 70 level-ups recorded to match level 70 above, the cap that drawExpBar enforces.
            levelUpCount=70;
        }
    }
    // Picks weapon overlay and hit effect from the equipped weapon
    void loadRoleAnimation() {
        // Attack interval from weapon grade: -1 gives 3, 1 gives 2, any other grade leaves the
        // current value.
        if (MenuScreen.equipSlots[0].grade==-1) {RoleController.attackInterval=3;}else if(MenuScreen.equipSlots[0].grade==1){RoleController.attackInterval=2;}
        // Hit effect from weapon attr 2 to 5, each with its own .ani file; any other attr keeps
        // the current effect. Works on the static instance, so getInstance must have run.
        if(MenuScreen.equipSlots[0].attr==2){instance.effects.dajxiaoAnim=null;instance.effects.dajxiaoAnim=new Animation("/effect/dajxiaog2Huo.ani");
            }else if(MenuScreen.equipSlots[0].attr==3){instance.effects.dajxiaoAnim=null;instance.effects.dajxiaoAnim=new Animation("/effect/dajxiaog3bing.ani");
            }else if(MenuScreen.equipSlots[0].attr==4){instance.effects.dajxiaoAnim=null;instance.effects.dajxiaoAnim=new Animation("/effect/dajxiaog4dian.ani");
            }else if(MenuScreen.equipSlots[0].attr==5){instance.effects.dajxiaoAnim=null;instance.effects.dajxiaoAnim=new Animation("/effect/dajxiaog5du.ani");}

        // Weapon overlay from item id: ids k and k + 7 share file andywuq(k+1) for k from 0 to 6,
        // e.g. item 13 gives andywuq7; ids outside 0 to 13 keep the current overlay.
        if(MenuScreen.equipSlots[0].itemId==0||MenuScreen.equipSlots[0].itemId==7){instance.player.overlayAnim=null;instance.player.overlayAnim=new Animation("/role/andywuq1.ani");}
            else if(MenuScreen.equipSlots[0].itemId==1||MenuScreen.equipSlots[0].itemId==8){instance.player.overlayAnim=null;instance.player.overlayAnim=new Animation("/role/andywuq2.ani");}
            else if(MenuScreen.equipSlots[0].itemId==2||MenuScreen.equipSlots[0].itemId==9){instance.player.overlayAnim=null;instance.player.overlayAnim=new Animation("/role/andywuq3.ani");}
            else if(MenuScreen.equipSlots[0].itemId==3||MenuScreen.equipSlots[0].itemId==10){instance.player.overlayAnim=null;instance.player.overlayAnim=new Animation("/role/andywuq4.ani");}
            else if(MenuScreen.equipSlots[0].itemId==4||MenuScreen.equipSlots[0].itemId==11){instance.player.overlayAnim=null;instance.player.overlayAnim=new Animation("/role/andywuq5.ani");}
            else if(MenuScreen.equipSlots[0].itemId==5||MenuScreen.equipSlots[0].itemId==12){instance.player.overlayAnim=null;instance.player.overlayAnim=new Animation("/role/andywuq6.ani");}
            else if(MenuScreen.equipSlots[0].itemId==6||MenuScreen.equipSlots[0].itemId==13){instance.player.overlayAnim=null;instance.player.overlayAnim=new Animation("/role/andywuq7.ani");}
    }

    /**
     * Asks the host to enter its loading state; init calls it after publishing each initStep
     * value.
     */
    void syncHost() {
        host.enterLoading();
    }

    /**
     * Zone-change counterpart of syncHost; enterZoneWithLoading calls it after publishing each
     * transitionStep value.
     */
    void syncHostDuringLoad() {
        host.enterZoneLoading();
    }

    /** Load combat effect images */
    void loadImages() {
        // Called once from init, before any zone is entered.
        spriteSheetA = GraphicsUtil.loadImage("/effect/1-9da.png");
        hitEffectImage = GraphicsUtil.loadImage("/effect/1-9xiao.png");
        damageDigitsImage = GraphicsUtil.loadImage("/effect/1-9.png");
        keyPressImage = GraphicsUtil.loadImage("/ui/keypress.png");
        logoImage = GraphicsUtil.loadImage("/logo/qingy.png");
        shadowImage = GraphicsUtil.loadImage("/role/yingz.png");
    }

    /** Load ground glow animation */
    void loadGlowAnimation() {
        glowAnimation = new Animation("/effect/guangb.ani");
    }

    // ==================== Zone Management ====================
    /** Enter a new zone: load map, spawn enemies, set player position */
    void enterZone(int x, int y, int zoneId, int spawnCount, boolean canAct) {
        // Set before loading; loadMap sets it again to the same value.
        currentZone = zoneId;
        loadMap(zoneId);
        // Hands the new map to the fresh scroller together with the start point (x, y).
        tileMap.setMap(currentMap, x, y);
        // Requires spawnIds to hold at least spawnCount entries.
        spawnEnemies(spawnCount);
        player.canAct = canAct;
        // Player back to state 0, one of the states in which drawAimEffect draws no hit effect.
        player.state = 0;
        // Music changes only if a player exists: track 1 is stopped, and track 3 starts only when
        // that stop leaves SoundPlayer.player null.
        if (SoundPlayer.player != null) {
            host.soundPlayer.stopTrack((byte) 1);
            if (SoundPlayer.player == null) {
                host.soundPlayer.playTrack((byte) 3);
            }
        }
    }

    /** Enter a new zone with loading screen feedback */
    void enterZoneWithLoading(int x, int y, int zoneId, int spawnCount, boolean canAct) {
        // Progress runs 0, 20, 30, 60, 90, 100, each value published with syncHostDuringLoad
        // before the next loading call.
        transitionStep = 0;
        syncHostDuringLoad();
        currentZone = zoneId;
        transitionStep = 20;
        syncHostDuringLoad();
        // loadMap replaces tileMap, so setMap below must come after it.
        loadMap(zoneId);
        transitionStep = 30;
        syncHostDuringLoad();
        tileMap.setMap(currentMap, x, y);
        transitionStep = 60;
        syncHostDuringLoad();
        // Enemy list and animation cache are rebuilt from spawnIds.
        spawnEnemies(spawnCount);
        transitionStep = 90;
        syncHostDuringLoad();
        // false in every city transition shown in this class, true in combat zones.
        player.canAct = canAct;
        // Stops track 3 and starts track 2 only if the stop left SoundPlayer.player null;
        // enterZone uses tracks 1 and 3 instead.
        if (SoundPlayer.player != null) {
            host.soundPlayer.stopTrack((byte) 3);
            if (SoundPlayer.player == null) {
                host.soundPlayer.playTrack((byte) 2);
            }
        }
        transitionStep = 100;
        syncHostDuringLoad();
        // The game screen is shown before the player reset below, within this same call.
        host.enterGameScreen();
        // Back to state 0 with input on and the skill queue emptied, so skills queued in the old
        // zone do not fire in the new one.
        player.state = 0;
        RoleController.inputEnabled = true;
        player.skillQueue.removeAllElements();
    }

    /** Load tile map for the given zone ID */
    void loadMap(int zoneId) {
        // A new scroller per zone, sized to the host screen, so no view state from the previous
        // zone survives.
        tileMap = new TileScroller(host.getWidth(), host.getHeight(), 16);
        // The old map reference is dropped first; if zoneId has no case below, currentMap stays
        // null.
        if (currentMap != null) {
            currentMap = null;
        }
        // Each zone id maps to one .map resource; the ids of a row share a folder and differ in
        // the two-digit suffix.
        switch (zoneId) {
            // ---- Forest ----
            case MAP_FOREST_11: currentMap = new TileMap("/mapForest/senl11.map"); break;
            case MAP_FOREST_12: currentMap = new TileMap("/mapForest/senl12.map"); break;
            case MAP_FOREST_13: currentMap = new TileMap("/mapForest/senl13.map"); break;
            case MAP_FOREST_14: currentMap = new TileMap("/mapForest/senl14.map"); break;
            case MAP_FOREST_21: currentMap = new TileMap("/mapForest/senl21.map"); break;
            case MAP_FOREST_22: currentMap = new TileMap("/mapForest/senl22.map"); break;
            case MAP_FOREST_23: currentMap = new TileMap("/mapForest/senl23.map"); break;
            case MAP_FOREST_24: currentMap = new TileMap("/mapForest/senl24.map"); break;
            case MAP_FOREST_31: currentMap = new TileMap("/mapForest/senl31.map"); break;
            case MAP_FOREST_32: currentMap = new TileMap("/mapForest/senl32.map"); break;
            case MAP_FOREST_33: currentMap = new TileMap("/mapForest/senl33.map"); break;
            case MAP_FOREST_34: currentMap = new TileMap("/mapForest/senl34.map"); break;

            // ---- Sky bridge ----
            case MAP_SKY_11: currentMap = new TileMap("/mapAir/qiao11.map"); break;
            case MAP_SKY_12: currentMap = new TileMap("/mapAir/qiao12.map"); break;
            case MAP_SKY_13: currentMap = new TileMap("/mapAir/qiao13.map"); break;
            case MAP_SKY_14: currentMap = new TileMap("/mapAir/qiao14.map"); break;
            case MAP_SKY_21: currentMap = new TileMap("/mapAir/qiao21.map"); break;
            case MAP_SKY_22: currentMap = new TileMap("/mapAir/qiao22.map"); break;
            case MAP_SKY_23: currentMap = new TileMap("/mapAir/qiao23.map"); break;
            case MAP_SKY_24: currentMap = new TileMap("/mapAir/qiao24.map"); break;
            case MAP_SKY_31: currentMap = new TileMap("/mapAir/qiao31.map"); break;
            case MAP_SKY_32: currentMap = new TileMap("/mapAir/qiao32.map"); break;
            case MAP_SKY_33: currentMap = new TileMap("/mapAir/qiao33.map"); break;
            case MAP_SKY_34: currentMap = new TileMap("/mapAir/qiao34.map"); break;

            // ---- City areas ----
            case MAP_CITY_1: currentMap = new TileMap("/city/chengz1.map"); break;
            case MAP_CITY_2: currentMap = new TileMap("/city/chengz2.map"); break;
            case MAP_CITY_3: currentMap = new TileMap("/city/chengz3.map"); break;
            case MAP_CITY_4: currentMap = new TileMap("/city/chengz4.map"); break;
            case MAP_CITY_5: currentMap = new TileMap("/city/chengz5.map"); break;
            case MAP_CITY_6: currentMap = new TileMap("/city/chengz6.map"); break;
            case MAP_CITY_7: currentMap = new TileMap("/city/chengz7.map"); break;
            case MAP_CITY_8: currentMap = new TileMap("/city/chengz8.map"); break;

            // ---- Snow regions ----
            case MAP_SNOW_11: currentMap = new TileMap("/snowbank/xued11.map"); break;
            case MAP_SNOW_12: currentMap = new TileMap("/snowbank/xued12.map"); break;
            case MAP_SNOW_13: currentMap = new TileMap("/snowbank/xued13.map"); break;
            case MAP_SNOW_14: currentMap = new TileMap("/snowbank/xued14.map"); break;
            case MAP_SNOW_21: currentMap = new TileMap("/snowbank/xued21.map"); break;
            case MAP_SNOW_22: currentMap = new TileMap("/snowbank/xued22.map"); break;
            case MAP_SNOW_23: currentMap = new TileMap("/snowbank/xued23.map"); break;
            case MAP_SNOW_24: currentMap = new TileMap("/snowbank/xued24.map"); break;
            case MAP_SNOW_31: currentMap = new TileMap("/snowbank/xued31.map"); break;
            case MAP_SNOW_32: currentMap = new TileMap("/snowbank/xued32.map"); break;
            case MAP_SNOW_33: currentMap = new TileMap("/snowbank/xued33.map"); break;
            case MAP_SNOW_34: currentMap = new TileMap("/snowbank/xued34.map"); break;

            // ---- Black Sea ----
            case MAP_SEA_11: currentMap = new TileMap("/blackSea/rongy11.map"); break;
            case MAP_SEA_12: currentMap = new TileMap("/blackSea/rongy12.map"); break;
            case MAP_SEA_13: currentMap = new TileMap("/blackSea/rongy13.map"); break;
            case MAP_SEA_14: currentMap = new TileMap("/blackSea/rongy14.map"); break;
            case MAP_SEA_21: currentMap = new TileMap("/blackSea/rongy21.map"); break;
            case MAP_SEA_22: currentMap = new TileMap("/blackSea/rongy22.map"); break;
            case MAP_SEA_23: currentMap = new TileMap("/blackSea/rongy23.map"); break;
            case MAP_SEA_24: currentMap = new TileMap("/blackSea/rongy24.map"); break;
            case MAP_SEA_31: currentMap = new TileMap("/blackSea/rongy31.map"); break;
            case MAP_SEA_32: currentMap = new TileMap("/blackSea/rongy32.map"); break;
            case MAP_SEA_33: currentMap = new TileMap("/blackSea/rongy33.map"); break;
            case MAP_SEA_34: currentMap = new TileMap("/blackSea/rongy34.map"); break;

            // ---- Canyon ----
            case MAP_CANYON_11: currentMap = new TileMap("/canyon/xiag11.map"); break;
            case MAP_CANYON_12: currentMap = new TileMap("/canyon/xiag12.map"); break;
            case MAP_CANYON_13: currentMap = new TileMap("/canyon/xiag13.map"); break;
            case MAP_CANYON_14: currentMap = new TileMap("/canyon/xiag14.map"); break;
            case MAP_CANYON_21: currentMap = new TileMap("/canyon/xiag21.map"); break;
            case MAP_CANYON_22: currentMap = new TileMap("/canyon/xiag22.map"); break;
            case MAP_CANYON_23: currentMap = new TileMap("/canyon/xiag23.map"); break;
            case MAP_CANYON_24: currentMap = new TileMap("/canyon/xiag24.map"); break;
            case MAP_CANYON_31: currentMap = new TileMap("/canyon/xiag31.map"); break;
            case MAP_CANYON_32: currentMap = new TileMap("/canyon/xiag32.map"); break;
            case MAP_CANYON_33: currentMap = new TileMap("/canyon/xiag33.map"); break;
            case MAP_CANYON_34: currentMap = new TileMap("/canyon/xiag34.map"); break;

            // ---- Shared maps ----
            case MAP_SNOW_11_ALT:   currentMap = new TileMap("/snowbank/xued11.map"); break;
            case MAP_CANYON_12_ALT: currentMap = new TileMap("/canyon/xiag12.map"); break;
            case MAP_SEA_14_ALT:    currentMap = new TileMap("/blackSea/rongy14.map"); break;
            // Unknown ids, 103 included, leave currentMap null, and that null is what
            // tileMap.setMap then receives.
            default: break;
        }
        // currentZone follows zoneId even when no map was loaded.
        currentZone = zoneId;
    }

    /** Wipe transition effect (fade to black, then enter city 4) */
    void drawWipe(Graphics graphics) {
        // Bar spacing is an eighth of the logo width, and each call widens all bars by 2 px until
        // they reach it. E.g. a 160 px logo gives 20 px slices, reached on the tenth call.
        int slice = logoImage.getWidth() / 8;
        wipeWidth += 2;
        // Bars start at the left edge of the centred logo; the ninth begins at its right edge.
        for (int i = 0; i < 9; i++) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(instance.host.getWidth() / 2 - logoImage.getWidth() / 2 + slice * i, 0,
                    wipeWidth, instance.host.getHeight());
            // The completion test sits inside the loop, so on the final call only the first bar is
            // filled before wipeWidth is clamped and City 4 is entered.
            if (wipeWidth >= logoImage.getWidth() / 8) {
                wipeWidth = logoImage.getWidth() / 8;
                enterZoneWithLoading(38, 204, MAP_CITY_4, 0, false);
                break;
            }
        }
    }

    // ==================== Zone Transition Triggers ====================
    /** Check player position and trigger zone transitions based on map boundaries.
     *  Each zone has a switch block; case numbers are the zone constants above. */
    void checkZoneTriggers() {
        // Each case compares RoleController.originX and originY with edge boxes of the current
        // zone and, on a hit, enters the linked zone at an arrival point just inside its facing
        // edge. E.g. leaving sky 1-2 to the west lands at x 550 in sky 1-1, short of that zone's
        // own exit at x 552, so the player is not sent straight back.
        switch (currentZone) {
            // ======== Sky bridge 1-1 ========
            case MAP_SKY_11:
                // Top-right exit: x at least 552 and y at most 100.
                if (RoleController.originX >= 552 && RoleController.originY <= 100) {
                    // spawnIds is replaced before the call because enterZoneWithLoading spawns
                    // from it; ids 41 and 42 alternate over the eight enemies.
                    spawnIds = null;
                    spawnIds = new int[]{41, 42, 41, 42, 41, 42, 41, 42};
                    enterZoneWithLoading(36, 200, MAP_SKY_12, 8, true);
                }
                break;

            // ======== Sky bridge 1-2 ========
            case MAP_SKY_12:
                if (RoleController.originX <= 20 && RoleController.originY >= 192) {
                    spawnIds = null;
                    spawnIds = new int[]{41, 42, 41, 42, 41, 42, 41, 42};
                    enterZoneWithLoading(550, 71, MAP_SKY_11, 8, true);
                }
                if (RoleController.originX >= 556 && RoleController.originY < 92) {
                    spawnIds = null;
                    spawnIds = new int[]{41, 42, 41, 42, 41, 42, 41, 42};
                    enterZoneWithLoading(36, 200, MAP_SKY_13, 8, true);
                }
                break;

            // ======== Sky bridge 1-3 ========
            case MAP_SKY_13:
                if (RoleController.originX <= 20 && RoleController.originY >= 192) {
                    spawnIds = null;
                    spawnIds = new int[]{41, 42, 41, 42, 41, 42, 41, 42};
                    enterZoneWithLoading(550, 71, MAP_SKY_12, 8, true);
                }
                if (RoleController.originX >= 550 && RoleController.originY > 192) {
                    spawnIds = null;
                    // The row's fourth zone gets one enemy, type 43, with a spawn count of 1 to
                    // match the one-entry list.
                    spawnIds = new int[]{43};
                    // Single-boss zones are entered with actions allowed, the same as the regular
                    // fields.
                    enterZoneWithLoading(36, 200, MAP_SKY_14, 1, true);
                }
                break;

            // ======== Sky bridge 2-1 ========
            case MAP_SKY_21:
                 if (RoleController.originX >= 540 && RoleController.originY > 192) {
                    spawnIds = null;
                    spawnIds = new int[]{44, 45, 44, 45, 44, 45, 44, 45};
                    enterZoneWithLoading(36, 200, MAP_SKY_22, 8, true);
                }
                break;

            // ======== Sky bridge 2-2 ========
            case MAP_SKY_22:
                if (RoleController.originX <= 20 && RoleController.originY >= 192) {
                    spawnIds = null;
                    spawnIds = new int[]{44, 45, 44, 45, 44, 45, 44, 45};
                    enterZoneWithLoading(539, 205, MAP_SKY_21, 8, true);
                }
                 if (RoleController.originX >= 552 && RoleController.originY <= 92) {
                    spawnIds = null;
                    spawnIds = new int[]{44, 45, 44, 45, 44, 45, 44, 45};
                    enterZoneWithLoading(36, 200, MAP_SKY_23, 8, true);
                }
                break;

            // ======== Sky bridge 2-3 ========
            case MAP_SKY_23:
                 if (RoleController.originX <= 20 && RoleController.originY >= 192) {
                    spawnIds = null;
                    spawnIds = new int[]{44, 45, 44, 45, 44, 45, 44, 45};
                    enterZoneWithLoading(540, 75, MAP_SKY_22, 8, true);
                }
                 if (RoleController.originX >= 540 && RoleController.originY < 92) {
                    spawnIds = null;
                    spawnIds = new int[]{46};
                    enterZoneWithLoading(36, 200, MAP_SKY_24, 1, true);
                }
                break;

            // ======== Sky bridge 3-1 ========
            case MAP_SKY_31:
                if (RoleController.originY >= 52 && RoleController.originY <= 88 && RoleController.originX >= 556) {
                    spawnIds = null;
                    spawnIds = new int[]{47, 48, 47, 48, 47, 48, 47, 48};
                    enterZoneWithLoading(36, 200, MAP_SKY_32, 8, true);
                }
                break;

            // ======== Sky bridge 3-2 ========
            case MAP_SKY_32:
                if (RoleController.originY >= 192 && RoleController.originY <= 228 && RoleController.originX <= 20) {
                    spawnIds = null;
                    spawnIds = new int[]{47, 48, 47, 48, 47, 48, 47, 48};
                    enterZoneWithLoading(548, 80, MAP_SKY_31, 8, true);
                }
                if (RoleController.originX >= 552 && RoleController.originY >= 192 && RoleController.originY <= 232) {
                    spawnIds = null;
                    spawnIds = new int[]{47, 48, 47, 48, 47, 48, 47, 48};
                    enterZoneWithLoading(36, 200, MAP_SKY_33, 8, true);
                }
                break;

            // ======== Sky bridge 3-3 ========
            case MAP_SKY_33:
                if (RoleController.originX <= 20 && RoleController.originY >= 188 && RoleController.originY <= 232) {
                    spawnIds = null;
                    spawnIds = new int[]{47, 48, 47, 48, 47, 48, 47, 48};
                    enterZoneWithLoading(548, 204, MAP_SKY_32, 8, true);
                }
                if (RoleController.originX >= 552 && RoleController.originY >= 52 && RoleController.originY <= 88) {
                    spawnIds = null;
                    spawnIds = new int[]{13};
                    enterZoneWithLoading(36, 200, MAP_SKY_34, 1, true);
                    // enterZoneWithLoading has already set currentZone to MAP_SKY_34, so only
                    // quest stage 81 decides whether script 323 opens on arrival.
                    if (currentZone == MAP_SKY_34 && CharacterData.questStage == 81) {
                        dialog.setFlag(323);
                        dialog.dialogOpen = true;
                    }
                }
                break;

            // ======== City 1 (town hub) ========
            case MAP_CITY_1:
                // Outside the two gate areas any gate prompt and hold count are cleared, so
                // walking away dismisses the overlay.
                if (RoleController.originY >= 556 || (RoleController.originY <= 250 && RoleController.originX < 550 && RoleController.originX > 400)) {
                    menuState = 0;
                    FlagStore.holdCount = 0;
                }

                // Southern doorway (x 208 to 250, y at least 307) leads to City 5 with no level
                // check; break ends the case.
                if (RoleController.originX >= 208 && RoleController.originX <= 250 && RoleController.originY >= 307) {
                    enterZoneWithLoading(190, 125, MAP_CITY_5, 0, false);
                    break;
                }
                else if (RoleController.originY < 556 && (RoleController.originY > 250 || RoleController.originX < 550)) {
                    // West-edge gate to City 3, needing level 40 (stat 0). Traced: below 40 gives
                    // the too-low overlay; 40 or more without verification gives the prompt; 40 or
                    // more with autoMode 1 travels.
                    if (RoleController.originX <= 15 && RoleController.originY >= 180) {
                        // Gate needing level 40
                        if (autoMode == 1 && RoleController.allStats[0] >= 40) {
                            enterZoneWithLoading(208, 206, MAP_CITY_3, 0, false);
                        }
                        else {
                            menuState = MENU_MODE_6;
                        }
                        // This second test overwrites the value chosen just above, so the prompt
                        // replaces the too-low overlay whenever the level suffices.
                        if (RoleController.allStats[0] >= 40) {
                            if (autoMode == 0) {
                                menuState = MENU_MODE_1;
                            }
                        }
                        else {
                            menuState = MENU_MODE_6;
                        }
                    }
                    else if (RoleController.originX > 20 && RoleController.originX < 30 && RoleController.originY >= 180) {
                        // A strip just east of the gate (x 21 to 29) clears the prompt again.
                        menuState = 0;
                        FlagStore.holdCount = 0;
                    }
                    break;
                }
                else {
                    // Gate needing level 30
                    if (autoMode == 1 && RoleController.allStats[0] >= 30) {
                        // Reached when y is at least 556, or y at most 250 with x at least 550:
                        // the east gate to City 4 needs level 30 and is decided the same way as
                        // the west gate.
                        enterZoneWithLoading(38, 204, MAP_CITY_4, 0, false);
                    }
                    else {
                        menuState = MENU_MODE_6;
                    }
                    if (RoleController.allStats[0] >= 30) {
                        if (autoMode == 0) {
                            menuState = MENU_MODE_1;
                        }
                    }
                    else {
                        menuState = MENU_MODE_6;
                    }
                    break;
                }

            // ======== City 2 ========
            case MAP_CITY_2:
                // City 2's only edge exit, back to City 5; its forest entrances go through
                // drawZoneLabels and the confirm key instead.
                if (RoleController.originX >= 400 && RoleController.originY >= 180) {
                    enterZoneWithLoading(26, 203, MAP_CITY_5, 0, false);
                }
                break;

            // ======== City 3 ========
            case MAP_CITY_3:
                // Three exits tested in order; the first matching box wins.
                if (RoleController.originX >= 223 && RoleController.originY >= 181) {
                    enterZoneWithLoading(20, 203, MAP_CITY_1, 0, false);
                }
                else if (RoleController.originX >= 105 && RoleController.originY <= 117) {
                    enterZoneWithLoading(182, 305, MAP_CITY_8, 0, false);
                }
                else if (RoleController.originX < 20 && RoleController.originY >= 177) {
                    enterZoneWithLoading(386, 206, MAP_CITY_7, 0, false);
                }
                break;

            // ======== City 4 ========
            case MAP_CITY_4:
                if (RoleController.originX < 26 && RoleController.originY <= 240) {
                    enterZoneWithLoading(544, 201, MAP_CITY_1, 0, false);
                }
                break;

            // ======== City 5 ========
            case MAP_CITY_5:
                // West exit to City 2; the north exit after it tests player.hitBottom rather than
                // originY.
                if (RoleController.originX <= 25 && RoleController.originY >= 181) {
                    enterZoneWithLoading(387, 199, MAP_CITY_2, 0, false);
                }
                else if (player.hitBottom <= 117) {
                    enterZoneWithLoading(180, 305, MAP_CITY_1, 0, false);
                }
                else if (RoleController.originY >= 304) {
                    // Gate needing level 10
                    if (autoMode == 1 && RoleController.allStats[0] >= 10) {
                        // Level 10 gate to City 6. Unlike the City 1 gates there is no else, so a
                        // verified player at level 10 or more travels without menuState being
                        // touched.
                        enterZoneWithLoading(158, 113, MAP_CITY_6, 0, false);
                    }
                    if (RoleController.allStats[0] >= 10) {
                        if (autoMode == 0) {
                            menuState = MENU_MODE_1;
                        }
                    }
                    else {
                        menuState = MENU_MODE_6;
                    }
                }
                else if (RoleController.originY < 300) {
                    // Moving back above y 300 clears the gate prompt.
                    menuState = 0;
                    FlagStore.holdCount = 0;
                }
                break;

            // ======== City 6 ========
            case MAP_CITY_6:
                if (RoleController.originY <= 105) {
                    enterZoneWithLoading(160, 303, MAP_CITY_5, 0, false);
                }
                break;

            // ======== City 7 ========
            case MAP_CITY_7:
                if (RoleController.originX > 395 && RoleController.originY >= 160) {
                    enterZoneWithLoading(30, 197, MAP_CITY_3, 0, false);
                }
                break;

            // ======== City 8 ========
            case MAP_CITY_8:
                if (RoleController.originX >= 199 && RoleController.originY > 308) {
                    enterZoneWithLoading(125, 121, MAP_CITY_3, 0, false);
                }
                break;

            // ======== Forest 1-1 ========
            case MAP_FOREST_11:
                // Forest row 1 alternates types 1 and 2 over eight spawns.
                if (RoleController.originX >= 553 && RoleController.originY <= 184) {
                    spawnIds = null;
                    spawnIds = new int[]{1, 2, 1, 2, 1, 2, 1, 2};
                    enterZoneWithLoading(32, 276, MAP_FOREST_12, 8, true);
                }
                break;

            // ======== Forest 1-2 ========
            case MAP_FOREST_12:
                if (RoleController.originX <= 17 && RoleController.originY >= 260 && RoleController.originY <= 296) {
                    spawnIds = null;
                    spawnIds = new int[]{1, 2, 1, 2, 1, 2, 1, 2};
                    enterZoneWithLoading(552, 156, MAP_FOREST_11, 8, true);
                }
                else if (RoleController.originY <= 133 && RoleController.originX >= 492 && RoleController.originX <= 548) {
                    spawnIds = null;
                    spawnIds = new int[]{1, 2, 1, 2, 1, 2, 1, 2};
                    enterZoneWithLoading(66, 288, MAP_FOREST_13, 8, true);
                }
                break;

            // ======== Forest 1-3 ========
            case MAP_FOREST_13:
                if (RoleController.originX >= 30 && RoleController.originX <= 98 && RoleController.originY >= 296) {
                    spawnIds = null;
                    spawnIds = new int[]{1, 2, 1, 2, 1, 2, 1, 2};
                    enterZoneWithLoading(520, 136, MAP_FOREST_12, 8, true);
                }
                else if (RoleController.originX >= 558 && RoleController.originY >= 240 && RoleController.originY <= 296) {
                    spawnIds = null;
                    // Forest 1-4 holds a single type 6 enemy.
                    spawnIds = new int[]{6};
                    enterZoneWithLoading(38, 204, MAP_FOREST_14, 1, true);
                }
                break;

            // ======== Forest 2-1 ========
            case MAP_FOREST_21:
                if (RoleController.originX >= 553 && RoleController.originY >= 180 && RoleController.originY <= 248) {
                    spawnIds = null;
                    spawnIds = new int[]{0, 3, 0, 3, 0, 3, 0, 3};
                    enterZoneWithLoading(38, 204, MAP_FOREST_22, 8, true);
                }
                break;

            // ======== Forest 2-2 ========
            case MAP_FOREST_22:
                if (RoleController.originX <= 18 && RoleController.originY >= 180 && RoleController.originY <= 248) {
                    spawnIds = null;
                    spawnIds = new int[]{0, 3, 0, 3, 0, 3, 0, 3};
                    enterZoneWithLoading(552, 204, MAP_FOREST_21, 8, true);
                }
                else if (RoleController.originX >= 556 && RoleController.originY >= 164 && RoleController.originY <= 204) {
                    spawnIds = null;
                    spawnIds = new int[]{0, 3, 0, 3, 0, 3, 0, 3};
                    enterZoneWithLoading(46, 276, MAP_FOREST_23, 8, true);
                }
                break;

            // ======== Forest 2-3 ========
            case MAP_FOREST_23:
                if (RoleController.originX <= 18 && RoleController.originY >= 260 && RoleController.originY <= 296) {
                    spawnIds = null;
                    spawnIds = new int[]{0, 3, 0, 3, 0, 3, 0, 3};
                    enterZoneWithLoading(554, 192, MAP_FOREST_22, 8, true);
                }
                else if (RoleController.originY <= 134 && RoleController.originX >= 494 && RoleController.originX <= 546) {
                    spawnIds = null;
                    spawnIds = new int[]{17};
                    enterZoneWithLoading(76, 284, MAP_FOREST_24, 1, true);
                }
                break;

            // ======== Forest 3-1 ========
            case MAP_FOREST_31:
                if (RoleController.originY <= 132 && RoleController.originX >= 492 && RoleController.originX <= 548) {
                    spawnIds = null;
                    spawnIds = new int[]{15, 3, 15, 3, 15, 3, 15, 3};
                    enterZoneWithLoading(64, 288, MAP_FOREST_32, 8, true);
                }
                break;

            // ======== Forest 3-2 ========
            case MAP_FOREST_32:
                if (RoleController.originY >= 300 && RoleController.originX >= 28 && RoleController.originX <= 100) {
                    spawnIds = null;
                    spawnIds = new int[]{15, 3, 15, 3, 15, 3, 15, 3};
                    enterZoneWithLoading(520, 136, MAP_FOREST_31, 8, true);
                }
                else if (RoleController.originX >= 560 && RoleController.originY >= 244 && RoleController.originY <= 296) {
                    spawnIds = null;
                    spawnIds = new int[]{15, 3, 15, 3, 15, 3, 15, 3};
                    enterZoneWithLoading(28, 204, MAP_FOREST_33, 8, true);
                    // Entering forest 3-3 at quest index 7 opens script 80, posts the quest text
                    // and moves to stage 17, index 8; checkQuestProgress then returns to the hub
                    // once this zone is empty at index 8.
                    if (currentZone == MAP_FOREST_33 && CharacterData.questIndex == 7) {
                        dialog.setFlag(80);
                        dialog.dialogOpen = true;
                        // questText is the shared buffer; wrapping it at screen width minus 20 and
                        // setting messageShown lets paint show it through drawFlagNotice.
                        questHud.questText = "\u5b8c\u6210\u8c03\u67e5\u4efb\u52a1";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        CharacterData.questStage = 17;
                        CharacterData.questIndex = 8;
                    }
                }
                break;

            // ======== Forest 3-3 ========
            case MAP_FOREST_33:
                if (RoleController.originX <= 16 && RoleController.originY >= 180 && RoleController.originY <= 248) {
                    spawnIds = null;
                    spawnIds = new int[]{15, 3, 15, 3, 15, 3, 15, 3};
                    enterZoneWithLoading(552, 272, MAP_FOREST_32, 8, true);
                }
                else if (RoleController.originY >= 304 && RoleController.originX >= 492 && RoleController.originX <= 548) {
                    spawnIds = null;
                    spawnIds = new int[]{12};
                    enterZoneWithLoading(160, 148, MAP_FOREST_34, 1, true);
                    // Forest 3-4 at quest index 10 opens script 81 on arrival; the boss kill there
                    // is handled in checkQuestProgress.
                    if (currentZone == MAP_FOREST_34 && CharacterData.questIndex == 10) {
                        dialog.setFlag(81);
                        dialog.dialogOpen = true;
                    }
                }
                break;

            // ======== Snow 1-1 ========
            case MAP_SNOW_11:
                if (RoleController.originX >= 560 && RoleController.originY >= 180 && RoleController.originY <= 240) {
                    spawnIds = null;
                    spawnIds = new int[]{32, 33, 32, 33, 32, 33, 32, 33};
                    enterZoneWithLoading(48, 222, MAP_SNOW_12, 8, true);
                }
                break;

            // ======== Snow 1-2 ========
            case MAP_SNOW_12:
                 if (RoleController.originX <= 16 && RoleController.originY >= 178 && RoleController.originY <= 234) {
                    spawnIds = null;
                    spawnIds = new int[]{32, 33, 32, 33, 32, 33, 32, 33};
                    enterZoneWithLoading(552, 200, MAP_SNOW_11, 8, true);
                }
                else if (RoleController.originX >= 560 && RoleController.originY >= 146 && RoleController.originY <= 202) {
                    spawnIds = null;
                    spawnIds = new int[]{32, 33, 32, 33, 32, 33, 32, 33};
                    enterZoneWithLoading(28, 202, MAP_SNOW_13, 8, true);
                }
                break;

            // ======== Snow 1-3 ========
            case MAP_SNOW_13:
                // Snow 1-3 uses open half-planes (x at most 16, else y at most 131) rather than
                // boxes.
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{32, 33, 32, 33, 32, 33, 32, 33};
                    enterZoneWithLoading(548, 178, MAP_SNOW_12, 8, true);
                }
                else if (RoleController.originY <= 131) {
                    spawnIds = null;
                    spawnIds = new int[]{34};
                    enterZoneWithLoading(112, 296, MAP_SNOW_14, 1, true);
                }
                break;

            // ======== Snow 2-1 ========
            case MAP_SNOW_21:
                 if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{35, 36, 35, 36, 35, 36, 35, 36};
                    enterZoneWithLoading(40, 208, MAP_SNOW_22, 8, true);
                }
                break;

            // ======== Snow 2-2 ========
            case MAP_SNOW_22:
                 if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{35, 36, 35, 36, 35, 36, 35, 36};
                    enterZoneWithLoading(559, 180, MAP_SNOW_21, 8, true);
                }
                else if (RoleController.originY <= 132) {
                    spawnIds = null;
                    spawnIds = new int[]{35, 36, 35, 36, 35, 36, 35, 36};
                    enterZoneWithLoading(60, 288, MAP_SNOW_23, 8, true);
                }
                break;

            // ======== Snow 2-3 ========
            case MAP_SNOW_23:
                if (RoleController.originY >= 304) {
                    spawnIds = null;
                    spawnIds = new int[]{35, 36, 35, 36, 35, 36, 35, 36};
                    enterZoneWithLoading(516, 136, MAP_SNOW_22, 8, true);
                }
                else if (RoleController.originX >= 556) {
                    spawnIds = null;
                    spawnIds = new int[]{37};
                    enterZoneWithLoading(40, 208, MAP_SNOW_24, 1, true);
                }
                break;

            // ======== Snow 3-1 ========
            case MAP_SNOW_31:
                if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{38, 39, 38, 39, 38, 39, 38, 39};
                    enterZoneWithLoading(28, 156, MAP_SNOW_32, 8, true);
                }
                break;

            // ======== Snow 3-2 ========
            case MAP_SNOW_32:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{38, 39, 38, 39, 38, 39, 38, 39};
                    enterZoneWithLoading(552, 200, MAP_SNOW_31, 8, true);
                }
                else if (RoleController.originY >= 305) {
                    spawnIds = null;
                    spawnIds = new int[]{38, 39, 38, 39, 38, 39, 38, 39};
                    enterZoneWithLoading(48, 141, MAP_SNOW_33, 8, true);
                }
                break;

            // ======== Snow 3-3 ========
            case MAP_SNOW_33:
                if (RoleController.originY <= 133) {
                    spawnIds = null;
                    spawnIds = new int[]{38, 39, 38, 39, 38, 39, 38, 39};
                    enterZoneWithLoading(524, 301, MAP_SNOW_32, 8, true);
                }
                else if (RoleController.originY >= 305) {
                    spawnIds = null;
                    spawnIds = new int[]{40};
                    enterZoneWithLoading(80, 160, MAP_SNOW_34, 1, true);
                    if (currentZone == MAP_SNOW_34 && CharacterData.questStage == 70) {
                        dialog.setFlag(88);
                        dialog.dialogOpen = true;
                    }
                }
                break;

            // ======== Black Sea 1-1 ========
            case MAP_SEA_11:
                if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{23, 24, 23, 24, 23, 24, 23, 24};
                    enterZoneWithLoading(32, 204, MAP_SEA_12, 8, true);
                }
                break;

            // ======== Black Sea 1-2 ========
            case MAP_SEA_12:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{23, 24, 23, 24, 23, 24, 23, 24};
                    enterZoneWithLoading(556, 200, MAP_SEA_11, 8, true);
                }
                else if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{23, 24, 23, 24, 23, 24, 23, 24};
                    enterZoneWithLoading(32, 204, MAP_SEA_13, 8, true);
                }
                break;

            // ======== Black Sea 1-3 ========
            case MAP_SEA_13:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{23, 24, 23, 24, 23, 24, 23, 24};
                    enterZoneWithLoading(552, 200, MAP_SEA_12, 8, true);
                }
                else if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{25};
                    enterZoneWithLoading(26, 204, MAP_SEA_14, 1, true);
                    if (currentZone == 40 && CharacterData.questIndex == 70) {
                        dialog.setFlag(88);
                        dialog.dialogOpen = true;
                    }
                }
                break;

            // ======== Black Sea 2-1 ========
            case MAP_SEA_21:
                if (RoleController.originY <= 132) {
                    spawnIds = null;
                    spawnIds = new int[]{26, 27, 26, 27, 26, 27, 26, 27};
                    enterZoneWithLoading(48, 284, MAP_SEA_22, 8, true);
                }
                break;

            // ======== Black Sea 2-2 ========
            case MAP_SEA_22:
                if (RoleController.originY >= 304) {
                    spawnIds = null;
                    spawnIds = new int[]{26, 27, 26, 27, 26, 27, 26, 27};
                    enterZoneWithLoading(528, 140, MAP_SEA_21, 8, true);
                }
                else if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{26, 27, 26, 27, 26, 27, 26, 27};
                    enterZoneWithLoading(32, 204, MAP_SEA_23, 8, true);
                }
                break;

            // ======== Black Sea 2-3 ========
            case MAP_SEA_23:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{26, 27, 26, 27, 26, 27, 26, 27};
                    enterZoneWithLoading(552, 204, MAP_SEA_22, 8, true);
                }
                else if (RoleController.originY >= 304 && RoleController.originX >= 508) {
                    spawnIds = null;
                    spawnIds = new int[]{28};
                    enterZoneWithLoading(64, 144, MAP_SEA_24, 1, true);
                }
                break;

            // ======== Black Sea 3-1 ========
            case MAP_SEA_31:
                if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{29, 30, 29, 30, 29, 30, 29, 30};
                    enterZoneWithLoading(32, 204, MAP_SEA_32, 8, true);
                }
                break;

            // ======== Black Sea 3-2 ========
            case MAP_SEA_32:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{29, 30, 29, 30, 29, 30, 29, 30};
                    enterZoneWithLoading(552, 200, MAP_SEA_31, 8, true);
                }
                else if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{29, 30, 29, 30, 29, 30, 29, 30};
                    enterZoneWithLoading(32, 204, MAP_SEA_33, 8, true);
                }
                break;

            // ======== Black Sea 3-3 ========
            case MAP_SEA_33:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{29, 30, 29, 30, 29, 30, 29, 30};
                    enterZoneWithLoading(552, 200, MAP_SEA_32, 8, true);
                }
                else if (RoleController.originY <= 132) {
                    spawnIds = null;
                    spawnIds = new int[]{31};
                    enterZoneWithLoading(60, 288, MAP_SEA_34, 1, true);
                    if (currentZone == MAP_SEA_34 && CharacterData.questStage == 56) {
                        dialog.setFlag(87);
                        dialog.dialogOpen = true;
                    }
                }
                break;

            // ======== Canyon 1-1 ========
            case MAP_CANYON_11:
                if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{9, 10, 9, 10, 9, 10, 9, 10};
                    enterZoneWithLoading(30, 200, MAP_CANYON_12, 8, true);
                }
                break;

            // ======== Canyon 1-2 ========
            case MAP_CANYON_12:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{9, 10, 9, 10, 9, 10, 9, 10};
                    enterZoneWithLoading(552, 204, MAP_CANYON_11, 8, true);
                }
                else if (RoleController.originY >= 304) {
                    spawnIds = null;
                    spawnIds = new int[]{9, 10, 9, 10, 9, 10, 9, 10};
                    enterZoneWithLoading(52, 104, MAP_CANYON_13, 8, true);
                }
                break;

            // ======== Canyon 1-3 ========
            case MAP_CANYON_13:
                if (RoleController.originY <= 100) {
                    spawnIds = null;
                    spawnIds = new int[]{9, 10, 9, 10, 9, 10, 9, 10};
                    enterZoneWithLoading(526, 296, MAP_CANYON_12, 8, true);
                }
                else if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{18};
                    enterZoneWithLoading(30, 200, MAP_CANYON_14, 1, true);
                }
                break;

            // ======== Canyon 2-1 ========
            case MAP_CANYON_21:
                if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{11, 19, 11, 19, 11, 19, 11, 19};
                    enterZoneWithLoading(30, 200, MAP_CANYON_22, 8, true);
                }
                break;

            // ======== Canyon 2-2 ========
            case MAP_CANYON_22:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{11, 19, 11, 19, 11, 19, 11, 19};
                    enterZoneWithLoading(556, 116, MAP_CANYON_21, 8, true);
                }
                else if (RoleController.originX >= 558) {
                    spawnIds = null;
                    spawnIds = new int[]{11, 19, 11, 19, 11, 19, 11, 19};
                    enterZoneWithLoading(30, 200, MAP_CANYON_23, 8, true);
                }
                break;

            // ======== Canyon 2-3 ========
            case MAP_CANYON_23:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{11, 19, 11, 19, 11, 19, 11, 19};
                    enterZoneWithLoading(550, 204, MAP_CANYON_22, 8, true);
                }
                else if (RoleController.originY <= 116) {
                    spawnIds = null;
                    spawnIds = new int[]{20};
                    enterZoneWithLoading(78, 300, MAP_CANYON_24, 1, true);
                }
                break;

            // ======== Canyon 3-1 ========
            case MAP_CANYON_31:
                if (RoleController.originX >= 560) {
                    spawnIds = null;
                    spawnIds = new int[]{22, 21, 22, 21, 22, 21, 22, 21};
                    enterZoneWithLoading(30, 200, MAP_CANYON_32, 8, true);
                }
                break;

            // ======== Canyon 3-2 ========
            case MAP_CANYON_32:
                if (RoleController.originX <= 16) {
                    spawnIds = null;
                    spawnIds = new int[]{22, 21, 22, 21, 22, 21, 22, 21};
                    enterZoneWithLoading(556, 200, MAP_CANYON_31, 8, true);
                }
                else if (RoleController.originX >= 558) {
                    spawnIds = null;
                    spawnIds = new int[]{22, 21, 22, 21, 22, 21, 22, 21};
                    enterZoneWithLoading(30, 200, MAP_CANYON_33, 8, true);
                }
                break;

            // ======== Canyon 3-3 ========
            case MAP_CANYON_33:
                if (RoleController.originX <= 18) {
                    spawnIds = null;
                    spawnIds = new int[]{22, 21, 22, 21, 22, 21, 22, 21};
                    enterZoneWithLoading(554, 112, MAP_CANYON_32, 8, true);
                }
                else if (RoleController.originY >= 304) {
                    spawnIds = null;
                    spawnIds = new int[]{14};
                    enterZoneWithLoading(50, 124, MAP_CANYON_34, 1, true);
                    if (currentZone == MAP_CANYON_34 && CharacterData.questIndex == 32) {
                        dialog.setFlag(83);
                        dialog.dialogOpen = true;
                    }
                }
                break;

            // ======== Snow 1-1 alt ========
            case MAP_SNOW_11_ALT:
                if (RoleController.originX >= 560 && RoleController.originY >= 180 && RoleController.originY <= 240) {
                    spawnIds = null;
                    // Eight spawns for the new-game route; the last, type 52, is placed at (500,
                    // 180) instead of at random.
                    spawnIds = new int[]{54, 55, 54, 55, 54, 55, 54, 52};
                    enterZoneWithLoading(36, 200, MAP_CANYON_12_ALT, 8, true);
                }
                break;

            // ======== Canyon 1-2 alt ========
            case MAP_CANYON_12_ALT:
                if (RoleController.originY >= 304) {
                    spawnIds = null;
                    spawnIds = new int[]{50};
                    enterZoneWithLoading(36, 200, MAP_SEA_14_ALT, 1, true);
                    // Script 333 opens on every arrival in MAP_SEA_14_ALT from here, with no quest
                    // check; checkQuestProgress runs the rest of that fight.
                    dialog.setFlag(333);
                    dialog.dialogOpen = true;
                }
                break;

            // Zones with no case here, such as the boss zones, are left through checkZoneCleared
            // or quest code.
            default:
                break;
        }
    }

    // ==================== Battle Spawn Management ====================
    /** Recycle existing enemies and spawn new ones for the zone */
    void spawnEnemies(int count) {
        // Remove enemy animations not in the new spawn list
        for (int i = 0; i < 56; i++) {
            // A cached animation survives only if its index appears in the new list. E.g. going
            // from forest row 1 (types 1, 2) to row 2 (types 0, 3) frees slots 1 and 2 and then
            // loads 0 and 3; slots 56 to 58 are not visited.
            if (animations[i] != null) {
                boolean remove = true;
                for (int j = 0; j < spawnIds.length; j++) {
                    if (i == spawnIds[j]) {
                        remove = false;
                    }
                }
                if (remove) {
                    animations[i] = null;
                }
            }
        }

        // Previous enemies are discarded before the new ones are built.
        sprites.removeAllElements();
        for (int i = 0; i < count; i++) {
            // Enemy i gets type spawnIds[i]; the type also indexes its animation slot.
            Enemy enemy = new Enemy(this, i, spawnIds[i]);
            // Each case loads the type's animation on first use and calls init with a spawn point
            // and per-type numbers. Several types share a file but use separate slots, e.g. 6 and
            // 12 both load BOSS1.ani, so such a file is loaded once per slot.
            switch (spawnIds[i]) {

                case 0:
                    if (animations[0] == null) animations[0] = new Animation("/enemy/G1jq.ani");
                    // Regular types start at a random point from randomSpawnX and randomSpawnY;
                    // the last four arguments grow through the zones, e.g. 12, 1, 500, 10 for type
                    // 1 against 570, 1, 42000, 3500 for type 47.
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 30, 1, 1000, 30);
                    break;

                case 1:
                    if (animations[1] == null) animations[1] = new Animation("/enemy/G2jsA.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 12, 1, 500, 10);
                    break;

                case 2:
                    if (animations[2] == null) animations[2] = new Animation("/enemy/G2jsB.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 12, 1, 600, 10);
                    break;

                case 3:
                    if (animations[3] == null) animations[3] = new Animation("/enemy/G3ls.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 35, 1, 900, 30);
                    break;

                case 4:
                    if (animations[4] == null) animations[4] = new Animation("/enemy/G4rb.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 150, 1, 2000, 300);
                    break;

                case 5:
                    if (animations[5] == null) animations[5] = new Animation("/enemy/G5sx.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 1, 1, 2000, 0);
                    break;

                case 6:
                    if (animations[6] == null) animations[6] = new Animation("/enemy/BOSS1.ani");
                    // Single-enemy boss types spawn in a narrower x band, 120 to 300.
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 35, 1, 2000, 50);
                    break;

                case 7:
                    if (animations[7] == null) animations[7] = new Animation("/enemy/G7xr2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 165, 1, 2500, 300);
                    break;

                case 8:
                    if (animations[8] == null) animations[8] = new Animation("/enemy/G8ls2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 1, 1, 2000, 0);
                    break;

                case 9:
                    if (animations[9] == null) animations[9] = new Animation("/enemy/G9jiA.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 85, 1, 2430, 90);
                    break;

                case 10:
                    if (animations[10] == null) animations[10] = new Animation("/enemy/G9jiB.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 80, 1, 2600, 90);
                    break;

                case 11:
                    if (animations[11] == null) animations[11] = new Animation("/enemy/G10jp2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 110, 1, 3900, 180);
                    break;

                case 12:
                    if (animations[12] == null) animations[12] = new Animation("/enemy/BOSS1.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 65, 1, 8000, 199);
                    break;

                case 13:
                    if (animations[13] == null) animations[13] = new Animation("/enemy/BOSS2.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 300, 1, 70000, 30000);
                    break;

                case 14:
                    if (animations[14] == null) animations[14] = new Animation("/enemy/BOSS3.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 165, 1, 86000, 1400);
                    break;

                case 15:
                    if (animations[15] == null) animations[15] = new Animation("/enemy/G11rb2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 65, 1, 1000, 60);
                    break;

                case 16:
                    if (animations[16] == null) animations[16] = new Animation("/enemy/G3ls.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 500), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 1, 1, 4000, 60);
                    break;

                case 17:
                    if (animations[17] == null) animations[17] = new Animation("/enemy/G7xr2.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 1, 1, 2000, 150);
                    break;

                case 18:
                    if (animations[18] == null) animations[18] = new Animation("/enemy/G11rb2.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 120, 1, 28000, 400);
                    break;

                case 19:
                    if (animations[19] == null) animations[19] = new Animation("/enemy/G4rb.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 95, 1, 3600, 180);
                    break;

                case 20:
                    if (animations[20] == null) animations[20] = new Animation("/enemy/G5sx.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 180, 1, 37800, 700);
                    break;

                case 21:
                    if (animations[21] == null) animations[21] = new Animation("/enemy/G4rb.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 150, 1, 5800, 300);
                    break;

                case 22:
                    if (animations[22] == null) animations[22] = new Animation("/enemy/G7xr2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 165, 1, 5500, 300);
                    break;

                case 23:
                    if (animations[23] == null) animations[23] = new Animation("/enemy/G8ls2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 230, 1, 6900, 500);
                    break;

                case 24:
                    if (animations[24] == null) animations[24] = new Animation("/enemy/G1jq.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 203, 1, 7500, 500);
                    break;

                case 25:
                    if (animations[25] == null) animations[25] = new Animation("/enemy/G9jiA.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 385, 1, 85000, 2500);
                    break;

                case 26:
                    if (animations[26] == null) animations[26] = new Animation("/enemy/G11rb2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 340, 1, 8800, 800);
                    break;

                case 27:
                    if (animations[27] == null) animations[27] = new Animation("/enemy/G5sx.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 330, 1, 9500, 800);
                    break;

                case 28:
                    if (animations[28] == null) animations[28] = new Animation("/enemy/G12sx2.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 560, 1, 115000, 4000);
                    break;

                case 29:
                    if (animations[29] == null) animations[29] = new Animation("/enemy/G7xr2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 465, 1, 11000, 1200);
                    break;

                case 30:
                    if (animations[30] == null) animations[30] = new Animation("/enemy/G5sx.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 430, 1, 12500, 1200);
                    break;

                case 31:
                    if (animations[31] == null) animations[31] = new Animation("/enemy/BOSS5.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 550, 1, 250000, 6000);
                    break;

                case 32:
                    if (animations[32] == null) animations[32] = new Animation("/enemy/G6xr.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 530, 1, 15000, 1800);
                    break;

                case 33:
                    if (animations[33] == null) animations[33] = new Animation("/enemy/G12sx2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 520, 1, 18000, 1800);
                    break;

                case 34:
                    if (animations[34] == null) animations[34] = new Animation("/enemy/G4rb.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 750, 1, 190000, 9900);
                    break;

                case 35:
                    if (animations[35] == null) animations[35] = new Animation("/enemy/G9jiA.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 630, 1, 20000, 2400);
                    break;

                case 36:
                    if (animations[36] == null) animations[36] = new Animation("/enemy/G9jiB.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 600, 1, 24000, 2400);
                    break;

                case 37:
                    if (animations[37] == null) animations[37] = new Animation("/enemy/G13xr3.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 850, 1, 250000, 12000);
                    break;

                case 38:
                    if (animations[38] == null) animations[38] = new Animation("/enemy/G6xr.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 680, 1, 23000, 3000);
                    break;

                case 39:
                    if (animations[39] == null) animations[39] = new Animation("/enemy/G8ls2.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 500), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 680, 1, 24000, 3000);
                    break;

                case 40:
                    if (animations[40] == null) animations[40] = new Animation("/enemy/BOSS4.ani");
                    // Type 40 uses a y band of 180 to 200, a little narrower than the usual 208.
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 200), 3, 12, 38, 800, 1, 390000, 18000);
                    break;

                case 41:
                    if (animations[41] == null) animations[41] = new Animation("/enemy/G11rb2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 750, 1, 25000, 3000);
                    break;

                case 42:
                    if (animations[42] == null) animations[42] = new Animation("/enemy/G12sx2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 700, 1, 27000, 3000);
                    break;

                case 43:
                    if (animations[43] == null) animations[43] = new Animation("/enemy/G9jiB.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 900, 1, 100000, 20000);
                    break;

                case 44:
                    if (animations[44] == null) animations[44] = new Animation("/enemy/G2jsA.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 800, 1, 35000, 3000);
                    break;

                case 45:
                    if (animations[45] == null) animations[45] = new Animation("/enemy/G2jsB.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 750, 1, 35000, 3000);
                    break;

                case 46:
                    if (animations[46] == null) animations[46] = new Animation("/enemy/G9jiA.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 950, 1, 200000, 20000);
                    break;

                case 47:
                    if (animations[47] == null) animations[47] = new Animation("/enemy/G13xr3.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 13, 38, 570, 1, 42000, 3500);
                    break;

                case 48:
                    if (animations[48] == null) animations[48] = new Animation("/enemy/G10jp2.ani");
                    enemy.init(randomSpawnX(), randomSpawnY(), 3, 12, 38, 550, 1, 45000, 3500);
                    break;

                case 49:
                    if (animations[49] == null) animations[49] = new Animation("/enemy/BOSS2.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 700, 1, 70000, 30000);
                    break;

                case 50:
                    if (animations[50] == null) animations[50] = new Animation("/enemy/BOSS2.ani");
                    // Types 50 to 55, used by the new-game route and its alternate zones, pass 0
                    // as the last argument.
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 600, 1, 200000, 0);
                    break;

                case 51:
                    if (animations[51] == null) animations[51] = new Animation("/enemy/BOSS4.ani");
                    // Types 51 and 52 are placed at the fixed point (500, 180).
                    enemy.init(500, 180, 3, 12, 38, 700, 1, 100000, 0);
                    break;

                case 52:
                    if (animations[52] == null) animations[52] = new Animation("/enemy/BOSS3.ani");
                    enemy.init(500, 180, 3, 12, 38, 700, 1, 100000, 0);
                    break;

                case 53:
                    if (animations[53] == null) animations[53] = new Animation("/enemy/G12sx2.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 500, 1, 42000, 0);
                    break;

                case 54:
                    if (animations[54] == null) animations[54] = new Animation("/enemy/G1jq.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 12, 38, 500, 1, 42000, 0);
                    break;

                case 55:
                    if (animations[55] == null) animations[55] = new Animation("/enemy/G2jsA.ani");
                    enemy.init(GraphicsUtil.randomRange(120, 300), GraphicsUtil.randomRange(180, 208), 3, 13, 38, 500, 1, 42000, 0);
                    break;

                // An unknown type still gets an Enemy added below, without init and without an
                // animation.
                default:
                    break;
            }
            sprites.addElement(enemy);
        }
    }

    // Spawn position random range
    int randomSpawnX() {
        // Random x for regular spawns, from GraphicsUtil.randomRange over 120 to 500.
        return GraphicsUtil.randomRange(120, 500);
    }

    int randomSpawnY() {
        // Random y over 180 to 208, the band shared by most spawns.
        return GraphicsUtil.randomRange(180, 208);
    }

    // ==================== Damage display ====================
    /** Draw damage numbers above hit enemies */
    void drawDamageNumbers(Graphics graphics) {
        // Draws each enemy's lastDamage above it, choosing sheet and offset by how many ticks ago
        // the hit landed (hitTimer, capped at 8 by update) and whether its roll was a critical.
        for (int i = 0; i < sprites.size(); i++) {
            // A fresh hit from checkEnemyHits restarts the timer and clears the flag, so the new
            // number replaces the old one.
            if (((Enemy) sprites.elementAt(i)).hitFlag) {
                ((Enemy) sprites.elementAt(i)).hitTimer = 0;
                ((Enemy) sprites.elementAt(i)).hitFlag = false;
            }
            // Tick 0 of a hit on a living enemy (state 4, not 5): critical rolls use
            // damageDigitsImage, others hitEffectImage; continue then skips the second block for
            // that enemy.
            if (((Enemy) sprites.elementAt(i)).hitTimer < 1) {
                int state = ((Enemy) sprites.elementAt(i)).state;
                if (state != 5) {
                    if (state == 4) {
                        if (((Enemy) sprites.elementAt(i)).rollValue <= RoleController.allStats[5]) {
                            // The concat and double valueOf render lastDamage as a decimal string.
                            GraphicsUtil.drawNumber(graphics, damageDigitsImage, "".concat(String.valueOf(String.valueOf(((Enemy) sprites.elementAt(i)).lastDamage))),
                                ((Enemy) sprites.elementAt(i)).posX - 13, ((Enemy) sprites.elementAt(i)).posY - 45);
                        } else {
                            GraphicsUtil.drawNumber(graphics, hitEffectImage, "".concat(String.valueOf(String.valueOf(((Enemy) sprites.elementAt(i)).lastDamage))),
                                ((Enemy) sprites.elementAt(i)).posX - 13, ((Enemy) sprites.elementAt(i)).posY - 45);
                        }
                        continue;
                    }
                }
            }
            // Ticks 1 to 7: criticals switch to spriteSheetA at the same offset, others to
            // damageDigitsImage 7 px further left and 6 px higher; from tick 8 nothing is drawn.
            if (((Enemy) sprites.elementAt(i)).hitTimer < 8) {
                int state = ((Enemy) sprites.elementAt(i)).state;
                if (state != 5) {
                    if (state == 4) {
                        if (((Enemy) sprites.elementAt(i)).rollValue <= RoleController.allStats[5]) {
                            GraphicsUtil.drawNumber(graphics, spriteSheetA, "".concat(String.valueOf(String.valueOf(((Enemy) sprites.elementAt(i)).lastDamage))),
                                ((Enemy) sprites.elementAt(i)).posX - 13, ((Enemy) sprites.elementAt(i)).posY - 45);
                        } else {
                            // rollValue is set only by normal attacks, so a skill hit is shown
                            // using the last normal roll.
                            GraphicsUtil.drawNumber(graphics, damageDigitsImage, "".concat(String.valueOf(String.valueOf(((Enemy) sprites.elementAt(i)).lastDamage))),
                                ((Enemy) sprites.elementAt(i)).posX - 20, ((Enemy) sprites.elementAt(i)).posY - 51);
                        }
                    }
                }
            }
        }
    }

    // ==================== Input Handling ====================
    /** Handle screen overlay key input (revive prompt) */
    void handleScreenKey(int keyAction) {
        // Keys on the revive prompt: 16, 32 and 4096 start verification on the next update, 64
        // goes to the game-over overlay, 256 revives at once.
        switch (keyAction) {
            case 16:
            case 32:
            case 4096:
                screenMode = SCREEN_MODE_2;
                // holdCount back to 0 so the message timer in update counts again and the toast
                // can expire.
                FlagStore.holdCount = 0;
                break;

            case 64:
                screenMode = SCREEN_MODE_5;
                FlagStore.holdCount = 0;
                break;

            case 256:
                screenMode = SCREEN_MODE_3;
                player.state = 0;
                // Same revive effect as a successful verification in update, without the
                // configVersion step and the save.
                RoleController.allStats[9] = RoleController.maxHealth;
                RoleController.allStats[10] = RoleController.maxMana;
                player.transformed = false;
                // 19 makes the next update tick reach 20 and hide the message.
                toastTicks = 19;
                RoleController.inputEnabled = true;
                break;

            default:
                break;
        }
    }

    /** Handle menu prompt key input */
    void handleMenuKey(int keyAction) {
        // Same keys on a gate prompt: confirm moves to verification, 64 to the exit overlay, 256
        // straight to the success overlay without setting autoMode.
        switch (keyAction) {
            case 16:
            case 32:
            case 4096:
                menuState = MENU_MODE_2;
                FlagStore.holdCount = 0;
                break;
           
            case 64:
                menuState = MENU_MODE_5;
                FlagStore.holdCount = 0;
                break;
          
            case 256:
                menuState = MENU_MODE_3;
                break;

            default:
                break;
        }
    }

    /** Handle key press input - central dispatch */
    public void onKeyPressed(int playerInput) {
        // Stats are recomputed before any key is handled.
        pauseMenu.computeStats();

        // Open the sub menu when nothing else is active
        if (pauseMenu.state == -1 && screenMode == 0 && menuState == 0
            && questHud.hudState == -1 && !instance.dialog.dialogOpen && CharacterData.questStage < 100) {
            // Key 64 opens the sub menu only when no menu, overlay, prompt, HUD state or dialog is
            // active and the quest stage is below 100.
            switch (playerInput) {
                case 64:
                    instance.pauseMenu.subState = 1;
                    pauseMenu.menuCursor = 0;
                    break;
                default:
                    break;
            }
        }

        // The same key also reaches an open sub page, including the 64 that opened it just above.
        if (pauseMenu.subState > 0) {
            pauseMenu.handleSubKey(playerInput);
        }

        // On the revive prompt the key also goes to handleScreenKey; nothing consumes it, so the
        // checks below still run with the updated screenMode.
        switch (screenMode) {
            case SCREEN_MODE_1:
                handleScreenKey(playerInput);
                break;
            default:
                break;
        }

        // Gate prompt keys, likewise without consuming the key.
        switch (menuState) {
            case MENU_MODE_1:
                handleMenuKey(playerInput);
                break;
            default:
                break;
        }

        // Dispatch to dialog, player, quest, or skillbar
        if (instance.dialog.dialogOpen) {
            // An open dialog takes every key; player, menus and exits get nothing.
            instance.dialog.handleDialogKey(playerInput);
        } else {
            // Player and pause-menu input is blocked while dead (state 5), in HUD states 56, 8 and
            // 7, and at quest stages 101 and 102 of the closing fight.
            if (player.state != 5 && questHud.hudState != 56 && questHud.hudState != 8
                && questHud.hudState != 7 && CharacterData.questStage != 101 && CharacterData.questStage != 102) {
                player.onKeyPressed(playerInput);
                pauseMenu.handleKey(playerInput);
            }
            // The quest HUD gets the key whenever no dialog is open.
            questHud.handleKey(playerInput);

            switch (playerInput) {
                // Confirm at a city exit - zone transitions
                case 16:
                // Only 16 and 4096 confirm an exit; 32 confirms prompts but does not travel.
                case 4096:
                    // pendingAction was set by drawZoneLabels during the previous paint. Codes 1
                    // to 3 (City 7) enter the three sky rows with no level or verification check.
                    if (pendingAction == 1) {
                        spawnIds = null;
                        spawnIds = new int[]{41, 42, 41, 42, 41, 42, 41, 42};
                        enterZoneWithLoading(40, 200, MAP_SKY_11, 8, true);
                        // Direction 13 is the facing that checkEnemyHits treats as pushing enemies
                        // toward +x.
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 2) {
                        spawnIds = null;
                        spawnIds = new int[]{44, 45, 44, 45, 44, 45, 44, 45};
                        enterZoneWithLoading(40, 200, MAP_SKY_21, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 3) {
                        spawnIds = null;
                        spawnIds = new int[]{47, 48, 47, 48, 47, 48, 47, 48};
                        enterZoneWithLoading(40, 200, MAP_SKY_31, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    }

                    // Code 10 (City 2) is tested separately from the chain above: unverified, it
                    // raises the prompt; with autoMode 1 it travels to forest 1-1.
                    if (pendingAction == 10) {
                        if (CharacterData.questStage >= 0 && autoMode == 0 && pauseMenu.state == -1) {
                            menuState = MENU_MODE_1;
                        }
                        if (autoMode == 1) {
                            spawnIds = null;
                            spawnIds = new int[]{2, 1, 2, 1, 2, 1, 2, 1};
                            enterZoneWithLoading(52, 208, MAP_FOREST_11, 8, true);
                            player.direction = 13;
                            instance.player.state = 0;
                            pendingAction = 0;
                        }
                    } else if (pendingAction == 11 && pauseMenu.state == -1) {
                        // Codes 11 and 12 also need the pause menu closed; break leaves the switch
                        // while the prompt is shown.
                        if (autoMode == 0) {
                            menuState = MENU_MODE_1;
                            break;
                        } else {
                            spawnIds = null;
                            spawnIds = new int[]{0, 3, 0, 3, 0, 3, 0, 3};
                            enterZoneWithLoading(52, 208, MAP_FOREST_21, 8, true);
                            player.direction = 13;
                            instance.player.state = 0;
                            pendingAction = 0;
                        }
                    } else if (pendingAction == 12 && pauseMenu.state == -1) {
                        if (autoMode == 0 && pauseMenu.state == -1) {
                            menuState = MENU_MODE_1;
                            break;
                        } else {
                            spawnIds = null;
                            spawnIds = new int[]{15, 3, 15, 3, 15, 3, 15, 3};
                            enterZoneWithLoading(48, 208, MAP_FOREST_31, 8, true);
                            player.direction = 13;
                            instance.player.state = 0;
                            pendingAction = 0;
                        }
                    }
                    else if (pendingAction == 20) {
                        // Codes 20 to 22 (City 8), 30 to 32 (City 4) and 40 to 42 (City 6) travel
                        // with no verification, each with its row's alternating spawn list.
                        spawnIds = null;
                        spawnIds = new int[]{32, 33, 32, 33, 32, 33, 32, 33};
                        enterZoneWithLoading(48, 208, MAP_SNOW_11, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 21) {
                        spawnIds = null;
                        spawnIds = new int[]{35, 36, 35, 36, 35, 36, 35, 36};
                        enterZoneWithLoading(48, 208, MAP_SNOW_21, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 22) {
                        spawnIds = null;
                        spawnIds = new int[]{38, 39, 38, 39, 38, 39, 38, 39};
                        enterZoneWithLoading(48, 208, MAP_SNOW_31, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 30) {
                        spawnIds = null;
                        spawnIds = new int[]{23, 24, 23, 24, 23, 24, 23, 24};
                        enterZoneWithLoading(48, 208, MAP_SEA_11, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 31) {
                        spawnIds = null;
                        spawnIds = new int[]{26, 27, 26, 27, 26, 27, 26, 27};
                        enterZoneWithLoading(48, 208, MAP_SEA_21, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 32) {
                        spawnIds = null;
                        spawnIds = new int[]{29, 30, 29, 30, 29, 30, 29, 30};
                        enterZoneWithLoading(48, 208, MAP_SEA_31, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 40) {
                        spawnIds = null;
                        spawnIds = new int[]{9, 10, 9, 10, 9, 10, 9, 10};
                        enterZoneWithLoading(80, 208, MAP_CANYON_11, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 41) {
                        spawnIds = null;
                        spawnIds = new int[]{11, 19, 11, 19, 11, 19, 11, 19};
                        enterZoneWithLoading(80, 208, MAP_CANYON_21, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    } else if (pendingAction == 42) {
                        spawnIds = null;
                        spawnIds = new int[]{22, 21, 22, 21, 22, 21, 22, 21};
                        enterZoneWithLoading(80, 208, MAP_CANYON_31, 8, true);
                        player.direction = 13;
                        instance.player.state = 0;
                        pendingAction = 0;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /** Handle key release - forward to player */
    public void onKeyReleased(int keyCode) {
        // Releases go only to the player controller.
        player.onKeyReleased(keyCode);
    }

    // ==================== Drawing ====================
    /** Main paint method - draws everything */
    public void paint(Graphics graphics) {
        // Font set first so every string and measurement below uses gameFont.
        graphics.setFont(gameFont);

        // Screen mode overlays
        switch (screenMode) {
            // The overlay helpers draw nothing themselves: they load text into
            // CharacterData.messageLines and set messageShown, and drawFlagNotice shows it near
            // the end of this paint; some also advance the mode.
            case SCREEN_MODE_1:
                drawDefaultMessage(graphics);
                break;
            case SCREEN_MODE_2:
                drawSendingMessage(graphics);
                break;
            case SCREEN_MODE_3:
                drawRevivedMessage(graphics);
                break;
            case SCREEN_MODE_4:
                drawSendFailed(graphics);
                break;
            case SCREEN_MODE_5:
                drawGameOver(graphics);
                break;
            default:
                break;
        }

        // Menu state overlays
        switch (menuState) {
            // Gate prompt overlays follow the same pattern as the screen modes above.
            case MENU_MODE_1:
                drawHintArrowLine(graphics);
                break;
            case MENU_MODE_2:
                drawSendingMessageRetry(graphics);
                break;
            case MENU_MODE_3:
                drawSaveSuccess(graphics);
                break;
            case MENU_MODE_4:
                drawVerifyFailedAndReturn(graphics);
                break;
            case MENU_MODE_5:
                drawExitVerifyAndReturn(graphics);
                break;
            case MENU_MODE_6:
                drawLevelTooLow(graphics);
                break;
            default:
                break;
        }

        // Reset menu on certain zones
        if (pendingAction == 0 && currentZone == MAP_CITY_2) {
            // In City 2 away from any exit the prompt is cleared; pendingAction here still holds
            // the previous paint's value because drawZoneLabels runs later.
            menuState = 0;
        }

        // Draw base tile map
        if (tileMap != null) {
            // Base layer at zero offset; drawWipeOverlay may paint the map again with a shake
            // offset on top.
            tileMap.paint(graphics, 0, 0, 0, 0);
        }

        // Screen shake
        drawWipeOverlay(graphics);

        // Quest background
        if (currentZone == MAP_CITY_1) {
            // Quest background only in the hub; the HUD itself is drawn in every zone.
            questHud.drawQuestBack(graphics);
        }
        questHud.drawQuestHud(graphics);

        // Prepare enemy draw data
        for (int i = 0; i < sprites.size(); i++) {
            ((Enemy) sprites.elementAt(i)).prepareDraw();
        }

        // City zones: draw player only
        if (currentZone >= 20 && currentZone <= 27) {
            // City ids 20 to 27 draw the player alone and skip the enemy sort; cities are entered
            // with no enemies.
            player.paint(graphics);
        } else {
            drawSprites(graphics);  // Sprites + player (depth-sorted)
        }

        // Skill effects
        effects.paint(graphics);

        // Hit effect
        for (int i = 0; i < sprites.size(); i++) {
            // drawAimEffect itself loops over every enemy, so with two enemies in state 4 each
            // effect is drawn twice per frame.
            int state = ((Enemy) sprites.elementAt(i)).state;
            if (state == 4) {
                drawAimEffect(graphics);
            }
        }

        // Draw HUD (hidden during dialog)
        if (!dialog.dialogOpen) {
            // HUD and experience bar are hidden during dialog; because drawExpBar also applies
            // level-ups, no level is gained while a dialog is open.
            skillBar.paint(graphics);
            pauseMenu.paintEquipIcons(graphics);
            drawExpBar(graphics);
        }

        // Damage numbers are drawn over sprites and HUD.
        drawDamageNumbers(graphics);
        // Battle menu
        if (pauseMenu.state != -1) {
            pauseMenu.paint(graphics);
        }

        // Labels come late so they sit above the world, and they set pendingAction for the next
        // confirm key.
        drawZoneLabels(graphics);

        questHud.drawQuestOverlay(graphics);
        if (instance.dialog.dialogOpen) {
            instance.dialog.paint(graphics);
        }
        // Toast messages wait while a dialog is open.
        if (CharacterData.messageShown && !instance.dialog.dialogOpen) {
            instance.dialog.drawFlagNotice(graphics);
        }

        // Sub page drawn last, above everything.
        if (pauseMenu.subState > 0) {
            pauseMenu.paintSubPage(graphics);
        }
    }

    /** Draw various overlay messages */
    void drawDefaultMessage(Graphics graphics) {
        // Revive prompt text from LogoScene.fhText. The holdCount test keeps the toast alive:
        // while holdCount sits at 5, each paint puts toastTicks back to 0, so update does not
        // reach the 20 that hides it.
        questHud.questText = LogoScene.fhText;
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
    }

    void drawHintArrowLine(Graphics graphics) {
        // Gate prompt text from LogoScene.validateKey, kept visible the same way.
        questHud.questText = LogoScene.validateKey;
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
    }

    /**
     * Variant with LogoScene.validateTwoKey and the same keep-alive rule.
     */
    void drawTwoKeyHint(Graphics graphics) {
        questHud.questText = LogoScene.validateTwoKey;
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
    }

    void drawSendingMessage(Graphics graphics) {
        // Wait text during revive verification. holdCount is cleared every paint, so the
        // keep-alive test stops applying and the toast expires 20 updates later; the verification
        // in the next update moves screenMode on in any case.
        questHud.questText = "\u6b63\u5728\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u540e";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        FlagStore.holdCount = 0;
    }

    /**
     * Gate-prompt counterpart of drawSendingMessage.
     */
    void drawSendingMessageRetry(Graphics graphics) {
        questHud.questText = "\u6b63\u5728\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u540e";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        FlagStore.holdCount = 0;
    }

    /**
     * Revive notice held for one paint: screenMode returns to 0 here, and the toastTicks of 19 set
     * by the revive lets the next update hide it.
     */
    void drawRevivedMessage(Graphics graphics) {
        questHud.questText = "\u8d5b\u5496\u7f57\u5df2\u590d\u6d3b";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        screenMode = 0;
    }

    /**
     * Gate success notice; menuState returns to 0 after this paint.
     */
    void drawSaveSuccess(Graphics graphics) {
        questHud.questText = "\u53d1\u9001\u6210\u529f,\u81ea\u52a8\u4fdd\u5b58\u6210\u529f";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        FlagStore.holdCount = 0;
        menuState = 0;
    }

    /**
     * Success text with the hold count cleared and no mode change.
     */
    void drawVerifySuccess(Graphics graphics) {
        questHud.questText = "\u9a8c\u8bc1\u6210\u529f,\u81ea\u52a8\u4fdd\u5b58\u6210\u529f";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        FlagStore.holdCount = 0;
    }

    /**
     * Failure text; after 20 paints holdCount is cleared and the count restarts.
     */
    void drawVerifyFailed(Graphics graphics) {
        questHud.questText = "\u9a8c\u8bc1\u5931\u8d25";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        messageTicks++;
        if (messageTicks >= 20) {
            FlagStore.holdCount = 0;
            messageTicks = 0;
        }
    }

    void drawExitVerify(Graphics graphics) {
        questHud.questText = "\u9000\u51fa\u9a8c\u8bc1";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        messageTicks++;
        if (messageTicks >= 20) {
            FlagStore.holdCount = 0;
            messageTicks = 0;
        }
    }

    /**
     * After 20 paints a failed revive verification returns to the prompt, SCREEN_MODE_1.
     */
    void drawSendFailed(Graphics graphics) {
        questHud.questText = "\u53d1\u9001\u5931\u8d25";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        messageTicks++;
        if (messageTicks >= 20) {
            FlagStore.holdCount = 0;
            screenMode = SCREEN_MODE_1;
            messageTicks = 0;
        }
    }

    /**
     * After 20 paints a failed gate verification returns to the gate prompt.
     */
    void drawVerifyFailedAndReturn(Graphics graphics) {
        questHud.questText = "\u9a8c\u8bc1\u5931\u8d25";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        messageTicks++;
        if (messageTicks >= 20) {
            FlagStore.holdCount = 0;
            menuState = MENU_MODE_1;
            messageTicks = 0;
        }
    }

    /**
     * After 20 paints screenMode clears and the host is asked to switch state through
     * GameScreen2.pendingState 1 and GameState.nextStateId 3.
     */
    void drawGameOver(Graphics graphics) {
        questHud.questText = "\u6e38\u620f\u7ed3\u675f";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        messageTicks++;
        if (messageTicks >= 20) {
            FlagStore.holdCount = 0;
            screenMode = 0;
            messageTicks = 0;
            GameScreen2.pendingState = 1;
            GameState.nextStateId = 3;
        }
    }

    /**
     * After 20 paints the exit overlay closes.
     */
    void drawExitVerifyAndReturn(Graphics graphics) {
        questHud.questText = "\u9000\u51fa\u9a8c\u8bc1";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        messageTicks++;
        if (messageTicks >= 20) {
            FlagStore.holdCount = 0;
            menuState = 0;
            messageTicks = 0;
        }
    }

    /**
     * While the player stays on a City 1 gate below its level, checkZoneTriggers sets MENU_MODE_6
     * again each update, so this 20-paint close lasts only once the player has moved away.
     */
    void drawLevelTooLow(Graphics graphics) {
        questHud.questText = "\u7b49\u7ea7\u4e0d\u8db3";
        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
        CharacterData.messageShown = true;
        if (FlagStore.holdCount >= 5) {
            toastTicks = 0;
        }
        messageTicks++;
        if (messageTicks >= 20) {
            menuState = 0;
            messageTicks = 0;
        }
    }

    /** Draw zone name label on HUD (shows when player stands at a city exit) */
    void drawZoneLabels(Graphics graphics) {
        // Per city, three exit windows near the top edge (y at most 132 to 135, narrow x ranges).
        // The first match names the exit, draws the label box and key hint and stores its
        // pendingAction code; no match resets labelFade and pendingAction to 0.
        switch (currentZone) {
            case MAP_CITY_2:
                // City 2, codes 10 to 12; the first window has no right bound on x.
                if (RoleController.originX >= 367 && RoleController.originY <= 134) {
                    labelText = "\u7231\u683c\u68ee\u6797\u8def\u5f84";
                    // drawMapLabel positions the box from the screen width, not from the 100, 100
                    // passed here.
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 10;
                    break;
                }
                else if (RoleController.originX <= 291 && RoleController.originX >= 271 && RoleController.originY <= 134) {
                    labelText = "\u7231\u683c\u68ee\u6797";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 11;
                    break;
                }
                else if (RoleController.originX >= 111 && RoleController.originX <= 131 && RoleController.originY <= 134) {
                    labelText = "\u5176\u5176\u4eba\u8425\u5730";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 12;
                    break;
                }
                labelFade = 0;
                pendingAction = 0;
                break;

            case MAP_CITY_4:
                // City 4, 5 px windows (e.g. x 110 to 114), codes 30 to 32.
                if (RoleController.originX >= 110 && RoleController.originX <= 114 && RoleController.originY <= 132) {
                    labelText = "\u9ed1\u6d77";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 30;
                    break;
                }
                else if (RoleController.originX >= 270 && RoleController.originX <= 274 && RoleController.originY <= 132) {
                    labelText = "\u6708\u4e4b\u5f2f";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 31;
                    break;
                }
                else if (RoleController.originX >= 382 && RoleController.originX <= 386 && RoleController.originY <= 132) {
                    labelText = "\u6b7b\u4ea1\u6df1\u6e0a";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 32;
                    break;
                }
                labelFade = 0;
                pendingAction = 0;
                break;

            case MAP_CITY_6:
                // City 6, 9 px windows, codes 40 to 42.
                if (RoleController.originX >= 108 && RoleController.originX <= 116 && RoleController.originY <= 135) {
                    labelText = "\u5361\u95e8\u5f0f\u5ce1\u8c37";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 40;
                    break;
                }
                else if (RoleController.originX >= 268 && RoleController.originX <= 276 && RoleController.originY <= 135) {
                    labelText = "\u78a7\u6c34\u91d1\u6c99\u6e7e";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 41;
                    break;
                }
                else if (RoleController.originX >= 380 && RoleController.originX <= 388 && RoleController.originY <= 135) {
                    labelText = "\u9ed1\u6d77\u8def\u5f84";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 42;
                    break;
                }
                labelFade = 0;
                pendingAction = 0;
                break;

            case MAP_CITY_7:
                // City 7, the same windows as City 2, codes 1 to 3 for the sky rows.
                if (RoleController.originX >= 367 && RoleController.originY <= 134) {
                    labelText = "\u5929\u7a7a\u5546\u9053";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 1;
                    break;
                }
                else if (RoleController.originX <= 291 && RoleController.originX >= 271 && RoleController.originY <= 134) {
                    labelText = "\u5929\u7a7a\u6865";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 2;
                    break;
                }
                else if (RoleController.originX >= 111 && RoleController.originX <= 131 && RoleController.originY <= 134) {
                    labelText = "\u5e93\u5361\u5fb7\u5927\u9646\u5165\u53e3";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 3;
                    break;
                }
                labelFade = 0;
                pendingAction = 0;
                break;

            case MAP_CITY_8:
                // City 8, codes 20 to 22 for the snow rows.
                if (RoleController.originX >= 108 && RoleController.originX <= 116 && RoleController.originY <= 133) {
                    labelText = "\u9177\u5361\u5fb7\u53ef\u96ea\u5c71";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 20;
                    break;
                }
                else if (RoleController.originX >= 268 && RoleController.originX <= 276 && RoleController.originY <= 133) {
                    labelText = "\u51b0\u5929\u96ea\u5730";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 21;
                    break;
                }
                else if (RoleController.originX >= 380 && RoleController.originX <= 388 && RoleController.originY <= 133) {
                    labelText = "\u5149\u8f89\u4e4b\u5730";
                    drawMapLabel(graphics, 100, 100, labelFade);
                    drawHintArrow(graphics);
                    pendingAction = 22;
                    break;
                }
                labelFade = 0;
                pendingAction = 0;
                break;

            default:
                break;
        }
    }

    /** Draw animated key hint at the bottom of the screen */
    void drawHintArrow(Graphics graphics) {
        // Pre-increment then wrap: 10 becomes 11 and resets to 0, so the cycle is 0 to 10.
        blinkFrame = ++blinkFrame > 10 ? 0 : blinkFrame;
        // Values 0 to 5 show the first 14 x 21 cell and 6 to 10 the second cell at x 14, a
        // six-to-five blink centred 25 px above the bottom edge.
        if (blinkFrame >= 0 && blinkFrame < 6) {
            GraphicsUtil.drawRegion(graphics, keyPressImage, 0, 0, 14, 21, 0,
                host.getWidth() / 2, host.getHeight() - 25, 0);  // Frame 1
        }
        else if (blinkFrame > 5 && blinkFrame <= 10) {
            GraphicsUtil.drawRegion(graphics, keyPressImage, 14, 0, 14, 21, 0,
                host.getWidth() / 2, host.getHeight() - 25, 0);  // Frame 2
        }
    }

    /** Draw map name label box */
    void drawMapLabel(Graphics graphics, int boxX, int boxY, int fadeProgress) {
        // Box anchored 140 px from the right edge; its width scales with fadeProgress / 10. E.g. a
        // 60 px label at fade 5 gives a border (62 * 5) / 10 + 2 = 33 px wide, and 64 px at fade
        // 10.
        int baseX = host.getWidth() - 140;
        int baseY = 9;

        graphics.setColor(255, 233, 203);  // Border
        graphics.drawRect(baseX - 4, baseY - 4, (gameFont.stringWidth(labelText) + 2) * fadeProgress / 10 + 2, fontHeight);
        graphics.setColor(85, 68, 86);     // Fill
        // Fill sits one pixel inside the border at y 6, which equals baseY - 3.
        graphics.fillRect(baseX - 3, 6, (gameFont.stringWidth(labelText) + 1) * fadeProgress / 10 + 2, fontHeight - 1);
        
        // Text and right corners appear only at labelFade 10, once the box is fully open.
        if (labelFade > 9) {
            // Right corner decorations
            graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 0,
                baseX + gameFont.stringWidth(labelText) - 8 + 2, 4, 0);
            // Corners come from one 8 x 8 cell of MenuScreen.warehouseImg: transform 0 leaves it
            // unchanged, 1 (mirror then rotate 180) flips it vertically, 2 mirrors it and 3
            // rotates it 180, giving the four corner orientations.
            graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 1,
                baseX + gameFont.stringWidth(labelText) - 8 + 2, fontHeight - 1, 0);
            // Label text
            graphics.setColor(255, 255, 255);
            graphics.drawString(labelText, baseX, baseY - 3, 0);
        }
        // Left corners appear from labelFade 2, early in the fade.
        if (labelFade > 1) {
            // Left corner decorations
            graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 3,
                baseX - 5, fontHeight - 1, 0);
            graphics.drawRegion(MenuScreen.warehouseImg, 0, 0, 8, 8, 2,
                baseX - 5, 4, 0);
        }
    }

    /** Shake the tile map during heavy attacks */
    void drawWipeOverlay(Graphics graphics) {
        // Outside skill 23 frames 7 to 9 and skill 28 frames 8 to 9, the map shakes only on body
        // frame 13 of attack state 3, redrawn over the base layer with random 1 to 5 offsets on
        // both axes.
        if ((effects.skill23Frame < 7 || effects.skill23Frame > 9) && (effects.skill28Frame < 8 || effects.skill28Frame > 9)) {
            // Shake on the heavy normal attack frame
            if (player.bodyFrame == 13 && player.state == 3) {
                tileMap.paint(graphics, 0, 0, GraphicsUtil.randomRange(1, 5), GraphicsUtil.randomRange(1, 5));
            }
        } else {
            // During those skill frames the shake runs every frame, with x offsets 1 to 3.
            tileMap.paint(graphics, 0, 0, GraphicsUtil.randomRange(1, 3), GraphicsUtil.randomRange(1, 5));
        }
        // Cities redraw at zero offset, covering any shake.
        if (currentZone >= 20 && currentZone <= 27) {
            tileMap.paint(graphics, 0, 0, 0, 0);
        }
    }

    /** Draw enemies and player with depth sorting */
    void drawSprites(Graphics graphics) {
        // Builds a list of index strings, -1 for the player and each enemy index, then orders it
        // by y so sprites higher on screen are drawn first and lower ones overlap them.
        textLines.removeAllElements();
        textLines.addElement("-1");  // Player marker (-1)
        for (int i = 0; i < sprites.size(); i++) {
            textLines.addElement("".concat(String.valueOf(String.valueOf(i))));  // Enemy indices
        }

        // Sort by Y position (draw order: further back first)
        for (int i = 0; i < textLines.size(); i++) {
            // Each entry i is compared with every later j and swapped when its y is larger,
            // leaving ascending y. E.g. player at 200, enemy 0 at 190, enemy 1 at 210: [-1, 0, 1]
            // becomes [0, -1, 1].
            for (int j = i + 1; j < textLines.size(); j++) {
                int yPos1 = 0;
                int yPos2 = 0;
                int enemyIdx1 = Integer.parseInt((String) textLines.elementAt(i));
                int enemyIdx2 = Integer.parseInt((String) textLines.elementAt(j));
                // The player's y comes from RoleController.cameraY, an enemy's from posY.
                if (enemyIdx1 == -1) {
                    yPos1 = RoleController.cameraY;
                } else {
                    yPos1 = ((Enemy) sprites.elementAt(enemyIdx1)).posY;
                }
                if (enemyIdx2 == -1) {
                    yPos2 = RoleController.cameraY;
                } else {
                    yPos2 = ((Enemy) sprites.elementAt(enemyIdx2)).posY;
                }
                if (yPos1 > yPos2) {
                    // Swap entries
                    textLines.removeElementAt(i);
                    // Removing and re-inserting at i leaves position j unchanged because i < j;
                    // textBuffer turns the int back into a string.
                    if (textBuffer.length() != 0) {
                        textBuffer.delete(0, textBuffer.length());
                    }
                    textBuffer.append(enemyIdx2);
                    textLines.insertElementAt(textBuffer.toString(), i);
                    textLines.removeElementAt(j);
                    if (textBuffer.length() != 0) {
                        textBuffer.delete(0, textBuffer.length());
                    }
                    textBuffer.append(enemyIdx1);
                    textLines.insertElementAt(textBuffer.toString(), j);
                }
            }
        }

        // Draw sorted entities
        for (byte k = 0; k < textLines.size(); k = (byte) (k + 1)) {
            // A byte counter suffices: with spawn counts of at most 8 the list holds at most nine
            // entries.
            int entityIdx = Integer.parseInt((String) textLines.elementAt(k));
            switch (entityIdx) {
                case -1: // Player
                    player.paint(graphics);
                    break;
                default: // Enemy
                    // If an enemy's animation slot is empty the method returns, so entries after
                    // it in the order are not drawn this frame.
                    if (instance.animations[((Enemy) sprites.elementAt(entityIdx)).typeId] == null) {
                        return;  // Animation not loaded
                    }
                    // An enemy whose drawRight exceeds the screen width is not drawn, but its HP
                    // bar still is.
                    if (instance.animations[((Enemy) sprites.elementAt(entityIdx)).typeId] != null
                        && ((Enemy) sprites.elementAt(entityIdx)).drawRight <= host.getWidth()) {
                        int stateCheck = ((Enemy) sprites.elementAt(entityIdx)).state;
                        if (stateCheck != 5) {  // No shadow for dying enemies
                            // Shadow offset 16 px left and 3 px up from the enemy point.
                            graphics.drawImage(shadowImage, ((Enemy) sprites.elementAt(entityIdx)).posX - 16,
                                ((Enemy) sprites.elementAt(entityIdx)).posY - 3, 0);
                        }
                        instance.animations[((Enemy) sprites.elementAt(entityIdx)).typeId]
                            .draw(graphics, ((Enemy) sprites.elementAt(entityIdx)).posX,
                                ((Enemy) sprites.elementAt(entityIdx)).posY,
                                ((Enemy) sprites.elementAt(entityIdx)).flip,
                                ((Enemy) sprites.elementAt(entityIdx)).frameIndex);
                    }
                    ((Enemy) sprites.elementAt(entityIdx)).drawHpBar(graphics);
                    break;
            }
        }
    }

    /** Draw hit effect on enemies struck by the player */
    public void drawAimEffect(Graphics graphics) {
        // No hit effect loaded, or the player in state 0, 1 or 5: nothing is drawn.
        if (effects.dajxiaoAnim == null) {
            return;
        }
        if (player.state == 0 || player.state == 1) return;
        if (player.state == 5) return;

        // Every enemy in state 4 gets the effect shifted 5 px: left of it for direction 13, right
        // for 12, and for 10 and 11 by facingLeft. Only the 12 and 13 branches check
        // sequenceFrames.
        for (int i = 0; i < sprites.size(); i++) {
            if (effects.dajxiaoAnim.sequenceFrames != null
                && ((Enemy) sprites.elementAt(i)).state == 4 && instance.player.direction == 13) {
                effects.dajxiaoAnim.draw(graphics, ((Enemy) sprites.elementAt(i)).posX - 5,
                    ((Enemy) sprites.elementAt(i)).posY, effects.dajxiaoSeq, effects.dajxiaoFrame);
            }
            else if (effects.dajxiaoAnim.sequenceFrames != null
                && ((Enemy) sprites.elementAt(i)).state == 4 && instance.player.direction == 12) {
                effects.dajxiaoAnim.draw(graphics, ((Enemy) sprites.elementAt(i)).posX + 5,
                    ((Enemy) sprites.elementAt(i)).posY, effects.dajxiaoSeq, effects.dajxiaoFrame);
            }
            else if (((Enemy) sprites.elementAt(i)).state == 4 && instance.player.direction == 11 && !player.facingLeft) {
                effects.dajxiaoAnim.draw(graphics, ((Enemy) sprites.elementAt(i)).posX - 5,
                    ((Enemy) sprites.elementAt(i)).posY, effects.dajxiaoSeq, effects.dajxiaoFrame);
            }
            else if (((Enemy) sprites.elementAt(i)).state == 4 && instance.player.direction == 11 && player.facingLeft) {
                effects.dajxiaoAnim.draw(graphics, ((Enemy) sprites.elementAt(i)).posX + 5,
                    ((Enemy) sprites.elementAt(i)).posY, effects.dajxiaoSeq, effects.dajxiaoFrame);
            }
            else if (((Enemy) sprites.elementAt(i)).state == 4 && instance.player.direction == 10 && !player.facingLeft) {
                effects.dajxiaoAnim.draw(graphics, ((Enemy) sprites.elementAt(i)).posX - 5,
                    ((Enemy) sprites.elementAt(i)).posY, effects.dajxiaoSeq, effects.dajxiaoFrame);
            }
            else if (((Enemy) sprites.elementAt(i)).state == 4 && instance.player.direction == 10 && player.facingLeft) {
                effects.dajxiaoAnim.draw(graphics, ((Enemy) sprites.elementAt(i)).posX + 5,
                    ((Enemy) sprites.elementAt(i)).posY, effects.dajxiaoSeq, effects.dajxiaoFrame);
            }
        }
    }

    // ==================== Update Logic ====================
    public void update() {
        // Sub page animation advances even though the rest of the tick is suspended.
        if (pauseMenu.subState > 0) {
            pauseMenu.updateAnimState();
        }

        // Revive check
        if (screenMode == SCREEN_MODE_2) {
            // Revive verification uses LogoScene entry configVersion % lineNum, e.g. version 5
            // with 3 lines uses entry 2. Success revives at full HP and mana, moves configVersion
            // to the next entry and saves; failure moves to SCREEN_MODE_4.
            GameScreen.tradeSucceeded = GraphicsUtil.verifyConfig(
                LogoScene.temp[LogoScene.configVersion % LogoScene.lineNum],
                LogoScene.content[LogoScene.configVersion % LogoScene.lineNum]);
            if (tradeSucceeded) {
                screenMode = SCREEN_MODE_3;
                player.state = 0;
                RoleController.allStats[9] = RoleController.maxHealth;
                RoleController.allStats[10] = RoleController.maxMana;
                player.transformed = false;
                toastTicks = 19;
                RoleController.inputEnabled = true;
                LogoScene.configVersion++;
                saveManager.syncPlayerRecord(true);
            } else {
                screenMode = SCREEN_MODE_4;
            }
        }

        // Input follows the HUD every tick: idle HUD (-1) enables it, any other state disables it,
        // overriding earlier writes.
        if (questHud.hudState == -1) {
            RoleController.inputEnabled = true;
        } else {
            RoleController.inputEnabled = false;
        }

        // Unlock check
        if (menuState == MENU_MODE_2) {
            // Gate verification uses the same entry rule; success sets autoMode 1, which unlocks
            // the gated exits, then advances configVersion and saves.
            battleWon = GraphicsUtil.verifyConfig(
                LogoScene.temp[LogoScene.configVersion % LogoScene.lineNum],
                LogoScene.content[LogoScene.configVersion % LogoScene.lineNum]);
            if (!battleWon) {
                menuState = MENU_MODE_4;
            } else {
                menuState = MENU_MODE_3;
                autoMode = 1;
                LogoScene.configVersion++;
                saveManager.syncPlayerRecord(true);
            }
        } else {
            // The normal tick runs only when no gate verification happens this update.
            checkZoneCleared();
            questHud.updateQuest();
            questHud.tickDelayed();
            if (dialog.dialogOpen) {
                dialog.update();
                if (questHud.sceneId == 1 && dialog.pageIndex == 4 && dialog.lineIndex == 22) {
                    questHud.hudState = 0;
                    questHud.dialogStep = 0;
                } else if (questHud.sceneId == 3 && dialog.pageIndex == 4 && dialog.lineIndex == 42) {
                    questHud.hudState = 9;
                    questHud.dialogStep = 0;
                } else if (questHud.sceneId == 5 && dialog.pageIndex == 4 && dialog.lineIndex == 50) {
                    questHud.hudState = 56;
                }
            } else {
                // Hide the message after 20 ticks
                if (CharacterData.messageShown) {
                    // Toast timer: holdCount rises to 5, and the message hides when toastTicks
                    // reaches exactly 20; overlay helpers reset toastTicks while holdCount is 5.
                    if (FlagStore.holdCount < 5) {
                        FlagStore.holdCount++;
                    }
                    toastTicks++;
                    if (CharacterData.messageShown && toastTicks == 20) {
                        CharacterData.messageShown = false;
                        toastTicks = 0;
                    }
                }
                // Player hits on enemies are resolved before the pause-menu and sub-page checks,
                // so they run whenever no dialog is open.
                checkEnemyHits();
                // Everything below stops while a sub page is open.
                if (pauseMenu.subState == 0) {
                    // Player and enemy AI run only with the pause menu closed.
                    if (pauseMenu.state == -1) {
                        player.updateTick();
                        for (int i = 0; i < sprites.size(); i++) {
                            // A dead player puts every enemy into state 38 each tick.
                            if (player.state == 5) {
                                ((Enemy) sprites.elementAt(i)).state = 38;
                            }
                            ((Enemy) sprites.elementAt(i)).aiTimer++;
                            // aiTimer cycles 0 to 100 and wraps to 0.
                            if (((Enemy) sprites.elementAt(i)).aiTimer > 100) {
                                ((Enemy) sprites.elementAt(i)).aiTimer = 0;
                            }
                            ((Enemy) sprites.elementAt(i)).updateAi(((Enemy) sprites.elementAt(i)).typeId);
                            ((Enemy) sprites.elementAt(i)).updateMotion(((Enemy) sprites.elementAt(i)).typeId);
                            // hitTimer stops at 8, where drawDamageNumbers stops drawing.
                            if (((Enemy) sprites.elementAt(i)).hitTimer < 8) {
                                ((Enemy) sprites.elementAt(i)).hitTimer++;
                            }
                        }
                    }
                    // These run even with the pause menu open: frame pacing, enemy hits on the
                    // player, quest progress and zone triggers.
                    updateFrameDelay();
                    checkPlayerHits();
                    checkQuestProgress();
                    if (pauseMenu.state != -1) {
                        pauseMenu.update();
                    }
                    pauseMenu.computeMaxStats();
                    checkZoneTriggers();
                    tickLabelFade();
                    questHud.updateTimers();
                    // Notice phase 0 saves once and moves to phase 1; phase 1 ends after 16
                    // updates, counting the one that saved, by idling the HUD and setting the
                    // phase to -1.
                    if (CharacterData.noticePhase == 0) {
                        saveManager.syncPlayerRecord(true);
                        CharacterData.noticePhase = 1;
                    }
                    if (CharacterData.noticePhase == 1) {
                        timeoutTicks++;
                        if (timeoutTicks > 15) {
                            questHud.hudState = -1;
                            CharacterData.noticePhase = -1;
                            timeoutTicks = 0;
                        }
                    }
                    // Font height is refreshed every tick.
                    fontHeight = gameFont.getHeight();
                }
            }
        }
    }

    /** Slow the frame rate while a boss plays its death animation */
    void updateFrameDelay() {
        // Boss types slow the host while dying: 200 during most of the death sequence, 40
        // otherwise. Zones with no such type leave frameDelay unchanged, and with several the last
        // one in the list sets it.
        for (int i = 0; i < sprites.size(); i++) {
            Enemy enemy = (Enemy) sprites.elementAt(i);
            int type = enemy.typeId;
            if (type >= 12 && type <= 14 || type >= 5 && type <= 6 || type == 18 || type == 17 || type == 20
                    || type == 25 || type == 28 || type == 31 || type == 34 || type == 37 || type == 40
                    || type == 43 || type == 46 || type == 49) {
                // Sequence 8 is the one whose last frame checkQuestProgress waits for in state 5;
                // the slow pace lasts until four frames before its end, e.g. with 12 frames it is
                // slow through frame index 7.
                if (enemy.state == 5 && enemy.frameIndex <= animations[type].sequenceFrames[8].length - 5) {
                    host.frameDelay = 200;
                } else {
                    host.frameDelay = 40;
                }
            }
        }
    }

    /**
     * Advances labelFade by one per update, up to 10.
     */
    void tickLabelFade() {
        if (labelFade < 10) {
            labelFade++;
        }
    }

    /** Enemy attacks against the player */
    void checkPlayerHits() {
        // Each enemy attack box of non-zero size that overlaps the player's body box hurts a
        // living player, on every tick the overlap lasts.
        for (int i = 0; i < sprites.size(); i++) {
            Enemy enemy = (Enemy) sprites.elementAt(i);
            // The test goes through the enemy's animation slot, so that slot must be loaded for
            // every spawned type.
            if (animations[enemy.typeId].intersects(enemy.attackX, enemy.attackY, enemy.attackW, enemy.attackH,
                    player.bodyX, player.bodyY, player.bodyW, player.bodyH)
                    && enemy.attackW != 0 && enemy.attackH != 0 && player.state != 5) {
                // Skill states 23 to 29 are not interrupted; any other state becomes the hurt
                // state 4.
                if (player.state < 23 || player.state > 29) {
                    player.state = 4;
                }
                // Damage is enemy stats[0] minus defense, at least 1. E.g. 700 against 650 defense
                // costs 50 HP; against 800 defense it costs 1.
                if (enemy.stats[0] - RoleController.defense > 0) {
                    RoleController.allStats[9] = RoleController.allStats[9] - (enemy.stats[0] - RoleController.defense);
                } else if (enemy.stats[0] - RoleController.defense <= 0) {
                    RoleController.allStats[9] = RoleController.allStats[9] - 1;
                }
                // HP at or below 0 kills the player and raises the revive prompt.
                if (RoleController.allStats[9] <= 0) {
                    player.state = 5;
                    screenMode = SCREEN_MODE_1;
                }
            }
        }
    }

    /** Player attacks against enemies: damage and knockback */
    void checkEnemyHits() {
        // Each enemy body box that overlaps a non-empty player attack box is processed; dying
        // enemies (state 5) are skipped.
        for (int i = 0; i < sprites.size(); i++) {
            Enemy enemy = (Enemy) sprites.elementAt(i);
            if (player.bodyAnim.intersects(player.attackX, player.attackY, player.attackW, player.attackH,
                    enemy.bodyX, enemy.bodyY, enemy.bodyW, enemy.bodyH)
                    && player.attackW != 0 && player.attackH != 0) {
                if (enemy.state != 5) {
                    // Any overlap sets the hurt state 4, even on frames that deal no damage.
                    enemy.state = 4;
                    // Normal attack, with a chance of a critical hit
                    if (player.state == 3 && player.bodyFrame % 3 == 2) {
                        // Normal attack damages on body frames 2, 5, 8 and so on. A roll of 1 to
                        // 100 at or under stat 5 is a critical: attack * 2 * (1500 to 1900) /
                        // 1000, e.g. 100 * 2 * 1700 / 1000 = 340; otherwise attack * (900 to 1900)
                        // / 1000.
                        enemy.rollValue = GraphicsUtil.randomRange(1, 100);
                        if (enemy.rollValue <= RoleController.allStats[5]) {
                            enemy.lastDamage = RoleController.attack * 2 * GraphicsUtil.randomRange(1500, 1900) / 1000;
                        }
                        if (enemy.rollValue > RoleController.allStats[5]) {
                            enemy.lastDamage = RoleController.attack * GraphicsUtil.randomRange(900, 1900) / 1000;
                        }
                        enemy.hp = enemy.hp - enemy.lastDamage;
                        // Each normal hit returns one mana, up to stat 2.
                        if (RoleController.allStats[10] < RoleController.allStats[2]) {
                            RoleController.allStats[10]++;
                        }
                        enemy.hitFlag = true;
                    }
                    // While transformed, the same frames add skillPowerF damage, on top of a
                    // normal hit if the state is also 3.
                    if (player.transformed && player.bodyFrame % 3 == 2) {
                        hitCount++;
                        enemy.lastDamage = RoleController.skillPowerF * GraphicsUtil.randomRange(900, 1900) / 1000;
                        enemy.hp = enemy.hp - enemy.lastDamage;
                        enemy.hitFlag = true;
                    }
                    // Skill states damage only on listed frames: 26 on 2, 6, 9, 14; 25 on 1, 4, 9;
                    // 28 on 7; 23 on 8; 24 on eight frames from 1 to 27. Each scales its own skill
                    // power by 0.9 to 1.9.
                    if (player.state == 26 && (player.bodyFrame == 2 || player.bodyFrame == 6 || player.bodyFrame == 9
                            || player.bodyFrame == 14)) {
                        enemy.lastDamage = RoleController.skillPowerA * GraphicsUtil.randomRange(900, 1900) / 1000;
                        enemy.hp = enemy.hp - enemy.lastDamage;
                        enemy.hitFlag = true;
                    }
                    if (player.state == 25 && (player.bodyFrame == 1 || player.bodyFrame == 4 || player.bodyFrame == 9)) {
                        enemy.lastDamage = RoleController.skillPowerC * GraphicsUtil.randomRange(900, 1900) / 1000;
                        enemy.hp = enemy.hp - enemy.lastDamage;
                        enemy.hitFlag = true;
                    }
                    if (player.state == 28 && player.bodyFrame == 7) {
                        enemy.lastDamage = RoleController.skillPowerD * GraphicsUtil.randomRange(900, 1900) / 1000;
                        enemy.hp = enemy.hp - enemy.lastDamage;
                        enemy.hitFlag = true;
                    }
                    if (player.state == 23 && player.bodyFrame == 8) {
                        hitCount++;
                        enemy.lastDamage = RoleController.skillPowerE * GraphicsUtil.randomRange(900, 1900) / 1000;
                        enemy.hp = enemy.hp - enemy.lastDamage;
                        enemy.hitFlag = true;
                    }
                    if (player.state == 24 && (player.bodyFrame == 1 || player.bodyFrame == 4 || player.bodyFrame == 7
                            || player.bodyFrame == 10 || player.bodyFrame == 15 || player.bodyFrame == 20
                            || player.bodyFrame == 24 || player.bodyFrame == 27)) {
                        enemy.lastDamage = RoleController.skillPowerB * GraphicsUtil.randomRange(900, 1900) / 1000;
                        enemy.hp = enemy.hp - enemy.lastDamage;
                        enemy.hitFlag = true;
                    }
                    // HP at or below 0 starts the death state; checkQuestProgress grants
                    // experience and removes the enemy when that animation ends.
                    if (enemy.hp <= 0) {
                        enemy.state = 5;
                    }
                    // Knockback
                    if (player.bodyFrame % 3 == 2) {
                        // Knockback on frames 2, 5, 8 and so on: direction 13 pushes +3, 12 pushes
                        // -3; for 10 and 11 a positive playerDeltaX pushes -3 and zero or negative
                        // pushes +3; other directions push nothing.
                        if (player.direction == 13) {
                            enemy.move(3, 0);
                            enemy.knockBack(enemy.facing, 3);
                        } else if (player.direction == 12) {
                            enemy.move(-3, 0);
                            enemy.knockBack(enemy.facing, 3);
                        } else if (player.direction != 10 && player.direction != 11 || enemy.playerDeltaX > 0) {
                            if ((player.direction == 10 || player.direction == 11) && enemy.playerDeltaX >= 0) {
                                enemy.move(-3, 0);
                                enemy.knockBack(enemy.facing, 3);
                            }
                        } else {
                            enemy.move(3, 0);
                            enemy.knockBack(enemy.facing, 3);
                        }
                    }
                    // Skill 24 on frame 2 nudges by 1 px: +1 for direction 13 at frame index 12 or
                    // 13, otherwise -1 at index 13.
                    if (player.bodyFrame == 2 && (player.bodyFrameIndex == 12 || player.bodyFrameIndex == 13) && player.state == 24) {
                        if (player.direction == 13) {
                            enemy.move(1, 0);
                            enemy.knockBack(enemy.facing, 1);
                        } else if (player.bodyFrame == 2 && player.bodyFrameIndex == 13 && player.state == 24) {
                            enemy.move(-1, 0);
                            enemy.knockBack(enemy.facing, 1);
                        }
                    }
                    // Skill 26 pushes by player.step: +step at frame index 18 for direction 13, or
                    // for 10 and 11 with playerDeltaX at most 0; -step at index 19 for direction
                    // 12, or for 10 and 11 with playerDeltaX at least 0.
                    if (player.bodyFrameIndex == 18 && player.state == 26) {
                        if (player.direction == 13 || (player.direction == 10 || player.direction == 11) && enemy.playerDeltaX <= 0) {
                            enemy.move(player.step, 0);
                            enemy.knockBack(enemy.facing, player.step);
                        }
                    } else if (player.bodyFrameIndex == 19 && player.state == 26
                            && (player.direction == 12 || (player.direction == 10 || player.direction == 11) && enemy.playerDeltaX >= 0)) {
                        enemy.move(-player.step, 0);
                        enemy.knockBack(enemy.facing, player.step);
                    }
                    // Sub-state 22 pushes 6 px on frames 1, 4, 7 and so on: +6 for direction 13,
                    // -6 for 12, and for 10 or 11 by the sign of playerDeltaX, where zero takes
                    // the +6 branch because it is tested first.
                    if (player.bodyFrame % 3 == 1 && player.subState == 22 && player.direction == 13) {
                        enemy.move(6, 0);
                        enemy.knockBack(enemy.facing, 6);
                    } else if (player.bodyFrame % 3 == 1 && player.subState == 22 && player.direction == 12) {
                        enemy.move(-6, 0);
                        enemy.knockBack(enemy.facing, 6);
                    } else if (player.bodyFrame % 3 == 1 && player.subState == 22 && player.direction == 10 && enemy.playerDeltaX <= 0) {
                        enemy.move(6, 0);
                        enemy.knockBack(enemy.facing, 6);
                    } else if (player.bodyFrame % 3 == 1 && player.subState == 22 && player.direction == 10 && enemy.playerDeltaX >= 0) {
                        enemy.move(-6, 0);
                        enemy.knockBack(enemy.facing, 6);
                    } else if (player.bodyFrame % 3 == 1 && player.subState == 22 && player.direction == 11 && enemy.playerDeltaX <= 0) {
                        enemy.move(6, 0);
                        enemy.knockBack(enemy.facing, 6);
                    } else if (player.bodyFrame % 3 == 1 && player.subState == 22 && player.direction == 11 && enemy.playerDeltaX >= 0) {
                        enemy.move(-6, 0);
                        enemy.knockBack(enemy.facing, 6);
                    }
                }
            }
        }
    }

    /** Return to town once a boss zone is empty */
    void checkZoneCleared() {
        // In any of the fifteen fourth-of-row boss zones, an empty enemy list counts idleTicks; at
        // 30 the player goes back to the hub at (120, 200).
        if (sprites.size() == 0 && (currentZone == MAP_SKY_14 || currentZone == MAP_SKY_24 || currentZone == MAP_SKY_34 || currentZone == MAP_FOREST_14
                || currentZone == MAP_FOREST_24 || currentZone == MAP_FOREST_34 || currentZone == MAP_SNOW_14 || currentZone == MAP_SNOW_24 || currentZone == MAP_SNOW_34
                || currentZone == MAP_SEA_14 || currentZone == MAP_SEA_24 || currentZone == MAP_SEA_34 || currentZone == MAP_CANYON_14 || currentZone == MAP_CANYON_24
                || currentZone == MAP_CANYON_34)) {
            idleTicks++;
            if (idleTicks >= 30) {
                enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
                idleTicks = 0;
            }
        }
    }

    /** Quest drops, kill counts, experience and enemy removal */
    void checkQuestProgress() {
        // Per enemy: the alternate-route finale, then quest drops and kill counts, then experience
        // with removal, then per-zone quest completion.
        for (int i = 0; i < sprites.size(); i++) {
            // Finale in MAP_SEA_14_ALT: at stage 100, enemy HP at or below 100000 opens script 334
            // and moves to stage 101.
            if (currentZone == MAP_SEA_14_ALT) {
                if (((Enemy) sprites.elementAt(i)).hp <= 100000 && CharacterData.questStage == 100) {
                    dialog.setFlag(334);
                    dialog.dialogOpen = true;
                    CharacterData.questStage = 101;
                }
                // When that script closes at stage 101, the player is forced into skill state 23
                // from frame 0, the enemy is hit and the stage becomes 102.
                if (!dialog.dialogOpen && CharacterData.questStage == 101) {
                    player.state = 0;
                    // A fresh skill 23 animation is loaded from ZS.ani each time this branch runs.
                    effects.skill23Anim = new Animation("/roleSkill/ZS.ani");
                    player.state = 23;
                    player.bodyFrame = 0;
                    ((Enemy) sprites.elementAt(i)).state = 4;
                    CharacterData.questStage = 102;
                }
                // Stage 103 kills the enemy; once no dialog is open, script 350 starts, player
                // actions stop and the stage becomes 104.
                if (CharacterData.questStage == 103) {
                    ((Enemy) sprites.elementAt(i)).state = 5;
                    if (!dialog.dialogOpen) {
                        dialog.setFlag(350);
                        dialog.dialogOpen = true;
                        player.canAct = false;
                        CharacterData.questStage = 104;
                    }
                }
                // When the death sequence ends the enemy is removed, the character is reset to a
                // fresh state and the player is sent to the hub at (480, 200) with a message.
                if (((Enemy) sprites.elementAt(i)).state == 5
                        && ((Enemy) sprites.elementAt(i)).frameIndex == animations[((Enemy) sprites.elementAt(i)).typeId].sequenceFrames[8].length - 1) {
                    sprites.removeElementAt(i);
                    player.transformed = false;
                    resetForNewGame();
                    enterZoneWithLoading(480, 200, MAP_CITY_1, 0, false);
                    questHud.questText = "\u4e94\u5e74\u524d";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    // Returns at once because the list and the zone have both changed.
                    return;
                }
            }
            // Quest drops and kill counts when an enemy finishes dying
            if (currentZone != MAP_ZONE_103 && ((Enemy) sprites.elementAt(i)).state == 5
                    && ((Enemy) sprites.elementAt(i)).frameIndex == animations[((Enemy) sprites.elementAt(i)).typeId].sequenceFrames[8].length - 1
                    && !questCompleted) {
                // Drop and count blocks run once an enemy's death sequence reaches its last frame,
                // outside zone 103 and only until questCompleted is set. Forest row 1 at index 1
                // rolls 15% per enemy for item 125; dropChecked limits each enemy to one roll.
                if (currentZone >= 30 && currentZone <= 33 && CharacterData.questIndex == 1 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 15) {
                        questHud.addItem(125);
                        questHud.questText = "\u540d\u8d35\u624b\u8868*1&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        questCompleted = true;
                        CharacterData.questStage = 7;
                        CharacterData.questIndex = 17;
                    }
                    ((Enemy) sprites.elementAt(i)).dropChecked = true;
                }
                // Forest row 2, type 0 only, index 4 at stage 11: 90% per kill adds item 126 and
                // counts; the fifth completes it (stage 12, index 16).
                if (currentZone >= 34 && currentZone <= 37 && CharacterData.questIndex == 4 && ((Enemy) sprites.elementAt(i)).typeId == 0
                        && !((Enemy) sprites.elementAt(i)).dropChecked && CharacterData.questStage == 11) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 90) {
                        questCounter++;
                        questHud.addItem(126);
                        questHud.questText = "\u84dd\u7532\u9f99\u7532\u7247*" + questCounter;
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        if (questCounter == 5) {
                            questHud.questText = "\u84dd\u7532\u9f99\u7532\u7247*5&\u4efb\u52a1\u5b8c\u6210";
                            CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                            CharacterData.messageShown = true;
                            questCompleted = true;
                            CharacterData.questStage = 12;
                            CharacterData.questIndex = 16;
                        }
                    }
                }
                // Stage 13 in forest row 2: a 50% roll for item 127 completes it at once (stage
                // 14).
                if (currentZone >= 34 && currentZone <= 37 && CharacterData.questStage == 13 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 50) {
                        questHud.addItem(127);
                        questHud.questText = "\u9b54\u6cd5\u5b9d\u77f3*1&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        questCompleted = true;
                        CharacterData.questStage = 14;
                    }
                }
                // Canyon row 1, types 9 and 10 at index 14: every kill counts, no item; 20
                // completes it (stage 24, index 15) without setting questCompleted.
                if (currentZone >= 82 && currentZone <= 85 && ((Enemy) sprites.elementAt(i)).typeId >= 9 && ((Enemy) sprites.elementAt(i)).typeId <= 10
                        && !((Enemy) sprites.elementAt(i)).dropChecked && CharacterData.questIndex == 14) {
                    questCounter++;
                    questHud.questText = "\u6d88\u706d\u50f5\u5c38*" + questCounter;
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    FlagStore.holdCount = 0;
                    if (questCounter == 20) {
                        questHud.questText = "\u6d88\u706d\u50f5\u5c38*20&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        CharacterData.questStage = 24;
                        CharacterData.questIndex = 15;
                    }
                }
                // Canyon row 2 (86 to 88) at index 22: 50% for item 130.
                if (currentZone >= 86 && currentZone <= 88 && CharacterData.questIndex == 22 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 50) {
                        questHud.addItem(130);
                        questHud.questText = "\u83b7\u53d6\u91d1\u8272\u7684\u6c99\u5b50&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        questCompleted = true;
                        CharacterData.questStage = 30;
                        CharacterData.questIndex = 23;
                    }
                }
                // Same zones plus 89 at index 25: 50% for item 131.
                if (currentZone >= 86 && currentZone <= 89 && CharacterData.questIndex == 25 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 50) {
                        questHud.addItem(131);
                        questHud.questText = "\u83b7\u53d6\u767d\u7259\u77f3&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        questCompleted = true;
                        CharacterData.questStage = 33;
                        CharacterData.questIndex = 26;
                    }
                }
                // Canyon row 3 at stage 35: every kill counts, 20 completes it.
                if (currentZone >= 90 && currentZone <= 93 && CharacterData.questStage == 35 && !((Enemy) sprites.elementAt(i)).dropChecked
                        && CharacterData.questStage == 35) {
                    questCounter++;
                    questHud.questText = "\u6d88\u706d\u6bdb\u4eba\u963f\u4fc4\u74e6*" + questCounter;
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    FlagStore.holdCount = 0;
                    if (questCounter == 20) {
                        questHud.questText = "\u6d88\u706d\u6bdb\u4eba\u963f\u4fc4\u74e6*20&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        CharacterData.questStage = 36;
                        CharacterData.questIndex = 29;
                    }
                }
                // Sea row 1 zones 70 to 72, type 24 at stage 42: 30 kills complete it.
                if (currentZone >= 70 && currentZone <= 72 && CharacterData.questStage == 42 && ((Enemy) sprites.elementAt(i)).typeId == 24
                        && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    questCounter++;
                    questHud.questText = "\u6d88\u706d\u786c\u7532\u6012\u9f99*" + questCounter;
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    FlagStore.holdCount = 0;
                    if (questCounter == 30) {
                        questHud.questText = "\u6d88\u706d\u786c\u7532\u6012\u9f99*30&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        CharacterData.questStage = 43;
                        CharacterData.questIndex = 36;
                    }
                }
                // Sea row 2 at stage 47: 50% for item 133.
                if (currentZone >= 74 && currentZone <= 77 && CharacterData.questStage == 47 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 50) {
                        questHud.addItem(133);
                        questHud.questText = "\u83b7\u53d6\u6708\u4e4b\u77f3&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        questCompleted = true;
                        CharacterData.questStage = 48;
                        CharacterData.questIndex = 41;
                    }
                }
                // Stage 50 in the same row also awards item 133.
                if (currentZone >= 74 && currentZone <= 77 && CharacterData.questStage == 50 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 50) {
                        questHud.addItem(133);
                        questHud.questText = "\u5947\u602a\u7684\u7eff\u77f3&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        questCompleted = true;
                        CharacterData.questStage = 51;
                        CharacterData.questIndex = 44;
                    }
                }
                // Sea row 3 at stage 53: 30 kills complete it.
                if (currentZone >= 78 && currentZone <= 81 && CharacterData.questStage == 53 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    questCounter++;
                    questHud.questText = "\u6d88\u706d\u6df1\u6e0a\u6076\u9b54*" + questCounter;
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    FlagStore.holdCount = 0;
                    if (questCounter == 30) {
                        questHud.questText = "\u6d88\u706d\u6df1\u6e0a\u6076\u9b54*30&\u4efb\u52a1\u5b8c\u6210";
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        CharacterData.questStage = 54;
                        CharacterData.questIndex = 47;
                        // The only counting quest that returns questCounter to 0 on completion.
                        questCounter = 0;
                    }
                }
                // Snow row 1 at stage 59: 90% per kill adds item 134; 10 complete it.
                if (currentZone >= 50 && currentZone <= 53 && CharacterData.questStage == 59 && !((Enemy) sprites.elementAt(i)).dropChecked) {
                    randomRoll = GraphicsUtil.randomRange(1, 100);
                    if (randomRoll <= 90) {
                        questCounter++;
                        questHud.addItem(134);
                        questHud.questText = "\u6551\u53d6\u5a74\u513f*" + questCounter;
                        CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                        CharacterData.messageShown = true;
                        FlagStore.holdCount = 0;
                        if (questCounter == 10) {
                            questHud.questText = "\u6551\u53d6\u5a74\u513f*10&\u4efb\u52a1\u5b8c\u6210";
                            CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                            CharacterData.messageShown = true;
                            questCompleted = true;
                            CharacterData.questStage = 60;
                            CharacterData.questIndex = 53;
                        }
                    }
                }
            }
            // Experience and removal of dead enemies
            if (((Enemy) sprites.elementAt(i)).state == 5) {
                // Experience on the last death frame: regular types add stats[8] to stat 11,
                // doubled while MenuScreen.tradeStep is non-zero; boss types add it once.
                int type = ((Enemy) sprites.elementAt(i)).typeId;
                int lastFrame = animations[type].sequenceFrames[8].length - 1;
                // Types 16, 49 and 50 are in neither list, so this block does not remove them; the
                // finale removes its own enemy.
                if ((type >= 0 && type <= 4 || type >= 7 && type <= 11 || type == 3 || type == 15 || type == 19
                        || type >= 21 && type <= 24 || type == 26 || type == 27 || type == 29 || type == 30
                        || type == 32 || type == 33 || type == 35 || type == 36 || type == 38 || type == 39
                        || type == 41 || type == 42 || type == 44 || type == 45 || type == 47 || type == 48
                        || type == 53 || type == 54 || type == 55 || type == 51 || type == 52)
                        && ((Enemy) sprites.elementAt(i)).frameIndex == lastFrame) {
                    if (MenuScreen.tradeStep == 0) {
                        RoleController.allStats[11] += ((Enemy) sprites.elementAt(i)).stats[8];
                    } else {
                        RoleController.allStats[11] += ((Enemy) sprites.elementAt(i)).stats[8] * 2;
                    }
                    sprites.removeElementAt(i);
                } else if ((type >= 12 && type <= 14 || type >= 5 && type <= 6 || type == 18 || type == 17
                        || type == 20 || type == 25 || type == 28 || type == 31 || type == 34 || type == 37
                        || type == 40 || type == 43 || type == 46) && ((Enemy) sprites.elementAt(i)).state == 5
                        && ((Enemy) sprites.elementAt(i)).frameIndex == lastFrame) {
                    RoleController.allStats[11] += ((Enemy) sprites.elementAt(i)).stats[8];
                    sprites.removeElementAt(i);
                }
            }
            // These zone checks run inside the enemy loop, after the removal above, so they see
            // the list as it now stands.
            if (currentZone == MAP_FOREST_33 && CharacterData.questIndex == 8 && sprites.size() == 0) {
                enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
            }
            // Forest 1-4 at index 2, once cleared: quest complete (stage 9, index 17) and back to
            // the hub.
            if (currentZone == MAP_FOREST_14 && CharacterData.questIndex == 2 && sprites.size() == 0) {
                questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                CharacterData.messageShown = true;
                CharacterData.questStage = 9;
                CharacterData.questIndex = 17;
                enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
            }
            // Snow 3-3 at stage 68, once cleared: stage 69, index 62, and back to the hub.
            if (currentZone == MAP_SNOW_33 && CharacterData.questStage == 68 && sprites.size() == 0) {
                questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                CharacterData.messageShown = true;
                CharacterData.questStage = 69;
                CharacterData.questIndex = 62;
                enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
            }
            // Forest 3-4 at index 10: a dying boss awards item 128 and moves to stage 20, index
            // 11, which stops this block from repeating.
            if (currentZone == MAP_FOREST_34 && CharacterData.questIndex == 10) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.addItem(128);
                    questHud.questText = "\u66b4\u9f99\u738b\u7684\u5fc3\u810f*1&\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 20;
                    CharacterData.questIndex = 11;
                    if (sprites.size() == 0) {
                        enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
                    }
                }
            }
            // Snow 2-4 at stage 64: a dying boss completes it (stage 65) and returns to the hub if
            // the list is already empty.
            if (currentZone == MAP_SNOW_24 && CharacterData.questStage == 64) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    if (sprites.size() == 0) {
                        enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
                    }
                    CharacterData.questStage = 65;
                    CharacterData.questIndex = 58;
                }
            }
            // Stage 66 in the same zone completes the same way, moving to stage 67.
            if (currentZone == MAP_SNOW_24 && CharacterData.questStage == 66) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    if (sprites.size() == 0) {
                        enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
                    }
                    CharacterData.questStage = 67;
                    CharacterData.questIndex = 60;
                }
            }
            // Canyon 1-4 at index 19: the dying boss takes item 129 away, opens script 82 and sets
            // stage 27, index 20.
            if (currentZone == MAP_CANYON_14 && CharacterData.questIndex == 19) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.removeItem(129);
                    dialog.setFlag(82);
                    dialog.dialogOpen = true;
                    questHud.questText = "\u5931\u53bb\u9c9c\u82b1&\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 27;
                    CharacterData.questIndex = 20;
                    if (sprites.size() == 0) {
                        enterZoneWithLoading(120, 200, MAP_CITY_1, 0, false);
                    }
                }
            }
            // Canyon 3-4 at index 32: script 84, item 132, stage 39.
            if (currentZone == MAP_CANYON_34 && CharacterData.questIndex == 32) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    dialog.setFlag(84);
                    dialog.dialogOpen = true;
                    questHud.questText = "\u83b7\u5f97\u6d77\u738b\u5973.\u9c81\u65af\u7eb3\u7684\u5934\u53d1&\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    questHud.addItem(132);
                    CharacterData.questStage = 39;
                    CharacterData.questIndex = 33;
                }
            }
            // Sea 1-4 at stage 44: script 85, stage 45.
            if (currentZone == MAP_SEA_14 && CharacterData.questStage == 44) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    dialog.setFlag(85);
                    dialog.dialogOpen = true;
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 45;
                    CharacterData.questIndex = 38;
                }
            }
            // Boss completions without a hub transfer rely on checkZoneCleared to return the
            // player.
            if (currentZone == MAP_SEA_34 && CharacterData.questStage == 56) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 57;
                    CharacterData.questIndex = 50;
                }
            }
            // Snow 1-4 at stage 61 moves to 62.
            if (currentZone == MAP_SNOW_14 && CharacterData.questStage == 61) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 62;
                    CharacterData.questIndex = 55;
                }
            }
            if (currentZone == MAP_SNOW_24 && CharacterData.questStage == 64) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 65;
                    CharacterData.questIndex = 58;
                }
            }
            // Snow 3-4 at stage 70 moves to 71.
            if (currentZone == MAP_SNOW_34 && CharacterData.questStage == 70) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 71;
                    CharacterData.questIndex = 64;
                }
            }
            // Sky 1-4 completes stage 73 here and stage 75 below.
            if (currentZone == MAP_SKY_14 && CharacterData.questStage == 73) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 74;
                    CharacterData.questIndex = 66;
                }
            }
            if (currentZone == MAP_SKY_14 && CharacterData.questStage == 75) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 76;
                    CharacterData.questIndex = 68;
                }
            }
            // Sky 2-4 at stage 78 moves to 79.
            if (currentZone == MAP_SKY_24 && CharacterData.questStage == 78) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    questHud.questText = "\u4efb\u52a1\u5b8c\u6210";
                    CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                    CharacterData.messageShown = true;
                    CharacterData.questStage = 79;
                    CharacterData.questIndex = 70;
                }
            }
            // Sky 3-4 at stage 81: script 335, stage 82 and quest index 0.
            if (currentZone == MAP_SKY_34 && CharacterData.questStage == 81) {
                if (((Enemy) sprites.elementAt(i)).state == 5) {
                    dialog.setFlag(335);
                    dialog.dialogOpen = true;
                    CharacterData.questStage = 82;
                    CharacterData.questIndex = 0;
                }
            }
        }
    }

    /** Draw experience bar and handle level up */
    void drawExpBar(Graphics graphics) {
        // Bar runs from x 15 and ends at exp * 66 / required + 15, clamped at 66. E.g. 500 of 1000
        // ends at x 48.
        graphics.setColor(255, 255, 255);
        if (RoleController.allStats[11] * 66 / RoleController.getExpRequired(RoleController.allStats[0]) + 15 > 66) {
            graphics.drawLine(15, host.getHeight() - 5, 66, host.getHeight() - 5);
        } else {
            graphics.drawLine(15, host.getHeight() - 5,
                RoleController.allStats[11] * 66 / RoleController.getExpRequired(RoleController.allStats[0]) + 15, host.getHeight() - 5);
        }
        // The level-up check lives here, so it runs only on paints that draw the HUD.
        if (RoleController.allStats[11] >= RoleController.getExpRequired(RoleController.allStats[0])) {
            // Below level 70: level +1, full HP and mana, and a message.
            if (RoleController.allStats[0] < 70) {
                FlagStore.holdCount = 0;
                RoleController.allStats[0]++;
                levelUpCount++;
                questHud.questText = "\u7b49\u7ea7\u63d0\u5347";
                CharacterData.messageLines = GraphicsUtil.wrapText(questHud.questText, instance.host.getWidth() - 20, gameFont);
                CharacterData.messageShown = true;
                RoleController.allStats[9] = RoleController.maxHealth;
                RoleController.allStats[10] = RoleController.maxMana;
            }
            RoleController.getExpRequired(RoleController.allStats[0]);
            // Subtracts the requirement of the level just finished. E.g. level 10 needing 1000
            // with 1200 exp becomes level 11 with 200; at level 70 the level stays but exp still
            // drops by the level 69 requirement.
            RoleController.allStats[11] = RoleController.allStats[11] - RoleController.getExpRequired(RoleController.allStats[0] - 1);
        }
    }

    // ==================== Lifecycle ====================
    public void onIdle() {
        // Back to the player's idle state.
        player.resetToIdle();
    }

    /**
     * Nothing released here; images and animations stay referenced.
     */
    public void releaseResources() {}
}
