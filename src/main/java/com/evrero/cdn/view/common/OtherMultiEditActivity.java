/*
 * Editor for a comma-separated list of contacts. _OnInit takes the starting text from the edit
 * extra; subType picks the title and hint, and editType picks which per-item check onClick runs.
 * On the right title button, the trimmed text is split on commas, and each item must pass
 * Utils.checkMail for type 1 or Utils.checkPhone for type 2. The first failing item turns the
 * field red, shows a message and returns without closing. Otherwise the whole text is returned
 * with result code 102 under sub_type and success_value, and the left button finishes with
 * RESULT_OK.
 */
package com.evrero.cdn.view.common;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

@SuppressLint("InflateParams")
public class OtherMultiEditActivity extends BaseActivity implements OnClickListener {
	private EditText otherEd;
	private TextView titleContent;
	private int type = 0;
	private int subType = 0;
	boolean accessFlag = true;

	@Override
	protected View getTopView() {
		View titleView = inflater.inflate(R.layout.view_title_multi_edit, null);
		titleContent = (TextView) __.get(titleView, R.id.title_content);
		__.get(titleView, R.id.title_left_btn).setOnClickListener(this);
		__.get(titleView, R.id.title_right_btn).setOnClickListener(this);
		return titleView;
	}

	@Override
	protected View getCenterView() {
		View contentView = inflater
				.inflate(R.layout.activity_other_multi_edit, null);
		otherEd = (EditText) __.get(contentView, R.id.ed_other);
		// Focusing the field restores the plain background, clearing the error look that onClick
		// sets on a failed item.
		otherEd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					otherEd.setBackgroundResource(R.drawable.edit_text_bg);
				}
			}
		});
		return contentView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		String editStr = getIntent().getStringExtra("edit");

		type = getIntent().getIntExtra("editType", 0);
		subType = getIntent().getIntExtra("subType", 0);
		switch (subType) {
		case 1:
			// 其他联系人邮箱
			titleContent.setText("其他联系人邮箱");
			otherEd.setHint(R.string.other_multi_edit_mail);
			break;
		case 2:
			// 其他联系人手机
			titleContent.setText("其他联系人手机");
			otherEd.setHint(R.string.other_multi_edit_phone);
			break;
		default:
			break;
		}

		otherEd.setText(editStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:
			editFocus(otherEd);
			String edit = otherEd.getText().toString().trim();
			String[] editArr = edit.split(",");
			switch (type) {
			case 1:
				// 邮箱
				for (String mailItem : editArr) {
					if (!Utils.checkMail(mailItem)) {
						otherEd.setBackgroundResource(R.drawable.bg_edittext_error);
						UtilHelper.MessageShow("输入的值不是正确的邮箱格式");
						accessFlag = false;
						return;
					}
				}
				break;
			case 2:
				// 手机
				for (String phoneItem : editArr) {
					if (!Utils.checkPhone(phoneItem)) {
						otherEd.setBackgroundResource(R.drawable.bg_edittext_error);
						UtilHelper.MessageShow("输入的值不是正确的手机格式");
						accessFlag = false;
						return;
					}
				}
				break;
			// Any other type skips validation and returns the text exactly as typed.
			default:
				break;
			}

			Intent intent = new Intent();
			intent.putExtra("sub_type", subType);
			intent.putExtra("success_value", edit);
			setResult(102, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
