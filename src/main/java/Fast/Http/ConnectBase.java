/*
 * Wraps android-async-http so callers get text responses through HttpListener. post, and the get
 * in Connect, send the request on one shared client with a handler from getHandler, and that
 * handler forwards success, failure, progress and finish to the listener. The client is created
 * lazily on first use and then kept in a static field, so every request goes through the same
 * instance.
 */
package Fast.Http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * @Description 网络请求基类(基于android-async-http),结果在主线程回调HttpListener
 * */
public class ConnectBase {

	// 所有请求共用一个客户端
	private static AsyncHttpClient client = null;

	protected Context context;

	public ConnectBase(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads arriving at once cannot each create their own client.
	 */
	protected static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	/**
	 * @Description POST表单(有文件字段时为multipart)
	 * @param url 地址
	 * @param params 参数
	 * @param listener 回调
	 * */
	public void post(String url, HttpParams params, HttpListener listener) {
		// Null params is passed on as null rather than dereferenced.
		getClient().post(context, url, params == null ? null : params.getRequestParams(), getHandler(listener));
	}

	/**
	 * @Description 把android-async-http的回调转为HttpListener
	 * */
	protected TextHttpResponseHandler getHandler(final HttpListener listener) {
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (listener != null)
					listener.success(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (listener != null) {
					String msg = responseString;
					// An empty body on failure falls back to the exception's message, and a null
					// message becomes "", so fail never receives null.
					if ((msg == null || msg.isEmpty()) && throwable != null)
						msg = throwable.getMessage();
					listener.fail(statusCode, msg == null ? "" : msg);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Byte counts are narrowed to int, so counts above Integer.MAX_VALUE wrap.
				if (listener != null)
					listener.progress((int) bytesWritten, (int) totalSize);
			}

			@Override
			public void onFinish() {
				if (listener != null)
					listener.finish();
			}
		};
	}

	/**
	 * @Description 请求回调,finish总是最后调用(成功或失败之后)
	 * */
	public interface HttpListener {
		void success(String result);

		void fail(int statusCode, String result);

		void progress(int bytesWritten, int totalSize);

		void finish();
	}
}
