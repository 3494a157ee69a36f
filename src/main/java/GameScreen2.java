/*
 * Full-screen canvas that runs the game loop on its own thread and switches between screen
 * objects. Each tick, run calls dispatchState, which enters the screen named by the static
 * pendingState (0-7) if one is pending, updates the current screen, and then latches the key
 * events gathered since the last tick. run then repaints synchronously and sleeps out the rest of
 * frameDelay. Other code requests a screen change by setting pendingState. Key handlers only OR
 * bits into private masks under the object lock, and updateKeys publishes them as the static
 * keysDown, keysReleased and keysHeld that screens query.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends FullCn implements Runnable {

    /**
     * Target tick length in milliseconds; at 40, a tick that takes 15 ms sleeps 25, about 25 ticks
     * per second.
     */
    int frameDelay = 40;
    GameScreen game;
    static GameScreen2 instance = null;
    Screen currentScreen;
    public static int screenWidth;
    public static int screenHeight;
    public Thread gameThread;
    public byte state;
    public boolean running = true;
    /**
     * -1 means no change is pending; dispatchState resets it only after the enter method returns,
     * so enter methods can still read the target.
     */
    public static byte pendingState;
    GameMIDlet midlet;
    static int logoStyle;
    static int initialState = 1;
    public static Font font;
    public static int fontHeight;
    boolean dirty;
    public SoundPlayer soundPlayer;
    /**
     * Per-tick key bits: keysDown holds presses latched this tick, keysReleased holds releases,
     * and keysHeld holds the keys down.
     */
    public static int keysDown = 0,
            keysReleased = 0,
            keysHeld = 0;
    /**
     * Filled by the key handlers between ticks and cleared by updateKeys; guarded by this object's
     * lock.
     */
    private int pressedMask = 0,
            releasedMask = 0;

    /**
     * While true, run neither updates nor repaints.
     */
    boolean hidden = false;

    public GameScreen2(GameMIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        this.setFullScreenMode(true);
        //初始化字体对象
        font = Font.getFont(32, 1, 8);
        //启动游戏运行线程
        this.gameThread = new Thread(this);
        this.gameThread.start();
        //屏幕宽度
        screenWidth = this.getWidth();
        //屏幕高度
        screenHeight = this.getHeight();
        //重置为初始状态
        pendingState = 0;
        this.soundPlayer = SoundPlayer.getInstance(this);
        //获取当前字体的高度
        fontHeight = this.font.getHeight();

    }

    /**
     * 分发切换屏幕。
     */
    void dispatchState() {
        //如果有待切换目标则执行
        if (pendingState != -1) {
            // Values outside 0-7 select nothing but are still reset to -1.
            switch (pendingState) {
                case 0:
                    //LOGO状态下
                    this.enterLogo();
                    break;
                case 1:
                    //MENU状态下
                    this.enterTitleMenu();
                    break;
                case 2:
                    //GAME状态下
                    this.enterGame();
                    break;
                case 3:
                    //LOADING状态下
                    this.enterLoading();
                    break;
                case 4:
                    //STORY状态下
                    this.enterStory();
                    break;
                case 5:
                    //ZONE LOADING状态下
                    this.enterZoneLoading();
                    break;
                case 6:
                    this.enterCgPan();
                    break;
                case 7:
                    this.enterCgAnimation();
                    break;
                default:
                    break;
            }
            //标记所有状态已处理
            pendingState = -1;
        }
        // The screen is updated in the same tick it was entered, after its init.
        if (this.currentScreen != null) {
            //调用update函数
            this.currentScreen.update();
        }
        // Keys are latched after the update, so each update reads the state latched at the end of
        // the previous tick.
        this.updateKeys();
    }

    /**
     * Stops the music while hidden: track 1 when GameScreen.currentZone is negative, otherwise
     * track 2; showNotify restarts the same choice.
     */
    public void hideNotify() {
        hidden = true;
        if (SoundPlayer.player != null) {
            if (GameScreen.currentZone < 0) {
                this.soundPlayer.stopTrack((byte) 1);
            } else {
                this.soundPlayer.stopTrack((byte) 2);
            }
        }
    }

    public void showNotify() {
        hidden = false;
        if (SoundPlayer.player != null) {
            if (GameScreen.currentZone < 0) {
                this.soundPlayer.playTrack((byte) 1);
            } else {
                this.soundPlayer.playTrack((byte) 2);
            }
        }
    }

    public void enterLogo() {
        //释放currentscreen
        if (this.currentScreen != null) {
            this.currentScreen.releaseResources();
        }
        //开启开头logo画面
        this.currentScreen = LogoScene.getInstance(this);
        // When called from dispatchState, pendingState still equals this screen's code, so init
        // runs; a direct call with another pending value sets the screen without init.
        switch (pendingState) {
            case 0: {
                //初始化logo画面
                this.currentScreen.init();
            }
            break;
        }
    }

    public void enterTitleMenu() {
        if (this.currentScreen != null) {
            this.currentScreen.releaseResources();
        }
        this.currentScreen = MenuScreen2.getInstance(this);
        switch (pendingState) {
            case 1:
                currentScreen.init();
                break;
            default:
                break;
        }
    }

    public void enterGame() {
        if (this.currentScreen != null) {
            this.currentScreen.releaseResources();
        }
        this.currentScreen = GameScreen.getInstance(this);
        switch (pendingState) {
            case 2:
                this.currentScreen.init();
                break;
            default:
                break;
        }
    }

    public void enterStory() {
        this.state = 4;
        // IntroScene serves states 3 to 7, told apart only by the state field set just before
        // init.
        this.currentScreen = IntroScene.getInstance(this);
        this.currentScreen.init();
    }

    public void enterCgPan() {
        if (this.currentScreen != null) {
            this.currentScreen.releaseResources();
        }
        this.state = 6;
        this.currentScreen = IntroScene.getInstance(this);
        this.currentScreen.init();
        // Resources are released right after init while the screen stays current.
        this.currentScreen.releaseResources();
    }

    public void enterCgAnimation() {
        this.state = 7;
        this.currentScreen = IntroScene.getInstance(this);
        this.currentScreen.init();
        this.currentScreen.releaseResources();
    }

    public void enterLoading() {
        this.state = 3;
        this.currentScreen = IntroScene.getInstance(this);
        this.currentScreen.init();
        // repaint plus serviceRepaints paints this screen once before releaseResources, ahead of
        // the loop's own repaint later in the tick.
        this.repaint();
        this.serviceRepaints();
        this.currentScreen.releaseResources();
    }

    public void enterZoneLoading() {
        this.state = 5;
        this.currentScreen = IntroScene.getInstance(this);
        this.currentScreen.init();
        this.repaint();
        this.serviceRepaints();
        this.currentScreen.releaseResources();
    }

    public void enterGameScreen() {
        this.state = 2;
        // Switches to the game screen without releasing the current one or calling init.
        this.currentScreen = GameScreen.getInstance(this);
    }

    protected void paint(Graphics graphics) {
        // Clears the whole canvas with one color before the current screen draws over it.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setFont(font);
        if (this.currentScreen != null) {
            this.currentScreen.paint(graphics);
        }
    }

    protected void KEYPRESSED(int keyCode) {
        // Unmapped key codes give mask 0 and change nothing.
        int mask = keyCodeToMask(keyCode);
        synchronized (this) {
            // The lock keeps this OR from interleaving with updateKeys clearing the mask on the
            // game thread.
            pressedMask |= mask;
        }
        // The current screen also gets the mask at once, on the calling thread, outside the
        // per-tick latch.
        currentScreen.onKeyPressed(mask);
        GameScreen2.anyKeyPressed();
        GameScreen2.isPressed(mask);
        GameScreen2.isHeld(mask);
    }

    protected void KEYRELEASED(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        synchronized (this) {
            releasedMask |= mask;
        }
        currentScreen.onKeyReleased(mask);
    }

    // 每帧在 dispatchState 末尾调用，更新按键状态
    private synchronized void updateKeys() {
        // A key pressed and released within one tick leaves keysHeld clear but keysDown set, so
        // isPressed sees it for that tick; a key pressed in one tick stays in keysHeld until a
        // tick where its release is latched.
        keysDown = pressedMask;
        keysReleased = releasedMask;
        keysHeld |= pressedMask;
        keysHeld &= ~releasedMask;
        pressedMask = 0;
        releasedMask = 0;
    }

    public static boolean anyKeyPressed() {
        return keysDown != 0;
    }

    //按着不放的判断<按住>
    public static boolean isHeld(int mask) {
        return (keysHeld & mask) != 0;
    }
    //点一下的判断<单次>

    public static boolean isPressed(int mask) {
        return (keysDown & mask) != 0;
    }

    /**
     * keyCode 转键位掩码
     *
     * @param keyCode
     * @return
     */
    private static int keyCodeToMask(int keyCode) {
        // Each result is a distinct single bit, so masks can be ORed and tested with isPressed or
        // isHeld; each of the first five masks is reached from two key codes.
        switch (keyCode) {
            case -1:
            case 50:
                return 1;
            case -2:
            case 56:
                return 2;
            case -3:
            case 52:
                return 4;
            case -4:
            case 54:
                return 8;
            case -5:
            case 53:
                return 16;
            case -6:
                return 32;
            case -7:
                return 64;
            case 42:
                return 131072;
            case 35:
                return 262144;
            case 48:
                return 128;
            case 49:
                return 256;
            case 51:
                return 1024;
            case 55:
                return 16384;
            case 57:
                return 65536;
            default:
                return 0;
        }

    }

    public void startLoop() {
        this.running = true;
    }

    public void stopLoop() {
        this.running = false;
    }

    public void exitGame() {
        try {
            GameMIDlet.getInstance().notifyDestroyed();
        } catch (Exception ex) {
        }
    }

    public void run() {
        long t0 = 0L, t1 = 0L, t2 = 0L;
        // The loop ends when stopLoop clears running, and the MIDlet is then destroyed through
        // exitIfStopped.
        while (this.running) {
            // While hidden, nothing is updated or repainted until showNotify clears the flag.
            if (hidden) {
                continue;
            }
            long currentTimeMillis = System.currentTimeMillis();
            //分发状态并更新
            this.dispatchState();
            //请求重绘
            this.repaint();
            //立即完成重绘
            this.serviceRepaints();
            long elapsed = System.currentTimeMillis() - currentTimeMillis;
            // Sleeps only the remainder; a tick longer than frameDelay starts the next one at
            // once.
            if (elapsed < this.frameDelay) {
                try {
                    Thread.sleep(this.frameDelay - elapsed);
                } catch (InterruptedException ex) {
                }
            }

        }
        midlet.exitIfStopped();
    }

}
