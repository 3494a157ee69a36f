import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator (headless), presses its keys and reads its state.
 * The game's classes live in the emulator's MIDlet class loader, so they are reached by reflection.
 */
public class Phone {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static ClassLoader loader;

	/** Starts GameMIDlet in the emulator and waits until it runs. */
	public static void start() throws Exception {
		Headless.main(new String[] { "GameMIDlet" });
		waitUntil("the MIDlet starts", 20000, () -> MIDletBridge.getCurrentMIDlet() != null);
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
	}

	/** A press and release of one key, as the handset sends them. */
	public static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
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
		for (int i = 1; i < names.length; i++) {
			Field f = field(c, names[i]);
			value = f.get(value);
			if (i < names.length - 1) {
				c = value.getClass();
			}
		}
		return value;
	}

	public static int num(String path) throws Exception {
		return ((Number) get(path)).intValue();
	}

	/** Sets a field at the end of a dotted path. */
	public static void set(String path, Object newValue) throws Exception {
		int dot = path.lastIndexOf('.');
		String owner = path.substring(0, dot);
		Object target = owner.indexOf('.') < 0 ? null : get(owner);
		Class<?> c = target == null ? cls(owner) : target.getClass();
		field(c, path.substring(dot + 1)).set(target, newValue);
	}

	static Field field(Class<?> c, String name) throws Exception {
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

	public static void waitUntil(String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			try {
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
