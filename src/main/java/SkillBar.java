/*
 * Draws the in-game HUD on each paint call: a top-left panel with a number and two stat bars, a
 * bottom-left hotbar of four skill icons with cooldown overlays, a bottom-right panel and a line
 * of task hint text. Positions are fixed pixel offsets from the edges of game.host. Bar and
 * overlay sizes are scaled from RoleController stats and from the per-slot cooldown fields, which
 * are read here but never set here.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SkillBar
{
    GameScreen game;
    Image barBackground, buttonIcons, cooldownImage;
    int cooldown0, cooldown1, cooldown2, cooldown3, cooldown4; // progress dial over skills
    
    public SkillBar(GameScreen game)
    {
        this.game = game;
        
        loadImages();
    }
    
    /**
     * Called once from the constructor, so the three images are loaded before the first paint.
     */
    void loadImages()
    {
        barBackground = GraphicsUtil.loadImage("/ui/jiem.png");
        buttonIcons = GraphicsUtil.loadImage("/ui/JN.png");
        cooldownImage = GraphicsUtil.loadImage("/roleSkill/cd.png");
    }
    
    void paint(Graphics g)
    {
        // top left
        GraphicsUtil.drawSprite(g, barBackground, 0, 1, 0, 0, 88, 32);
        // x is 23 minus three pixels per digit, so a two-digit value starts at 17 and a
        // three-digit one at 14.
        GraphicsUtil.drawNumber(g, MenuScreen.numberNoffset, "".concat(String.valueOf(String.valueOf(RoleController.allStats[0]))), 23 - "".concat(String.valueOf(String.valueOf(RoleController.allStats[0]))).length() * 3, 26);
        
        // bottom left
        GraphicsUtil.drawSprite(g, barBackground, 0, game.host.getHeight() - 38, 0, 33, 88, 38);
        
        // hotbar
        for(byte slotIndex = 0; slotIndex < 4; slotIndex++)
            MenuScreen2.drawClippedFrame(g, buttonIcons, 6 + slotIndex * 18, game.host.getHeight() - 25, 16, 16, MenuScreen.forgeSlots[slotIndex]);
        
        // cooldown overlay
        if(MenuScreen.forgeSlots[0] != 6 && game.player.castingA)
        {
            // Clip height is cooldown0 times the image height divided by the slot's full cooldown,
            // so with a 16-pixel image, cooldown0 of 5 and a total of 10, only the top 8 rows are
            // drawn. The overlay sits one pixel right of and below its icon at 6 + i*18, and slot
            // value 6 gets no overlay.
            g.setClip(7, game.host.getHeight() - 24, cooldownImage.getWidth(), cooldown0 * cooldownImage.getHeight() / game.player.getCooldown(MenuScreen.forgeSlots[0]));
            g.drawImage(cooldownImage, 7, game.host.getHeight() - 24, 0);
            // Restores the full-screen clip so later drawing is not cut to the overlay rectangle.
            g.setClip(0, 0, game.host.getWidth(), game.host.getHeight());
        }
        
        if(MenuScreen.forgeSlots[1] != 6 && game.player.castingB)
        {
            g.setClip(25, game.host.getHeight() - 24, cooldownImage.getWidth(), cooldown1 * cooldownImage.getHeight() / game.player.getCooldown(MenuScreen.forgeSlots[1]));
            g.drawImage(cooldownImage, 25, game.host.getHeight() - 24, 0);
            g.setClip(0, 0, game.host.getWidth(), game.host.getHeight());
        }
        
        if(MenuScreen.forgeSlots[2] != 6 && game.player.castingC)
        {
            g.setClip(43, game.host.getHeight() - 24, cooldownImage.getWidth(), cooldown2 * cooldownImage.getHeight() / game.player.getCooldown(MenuScreen.forgeSlots[2]));
            g.drawImage(cooldownImage, 43, game.host.getHeight() - 24, 0);
            g.setClip(0, 0, game.host.getWidth(), game.host.getHeight());
        }
        
        if(MenuScreen.forgeSlots[3] != 6 && game.player.castingD)
        {
            g.setClip(61, game.host.getHeight() - 24, cooldownImage.getWidth(), cooldown3 * cooldownImage.getHeight() / game.player.getCooldown(MenuScreen.forgeSlots[3]));
            g.drawImage(cooldownImage, 61, game.host.getHeight() - 24, 0);
            g.setClip(0, 0, game.host.getWidth(), game.host.getHeight());
        }
        
        
        // status bars
        GraphicsUtil.drawSprite(g, barBackground, 32, 14, 0, 71, RoleController.allStats[10] * 51 / RoleController.maxMana, 10);
        // Bar lengths scale as stat * 56 / maxHealth and stat * 51 / maxMana with integer
        // division, so 30 of 60 health gives 28.
        GraphicsUtil.drawSprite(g, barBackground, 31, 7, 0, 81, RoleController.allStats[9] * 56 / RoleController.maxHealth, 9);
        
        // bottom right panel
        GraphicsUtil.drawSprite(g, barBackground, game.host.getWidth() - 45, game.host.getHeight() - 38, 1, 90, 45, 37);
        
        // task info
        g.setColor(255, 255, 255);
        // A y of screen height minus font height, with anchor 0 treated as TOP|LEFT, puts the text
        // on the bottom edge starting at x 90.
        g.drawString("按0键查看任务", 90, game.host.getHeight() - GameScreen.gameFont.getHeight(), 0);
    }
}
