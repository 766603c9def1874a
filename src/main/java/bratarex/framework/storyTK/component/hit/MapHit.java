/*
 * Implements an area hit: it tests every sprite in the owner's scene against the rectangle passed
 * to getHitTargetSprites and returns the ones that overlap it. The constructor hands the area
 * animation and its delay to the Hit base through setMapHit. getHitTargetPoint supplies no point,
 * and the owner's action animation is moved onto the owner each time it is requested.
 */
package bratarex.framework.storyTK.component.hit;

import java.util.ArrayList;

import bratarex.framework.storyTK.control.FrameAnimation;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.tmpl.Hit;

/**
 * 
 * @ClassName: MapHit
 * @Description: 范围式攻击
 * 
 */
public class MapHit extends Hit {

    // 角色动作帧动画
    private FrameAnimation ownerActionFrame = null;

    public MapHit(Sprite actOwner, FrameAnimation ownerActionFrame,
            FrameAnimation mapAction, long effectiveDelay) {
        super(actOwner);
        this.ownerActionFrame = ownerActionFrame;
        this.setMapHit(mapAction, effectiveDelay);
    }

    @Override
    protected Sprite[] getHitTargetSprites(Sprite actionOwner, int hitAreaLeft,
            int hitAreaTop, int hitAreaWidth, int hitAreaHeight) {
        ArrayList<Sprite> spList = this.getActionOwner().getScene()
                .getAllSprites();
        ArrayList<Sprite> beHitSpList = new ArrayList<Sprite>();
        for (Sprite sp : spList) {
            // A sprite counts as hit when its stand point, widened by one stand size on every
            // side, overlaps the rectangle. For example, with stand size 32, left 100 and width
            // 50, X+32>100 and X-32<150 pass for stand X from 69 to 181. The owner is tested like
            // any other sprite.
            if (sp.getX() + sp.getStandAreaPositionX() + sp.getScene().getStandSize() > hitAreaLeft
                    && sp.getX() + sp.getStandAreaPositionX()
                            - sp.getScene().getStandSize() < hitAreaLeft
                            + hitAreaWidth
                    && sp.getY() + sp.getStandAreaPositionY() + sp.getScene().getStandSize() > hitAreaTop
                    && sp.getY() + sp.getStandAreaPositionY()
                            - sp.getScene().getStandSize() < hitAreaTop
                            + hitAreaHeight) {
                beHitSpList.add(sp);
            }
        }
        return beHitSpList.toArray(new Sprite[0]);
    }

    @Override
    protected TargetPoint getHitTargetPoint(Sprite actionOwner) {
        return null;
    }

    @Override
    protected FrameAnimation getOwnerPerformentsFrame() {
        ownerActionFrame.setLocation(this.getActionOwner().getX(), this
                .getActionOwner().getY());
        return ownerActionFrame;
    }
}
