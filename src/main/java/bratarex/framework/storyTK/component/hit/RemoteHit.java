/*
 * Implements a ranged hit aimed at a point. takeAction(int x, int y) writes the aim into the
 * shared TargetPoint and then runs the Hit base's takeAction, which can read that point back
 * through getHitTargetPoint. The track animation goes to the base through setTrackHit, and this
 * hit supplies no target sprites.
 */
package bratarex.framework.storyTK.component.hit;

import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.component.TrackAnimation;
import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.tmpl.Hit;

/**
 * 
 * @ClassName: RemoteHit
 * @Description: 远打类
 * 
 */
public class RemoteHit extends Hit {

    // 角色动作帧动画
    private FrameAnimation ownerActionFrame = null;
    /**
     * The same object is reused for every shot and returned as is, so it holds the last aim given;
     * before any aimed call it is (0, 0).
     */
    private TargetPoint tp = new TargetPoint(0, 0);

    public RemoteHit(Sprite actOwner, FrameAnimation ownerActionFrame,
            TrackAnimation remoteAction) {
        super(actOwner);
        this.ownerActionFrame = ownerActionFrame;
        this.setTrackHit(remoteAction);
    }

    @Override
    protected Sprite[] getHitTargetSprites(Sprite actionOwner, int hitAreaLeft,
            int hitAreaTop, int hitAreaWidth, int hitAreaHeight) {
        // do nothing in this class's implementation
        return null;
    }

    @Override
    protected TargetPoint getHitTargetPoint(Sprite actionOwner) {
        // target point is object's properties
        return tp;
    }

    @Override
    protected FrameAnimation getOwnerPerformentsFrame() {
        ownerActionFrame.setLocation(this.getActionOwner().getX(), this
                .getActionOwner().getY());
        return ownerActionFrame;
    }

    @Override
    public void takeAction() {
        // The plain call only logs an error and does not fire; aiming has to go through the
        // two-argument overload.
        Util.logError("Use takeAction(int x, int y) to take action", null);
    }

    public void takeAction(int x, int y) {
        // The point is set before the base action runs, so getHitTargetPoint already sees the new
        // aim.
        tp.x = x;
        tp.y = y;
        super.takeAction();
    }
}
