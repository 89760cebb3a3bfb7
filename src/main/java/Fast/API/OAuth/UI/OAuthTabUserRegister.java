/*
 * Tab page for creating a new account, with the same flow as the bind page. On button click it
 * reads username and password from the view, and an empty field stops with a prompt. Otherwise it
 * hands the model to the shared tab event with the register type.
 */
package Fast.API.OAuth.UI;

import Fast.Activity.BaseTabFragment;
import Fast.Helper.UtilHelper;

import android.view.View;

import com.beltadex.R;

//第三方验证窗口-页面2新建账号界面
public class OAuthTabUserRegister extends BaseTabFragment
{
	//自定义事件
	public OAuthEvent.OAuthTabEvent _OAuthTabEvent;
	//记录输入的第三方帐户用户名和密码
	public OAuthModel model;
	//窗口初始化时候
	public OAuthTabUserRegister() 
	{
		super(R.layout.default_oauth_login_register);
	}
	@Override
	public void onInit(View v) 
	{
		//提交创建账号的点击事件
		v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// This field is public and is replaced on each click, so outside code reading it
				// sees the last submitted input.
				model = viewBinding.get(OAuthModel.class, CurrView);
				//效验内容
				if(model.username.isEmpty())
				{
					UtilHelper.MessageShow("亲,您的用户名为空?");
				}
				else if(model.password.isEmpty())
				{
					UtilHelper.MessageShow("亲,您的登录密码为空?");
				}
				else
				{
					
				//亲,如果绑定事件不为空,提交你输入的内容,进入创建账号处理
					if(_OAuthTabEvent != null)
						_OAuthTabEvent.submit(OAuthTabType.register , model);
				}
			}
		});
	}
}
