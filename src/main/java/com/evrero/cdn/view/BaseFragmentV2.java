/*
 * Abstract fragment that gives empty bodies for the BaseFragmentV1 hooks and adds a profile
 * refresh. doGetUserInfo runs only when the network is available. It posts the stored token as
 * JSON to the profile detail endpoint and copies a code-1 response into a UserProfile. It then
 * replaces the stored profile rows with that profile and calls the subclass's reLoadUserInfo.
 * Failures and other codes do nothing, so the stored profile stays as it was.
 */
package com.evrero.cdn.view;

import Fast.Activity.BaseFragmentV1;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.UserInfoEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragmentV2 extends BaseFragmentV1 {

	public BaseFragmentV2(int layout_id) {
		super(layout_id);
	}

	@Override
	public void _OnInit(View view) {

	}

	@Override
	public void _OnCreate() {

	}

	@Override
	public void _OnResume() {

	}

	@Override
	public void _OnRefresh() {

	}
	/**
	 * 请求UserInfo资料
	 */
	public void doGetUserInfo() {
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			JSONObject obj = new JSONObject();
			try {
				// If put throws, the error is only printed and the request is still sent, without
				// the token.
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(CurrContext,
					"https://api3.cdnhost.example/API/profile/detail", obj,
					"application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] aheader,
                                              String s) {
							super.onSuccess(statusCode, aheader, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<UserInfoEntity>>() {
							}.getType();
							// The TypeToken makes Gson build the data field as a UserInfoEntity,
							// which the cast below relies on.
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								UserInfoEntity userInfo = (UserInfoEntity) rs
										.getData();
								UserInfoModel.UserProfile profileInfo = new UserInfoModel.UserProfile();
								profileInfo.id = userInfo.getUid();
								profileInfo.contactname = userInfo.getProfile()
										.getContactname();
								profileInfo.phone = userInfo.getProfile()
										.getPhone();
								profileInfo.tel = userInfo.getProfile()
										.getTel();
								profileInfo.fax = userInfo.getProfile()
										.getFax();
								profileInfo.card = userInfo.getProfile()
										.getCard();
								profileInfo.address = userInfo.getProfile()
										.getAddress();
								profileInfo.company = userInfo.getProfile()
										.getCompany();
								profileInfo.qq = userInfo.getProfile().getQq();
								profileInfo.other_mail = userInfo.getProfile()
										.getOther_mail();
								profileInfo.other_phone = userInfo.getProfile()
										.getOther_phone();
								profileInfo.daily_report = userInfo
										.getProfile().getDaily_report();
								profileInfo.month_report = userInfo
										.getProfile().getMonth_report();
								profileInfo.week_report = userInfo.getProfile()
										.getWeek_report();
								profileInfo.recieve_mail = userInfo
										.getProfile().getRecieve_mail();
								profileInfo.recieve_sms = userInfo.getProfile()
										.getRecieve_sms();
								profileInfo.name = userInfo.getName();
								profileInfo.picture = userInfo.getProfile()
										.getPicture();
								/** balance为null时按0处理 */
								if (userInfo.getBalance() == null) {
									profileInfo.balance = "0";
								} else {
									profileInfo.balance = userInfo.getBalance()
											.getPrice();
								}
								profileInfo.coupontotal = userInfo
										.getCoupontotal();
								// subFlag is 1 when the account has a parent account and 0
								// otherwise; BaseFragmentV3 then requires a per-URL permission
								// before each request.
								if (userInfo.getParent_account() == null) {
									profileInfo.subFlag = 0;
								} else {
									profileInfo.subFlag = 1;
								}
								DalUserInfo in = new DalUserInfo(BaseFragmentV2.this.CurrContext);
								// The condition 1=1 matches every row, so earlier profile rows are
								// cleared before the new one is saved.
								in.deleteWhere("1=1");
								in.save(profileInfo);
								// Runs only after the save, so the subclass reads the new profile.
								BaseFragmentV2.this.reLoadUserInfo();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] aheader,
                                              String s, Throwable throwable) {
						}
					});
		}
	}

	/**
	 * Hook called on the response callback after doGetUserInfo saves a new profile.
	 */
	protected abstract void reLoadUserInfo();
}
