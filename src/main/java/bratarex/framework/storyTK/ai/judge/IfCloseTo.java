/*
 * Decides for an AI rule whether the owner sprite stands near a target sprite in the same scene,
 * by comparing the Manhattan distance between their stand-area points with the scene's stand size
 * times 2.42 plus a given distance.
 */
package bratarex.framework.storyTK.ai.judge;

import bratarex.framework.storyTK.basic.Util;
import bratarex.framework.storyTK.control.Sprite;
import bratarex.framework.storyTK.tmpl.IaiJudge;

/**
 * AI判断条件：某个角色是否靠近另外一个角色指定范围
 * 
 */
public class IfCloseTo implements IaiJudge {
	/**
	 * AI条件接口实现
	 * 参数1：目标角色ID
	 * 参数2：指定范围距离（在两个角色站立的情况下，以站立区域中心点为基准，所需要的距离）
	 */
	@Override
	public boolean onJudge(Sprite aiOwner, String[] props) {
		// props[0] is not read here; props[1] is the target sprite ID and props[2] the extra
		// distance, so fewer than three entries logs an error and counts as not close.
		if(props.length < 3) {
			Util.logError("Params [SpriteID] and " +
					"[distance] for AI [IfCloseTo] is required.", null);
			return false;
		}
		Sprite moveTargetSprite = aiOwner.getScene().getSprite(props[1]);
		if(moveTargetSprite == null) {
			Util.logError("Sprite with ID [" + props[1] + "] not found", null);
			return false;
		}
		int distance = 0;
		try {
			// A value that is not an integer, such as "5.5", throws, and that is logged and
			// treated as not close.
			distance = Integer.parseInt(props[2]);
		}
		catch(Exception e) {
			Util.logError("Distace [" + props[2] + "] not number format", null);
			return false;
		}
		// 计算离目标角色距离点
		if(Math.abs(aiOwner.getX() + aiOwner.getStandAreaPositionX() -
				moveTargetSprite.getX() - moveTargetSprite.getStandAreaPositionX()) +
				Math.abs(aiOwner.getY() + aiOwner.getStandAreaPositionY() -
						moveTargetSprite.getY() - moveTargetSprite.getStandAreaPositionY())
				< aiOwner.getScene().getStandSize() * 2.42 + distance) {
			// With stand size 10 and distance 5 the limit is 24.2 + 5 = 29.2, so a summed x and y
			// gap of 29 passes and 30 does not.
			return true;
		}
		return false;
	}
}
