/*
 * Maps an entity class to an SQLite table and can instead target a given database file. T is read
 * from the generic superclass, so callers create an anonymous subclass as the class comment shows.
 * Each constructor stores the context and file, resolves the type and table name, then reset scans
 * the fields, picks the @DbKEY column, and creates the table or rebuilds it when a field has no
 * column. With a file given, Open always uses that file; otherwise it follows AppConfig's database
 * source. Each read or write method locks, opens Db, runs one statement and closes it.
 */
package Fast.SQLite;

import Fast.Config.AppConfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库模型<br>
 * <li>第1种使用方式（调用应用设置的数据库）：</li>
 * DbModel<AppConfig>  values=new DbModel<AppConfig>(this){};
 * <li>第2种使用方式（调用已存在的数据库文件）：</li>
 * DbModel<AppConfig>  values=new DbModel<AppConfig>(this,dbfile){};
 *
 */
public class DbModel<T> {
	private static String  TAG    = "DbModel";
	private String     tablekey        = "" ;
	private String     tableName        = "" ;
	
	/**
	 * Per-instance lock serialising the open-query-close sequence on the shared Db field.
	 */
	private final ReentrantLock lock   =new ReentrantLock();
	private SQLiteDatabase    Db;
	private DbBase helper;
	private Context context;
	/**
	 * Entity class resolved by findTypeModel; it drives table creation and cursor mapping.
	 */
	private Class<T> typeModel;  
	/**
	 * When non-null, every Open uses this file and no helper is built.
	 */
	private File DbFile =null;	
	/**
	 * Constructs.
	 * 
	 * 实体类必须有关键字@DbKEY
	 */
	public DbModel(Context context) {	
		this.context =context;
		DbFile=null;
		findTypeModel() ;
		tableName = typeModel.getSimpleName();
		reset();
	}
	
	
	/**
	 * The file may not exist yet; the first Open creates it and its parent folders.
	 */
	public DbModel(Context context,File DbFile) {	
		this.context =context;
		this.DbFile=DbFile;
		findTypeModel() ;
		tableName = typeModel.getSimpleName();
		reset();
	}
	private void reset() {	
		// The helper is built only when no file is given, since Open never uses it in that case.
		if(DbFile==null)
			helper =new DbBase(context,tableName);		
		
		Field[] fs =  typeModel.getDeclaredFields();		
		String columnNames="";
		// Field names are collected as "a,b," and the last field marked @DbKEY becomes the key.
		for (int i=0; i < fs.length; i++) {
			Field f = fs[i]; 
			f.setAccessible(true);
			if(f.isAnnotationPresent(DbKEY.class))
				tablekey =f.getName().toString();
			columnNames += f.getName().toString()+",";
		}	
		
		// Without a key no table check or creation happens.
		if(tablekey.isEmpty()){
			Log.d(TAG, "实体类["+tableName+"]缺少关键ID ");
			return ;
		}		    	               
		Log.d(TAG, "关键ID = "+tablekey); 
		Log.d(TAG, "表名= "+tableName); 
		
		// A missing table is created; a table lacking a column for any field is dropped and
		// recreated, losing its rows.
		if (!TableIs())
		{
			TableAdd();			
			Log.d(TAG, "创建表 ="+tableName);
		}else if(!TableColumnExist(columnNames)){		
			TableDelete();
			TableAdd();
			Log.d(TAG, "升级表 ="+tableName);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void findTypeModel()
    {
		// Uses the first plain Class type argument of the generic superclass; parameterized
		// arguments are skipped.
		Type superClass = getClass().getGenericSuperclass();
		
		if (superClass instanceof ParameterizedType) { 
			ParameterizedType parameterized = (ParameterizedType) superClass;
			Type[] types = parameterized.getActualTypeArguments();

			for (int j= 0;j < types.length;j++) {
				Type type = types[j]; 
				if (type instanceof Class<?>) {
					try {
						// This needs an accessible no-argument constructor. On failure a log line
						// is written and typeModel is taken from the type argument.
						T o=((Class<T>) type).newInstance(); 
						typeModel = (Class<T>) o.getClass();
						Log.i(TAG,type.toString()+"->BaseType succ");
					} catch (Exception ex) {
						typeModel = (Class<T>) type;
						Log.i(TAG,type.toString()+"->BaseType fail");
					}
					Log.i(TAG, type.toString());
					return;
				}
			}
		}	
	}
	
	/**
	 * 表是否存在
	 * @return
	 */
	private boolean TableIs() {
		
		lock.lock(); 				
		Open(OpenType.Read);	
		boolean result=false;	
		// One or more sqlite_master rows of type table with this name means the table exists.
		String sql="select count(*) as c from sqlite_master where type =\'table\' and name =\'"+tableName+"\';";
		Cursor cursor=Db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			int count=cursor.getInt(0);
			if(count>0){
				result=true;
			}
		}		
		cursor.close();
		Db.close();
		lock.unlock();
		
		return result;
	}
	/**
	 * 创建表
	 */
	private void TableAdd() {
		
		lock.lock(); 		
		Open(OpenType.Write);
		StringBuffer sqlString = DbValue.DbCreaet(typeModel, tableName);
		Db.execSQL(sqlString.toString());		
		Db.close();
		lock.unlock();		
	}
	/**
	 * 删除表
	 */
	private void TableDelete() {
		
		lock.lock(); 		
		Open(OpenType.Write);	
		String sql="DROP TABLE IF EXISTS "+tableName;	
		Db.execSQL(sql);		
		Db.close();
		lock.unlock();		
	
	}
	/**
	 * 判断表字段是否存在
	 * @param columnNames
	 * @return
	 */
	private boolean TableColumnExist(String columnNames) {
		
		lock.lock(); 		
		Open(OpenType.Read);			
		boolean result = true;	
         Cursor cursor = null;
         String[]  arrayStrings =columnNames.split(",");
         int index=0;
         try {
             // LIMIT 0 yields no rows but still reports the table's columns.
             String sql = "SELECT * FROM "+ tableName + " LIMIT 0";                   
             cursor = Db.rawQuery(sql, null);
                  try {
                  	for(String str:arrayStrings){
                  		// Only index counts; e.g. fields id,name,age against columns id,name give
                  		// 2 of 3, so false.
                  		result =(cursor != null && cursor.getColumnIndex(str) != -1);
                  		if(result)
                  			index++;
                  	} 
             	} catch (Exception e) {
                 	Log.e(TAG, "TableColumnExist" + e.getMessage());
             	}
         } catch (Exception e) {
             // 查询失败时按字段不全处理
         }
         if (cursor != null && !cursor.isClosed()) {
             cursor.close();
         }
        Db.close();
		lock.unlock(); 
		// A failed query leaves index at 0, which reads as missing columns and causes a rebuild.
		if(index !=arrayStrings.length)
			return false;
		else 
			return true;
	}
	
	/**
	 * 保存
	 * @param src
	 */
	public void save(T src){	
		
		lock.lock(); 
		Log.i(TAG, "save:"+tableName);
		Open(OpenType.Write);			
		ContentValues values =DbValue.get(src);;	
        Db.insert(tableName, null, values);   
		Db.close();
		lock.unlock();
	}
	/**
	 * 更新
	 * @param src
	 * @param id
	 */
	public void update(T src,Object id){
		
		lock.lock(); 
		Log.i(TAG, "update:"+tableName);
		Open(OpenType.Write);			
		ContentValues values =DbValue.get(src);
        // Rows whose key equals id.toString() get all of src's values; id must be non-null.
        Db.update(tableName, values, tablekey+"=?", new String[] {id.toString() });
		Db.close();
		lock.unlock();
	}
	/**
	 * 删除
	 * @param id
	 */
	public  void delete(Object id){	
		lock.lock(); 
		Log.i(TAG, "delete:"+tableName);
		Open(OpenType.Write);			
         // Deletes every row whose key column equals id.toString().
         Db.delete(tableName,tablekey+"=?", new String[] {id.toString() });
		Db.close();
		lock.unlock();
	}
	/**
	 * 模板删除
	 * @param where
	 */
	public  void deleteWhere(String where){	
		lock.lock(); 
		Log.i(TAG, "delete:"+tableName);
		try {
		Open(OpenType.Write);			
         // where is raw SQL with no bound arguments, so literals must be quoted in it.
         Db.delete(tableName,where, new String[] {});
		} finally {
		Db.close();
		lock.unlock();
		}
	}
	
	/**
	 * 查找
	 * @param id
	 */
	public T find(Object id){		
		Log.i(TAG, "find:"+tableName);
		 lock.lock(); 		

			Open(OpenType.Read);			
			String order=" order by "+ tablekey;
			String limit=" limit 0,1";
			// Ordering by key with limit 0,1 returns at most one object, or null when none match.
			Cursor cursor = Db.rawQuery("select * from " + tableName 
					+ " where " + tablekey + "=?"
					+ order+limit, new String[] { id.toString() });
			List<T> list=DbValue.getCursor(typeModel, cursor);	
			Db.close();
			lock.unlock();			
			if(list.size()>0)
				return list.get(0);
			else 
				return null;
	}
	/**
	 * 查找
	 * @param where
	 */
	public T findWhere(String where){		
		Log.i(TAG, "findWhere:"+tableName);
		lock.lock(); 		
		List<T> list;
		try {
		Open(OpenType.Read);		
		String order="  order by "+ tablekey;
		String limit=" limit 0,1";
		// The clause is inserted raw before order by, e.g. "age>3" gives where age>3  order by id
		// limit 0,1 for key id.
		Cursor cursor = Db.rawQuery("select * from " + tableName 
				+ " where " + where 
				+ order+limit, new String[] {});
		list=DbValue.getCursor(typeModel, cursor);	
		} finally {
		Db.close();
		lock.unlock();			
		}
		if(list.size()>0)
			return list.get(0);
		else 
			return null;
	}
	/**
	 * 获得数量
	 * @return
	 */
	public long getCount()
	{		
		lock.lock(); 				
		Open(OpenType.Read);		
		// count(*) always returns one row, so reading column 0 works on an empty table.
		Cursor cursor = Db.rawQuery("select count(*) from "+tableName, null);
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);		
		cursor.close();
		Db.close();   
		lock.unlock();		
		return cnt;
	}
	/**
	 * 模板查找
	 * @param where
	 * @return
	 */
	public  ArrayList<T> where(String where){
		ArrayList<T> list=new ArrayList<T>();
		lock.lock(); 		
		try {
		Open(OpenType.Read);			
		String sql = "select * from " + tableName 
				+ " where " + where;
		Cursor cursor = Db.rawQuery(sql, new String[] { });
		list=DbValue.getCursor(typeModel, cursor);	
		// Logs the statement with the cursor's row count.
		Log.d(TAG, sql+";total=" +cursor.getCount());
		} finally {
		Db.close();
		lock.unlock();
		}
		return list;
	}
	/**
	 * 打开
	 * @param openType
	 */
	private  void Open(OpenType openType){
		//指定了数据库文件时使用该文件
		if(DbFile==null){
			// Source 0 uses the helper in read or write mode, 1 opens AppConfig's current file,
			// and other values leave Db unchanged.
			switch (AppConfig.get(context).getSqliteDbFrom()) {
			case 0: {
				switch (openType) {
				case Write:
					Db = helper.getWritableDatabase();
					break;
				case Read:
					Db = helper.getReadableDatabase();
					break;
				default:
					break;
				}
			}
			break;
			case 1:{
				Db=SQLiteDatabase.openOrCreateDatabase(AppConfig.get(context).getCurrDbFile(), null);		
			}
			break;
			default:
			break;
			}	
		}else{
			// A missing file is created, with its folder.
			if(!DbFile.exists())
				DbFile.getParentFile().mkdirs();
			// openOrCreateDatabase opens the file directly, outside the helper's version handling.
			Db=SQLiteDatabase.openOrCreateDatabase(DbFile, null);	
		}	
	
	}
	/**
	 * 打开枚举
	 */
	private  enum OpenType {
		Write,Read
	};
}
