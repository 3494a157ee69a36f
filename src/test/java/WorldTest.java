/*
 * Shares one game that toTown has brought to the town, running the tests in name order so each
 * picks up the player where the last left it. b_ ends at the east edge, and c_ walks from there
 * through an exit into zone 24. d_ reaches zone 21 and stands at the exit e_ then uses. Positions
 * are RoleController.originX and originY in world pixels, moved with held keys or walkTo. z_ runs
 * last because it loads every map in turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The world: the map, moving, zone exits, labels and the town's gates; one game from the town on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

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

	static int x() throws Exception {
		return Phone.num("RoleController.originX");
	}

	static int y() throws Exception {
		return Phone.num("RoleController.originY");
	}

	@Test
	public void a_townMapWithThePlayer() throws Exception {
		// The place toTown leaves the player: zone 20 at (480, 200) on a 37-column map.
		assertEquals(20, Phone.num("GameScreen.currentZone"));
		assertEquals(37, Phone.num("GameScreen.instance.currentMap.cols"));
		assertEquals(480, x());
		assertEquals(200, y());
		assertTrue(Phone.get("GameScreen.instance.shadowImage") != null);
	}

	@Test
	public void b_movingScrollsAndStopsAtEdgesAndTiles() throws Exception {
		// Moving left must also scroll the view, so the scroller's x offset must drop below its
		// earlier value.
		int offset = Phone.num("TileScroller.offsetX");
		Phone.hold(Phone.LEFT, 800);
		assertTrue(x() < 480);
		Phone.waitUntil("the map scrolls back", 3000, () -> Phone.num("TileScroller.offsetX") < offset);
		int before = x();
		// The digit '6' moves right as RIGHT does.
		Phone.hold('6', 400);
		assertTrue(x() > before);
		// row 0 of the map is not walkable: walking up stops below it
		Phone.hold(Phone.UP, 3000);
		int top = y();
		// A 3 s hold UP reaches the top; y must land from 16 to 39, and a further hold must not
		// change it.
		assertTrue("" + top, top >= 16 && top < 40);
		Phone.hold(Phone.UP, 500);
		assertEquals(top, y());
		// the east edge, where the level-30 gate says 等级不足
		Phone.walkTo(600, top);
		// walkTo gives up once a step leaves the position unchanged, so x + 15 must not pass 592.
		assertTrue(x() + 15 <= 592);
		Phone.waitUntil("the level note", 3000, () -> "等级不足".equals(Phone.get("GameScreen.instance.questHud.questText")));
		assertEquals(6, Phone.num("GameScreen.instance.menuState"));
	}

	@Test
	public void c_exitLoadsTheNextZoneAtItsEntry() throws Exception {
		Phone.walkTo(228, 280);
		// Both watchers start before the hold so they sample every value the transition passes
		// through, until zone 24 is current.
		Set<Object> steps = Phone.watch("GameScreen.transitionStep", () -> Phone.num("GameScreen.currentZone") == 24);
		Set<Object> states = Phone.watch("GameScreen2.instance.state", () -> Phone.num("GameScreen.currentZone") == 24);
		Phone.hold(Phone.DOWN, 1500);
		Phone.waitUntil("city 5", 5000, () -> Phone.num("GameScreen.currentZone") == 24 && Phone.num("GameScreen.transitionStep") == 100);
		assertEquals(190, x());
		assertEquals(125, y());
		// The set holds the boxed values as read, so the check uses (byte) 5; an Integer 5 is not
		// equal to a Byte.
		assertTrue(states.toString(), states.contains((byte) 5));
		assertTrue(steps.toString(), steps.contains(100));
	}

	@Test
	public void d_zoneNameFadesInAtAnExit() throws Exception {
		Phone.walkTo(190, 200);
		// Short LEFT holds repeat until zone 21 is current, and the player arrives with x above
		// 360 and at most 387.
		Phone.waitUntil("city 2", 8000, () -> {
			Phone.hold(Phone.LEFT, 200);
			return Phone.num("GameScreen.currentZone") == 21;
		});
		assertTrue("" + x(), x() > 360 && x() <= 387);
		Phone.walkTo(387, 120);
		Phone.expect("GameScreen.instance.labelText", "爱格森林路径");
		// Standing at that exit brings the zone name up with labelFade and pendingAction both at
		// 10.
		Phone.expect("GameScreen.instance.labelFade", 10);
		Phone.expect("GameScreen.instance.pendingAction", 10);
	}

	@Test
	public void e_gateAsksToUnlockAndOpensWhenPaid() throws Exception {
		// FIRE at the exit d_ left the player on opens the unlock prompt, menuState 1.
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.menuState", 1);
		Phone.expect("GameScreen.instance.questHud.questText", "开启全部区域需发送一条短信验证,信息费2元,是否发送?");
		// With the SMS gateway refusing, the send fails and the prompt stays open; SOFT_RIGHT then
		// leaves it (menuState 0).
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitUntil("验证失败", 3000, () -> "验证失败".equals(Phone.get("GameScreen.instance.questHud.questText")));
		Phone.expect("GameScreen.instance.menuState", 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitUntil("退出验证", 3000, () -> "退出验证".equals(Phone.get("GameScreen.instance.questHud.questText")));
		Phone.expect("GameScreen.instance.menuState", 0);
		Phone.press(Phone.FIRE);
		Phone.expect("GameScreen.instance.menuState", 1);
		// The gateway accepts only for this send. The unlock sets autoMode to 1 and writes a save,
		// and FIRE then leads into zone 30.
		Connection.setAccepting(true);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitUntil("unlocked", 3000, () -> Phone.num("GameScreen.autoMode") == 1);
		Connection.setAccepting(false);
		assertTrue((Boolean) Phone.call("GameScreen.instance.saveManager", "hasPlayerRecord"));
		Phone.pressUntil(Phone.FIRE, "the forest", 5000, () -> Phone.num("GameScreen.currentZone") == 30);
		// unlocked, the south gate of city 5 still needs level 10
		Phone.call("GameScreen.instance", "enterZoneWithLoading", 26, 203, 24, 0, false);
		assertTrue(Phone.stats()[0] < 10);
		Phone.walkTo(190, 310);
		Phone.expect("GameScreen.instance.menuState", 6);
		assertEquals(24, Phone.num("GameScreen.currentZone"));
	}

	@Test
	public void z_everyMapLoads() throws Exception {
		// Twelve ids each from 0, 30, 50, 70 and 82, plus eight from 20, make the 68 zones.
		int[] zones = new int[68];
		int n = 0;
		for (int z : new int[] { 0, 20, 30, 50, 70, 82 }) {
			for (int i = 0; i < (z == 20 ? 8 : 12); i++) {
				zones[n++] = z + i;
			}
		}
		((java.util.Vector) Phone.get("GameScreen.instance.sprites")).removeAllElements();
		for (int zone : zones) {
			Object before = Phone.get("GameScreen.instance.currentMap");
			Phone.call("GameScreen.instance", "loadMap", zone);
			// Each load must build a new map object with 37 columns and a height of at least 320
			// px, the screen height Phone.start gives the device.
			assertTrue(before != Phone.get("GameScreen.instance.currentMap"));
			assertEquals("zone " + zone, 37, Phone.num("GameScreen.instance.currentMap.cols"));
			assertTrue("zone " + zone, Phone.num("TileMap.pixelHeight") >= 320);
		}
	}
}
