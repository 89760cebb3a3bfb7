/*
 * Maps plain objects to SQLite rows and back by reflection over the declared fields of a class,
 * choosing how to handle each field from the end of its type's string form. get builds
 * ContentValues for one object, DbCreaet builds a CREATE TABLE statement with one bracket-quoted
 * column per supported field, and getCursor builds one new instance for each cursor row that maps
 * without an exception. All three test the same type endings in the same order, so a field type
 * added to one should be added to all three. Dates are written and read as text through the shared
 * formatter.
 */
package Fast.SQLite;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DbValue {
	private static String TAG = "DbValue";

	// 日期格式化
	private static DateFormat format = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy", Locale.ENGLISH);

	/**
	 * Visits only the fields declared on the object's own runtime class, including private ones
	 * through setAccessible. Superclass fields are not visited. Strings and numbers are stored as
	 * their toString text. A null field value throws inside the try, and that field is then left
	 * out of the result while the remaining fields are still added.
	 */
	public static ContentValues get(Object object) {
		ContentValues values = new ContentValues();
		Class<? extends Object> obj = object.getClass();
		String name;
		Field[] fs = obj.getDeclaredFields(); // 得到所有定义字段

		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			f.setAccessible(true); // 设置些属性是可以访问的
			name = f.getName();
			String type = f.getType().toString();
			// 的到此属性的值

			try {
				// The tested string is "class java.lang.String" for a String field and plain "int"
				// for an int. The match is case-sensitive, so boxed Long, Float and Boolean fields
				// reach the unknown-type branch.
				if (type.endsWith("String")) { // 字符类型
					values.put(name, f.get(object).toString());
				} else if (type.endsWith("int")) { // 整型
					values.put(name, f.get(object).toString());
				} else if (type.endsWith("Integer")) {
					values.put(name, f.get(object).toString());
				} else if (type.endsWith("long")) { // 长整
					values.put(name, f.get(object).toString());
				} else if (type.endsWith("float")) { // 浮点型
					values.put(name, f.get(object).toString());
				} else if (type.endsWith("Date")) { // 日期
					// Stored as text in the shared format; getCursor reads it back through
					// StrToDate using the same format.
					values.put(name, format.format((Date) f.get(object)));
				} else if (type.endsWith("boolean")) { // 布尔
					// The value goes to text and back to a Boolean, so ContentValues holds a
					// Boolean, which SQLite stores as 1 or 0.
					values.put(name, StrToBool(f.get(object).toString()));
				} else {
					Log.i(TAG, " DbSQLite 未知类型：" + type);
				}
			} catch (Exception ex) {
			}
		}
		return values;
	}

	/**
	 * 生成建表语句
	 * 
	 * @param cls_
	 *            类
	 * @param tableName
	 *            表名
	 */
	static public StringBuffer DbCreaet(Class cls_, String tableName) {
		StringBuffer sBuffer = new StringBuffer();
		try {
			Field[] fs = cls_.getDeclaredFields(); // 得到所有定义字段
			String name = "";

			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				f.setAccessible(true); // 设置些属性是可以访问的
				name = f.getName().trim();
				String type = f.getType().toString();

				// Each supported field appends "[name] TYPE,". For example, the fields String
				// title and int count give "[title] TEXT,[count] INTEGER,".
				if (type.endsWith("String")) { // 字符类型
					sBuffer.append("[" + name + "] TEXT,");
				} else if (type.endsWith("int")) { // 整型
					sBuffer.append("[" + name + "] INTEGER,");
				} else if (type.endsWith("Integer")) {
					sBuffer.append("[" + name + "] INTEGER,");
				} else if (type.endsWith("long")) { // 长整
					sBuffer.append("[" + name + "] LONG,");
				} else if (type.endsWith("float")) { // 浮点型
					sBuffer.append("[" + name + "] FLOAT,");
				} else if (type.endsWith("Date")) { // 日期
					sBuffer.append("[" + name + "] DATETIME,");
				} else if (type.endsWith("boolean")) { // 布尔
					sBuffer.append("[" + name + "] BOOLEAN,");
				} else {
					Log.i(TAG, " DbSQLite 未知类型：" + type);
				}
			}
			// Drops the trailing comma and wraps the columns, so the example becomes CREATE TABLE
			// IF NOT EXISTS [t] ([title] TEXT,[count] INTEGER). With no supported fields, the
			// empty buffer is returned as it is.
			if (sBuffer.length() > 0) {
				String ret = sBuffer.substring(0, sBuffer.length() - 1);
				sBuffer = new StringBuffer();
				sBuffer.append("CREATE TABLE IF NOT EXISTS [" + tableName
						+ "] (" + ret + ")");
			}
		} catch (Exception e) {

		}
		return sBuffer;
	}

	// 将游标中的记录转换为对象列表
	public static <T> ArrayList<T> getCursor(Class<?> cls_, Cursor cursor) {

		ArrayList<T> list = new ArrayList<T>();
		try {
			String[] ss = cursor.getColumnNames().clone();

			String name = "";
			// Reads rows from the cursor's current position onward. Each row gets a fresh
			// instance, which requires the class to have an accessible no-argument constructor.
			while (cursor.moveToNext()) {
				try {
					Object obj = cls_.newInstance();
					Field[] fs = cls_.getDeclaredFields(); // 得到所有定义字段
					for (int i = 0; i < fs.length; i++) {
						Field f = fs[i];
						// Static final constants are skipped because setting one throws, and that
						// exception would drop the whole row.
						if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
							continue;
						}
						f.setAccessible(true); // 设置些属性是可以访问的
						name = f.getName().trim();
						String type = f.getType().toString();
						int index = cursor.getColumnIndex(name);

						if (type.endsWith("String")) { // 字符类型
							f.set(obj, cursor.getString(index));
						} else if (type.endsWith("int")) { // 整型
							f.set(obj, cursor.getInt(index));
						} else if (type.endsWith("Integer")) {
							f.set(obj, cursor.getInt(index));
						} else if (type.endsWith("long")) { // 长整
							f.set(obj, cursor.getLong(index));
						} else if (type.endsWith("float")) { // 浮点型
							// Reads the value as text and parses it, so null or unparsable text
							// yields 0.
							f.set(obj, StrToFloat(cursor.getString(index)));
						} else if (type.endsWith("Date")) { // 日期
							Date date = StrToDate(cursor.getString(index));
							f.set(obj, date);
						} else if (type.endsWith("boolean")) {
							// SQLite stores the Boolean written by get() as 1/0; the text "true"
							// is also accepted. A null text gives false.
							f.set(obj, "1".equals(cursor.getString(index)) || "true".equalsIgnoreCase(cursor.getString(index)));
						} else {
							Log.i(TAG, " getCursor 未知类型：" + type);
						}
					}
					// The cast is unchecked. The caller's T must match cls_, or the mismatch
					// surfaces later, when elements are read.
					list.add((T) obj);
				} catch (Exception ex) {
					// Any exception in one field drops the whole row. Rows already added stay in
					// the list.
					Log.i(TAG, " Exception 错误类型：" + ex.toString());
				}
			}
			// Closed once every row has been read, so callers must not reuse the cursor
			// afterwards.
			cursor.close();
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Null or text that doesn't match the format yields the current time, not null.
	 */
	private static Date StrToDate(String str) {
		Date date;
		try {
			date = format.parse(str);
		} catch (Exception e) {
			date = new Date();
		}
		return date;
	}

	/**
	 * For example, "3.5" gives 3.5f, while null or "abc" falls back to 0.
	 */
	private static float StrToFloat(String str) {
		float f = 0;
		try {
			f = Float.parseFloat(str);
		} catch (Exception e) {
		}
		return f;
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case. Anything else,
	 * including null, gives false.
	 */
	private static boolean StrToBool(String str) {
		boolean bool = false;
		try {
			bool = Boolean.parseBoolean(str);
		} catch (Exception e) {
		}
		return bool;
	}
}
