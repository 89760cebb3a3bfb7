/*
 * Demo screen for picking, cropping and showing a photo, plus an upload routine. Tapping the image
 * opens the PhotoHelper dialog, and the chosen file path is passed as the PATH extra to
 * CropImageActivity. That activity's result comes back through _OnActivityResult, which decodes
 * the path into the image view. upload_pic posts form fields together with the file, parses the
 * JSON reply into State and loads the returned picture into the same view.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Helper.BitmapHelper;
import Fast.Helper.ImageHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.PhotoHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.ConnectBase;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class test__Helper_PhotoHelper extends BaseActivity implements
		View.OnClickListener {

	PhotoHelper pHelper;

	@Override
	protected void _OnInit() {

		this.setContentView(R.layout.test__upload_activity);

		pHelper = new PhotoHelper(CurrContext);

		head_img = (ImageView) findViewById(R.id.imageView1);

		head_img.setOnClickListener(this);

	}

	private ImageView head_img;

	/**
	 * 上传文件
	 */
	private void upload_pic(final String path) {

		// 接口地址
		String url = "http://192.168.1.49:8012/STU/STUEditPIC";

		// 设置参数
		HttpParams dataParams = new HttpParams();
		dataParams.put("username", "李四");
		dataParams.put("password", "123");
		dataParams.put("file", new File(path));

		UtilHelper.MessageShowPro(CurrContext, "正在上传图片");
		ConnectBase http = new ConnectBase(this);
		http.post(url, dataParams, new ConnectBase.HttpListener() {

			@Override
			public void success(String response) {

				State state = JsonHelper.JSON(State.class, response);
				// Only a state of 0 leads to showing the image; the returned pic value is appended
				// to the server base address.
				if (state.state == 0) {
					// 显示图片
					ImageHelper imgHelper = new ImageHelper(CurrContext);
					imgHelper.setImageViewTask(head_img,
							"http://192.168.1.49:8012" + state.pic);
				}
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void fail(int statusCode, String message) {

			}

			@Override
			public void finish() {
			}
		});

	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data) {
		// PhotoHelper receives every result first; the check below then acts on any OK result that
		// carries a PATH extra.
		pHelper.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK.
		if (resultCode == -1) {
			String filepath = data.getStringExtra("PATH");
	
			if(filepath!=null){
				// Decodes the file through BitmapHelper.getBitmap, passing 300 by 300 as its size
				// arguments.
				Bitmap b = BitmapHelper.getBitmap(filepath, 300, 300);
				__.getImage(R.id.imageView1).setImageBitmap(b);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		int i = v.getId();

		if (R.id.imageView1 == i) {
			pHelper.doPhotoDialog(new PhotoHelper.OnPhotoListener() {
				
				@Override
				public void onSelected(String filePath) {
					
				    Intent intent = new Intent(CurrContext, CropImageActivity.class);
				    intent.putExtra("PATH", filePath);
		            startActivityForResult(intent, 0);
					
				}
			});
		}
	}

	/**
	 * JsonHelper fills these fields from the reply's matching keys.
	 */
	public static class State {
		public String pic;
		public int state;
	};
}
