/*
 * Shows a checkable list made up of the logged-in account followed by accounts fetched from a
 * server. It pre-checks the ids passed in and returns the checked set as comma-joined ids and
 * names. _OnInit reads the incoming ids, then bindList wires the adapter and pull-to-refresh and
 * calls doGetSubAccount. That method puts the own profile at row 0 and posts the request; on
 * success the rows are appended and the handler's LOAD_SUCCESS step marks the pre-selected ones.
 * Each entity's is_checked flag holds the check state: row checkboxes write it through dataChange,
 * and the confirm button reads it.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.SubAccountEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据账号查询
 */
@SuppressLint("InflateParams")
public class CdnSelectAccountActivity extends BaseActivity implements View.OnClickListener{
	private TextView noUserTv;
	private ListView userListGv;
	PullToRefreshView refresh = null;
	V1Adapter<SubAccountEntity> data = null;
	/**
	 * Comma-separated uids received from the caller; an empty string means none are pre-checked.
	 */
	private String userIDs = "";

	@Override
	protected View getTopView() {
		View view = inflater.inflate(R.layout.view_title_cdn_search_user,
				null);
		__.get(view, R.id.title_left_btn).setOnClickListener(this);
		__.get(view, R.id.title_right_btn).setOnClickListener(this);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = inflater.inflate(R.layout.activity_cdn_search_user, null);
		noUserTv = (TextView) __.get(view, R.id.tv_no_user);
		userListGv = (ListView) __.get(view, R.id.user_list);
		refresh = (PullToRefreshView) __.get(view, R.id.pullToRefreshView1);
		refresh.setRefreshFooterShow(false);
		return view;
	}
	@Override
	protected void _OnInit() {
		super._OnInit();
		userIDs = getIntent().getStringExtra("account_id_str");
		bindList();
	}

	private void bindList() {
		data = new V1Adapter<SubAccountEntity>(CurrContext,
				R.layout.item_task_instance_list);
		data.bindTo(userListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<SubAccountEntity>() {
			@Override
			public void Item_Click(ViewHolder view, SubAccountEntity src,
					int position) {
			}

			@Override
			public void Item_View(final ViewHolder view, final SubAccountEntity src, final int position) {
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				if(src.isIs_checked()){
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				}else{
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}
				// A parent uid of 0 marks a top-level account, which includes the own profile
				// inserted with 0. Any other account is shown with a suffix added to its name.
				if (src.getParent_uid() == 0) {
					view.setText(R.id.tv_instance_name, src.getName());
				} else {
					view.setText(R.id.tv_instance_name, new StringBuilder()
							.append(src.getName()).append("(子)").toString());
				}
				((CheckBox) view.get(R.id.check_select))
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								dataChange(position, isChecked);

							}
						});
				// Tapping anywhere on the row flips the checkbox, and its listener then updates
				// the entity through dataChange.
				view.get(R.id.rel_instance).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((CheckBox) view.get(R.id.check_select)).setChecked(!src.isIs_checked());
					}
				});
			}
		});
		// A page size of 1000 makes the whole list arrive in one request, which is why onLoadMore
		// is empty.
		refresh.PageSize = 1000;// 没有分页
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int PageIndex) {
				// Clearing first is needed because doGetSubAccount inserts the own account again.
				// It also drops the checks made since opening, so LOAD_SUCCESS re-applies only the
				// ids received at start.
				data.clear();
				doGetSubAccount();
			}

			@Override
			public void onLoadMore(int PageIndex) {
			}
		});

		doGetSubAccount();
	}
	
	private void doGetSubAccount() {
		final UserInfoModel.UserProfile profile = DalUtil.getProfile(CurrContext);
		SubAccountEntity entity = new SubAccountEntity();
		entity.setName(profile.name);
		entity.setUid(profile.id);
		entity.setParent_uid(0);
		// The own account is added before the network check, so it can still be selected when
		// offline.
		data.add(0, entity);
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			refresh.setRefreshComplete();
			return;
		}
		showDialog("正在获取用户列表，请稍候");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", DalUtil.getToken(CurrContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil.postWithTag(CurrContext, "https://api3.provider.example/API/profile/subaccountList",
				jsonObject, "application/json", new HttpResponseHandler(
						CurrContext, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						Gson gson = new Gson();
						Type type = new TypeToken<ResultEntity<List<SubAccountEntity>>>() {
						}.getType();
						ResultEntity<List<SubAccountEntity>> resultEntity = gson
								.fromJson(responseBody, type);
						Message message = new Message();
						// The server's code is read as: 0 means failure and its message is shown,
						// -1 means no data, and anything else means success.
						if (resultEntity.getCode() == 0) {
							message.what = LOAD_FAIL;
							message.obj = resultEntity.getMessage();
						} else if (-1 == resultEntity.getCode()) {
							refresh.setRecordCount(0);
							message.what = LOAD_NO_DATA;
						} else {
							// LOAD_NO_MORE is only possible on a page after the first, when the
							// view reports that this was the last page.
							if (refresh.PageIndex != 1
									&& refresh.isPageLast()) {
								message.what = LOAD_NO_MORE;
								message.obj = "亲,没数据啦";
							} else {
								List<SubAccountEntity> listData = resultEntity
										.getData();
								// Fetched accounts are appended after the own account at row 0.
								data.add(listData);
								data.notifyDataSetChanged();
								message.what = LOAD_SUCCESS;
							}
						}
						// The pre-selection runs in the handler only after the rows have been
						// added above.
						handler.sendMessage(message);

						if (data.isEmpty()) {
							noUserTv.setVisibility(View.VISIBLE);
						} else {
							noUserTv.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						Message message = new Message();
						message.what = LOAD_FAIL;
						message.obj = "网络异常，请稍候再试";
						handler.sendMessage(message);
					}

					@Override
					public void onFinish() {
						refresh.setRefreshComplete();
						CdnSelectAccountActivity.this.closeDialog();
					}
				}, "sub_account_list");
	}
	
	/**
	 * Message codes used only between the response callbacks and the handler below.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_DATA:
				break;
			case LOAD_SUCCESS:
				// Each id is parsed and compared with every entity's uid; for example, "3,7"
				// checks the entities with uid 3 and 7. The entity flag is what counts, because
				// Item_View reads it whenever a row is bound. The checkbox is also set directly
				// when a child view exists at that index.
				if (!"".equals(userIDs)) {
					String[] ids = userIDs.split(",");
					for (int i = 0; i < data.getCount(); i++) {
						SubAccountEntity entity = data.get(i);
						for (String id : ids) {
							if (Integer.parseInt(id) == entity.getUid()) {
								View currentView = userListGv.getChildAt(i);
								if (null != currentView) {
									((CheckBox)currentView.findViewById(R.id.check_select)).setChecked(true);
								}
								entity.setIs_checked(true);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.setResult(RESULT_OK);
			this.finish();
			break;
		case R.id.title_right_btn:
			// Each checked uid and name is appended with a trailing comma, and the substring below
			// removes the final one; for example, uids 3 and 7 give "3,7," and then "3,7".
			StringBuffer selectIds = new StringBuffer("");
			StringBuffer selectNames = new StringBuffer("");
			for (SubAccountEntity info : data.getList()) {
				if (info.isIs_checked()) {
					selectIds.append(info.getUid()).append(",");
					selectNames.append(info.getName()).append(",");
				}
			}
			Intent intent = new Intent();
			if (!"".equals(selectIds.toString())) {
				intent.putExtra("account_id_str", selectIds.toString()
						.substring(0, selectIds.toString().length() - 1));
				intent.putExtra("account_name_str", selectNames.toString()
						.substring(0, selectNames.toString().length() - 1));
			} else {
				// With nothing checked, empty strings are returned, which the search screen treats
				// as no account chosen.
				intent.putExtra("account_id_str", "");
				intent.putExtra("account_name_str", "");
			}
			// Result code 10 is the one CdnSearchActivity reads as an account selection.
			this.setResult(10, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * The flag is written by adapter position, which is the same index the list rows and the
	  * confirm loop use.
	  */
	 public void dataChange(final int position, final boolean flag){
		 this.data.get(position).setIs_checked(flag); 
     }

}
