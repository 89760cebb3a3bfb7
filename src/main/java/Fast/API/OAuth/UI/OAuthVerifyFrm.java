/*
 * Runs a third-party login against the app server. user_oauth_verify posts the provider name,
 * access token and openid. A state of 0 means an account is already linked, and the parsed user
 * goes to the verify event. Any other state opens a full-screen dialog with two tabs for binding
 * an existing account or creating one. Both tabs share one tab event, which copies the typed
 * credentials into the verified model and posts to the bind or register path. Each request path is
 * appended to the AppConfig host, shows a progress prompt first, and closes it in finish.
 */
package Fast.API.OAuth.UI;

import Fast.Config.AppConfig;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Helper.WindowDialog;
import Fast.Http.ConnectBase;
import Fast.Http.HttpParams;
import Fast.View.TabFramentView;

import android.content.Context;
import android.util.Log;

import com.beltadex.R;

public class OAuthVerifyFrm 
{
	//效验第三方类库资源的访问地址
	private String verifyUrlString = "/App/user_oauth_verify";
	//执行绑定第三方类库资源的访问地址
	private String bindUrlString = "/App/user_oauth_bind";
	//执行创建新的账号第三方类库资源的访问地址
	private String registerUrlString = "/App/user_oauth_register";
	//效验状态之后的事件
	private OAuthEvent.OAuthVerifyEvent _OAuthVerifyEvent;
	//效验界面的上下文
	private Context context;
	//效验界面的页面
	private WindowDialog wd;
	//绑定已有的账号选择页面
	private OAuthTabUserBind bind;
	//新建账号页面
	private OAuthTabUserRegister register;
	/**
	 * The one handler built in user_oauth_login; both tab pages point to it.
	 */
	private OAuthEvent.OAuthTabEvent oAuthTabEvent;
	
	public OAuthVerifyFrm(Context context)
	{
		this.context = context;
	}
	
	//设置OAuth效验url
	public void setOAuthVerifyUrl(String url)
	{
		// The value is appended to the host from AppConfig when each request is made, so it is
		// used as a path, like the default "/App/user_oauth_verify", not as a full address.
		verifyUrlString = url;
	}
	//设置OAuth绑定url
	public void setOAuthBindUrl(String url)
	{
		bindUrlString = url;
	}
	//设置OAuth创建账号并绑定url
	public void setOAuthRegisterUrl(String url)
	{
		registerUrlString = url;
	}
	//设置效验之后事件
	public void setVerifyEvent(OAuthEvent.OAuthVerifyEvent e)
	{
		_OAuthVerifyEvent = e;
	}
	
	//第三方登录成功之后显示的界面和回调
	private void user_oauth_login(final OAuthModel oModel)
	{
		// Each call builds a fresh dialog and fresh tab pages; hide dismisses whichever dialog wd
		// holds last.
		wd = new WindowDialog(context , R.layout.default_oauth_login , WindowDialog.WindowType.FullScreen);
		wd.show();
		
		//开始绑定tab页面
		TabFramentView tab = (TabFramentView)wd.view.findViewById(R.id.tabView1);
		bind = new OAuthTabUserBind();
		register = new OAuthTabUserRegister();
		
		oAuthTabEvent = new OAuthEvent.OAuthTabEvent() {
			@Override
			public void submit(OAuthTabType type, OAuthModel model) 
			{
				// The typed credentials are written into the model from the verify step. The later
				// request then carries both the provider fields (name, token, openid) and the app
				// account.
				oModel.username = model.username;
				oModel.password = model.password;
				switch (type) {
				case bind://绑定已有的账号
					user_oauth_bind(oModel);
					break;
				case register://创建新的账号
					user_oauth_register(oModel);
					break;
				default:
					break;
				}
			}
		};
		
		// Both tabs share one handler, so which request is sent depends only on the type each tab
		// passes to submit.
		bind._OAuthTabEvent = oAuthTabEvent;
		register._OAuthTabEvent = oAuthTabEvent;
		
		tab.addTab("绑定已有的账号",bind);
		tab.addTab("创建新的账号", register);
		tab.Bind(null);
	}
	
	//如果存在,请关闭为非显示
	public void hide()
	{
		// Once the dialog is dismissed wd is reset to null, so a second call, or a call before any
		// dialog exists, does nothing.
		if(wd != null)
		{
			wd.dismiss();
			wd = null;
		}
	}
	
	//获得授权之后，提交服务器并验证
	public void user_oauth_verify(final OAuthModel srcModel)
	{
		//网络请求
		String url = AppConfig.get(context).getHost();
		// For example, the host followed by "/App/user_oauth_verify" with the default path.
		url += verifyUrlString;
		//展示对话框 
		UtilHelper.MessageShowPro(context, "正在验证信息");
		//设置数据参数
		HttpParams params = new HttpParams();
		params.put("name", srcModel.name);
		params.put("access_token", srcModel.access_token);
		params.put("openid", srcModel.openid);
		Log.d("Fast.API.OAuth->user_oauth_verify", "name:" + srcModel.name);
		//请求数据
		ConnectBase http = new ConnectBase(context);
		http.post(url, params,new ConnectBase.HttpListener() {
			@Override
			public void success(String data) 
			{
				//新建一个返回状态对象并解析赋值
				OAuthState authState = new OAuthState();
				// The response is parsed into a state object. State 0 means an account is already
				// linked and info holds JSON for the user. Any other value opens the bind/create
				// dialog using the original srcModel.
				JsonHelper.JSON(authState ,data);
				//返回状态为0表示通过了,否则表示没有找到,需要创建新账号或绑定已有的账号
				if(authState.state == 0)
				{
					//解析Json,新建OAuth用户信息
					OAuthModel model = new OAuthModel();
					// The event receives a model built only from the server's info JSON, not
					// srcModel.
					JsonHelper.JSON(model, authState.info);
					//向父对象回传信息
					if(_OAuthVerifyEvent != null)
						_OAuthVerifyEvent.success(model);
				}
				else
				{
					//没有找到用户绑定的登录状态,弹出绑定已有的账号和创建新的账号
					user_oauth_login(srcModel);
				}
			}
			@Override
			public void progress(int CPos, int MaxPos) {}
			// fail shows the error message; finish then closes the progress dialog.
			@Override
			public void fail(int CPos, String msg) 
			{
				UtilHelper.MessageShow(context, msg);
			}
			@Override
			public void finish() 
			{
				UtilHelper.MessageShowProHide();
			}
		});
	}
	
	//绑定已有的第三方账号
	private void user_oauth_bind(final OAuthModel srcModel)
	{
		//网络请求
		String url = AppConfig.get(context).getHost();
		url += bindUrlString;
		//展示对话框 
		UtilHelper.MessageShowPro(context, "正在绑定信息");
		//设置数据参数
		HttpParams params = new HttpParams();
		params.put("name", srcModel.name);
		params.put("access_token", srcModel.access_token);
		params.put("openid", srcModel.openid);
		// Unlike verify, bind also sends the username and password typed in the tab.
		params.put("username", srcModel.username);
		params.put("password", srcModel.password);
		Log.d("Fast.API.OAuth->user_oauth_bind", "name:" + srcModel.name);
		//请求数据
		ConnectBase http = new ConnectBase(context);
		http.post(url, params,new ConnectBase.HttpListener() {
			@Override
			public void success(String data) 
			{
				//新建一个返回状态对象并解析赋值
				OAuthState authState = new OAuthState();
				// On state 0 the event gets srcModel with the typed credentials. Otherwise the
				// info text is shown and the dialog stays open for another try.
				JsonHelper.JSON(authState ,data);
				//返回状态为0表示绑定成功,否则显示返回的信息
				if(authState.state == 0)
				{
					//向父对象回传信息
					if(_OAuthVerifyEvent != null)
						_OAuthVerifyEvent.success(srcModel);
				}
				else
				{
					UtilHelper.MessageShow(context,authState.info);
				}
			}
			@Override
			public void progress(int CPos, int MaxPos) {}
			@Override
			public void fail(int CPos, String msg) 
			{
				UtilHelper.MessageShow(context, msg);
			}
			@Override
			public void finish() 
			{
				UtilHelper.MessageShowProHide();
			}
		});
	}
	
	//创建新的账号并绑定第三方账号
	private void user_oauth_register(final OAuthModel srcModel)
	{
		//网络请求
		String url = AppConfig.get(context).getHost();
		url += registerUrlString;
		//展示对话框 
		UtilHelper.MessageShowPro(context, "正在创建账号信息");
		//设置数据参数
		HttpParams params = new HttpParams();
		params.put("name", srcModel.name);
		params.put("access_token", srcModel.access_token);
		params.put("openid", srcModel.openid);
		// Register sends the profile fields held in srcModel (expires, nickname, avatar, sex,
		// birthday) as well as the provider fields and credentials.
		params.put("expires", srcModel.expires);
		params.put("nickname", srcModel.nickname);
		params.put("avatar", srcModel.avatar);
		params.put("sex", srcModel.sex);
		params.put("birthday", srcModel.birthday);
		params.put("username", srcModel.username);
		params.put("password", srcModel.password);
		Log.d("Fast.API.OAuth->user_oauth_register", "name:" + srcModel.name);
		//请求数据
		ConnectBase http = new ConnectBase(context);
		http.post(url, params,new ConnectBase.HttpListener() {
			@Override
			public void success(String data) 
			{
				//新建一个返回状态对象并解析赋值
				OAuthState authState = new OAuthState();
				// Same rule as bind: state 0 passes srcModel to the verify event, and any other
				// state shows info as a message.
				JsonHelper.JSON(authState ,data);
				//返回状态为0表示创建成功,否则显示返回的信息
				if(authState.state == 0)
				{
					//向父对象回传信息
					if(_OAuthVerifyEvent != null)
						_OAuthVerifyEvent.success(srcModel);
				}
				else
				{
					UtilHelper.MessageShow(context,authState.info);
				}
			}
			@Override
			public void progress(int CPos, int MaxPos) {}
			@Override
			public void fail(int CPos, String msg) 
			{
				UtilHelper.MessageShow(context, msg);
			}
			@Override
			public void finish() 
			{
				UtilHelper.MessageShowProHide();
			}
		});
	}
}
