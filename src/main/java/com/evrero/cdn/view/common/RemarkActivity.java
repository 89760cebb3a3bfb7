/*
 * Lets the user edit a remark with a live count of used and remaining characters. _OnInit fills
 * the editor and reads the mode from the launching intent. The right title button either saves
 * through one of three update calls chosen by "from", or returns the trimmed text to the caller
 * with result code 100. The left button closes with RESULT_OK and no data, so callers can tell the
 * two apart by result code alone.
 */
package com.evrero.cdn.view.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.view.BaseActivity;

/**
 * Description 备注
 */
@SuppressLint("InflateParams")
public class RemarkActivity extends BaseActivity implements View.OnClickListener {

	private EditText remarkEd;
	private TextView remainNumTv;
	/**
	 * Only drives the counter and caps no input, so trimmed text of 260 characters shows -5
	 * remaining.
	 */
	private int TOTAL_NUM = 255;

	private boolean isSave = false;
	private int id = 0;
	private int from = 0; // 0:disk 1:DNS 2:record
	private int parentID = 0;

	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_remark, null);
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		__.get(view, R.id.title_right_btn).setOnClickListener(this);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_remark, null);
		remarkEd = __.get(view, R.id.ed_remark);
		remainNumTv = __.get(view, R.id.tv_remain_num);
		remarkEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					String tip = getResources().getString(R.string.remark_length_pop);
					// Counts the trimmed text, so "  ab " shows 2 used and 253 remaining; setText
					// in _OnInit also fires this, so the counter starts from the passed-in remark.
					remainNumTv.setText(String.format(tip, remarkEd.getText().toString().trim().length(), TOTAL_NUM - remarkEd.getText().toString().trim().length()));
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		Intent intent = getIntent();
		String remark = intent.getStringExtra("remark");
		// Needs remarkEd to have been set by getCenterView before this runs.
		remarkEd.setText(remark);

		// 是否是修改
		isSave = intent.getBooleanExtra("is_save", false);
		id = intent.getIntExtra("id", 0);
		from = intent.getIntExtra("from", 0);
		parentID = intent.getIntExtra("parent_id", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:
			String args = remarkEd.getText().toString().trim();
			if (isSave) {
				// In save mode the screen is not finished here, and a "from" value other than 0, 1
				// or 2 does nothing.
				switch (from) {
				case 0:
					doDiskUpdate(id, 2, args);
					break;
				case 1:
					doDnsRemarkUpdate(id, args);
					break;
				case 2:
					doRecordRemarkUpdate(parentID, id, args);
					break;
				}
			} else {
				// 提交回调
				Intent successIntent = new Intent();
				successIntent.putExtra("success_value", args);
				setResult(100, successIntent);
				finish();
			}

			break;
		}
	}

}
