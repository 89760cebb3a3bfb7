/*
 * Lets the user create a scheduled task or edit an existing one for the server id passed as "sid",
 * then submits it over HTTP. _OnInit reads the intent extras and fills the form, initType builds
 * the selectable task types, and onClick opens sub-screens for the name and the linked instances
 * or starts submission. _OnActivityResult copies their results back into nameTv and instanceStr.
 * The form state lives in taskType, taskStatus, taskDelOld and instanceStr, which doTaskAdd checks
 * and packs into a JSON body. The network callback posts a Message to handler, which shows the
 * text and either finishes with a result or marks the caller for refresh.
 */
package com.evrero.cdn.view.console.schedule;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ScheduleTaskEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.ScrollerContainGridView;
import com.evrero.cdn.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建或者编辑定时任务
 */
@SuppressLint("InflateParams")
public class ScheduleTaskAddOrEditActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleContent;
	private RelativeLayout nameRel;
	private TextView nameTv;
	private ScrollerContainGridView typeGv;
	private RelativeLayout oldRel;
	private SwitchButton oldSb;
	private TextView oldLabelTv;
	private RelativeLayout sourceRel;
	private TextView sourceTv;
	private SwitchButton statusSb;
	
	/**
	 * Null when creating a task; when editing, it holds the "task" extra, whose id is sent on
	 * update and whose presence locks the type grid.
	 */
	private ScheduleTaskEntity task = null;
	V1Adapter<CommonAddEntity> dataType = null;
	private String taskType = "";
	/**
	 * 1 when the status switch is on and 0 when it is off; it defaults to 1, matching the switch a
	 * new task starts with.
	 */
	private int taskStatus = 1;
	/**
	 * 1 when oldSb is checked, otherwise 0; sent in the request as the delete_old parameter.
	 */
	private int taskDelOld = 0;
	/**
	 * Set after a successful update, so that leaving the screen reports oper_success to the
	 * caller.
	 */
	private boolean isNeedRefresh = false;
	/**
	 * 0 means the intent carried no sid, and _OnInit then finishes at once.
	 */
	private int sid = 0;
	/**
	 * Linked instances as comma-separated key:value pairs, such as "12:x,15:y"; an empty string
	 * means none are linked, which doTaskAdd rejects.
	 */
	private String instanceStr = "";
	private ArrayList<Integer> instanceIDs = null;
	
	/**
	 * Message codes that the HTTP callbacks post to handler; ADD_FAIL covers any failed add or
	 * update.
	 */
	private final static int ADD_SUCCESS = 2;
	private final static int UPDATE_SUCCESS = 3;
	private final static int ADD_FAIL = -2;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ADD_SUCCESS:
					UtilHelper.MessageShow(msg.obj.toString());
					Intent data = new Intent();
					data.putExtra("add_success", true);
					setResult(1, data);
					finish();
					break;
					
				case UPDATE_SUCCESS:
					UtilHelper.MessageShow(msg.obj.toString());
					isNeedRefresh = true;
					break;
				case ADD_FAIL:
					UtilHelper.MessageShow(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 获取Title视图
	 */
	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_schedule_task_add_edit, null);
		titleContent = __.get(view, R.id.title_content);
		// Both title buttons go to onClick: the left one leaves the screen, the right one submits.
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		__.get(view, R.id.title_right_btn).setOnClickListener(this);
		return view;
	}
	
	/**
	 * 获取主内容视图
	 */
	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_schedule_task_add_edit, null);
		nameRel = __.get(view, R.id.rel_name);
		nameRel.setOnClickListener(this);
		nameTv = __.get(view, R.id.tv_name);
		typeGv = __.get(view, R.id.gv_type);
		oldRel = __.get(view, R.id.rel_old);
		oldSb = __.get(view, R.id.switch_btn_old);
		// Each switch mirrors its state into the int field that doTaskAdd sends.
		oldSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					taskDelOld = 1;
				} else {
					taskDelOld = 0;
				}
			}
		});
		oldLabelTv = __.get(view, R.id.tv_old_label);
		sourceRel = __.get(view, R.id.rel_source);
		sourceRel.setOnClickListener(this);
		sourceTv = __.get(view, R.id.tv_source);
		statusSb = __.get(view, R.id.switch_btn_status);
		statusSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					taskStatus = 1;
				} else {
					taskStatus = 0;
				}
			}
		});
		return view;
	}
	
	@Override
    protected void _OnInit() {
		super._OnInit();
		// A missing sid defaults to 0 and closes the screen, so neither the form nor initType is
		// run.
		sid = getIntent().getIntExtra("sid", 0);
		if (0 == sid) {
			finish();
		} else {
			task = (ScheduleTaskEntity) getIntent().getSerializableExtra("task");
			if (null == task) {
				titleContent.setText("新建任务");
				// Defaults for a new task: the keep-old switch is off, status is on, and zero
				// instances are linked.
				oldSb.setChecked(false);
				statusSb.setChecked(true);
				sourceTv.setText("0台");
			} else {
				titleContent.setText("编辑任务");
				nameTv.setText(task.getName());
				taskType = task.getType();
				taskStatus = task.getStatus();
				// params is read only when it is a LinkedHashMap; any other shape leaves
				// taskDelOld at 0.
				if (task.getParams() instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> bodyMap = (LinkedHashMap<String, Object>) task.getParams();
					if (bodyMap.containsKey("delete_old")) {
						Object isDelOld = bodyMap.get("delete_old");
						// The stored value may be "1" or a number that Gson reads as 1.0.
						taskDelOld = (int) Double.parseDouble(String.valueOf(isDelOld));
					}
				}
				if (task.getResources() instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> bodyMap = (LinkedHashMap<String, Object>) task.getResources();
					// Each key of the instance map is one linked instance, so two keys show "2台".
					if (bodyMap.containsKey("instance") && bodyMap.get("instance") instanceof LinkedHashMap) {
						LinkedHashMap<String, Object> instanceMap = (LinkedHashMap<String, Object>) bodyMap.get("instance");
						Iterator iter = instanceMap.keySet().iterator();
						StringBuffer instance_str_buf = new StringBuffer("");
						int instanceNum = 0;
						// For keys 12 and 15 the buffer becomes "12:x,15:y,", and the trailing
						// comma is cut off below.
						while (iter.hasNext()) {
							instanceNum++;
							Object key = iter.next();
							instance_str_buf.append(String.valueOf(key)).append(":").append(String.valueOf(instanceMap.get(key))).append(",");
						}
						// 去掉末尾的逗号
						instanceStr = instance_str_buf.length() > 0 ? instance_str_buf.toString().substring(0, instance_str_buf.toString().length() - 1) : "";
						sourceTv.setText(new StringBuilder(String.valueOf(instanceNum)).append("台").toString());
						// The keep-old row applies only to backup and snapshot tasks; start and
						// stop never make it visible here.
						if (!(taskType.equals("start") || taskType.equals("stop"))) {
							oldRel.setVisibility(View.VISIBLE);
						}
						if (taskType.equals("backup")) {
							oldLabelTv.setText(R.string.console_schedule_task_add_label_backup);
						}
						if (taskType.equals("snapshot")) {
							oldLabelTv.setText(R.string.console_schedule_task_add_label_snap);
						}
						if (1 == taskDelOld) {
							oldSb.setChecked(true);
						} else {
							oldSb.setChecked(false);
						}
						if (1 == taskStatus) {
							statusSb.setChecked(true);
						} else {
							statusSb.setChecked(false);
						}
					}
				}
			}
			// The grid is built only after task and taskType are known, because initType
			// pre-selects the saved type.
			initType();
		}
	}
	
	/**
	 * 初始化类型绑定事件
	 */
	private void initType() {
		//初始化类型
        dataType = new V1Adapter<CommonAddEntity>(this.CurrContext, R.layout.item_cdn_domain_type);
        dataType.bindTo(typeGv);
		dataType.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {
			@Override
            public void Item_Click(ViewHolder view, CommonAddEntity src, int position) {
				
				// While editing, clicks change nothing, so the saved type cannot be swapped.
				if (null == task) {
					// Exactly one item ends up checked, the one at the tapped position.
					for (int i = 0; i < dataType.getCount(); i++) {
						if (i != position) {
							dataType.get(i).setIs_checked(false);
						} else {
							dataType.get(i).setIs_checked(true);
						}
					}
					taskType = src.getCode();
					// The row is hidden first so that moving from backup to start hides it again.
					oldRel.setVisibility(View.GONE);
					if (!(taskType.equals("start") || taskType.equals("stop"))) {
						oldRel.setVisibility(View.VISIBLE);
					}
					if (taskType.equals("backup")) {
						oldLabelTv.setText(R.string.console_schedule_task_add_label_backup);
					}
					if (taskType.equals("snapshot")) {
						oldLabelTv.setText(R.string.console_schedule_task_add_label_snap);
					}
					dataType.notifyDataSetChanged();
				}
			}

			@Override
	        public void Item_View(ViewHolder view, CommonAddEntity src, int position) {
				//设置项名称
				view.setText(R.id.tv_name, src.getName());
				// The checked item gets the pressed background and white text; all others get the
				// normal look.
				if (src.isIs_checked()) {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) (view.get(R.id.tv_name))).setTextColor(getResources().getColor(R.color.white));
				} else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) (view.get(R.id.tv_name))).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
       });
       
       List<CommonAddEntity> list = new ArrayList<CommonAddEntity>();
       list.add(new CommonAddEntity("定时备份", "backup", false));
       list.add(new CommonAddEntity("定时快照", "snapshot", false));
       list.add(new CommonAddEntity("定时开机", "start", false));
       list.add(new CommonAddEntity("定时关机", "stop", false));
       // Marks the entry whose code equals the edited task's type; String.valueOf turns a null
       // type into "null", which matches no entry.
       if (null != task) {
    	   for (Iterator iterator = list.iterator(); iterator.hasNext();) {
    		   CommonAddEntity entity = (CommonAddEntity) iterator.next();
    		   if (entity.getCode().equals(String.valueOf(task.getType()))) {
    			   entity.setIs_checked(true);
    			   break;
    		   }
    	   }
       }
       dataType.add(list);
       dataType.notifyDataSetChanged();
	}
	
	/**
	 * 点击事件绑定
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//任务名称
		case R.id.rel_name:
			// EditActivity starts with the current name under "edit", using request code 101.
			Intent intentName = new Intent();
			intentName.setClass(CurrContext, EditActivity.class);
			intentName.putExtra("edit", nameTv.getText().toString().toString());
			startActivityForResult(intentName, 101);
			break;
		//关联资源
		case R.id.rel_source:
			Intent intentInstance = new Intent();
			intentInstance.setClass(CurrContext, ScheduleTaskInstanceActivity.class);
			// Only the id before ':' in each pair is passed, so the picker can mark the instances
			// already linked; "12:x,15:y" gives [12, 15]. An id that is not a number throws
			// NumberFormatException.
			instanceIDs = new ArrayList<Integer>();
			if (!"".equals(instanceStr)) {
				String[] instanceArr = instanceStr.split(",");
				for (String item : instanceArr) {
					String[] itemArr = item.split(":");
					instanceIDs.add(Integer.parseInt(itemArr[0]));
				}
			}
			intentInstance.putIntegerArrayListExtra("instance_already", instanceIDs);
			startActivityForResult(intentInstance, 1);
			break;
		//返回
		case R.id.title_left_btn:
			// Result code 1 with oper_success tells the caller to reload after an update;
			// otherwise the result is -1.
			if (isNeedRefresh) {
				Intent data2 = new Intent();
				data2.putExtra("oper_success", true);
				setResult(1, data2);
			} else {
				setResult(-1);
			}
			finish();
			break;
		case R.id.title_right_btn:
			// doTaskAdd's argument is 1 to add a task and 2 to update the existing one.
			if (null == task) {
				doTaskAdd(1);
			} else {
				doTaskAdd(2);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新或者添加任务操作
	 * @param type 1:添加; 2:更新
	 */
	private void doTaskAdd(final int type) {
		// Checks run in order: network, then type, then instances. The name is optional and is
		// left out of the body when blank.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			if ("".equals(taskType)) {
				UtilHelper.MessageShow("类型不能为空");
				return ;
			}
			if ("".equals(instanceStr)) {
				UtilHelper.MessageShow("关联资源不能为空");
				return ;
			}
			
			JSONObject data = new JSONObject();
			try {
				data.put("token", DalUtil.getToken(CurrContext));
				if (!TextUtils.isEmpty(nameTv.getText().toString().trim())) {
					data.put("name", nameTv.getText().toString().trim());
				}
				data.put("type", taskType);
				data.put("status", taskStatus);
				data.put("sid", sid);
				// resources and params go as flat strings, such as "instance#12:x,15:y" and
				// "delete_old,1", not as the nested maps read in _OnInit.
				data.put("resources", "instance#" + instanceStr);
				data.put("params", "delete_old," + taskDelOld);
				// task is non-null here, because onClick passes 2 only when editing.
				if (2 == type) {
					data.put("id", task.getId());
				}
			} catch (JSONException e) {
				// A failed put is only logged, and the request still goes out with the fields
				// added so far.
				e.printStackTrace();
			}
			
			String url = "";
			// Add and update differ only in the endpoint, the dialog text and the id field.
			if (1 == type) {
				showDialog("正在添加定时任务，请稍候");
				url = "https://api3.cdn-provider.example/API/instance/scheduleTaskAdd";
			} else {
				showDialog("正在更新定时任务，请稍候");
				url = "https://api3.cdn-provider.example/API/instance/scheduleTaskUpdate";
			}
			HttpUtil.post(CurrContext, url, data, "application/json", new HttpResponseHandler(CurrContext, true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String body) {
					super.onSuccess(statusCode, headers, body);
					Gson gson = new Gson();
					// A result code of 1 means success; any other code shows the server's message
					// through ADD_FAIL.
					ResultEntity<?> result = gson.fromJson(body, ResultEntity.class);
					Message msg = new Message();
					if (1 == result.getCode()) {
						if (type == 1) {
							msg.obj = "添加成功";
							msg.what = ADD_SUCCESS;
						} else {
							msg.obj = "更新成功";
							msg.what = UPDATE_SUCCESS;
						}
					} else {
						msg.obj = result.getMessage();
						msg.what = ADD_FAIL;
					}
					// Results go through handler rather than touching the views in this callback.
					handler.sendMessage(msg);
				}
				
				@Override
				public void onFinish() {
					// The progress dialog is closed here, not in onSuccess or onFailure.
					super.onFinish();
					closeDialog();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
					// Transport failures become ADD_FAIL with a generic network message, for adds
					// and updates alike.
					Message msg = new Message();
					msg.what = ADD_FAIL;
					msg.obj = "网络异常，请稍候再试";
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports the same result as the left title button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isNeedRefresh) {
				Intent data2 = new Intent();
				data2.putExtra("oper_success", true);
				setResult(1, data2);
			} else {
				setResult(-1);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		super._OnActivityResult(requestCode, resultCode, data);
		// A result of -1 or a missing Intent leaves the form unchanged.
		if (resultCode == -1 || data == null)
			return;
		switch (resultCode) {
		case 101:
			String name = data.getStringExtra("success_value");
			nameTv.setText(name);
			break;
		case 10:
			int num = data.getIntExtra("instance_num", 0);
			// instanceStr is replaced by the returned "instance_str", which onClick and doTaskAdd
			// later split and send; the count only feeds the label.
			instanceStr = data.getStringExtra("instance_str");
			sourceTv.setText(new StringBuilder(String.valueOf(num)).append("台").toString());
			break;
		}
	}
}
