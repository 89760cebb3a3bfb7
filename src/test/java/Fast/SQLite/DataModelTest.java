/*
 * Exercises DataModel under Robolectric's application context in two ways. One uses the app's
 * Fast.DAL.test over Fast.Model.test rows through save, find, update, deleteWhere and getCount.
 * The other uses a local Reminder entity whose boolean and Date fields must come back as written.
 * Each DAL is built from a Context alone, so a second instance on the same entity reaches the same
 * stored rows.
 */
package Fast.SQLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

	/** Test entity with the field types the app entities lack. */
	public static class Reminder {
		/**
		 * The key field: find(1) below returns the row whose id is 1.
		 */
		@DbKEY
		public int id;
		public String title;
		public boolean done;
		public Date due;
	}

	/**
	 * The subclass only fixes the entity type as Reminder; the Context is its only constructor
	 * argument.
	 */
	public static class ReminderDal extends DataModel<Reminder> {
		public ReminderDal(Context context) {
			super(context);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savesFindsUpdatesAndDeletesRowsOfTheTestTable() {
		Fast.DAL.test dal = new Fast.DAL.test(context);
		dal.save(row(1, "first"));
		dal.save(row(2, "second"));

		assertEquals("first", dal.find(1).title);
		assertEquals(2, dal.getCount());

		// update(row, 1) rewrites row 1 only; the next assertion shows row 2 unchanged.
		dal.update(row(1, "changed"), 1);
		assertEquals("changed", dal.find(1).title);
		assertEquals("second", dal.find(2).title);

		dal.deleteWhere("id=1");
		assertNull(dal.find(1));
		assertEquals(1, dal.getCount());
		// a new DAL on the same table sees the stored row
		assertEquals("second", new Fast.DAL.test(context).find(2).title);
	}

	@Test
	public void booleanAndDateFieldsReadBackAsWritten() {
		ReminderDal dal = new ReminderDal(context);
		// A fixed instant in milliseconds; Date equality compares getTime, so the round trip must
		// keep the exact value.
		Date due = new Date(1437987278000L);
		Reminder open = new Reminder();
		open.id = 1;
		open.title = "pay";
		open.done = false;
		open.due = due;
		Reminder closed = new Reminder();
		closed.id = 2;
		closed.title = "renew";
		closed.done = true;
		closed.due = new Date(1000000000000L);
		dal.save(open);
		dal.save(closed);

		Reminder first = dal.find(1);
		Reminder second = dal.find(2);
		assertFalse(first.done);
		assertEquals(due, first.due);
		assertTrue(second.done);
		assertEquals(new Date(1000000000000L), second.due);
	}

	/**
	 * Builds a Fast.Model.test with only id and title set.
	 */
	private static Fast.Model.test row(int id, String title) {
		Fast.Model.test m = new Fast.Model.test();
		m.id = id;
		m.title = title;
		return m;
	}
}
