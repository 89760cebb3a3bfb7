/*
 * Screen for creating a cloud disk or, when a disk entity arrives in the "disk" intent extra,
 * viewing and editing that disk. _OnInit picks the mode from that extra and fills the fields and
 * the operation grid for an existing disk. It then builds the data-centre list and the disk-type
 * grid. The storage slider and text box keep each other in step and request a price once a data
 * centre is chosen. Clicks open a node picker, name and remark editors, or the bind and resize
 * screens, whose results come back through _OnActivityResult, while the create, unbind and price
 * HTTP calls report back through messages to handler, which updates the views.
 */
package com.evrero.cdn.view.console.disk;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.CloudDiskEntity;
import com.evrero.cdn.entity.InstanceEntity;
import com.evrero.cdn.entity.PriceCalculateEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainGridView;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;
import com.evrero.cdn.widget.filter.InputFilterMinMax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class DiskAddOrEditActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleContent;
	private Button titleLeftBtn;
	private Button titleRightBtn;

	private RelativeLayout nodeRel;
	private TextView nodeTv;

	private RelativeLayout remarkRel;
	private TextView remarkTv;

	private RelativeLayout nameRel;
	private TextView nameTv;

	private TextView priceTv;

	private RelativeLayout storageRel;
	private EditText storageEd;
	private SeekBar storageSb;

	// 实例
	private RelativeLayout instanceRel;
	private TextView instanceTv;

	private RelativeLayout priceRel;

	private RelativeLayout operRel;
	private GridView operGv;

	private ScrollerContainGridView typeGv;

	// Null means create mode; otherwise the disk being edited, read from the "disk" extra in
	// _OnInit and updated in place as bind, unbind, resize, rename and remark results arrive. Most
	// branches in this class test it to pick a mode.
	CloudDiskEntity cloudDiskEntity = null;

	// One map per data centre with keys "name" and "id", filled by initNodeData and turned into
	// picker items on each node-row click.
	List<Map<String, Object>> nodeMapList = new ArrayList<Map<String, Object>>();
	// Adapter of the disk-type grid; initType creates a new one each time it runs.
	private V1Adapter<CommonAddEntity> dataType = null;

	// Chosen data centre id; 0 means none chosen yet, which blocks price requests from the text
	// watcher and makes doDiskAdd mark the node row as an error.
	private int nodeID = 0;
	// Disk type code sent to the server; starts as "sas", is taken from the disk in edit mode, and
	// changes when a type is tapped in create mode or when initType finds just one type.
	private String type = "sas";

	// True while the operations panel is shown; flipped by the title right button and by the bind,
	// resize and unbind results.
	private boolean isEditFlag = false;

	private SimpleAdapter simpleAdapter = null;
	// Backing list of simpleAdapter; initOper clears and refills this same list, so
	// notifyDataSetChanged on the existing adapter shows the new items.
	List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();

	// Set once a change is saved to the disk entity; both exit paths then return result 1 with
	// "oper_success" so the caller can reload.
	private boolean isNeedRefresh = false;

	// Message codes for handler: positive values for success, negative ones for failures, which
	// share one branch that shows msg.obj as text.
	private static final int PRICE_CALCULATE = 1;
	private static final int ADD_SUCCESS = 2;
	private static final int UNBIND_SUCCESS = 3;

	private static final int ADD_FAIL = -2;
	private static final int UNBIND_FAIL = -3;

	// Kept so _OnInit can look up the node arrow after the layout is inflated.
	View centerView = null;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_disk_add_edit, null);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn = (Button) __.get(topView, R.id.title_right_btn);
		titleRightBtn.setOnClickListener(this);
		titleContent = (TextView) __.get(topView, R.id.title_content);
		return topView;
	}

	@Override
	protected View getCenterView() {
		// Inflates the form, keeps its views in fields for _OnInit and onClick, and ties the
		// storage slider to the storage text box.
		centerView = inflater.inflate(R.layout.activity_disk_add_edit, null);

		nodeRel = (RelativeLayout) __.get(centerView, R.id.rel_node);
		nodeRel.setOnClickListener(this);
		nodeTv = (TextView) __.get(centerView, R.id.tv_node);

		remarkRel = (RelativeLayout) __.get(centerView, R.id.rel_remark);
		remarkRel.setOnClickListener(this);
		remarkTv = (TextView) __.get(centerView, R.id.tv_remark);

		nameRel = (RelativeLayout) __.get(centerView, R.id.rel_name);
		nameRel.setOnClickListener(this);
		nameTv = (TextView) __.get(centerView, R.id.tv_name);

		priceTv = (TextView) __.get(centerView, R.id.tv_price);

		storageRel = (RelativeLayout) __.get(centerView, R.id.rel_storage);
		storageSb = (SeekBar) __.get(centerView, R.id.sb_storage);
		storageEd = (EditText) __.get(centerView, R.id.ed_storage);
		// The text box is filtered to the bounds 10 and 2000, while the slider works in steps of
		// ten.
		storageEd
				.setFilters(new InputFilter[] { new InputFilterMinMax("10",
						"2000") });
		storageSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any slider move clears an earlier error border on the storage row. Text is
				// progress times ten, so progress 3 shows 30; progress 0 is pushed back to 1, and
				// the text watcher lifts anything under 10 to 10.
				storageRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				if (progress < 1) {
					storageSb.setProgress(1);
				}
				storageEd.setText(String.valueOf(progress * 10));
			}
		});
		storageEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String storage = storageEd.getText().toString().trim();
				// Empty or under-10 text is reset to 10; that setText runs this watcher again, and
				// the second pass sees 10 and goes on normally.
				if (TextUtils.isEmpty(storage) || Integer.parseInt(storage) < 10) {
					storage = "10";
					storageEd.setText("10");
				}
				// Only in create mode is the slider synced from the typed text, e.g. 35 gives
				// progress 3. When the progress actually changes, onProgressChanged rewrites the
				// text to a multiple of ten, so typing 55 from progress 3 leaves 50; the text is
				// re-read so the cursor and price use the rewritten value.
				if (cloudDiskEntity == null) {
					storageSb.setProgress(Integer.parseInt(storage) / 10);
					storage = storageEd.getText().toString().trim();
				}
				storageEd.setSelection(storage.length());
				// 价格
				if (nodeID != 0) {
					// No price is requested until a data centre is chosen, so the starting value
					// 30 set in create mode sends nothing.
					doDiskPriceCalculate(storage);
				}
			}
		});

		priceRel = (RelativeLayout) __.get(centerView, R.id.rel_price);

		operRel = (RelativeLayout) __.get(centerView, R.id.rel_oper);
		operGv = (GridView) __.get(centerView, R.id.gv_oper);

		instanceRel = (RelativeLayout) __.get(centerView, R.id.rel_instance);
		instanceTv = (TextView) __.get(centerView, R.id.tv_instance);

		typeGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_type);

		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();

		cloudDiskEntity = (CloudDiskEntity) getIntent().getSerializableExtra(
				"disk");

		// 新建
		if (cloudDiskEntity == null) {
			titleContent.setText("新建云硬盘");
			titleRightBtn.setText(R.string.title_right_btn_save);
			instanceRel.setVisibility(View.GONE);
			// Create mode starts at 30 with the slider at 3, matching the ten-per-step mapping.
			storageEd.setText(String.valueOf(30));
			storageSb.setProgress(3);
		} else {
			// 列表显示
			initOper(true);
			// 编辑
			titleContent.setText("编辑" + cloudDiskEntity.getDisk_id());
			nameTv.setText(cloudDiskEntity.getDisk_name());
			nodeTv.setText(cloudDiskEntity.getNode().getAreaname());
			// The disk's own node id makes initType list the types of that data centre.
			nodeID = cloudDiskEntity.getNode().getId();
			remarkTv.setText(cloudDiskEntity.getNote());

			// In edit mode storage is read-only, the slider and price row are hidden, and the node
			// arrow is hidden because onClick ignores the node row here; size changes go through
			// the resize screen instead.
			storageEd
					.setBackgroundResource(R.drawable.bg_edittext_normal);
			storageEd.setText(String.valueOf(cloudDiskEntity.getValue()));
			storageEd.setEnabled(false);
			storageSb.setVisibility(View.GONE);

			titleRightBtn.setText(R.string.title_right_btn_edit);
			priceRel.setVisibility(View.GONE);

			type = cloudDiskEntity.getDisktype();
			__.get(centerView, R.id.iv_arrow_node).setVisibility(View.INVISIBLE);
		}

		initNodeData();

		// Grid positions follow initOper: 0 is unbind when the disk is bound (status 0) or bind
		// otherwise, 1 is resize, which exists only for a bound disk. Both child screens use
		// request code 1 and report back by result code in _OnActivityResult.
		operGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// 1.绑定或者解绑
				case 0:
					// 已绑定，解绑
					if (cloudDiskEntity.getStatus() == 0) {
						// The confirmation names the instance by its name, or by its instance_id
						// when the name is empty.
						if (cloudDiskEntity.getInstance() != null
								&& cloudDiskEntity.getInstance() instanceof LinkedHashMap) {
							@SuppressWarnings("rawtypes")
							LinkedHashMap instanceMap = (LinkedHashMap) cloudDiskEntity
									.getInstance();
							String name = instanceMap.get("name").toString();
							if (!TextUtils.isEmpty(name)) {
								operTip(name);
							} else {
								operTip(instanceMap.get("instance_id")
										.toString());
							}
						}
					} else {
						Intent intentBind = new Intent();
						intentBind.setClass(CurrContext,
								DiskBindInstanceActivity.class);
						intentBind.putExtra("disk", cloudDiskEntity);
						DiskAddOrEditActivity.this.startActivityForResult(
								intentBind, 1);
					}
					break;
				// 2.扩容
				case 1:
					Intent intentResize = new Intent();
					intentResize.setClass(CurrContext, DiskResizeActivity.class);
					intentResize.putExtra("disk", cloudDiskEntity);
					DiskAddOrEditActivity.this.startActivityForResult(
							intentResize, 1);
					break;

				}
			}
		});

		initType();
	}

	// Builds a new type adapter on typeGv from the types listed for nodeID, pre-checking the entry
	// whose code equals type. Tapping an entry in create mode checks only that one and stores its
	// code in type; in edit mode taps change nothing.
	private void initType() {
		dataType = new V1Adapter<CommonAddEntity>(CurrContext,
				R.layout.item_cdn_domain_type);
		dataType.bindTo(typeGv);
		dataType.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {
			@Override
			public void Item_Click(ViewHolder view, CommonAddEntity src,
					int position) {
				// 新建可以选择类型
				if (cloudDiskEntity == null) {
					for (int i = 0; i < dataType.getCount(); i++) {
						if (i != position) {
							dataType.get(i).setIs_checked(false);
						} else {
							dataType.get(i).setIs_checked(true);
						}
					}
					type = src.getCode();
					dataType.notifyDataSetChanged();
				}
			}

			@Override
			public void Item_View(ViewHolder view, CommonAddEntity src,
					int position) {
				// Names are shown upper-cased; the checked entry gets the pressed background and
				// white text, the others the normal look.
				view.setText(R.id.tv_name, src.getName().toUpperCase());
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(
							R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(
							R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources()
							.getColor(R.color.txt_color_normal));
				}
			}
		});
		// The type list is built for the nodeID in place: 0 when creating, until a data centre is
		// picked, which builds it again for that node.
		List<ConsoleNodeModel.NodeDiskType> diskTypeList = DalUtil.getDiskType(CurrContext,
				nodeID);
		List<CommonAddEntity> types = new ArrayList<CommonAddEntity>();
		for (ConsoleNodeModel.NodeDiskType mType : diskTypeList) {
			// An entry is checked when its code equals the current type, so a type kept from a
			// previous node stays selected if the new node offers it too.
			if (mType.disk_type.equals(type)) {
				types.add(new CommonAddEntity(mType.disk_type, mType.disk_type,
						true));
			} else {
				types.add(new CommonAddEntity(mType.disk_type, mType.disk_type,
						false));
			}
		}
		// A single listed type is selected and stored whatever type held before; with several
		// listed and none matching, no entry is checked while type keeps its old value.
		if (types.size() == 1) {
			types.get(0).setIs_checked(true);
			type = types.get(0).getCode();
		}
		dataType.add(types);
		dataType.notifyDataSetChanged();
	}

	// Asks for confirmation before unbinding; the positive button starts doDiskUnbind and closes
	// the dialog.
	private void operTip(String instanceLabel) {
		final CloudDialog.NormalDialog operDialog = (CloudDialog.NormalDialog) DialogUtil
				.createDialog(CurrContext, DialogUtil.NORMAL_DIALOG);
		operDialog.setTitle("提示");
		operDialog.setContent("确认与" + instanceLabel + "解绑？");
		operDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				doDiskUnbind();
				operDialog.dismiss();
			}
		});
		operDialog.show();
	}

	// Copies the locally stored data-centre list into nodeMapList; it appends without clearing,
	// and _OnInit calls it once.
	private void initNodeData() {
		List<ConsoleNodeModel.Node> localNodeList = DalUtil.getNodeList(CurrContext);
		for (ConsoleNodeModel.Node node : localNodeList) {
			Map<String, Object> nodeMap = new HashMap<String, Object>();
			nodeMap.put("name", node.areaname);
			nodeMap.put("id", node.id);
			nodeMapList.add(nodeMap);
		}
	}

	// Rebuilds the operation list from the disk status: status 0 shows the bound instance plus
	// unbind and resize in two columns, any other status hides the instance row and offers only
	// bind in one column. isInit true creates the adapter; later calls only notify it, so
	// initOper(true) must have run first.
	private void initOper(boolean isInit) {
		listItems.clear();

		// 如果是已经绑定
		List<String> operList = new ArrayList<String>();
		if (cloudDiskEntity.getStatus() == 0) {
			instanceRel.setVisibility(View.VISIBLE);
			if (cloudDiskEntity.getInstance() != null
					&& cloudDiskEntity.getInstance() instanceof LinkedHashMap) {
				@SuppressWarnings("rawtypes")
				LinkedHashMap instanceMap = (LinkedHashMap) cloudDiskEntity
						.getInstance();
				String name = instanceMap.get("name").toString();
				String instanceID = instanceMap.get("instance_id").toString();
				// The instance row reads "instance_id(name)", or just the instance_id when the
				// name is empty.
				if (!TextUtils.isEmpty(name)) {
					instanceTv.setText(instanceID + "(" + name + ")");

				} else {
					instanceTv.setText(instanceID);
				}
			}
			operList.add("解绑云硬盘");
			operList.add("扩容");
			operGv.setNumColumns(2);
		} else {
			instanceRel.setVisibility(View.GONE);
			operList.add("绑定云硬盘");
			operGv.setNumColumns(1);
		}
		for (Object obj : operList.toArray()) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(obj.toString())) {
				map.put("listview_item_name", obj.toString());
				listItems.add(map);
			}
		}

		if (isInit) {
			simpleAdapter = new SimpleAdapter(CurrContext, listItems,
					R.layout.listview_item2,
					new String[] { "listview_item_name" },
					new int[] { R.id.listview_item_name });
			operGv.setAdapter(simpleAdapter);
		} else {
			simpleAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.rel_node:
			// 新建时可选择数据中心
			if (cloudDiskEntity == null) {
				nodeRel.setBackgroundResource(R.drawable.bg_edittext_normal);
				List<CommonAddEntity> tmpList = new ArrayList<CommonAddEntity>();
				// Picker items carry the node id as a string code, which the confirm button parses
				// back into nodeID.
				for (Map<String, Object> item : nodeMapList) {
					CommonAddEntity entity = new CommonAddEntity();
					entity.setCode(item.get("id").toString());
					entity.setName(item.get("name").toString());
					tmpList.add(entity);
				}
				final CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil
						.createDialog(this, DialogUtil.ENUM_LIST_DIALOG);
				// The picker sits at the bottom, full window width and three sevenths of its
				// height; on a 1400-pixel-high window it is 600 pixels high.
				dialog.setLocationDialog(Gravity.BOTTOM | Gravity.LEFT, 0, 0,
						Utils.getWindowsWidth(this),
						Utils.getWindowsHeight(this) * 3 / 7, 1);
				dialog.setDialogAnim(R.style.dialogWindowAnim);
				dialog.setTitle("数据中心");
				final WheelView wheelView = dialog.getWheelView();
				wheelView.setItems(tmpList);

				// Preselects the current node when the picker reopens; with nodeID 0 no entry
				// matches and setSeletion is not called.
				for (int i = 0; i < tmpList.size(); i++) {
					if (tmpList.get(i).getCode().equals(String.valueOf(nodeID))) {
						wheelView.setSeletion(i);
						break;
					} else {
						continue;
					}
				}
				dialog.setPositiveButton("", new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						// Confirming rebuilds the type grid for the new node and requests a price
						// for the current storage text, since both depend on nodeID.
						CommonAddEntity current = wheelView
								.getSeletedItem();
						nodeID = Integer.parseInt(current.getCode());
						nodeTv.setText(current.getName());
						initType();
						doDiskPriceCalculate(storageEd.getText().toString().trim());
					}
				});
				dialog.show();
			}
			break;
		case R.id.rel_name:
			intent = new Intent();
			intent.setClass(CurrContext, EditActivity.class);
			// In edit mode the editor gets the saved name, is_save and the disk id; in create mode
			// only the text typed so far. The reply is handled under result code 101.
			if (cloudDiskEntity != null) {
				intent.putExtra("edit", cloudDiskEntity.getDisk_name());
				intent.putExtra("is_save", true);
				intent.putExtra("id", cloudDiskEntity.getId());
			} else {
				intent.putExtra("edit", nameTv.getText().toString().toString());
			}
			DiskAddOrEditActivity.this.startActivityForResult(intent, 101);
			break;
		case R.id.rel_remark:
			intent = new Intent();
			intent.setClass(CurrContext, RemarkActivity.class);
			// Same pattern as the name row, with the reply handled under result code 100.
			if (cloudDiskEntity != null) {
				intent.putExtra("remark", cloudDiskEntity.getNote());
				intent.putExtra("is_save", true);
				intent.putExtra("id", cloudDiskEntity.getId());
			} else {
				intent.putExtra("remark", remarkTv.getText().toString()
						.toString());
			}
			DiskAddOrEditActivity.this.startActivityForResult(intent, 100);
			break;
		case R.id.title_left_btn:
			// Returns result 1 with oper_success when something changed here, otherwise RESULT_OK;
			// onKeyDown does the same for the back key.
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				DiskAddOrEditActivity.this.setResult(1, data);
			} else {
				DiskAddOrEditActivity.this.setResult(RESULT_OK);
			}
			DiskAddOrEditActivity.this.finish();
			break;
		case R.id.title_right_btn:
			// 新建云硬盘
			if (cloudDiskEntity == null) {
				doDiskAdd();
			} else {
				if (isEditFlag) {
					titleRightBtn.setText(R.string.title_right_btn_edit);
					operRel.setVisibility(View.GONE);
				} else {
					titleRightBtn.setText(R.string.title_right_btn_cancel);
					operRel.setVisibility(View.VISIBLE);
				}
				isEditFlag = !isEditFlag;
			}
			break;

		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK && data != null) {
			switch (resultCode) {
			// 绑定实例
			case 99:
				InstanceEntity instance = (InstanceEntity) data
						.getSerializableExtra("instance");
				if (instance != null) {
					// The instance is stored as a map with the keys initOper and the grid listener
					// read, and status 0 marks the disk bound, so initOper(false) then offers
					// unbind and resize.
					LinkedHashMap<String, Object> instanceMap = new LinkedHashMap<String, Object>();
					instanceMap.put("id", instance.getId());
					instanceMap.put("instance_id", instance.getInstance_id());
					instanceMap.put("name", instance.getName());
					cloudDiskEntity.setInstance(instanceMap);
					cloudDiskEntity.setStatus(0);
					// Closes the operations panel and flips isEditFlag, as the title button does
					// when it closes the panel.
					titleRightBtn.setText(R.string.title_right_btn_edit);
					operRel.setVisibility(View.GONE);
					isEditFlag = !isEditFlag;
					isNeedRefresh = true;
					initOper(false);
				}
				break;
			// 磁盘规格
			case 98:
				// A missing storage_value gives 0, which the text watcher would then show as 10.
				int storageValue = data.getIntExtra("storage_value", 0);
				cloudDiskEntity.setValue(storageValue);
				titleRightBtn.setText(R.string.title_right_btn_edit);
				operRel.setVisibility(View.GONE);
				isEditFlag = !isEditFlag;
				isNeedRefresh = true;
				initOper(false);
				storageEd.setText(String.valueOf(storageValue));
				break;
			// 磁盘名
			case 101:
				String name = data.getStringExtra("success_value");
				nameTv.setText(name);
				// The entity and refresh flag change only when the editor reports is_save true;
				// otherwise just the label changes, and doDiskAdd later reads that label.
				boolean isSaveName = data.getBooleanExtra("is_save", false);
				if (isSaveName) {
					cloudDiskEntity.setDisk_name(name);
					isNeedRefresh = true;
				}
				break;
			case 100:
				String remark = data.getStringExtra("success_value");
				remarkTv.setText(remark);
				boolean isSaveRemark = data.getBooleanExtra("is_save", false);
				if (isSaveRemark) {
					cloudDiskEntity.setNote(remark);
					isNeedRefresh = true;
				}
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PRICE_CALCULATE:
				if (msg.obj != null) {
					String price = msg.obj.toString();
					// The price is shown as returned, followed by the unit suffix.
					priceTv.setText(price + "元/小时" + " ");
				}
				break;
			case ADD_SUCCESS:
				// Creation returns result 1 with add_success and closes the screen.
				UtilHelper.MessageShow("创建成功");
				Intent data = new Intent();
				data.putExtra("add_success", true);
				DiskAddOrEditActivity.this.setResult(1, data);
				DiskAddOrEditActivity.this.finish();
				break;
			case UNBIND_SUCCESS:
				UtilHelper.MessageShow("解绑成功");
				// Status 1 and a null instance mark the disk unbound, so initOper(false) then
				// offers only bind.
				cloudDiskEntity.setStatus(1);
				cloudDiskEntity.setInstance(null);
				titleRightBtn.setText(R.string.title_right_btn_edit);
				operRel.setVisibility(View.GONE);
				isEditFlag = !isEditFlag;
				isNeedRefresh = true;
				initOper(false);
				break;
			case ADD_FAIL:
			case UNBIND_FAIL:
				// Fail messages carry their text in obj: the server message or the fixed
				// network-error text.
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * 解绑
	 */
	private void doDiskUnbind() {
		// Nothing is sent when Utils.isNetworkAvailable returns false.
		if (!Utils.isNetworkAvailable(CurrContext, false)) {
			return;
		}
		showDialog("正在解绑云硬盘，请稍候");
		JSONObject param = new JSONObject();
		// A JSONException is only printed, and the request is still sent with whatever was put.
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("id", cloudDiskEntity.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api.diskhost.example/API/instance/cloudDiskUnbind", param,
				"application/json", new HttpResponseHandler(
						CurrContext, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Gson gson = new Gson();
						ResultEntity<?> result = gson.fromJson(responseString,
								ResultEntity.class);
						Message msg = new Message();
						// A code of 1 means success; any other code forwards the server message.
						if (1 == result.getCode()) {
							msg.what = UNBIND_SUCCESS;
						} else {
							msg.obj = result.getMessage();
							msg.what = UNBIND_FAIL;
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the progress dialog opened by showDialog above.
						closeDialog();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Message msg = new Message();
						msg.what = UNBIND_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 创建
	 */
	private void doDiskAdd() {
		// Checks run in order: no node marks the node row, empty storage marks the storage row,
		// and either stops before any request.
		if (nodeID == 0) {
			nodeRel.setBackgroundResource(R.drawable.bg_edittext_error);
			return;
		}
		String storage = storageEd.getText().toString().trim();
		if (TextUtils.isEmpty(storage)) {
			storageRel.setBackgroundResource(R.drawable.bg_edittext_error);
			return;
		}
		if (!Utils.isNetworkAvailable(CurrContext, false)) {
			return;
		}
		showDialog("正在创建云硬盘，请稍候");
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("nodeid", nodeID);
			// value is the storage text as typed, e.g. "30"; name and note are added only when
			// non-blank.
			param.put("value", storage);
			param.put("disktype", type);
			if (!TextUtils.isEmpty(nameTv.getText().toString().trim())) {
				param.put("disk_name", nameTv.getText().toString().trim());
			}
			if (!TextUtils.isEmpty(remarkTv.getText().toString().trim())) {
				param.put("note", remarkTv.getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api.diskhost.example/API/instance/cloudDiskAdd", param,
				"application/json", new HttpResponseHandler(
						CurrContext, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Gson gson = new Gson();
						ResultEntity<?> result = gson.fromJson(responseString,
								ResultEntity.class);
						Message msg = new Message();
						if (1 == result.getCode()) {
							msg.what = ADD_SUCCESS;
						} else {
							msg.obj = result.getMessage();
							msg.what = ADD_FAIL;
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeDialog();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Message msg = new Message();
						msg.what = ADD_FAIL;
						msg.obj = "网络异常，请稍候再试";
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 磁盘价格计算
	 */
	private void doDiskPriceCalculate(String storage) {
		// No progress dialog and no failure callback here: a failed request or a non-1 code leaves
		// the last shown price in place.
		if (!Utils.isNetworkAvailable(CurrContext, false)) {
			return;
		}
		JSONObject param = new JSONObject();
		try {
			param.put("token", DalUtil.getToken(CurrContext));
			param.put("nodeid", nodeID);
			// type is read at call time, so the request uses whatever initType or a tap last set.
			param.put("diskvalue", storage);
			param.put("disktype", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.post(CurrContext, "https://api.diskhost.example/API/instance/calculateDiskPrice", param,
				"application/json", new HttpResponseHandler(
						CurrContext, true) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Gson gson = new Gson();
						PriceCalculateEntity result = gson.fromJson(
								responseString, PriceCalculateEntity.class);
						Message msg = new Message();
						if (1 == result.getCode()) {
							msg.what = PRICE_CALCULATE;
							msg.obj = result.getPrice();
							handler.sendMessage(msg);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen with the same result as the title left button;
		// super.onKeyDown is still called afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (isNeedRefresh) {
				Intent data = new Intent();
				data.putExtra("oper_success", true);
				DiskAddOrEditActivity.this.setResult(1, data);
			} else {
				DiskAddOrEditActivity.this.setResult(RESULT_OK);
			}
			DiskAddOrEditActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
