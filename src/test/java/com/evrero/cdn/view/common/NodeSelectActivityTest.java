/*
 * Logs in, opens the node picker and checks that it lists three cached nodes, with row 1 named
 * 华北-北京. It then taps that row's action view and checks that the picker finishes with result code
 * 103 and returns a node of id 2 with the same area name.
 */
package com.evrero.cdn.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.entity.NodeEntity;

/** The data-centre picker lists the cached nodes and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class NodeSelectActivityTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	@Test
	public void itListsTheCachedNodesAndReturnsThePickedOne() throws Exception {
		s = new AppSession().login();
		NodeSelectActivity pick = AppSession.start(NodeSelectActivity.class, null);
		ListView list = (ListView) pick.findViewById(R.id.node_list);
		// Three rows, one per cached node; position 1 holds the node with id 2.
		assertEquals(3, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("华北-北京", ((TextView) row.findViewById(R.id.tv_record_name)).getText().toString());

		// The tap goes to the row's tv_oper view, not to the list's item click listener.
		row.findViewById(R.id.tv_oper).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(103, shadowOf(pick).getResultCode());
		NodeEntity node = (NodeEntity) shadowOf(pick).getResultIntent().getSerializableExtra("node");
		assertEquals(2, node.getId());
		assertEquals("华北-北京", node.getAreaname());
	}
}
