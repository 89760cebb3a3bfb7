/*
 * Collects the first-step settings for a new instance: node, line type, CPU and memory
 * configuration, data disk, bandwidth, system image and billing type. onActivityCreated fills the
 * fields from defaults given by DalUtil, then asks InstanceAddActivity to recalculate the price.
 * Each row opens a picker activity with request code 1, and onActivityResult tells the answers
 * apart by result code, 103 to 108, not by request code. Every accepted change updates the row
 * text and triggers doCalculatePrice. The public fields are the state read by the other steps,
 * such as the summary page and step two's count limit.
 */
package com.evrero.cdn.view.console.instance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceCpuEntity;
import com.evrero.cdn.entity.InstanceImageEntity;
import com.evrero.cdn.entity.InstanceMemEntity;
import com.evrero.cdn.entity.NodeEntity;
import com.evrero.cdn.model.ConsoleInstanceModel;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.common.ImageSelectActivity;
import com.evrero.cdn.view.common.LineTypeSelectActivity;
import com.evrero.cdn.view.common.NodeSelectActivity;
import com.evrero.cdn.view.console.entity.LineTypeEntity;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

@SuppressLint("DefaultLocale")
public class FraInstanceAddStepOne extends Fragment implements View.OnClickListener {

	/**
	 * Holds the inflated layout from onCreateView, which onActivityCreated searches for every row
	 * and label.
	 */
	View mView = null;
	/* 节点，带宽，实例配置 */
	private TextView nodeTv;
	private TextView lineTypeTv;
	private TextView configureTv;
	/* 数据盘，系统盘，计费方式 */
	private TextView memTypeTv;
	private TextView memVolumnTv;
	private TextView tapeTv;
	private TextView systemTv;
	private TextView priceTypeTv;

	private RelativeLayout nodeRel;
	private RelativeLayout lineTypeRel;
	private RelativeLayout configureRel;
	private RelativeLayout tapeRel;
	private RelativeLayout dataMemRel;
	private RelativeLayout systemRel;
	private RelativeLayout priceTypeRel;

	/* 节点，带宽，实例配置 */
	public NodeEntity node = null;
	/**
	 * Line type id 1 hides the bandwidth row; any other id shows it. This rule is applied wherever
	 * lineType is set here.
	 */
	public LineTypeEntity lineType = null;
	public InstanceCpuEntity cpu = null;
	public InstanceMemEntity mem = null;
	/* 数据盘，系统盘，计费方式 */
	public String diskType = "";
	/**
	 * Data-disk size in GB, shown with a G suffix, so the default shows as "30G".
	 */
	public int diskStorage = 30;
	/**
	 * Bandwidth in Mbps. The value is kept and shown even while its row is hidden.
	 */
	public int tape = 1;
	public InstanceImageEntity system = null;
	/**
	 * 1-based position in the bill-type string array. The picker stores position + 1, so the first
	 * entry gives 1.
	 */
	public int billType = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_instance_add_one, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		nodeRel = (RelativeLayout) mView.findViewById(R.id.rel_node);
		nodeRel.setOnClickListener(this);
		nodeTv = (TextView) mView.findViewById(R.id.tv_node);

		lineTypeRel = (RelativeLayout) mView.findViewById(R.id.rel_linetype);
		lineTypeTv = (TextView) mView.findViewById(R.id.tv_linetype);
		lineTypeRel.setOnClickListener(this);

		configureRel = (RelativeLayout) mView.findViewById(R.id.rel_instance_configure);
		configureRel.setOnClickListener(this);
		configureTv = (TextView) mView.findViewById(R.id.tv_instance_configure);

		tapeRel = (RelativeLayout) mView.findViewById(R.id.rel_tape);
		tapeRel.setOnClickListener(this);
		tapeTv = (TextView) mView.findViewById(R.id.tv_tape);

		dataMemRel = (RelativeLayout) mView.findViewById(R.id.rel_data_mem);
		dataMemRel.setOnClickListener(this);
		memTypeTv = (TextView) mView.findViewById(R.id.tv_mem_type);
		memVolumnTv = (TextView) mView.findViewById(R.id.tv_mem_volumn);

		systemRel = (RelativeLayout) mView.findViewById(R.id.rel_system);
		systemRel.setOnClickListener(this);
		systemTv = (TextView) mView.findViewById(R.id.tv_system);

		priceTypeRel = (RelativeLayout) mView.findViewById(R.id.rel_price_type);
		priceTypeRel.setOnClickListener(this);
		priceTypeTv = (TextView) mView.findViewById(R.id.tv_price_type);
		// The default label is a fixed string, not read from the bill-type array that the picker
		// uses.
		priceTypeTv.setText("按需");

		////////////////////////////////////////////////////////////////////////////////
		//////// 初始化实例需要的数据
		////////////////////////////////////////////////////////////////////////////////
		/* 默认节点 */
		ConsoleNodeModel.Node nodeLocal = DalUtil.getDefaultNode(getActivity());
		// The node is resolved first because the default line type and disk type are both looked
		// up by node id. With no default node, both of those stay unset.
		if (nodeLocal != null) {
			node = new NodeEntity(nodeLocal.id, nodeLocal.areaname, nodeLocal.status, nodeLocal.maxapply);
			nodeTv.setText(node.getAreaname());
		}

		ConsoleInstanceModel.InstanceNet defaultLineType = node == null ? null : DalUtil.getDefaultLineType(getActivity(), node.getId());
		if (defaultLineType != null) {
			// The display name comes from DefaultConst.lineTypeMap, keyed by the id as a string.
			lineType = new LineTypeEntity(defaultLineType.linetype, DefaultConst.lineTypeMap.get(String.valueOf(defaultLineType.linetype)));
			lineTypeTv.setText(lineType.getName());

			if (lineType.getId() == 1) {
				tapeRel.setVisibility(View.GONE);
			} else {
				tapeRel.setVisibility(View.VISIBLE);
			}
		}

		/* 默认CPU,MEM */
		ConsoleInstanceModel.InstanceCpu defaultCpu = DalUtil.getDefaultCpu(getActivity());
		if (defaultCpu != null) {
			cpu = new InstanceCpuEntity(defaultCpu.id, defaultCpu.volume, defaultCpu.relate_mem, defaultCpu.mem_volume, defaultCpu.status, false);
		}
		ConsoleInstanceModel.InstanceMem defaultMem = DalUtil.getDefaultMem(getActivity());
		if (defaultMem != null) {
			mem = new InstanceMemEntity(defaultMem.id, defaultMem.volume, false);
		}
		/* 显示 */
		if (cpu != null && mem != null) {
			// Memory under 1024 shows in M, otherwise in whole G, as on the picker result path below.
			configureTv.setText(cpu.getVolume() + "核," + (mem.getVolume() < 1024 ? mem.getVolume() + "M" : (mem.getVolume() / 1024) + "G"));
		}

		// The default disk size is shown even when no default disk type is found.
		memVolumnTv.setText(diskStorage + "G");
		/* 默认数据盘类型 */
		ConsoleNodeModel.NodeDiskType defaultdiskType = node == null ? null : DalUtil.getDefaultDiskType(getActivity(), node.getId());
		if (defaultdiskType != null) {
			diskType = defaultdiskType.disk_type;
			memTypeTv.setText(diskType.toUpperCase());
		}
		/* 带宽 */
		tapeTv.setText(tape + "Mbps");

		/* 默认系统 */
		ConsoleInstanceModel.InstanceImage defaultImage = DalUtil.getDefaultImage(getActivity());
		if (defaultImage != null) {
			system = new InstanceImageEntity(defaultImage.id, defaultImage.image_id, defaultImage.osname, defaultImage.ostype, defaultImage.osdigit,
					defaultImage.status);
			systemTv.setText(system.getOsname());
		}
		((InstanceAddActivity) getActivity()).doCalculatePrice();
	}

	/**
	 * Every picker is started with request code 1, so the answer is routed only by the result code
	 * it sends back.
	 */
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		final CloudDialog.BottomAlertSelectDialog dialog;
		switch (v.getId()) {
		case R.id.rel_node:
			android.content.Intent nodeIntent = new android.content.Intent();
			nodeIntent.setClass(getActivity(), NodeSelectActivity.class);
			startActivityForResult(nodeIntent, 1);
			break;
		case R.id.rel_tape:
			android.content.Intent tapeIntent = new android.content.Intent();
			tapeIntent.putExtra("tape", tape);
			tapeIntent.setClass(getActivity(), InstanceTapeSetActivity.class);
			startActivityForResult(tapeIntent, 1);
			break;
		case R.id.rel_data_mem:
			// Disk and line-type choices depend on the current node, so these clicks are ignored
			// until a node is set.
			if (node == null) {
				break;
			}
			android.content.Intent dataMemIntent = new android.content.Intent();
			dataMemIntent.putExtra("node_id", node.getId());
			dataMemIntent.putExtra("type", diskType);
			dataMemIntent.putExtra("storage", diskStorage);
			dataMemIntent.setClass(getActivity(), InstanceDiskSetActivity.class);
			startActivityForResult(dataMemIntent, 1);
			break;
		case R.id.rel_linetype:
			if (node == null) {
				break;
			}
			android.content.Intent lineTypeIntent = new android.content.Intent();
			lineTypeIntent.setClass(getActivity(), LineTypeSelectActivity.class);
			lineTypeIntent.putExtra("node_id", node.getId());
			startActivityForResult(lineTypeIntent, 1);
			break;
		case R.id.rel_system:
			android.content.Intent systemIntent = new android.content.Intent();
			systemIntent.setClass(getActivity(), ImageSelectActivity.class);
			startActivityForResult(systemIntent, 1);
			break;
		case R.id.rel_price_type:
			dialog = (CloudDialog.BottomAlertSelectDialog) DialogUtil.createDialog(getActivity(), DialogUtil.BOTTOM_ALERT_SELECT_DIALOG);
			dialog.setTitle("计费方式");
			dialog.setListviewAdapter(getResources().getStringArray(R.array.console_instance_bill_type_arr));
			// The dialog spans the full window width and 3/7 of its height: a 1400-pixel-high
			// window gives a 600-pixel dialog.
			dialog.setLocationDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, Utils.getWindowsWidth(getActivity()), Utils.getWindowsHeight(getActivity()) * 3 / 7,
					(float) 1.0);
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 becomes billType 1, keeping the 1-based rule used when the
					// summary indexes the same array.
					billType = position + 1;
					priceTypeTv.setText(getResources().getStringArray(R.array.console_instance_bill_type_arr)[position]);
					((InstanceAddActivity) getActivity()).doCalculatePrice();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.rel_instance_configure:
			android.content.Intent configureIntent = new android.content.Intent();
			configureIntent.setClass(getActivity(), InstanceConfigureSetActivity.class);
			// The current cpu and mem go to the picker as extras and may still be null if no
			// defaults existed.
			configureIntent.putExtra("cpu", cpu);
			configureIntent.putExtra("mem", mem);
			startActivityForResult(configureIntent, 1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requetCode, int resultCode, Intent data) {
		super.onActivityResult(requetCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Only the custom result codes with a data intent are handled
		// here.
		if (-1 != resultCode && data != null) {
			switch (resultCode) {
			// A new node re-applies that node's default line type and disk type. If the node has
			// no default, the previous value is kept. Disk size and bandwidth are left as they
			// were.
			case 103:
				node = (NodeEntity) data.getSerializableExtra("node");
				nodeTv.setText(node.getAreaname());
				// 设置线路类型
				ConsoleInstanceModel.InstanceNet lineTypeDefault = DalUtil.getDefaultLineType(getActivity(), node.getId());
				if (lineTypeDefault != null) {
					lineType = new LineTypeEntity(lineTypeDefault.linetype, DefaultConst.lineTypeMap.get(String.valueOf(lineTypeDefault.linetype)));
					lineTypeTv.setText(lineType.getName());

					if (lineType.getId() == 1) {
						tapeRel.setVisibility(View.GONE);
					} else {
						tapeRel.setVisibility(View.VISIBLE);
					}
				}
				/* 默认数据盘类型 */
				ConsoleNodeModel.NodeDiskType defaultdiskType = DalUtil.getDefaultDiskType(getActivity(), node.getId());
				if (defaultdiskType != null) {
					diskType = defaultdiskType.disk_type;
					memTypeTv.setText(diskType.toUpperCase());
				}
				((InstanceAddActivity) getActivity()).doCalculatePrice();
				break;
			case 104:
				// The field is assigned even when the extra is missing. In that case lineType
				// becomes null while the label and tape row keep their old state.
				lineType = (LineTypeEntity) data.getSerializableExtra("line_type");
				if (lineType != null) {
					// The label is re-derived from lineTypeMap by id, not taken from the returned
					// entity's name.
					lineTypeTv.setText(DefaultConst.lineTypeMap.get(String.valueOf(lineType.getId())));
					if (lineType.getId() == 1) {
						tapeRel.setVisibility(View.GONE);
					} else {
						tapeRel.setVisibility(View.VISIBLE);
					}
				}
				((InstanceAddActivity) getActivity()).doCalculatePrice();
				break;
			case 105:
				// Both fields are replaced even if one extra is absent, but the label is rebuilt
				// only when both are present. For example, 2 cores with 4096 memory reads "2核,4G".
				cpu = (InstanceCpuEntity) data.getSerializableExtra("cpu");
				mem = (InstanceMemEntity) data.getSerializableExtra("mem");
				if (cpu != null && mem != null) {
					StringBuffer buf = new StringBuffer();
					buf.append(cpu.getVolume()).append("核,");
					if (mem.getVolume() < 1024) {
						buf.append(mem.getVolume());
						buf.append("M");
					} else {
						buf.append(mem.getVolume() / 1024);
						buf.append("G");
					}
					configureTv.setText(buf.toString());
				}
				((InstanceAddActivity) getActivity()).doCalculatePrice();
				break;
			case 106:
				// The size arrives as a string and is parsed to an int, so the extra must hold
				// digits only.
				diskType = data.getStringExtra("type");
				String storage = data.getStringExtra("storage");
				diskStorage = Integer.parseInt(storage);
				memTypeTv.setText(diskType.toUpperCase());
				memVolumnTv.setText(diskStorage + "G");
				((InstanceAddActivity) getActivity()).doCalculatePrice();
				break;
			case 107:
				// Bandwidth also arrives as a string and is parsed the same way, so a non-numeric
				// value would throw.
				String tapeStr = data.getStringExtra("tape");
				tape = Integer.parseInt(tapeStr);
				tapeTv.setText(tape + "Mbps");
				((InstanceAddActivity) getActivity()).doCalculatePrice();
				break;
			case 108:
				// A missing image extra sets system to null but leaves the old label on screen.
				system = (InstanceImageEntity) data.getSerializableExtra("image");
				if (system != null) {
					systemTv.setText(system.getOsname());
				}
				((InstanceAddActivity) getActivity()).doCalculatePrice();
				break;
			}
		}
	}
}
