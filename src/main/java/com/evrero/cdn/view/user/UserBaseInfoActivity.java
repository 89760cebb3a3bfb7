/*
 * Shows the signed-in user's stored profile as nine rows and lets each row be edited on a separate
 * screen. getTopView and getCenterView inflate the layouts, and getCenterView keeps centerView for
 * later lookups. _OnInit then fills the rows from DalUtil.getProfile. Tapping a row sends its
 * label, a type number from 1 to 9, its profile key and its current text to
 * UserBaseInfoSaveActivity, with the type as request code. When a reply comes back with data, the
 * same number picks the row to refresh and the extra to read, which is named by that row's key.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.BaseActivity;

@SuppressLint("InflateParams")
public class UserBaseInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Assigned in getCenterView and null until then; _OnInit, onClick and soSaveItemAfter all look
	 * up the row text views through it.
	 */
	View centerView = null;
	private Button titleLeftBtn;
	@Override
	protected View getTopView() {
		View topView = inflater
				.inflate(R.layout.view_title_baseinfo, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		centerView = inflater.inflate(
				R.layout.activity_user_baseinfo, null);
				// Each row container opens the editor; its id is matched in onClick.
				__.get(centerView, R.id.rel_company).setOnClickListener(this);
				__.get(centerView, R.id.rel_address).setOnClickListener(this);
				__.get(centerView, R.id.rel_contact).setOnClickListener(this);
				__.get(centerView, R.id.rel_card).setOnClickListener(this);
				__.get(centerView, R.id.rel_qq).setOnClickListener(this);
				__.get(centerView, R.id.rel_tel).setOnClickListener(this);
				__.get(centerView, R.id.rel_fax).setOnClickListener(this);
				__.get(centerView, R.id.rel_phone).setOnClickListener(this);
				__.get(centerView, R.id.rel_mail).setOnClickListener(this);
		return centerView;
	}
	@Override
	protected void _OnInit() {
		super._OnInit();
		// With no stored profile the rows keep whatever text the layout gives them.
		UserInfoModel.UserProfile userProfile=DalUtil.getProfile(CurrContext);
		if(userProfile!=null){
			((TextView) __.get(centerView, R.id.tv_company)).setText(userProfile.company);
			((TextView) __.get(centerView, R.id.tv_address)).setText(userProfile.address);
			((TextView) __.get(centerView, R.id.tv_contact)).setText(userProfile.contactname);
			((TextView) __.get(centerView, R.id.tv_card)).setText(userProfile.card);
			((TextView) __.get(centerView, R.id.tv_qq)).setText(userProfile.qq);
			((TextView) __.get(centerView, R.id.tv_tel)).setText(userProfile.tel);
			((TextView) __.get(centerView, R.id.tv_fax)).setText(userProfile.fax);
			((TextView) __.get(centerView, R.id.tv_phone)).setText(userProfile.other_phone);
			((TextView) __.get(centerView, R.id.tv_mail)).setText(userProfile.other_mail);
		}
	}
	@Override
	public void onClick(View v) {
		// Each row case pairs a type number with a key, and soSaveItemAfter must use the same
		// pairs. For example, tapping the QQ row sends type 5 and key "qq", and the reply for
		// request 5 is read from extra "qq" into tv_qq.
		switch (v.getId()) {
		case R.id.rel_company:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_company),1,"company",__.getText(centerView, R.id.tv_company));
			break;

		case R.id.rel_address:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_address),2,"address",__.getText(centerView, R.id.tv_address));
			break;
		case R.id.rel_contact:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_contactname),3,"contactname",__.getText(centerView, R.id.tv_contact));
			break;
		case R.id.rel_card:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_card),4,"card",__.getText(centerView, R.id.tv_card));
			break;
		case R.id.rel_qq:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_qq),5,"qq",__.getText(centerView, R.id.tv_qq));
			break;
		case R.id.rel_tel:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_tel),6,"tel",__.getText(centerView, R.id.tv_tel));
			break;
		case R.id.rel_fax:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_fax),7,"fax",__.getText(centerView, R.id.tv_fax));
			break;
		case R.id.rel_phone:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_other_phone),8,"other_phone",__.getText(centerView, R.id.tv_phone));
			break;
		case R.id.rel_mail:
			doSaveItemBefore(getResources().getString(R.string.user_baseinfo_other_mail),9,"other_mail",__.getText(centerView, R.id.tv_mail));
			break;

		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the extras title, type, key and value, which UserBaseInfoSaveActivity reads in its
	 * _OnInit. The type doubles as request code so the reply can be routed to the right row.
	 */
	private void doSaveItemBefore(String title,int type,String key,String value){
		Intent  intent =new Intent();
		intent.setClass(UserBaseInfoActivity.this, UserBaseInfoSaveActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		startActivityForResult(intent,type);
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// Replies without an Intent are ignored, so leaving the editor without setting result data
		// leaves the row unchanged.
		if (requestCode != -1) {
			 if(data!=null){
				 soSaveItemAfter(requestCode,data);
			 }
		}
	}
	/**
	 * Numbers outside 1 to 9 fall to default and change nothing. If the extra named by the key is
	 * absent, getStringExtra gives null and the row shows empty text.
	 */
	private void soSaveItemAfter(int type,Intent data){
		switch (type) {
		case 1:
			((TextView) __.get(centerView, R.id.tv_company)).setText(data.getStringExtra("company"));
			break;
		case 2:
			((TextView) __.get(centerView, R.id.tv_address)).setText(data.getStringExtra("address"));
			break;	
		case 3:
			((TextView) __.get(centerView, R.id.tv_contact)).setText(data.getStringExtra("contactname"));
			break;	
		case 4:
			((TextView) __.get(centerView, R.id.tv_card)).setText(data.getStringExtra("card"));
			break;	
		case 5:
			((TextView) __.get(centerView, R.id.tv_qq)).setText(data.getStringExtra("qq"));
			break;	
		case 6:
			((TextView) __.get(centerView, R.id.tv_tel)).setText(data.getStringExtra("tel"));
			break;
		case 7:
			((TextView) __.get(centerView, R.id.tv_fax)).setText(data.getStringExtra("fax"));
			break;
		case 8:
			((TextView) __.get(centerView, R.id.tv_phone)).setText(data.getStringExtra("other_phone"));
			break;
		case 9:
			((TextView) __.get(centerView, R.id.tv_mail)).setText(data.getStringExtra("other_mail"));
			break;
		default:
			break;
		}
	}
	
}
