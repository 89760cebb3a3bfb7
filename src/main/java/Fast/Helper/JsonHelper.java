/*
 * Gson helpers that parse JSON into an existing object, into a new instance of a class, or into
 * items appended to a list. Each call builds a fresh Gson with STRING_ADAPTER registered for
 * String, so String fields accept any JSON value. Errors are logged under TAG and swallowed, and
 * empty or blank input is ignored.
 */
package Fast.Helper;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description Json辅助类:按字段名把Json赋值到实体
 * 字符串字段收到的是对象或数组时,得到它的Json文本(可再次解析)
 * */
public class JsonHelper {

	private static final String TAG = "JsonHelper";

	// 字符串字段:对象/数组取Json文本,数字/布尔取文本
	private static final TypeAdapter<String> STRING_ADAPTER = new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			// Peeks without consuming, so each branch reads exactly one value. Null stays null, an
			// object or array becomes its compact JSON text, a boolean becomes "true" or "false",
			// and numbers or strings are read as text, so 3 becomes "3".
			JsonToken token = in.peek();
			switch (token) {
			case NULL:
				in.nextNull();
				return null;
			case BEGIN_OBJECT:
			case BEGIN_ARRAY:
				return JsonParser.parseReader(in).toString();
			case BOOLEAN:
				return Boolean.toString(in.nextBoolean());
			default:
				return in.nextString();
			}
		}
	};

	private static GsonBuilder builder() {
		return new GsonBuilder().registerTypeAdapter(String.class, STRING_ADAPTER);
	}

	/**
	 * @Description 把Json对象赋值到已有实体的同名字段(Json中没有的字段保持原值)
	 * */
	public static void JSON(final Object target, String json) {
		if (target == null || json == null || json.trim().isEmpty()) {
			return;
		}
		try {
			// For the target's class, the InstanceCreator gives Gson the target instead of a new
			// object. Parsed fields are written into the target, so the value returned by fromJson
			// can be ignored.
			Gson gson = builder().registerTypeAdapter(target.getClass(), new InstanceCreator<Object>() {
				@Override
				public Object createInstance(Type type) {
					return target;
				}
			}).create();
			gson.fromJson(json, target.getClass());
		} catch (Exception e) {
			Log.e(TAG, "JSON->" + target.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	/**
	 * @Description 把Json对象转为新实体,失败返回null
	 * */
	public static <T> T JSON(Class<T> cls, String json) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			// A JSON literal null also parses to null.
			return builder().create().fromJson(json, cls);
		} catch (Exception e) {
			Log.e(TAG, "JSON->" + cls.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @Description 把Json数组转为实体并追加到list
	 * */
	public static <T> void JSON(List<T> list, Class<T> cls, String jsonArray) {
		if (list == null || jsonArray == null || jsonArray.trim().isEmpty()) {
			return;
		}
		try {
			// Builds the runtime type List<cls>; a plain List.class would leave the elements as
			// generic maps.
			Type type = TypeToken.getParameterized(List.class, cls).getType();
			List<T> items = builder().create().fromJson(jsonArray, type);
			// Items are appended only after the whole array has parsed, so a parse failure leaves
			// the list unchanged.
			if (items != null) {
				list.addAll(items);
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON->List<" + cls.getSimpleName() + ">: " + e.getMessage());
		}
	}
}
