/*
 * Tests DbModel over a database file given by path. Each model is an anonymous subclass ({}), so
 * its entity type is part of that subclass's declared superclass. V1.Host and V2.Host differ only
 * by the cpu field. Opening the same file with V2 shows a table that lacks a column: it comes back
 * empty and then stores the new field. A second test points at a file in a folder that does not
 * exist yet.
 */
package Fast.SQLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The anonymous-subclass model over an existing database file. */
@RunWith(RobolectricTestRunner.class)
public class DbModelTest {

	public static class V1 {
		public static class Host {
			@DbKEY
			public int id;
			public String name;
		}
	}

	public static class V2 {
		public static class Host {
			@DbKEY
			public int id;
			public String name;
			public int cpu;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rowsInAGivenFileAreQueriedAndATableMissingAFieldIsBuiltAnew() {
		File file = new File(context.getCacheDir(), "hosts.db"); // a database file that exists already
		// Opening and closing leaves an empty database file, so the model starts from a file that
		// already exists.
		SQLiteDatabase.openOrCreateDatabase(file, null).close();
		DbModel<V1.Host> hosts = new DbModel<V1.Host>(context, file) {};
		hosts.save(host(1, "web-1"));
		hosts.save(host(2, "web-2"));
		hosts.save(host(3, "db-1"));

		// A second model on the same file sees the three rows; the condition carries its own order
		// by, so web-1 comes before web-2.
		List<V1.Host> web = new DbModel<V1.Host>(context, file) {}.where("name like 'web-%' order by id");
		assertEquals(2, web.size());
		assertEquals("web-2", web.get(1).name);
		assertEquals("db-1", hosts.findWhere("id>2").name);
		hosts.delete(3);
		assertNull(hosts.find(3));

		// the entity gained a field: the old table cannot hold it and is replaced
		DbModel<V2.Host> upgraded = new DbModel<V2.Host>(context, file) {};
		// Count 0: the three V1 rows did not survive the table being built anew.
		assertEquals(0, upgraded.getCount());
		V2.Host h = new V2.Host();
		h.id = 9;
		h.name = "cache-1";
		h.cpu = 4;
		upgraded.save(h);
		assertEquals(4, upgraded.find(9).cpu);
	}

	@Test
	public void aFileThatDoesNotExistYetIsCreated() throws Exception {
		// The new folder does not exist yet; the last assertion checks that the file was made.
		File file = new File(context.getCacheDir(), "new/hosts.db");
		DbModel<V1.Host> hosts = new DbModel<V1.Host>(context, file) {};
		hosts.save(host(1, "web-1"));
		assertEquals("web-1", hosts.find(1).name);
		assertTrue(file.exists());
	}

	private static V1.Host host(int id, String name) {
		V1.Host h = new V1.Host();
		h.id = id;
		h.name = name;
		return h;
	}
}
