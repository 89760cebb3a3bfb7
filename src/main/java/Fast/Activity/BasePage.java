/*
 * Application base that holds app-wide settings: the API host, app name, SQLite database source,
 * version and name, plus config objects for third-party services and the system font. onCreate
 * runs the subclass's _OnInit and then publishes the instance through getInstance. Each directory
 * getter builds its path under the SD-card app folder and creates it on every call, so the setters
 * affect every path asked for afterwards.
 */
package Fast.Activity;

import Fast.Const.Alipay;
import Fast.Const.QQ;
import Fast.Const.SinaWeiBo;
import Fast.Const.SystemFont;
import Fast.Const.WeiXin;
import Fast.Helper.FileHelper;
import Fast.Helper.MobileHelper;

import android.app.Application;

import java.io.File;

/**
 * 
 * 页面基类接封装类....所有继承此类,拥有系统全部的配置信息,请求参数信息
 * */
public abstract class BasePage extends Application
{
	// 数据库来源
	public enum DbFrom{
		SYSTEM_DIR,
		SD_RIR,
	}
	// Url
	private String Host="http://192.168.1.49:8012";
	// AppName
	private String AppName="com.Fast";
	// Db来源地址
	private DbFrom _DbFrom=DbFrom.SD_RIR;
	// 数据库版本
	private int DbVer=3;
	// 数据库名称
	private String DbName="Fast";
	/**
	 * Set only after _OnInit returns, so getInstance returns null inside _OnInit and before the
	 * application has been created.
	 */
	private static BasePage basePage=null;
	//QQ配置信息
	public QQ QQ=new QQ();
	//新浪微博
	public SinaWeiBo SinaWeiBo=new SinaWeiBo();
	//微信
	public WeiXin WeiXin=new WeiXin();
	//支付宝配置信息
	public Alipay Alipay=new Alipay();
	//系统字体配置信息
	public SystemFont SystemFont=new SystemFont();
	/**
	 * @Descriptio 打开应用函数
	 * */
	@Override
	public void onCreate() {
		super.onCreate();
		this._OnInit();
		basePage=this;
	}
	//促发给默认应用程序
	abstract protected void _OnInit();
	/**
	 * @Descriptio 获取BasePage封装实体类
	 * */
	public static BasePage getInstance(){
		return basePage;
	}
	/**
	 * @Descriptio 获取Host
	 * */
	public String getHost(){
		// A system property named api.host, if set, takes precedence over both the default and any
		// value given to setHost.
		return System.getProperty("api.host", Host);
	}
	/**
	 * @Descriptio 设置数据库位置路径
	 * @param from SYSTEM_DIR =0默认系统路径,SD_RIR=1  存放在SDR卡根目录
	 * */
	public void setSqliteDbFrom(int from){
		// Any value other than 0 or 1 falls back to SYSTEM_DIR, so setSqliteDbFrom(5) acts like
		// setSqliteDbFrom(0).
		switch(from){
	       case 0:this._DbFrom= DbFrom.SYSTEM_DIR;break;
	       case 1:this._DbFrom= DbFrom.SD_RIR;break;
	       default:this._DbFrom=DbFrom.SYSTEM_DIR;break;
		}
	}
	/**
	 * @Descriptio 获得数据库位置路径来源
	 * */
	public int  getSqliteDbFrom(){
		// Reverse of setSqliteDbFrom: SD_RIR gives 1 and SYSTEM_DIR gives 0.
		int DbForm = 0;
		switch(_DbFrom){
		 case SD_RIR:DbForm=1;break;
		 default:break;
		}
		return DbForm;
	}
	/**
	 * @Descriptio 获取数据库版本
	 * */
	public int getSqliteDbVer(){
		return DbVer;
	}
	/**
	 * @Descriptio 设置数据库数据库版本
	 * */
	public void setSqliteDbVer(int Ver){
		 DbVer=Ver;
	}
	/**
	 * @Descriptio 获取数据库名称
	 * */
	public String getSqliteDbName(){
		return DbName;
	}
	/**
	 * @Descriptio 设置数据库名称
	 * */
	public void setSqliteDbName(String Name) {
		 DbName=Name;
	}
	/**
	 * @Description 获取当前Db文件
	 * */
	public File getCurrDbFile(){
		// The file is placed under the Db folder of the app directory and named after DbName with
		// .db added; it is not created here.
		String dbFolder = this.getCurrAppDir()+"/Db/";
		FileHelper.MkDirs(dbFolder);
		File newFile=new File(dbFolder+"/"+DbName+".db");
		if(!newFile.exists()){
		 
		};
		return newFile;
	}
	/**
	 * @Descriptio 获取当前App目录
	 * */
	public String getCurrAppDir(){
		// The folder is named after AppName, so calling setConfigAppName moves all cache and
		// database paths asked for afterwards.
		String CacheFolder = MobileHelper.getSDPath()+"/"+AppName+"/";
		FileHelper.MkDirs(CacheFolder);
		return CacheFolder;
	}
	/**
	 * @Descriptio 获取当前Url缓存目录
	 * */
	public String getCurrUrlDir(){
		String CacheFolder=this.getCurrAppDir()+"/UrlCache/";
		FileHelper.MkDirs(CacheFolder);
		return CacheFolder;
	}
	/**
	 * @Descriptio 获取当前Camera目录
	 * */
	public String getCurrCameraDir(){
		String CameraCacheFolder=this.getCurrAppDir()+"/CameraCache/";
		FileHelper.MkDirs(CameraCacheFolder);
		return CameraCacheFolder;
	}
	/**
	 * @Descriptio 获取当前Image目录
	 * */
	public String getCurrImageDir(){
		String ImageCacheFolder=this.getCurrAppDir()+"/ImageCache/";
		FileHelper.MkDirs(ImageCacheFolder);
		return ImageCacheFolder;
	}		
	/**
	 * @Descriptio 获取当前WritePad目录
	 * */
	public String getCurrWritePadDir(){
		String WritePadCacheFolder=this.getCurrAppDir()+"/WritePadCache/";
		FileHelper.MkDirs(WritePadCacheFolder);
		return WritePadCacheFolder;
	}	
	/**
	 * @Descriptio 获取当前DownLoad目录
	 * */
	public String getCurrDownLoadDir(){
		String DownLoadCacheFolder=this.getCurrAppDir()+"/DownLoadCache/";
		FileHelper.MkDirs(DownLoadCacheFolder);
		return DownLoadCacheFolder;
	}
	/**
	 * @Description 获取当前App文件占用大小
	 * */
	public String getCurrAppCacheDirSize(){
		File file=new File(this.getCurrAppDir());
		// The size is measured across the whole app folder, including the database and all cache
		// folders.
		long   filesSize=FileHelper.getFolderSize(file);
		String fileSizStr=FileHelper.getFormatSize(filesSize);
		return fileSizStr;
	}
	/**
	 * @Description 删除当前App目录文件
	 * */
	public void deleteCurrAppCacheDir(){
		FileHelper.deleteFolderFile(this.getCurrAppDir(), false);
	}
	/**
	 * 配置App名称
	 * @param appName app名称
	 * */
	public void setConfigAppName(String appName) {
		AppName=appName;
	}
	/**
	 * 配置Url Host
	 * @param host host
	 * */
	public void setHost(String host){
		Host=host;
	}
}
