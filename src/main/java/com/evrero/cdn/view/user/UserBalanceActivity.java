/*
 * Shows the account balance from the locally stored profile and links to the recharge screen.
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
public class UserBalanceActivity extends BaseActivity implements
		View.OnClickListener {
	private Button titleLeftBtn;
	private Button rechargeBtn;
	private TextView balancePriceTv;

	@Override
	protected View getTopView() {
		View contentView = inflater.inflate(R.layout.view_title_balance, null);
		titleLeftBtn = __.get(contentView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater.inflate(R.layout.activity_user_balance,
				null);
		balancePriceTv = __.get(contentView, R.id.tv_balance_price);
		rechargeBtn = __.get(contentView, R.id.btn_recharge);
		rechargeBtn.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// Reads the stored profile instead of requesting it, so the figure is whatever was last
		// saved; when no profile is stored, the label keeps its layout text.
		UserInfoModel.UserProfile model = DalUtil.getProfile(CurrContext);
		if (model != null) {
			balancePriceTv.setText("￥" + model.balance);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.btn_recharge:
			// Opens UserRechargeAccountActivity without finishing this one, so Back returns here;
			// the balance is not refreshed then, because it is read only in _OnInit.
			Intent intent = new Intent();
			intent.setClass(this, UserRechargeAccountActivity.class);
			startActivity(intent);
			break;
		}
	}
}
