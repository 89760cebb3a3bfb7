/*
 * Collects the second-step settings for a new instance: name, count, password and remark. Each row
 * opens EditActivity with a subType of 9, 10 or 11, or opens RemarkActivity. onActivityResult
 * routes the answer by result code 100 for the remark, or 101 with a sub_type extra. The public
 * nameTv and num are read by the summary page, and a count change triggers the activity's price
 * recalculation.
 */
package com.evrero.cdn.view.console.instance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;

public class FraInstanceAddStepTwo extends Fragment implements View.OnClickListener {

	View mView = null;

	/* 名称，数量，密码，备注 */
	public TextView nameTv;
	public TextView numTv;
	public EditText pwdEd;
	public TextView remarkTv;

	/**
	 * Instance count, starting at 1 and replaced only by a parsed value from the count editor.
	 */
	public int num = 1;

	private RelativeLayout nameRel;
	private RelativeLayout numRel;
	private RelativeLayout pwdRel;
	private RelativeLayout remarkRel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_instance_add_two, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		nameRel = (RelativeLayout) mView.findViewById(R.id.rel_name);
		nameRel.setOnClickListener(this);
		nameTv = (TextView) mView.findViewById(R.id.tv_name);

		numRel = (RelativeLayout) mView.findViewById(R.id.rel_num);
		numRel.setOnClickListener(this);
		numTv = (TextView) mView.findViewById(R.id.tv_num);

		pwdRel = (RelativeLayout) mView.findViewById(R.id.rel_pwd);
		pwdRel.setOnClickListener(this);
		pwdEd = (EditText) mView.findViewById(R.id.ed_pwd);
		// Disabled so the password can only be changed through the editor opened from its row.
		pwdEd.setEnabled(false);

		remarkRel = (RelativeLayout) mView.findViewById(R.id.rel_remark);
		remarkRel.setOnClickListener(this);
		remarkTv = (TextView) mView.findViewById(R.id.tv_remark);

		numTv.setText(String.valueOf(num) + "台");
	}

	@Override
	public void onClick(View v) {
		android.content.Intent its;
		switch (v.getId()) {
		case R.id.rel_name:
			its = new android.content.Intent(getActivity(), EditActivity.class);
			its.putExtra("subType", 9);
			its.putExtra("edit", nameTv.getText().toString().trim());
			startActivityForResult(its, 1);
			break;
		case R.id.rel_remark:
			its = new android.content.Intent(getActivity(), RemarkActivity.class);
			its.putExtra("remark", remarkTv.getText().toString().trim());
			startActivityForResult(its, 1);
			break;
		case R.id.rel_num:
			its = new android.content.Intent(getActivity(), EditActivity.class);
			its.putExtra("subType", 10);
			// The count limit comes from the node chosen in step one, so this needs fraOne.node to
			// be set.
			its.putExtra("max", ((InstanceAddActivity) getActivity()).fraOne.node.getMaxapply());
			its.putExtra("edit", String.valueOf(num));
			startActivityForResult(its, 1);
			break;
		case R.id.rel_pwd:
			its = new android.content.Intent(getActivity(), EditActivity.class);
			its.putExtra("subType", 11);
			its.putExtra("edit", pwdEd.getText().toString().trim());
			startActivityForResult(its, 1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requetCode, int resultCode, Intent data) {
		super.onActivityResult(requetCode, resultCode, data);
		// RESULT_OK (-1) and results without data are ignored. Only the custom codes 100 and 101
		// carry values.
		if (-1 == resultCode || data == null) {
			return;
		}
		switch (resultCode) {
		case 100:
			String remark = data.getStringExtra("success_value");
			remarkTv.setText(remark);
			break;

		case 101:
			// A missing sub_type defaults to 0, which matches no case, so such a result is
			// dropped.
			int subType =  data.getIntExtra("sub_type", 0);
			String value = data.getStringExtra("success_value");
			switch (subType) {
			case 9:
				nameTv.setText(value);
				break;
			case 10:
				// num is updated first, then the price is recalculated, and only then is the count
				// label refreshed.
				num = Integer.parseInt(value);
				((InstanceAddActivity) getActivity()).doCalculatePrice();
				numTv.setText(String.valueOf(num) + "台");
				break;
			case 11:
				pwdEd.setText(value);
				break;
			}
			break;
		}
	}
}
