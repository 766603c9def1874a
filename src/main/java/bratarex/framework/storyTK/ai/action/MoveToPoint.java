/*
 * Walks the owner sprite one step at a time until its stand point is near a target point read from
 * text arguments. onAction reads x and y, stops any current movement, then loops. While a step is
 * still running, it waits. Otherwise it picks one direction from where the target lies and calls
 * move with a distance of one scene stand size. A straight step is used when the target is within
 * one stand size on the other axis. Otherwise a diagonal is tried first, then a vertical step,
 * then a horizontal one. The loop spins on isMoving, so onAction returns only after the owner
 * arrives or is blocked.
 */
package bratarex.framework.storyTK.ai.action;

import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.tmpl.IaiAction;

/**
 * 移动(到达)指定的点/位置<br/>
 * 此IaiAction接受的参数(args)如下<br/>
 * MoveToPoint [x] [y]<br/>
 * x 目标点的X轴位置<br/>
 * y 目标点的Y轴位置
 */
public class MoveToPoint implements IaiAction {
    /**
     * 动作方法,实现AI功能的代码都写在这里,由AI控制器来完成对这个方法的调用
     *
     * @param aiOwner IAI的所在对象,即控制者
     * @param args    IAI的参数(单数字符串组)
     */
    @Override
    public void onAction(Sprite aiOwner, String[] args) {
        // args must have at least three entries: x and y come from indexes 1 and 2, and args[0] is
        // not read. A shorter array logs an error and leaves the owner's movement untouched.
        if (args.length < 3) {
            Util.logError("Params [x] and [y] for AI [MoveToPoint] is required.", null);
            return;
        }
        // Movement stops before the numbers are parsed, so a malformed x or y still leaves the
        // owner standing still.
        aiOwner.stopMoving();
        int x = 0;
        int y = 0;
        // A value such as "12.5" makes parseInt throw NumberFormatException. It is caught below,
        // and the method logs and returns without taking a step.
        try {
            x = Integer.parseInt(args[1]);
            y = Integer.parseInt(args[2]);
        } catch (Exception e) {
            Util.logError("Params [x] or [y] for AI [MoveToPoint] not number format.", null);
            return;
        }
        // The owner is measured from its stand point (getX plus getStandAreaPositionX, and the
        // same for Y), not from its top-left corner. The loop ends once the Manhattan distance to
        // (x, y) is at most standSize * 2.42. For example, with a stand size of 10 it stops within
        // 24.2 pixels, so it does not end exactly on the point. It also ends when a step left the
        // owner where it stood, blocked on its way to the point.
        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        while (Math.abs(aiOwner.getX() + aiOwner.getStandAreaPositionX() - x) + Math.abs(aiOwner.getY() + aiOwner.getStandAreaPositionY() - y) > aiOwner.getScene().getStandSize() * 2.42) {
            // continue goes back to the distance test, so the next step is only chosen after the
            // previous one has finished.
            if (aiOwner.isMoving()) {//上一步尚未走完,等待
                continue;
            }
            // Because lastX and lastY start at Integer.MIN_VALUE, this test cannot match before
            // the first step. It compares top-left coordinates, not stand points.
            if (aiOwner.getX() == lastX && aiOwner.getY() == lastY) {//上一步被阻挡
                break;
            }
            // The position is saved before the step is issued, so the next idle pass can tell
            // whether the owner moved.
            lastX = aiOwner.getX();
            lastY = aiOwner.getY();
            // Example: stand size 10, stand point (100, 50), target (105, 90). Since 90 < 105 <
            // 110 and 50 < 90, the owner steps DOWN by 10. Both bounds are strict, so a target x
            // of exactly 110 fails here and the DOWN_RIGHT branch handles it instead.
            if (aiOwner.getX() + aiOwner.getStandAreaPositionX() - aiOwner.getScene().getStandSize() < x
                    && aiOwner.getX() + aiOwner.getStandAreaPositionX() + aiOwner.getScene().getStandSize() > x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < y) {//向下(后)走一步
                aiOwner.move(new int[]{Sprite.Directions.DOWN, aiOwner.getScene().getStandSize()}, false);
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() - aiOwner.getScene().getStandSize() < x
                    && aiOwner.getX() + aiOwner.getStandAreaPositionX() + aiOwner.getScene().getStandSize() > x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > y) {//向上(前)走一步
                aiOwner.move(new int[]{Sprite.Directions.UP, aiOwner.getScene().getStandSize()}, false);
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() < x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() - aiOwner.getScene().getStandSize() < y
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() + aiOwner.getScene().getStandSize() > y) {//向右走一步
                // This branch is reached only when x lies outside the vertical band, so a
                // horizontal step needs y within one stand size of the stand point's Y.
                aiOwner.move(new int[]{Sprite.Directions.RIGHT, aiOwner.getScene().getStandSize()}, false);
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() - aiOwner.getScene().getStandSize() < y
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() + aiOwner.getScene().getStandSize() > y) {//向左走一步
                aiOwner.move(new int[]{Sprite.Directions.LEFT, aiOwner.getScene().getStandSize()}, false);
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() < x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < y) {//目标在右侧偏下,尝试一个斜线方向移动,
                // A verifyDirection result below 0 counts as unavailable. The final RIGHT is
                // issued without a check. If that step is also stopped, the position stays the
                // same, and the next idle pass ends the loop.
                if (aiOwner.verifyDirection(Sprite.Directions.DOWN_RIGHT) > -1) {//向右下角前进一步
                    aiOwner.move(new int[]{Sprite.Directions.DOWN_RIGHT, aiOwner.getScene().getStandSize()}, false);
                } else if (aiOwner.verifyDirection(Sprite.Directions.DOWN) > -1) {//向下前进一步
                    aiOwner.move(new int[]{Sprite.Directions.DOWN, aiOwner.getScene().getStandSize()}, false);
                } else {//向右走一步
                    aiOwner.move(new int[]{Sprite.Directions.RIGHT, aiOwner.getScene().getStandSize()}, false);
                }
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() < y) {//目标在左侧偏下,尝试一个斜线方向移动
                if (aiOwner.verifyDirection(Sprite.Directions.DOWN_LEFT) > -1) {//向左下角前进一步
                    aiOwner.move(new int[]{Sprite.Directions.DOWN_LEFT, aiOwner.getScene().getStandSize()}, false);
                } else if (aiOwner.verifyDirection(Sprite.Directions.DOWN) > -1) {//向下前进一步
                    aiOwner.move(new int[]{Sprite.Directions.DOWN, aiOwner.getScene().getStandSize()}, false);
                } else {//向左走一步
                    aiOwner.move(new int[]{Sprite.Directions.LEFT, aiOwner.getScene().getStandSize()}, false);
                }
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() < x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > y) {//目标在右侧偏上,尝试一个斜线方向移动
                if (aiOwner.verifyDirection(Sprite.Directions.UP_RIGHT) > -1) {//向右上角前进一步
                    aiOwner.move(new int[]{Sprite.Directions.UP_RIGHT, aiOwner.getScene().getStandSize()}, false);
                } else if (aiOwner.verifyDirection(Sprite.Directions.UP) > -1) {//向上前进一步
                    aiOwner.move(new int[]{Sprite.Directions.UP, aiOwner.getScene().getStandSize()}, false);
                } else {//向右走一步
                    aiOwner.move(new int[]{Sprite.Directions.RIGHT, aiOwner.getScene().getStandSize()}, false);
                }
            } else if (aiOwner.getX() + aiOwner.getStandAreaPositionX() > x
                    && aiOwner.getY() + aiOwner.getStandAreaPositionY() > y) {//目标在左侧偏上,尝试一个斜线方向移动
                if (aiOwner.verifyDirection(Sprite.Directions.UP_LEFT) > -1) {//向左上角前进一步
                    aiOwner.move(new int[]{Sprite.Directions.UP_LEFT, aiOwner.getScene().getStandSize()}, false);
                } else if (aiOwner.verifyDirection(Sprite.Directions.UP) > -1) {//向上前进一步
                    aiOwner.move(new int[]{Sprite.Directions.UP, aiOwner.getScene().getStandSize()}, false);
                } else {//向左走一步
                    aiOwner.move(new int[]{Sprite.Directions.LEFT, aiOwner.getScene().getStandSize()}, false);
                }
            }
        }
    }
}
