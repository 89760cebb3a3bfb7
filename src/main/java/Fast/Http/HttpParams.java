/*
 * Collects text and file fields in one RequestParams, which ConnectBase.post hands to the client
 * unchanged.
 */
package Fast.Http;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * @Description 请求参数:文本字段和文件字段(有文件时以multipart提交)
 * */
public class HttpParams {

	private final RequestParams params = new RequestParams();

	/**
	 * @Description 文本字段
	 * */
	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * @Description 文件字段(文件不存在时不提交这个字段)
	 * */
	public void put(String key, File file) {
		// A missing file is only logged, so the caller gets no sign that the field was dropped.
		try {
			params.put(key, file);
		} catch (FileNotFoundException e) {
			Log.e("HttpParams", "文件不存在:" + file);
		}
	}

	/**
	 * @Description 转为android-async-http的参数
	 * */
	RequestParams getRequestParams() {
		return params;
	}
}
