/*
 * Checks that HtmlHelper.stripHtml drops tags and whitespace and decodes entities such as &amp;,
 * and that markup with no text gives an empty string.
 */
package Fast.Helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlHelperTest {

	@Test
	public void tagsAndWhitespaceGoAndEntitiesAreDecoded() {
		assertEquals("云主机新机房上线,欢迎试用&反馈", HtmlHelper.stripHtml(
				"<p class=\"lead\">云主机<br>新机房<br />上线,</p>\n<div><b>欢迎</b> 试用 &amp; <a href=\"#\">反馈</a></div>"));
		assertEquals("", HtmlHelper.stripHtml("<img src=\"a.png\"/>"));
	}
}
