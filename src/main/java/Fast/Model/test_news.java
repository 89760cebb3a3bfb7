/*
 * Demo entity with an int key marked by DbKEY and a name.
 */
package Fast.Model;

import Fast.SQLite.DbKEY;

/**
 * @Description 数据库演示实体(表test_news)
 * */
public class test_news {
	@DbKEY
	public int id;
	public String name;

	public test_news() {
	}
}
