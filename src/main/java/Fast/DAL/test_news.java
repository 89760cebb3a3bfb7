/*
 * Data access for the test_news model; it inherits all behaviour from DataModel.
 */
package Fast.DAL;

import Fast.SQLite.DataModel;

import android.content.Context;

/**
 * @Description 表test_news的数据访问类
 * */
public class test_news extends DataModel<Fast.Model.test_news> {
	public test_news(Context context) {
		super(context);
	}
}
