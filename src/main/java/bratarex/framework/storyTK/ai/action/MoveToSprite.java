package bratarex.framework.storyTK.ai.action;

import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.tmpl.IaiAction;

/**
 * 移动(到达)指定的(固定的或是移动中的)精灵角色
 * 此IaiAction接受的参数(args)如下
 * MoveToSprite [SpriteID]
 * SpriteID 要移动到的Sprite的ID,如果角色跟随着移动,则会一直不停的动,直到接近目标站身位置
 */
public class MoveToSprite implements IaiAction {
    // The step of each direction (Sprite.Directions 1 to 8) on the X and Y axes.
    private static final int[] STEP_X = {0, -1, 1, 0, -1, 1, -1, 1};
    private static final int[] STEP_Y = {1, 0, 0, -1, 1, 1, -1, -1};

    /**
     * 动作方法,实现AI功能的代码都写在这里,由AI控制器来完成对这个方法的调用
     *
     * @param aiOwner IAI的所在对象,即控制者
     * @param args    IAI的参数(单数字符串组)
     */
    @Override
    public void onAction(Sprite aiOwner, String[] args) {
        // args[1] holds the target SpriteID; args[0] is not read.
        if (args.length < 2) {
            Util.logError("Param [SpriteID] for AI [MoveToSprite] is required.", null);
            return;
        }
        // The target is looked up only once by ID. Its coordinates are re-read on every loop pass,
        // so a target that moves is followed until the owner gets close.
        Sprite moveTargetSprite = aiOwner.getScene().getSprite(args[1]);
        if (moveTargetSprite == null) {
            Util.logError("Sprite with ID [" + args[1] + "] not found", null);
            return;
        }
        // The owner is stopped only after the target has been found. If the ID is missing,
        // whatever movement it already had carries on.
        aiOwner.stopMoving();
        // Both sprites are compared by their stand points (getX plus getStandAreaPositionX, and
        // the same for Y). The loop ends when the Manhattan distance between them is at most
        // standSize * 2.42, using the owner's scene stand size. For example, with a size of 16 it
        // stops at 38.72 pixels or less. A target that keeps walking away keeps this loop running;
        // a step that left the owner where it stood, blocked on its way, ends it.
        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        while (Math.abs(aiOwner.getX() + aiOwner.getStandAreaPositionX() - moveTargetSprite.getX() - moveTargetSprite.getStandAreaPositionX()) + Math.abs(aiOwner.getY() + aiOwner.getStandAreaPositionY() - moveTargetSprite.getY() - moveTargetSprite.getStandAreaPositionY()) > aiOwner.getScene().getStandSize() * 2.42) {
            // The owner waits for the current step to finish before choosing the next one. The
            // choice then uses the target's latest position.
            if (aiOwner.isMoving()) {//上一步尚未走完,等待
                continue;
            }
            if (aiOwner.getX() == lastX && aiOwner.getY() == lastY) {//上一步被阻挡
                break;
            }
            lastX = aiOwner.getX();
            lastY = aiOwner.getY();
            int direction = 0;
            // The target's stand point is treated as the center of a band one stand size wide on
            // each side. If the owner's x is strictly inside that band, it steps only downward or
            // upward. These straight cases must stay ahead of the diagonal ones, because the
            // diagonal tests would also match here.
            if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX() - aiOwner.getScene().getStandSize()
                    && aiOwner.getX() + aiOwner.getStandAreaPositionX() < moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX() + aiOwner.getScene().getStandSize()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY()) {//向下(后)走一步
                direction = Sprite.Directions.DOWN;
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX() - aiOwner.getScene().getStandSize()
                    && aiOwner.getX() + aiOwner.getStandAreaPositionX() < moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX() + aiOwner.getScene().getStandSize()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY()) {//向上(前)走一步
                direction = Sprite.Directions.UP;
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() < moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY() - aiOwner.getScene().getStandSize()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY() + aiOwner.getScene().getStandSize()) {//向右走一步
                // This is the horizontal counterpart: the owner's y is strictly inside the
                // target's vertical band, so it steps straight right or left.
                direction = Sprite.Directions.RIGHT;
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY() - aiOwner.getScene().getStandSize()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY() + aiOwner.getScene().getStandSize()) {//向左走一步
                direction = Sprite.Directions.LEFT;
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() < moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY()) {//目标在右侧偏下,尝试一个斜线方向移动,
                // If the diagonal step is blocked, the owner tries the vertical step. If that is
                // also blocked, it steps horizontally without checking the direction.
                if (aiOwner.verifyDirection(Sprite.Directions.DOWN_RIGHT) > -1) {//向右下角前进一步
                    direction = Sprite.Directions.DOWN_RIGHT;
                } else if (aiOwner.verifyDirection(Sprite.Directions.DOWN) > -1) {//向下前进一步
                    direction = Sprite.Directions.DOWN;
                } else {//向右走一步
                    direction = Sprite.Directions.RIGHT;
                }
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY()) {//目标在左侧偏下,尝试一个斜线方向移动
                if (aiOwner.verifyDirection(Sprite.Directions.DOWN_LEFT) > -1) {//向左下角前进一步
                    direction = Sprite.Directions.DOWN_LEFT;
                } else if (aiOwner.verifyDirection(Sprite.Directions.DOWN) > -1) {//向下前进一步
                    direction = Sprite.Directions.DOWN;
                } else {//向左走一步
                    direction = Sprite.Directions.LEFT;
                }
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() < moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY()) {//目标在右侧偏上,尝试一个斜线方向移动
                if (aiOwner.verifyDirection(Sprite.Directions.UP_RIGHT) > -1) {//向右上角前进一步
                    direction = Sprite.Directions.UP_RIGHT;
                } else if (aiOwner.verifyDirection(Sprite.Directions.UP) > -1) {//向上前进一步
                    direction = Sprite.Directions.UP;
                } else {//向右走一步
                    direction = Sprite.Directions.RIGHT;
                }
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > moveTargetSprite.getX() + moveTargetSprite.getStandAreaPositionX()
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > moveTargetSprite.getY() + moveTargetSprite.getStandAreaPositionY()) {//目标在左侧偏上,尝试一个斜线方向移动
                if (aiOwner.verifyDirection(Sprite.Directions.UP_LEFT) > -1) {//向左上角前进一步
                    direction = Sprite.Directions.UP_LEFT;
                } else if (aiOwner.verifyDirection(Sprite.Directions.UP) > -1) {//向上前进一步
                    direction = Sprite.Directions.UP;
                } else {//向左走一步
                    direction = Sprite.Directions.LEFT;
                }
            }
            // The chase also ends once the owner stands against its target, that is when its
            // next step, at its own speed, would collide with the target.
            int step = (int) aiOwner.getspeed();
            if (aiOwner.getScene().getCollideSprites(aiOwner.getX() + aiOwner.getStandAreaPositionX() + STEP_X[direction - 1] * step,
                    aiOwner.getY() + aiOwner.getStandAreaPositionY() + STEP_Y[direction - 1] * step, aiOwner).contains(moveTargetSprite)) {
                break;
            }
            aiOwner.move(new int[]{direction, aiOwner.getScene().getStandSize()}, false);
        }
    }
}
