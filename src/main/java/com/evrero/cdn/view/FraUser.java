/*
 * Builds the user tab's profile screen and routes its menu taps. On resume it either shows a
 * logged-out placeholder or fills the name, avatar, balance and coupon count from the stored
 * profile. Most menu entries go to the login screen while no valid token is stored, and to the
 * matching user screen otherwise. The version row fetches a JSON version record with
 * AsyncHttpClient, and its callbacks post a message to the handler. The handler compares the
 * remote version code with the installed one and either shows an update dialog or a message.
 * Accepting the dialog stores the download URL on the application object and then starts
 * UpdateService.
 */
package com.evrero.cdn.view;

import Fast.Helper.UtilHelper;
import Fast.View.CircularImageView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.app.R;
import com.evrero.cdn.EvreRoApplication;
import com.evrero.cdn.entity.VersionUpdateEntity;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.service.UpdateService;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.user.UserAboutUsActivity;
import com.evrero.cdn.view.user.UserBalanceActivity;
import com.evrero.cdn.view.user.UserCouponActivity;
import com.evrero.cdn.view.user.UserMessageActivity;
import com.evrero.cdn.view.user.UserPayActivity;
import com.evrero.cdn.view.user.UserPersonalSetActivity;
import com.evrero.cdn.view.user.UserRechargeAccountActivity;
import com.evrero.cdn.view.user.UserRechargeActivity;
import com.evrero.cdn.view.user.UserSetActivity;
import com.evrero.cdn.view.user.UserTicketActivity;
import com.evrero.cdn.widget.scrollerview.ObservableScrollView;
import com.evrero.cdn.widget.scrollerview.ScrollViewListener;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class FraUser extends BaseFragmentV2 implements View.OnClickListener, ScrollViewListener {

	/**
	 * Message codes shared by the HTTP callbacks in doCheckVersion and the handler below; only
	 * their values in msg.what link the two.
	 */
	private final static int VERSION_CHECK_SUCCESS = 1;
	private final static int VERSION_CHECK_FAIL = -1; 

	/**
	 * Receives the result of doCheckVersion, so all dialog and toast work happens here rather than
	 * inside the HTTP callbacks.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The screen may be gone when the answer arrives.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case VERSION_CHECK_SUCCESS:
				// A null obj is dropped silently, so an empty response body shows nothing at all.
				if (msg.obj != null) {

					VersionUpdateEntity rs=(VersionUpdateEntity)msg.obj;

					int versionCode =Utils.getVersionCode(getActivity());
					String currVersionName = Utils.getVersionName(getActivity());

					// A record counts as usable only with a nonzero version code and a download
					// URL. Anything else, including the fallback entity built when parsing fails,
					// shows the lookup-failed message.
					if(rs!=null&&rs.getVersion()!=0&&rs.getDownload_url()!=null){
						// Only a strictly higher remote code offers an update. For example, remote
						// 12 against installed 11 opens the dialog, while remote 11 against
						// installed 11 shows the current-version message.
						if (rs.getVersion()>versionCode) {
							// The note argument is an empty string, so the dialog text ends with
							// the question line followed by two blank lines.
							showUpdateVersionDialog(currVersionName, rs.getName(),"",
									rs.getDownload_url());
						}else{
							String currentStr = getResources().getString(R.string.dialog_current_version);
							String noUpdate = getResources().getString(R.string.dialog_no_update_version)
									;

							UtilHelper.MessageShow(currentStr +currVersionName + "\n" + noUpdate);
						}
					}else{
						UtilHelper.MessageShow("获取app最新版本信息失败,请稍候再试");

					}	
				}
				break;
			case VERSION_CHECK_FAIL:
				UtilHelper.MessageShow("网络异常，请稍候再试");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The base fragment is given the layout to inflate; the __ view lookups used below rely on it.
	 */
	public FraUser() {
		super(R.layout.fra_user);
	}

	@Override
	public void _OnCreate() {
	}
	
	@Override
	public void _OnInit(View view) {
		
		// Listeners are attached once per view creation, and the data itself is loaded on each
		// resume.
		initListener();
		
	}

	private void initListener() {
		__.get(R.id.iv_user_header).setOnClickListener(this);
		__.get(R.id.tv_user_name).setOnClickListener(this);
		__.get(R.id.tv_go_pay).setOnClickListener(this);
		__.get(R.id.rel_message).setOnClickListener(this);
		__.get(R.id.rel_consume).setOnClickListener(this);
		__.get(R.id.rel_coupon).setOnClickListener(this);
		__.get(R.id.rel_finance).setOnClickListener(this);
		__.get(R.id.rel_set).setOnClickListener(this);
		__.get(R.id.tv_label_rmb).setOnClickListener(this);
		__.get(R.id.tv_label_balance).setOnClickListener(this);
		__.get(R.id.tv_user_balance).setOnClickListener(this);
		__.get(R.id.rel_pay).setOnClickListener(this);
		__.get(R.id.tv_go_pay).setOnClickListener(this);		
		__.get(R.id.rel_ticket).setOnClickListener(this);		
		__.get(R.id.rel_about).setOnClickListener(this);	

		//监听scroller
		((ObservableScrollView) __.get(R.id.scroller)).setScrollViewListener(this);
		// The pay panel is sized to 40% of the window width, e.g. 432 px on a 1080 px wide screen,
		// and fills the parent's height.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)(Utils.getWindowsWidth(getActivity())*0.4), RelativeLayout.LayoutParams.MATCH_PARENT);
		// The margins are 10 dp converted to pixels with rounding, e.g. density 3.0 gives
		// 10*3.0+0.5 = 30.5, truncated to 30 px, on the left, top and bottom.
		lp.setMargins((int)(10.0f * Utils.getDensity(getActivity()) + 0.5f), (int)(10.0f * Utils.getDensity(getActivity()) + 0.5f), 0, (int)(10.0f * Utils.getDensity(getActivity()) + 0.5f));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE); 
		__.get(R.id.rel_pay).setLayoutParams(lp);
		
		__.get(R.id.rel_version).setOnClickListener(this);
		
	}

	@Override
	public void _OnResume() {

		// This runs on every resume, so logging in or out on another screen is reflected when the
		// user returns.
		if (!DalUtil.isTokenVerify(CurrContext)) {
			((CircularImageView) __.get(R.id.iv_user_header)).setImageResource(R.drawable.user_no_login);
			((TextView) __.get(R.id.tv_user_name)).setText("点击登录");
		} else {
			// The stored profile is shown first, so the views have content before doGetUserInfo is
			// called.
			loadUserInfo();
			doGetUserInfo();
		}
	}
	
	@Override
	public void _OnRefresh() {}

	@Override
	public void onClick(View v) {
		
		Intent intent;

		// Every case except rel_about and rel_version checks for a valid token first and sends the
		// user to LoginActivity when there is none.
		switch (v.getId()) {
		case R.id.iv_user_header:
		case R.id.tv_user_name:
			if (!DalUtil.isTokenVerify(CurrContext)) {

				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent();
				intent.setClass(getActivity(),UserPersonalSetActivity.class);
				startActivity(intent);
			}
			break;			
		case R.id.rel_coupon:

			if (!DalUtil.isTokenVerify(CurrContext)) {

				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent();
				intent.setClass(getActivity(), UserCouponActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_label_balance:
		case R.id.tv_label_rmb:
		case R.id.tv_user_balance:
			if (!DalUtil.isTokenVerify(CurrContext)) {

				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent();
				intent.setClass(getActivity(), UserBalanceActivity.class);
				startActivity(intent);
			}
			break;	
		case R.id.rel_pay:
		case R.id.tv_go_pay:
			if (!DalUtil.isTokenVerify(CurrContext)) {

				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent();
				intent.setClass(getActivity(), UserRechargeAccountActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rel_finance:
			if (!DalUtil.isTokenVerify(CurrContext)) {
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
			
				intent = new Intent();
				intent.setClass(getActivity(), UserRechargeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rel_consume:

			if (!DalUtil.isTokenVerify(CurrContext)) {
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
			
				intent = new Intent();
				intent.setClass(getActivity(), UserPayActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rel_message:
			if (!DalUtil.isTokenVerify(CurrContext)) {
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
			
				intent = new Intent();
				intent.setClass(getActivity(), UserMessageActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rel_set:
			if (!DalUtil.isTokenVerify(CurrContext)) {

				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent();
				intent.setClass(getActivity(), UserSetActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rel_ticket:
			if (!DalUtil.isTokenVerify(CurrContext)) {
				
				intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent();
				intent.setClass(getActivity(), UserTicketActivity.class);
				startActivity(intent);
			}
			break;	
		case R.id.rel_about:
			intent = new Intent();
			intent.setClass(getActivity(), UserAboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_version:
			((MainActivity)getActivity()).showDialog("检查是否有新版本");
			doCheckVersion();
		default:
			break;
		}
	
	}

	/**
	 * Re-reads only the stored profile and makes no network call.
	 */
	@Override
	protected void reLoadUserInfo() {
		loadUserInfo();
	}
	
	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {

		// With no stored profile the views keep whatever they last showed.
		UserInfoModel.UserProfile profile = DalUtil.getProfile(CurrContext);
		if (profile != null) {
			((TextView) __.get(R.id.tv_user_name)).setText(profile.name);
			imageHelper.setImagePlaceHolder(R.drawable.user_no_login);
			// The avatar is loaded at 300x300 with the logged-out image as its placeholder, so a
			// missing picture falls back to that image.
			imageHelper.setImageSize(300, 300);
			imageHelper.setImageViewTask((CircularImageView) __.get(R.id.iv_user_header),profile.picture);
			((TextView) __.get(R.id.tv_user_balance)).setText(profile.balance);
			((TextView) __.get(R.id.tv_coupon_count)).setText(profile.coupontotal + "张");
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		System.out.println("frauser" + y);
		// The compact title appears once the scroll offset reaches the height of the user info
		// block. With a 400 px block, y = 400 shows it and y = 399 hides it.
		if (y >= __.get(R.id.rel_user_info).getHeight()) {
			__.get(R.id.user_title).setVisibility(View.VISIBLE);
		} else {
			__.get(R.id.user_title).setVisibility(View.GONE);

		}
	}
	
	/**
	 * Each call creates a new client and request. A check started while one is still running is
	 * not cancelled, so both results reach the handler.
	 */
	private void doCheckVersion() {

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			client.get(HttpUtil.hostOf("https://www.cdn-vendor.example/download/app_version.txt"), new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
				 
					    Gson gson = new Gson();
					    
					    // The body must be JSON matching VersionUpdateEntity. An empty body gives
					    // null, which the handler ignores; a body that is not JSON counts as a
					    // failed lookup.
					    VersionUpdateEntity rs;
					    try {
					    	// Gson returns null for an empty body, which the handler skips because
					    	// of its null obj check.
					    	rs=gson.fromJson(responseString, VersionUpdateEntity.class);
					    } catch (JsonSyntaxException e) {
					    	rs = new VersionUpdateEntity();
					    }
					    
					    // Results go through the handler instead of being used here, so the
					    // detached-fragment check in handleMessage covers them.
					    Message msg = new Message();
						msg.what = VERSION_CHECK_SUCCESS;
						msg.obj = rs;
						handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					
					// A failure carries no obj, and the handler only shows a network message for
					// it.
					Message msg = new Message();
					msg.what = VERSION_CHECK_FAIL;
					handler.sendMessage(msg);

				}

				@Override
				public void onFinish() {
					// onFinish follows both success and failure, so the progress dialog closes in
					// either case.
					super.onFinish();
	
					// When the fragment is no longer attached, the dialog is left for the activity
					// to dispose of.
					if (getActivity() != null) {
						((MainActivity)getActivity()).closeDialog();
					}
				
				}

			});
	}
	
	/**
	 * Builds the dialog text as current version, new version, the question and then the note, each
	 * on its own line.
	 */
	private void showUpdateVersionDialog(final String currentVersionName,final String newVersion, final String note, final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.dialog_find_new_version))
		.setMessage(getResources().getString(R.string.dialog_current_version) + currentVersionName + "\n"
		+ getResources().getString(R.string.dialog_new_version) + newVersion + "\n"
		+ getResources().getString(R.string.dialog_if_update_version) + "\n\n"
		+ note);
		builder.setPositiveButton(getResources().getString(R.string.dialog_now_update_version), new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

		// The URL is set on the application singleton before the service starts, because the
		// intent carries no extras.
		EvreRoApplication.getInstance_2().updateUrl = url;
		Intent intent = new Intent(getActivity(), UpdateService.class);
		getActivity().startService(intent);

		}
		});
		// Declining only dismisses the dialog; nothing is recorded, so the next check offers the
		// update again.
		builder.setNegativeButton(getResources().getString(R.string.dialog_later_update_version), new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

		}
		});

		Dialog updateDialog = builder.create();
		updateDialog.show();

		}
}
