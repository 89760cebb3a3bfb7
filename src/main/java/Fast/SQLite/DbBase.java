/*
 * Supplies the SQLiteOpenHelper through which DataModel and DbModel reach the app database, whose
 * file name and version come from AppConfig.
 */
package Fast.SQLite;

import Fast.Config.AppConfig;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbBase extends SQLiteOpenHelper {
	private static String  TAG    = "SQLite_DbBase";
	public DbBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
	              DatabaseErrorHandler errorHandler) {
	    super(context, name, factory, version, errorHandler);
	}
	
	public DbBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	    super(context, name, factory, version);
	}
	
	/**
	 * tableName is accepted, but the helper is named after AppConfig's database name.
	 */
	public DbBase(Context context, String tableName) {
	    super(context, AppConfig.get(context).getSqliteDbName(), null, 
	    		AppConfig.get(context).getSqliteDbVer());
	    Log.d(TAG, "DatabaseHelper Constructor"); 
	}
	
	/** 
	* 创建数据库 
	*/
	@Override
	public void onCreate(SQLiteDatabase db) {
	    Log.d(TAG, "数据库创建执行"); 
	}
	
	/** 
	* 升级数据库 
	*/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.d(TAG, "数据库升级从 [ "+oldVersion+"] 到 ["+newVersion+"] "); 
	    
	    // A version increase only logs, since onCreate creates nothing; existing tables are kept
	    // and the models' column checks handle schema changes.
	    onCreate(db);
	}
	
	/**   
	* 打开数据库  
	*/  
	@Override  
	public void onOpen(SQLiteDatabase db) {  
	    super.onOpen(db);  
	    Log.d(TAG, "打开数据库"); 
	}  
	
	
	/**
	 * Pairs a table name with its entity class.
	 */
	public static class Table
	{
		public String tableName;
		public Class<?> type;
		public Table(String tableName,Class<?> type){
			this.tableName =	tableName;
			this.type=type;
		}
	}

}
