package bratarex.framework.storyTK.component.hit;

import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.tmpl.Hit;

/**
 * 
 * @ClassName: CloseHit
 * @Description: 近打类
 * 
 */
public class CloseHit extends Hit {

    // 动作帧动画
    private FrameAnimation actionFrame = null;

    /**
     * The action frame is owned by this hit and is destroyed along with it.
     */
    public CloseHit(Sprite actOwner, FrameAnimation actionFrame) {
        super(actOwner);
        this.actionFrame = actionFrame;
    }

    /**
     * Ignores the hit-area arguments and probes a single adjacent cell based on the owner's
     * facing, passing the owner so the scene can leave it out of the collision result.
     */
    @Override
    protected Sprite[] getHitTargetSprites(Sprite actionOwner, int hitAreaLeft,
            int hitAreaTop, int hitAreaWidth, int hitAreaHeight) {
        // 按朝向取相邻站位上的精灵
        switch (this.getActionOwner().getCurrentDirection()) {
        // Direction codes map to the neighbouring stand cell one stand size away: 1 is +Y, 2 is
        // -X, 3 is +X, 4 is -Y, 5 to 8 are the diagonals. For example, with stand size 32 at (64,
        // 64), direction 5 probes (32, 96).
        case 1:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        case 2:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY(), this.getActionOwner()).toArray(new Sprite[0]);
        case 3:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY(), this.getActionOwner()).toArray(new Sprite[0]);
        case 4:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        case 5:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        case 6:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        case 7:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        case 8:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        // Any direction outside 1 to 8 returns null rather than an empty array, so callers must
        // handle a null target list.
        default:
            return null;
        }
    }

    /**
     * Close hits strike a neighbouring cell, not a point, so no target point is supplied.
     */
    @Override
    protected TargetPoint getHitTargetPoint(Sprite actionOwner) {
        return null;
    }

    /**
     * The action frame is moved to the owner's current position each time it is fetched, so it
     * follows an owner that has moved since construction.
     */
    @Override
    protected FrameAnimation getOwnerPerformentsFrame() {
        actionFrame.setLocation(getActionOwner().getX(), getActionOwner()
                .getY());
        return actionFrame;
    }

    /**
     * Releases the action frame after the base cleanup; a null frame is skipped.
     */
    public void destroy() {
        super.destroy();
        if (this.actionFrame != null) {
            this.actionFrame.destroy();
        }
    }
}
