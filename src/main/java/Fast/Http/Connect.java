package Fast.Http;

import android.content.Context;

/**
 * @Description 网络请求类(页面中的httpHelper):GET和POST,回调为Connect.HttpListener
 * 地址中的非ASCII字符(例如中文参数)在发送前按UTF-8编码
 * */
public class Connect extends ConnectBase {

	public Connect(Context context) {
		super(context);
	}

	/**
	 * @Description GET请求
	 * @param url 地址(可带参数)
	 * @param listener 回调
	 * */
	public void get(String url, HttpListener listener) {
		getClient().get(context, url, getHandler(listener));
	}
}
