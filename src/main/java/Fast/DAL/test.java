/*
 * Data access for the test model; it inherits all behaviour from DataModel.
 */
package Fast.DAL;

import Fast.SQLite.DataModel;

import android.content.Context;

/**
 * @Description 表test的数据访问类
 * */
public class test extends DataModel<Fast.Model.test> {
	public test(Context context) {
		super(context);
	}
}
