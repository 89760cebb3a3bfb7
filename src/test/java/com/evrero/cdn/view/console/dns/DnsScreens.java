package com.evrero.cdn.view.console.dns;

import static com.evrero.cdn.view.console.DnsDiskNetUi.child;
import static com.evrero.cdn.view.console.DnsDiskNetUi.row;
import static com.evrero.cdn.view.console.DnsDiskNetUi.rows;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evrero.app.R;
import com.evrero.cdn.AppSession;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.console.DnsDiskNetUi.Child;

/** The way into a domain's detail screen, as a user goes: the domain list, then a tap on its row. */
final class DnsScreens {
	private DnsScreens() {
	}

	static String token() {
		return DalUtil.getToken(RuntimeEnvironment.getApplication());
	}

	/** Adds a domain on the server (another client) with the given plan. */
	static void addDomain(AppSession s, String name, int plan) throws Exception {
		s.post("dns/domainAdd", "{\"token\":\"" + token() + "\",\"domain\":\"" + name + "\",\"pid\":\"" + plan + "\",\"period\":\"1\"}");
	}

	/** The server's id of a domain of this name. */
	static int domainId(AppSession s, String name) throws Exception {
		for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(
				s.post("dns/domainList", "{\"token\":\"" + token() + "\"}")).getAsJsonObject().getAsJsonArray("data")) {
			if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
				return e.getAsJsonObject().get("id").getAsInt();
			}
		}
		throw new AssertionError("no domain " + name);
	}

	/** Opens the domain list and taps the row of the domain; returns the detail screen it opened. */
	static Child<DnsDetailActivity> openDetail(String name) throws Exception {
		DnsActivity list = AppSession.start(DnsActivity.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.dns_list);
		AppSession.waitFor(() -> rows(rows).toString().contains(name));
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows(rows).get(i).startsWith(name + " ")) {
				row(rows, i).findViewById(R.id.rel_instance).performClick();
			}
		}
		Child<DnsDetailActivity> detail = child(list, DnsDetailActivity.class);
		AppSession.settle(200);
		return detail;
	}

	/** Taps the tab of this title. */
	static void tab(DnsDetailActivity d, String title) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) d.findViewById(R.id.sliding_tabs)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** A view of a tab's fragment (the tabs share view ids, so look inside the fragment). */
	static View in(Fragment f, int id) {
		return f.getView().findViewById(id);
	}
}
