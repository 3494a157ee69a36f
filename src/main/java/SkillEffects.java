/*
 * Draws the effect animation that matches the player's current skill state over the scene.
 * loadEffects loads three animations. paint picks one by game.player.state and draws it at
 * RoleController's camera position, with the sequence and frame held in this object's per-effect
 * fields.
 */
import javax.microedition.lcdui.Graphics;

public class SkillEffects {
    GameScreen game;

    Animation dajxiaoAnim = null;
    int dajxiaoSeq;
    int dajxiaoFrame;
    Animation skill23Anim = null;
    int skill23Seq;
    int skill23Frame;
    Animation skill25Anim = null;
    int skill25Seq;
    int skill25Frame;
    Animation skill26Anim = null;
    int skill26Seq;
    int skill26Frame;
    Animation skill28Anim = null;
    int skill28Seq;
    int skill28Frame;
    Animation cyAnim = null;
    int cySeq;
    int cyFrame;
    Rect box;

    public SkillEffects(GameScreen game) {
        this.game = game;
    }

    public void loadEffects() {
        try {
            // Animation catches its own read failures, so a missing file leaves a non-null
            // Animation with null arrays rather than reaching this catch.
            this.dajxiaoAnim = new Animation("/effect/dajxiaog.ani");
            this.skill25Anim = new Animation("/roleSkill/XC.ani");
            this.cyAnim = new Animation("/effect/CY.ani");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void paint(Graphics graphics) {
        switch (this.game.player.state) {
            // State 27 falls through and draws the same effect as 25.
            case 27:

            case 25:
                if (this.skill25Anim != null) {
                    this.skill25Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill25Seq, this.skill25Frame);
                }
                break;
            case 28:
                if (this.skill28Anim != null) {
                    this.skill28Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill28Seq, this.skill28Frame);
                }
                break;
            case 26:
                if (this.skill26Anim != null) {
                    this.skill26Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill26Seq, this.skill26Frame);
                }
                break;
            case 23:
                // This case tests the loaded arrays rather than the reference, which catches an
                // Animation whose load failed and left sequenceFrames null.
                if (this.skill23Anim.sequenceFrames != null) {
                    this.skill23Anim.draw(graphics, RoleController.cameraX, RoleController.cameraY, this.skill23Seq, this.skill23Frame);
                }
                break;
            default:
                break;
        }
    }
    
}
