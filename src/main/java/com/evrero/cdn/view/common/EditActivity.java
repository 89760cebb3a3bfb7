/*
 * Single-field editor screen. _OnInit reads the starting text and the editType, subType, min and
 * max extras from the launching intent, then sets the title and keyboard type from them. When the
 * right title button is pressed, onClick checks the trimmed text. Valid input goes back to the
 * caller with result code 101 in the extras sub_type and success_value, and the left button
 * finishes with RESULT_OK and no data. When the is_save extra is true, the right button skips the
 * checks and passes id and the text to doDiskUpdate. These values are fields filled in _OnInit and
 * read in onClick, so _OnInit must run first.
 */
package com.evrero.cdn.view.common;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

@SuppressLint("InflateParams")
public class EditActivity extends BaseActivity implements OnClickListener {
	private EditText editEd;
	private TextView titleContent;
	/**
	 * Read from the editType extra. It picks the title when subType is 0, and in onClick it picks
	 * the format check for values 1 to 5.
	 */
	int type = 0;
	/**
	 * Result of the last check pass. Because it is a field, a check that does not run leaves the
	 * previous value in place.
	 */
	boolean accessFlag = true;
	/**
	 * Set from the is_save extra; when true, the right button runs no format or range checks at
	 * all.
	 */
	private boolean isSave = false;
	private int id = 0;
	private TextView pwdNoticeTv;
	/**
	 * Bounds for subType 10, from the max and min extras; with neither extra given, min 1 exceeds
	 * max 0 and no number passes.
	 */
	private int max = 0;
	private int min = 1;
	private int subType = 0;
	/**
	 * Last keyboard type applied to editEd; it stays 0 for subTypes that keep the layout's own
	 * input type.
	 */
	int inputType = 0;

	@Override
	protected View getTopView() {
		View titleView = inflater.inflate(R.layout.view_title_edit, null);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);
		__.get(titleView, R.id.title_right_btn).setOnClickListener(this);
		titleContent = (TextView) __.get(titleView, R.id.title_content);
		return titleView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater.inflate(R.layout.activity_edit, null);
		editEd = (EditText) __.get(contentView, R.id.ed_edit);
		pwdNoticeTv = (TextView) __.get(contentView, R.id.tv_pwd_notice);
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		Intent intent = getIntent();
		String editStr = intent.getStringExtra("edit");
		type = intent.getIntExtra("editType", 0);
		subType = intent.getIntExtra("subType", 0);
		max = intent.getIntExtra("max", 0);
		min = intent.getIntExtra("min", 1);

		// Focusing the field swaps the error background set in onClick back to the normal one, so
		// a failed check clears as soon as the user returns to edit.
		editEd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editEd.setBackgroundResource(R.drawable.bg_edittext_normal);
				}
			}
		});

		// Titles by type apply only when subType is 0, where the subType switch below falls to its
		// default and leaves them alone.
		if (subType == 0) {
			switch (type) {
			case 1:
				// 探测URL
				titleContent.setText("探测URL");
				break;
			case 2:
				// 设定域名
				titleContent.setText("域名");
				break;
			default:
				break;
			}

		}

		switch (subType) {
		case 1:
			// 记录
			titleContent.setText("记录");
			break;
		case 2:
			// 记录值
			StringBuffer buf = new StringBuffer("记录值");
			// All four branches fill the text, isSave and id and then return, skipping the shared
			// tail of the method; only the title suffix differs by type.
			switch (type) {
			case 2:
				// 域名
				titleContent.setText(buf.append("(域名)").toString());
				editEd.setText(editStr);
				isSave = intent.getBooleanExtra("is_save", false);
				id = intent.getIntExtra("id", 0);
				return;
			case 3:
				// IP
				titleContent.setText(buf.append("(IP)").toString());
				editEd.setText(editStr);
				isSave = intent.getBooleanExtra("is_save", false);
				id = intent.getIntExtra("id", 0);
				return;
			case 4:
				// 邮箱
				titleContent.setText(buf.append("(邮箱)").toString());
				editEd.setText(editStr);
				isSave = intent.getBooleanExtra("is_save", false);
				id = intent.getIntExtra("id", 0);
				return;
			default:
				editEd.setText(editStr);
				isSave = intent.getBooleanExtra("is_save", false);
				id = intent.getIntExtra("id", 0);
				return;
			}
		case 3:
			// 优先级
			titleContent.setText("优先级");
			// Number keyboard for subTypes 3, 4, 7, 8 and 10; the range checks for 3, 4 and 10 are
			// done in onClick.
			inputType = InputType.TYPE_CLASS_NUMBER;
			editEd.setInputType(inputType);
			break;
		case 4:
			// TTL
			titleContent.setText("TTL");
			inputType = InputType.TYPE_CLASS_NUMBER;
			editEd.setInputType(inputType);
			break;
		case 5:
			// 主机头
			titleContent.setText("主机头");
			break;
		case 6:
			// 路径
			titleContent.setText("路径");
			break;
		case 7:
			// 端口
			titleContent.setText("端口");
			inputType = InputType.TYPE_CLASS_NUMBER;
			editEd.setInputType(inputType);
			// Caps the field's width at five ems; it does not limit how many digits can be typed.
			editEd.setMaxEms(5);
			break;
		case 8:
			// 宕机不通知
			titleContent.setText("宕机不通知");
			inputType = InputType.TYPE_CLASS_NUMBER;
			editEd.setInputType(inputType);
			break;
		case 9:
			// 主机名称
			titleContent.setText("主机名称");
			break;
		case 10:
			// 主机数量
			titleContent.setText("主机数量");
			inputType = InputType.TYPE_CLASS_NUMBER;
			editEd.setInputType(inputType);
			break;
		case 11:
			titleContent.setText("登录密码");
			// The text class plus the password variation masks the characters; setText runs after
			// this, so the preset text is masked too.
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			editEd.setInputType(inputType);
			pwdNoticeTv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Reached for every subType except 2, which returned above.
		editEd.setText(editStr);

		isSave = intent.getBooleanExtra("is_save", false);
		id = intent.getIntExtra("id", 0);
	}

	// Returns Integer.MIN_VALUE when the text is not a valid integer, so range checks fail
	private int parseNumber(String text) {
		try {
			// Empty or over-long text also throws here, so "" and "99999999999" both come back as
			// Integer.MIN_VALUE.
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:
			editFocus(editEd);
			String edit = editEd.getText().toString().trim();
			// In save mode an empty field only turns red. Otherwise doDiskUpdate gets id, 1 and
			// the text, and the screen stays open because finish is not called here.
			if (isSave) {
				if(TextUtils.isEmpty(edit)){
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
				}else{
					doDiskUpdate(id, 1, edit);
				}
				break;
			}
			switch (type) {
			case 1:
				// 探测URL
				if (!Utils.checkUrl(edit)) {
					UtilHelper.MessageShow("输入的值不是正确的URL格式");
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					accessFlag = false;
				} else {
					accessFlag = true;
				}
				break;
			case 2:
				// 域名
				if (!Utils.checkDomain(edit)) {
					UtilHelper.MessageShow("输入的值不是正确的域名格式");
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					accessFlag = false;
				} else {
					accessFlag = true;
				}
				break;
			case 3:
				// IP
				if (!Utils.checkIp(edit)) {
					UtilHelper.MessageShow("输入的值不是正确的IP格式");
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					accessFlag = false;
				} else {
					accessFlag = true;
				}
				break;
			case 4:
				// 邮箱
				if (!Utils.checkMail(edit)) {
					UtilHelper.MessageShow("输入的值不是正确的邮箱格式");
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					accessFlag = false;
				} else {
					accessFlag = true;
				}
				break;
			case 5:
				// 端口
				if (parseNumber(edit) <= 65535 && parseNumber(edit) >= 1) {
					accessFlag = true;
				} else {
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					UtilHelper.MessageShow("端口的范围是1~65535");
					accessFlag = false;
				}
				break;
			default:
				break;
			}

			// Runs after the type switch, so for a subType that has a check, its result replaces
			// the accessFlag set by the type check.
			switch (subType) {
			case 3:
				// 优先级
				if (parseNumber(edit) <= 50 && parseNumber(edit) >= 1) {
					accessFlag = true;
				} else {
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					UtilHelper.MessageShow("优先级的范围是1~50");
					accessFlag = false;
				}
				break;
			case 4:
				// TTL
				if (parseNumber(edit) < 1) {
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					UtilHelper.MessageShow("TTL必须大于0");
					accessFlag = false;
				} else {
					accessFlag=true;
				}
				break;
			case 10:
				// 主机数量
				if (parseNumber(edit) >= min && parseNumber(edit) <= max) {
					accessFlag = true;
				} else {
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					UtilHelper.MessageShow("主机数量的范围必须是"+min+"~"+max);
					accessFlag = false;
				}
				break;
			case 11:
				//密码长度
				if(edit.length()>=8&&edit.length()<=20){
					int count=0;
					// String.matches must match the whole text, so the lazy .*? on both sides
					// makes each pattern a contains test. The four tests count symbols, lowercase,
					// uppercase and digits: "abcdEF12" scores 3 and passes, while "abcdefg1"
					// scores 2 and fails.
					if(edit.matches(".*?[^a-zA-Z\\d]+.*?")){
						count++;
					}
					if(edit.matches(".*?[a-z]+.*?")){
						count++;
					}
					if(edit.matches(".*?[A-Z]+.*?")){
						count++;
					}
					if(edit.matches(".*?[\\d]+.*?")){
						count++;
					}
					if (count < 3) {
						editEd.setBackgroundResource(R.drawable.bg_edittext_error);
						UtilHelper.MessageShow("密码必须至少包含大、小写字母、数字和特殊字符中的三种");
						accessFlag = false;
					}else{
						accessFlag = true;
					}
				}else{
					editEd.setBackgroundResource(R.drawable.bg_edittext_error);
					UtilHelper.MessageShow("密码长度：8~20个字符");
					accessFlag = false;
				}
				break;
			default:
				break;
			}

			// Only a passing check closes the screen; a failing one leaves it open with the red
			// background and the message.
			if (accessFlag) {
				Intent intent = new Intent();
				intent.putExtra("sub_type", subType);
				intent.putExtra("success_value", edit);
				setResult(101, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
