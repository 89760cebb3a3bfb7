/*
 * Receives each share outcome, tagged with the platform that produced it.
 */
package Fast.API.Share;

/**
 * 分享事件,返回分享的平台和状态
 */
public interface ShareAPIListener {
	void onSuccess(ShareAPI api);

	void onFail(ShareAPI api, String error);

	void onCancel(ShareAPI api);
}
