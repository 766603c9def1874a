package bratarex.framework.storyTK.tmpl;

import bratarex.framework.storyTK.control.Sprite;

/**
 * <h1>IaiAction</h1>
 * <pre>
 * Sprite's intelligence action,work only set create a Roles by offline mode.
 * 
 * 
 * 示例:
 * Roles roles = new Roles("XXX.json");
 * roles.onAction("XXX JSONObject name",new IaiAction()
 * {
 * 		public void onAction(Sprite sprite,String[] args)
 * 		{
 * 			//实现你的行动
 * 		}
 * }); 
 * </pre>
 */
public interface IaiAction
{
	/**
	 * help me to exe script on method:
	 * <br>public void onAction(Sprite sprite,String[] args);
	 * <br>It will give you some params for this action.
	 * @param sprite
	 * @param params : params[0](Sprite ID),params[1](ControlScript),params[2}(WarScene Param data list).
	 */
	public void onAction(Sprite sprite,String[] params);
}
