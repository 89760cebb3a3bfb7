/*
 * Demo entity whose int id is marked as the key by DbKEY.
 */
package Fast.Model;

import Fast.SQLite.DbKEY;

/**
 * @Description 数据库演示实体(表test)
 * */
public class test {
	@DbKEY
	public int id;
	public String title;

	public test() {
	}
}
