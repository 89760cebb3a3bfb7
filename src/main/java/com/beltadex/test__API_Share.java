/*
 * Demo screen whose share view configures a share Manager with an app name, image URL, link, title
 * and description, registers a result listener, and then shows the share UI against the current
 * view. The listener gets separate callbacks for success, failure and cancel, each tagged with the
 * ShareAPI target, but none of them act on the result.
 */
package com.beltadex;

import Fast.API.Share.Manager;
import Fast.API.Share.ShareAPI;
import Fast.API.Share.ShareAPIListener;
import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * 分享
 *
 */
public class test__API_Share extends BaseActivity {

	@Override
	protected void _OnInit() {
		setContentView(R.layout.test__api_share);
		
		__.get("分享").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				BitmapFactory.decodeResource(CurrContext.getResources(), R.drawable.default_img);
				Manager fx = Manager.getInstance(CurrContext);
				fx.setAppName("来自fastframework");
				fx.setImageUrl("http://media-cdn.tripadvisor.com/media/photo-s/01/3e/05/40/the-sandbar-that-links.jpg1");
				fx.setUrl("http://www.baidu.com");
				fx.setTitle("标题");
				fx.setDescription("简要");
				fx.setShareAPIListener(new Fast.API.Share.ShareAPIListener() {
					
					@Override
					public void onSuccess(ShareAPI api) {
						
						// Switching on the ShareAPI value lets a success be handled per target
						// (QQ, WeiXin, SinaWeiBo); each branch only breaks.
						switch (api) {
						case QQ:break;
						case WeiXin:break;
						case SinaWeiBo:break;
						default:
							break;
						}
						
					}
					
					@Override
					public void onFail(ShareAPI api, String error) {
						
					}
					
					@Override
					public void onCancel(ShareAPI api) {
						
					}
				});
				fx.show(CurrView);
				
			}
		});
	}

	@Override
	protected void _OnResume() {

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
