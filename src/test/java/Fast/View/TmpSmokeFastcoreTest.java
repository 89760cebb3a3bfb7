package Fast.View;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Fast.Activity.FastTestPage;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import com.beltadex.R;
import com.beltadex.test__View_XGridView;
import com.beltadex.test__View_XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FastTestPage.class)
public class TmpSmokeFastcoreTest {
	@Test
	public void smoke() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View root = LayoutInflater.from(a).inflate(R.layout.test__view_xgridview, null);
		XGridView g = (XGridView) root.findViewById(R.id.xListView1);
		assertNotNull(g);
		a.setContentView(root);
		g.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[]{"a","b","c"}));
		shadowOf(Looper.getMainLooper()).idle();
		GridView inner = null;
		for (int i=0;i<g.getChildCount();i++) if (g.getChildAt(i) instanceof GridView) inner=(GridView)g.getChildAt(i);
		assertEquals(2, inner.getNumColumns());
		System.out.println("GRID h=" + g.getHeight() + " inner=" + inner.getHeight() + " children=" + inner.getChildCount());

		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		View root2 = LayoutInflater.from(b).inflate(R.layout.test__view_xlistview, null);
		final XListView x = (XListView) root2.findViewById(R.id.xListView1);
		b.setContentView(root2);
		x.setAdapter(new ArrayAdapter<String>(b, android.R.layout.simple_list_item_1, new String[]{"a","b","c"}));
		x.setPullLoadEnable(true);
		final StringBuilder ev = new StringBuilder();
		x.setRefreshEvent(new XListView.RefreshEvent() {
			public void onRefresh() { ev.append("R" + x.getPageIndex()); }
			public void onLoadMore() { ev.append("M" + x.getPageIndex()); }
		});
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		x.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int i=1;i<=10;i++) x.dispatchTouchEvent(MotionEvent.obtain(t, t+i*10, MotionEvent.ACTION_MOVE, 50, 50+i*40, 0));
		x.dispatchTouchEvent(MotionEvent.obtain(t, t+200, MotionEvent.ACTION_UP, 50, 450, 0));
		shadowOf(Looper.getMainLooper()).idle();
		x.setRefreshComplete();
		// click footer
		View footer = x.getChildAt(x.getChildCount()-1);
		System.out.println("XLIST children=" + x.getChildCount() + " count=" + x.getCount() + " footer=" + footer);
		footer.findViewById(com.beltadex.R.id.xlistview_footer_content).performClick();
		System.out.println("XLIST ev=" + ev);
		assertEquals("R1M2", ev.toString());
	}
}
