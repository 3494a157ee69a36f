import org.junit.Test;
public class DbgScratchTest {
	static void p(String s) throws Exception {
		System.out.println("DBG " + s + " x=" + Phone.num("RoleController.originX") + " y=" + Phone.num("RoleController.originY") + " st=" + Phone.num("GameScreen.instance.player.state") + " hp=" + ((int[]) Phone.get("RoleController.allStats"))[9] + " enemies=" + ((java.util.Vector) Phone.get("GameScreen.instance.sprites")).size() + " zone=" + Phone.num("GameScreen.currentZone") + " stage=" + Phone.num("CharacterData.questStage") + " dlg=" + Phone.get("GameScreen.instance.dialog.dialogOpen") + " sc=" + Phone.num("GameScreen.screenMode") + (((java.util.Vector) Phone.get("GameScreen.instance.sprites")).size() > 0 ? " e0=" + e0() : ""));
	}
	static String e0() throws Exception {
		Object e = ((java.util.Vector) Phone.get("GameScreen.instance.sprites")).elementAt(0);
		StringBuilder b = new StringBuilder();
		for (String f : new String[] {"state","hp","posX","posY","worldX","worldY","typeId","frameIndex","flip"}) b.append(f+"="+Phone.field(e.getClass(), f).get(e)+",");
		return b.toString();
	}
	@Test
	public void run() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.newGamePaid();
		for (int i = 0; i < 200 && Phone.num("GameScreen.currentZone") != 20; i++) {
			int zone = Phone.num("GameScreen.currentZone");
			boolean dlg = (Boolean) Phone.get("GameScreen.instance.dialog.dialogOpen");
			if (dlg) Phone.press(Phone.FIRE);
			else if (zone == 100) Phone.hold(Phone.RIGHT, 400);
			else if (zone == 101) Phone.hold(Phone.DOWN, 400);
			else { if (i == 30) { Object e = ((java.util.Vector) Phone.get("GameScreen.instance.sprites")).elementAt(0); Phone.field(e.getClass(), "hp").set(e, 100500); } Phone.press(Phone.FIRE); }
			if (Phone.num("GameScreen.screenMode") == 1) Phone.press('1');
			if (i % 4 == 0) p("" + i);
		}
	}
}
