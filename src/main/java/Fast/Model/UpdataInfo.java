package Fast.Model;

/**
 * @Description 版本更新信息(AppUpdateHelper从服务器的xml中读取)
 * */
public class UpdataInfo {
	//版本号
	public String version;
	//新版本下载地址
	public String url;
	//更新说明
	public String description;
}
