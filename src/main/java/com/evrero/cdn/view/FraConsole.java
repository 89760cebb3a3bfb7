/*
 * Builds a console screen from two icon grids, a top grid of three entries and a bottom grid of
 * eight. Each grid is backed by a list of maps that a SimpleAdapter binds to its item layout.
 * Icons come from drawable arrays and labels from string arrays, both read at the same index. A
 * tap on any cell first calls DalUtil.isTokenVerify on CurrContext. If that check fails,
 * LoginActivity opens; otherwise the screen tied to that grid position opens. Labels and icons
 * follow array order, but the switch cases map positions to screens on their own, so reordering
 * one without the other shows a label that opens a different screen.
 */
package com.evrero.cdn.view;

import Fast.Activity.BaseFragmentV1;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.evrero.app.R;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.console.cdn.CdnActivity;
import com.evrero.cdn.view.console.disk.DiskActivity;
import com.evrero.cdn.view.console.dns.DnsActivity;
import com.evrero.cdn.view.console.firewall.FirewallActivity;
import com.evrero.cdn.view.console.instance.InstanceActivity;
import com.evrero.cdn.view.console.network.NetworkActivity;
import com.evrero.cdn.view.console.overdue.OverdueActivity;
import com.evrero.cdn.view.console.recycle.RecycleActivity;
import com.evrero.cdn.view.console.schedule.ScheduleActivity;
import com.evrero.cdn.view.user.LoginActivity;
import com.evrero.cdn.view.user.UserRechargeAccountActivity;
import com.evrero.cdn.view.user.UserTicketActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FraConsole extends BaseFragmentV1 {

	/**
	 * Three top icons in display order. initTopData reads console_top_arr at the same index, so
	 * that array needs at least three entries or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private int[] iconTop = new int[] { R.drawable.console_arrearage,
			R.drawable.console_ticket, R.drawable.console_recharge };

	/**
	 * Eight bottom icons. Their order must match console_bottom_arr and the eight cases of the
	 * bottom click switch.
	 */
	private static int[] iconBottom = new int[] { R.drawable.console_icon11,
			R.drawable.console_icon12, R.drawable.console_icon13,
			R.drawable.console_icon10, R.drawable.console_icon15,
			R.drawable.console_icon16, R.drawable.console_icon17,
			R.drawable.console_icon18 };

	private GridView topGrid, bottomGrid;

	/**
	 * Each top map carries the keys "image", "cnt" and "desc". Each bottom map carries only
	 * "image" and "desc".
	 */
	private List<Map<String, Object>> topDataList, bottomDataList;

	private SimpleAdapter topAdapter, bottomAdapter;

	/**
	 * The layout resource is handed to the base class.
	 */
	public FraConsole() {
		super(R.layout.fra_console);
	}
	@Override
	public void _OnCreate() {
	}
	/**
	 * Both grids are built the same way: the list is created, it is filled, and then an adapter is
	 * built over it. Click listeners are attached last.
	 */
	@Override
	public void _OnInit(View view) {
		topGrid = (GridView) __.get(R.id.gv_console_top);
		// The list must exist before initTopData runs, because that method appends into it instead
		// of creating it.
		topDataList = new ArrayList<Map<String, Object>>();
		initTopData();
		// SimpleAdapter pairs these keys with the view ids below by position: "image" goes to the
		// icon, "cnt" to the count text and "desc" to the label.
		String[] fromTop = { "image", "cnt", "desc" };
		topAdapter = new SimpleAdapter(getActivity(), topDataList,
				R.layout.item_console_cat_top, fromTop, new int[] {
						R.id.iv_console_top, R.id.tv_console_top_cnt,
						R.id.tv_console_top_desc });
		topGrid.setAdapter(topAdapter);
		bottomGrid = (GridView) __.get(R.id.gv_console_bottom);
		bottomDataList = new ArrayList<Map<String, Object>>();
		initBottomData();
		String[] fromBottom = { "image", "desc" };
		bottomAdapter = new SimpleAdapter(getActivity(), bottomDataList,
				R.layout.item_console_cat_bottom, fromBottom, new int[] {
						R.id.iv_console_bottom, R.id.tv_console_bottom_desc });
		bottomGrid.setAdapter(bottomAdapter);
		// Spacing is 8% of the window height, using integer math with the multiply done first. For
		// example, 1920 px gives 1920*8 = 15360, and 15360/100 = 153 px.
		bottomGrid.setVerticalSpacing(Utils
				.getWindowsHeight(getActivity()) * 8 / 100);
		// Left and right padding are a fixed 10 px. Top and bottom reuse the same 8% height value
		// as the spacing, for example 153 px on a 1920 px window.
		bottomGrid.setPadding(10, Utils
				.getWindowsHeight(getActivity()) * 8 / 100, 10, Utils
				.getWindowsHeight(getActivity()) * 8 / 100);
		// Positions 0, 1 and 2 open the overdue, ticket and recharge screens. Each is guarded by
		// the same token check, which falls back to the login screen.
		topGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {
					case 0:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent overdueIntent = new Intent();
							overdueIntent.setClass(getActivity(),
									OverdueActivity.class);
							startActivity(overdueIntent);
						}
						break;


					case 1:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent ticketIntent = new Intent();
							ticketIntent.setClass(getActivity(),
									UserTicketActivity.class);
							startActivity(ticketIntent);
						}
						break;

					case 2:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent rechargeAccoutIntent = new Intent();
							rechargeAccoutIntent.setClass(getActivity(),
									UserRechargeAccountActivity.class);
							startActivity(rechargeAccoutIntent);
						}
						break;

					// Only positions 0 to 2 exist in the top grid, so any other position does
					// nothing.
					default:
						break;
				}
			}
		});

		// Positions 0 to 7 open the instance, CDN, DNS, disk, firewall, network, schedule and
		// recycle screens in that order. Each goes through the same token check and login
		// fallback.
		bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {
					case 0:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									InstanceActivity.class);
							startActivity(instanceIntent);
						}
						break;

					case 1:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									CdnActivity.class);
							startActivity(instanceIntent);
						}
						break;

					case 2:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									DnsActivity.class);
							startActivity(instanceIntent);
						}
						break;
					case 3:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									DiskActivity.class);
							startActivity(instanceIntent);
						}

						break;
					case 4:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									FirewallActivity.class);
							startActivity(instanceIntent);
						}

						break;


					case 5:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									NetworkActivity.class);
							startActivity(instanceIntent);
						}

						break;


					case 6:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									ScheduleActivity.class);
							startActivity(instanceIntent);
						}

						break;


					case 7:
						if (!DalUtil.isTokenVerify(CurrContext)) {
							Intent loginIntent = new Intent();
							loginIntent.setClass(getActivity(),
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent instanceIntent = new Intent();
							instanceIntent.setClass(getActivity(),
									RecycleActivity.class);
							startActivity(instanceIntent);
						}

						break;

					// Positions outside 0 to 7 are ignored.
					default:
						break;
				}
			}
		});
	}

	@Override
	public void _OnResume() {
	}

	@Override
	public void _OnRefresh() {
	}

	// 初始化第顶部控制台数据
	private void initTopData() {
		// getStringArray is called again on every pass. Index i must exist in console_top_arr for
		// each icon.
		for (int i = 0; i < iconTop.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", iconTop[i]);
			// The count starts at 0, and nothing in this class changes it afterward.
			map.put("cnt", 0);
			map.put("desc", getResources().getStringArray(
					R.array.console_top_arr)[i]);
			topDataList.add(map);
		}
	}

	// 初始化第底部控制台数据
	private void initBottomData() {
		// This loop runs once per bottom icon, so console_bottom_arr must hold at least eight
		// labels.
		for (int i = 0; i < iconBottom.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", iconBottom[i]);
			map.put("desc", getResources().getStringArray(
					R.array.console_bottom_arr)[i]);
			bottomDataList.add(map);
		}
	}
}
