/*
 * Logs in, opens the line-type picker for node 2, collects every row's name and keeps the BGP row,
 * then taps that row and checks that the picker returns result code 104 with the BGP line, id 4. A
 * picker opened for node 0 finishes at once.
 */
package com.evrero.cdn.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.view.console.entity.LineTypeEntity;

/** The line-type picker lists the cached lines of a node and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class LineTypeSelectActivityTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	/**
	 * The node id goes in the node_id extra before start, because the screen reads it as it opens:
	 * with 0 it finishes straight away.
	 */
	private static LineTypeSelectActivity open(int node) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LineTypeSelectActivity.class).putExtra("node_id", node);
		return AppSession.start(LineTypeSelectActivity.class, i);
	}

	@Test
	public void itListsTheLinesOfTheNodeAndReturnsThePickedOne() throws Exception {
		s = new AppSession().login();
		LineTypeSelectActivity pick = open(2);
		ListView list = (ListView) pick.findViewById(R.id.linetype_list);
		List<String> names = new ArrayList<String>();
		View bgp = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.tv_record_name)).getText().toString();
			names.add(name);
			// The row is kept so its own action view can be tapped after the loop; if no row is
			// named BGP, bgp stays null and the tap below throws.
			if ("BGP".equals(name)) {
				bgp = row;
			}
		}
		// Sorting makes the check independent of the order in which the adapter returns the rows.
		java.util.Collections.sort(names);
		assertEquals("[BGP, 内网, 电信, 联通]", names.toString());

		bgp.findViewById(R.id.tv_oper).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(104, shadowOf(pick).getResultCode());
		LineTypeEntity line = (LineTypeEntity) shadowOf(pick).getResultIntent().getSerializableExtra("line_type");
		assertEquals(4, line.getId());
		assertEquals("BGP", line.getName());

		// no node: nothing to pick from
		assertTrue(open(0).isFinishing());
	}
}
