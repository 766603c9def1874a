package bratarex.framework.storyTK.tmpl;

import bratarex.framework.storyTK.control.Sprite;

/**
 * <h1>IaiJudge</h1>
<br>
<pre>
Sprite's intelligence judge action,work only set create a Roles by offline mode.

示例:
Roles roles = new Roles("XXX.json");
roles.onJudge("XXX JSONObject name",new IaiJudge()
{
	public boolean onJudge(Sprite sprite,String[] args)
	{
		//返回操作结果
		return false;
	}
}); 
</pre>

 */
public interface IaiJudge
{
	/**
	 * Call this method when judge target of the sprite.
	 * @param sprite : the sprite that need do the judgement.
	 * @param params : params[0](Sprite ID),params[1](ControlScript),params[2}(WarScene Param data list).
	 * @return the result of the judgement.
	 */
	public boolean onJudge(Sprite sprite,String[] params);
}
