/*
 * Edits one profile field in a single text box, set up from the extras that UserBaseInfoActivity
 * sends. _OnInit reads title, value, type and key, chooses the keyboard by the type number, and
 * fills the title bar and the box. The right title button, when the network check passes, hands
 * the type, the key and the entered text to doUpdateProfile.
 */
package com.evrero.cdn.view.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

@SuppressLint("InflateParams")
public class UserBaseInfoSaveActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText baseItemEd;
	private Button titleLeftBtn,titleRightBtn;
	private TextView titleContentTv;
	String title,value,key;
	int type;
	@Override
	protected View getTopView() {
		View topView = inflater
				.inflate(R.layout.view_title_baseinfo_save, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn = (Button) __.get(topView, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		titleContentTv=(TextView) __.get(topView, R.id.title_content);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_user_baseinfo_save, null);
		baseItemEd=(EditText) __.get(centerView, R.id.ed_base_item);
		return centerView;
	}
	@Override
	protected void _OnInit() {
		super._OnInit();
		Intent  intent=getIntent();
		title=intent.getStringExtra("title");
		value=intent.getStringExtra("value");
		// A missing "type" extra reads as 0, which finishes the screen.
		type=intent.getIntExtra("type", 0);
		key=intent.getStringExtra("key");
		if(type==0){
			this.finish();
		}
		// Types 4 and 5 accept digits only, 8 uses the phone keypad and 9 the e-mail keyboard;
		// other types keep the layout's input type. For type 4, setMaxEms caps the box width at 18
		// ems, not the number of characters.
		switch (type) {
		case 4:
			baseItemEd.setInputType(InputType.TYPE_CLASS_NUMBER);
			baseItemEd.setMaxEms(18);
			break;
		case 5:
			baseItemEd.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		case 8:
			baseItemEd.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 9:
			baseItemEd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		default:
			break;
		}
		titleContentTv.setText(title);
		baseItemEd.setText(value);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			if(Utils.isNetworkAvailable(CurrContext, true)){
				doUpdateProfile(type,key,__.getText(centerView, R.id.ed_base_item));
			}
			break;
		default:
			break;
		}
	}
}
