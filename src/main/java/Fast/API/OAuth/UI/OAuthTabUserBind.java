/*
 * Tab page for binding an existing account. On button click it reads the typed username and
 * password from the current view into a model. If either is empty it shows a prompt; otherwise it
 * passes the model to the shared tab event with the bind type.
 */
package Fast.API.OAuth.UI;

import Fast.Activity.BaseTabFragment;
import Fast.Helper.UtilHelper;

import android.view.View;

import com.beltadex.R;

//第三方验证窗口-页面1登录绑定界面
public class OAuthTabUserBind extends BaseTabFragment
{
	//自定义事件
	public OAuthEvent.OAuthTabEvent _OAuthTabEvent;
	//记录输入的第三方帐户用户名和密码
	private OAuthModel model;
	//窗口初始化时候
	public OAuthTabUserBind()
	{
		super(R.layout.default_oauth_login_bind);
	}
	@Override
	public void onInit(View v) 
	{
		//提交绑定的点击事件
		v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The model is read again on every click, so each submit carries whatever the view
				// holds at that moment.
				model = viewBinding.get(OAuthModel.class, CurrView);
				//效验内容
				if(model.username.isEmpty())
				{
					UtilHelper.MessageShow("亲,用户名为空?");
				}
				else if(model.password.isEmpty())
				{
					UtilHelper.MessageShow("亲,密码为空?");
				}
				else
				{
					//亲,如果绑定事件不为空,提交你输入的内容,进入绑定处理
					if(_OAuthTabEvent != null)
						_OAuthTabEvent.submit(OAuthTabType.bind , model);
				}
			}
		});
	}
}
