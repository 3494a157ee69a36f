/*
 * Each test starts a fresh game before it and stops it after. The title flow is driven with key
 * presses, checking GameState.nextStateId and the menu fields: 0 is the music prompt, 6 the title,
 * 3 the main menu, and 4, 16 and 15 are screens reached from it. Music choices are checked through
 * SoundPlayer.player, and the more-games entry through the emulator's message listener.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Start-up and the title menu. */
public class TitleMenuTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	int menuState() throws Exception {
		return Phone.num("GameState.nextStateId");
	}

	@Test
	public void logosThenMusicPrompt() throws Exception {
		// tt.txt logo:0 — the second logo on white, then the first on orange, then the music prompt
		Phone.waitUntil("the white logo", 5000, () -> Phone.num("LogoScene.instance.phase") == 0);
		Phone.waitUntil("the orange logo", 8000, () -> Phone.num("LogoScene.instance.phase") == 1);
		// The prompt is up when the current screen is the MenuScreen2 instance itself, compared by
		// reference.
		Phone.waitUntil("the music prompt", 8000, () -> Phone.get("GameScreen2.instance.currentScreen") == Phone.get("MenuScreen2.instance"));
		Phone.expect("GameState.nextStateId", 0);
	}

	@Test
	public void musicYesStartsTheMenuTrack() throws Exception {
		Phone.waitUntil("the music prompt", 20000, () -> menuState() == 0 && Phone.get("MenuScreen2.instance") != null);
		// SOFT_LEFT at the prompt turns music on; the menu track must then reach STARTED within 3
		// s.
		Phone.pressUntil(Phone.SOFT_LEFT, "the title", 5000, () -> menuState() == 6);
		Phone.waitUntil("the menu track plays", 3000, () -> ((Player) Phone.get("SoundPlayer.player")).getState() == Player.STARTED);
		Phone.waitUntil("the blinking hint", 15000, () -> "按5键进入游戏".equals(Phone.get("MenuScreen2.instance.message")));
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 3);
	}

	@Test
	public void musicNoWithFive() throws Exception {
		Phone.waitUntil("the music prompt", 20000, () -> menuState() == 0 && Phone.get("MenuScreen2.instance") != null);
		Phone.pressUntil(Phone.FIRE, "the title", 5000, () -> menuState() == 6);
		// Leaving music off creates no player at all.
		assertNull(Phone.get("SoundPlayer.player"));
	}

	@Test
	public void cursorWrapsOverEveryEntry() throws Exception {
		Phone.toMainMenu();
		Phone.press(Phone.UP);
		// UP from entry 0 wraps to 6, so the menu has entries 0 to 6. The keys '8' and '2' move
		// the cursor as DOWN and UP do.
		Phone.expect("MenuScreen2.instance.menuIndex", 6);
		Phone.press(Phone.DOWN);
		Phone.expect("MenuScreen2.instance.menuIndex", 0);
		Phone.press('8');
		Phone.expect("MenuScreen2.instance.menuIndex", 1);
		Phone.press('2');
		Phone.expect("MenuScreen2.instance.menuIndex", 0);
	}

	@Test
	public void soundChooserStartsAndStopsThePlayer() throws Exception {
		Phone.toMainMenu();
		// Entry 2 opens state 4. Its first choice starts the track and returns to the menu, and
		// its second stops it and clears the player.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 4);
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 3);
		Phone.waitUntil("the menu track plays", 3000, () -> ((Player) Phone.get("SoundPlayer.player")).getState() == Player.STARTED);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 3);
		Phone.waitUntil("the player stops", 3000, () -> Phone.get("SoundPlayer.player") == null);
	}

	@Test
	public void helpAndAboutShowTheirTexts() throws Exception {
		Phone.toMainMenu();
		// Entry 3 opens the help text (state 16). After SOFT_RIGHT the cursor is still on 3, so
		// one DOWN reaches entry 4 (state 15).
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 16);
		Phone.waitUntil("the help text", 2000, () -> Arrays.asList((String[]) Phone.get("MenuScreen2.wrappedLines")).contains("5键攻击"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect("GameState.nextStateId", 3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 15);
		Phone.waitUntil("the about text", 2000, () -> Arrays.asList((String[]) Phone.get("MenuScreen2.wrappedLines")).contains("版本1.0"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect("GameState.nextStateId", 3);
	}

	@Test
	public void moreGamesRequestsTheUrl() throws Exception {
		Vector messages = new Vector();
		// Collects the text of each emulator message; the page request made by the menu shows up
		// among them.
		Message.addListener((level, title, text, e) -> messages.add(text));
		Phone.toMainMenu();
		// Two UPs from entry 0 go to 6, then 5.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the request", 3000, () -> messages.toString().contains("http://localhost/"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.toMainMenu();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// running false shows the loop ended. The bridge then reports a different current MIDlet,
		// while GameMIDlet.instance still holds the old one.
		Phone.waitUntil("the loop ends", 3000, () -> !((Boolean) Phone.get("GameScreen2.instance.running")));
		Phone.waitUntil("the MIDlet is destroyed", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertTrue(Phone.get("GameMIDlet.instance") == midlet);
	}
}
