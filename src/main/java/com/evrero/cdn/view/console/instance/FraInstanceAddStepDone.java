/*
 * Shows the final review page of the instance-creation flow. It copies the choices held in the
 * step-one and step-two fragments of InstanceAddActivity into read-only rows and lets the user
 * switch a coupon on or off. onCreateView inflates the layout, and onActivityCreated looks up the
 * views and wires the coupon switch. initData reads the other fragments' public fields and the
 * activity's couponBalance, so it can only be called after those fragments and this one have built
 * their views.
 */
package com.evrero.cdn.view.console.instance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.widget.switchbutton.SwitchButton;

@SuppressLint("DefaultLocale")
public class FraInstanceAddStepDone extends Fragment {

	/**
	 * Set by onCreateView and used by onActivityCreated for every view lookup, so the lookups rely
	 * on the layout already being inflated.
	 */
	View mView = null;
	private TextView nameTv;
	private TextView numTv;
	private TextView cpuTv;
	private TextView memTv;
	private TextView memTypeTv;
	private TextView memVolumnTv;
	private TextView nodeTv;
	private TextView lineTypeTv;
	private TextView tapeTv;
	private TextView systemTv;
	private TextView priceTypeTv;
	private TextView couponTv;
	private SwitchButton couponSb;
	private RelativeLayout tapeRel;
	private RelativeLayout couponRel;

	/**
	 * Mirrors the coupon switch's checked state, written only by the switch listener and starting
	 * false.
	 */
	public boolean useCoupon = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_instance_add_done, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nameTv = (TextView) mView.findViewById(R.id.tv_name);
		numTv = (TextView) mView.findViewById(R.id.tv_num);
		cpuTv = (TextView) mView.findViewById(R.id.tv_cpu);
		memTv = (TextView) mView.findViewById(R.id.tv_mem);
		memTypeTv = (TextView) mView.findViewById(R.id.tv_mem_type);
		memVolumnTv = (TextView) mView.findViewById(R.id.tv_mem_volumn);
		nodeTv = (TextView) mView.findViewById(R.id.tv_node);
		lineTypeTv = (TextView) mView.findViewById(R.id.tv_linetype);
		tapeTv = (TextView) mView.findViewById(R.id.tv_tape);
		systemTv = (TextView) mView.findViewById(R.id.tv_system);
		priceTypeTv = (TextView) mView.findViewById(R.id.tv_price_type);
		tapeRel = (RelativeLayout) mView.findViewById(R.id.rel_tape);
		couponSb = (SwitchButton) mView.findViewById(R.id.switch_btn_coupon);
		couponTv = (TextView) mView.findViewById(R.id.tv_coupon);
		couponRel = (RelativeLayout) mView.findViewById(R.id.rel_coupon);

		/* 设置优惠券开启关闭事件 */
		couponSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					useCoupon = true;
				} else {
					useCoupon = false;
				}
			}
		});
		// Runs after the listener is attached, so a switch left checked is cleared and useCoupon
		// goes back to false through the listener.
		couponSb.setChecked(false);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		try {
			// An unset step-one value leaves its own row empty. Any other null skips every line
			// after it, and those rows keep their previous text.
			nameTv.setText(((InstanceAddActivity) getActivity()).fraTwo.nameTv.getText().toString().trim());
			// Appends the 台 unit to the count, so the default count of 1 shows as "1台".
			numTv.setText(String.valueOf(((InstanceAddActivity) getActivity()).fraTwo.num) + "台");
			cpuTv.setText(((InstanceAddActivity) getActivity()).fraOne.cpu == null ? ""
					: ((InstanceAddActivity) getActivity()).fraOne.cpu.getVolume() + "核");
			if (((InstanceAddActivity) getActivity()).fraOne.mem == null) {
				memTv.setText("");
			} else if (((InstanceAddActivity) getActivity()).fraOne.mem.getVolume() < 1024) {
				memTv.setText(((InstanceAddActivity) getActivity()).fraOne.mem.getVolume() + "M");
			} else {
				memTv.setText((((InstanceAddActivity) getActivity()).fraOne.mem.getVolume() / 1024) + "G");
			}
			memTypeTv.setText(((InstanceAddActivity) getActivity()).fraOne.diskType == null ? ""
					: ((InstanceAddActivity) getActivity()).fraOne.diskType.toUpperCase());
			memVolumnTv.setText(((InstanceAddActivity) getActivity()).fraOne.diskStorage + "G");
			nodeTv.setText(((InstanceAddActivity) getActivity()).fraOne.node == null ? ""
					: ((InstanceAddActivity) getActivity()).fraOne.node.getAreaname());
			if (((InstanceAddActivity) getActivity()).fraOne.lineType == null) {
				lineTypeTv.setText("");
			} else {
				lineTypeTv.setText(DefaultConst.lineTypeMap
						.get(String.valueOf(((InstanceAddActivity) getActivity()).fraOne.lineType.getId())));
			}
			// The bandwidth row is hidden only for line type id 1. When no line type is chosen,
			// the row stays visible.
			if (((InstanceAddActivity) getActivity()).fraOne.lineType != null
					&& ((InstanceAddActivity) getActivity()).fraOne.lineType.getId() == 1) {
				tapeRel.setVisibility(View.GONE);
			} else {
				tapeRel.setVisibility(View.VISIBLE);
			}
			tapeTv.setText(((InstanceAddActivity) getActivity()).fraOne.tape + "Mbps");
			systemTv.setText(((InstanceAddActivity) getActivity()).fraOne.system == null ? ""
					: ((InstanceAddActivity) getActivity()).fraOne.system.getOsname());
			// billType is 1-based, so billType 1 picks index 0 of the bill-type string array.
			priceTypeTv.setText(getResources().getStringArray(R.array.console_instance_bill_type_arr)[((InstanceAddActivity) getActivity()).fraOne.billType - 1]);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// These coupon steps sit outside the try, so they run even when a null stopped the summary
		// part way. The coupon row is hidden for billType 1 and shown for every other type.
		if (((InstanceAddActivity) getActivity()).fraOne.billType == 1) {
			couponRel.setVisibility(View.GONE);
		} else {
			couponRel.setVisibility(View.VISIBLE);
		}

		// couponBalance is parsed as a double, so "0" and "0.00" both disable the switch. The raw
		// string is still shown as the balance.
		if (Double.parseDouble(((InstanceAddActivity) getActivity()).couponBalance) == 0) {
			couponSb.setEnabled(false);
		} else {
			couponSb.setEnabled(true);
		}
		couponTv.setText(((InstanceAddActivity) getActivity()).couponBalance);
	}
}
