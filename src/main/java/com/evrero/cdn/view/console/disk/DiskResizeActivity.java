/*
 * Lets the user choose a larger size for the disk passed in the "disk" extra and sends the
 * increase to the server. The seek bar and edit text mirror each other at 10 units per bar step,
 * and the text watcher pushes the bar back up to the disk's current size. _OnInit seeds both
 * controls from the disk's value; the right title button runs doDiskResize, which sends only the
 * difference over the current size. The request callback posts to the handler, which on success
 * returns the new total as "storage_value" with result code 98.
 */
package com.evrero.cdn.view.console.disk;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.CloudDiskEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DiskResizeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * OPER_FAIL covers both a server refusal and a network failure.
	 */
	private static final int OPER_FAIL = -10;
	private static final int OPER_SUCCESS = 10;

	private RelativeLayout storageRel;
	private SeekBar storageSb;
	private EditText storageEd;

	CloudDiskEntity cloudDiskEntity = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPER_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			case OPER_SUCCESS:
				UtilHelper.MessageShow(msg.obj.toString());
				Intent intent = new Intent();
				// Returns the total size read back from the edit text when the success message
				// arrives, not the difference that was sent.
				intent.putExtra("storage_value", Integer.parseInt(storageEd
						.getText().toString().trim()));
				setResult(98, intent);
				finish();
				break;
			}
		}

	};

	/**
	 * getTopView
	 *
	 * @return the topView
	 */
	@Override
	protected View getTopView() {
		View tView = inflater.inflate(R.layout.view_title_disk_resize, null);
		__.get(tView, R.id.title_left_btn).setOnClickListener(this);
		__.get(tView, R.id.title_right_btn).setOnClickListener(this);
		return tView;
	}

	/**
	 * getCenterView
	 *
	 * @return the centerView
	 */
	@Override
	protected View getCenterView() {
		View ctrView = inflater.inflate(R.layout.activity_disk_resize, null);
		storageRel = (RelativeLayout) __.get(ctrView, R.id.rel_storage);
		storageSb = (SeekBar) __.get(ctrView, R.id.sb_storage);
		storageEd = (EditText) __.get(ctrView, R.id.ed_storage);

		storageSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Moving the bar clears the error background set by doDiskResize and writes
				// progress times 10, e.g. step 25 gives "250".
				storageRel.setBackgroundResource(R.drawable.bg_edittext_normal);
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

				if (TextUtils.isEmpty(storage)) {
					// Empty text puts the bar on step 1.
					storageSb.setProgress(1);
				} else {
					// Integer division maps text to a step: "255" gives step 25.
					storageSb.setProgress(Integer.parseInt(storage) / 10);
				}

				// A size below the current one moves the bar back to the disk's own step, e.g.
				// current 100 and typed 50 gives step 10.
				if (!TextUtils.isEmpty(storage)
						&& Integer.parseInt(storage) < cloudDiskEntity.getValue()) {
					storageSb.setProgress(cloudDiskEntity.getValue() / 10);
				}
				
				// Keeps the cursor at the end of the text after the bar listener may have
				// rewritten it.
				storageEd.setSelection(storage.length());
			}

		});
		return ctrView;
	}

	/**
	 * _OnInit
	 *
	 */
	@Override
	protected void _OnInit() {
		super._OnInit();

		cloudDiskEntity = (CloudDiskEntity) getIntent().getSerializableExtra(
				"disk");

		if (cloudDiskEntity == null) {
			setResult(-1);
			finish();
		} else {
			// The text is set first, which runs the watcher; the bar is then set to the same step
			// explicitly.
			storageEd.setText(String.valueOf(cloudDiskEntity.getValue()));
			storageSb.setProgress(cloudDiskEntity.getValue() / 10);
		}
	}

	/**
	 * onClick
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			// Back cancels with -1 and no request is made.
			setResult(-1);
			finish();
			break;
		case R.id.title_right_btn:
			doDiskResize();
			break;

		default:
			break;
		}
	}

	/**
	 * disk resize
	 */
	private void doDiskResize() {
		String storage = storageEd.getText().toString().trim();
		// Only a size strictly above the current one is sent; an empty, equal or smaller value
		// just marks the field with the error background.
		if (!TextUtils.isEmpty(storage)
				&& Integer.parseInt(storage) > cloudDiskEntity.getValue()) {
			if (Utils.isNetworkAvailable(CurrContext, false)) {
				showDialog("正在扩容，请稍候");
				JSONObject param = new JSONObject();
				try {
					param.put("token", DalUtil.getToken(CurrContext));
					// Sends the increase, not the new total: current 100 and entered 150 sends 50.
					param.put("value", Integer.parseInt(storage) - cloudDiskEntity.getValue());
					param.put("id", cloudDiskEntity.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				HttpUtil.post(CurrContext, "https://api.service.example/API/instance/diskResize", param,
						"application/json", new HttpResponseHandler(CurrContext, true) {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String response) {
								super.onSuccess(statusCode, headers, response);
								Gson gson = new Gson();
								ResultEntity<?> rs = gson.fromJson(response,
										ResultEntity.class);
								Message msg = new Message();
								if (1 == rs.getCode()) {
									msg.what = OPER_SUCCESS;
									msg.obj = "扩容成功";
								} else {
									msg.obj = rs.getMessage();
									msg.what = OPER_FAIL;
								}
								handler.sendMessage(msg);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String response,
									Throwable throwable) {
								Message msg = new Message();
								msg.what = OPER_FAIL;
								msg.obj = "网络异常，请稍候再试";
								handler.sendMessage(msg);
							}

							@Override
							public void onFinish() {
								closeDialog();
							}

						});
			}
		} else {
			storageRel.setBackgroundResource(R.drawable.bg_edittext_error);
		}
	}
}
