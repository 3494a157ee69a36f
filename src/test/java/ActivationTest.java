/*
 * Uses JUnit to drive the emulated game through the Phone helper, which presses keys and reads
 * fields by dotted path. The tests check the SMS activation flow for New game and Continue.
 * Connection.sent records each message sent, and setAccepting decides whether sends succeed. Each
 * test gets a fresh phone at the main menu and stops it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** New game and Continue through the paid SMS activation, the intro and the loading screens. */
public class ActivationTest {

	@Before
	public void start() throws Exception {
		// Cleared first so the assertions count only this test's messages.
		Connection.sent.clear();
		Phone.start();
		Phone.toMainMenu();
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	static boolean shows(String text) throws Exception {
		// Joins the wrapped lines so that a text split across lines still matches.
		return String.join("", (String[]) Phone.get("MenuScreen2.wrappedLines")).contains(text);
	}

	@Test
	public void unpaidNewGameFailsBackToTheMenu() throws Exception {
		// New game opens the pay prompt, state 7.
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 7);
		Phone.waitUntil("the pay prompt", 2000, () -> shows("开启完整游戏需发送一条短信"));
		// With the connection refusing, sending leads to failure state 10 and then back to the
		// menu, with nothing recorded and the mode still 0.
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect("GameState.nextStateId", 10);
		Phone.waitUntil("the failure text", 2000, () -> shows("发送失败"));
		Phone.expect("GameState.nextStateId", 3);
		assertTrue(Connection.sent.isEmpty());
		assertEquals(0, Phone.num("MenuScreen2.selectedMode"));
		// refused at the prompt: the failure text, then the menu
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 7);
		// Declining with the right soft key also ends in 10 and then 3.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.expect("GameState.nextStateId", 10);
		Phone.expect("GameState.nextStateId", 3);
	}

	@Test
	public void continueWithoutSaveAsksToPay() throws Exception {
		// Down selects Continue, which also asks to pay when there is no save.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 7);
	}

	@Test
	public void paidNewGamePlaysTheIntroAndKeepsThePaidMode() throws Exception {
		// Sends now succeed: the prompts go 7 then 9, each sends one message, and the flow ends in
		// success state 12.
		Connection.setAccepting(true);
		Phone.press(Phone.FIRE);
		Phone.expect("GameState.nextStateId", 7);
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect("GameState.nextStateId", 9);
		Phone.waitUntil("the second prompt", 2000, () -> shows("再发送一条短信即可完成激活"));
		Phone.press(Phone.SOFT_LEFT);
		Phone.expect("GameState.nextStateId", 12);
		assertEquals(Arrays.asList("10661234:ZH01", "10661235:ZH02"), Connection.sent);
		Phone.waitUntil("the CG", 3000, () -> Phone.num("GameScreen2.instance.state") == 6);
		// Collects every subtitle shown until the state leaves 6.
		Set<Object> subtitles = Phone.watch("IntroScene.instance.subtitle", () -> Phone.num("GameScreen2.instance.state") != 6);
		Phone.waitUntil("the animation", 20000, () -> Phone.num("GameScreen2.instance.state") == 7);
		assertTrue(subtitles.toString(), subtitles.containsAll(Arrays.asList("在酷卡德可雪山顶峰", "世界最寒冷的地方", "最高荣誉的顶峰", "光辉之地", "这里存在着", "战士梦寐以求的东西")));
		Phone.expect("IntroScene.instance.subtitle", "你想要得到我的力量吗");
		Phone.waitUntil("the story", 20000, () -> Phone.num("GameScreen2.instance.state") == 4);
		int scrolled = Phone.num("IntroScene.instance.scrollY");
		Phone.waitUntil("the story scrolls", 2000, () -> Phone.num("IntroScene.instance.scrollY") > scrolled);
		// Collects each loading step until the game runs in state 2. At least three distinct steps
		// must appear.
		Set<Object> loading = Phone.watch("GameScreen.initStep", () -> Phone.num("GameScreen2.instance.state") == 2);
		Phone.pressUntil(Phone.FIRE, "the game", 10000, () -> Phone.num("GameScreen2.instance.state") == 2);
		Phone.expect("GameScreen.currentZone", 100);
		assertTrue(loading.toString(), loading.size() >= 3);
		assertEquals(2, Phone.num("MenuScreen2.selectedMode"));
		// the paid mode is in the "sms" record store: the next New game goes straight to the intro
		Phone.stop();
		// After a restart with start(true), New game reaches the CG without sending anything.
		Phone.start(true);
		Phone.toMainMenu();
		Connection.sent.clear();
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the CG", 3000, () -> Phone.num("GameScreen2.instance.state") == 6);
		assertTrue(Connection.sent.isEmpty());
	}
}
