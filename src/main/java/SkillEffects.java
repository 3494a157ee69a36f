import javax.microedition.lcdui.Graphics;

public class SkillEffects {
    GameScreen game;

    Animation dajxiaoAnim = null;
    int dajxiaoX;
    int dajxiaoY;
    Animation skill23Anim = null;
    int skill23X;
    int skill23Y;
    Animation skill25Anim = null;
    int skill25X;
    int skill25Y;
    Animation skill26Anim = null;
    int skill26X;
    int skill26Y;
    Animation skill28Anim = null;
    int skill28X;
    int skill28Y;
    Animation cyAnim = null;
    int effectCharX;
    int cyX;
    Rect box;
    int effectElseX;
    int effectCaseX;
    int effectVoidX;
    int cyY;

    public SkillEffects(GameScreen game) {
        this.game = game;
    }

    public void loadEffects() {
        try {
            this.dajxiaoAnim = new Animation("/effect/dajxiaog.ani");
            this.skill25Anim = new Animation("/roleSkill/XC.ani");
            this.cyAnim = new Animation("/effect/CY.ani");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void paint(Graphics graphics) {
        switch (this.game.player.state) {
            case 27:

            case 25:
                if (this.skill25Anim != null) {
                    this.skill25Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill25X, this.skill25Y);
                }
                break;
            case 28:
                if (this.skill28Anim != null) {
                    this.skill28Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill28X, this.skill28Y);
                }
                break;
            case 26:
                if (this.skill26Anim != null) {
                    this.skill26Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill26X, this.skill26Y);
                }
                break;
            case 23:
                if (this.skill23Anim.sequenceFrames != null) {
                    this.skill23Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill23X, this.skill23Y);
                }
                break;
            default:
                break;
        }
    }
    
}
