/*
 * Opens the web page screen with a title and a URL, then checks the load, the session cookie, the
 * loading dialog and the title. It then drives the WebViewClient by hand to finish the page and
 * follow a link, and drives the WebChromeClient to deliver a page title when the screen was given
 * none.
 */
package com.evrero.cdn.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;

/** The web page screen: loads its URL with the session cookie, and takes the page's title when given none. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
	private AppSession s;

	@After
	public void tearDown() {
		s.close();
	}

	private static WebviewActivity open(String title, String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("title", title).putExtra("url", url);
		return AppSession.start(WebviewActivity.class, i);
	}

	@Test
	public void itLoadsThePageWithItsTitleAndCookie() throws Exception {
		s = new AppSession();
		String url = "https://m.cdnhost.example/product/cdn.html";
		WebviewActivity page = open("CDN", url);
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The shadow records loads instead of fetching them, so the last loaded URL is the one the
		// screen asked for.
		assertEquals(url, shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The cookie must already be in CookieManager for this URL when the page is opened.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=SESSION_ID_PLACEHOLDER"));
		assertTrue(page.getDialog().isShowing());
		assertEquals("CDN", ((TextView) page.findViewById(R.id.title_content)).getText().toString());

		// the page finishes: the list section is hidden, the loading dialog closes, links stay inside
		shadow.getWebViewClient().onPageFinished(web, url);
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:$('#list_section')"));
		assertFalse(page.getDialog().isShowing());
		String link = "https://m.cdnhost.example/product/dns.html";
		// A true return means the screen handles the link itself by loading it into the same
		// WebView, as the next line checks.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());

		page.findViewById(R.id.title_left_btn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void withoutATitleThePageTitleIsShown() throws Exception {
		s = new AppSession();
		// With no title extra, the label is left for onReceivedTitle to fill.
		WebviewActivity page = open(null, s.server.origin() + "/activity/1.html");
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "CDN加速 新用户专享");
		assertEquals("CDN加速 新用户专享", ((TextView) page.findViewById(R.id.title_content)).getText().toString());
	}
}
