import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator (headless), presses its keys and reads its state.
 * The game's classes live in the emulator's MIDlet class loader, so they are reached by reflection.
 */
public class Phone {

	/**
	 * Handset key codes are negative. Digit keys go through press and hold as their characters, so
	 * '0' sends 48.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Set by start and cleared by stop. Every reflective lookup goes through it, so cls, get and
	 * set only work while a game runs.
	 */
	static ClassLoader loader;

	/** Starts GameMIDlet in the emulator with empty record stores and waits until it runs. */
	public static void start() throws Exception {
		start(false);
	}

	/** Starts GameMIDlet; the record stores (saves) of an earlier start are kept when asked. */
	public static void start(boolean keepRecords) throws Exception {
		// With file record stores the saves live as files here, and deleting them gives a first
		// start.
		File[] stores = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (int i = 0; !keepRecords && stores != null && i < stores.length; i++) {
			delete(stores[i]);
		}
		// Paid messages are refused unless a test turns acceptance on around a payment.
		org.microemu.cldc.sms.Connection.setAccepting(false);
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "GameMIDlet" });
		// Headless.main can return before the MIDlet is current, hence the wait.
		waitUntil("the MIDlet starts", 20000, () -> MIDletBridge.getCurrentMIDlet() != null);
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// The test's own class loader cannot see the game classes.
		loader = midlet.getClass().getClassLoader();
	}

	/** Ends the game the way its Exit does, if it still runs. */
	public static void stop() throws Exception {
		// A game already ended by its own Exit leaves no instance, so there is nothing to stop.
		if (loader != null && get("GameScreen2.instance") != null) {
			cls("GameScreen2").getMethod("stopLoop").invoke(get("GameScreen2.instance"));
			// Gives the loop time to end before a following start.
			Thread.sleep(300);
		}
		loader = null;
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		// config2.xml survives, and so does any directory still holding it, since File.delete does
		// not remove a non-empty directory.
		if (!f.getName().equals("config2.xml")) {
			f.delete();
		}
	}

	/** From a fresh start to the title's main menu, music off. */
	public static void toMainMenu() throws Exception {
		// State 0 with a menu screen is the music prompt, 6 is the title and 3 is the main menu.
		waitUntil("the music prompt", 20000, () -> num("GameState.nextStateId") == 0 && get("MenuScreen2.instance") != null);
		// SOFT_RIGHT answers the prompt with music off.
		pressUntil(SOFT_RIGHT, "the title", 10000, () -> num("GameState.nextStateId") == 6);
		// FIRE is pressed only once the hint shows, at stage 8 or more.
		waitUntil("the blinking hint", 15000, () -> num("MenuScreen2.instance.stage") >= 8);
		pressUntil(FIRE, "the main menu", 5000, () -> num("GameState.nextStateId") == 3);
	}

	/** From the main menu, New game through both paid messages (the gateway set to accept) into the game. */
	public static void newGamePaid() throws Exception {
		// Both pay prompts need the gateway to accept. It is turned off again once in the game.
		org.microemu.cldc.sms.Connection.setAccepting(true);
		pressUntil(FIRE, "pay prompt 1", 5000, () -> num("GameState.nextStateId") == 7);
		pressUntil(SOFT_LEFT, "pay prompt 2", 5000, () -> num("GameState.nextStateId") == 9);
		// State 6 is the intro, 4 the story and 2 play. initStep 100 marks the game fully set up.
		pressUntil(SOFT_LEFT, "the intro", 10000, () -> num("GameScreen2.instance.state") == 6);
		waitUntil("the story", 40000, () -> num("GameScreen2.instance.state") == 4);
		pressUntil(FIRE, "the game", 20000, () -> num("GameScreen2.instance.state") == 2 && num("GameScreen.initStep") == 100);
		org.microemu.cldc.sms.Connection.setAccepting(false);
	}

	/** From the main menu through the prologue to the town (the prologue boss is set to half health to save time). */
	public static void toTown() throws Exception {
		newGamePaid();
		// At most 400 rounds. Zone 20 is the town, and 100 and 101 are the two prologue passages,
		// walked right and down.
		for (int i = 0; i < 400 && num("GameScreen.currentZone") != 20; i++) {
			int zone = num("GameScreen.currentZone");
			// Open dialogs are paged first, since the game waits while one is open.
			if ((Boolean) get("GameScreen.instance.dialog.dialogOpen")) {
				press(FIRE);
			} else if (zone == 100) {
				hold(RIGHT, 300);
			} else if (zone == 101) {
				hold(DOWN, 300);
			} else {
				Object boss = enemy(0);
				// At stage 100 with the boss present, 100500 HP is the half-health value that
				// starts the scripted end of the prologue.
				if (num("CharacterData.questStage") == 100 && boss != null) {
					field(boss.getClass(), "hp").set(boss, 100500);
				}
				press(FIRE);
			}
		}
		waitUntil("the town", 10000, () -> num("GameScreen.currentZone") == 20 && num("GameScreen2.instance.state") == 2);
	}

	/** Walks the player (4 px a tick) until it stands within 4 px of the world point, or can go no further. */
	public static void walkTo(int x, int y) throws Exception {
		// Moves along x first, then y. Hold time is 10 ms per pixel capped at 1 s, so dx = 50
		// gives 500 ms.
		for (int i = 0; i < 60; i++) {
			int dx = x - num("RoleController.originX");
			int dy = y - num("RoleController.originY");
			if (Math.abs(dx) < 4 && Math.abs(dy) < 4) {
				return;
			}
			// Packs the position for the stuck check, e.g. (480, 200) gives 480200. y must stay
			// below 1000 for this to tell positions apart.
			int before = num("RoleController.originX") * 1000 + num("RoleController.originY");
			if (Math.abs(dx) >= 4) {
				hold(dx > 0 ? RIGHT : LEFT, Math.min(1000, Math.abs(dx) * 10));
			} else {
				hold(dy > 0 ? DOWN : UP, Math.min(1000, Math.abs(dy) * 10));
			}
			// Gives up when a hold after the first round moved nothing while one axis is already
			// within reach.
			if (before == num("RoleController.originX") * 1000 + num("RoleController.originY") && i > 0
					&& (Math.abs(dx) < 4 || Math.abs(dy) < 4)) {
				return;
			}
		}
	}

	/** Records the distinct values a path takes while the game runs, until stopped. */
	public static Set<Object> watch(String path, Callable<Boolean> until) throws Exception {
		// The caller reads the set while the thread still adds to it. First-seen order is kept.
		Set<Object> seen = new LinkedHashSet<>();
		Thread t = new Thread(() -> {
			try {
				// A failing read is skipped. A throwing condition ends the watch without notice.
				while (!until.call()) {
					try {
						seen.add(get(path));
					} catch (Exception e) {
					}
					Thread.sleep(1);
				}
			} catch (Exception e) {
			}
		});
		t.start();
		return seen;
	}

	/** The i-th enemy of the zone, or null. */
	public static Object enemy(int i) throws Exception {
		java.util.Vector sprites = (java.util.Vector) get("GameScreen.instance.sprites");
		return i < sprites.size() ? sprites.elementAt(i) : null;
	}

	/** Calls a method of the object at the path (or a static one of the class). */
	public static Object call(String path, String method, Object... args) throws Exception {
		// A name without a dot is a class, and the method is then called statically.
		Object target = path.indexOf('.') < 0 ? null : get(path);
		Class<?> c = target == null ? cls(path) : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
				// Only the name and the argument count pick the method, subclass first, so
				// overloads with equal counts are not told apart.
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Presses a key again and again until the condition holds. */
	public static void pressUntil(int keyCode, String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Presses before checking, so the key goes at least once. A round takes about 320 ms.
			press(keyCode);
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException | ReflectiveOperationException e) {
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out pressing " + keyCode + " until " + what);
	}

	/** A press and release of one key, as the handset sends them. */
	public static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		// The 60 ms gaps let the game loop see the press and the release as separate events.
		Thread.sleep(60);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(60);
	}

	/** Holds a key down for the given time. */
	public static void hold(int keyCode, long ms) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(ms);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(60);
	}

	/** A game class, as the emulator loaded it. */
	public static Class<?> cls(String name) throws Exception {
		return Class.forName(name, true, loader);
	}

	/** Reads a dotted path of fields, starting at a class's static field: "GameScreen.instance.player.state". */
	public static Object get(String path) throws Exception {
		String[] names = path.split("\\.");
		Class<?> c = cls(names[0]);
		Object value = null;
		// The first name is a class, and the next is read as its static field. Each later name is
		// looked up on the runtime class of the previous value. A single name returns null, and a
		// null halfway throws, which the wait loops treat as not yet.
		for (int i = 1; i < names.length; i++) {
			Field f = field(c, names[i]);
			value = f.get(value);
			if (i < names.length - 1) {
				c = value.getClass();
			}
		}
		return value;
	}

	/** The player's stats (RoleController.allStats: [0] level, [9] HP, [10] MP, [11] EXP, [17..22] skill levels). */
	public static int[] stats() throws Exception {
		return (int[]) get("RoleController.allStats");
	}

	public static int num(String path) throws Exception {
		// Any Number width is accepted, such as the byte state fields.
		return ((Number) get(path)).intValue();
	}

	/** Sets a field at the end of a dotted path. */
	public static void set(String path, Object newValue) throws Exception {
		int dot = path.lastIndexOf('.');
		String owner = path.substring(0, dot);
		// Field.set unwraps and widens but never narrows, so a byte field needs a Byte. That is
		// why the tests use (byte) casts.
		Object target = owner.indexOf('.') < 0 ? null : get(owner);
		Class<?> c = target == null ? cls(owner) : target.getClass();
		field(c, path.substring(dot + 1)).set(target, newValue);
	}

	static Field field(Class<?> c, String name) throws Exception {
		// Walks up the superclasses so inherited and private fields are found.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Waits until the field at the path has the value. */
	public static void expect(String path, Object value) throws Exception {
		// Integer expectations go through num so they also match byte or short fields. Anything
		// else must equal the raw value.
		waitUntil(path + " == " + value, 3000, () -> value.equals(value instanceof Integer ? (Object) num(path) : get(path)));
	}

	public static void waitUntil(String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
				// Only runtime and reflection errors count as not yet. Other checked exceptions
				// and assertion failures end the wait at once.
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException | ReflectiveOperationException e) {
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting until " + what);
	}
}
