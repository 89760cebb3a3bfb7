/*
 * Shows one tab of the user's messages, fetched page by page from the server into a list adapter
 * that the pull-to-refresh view pages through. onActivityCreated reads the tab index from the
 * arguments, finds the views and calls bindList, which wires row rendering and refresh events and
 * issues the first fetch. Row checkboxes write into each MessageEntity's checked flag, and the
 * host UserMessageActivity's allSelectFlag decides whether a row tap toggles selection or opens
 * the message. The host drives edit mode and the bulk read and delete actions through the public
 * methods, which send one request per checked item.
 */
package com.evrero.cdn.view.user;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;
import Fast.View.PullToRefreshView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrero.app.R;
import com.evrero.cdn.entity.MessageEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.ResultPageEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.widget.ScrollerContainListView;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FraUserMessage extends Fragment {
	private View mView = null;
	private ScrollerContainListView messageListGv;
	// 列表数据适配器
	private V1Adapter<MessageEntity> data = null;
	private PullToRefreshView refresh = null;
	private TextView noMessageTv;
	/**
	 * Message type sent to the server as "type"; 0 leaves the field out of the request.
	 */
	private int currentIndex = 0;

	/**
	 * What codes posted to handler; only LOAD_FAIL and LOAD_NO_MORE produce a toast, while the
	 * empty case is shown through the no-message text instead.
	 */
	private static final int LOAD_FAIL = -1;
	private static final int LOAD_NO_DATA = 2;
	private static final int LOAD_NO_MORE = 3;

	public FraUserMessage() {
	}

	/**
	 * Also stored in the arguments Bundle, because onActivityCreated reads the index back from
	 * there, and a fragment recreated through the no-arg constructor gets its arguments restored.
	 */
	public FraUserMessage(int currentIndex) {
		this.currentIndex = currentIndex;
		Bundle args = new Bundle();
		args.putInt("currentIndex", currentIndex);
		setArguments(args);
	}

	// 警告提示
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取列表失败
			case LOAD_FAIL:
				// Both cases show msg.obj as text, so senders must set obj for these codes.
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case LOAD_NO_MORE:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fra_user_message, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		currentIndex = getArguments().getInt("currentIndex");
		noMessageTv = (TextView) mView.findViewById(R.id.tv_no_message);
		messageListGv = (ScrollerContainListView) mView.findViewById(R.id.message_list);
		refresh = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView1);
		// Must run after the three views are found, since bindList binds the adapter to the list
		// and the events to the refresh view.
		bindList();
	}

	// 列表控件加载
	private void bindList() {
		// 列表绑定配置和加载(带有自定义样式)
		data = new V1Adapter<MessageEntity>(getActivity(), R.layout.item_message_list);
		data.bindTo(messageListGv);
		data.bindListener(new V1Adapter.V1AdapterListener<MessageEntity>() {
			@Override
			public void Item_Click(ViewHolder view, MessageEntity src, int position) {
			}

			// Renders one row; every control is reset from src each time, since a reused holder
			// may have shown another entity before.
			@Override
			public void Item_View(final ViewHolder view, final MessageEntity src, final int position) {
				data.viewBinding.set(view.convertView, src);
				// Re-read on every render; the cast means this fragment must be hosted by
				// UserMessageActivity.
				if (((UserMessageActivity) getActivity()).allSelectFlag) {
					view.get(R.id.check_select).setVisibility(CheckBox.VISIBLE);
				} else {
					view.get(R.id.check_select).setVisibility(CheckBox.GONE);
				}
				view.setText(R.id.tv_message_name, src.getTitle());
				// Status "1" shows the unread marker; any other value, including "2" set after
				// opening, hides it.
				if (src.getStatus().equals("1")) {
					view.get(R.id.tv_status).setVisibility(TextView.VISIBLE);
				} else {
					view.get(R.id.tv_status).setVisibility(TextView.GONE);
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(null);
				// The listener was cleared just above so that setting the checked state on a
				// reused view doesn't fire the previous row's listener and overwrite another
				// entity's flag.
				if (src.isIs_checked()) {
					((CheckBox) view.get(R.id.check_select)).setChecked(true);
				} else {
					((CheckBox) view.get(R.id.check_select)).setChecked(false);
				}
				((CheckBox) view.get(R.id.check_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Selection lives on the entity, which is what readHandler and delHandler
						// scan.
						src.setIs_checked(isChecked);
					}
				});

				((RelativeLayout) view.get(R.id.rel_message)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Read at click time, so a row bound before edit mode started still
						// toggles selection.
						if (((UserMessageActivity) getActivity()).allSelectFlag) {
							src.setIs_checked(!src.isIs_checked());
							((CheckBox) view.get(R.id.check_select)).setChecked(src.isIs_checked());
							data.edit(position, src);
						} else {
							// 点击,变已读，跳转
							Intent intent = new Intent();
							intent.putExtra("message", src);
							intent.setClass(getActivity(), UserMessageInfoActivity.class);
							startActivity(intent);
							// Marks the row read locally right after launching the detail screen;
							// this path sends no status request itself.
							src.setStatus("2");
							data.edit(position, src);
							data.notifyDataSetChanged();
						}
					}
				});
			}
		});
		// 拉取事件,绑定之后
		refresh.PageSize = 15;
		// Pull-down clears the adapter first so page 1 replaces the list, while pull-up appends
		// the next page; both rely on refresh.PageIndex inside doGetMessageList rather than the
		// PageIndex argument.
		refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			// 下拉事件
			@Override
			public void onRefresh(int PageIndex) {
				data.clear();
				doGetMessageList();
			}

			// 上拉事件
			@Override
			public void onLoadMore(int PageIndex) {
				doGetMessageList();
			}
		});

		// 加载列表
		((UserMessageActivity) getActivity()).showDialog("正在获取消息列表，请稍候");
		// First load; the progress dialog is closed in the request's onFinish.
		doGetMessageList();
	}

	@SuppressWarnings("unchecked")
	private void doGetMessageList() {
		// Without network nothing is requested and the spinner is stopped; the adapter keeps its
		// rows.
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("page", refresh.PageIndex);
				param.put("limit", refresh.PageSize);
				if (currentIndex != 0) {
					param.put("type", currentIndex);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.postWithTag(getActivity(), "https://api.cdnportal.example/API/profile/messagesList", param,
					"application/json", new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultPageEntity<List<MessageEntity>>>() {
							}.getType();
							ResultPageEntity<List<MessageEntity>> rs = (ResultPageEntity<List<MessageEntity>>) gson
									.fromJson(content, type);
							Message msg = new Message();
							// Code 0 is a server error whose message is toasted, -1 means no rows
							// for this page, and any other code carries a page of data. Example:
							// -1 on page 3 toasts the no-more text, while on page 1 it sets the
							// record count to 0 and the empty text appears.
							if (rs.getCode() == 0) {
								msg.what = LOAD_FAIL;
								msg.obj = rs.getMessage();
							} else if (-1 == rs.getCode()) {
								if (refresh.PageIndex != 1) {
									// server-没数据啦
									msg.what = LOAD_NO_MORE;
									msg.obj = "亲,没数据啦";
								} else {
									refresh.setRecordCount(0);
									msg.what = LOAD_NO_DATA;
								}
							} else {
								// The total arrives as a string and is parsed into the record
								// count handed to the refresh view.
								refresh.setRecordCount(Integer.parseInt(rs.getTotal()));
								// 添加数据
								List<MessageEntity> messageEntityList = rs.getData();
								data.add(messageEntityList);
								data.notifyDataSetChanged();
							}
							// Sent in every branch; in the data branch what stays 0, which the
							// handler's switch ignores.
							handler.sendMessage(msg);
							// Runs after every response, so the empty text reflects the
							// accumulated list, not just this page.
							if (data.isEmpty()) {
								noMessageTv.setVisibility(TextView.VISIBLE);
							} else {
								noMessageTv.setVisibility(TextView.GONE);
							}
						};

						@Override
						public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
							Message msg = new Message();
							msg.what = LOAD_FAIL;
							msg.obj = "网络异常，请稍候再试";
							handler.sendMessage(msg);
						}

						// Runs after success or failure; getActivity is checked because the
						// fragment may be detached by the time the response arrives.
						public void onFinish() {
							refresh.setRefreshComplete();
							if (((UserMessageActivity) getActivity()) != null)
								((UserMessageActivity) getActivity()).closeDialog();
						}
					}, "message_list");
		} else {
			refresh.setRefreshComplete();
		}
	}

	/**
	 * Marks one message read on the server; only on code 1 is the local entity switched to status
	 * "2". The row is found with indexOf at response time rather than by the index passed in,
	 * since other rows may have moved meanwhile.
	 */
	private void doMessageStatus(final MessageEntity message, final int position) {
		if (Utils.isNetworkAvailable(getActivity(), false)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", message.getId());
				param.put("rid", message.getRid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.cdnportal.example/API/profile/messagesStatus", param, "application/json",
					new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							Gson gson = new Gson();
							ResultEntity rs = gson.fromJson(content, ResultEntity.class);

							if (1 == rs.getCode()) {
								message.setStatus("2");
								int index = data.getList().indexOf(message);
								// -1 when the message is no longer listed, e.g. after a pull-down
								// refresh cleared the adapter.
								if (index >= 0) {
									data.edit(index, message);
								}
								data.notifyDataSetChanged();
							}
						};
					});
		}
	}

	/**
	 * Deletes one message on the server and, only on code 1, removes it from the adapter.
	 */
	private void doMessageDel(final MessageEntity message, final int position) {
		if (Utils.isNetworkAvailable(getActivity(), false)) {
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(getActivity()));
				param.put("id", message.getId());
				param.put("rid", message.getRid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil.post(getActivity(), "https://api.cdnportal.example/API/profile/messagesDelete", param, "application/json",
					new HttpResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							Gson gson = new Gson();
							ResultEntity rs = gson.fromJson(content, ResultEntity.class);

							if (1 == rs.getCode()) {
								// 按对象查找当前位置,批量删除时下标会前移
								int index = data.getList().indexOf(message);
								// Skips removal when the message is gone, e.g. after a refresh
								// replaced the list.
								if (index >= 0) {
									data.remove(index);
								}
								data.notifyDataSetChanged();
							}
						};
					});
		}
	}

	/**
	 * 进入编辑模式
	 */
	public void startEditMode() {
		// Re-renders rows so Item_View shows the checkboxes, which requires the host to have set
		// allSelectFlag first; pull and load-more are turned off while editing.
		data.notifyDataSetChanged();
		refresh.setRefreshHeadShow(false);
		refresh.setRefreshFooterShow(false);
	}

	/**
	 * Clears every selection before re-enabling pulling, so the next edit session starts with
	 * nothing checked.
	 */
	public void stopEditMode() {
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			for (int i = 0; i < data.getList().size(); i++) {
				MessageEntity item = data.get(i);
				item.setIs_checked(false);
				data.edit(i, item);
			}
		}
		data.notifyDataSetChanged();
		refresh.setRefreshHeadShow(true);
		refresh.setRefreshFooterShow(true);
	}

	/**
	 * Checks every row loaded so far; pages not yet fetched are not included.
	 */
	public void allSelect() {
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			for (int i = 0; i < data.getList().size(); i++) {
				MessageEntity item = data.get(i);
				item.setIs_checked(true);
				data.edit(i, item);
			}
		}
		data.notifyDataSetChanged();
	}

	/**
	 * Sends one status request per checked unread row; read rows are skipped even if checked.
	 * Example: rows 0 and 2 checked with statuses "1" and "2" produce a single request, for row 0.
	 * Each request updates its own row on success.
	 */
	public void readHandler() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			if (data != null && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					MessageEntity item = data.get(i);
					if (item.getStatus().equals("1")) {
						if (item.isIs_checked()) {
							// 变为已读
							doMessageStatus(item, i);
						}
					}
				}
			}
		}
	}

	/**
	 * One delete request per checked row; the loop removes nothing itself, so indices stay stable
	 * while iterating and each removal happens in its response.
	 */
	public void delHandler() {
		if (Utils.isNetworkAvailable(getActivity(), true)) {
			if (data != null && data.getList() != null && data.getList().size() > 0) {
				for (int i = 0; i < data.getList().size(); i++) {
					MessageEntity item = data.get(i);
					if (item.isIs_checked()) {
						// 删除选中的消息
						doMessageDel(item, i);
					}
				}
			}
		}
	}
}
