/*
 * Implements a melee hit that can only strike the cell directly next to its owner, in the
 * direction the owner faces. It overrides three Hit hooks. getHitTargetSprites ignores the area it
 * is given and asks the owner's scene for the sprites colliding with a single probe point.
 * getHitTargetPoint supplies no point. getOwnerPerformentsFrame moves the owner's action animation
 * onto the owner before handing it back. The animation passed to the constructor is kept for the
 * hit's lifetime and is destroyed together with the hit.
 */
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
     * Keeps a reference to the caller's FrameAnimation, not a copy, so the caller's object is the
     * one this hit repositions and later destroys.
     */
    public CloseHit(Sprite actOwner, FrameAnimation actionFrame) {
        super(actOwner);
        this.actionFrame = actionFrame;
    }

    /**
     * Every case builds the probe from the owner's stand point, which is its X and Y plus its
     * stand-area offset, shifted by one scene stand size on each moving axis. The owner is passed
     * as the third argument of getCollideSprites. hitAreaLeft, hitAreaTop, hitAreaWidth and
     * hitAreaHeight are never read.
     */
    @Override
    protected Sprite[] getHitTargetSprites(Sprite actionOwner, int hitAreaLeft,
            int hitAreaTop, int hitAreaWidth, int hitAreaHeight) {
        // 按朝向取相邻站位上的精灵
        switch (this.getActionOwner().getCurrentDirection()) {
        // Each direction maps to the neighbouring stand cell one stand size away: DOWN is +Y,
        // LEFT is -X, RIGHT is +X, UP is -Y, and the diagonals combine them. For example, with
        // stand size 32 at (64, 64), DOWN_LEFT probes (32, 96).
        case Sprite.Directions.DOWN:
            // toArray(new Sprite[0]) sizes the result to the collision list, so an empty neighbour
            // cell gives an empty array rather than null.
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        case Sprite.Directions.LEFT:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY(), this.getActionOwner()).toArray(new Sprite[0]);
        case Sprite.Directions.RIGHT:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX()
                                    + this.getActionOwner().getScene()
                                            .getStandSize(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY(), this.getActionOwner()).toArray(new Sprite[0]);
        case Sprite.Directions.UP:
            return this
                    .getActionOwner()
                    .getScene()
                    .getCollideSprites(
                            this.getActionOwner().getX() + this.getActionOwner().getStandAreaPositionX(),
                            this.getActionOwner().getY() + this.getActionOwner().getStandAreaPositionY()
                                    - this.getActionOwner().getScene()
                                            .getStandSize(), this.getActionOwner()).toArray(new Sprite[0]);
        // Diagonal probes move on both axes at once, so the target is the corner cell rather than
        // a cell sharing an edge with the owner.
        case Sprite.Directions.DOWN_LEFT:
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
        case Sprite.Directions.DOWN_RIGHT:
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
        case Sprite.Directions.UP_LEFT:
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
        case Sprite.Directions.UP_RIGHT:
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
        // Any other direction returns null rather than an empty array, so callers must
        // handle a null target list.
        default:
            return null;
        }
    }

    /**
     * A close hit has no point to aim at, so this hook returns null unconditionally; its targets
     * come only from the neighbour-cell lookup above.
     */
    @Override
    protected TargetPoint getHitTargetPoint(Sprite actionOwner) {
        return null;
    }

    /**
     * The frame is moved to the owner's X and Y on every call, so the action animation follows the
     * owner if it has moved since the last call. actionFrame must be set here, because it is
     * dereferenced without a null check.
     */
    @Override
    protected FrameAnimation getOwnerPerformentsFrame() {
        actionFrame.setLocation(getActionOwner().getX(), getActionOwner()
                .getY());
        return actionFrame;
    }

    /**
     * Hit releases its own resources first, then the held action animation is destroyed. The null
     * check lets a hit built with a null frame still be destroyed.
     */
    public void destroy() {
        super.destroy();
        if (this.actionFrame != null) {
            this.actionFrame.destroy();
        }
    }
}
