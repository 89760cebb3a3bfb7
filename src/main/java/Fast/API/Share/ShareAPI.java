/*
 * Identifies which platform a share result came from in ShareAPIListener.
 */
package Fast.API.Share;

/**
 * 分享平台
 */
public enum ShareAPI {
	QQ,
	WeiXin,
	SinaWeiBo
}
