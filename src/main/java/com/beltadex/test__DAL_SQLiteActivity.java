/*
 * Demo screen that keeps one record in each of two DAL tables, test and test_news, using two
 * EditTexts and four buttons. Buttons 1 and 3 write their field's text into record id 1 of their
 * table, inserting the record if it is absent and updating it otherwise. Buttons 2 and 4 read that
 * record back into the matching field. All four buttons share the single onClick dispatcher.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.DAL.test;
import Fast.DAL.test_news;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class test__DAL_SQLiteActivity extends BaseActivity implements View.OnClickListener {
	/** test_news数据库 */
	test_news dalTest2;
	/** test数据库1 */
	test dalTest;

	/** 数据库表1 */
	public EditText text;
	/** 数据库表2 */
	public EditText text2;

	@Override
	protected void _OnInit() {
		this.setContentView(R.layout.test__sqlite_activity);

		text = (EditText) __.get(R.id.editText1);
		text2 = (EditText) __.get(R.id.editText2);

		/** 按钮 */
		Button btnButton = (Button) findViewById(R.id.button1);
		Button btnButton2 = (Button) findViewById(R.id.button2);
		Button btnButton3 = (Button) findViewById(R.id.button3);
		Button btnButton4 = (Button) findViewById(R.id.button4);
		btnButton.setOnClickListener(this);
		btnButton2.setOnClickListener(this);
		btnButton3.setOnClickListener(this);
		btnButton4.setOnClickListener(this);

		/**数据 实例化*/
		dalTest = new test(CurrContext);
		/**数据 实例化*/
		dalTest2 = new test_news(CurrContext);

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// The branches are independent ifs on distinct ids, so at most one runs per click. Each
		// branch works only on id 1: the first save creates that record, and later clicks go
		// through update instead of adding rows.
		if (R.id.button1 == i) {

			// 操作第一个
			Fast.Model.test model = dalTest.find(1);
			if (model == null) {
				model = new Fast.Model.test();
				model.id = 1;
				model.title = text.getText().toString();
				dalTest.save(model);
			} else {
				model.title = text.getText().toString();
				dalTest.update(model, 1);
			}
		}

		if (R.id.button2 == i) {

			// 取出第一个
			Fast.Model.test model = dalTest.find(1);
			// When nothing is stored yet, the field is left unchanged.
			if (model != null) {
				text.setText(model.title);
			}
		}

		if (R.id.button3 == i) {
			// 操作第2个
			Fast.Model.test_news model = dalTest2.find(1);
			if (model == null) {
				model = new Fast.Model.test_news();
				model.id = 1;
				model.name = text2.getText().toString();
				dalTest2.save(model);
			} else {
				model.name = text2.getText().toString();
				dalTest2.update(model, 1);
			}
		}

		if (R.id.button4 == i) {
			// 取出第2个
			Fast.Model.test_news model = dalTest2.find(1);
			if (model != null) {
				text2.setText(model.name);
			}
		}

	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
