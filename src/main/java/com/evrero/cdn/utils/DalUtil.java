/*
 * Reads the locally cached tables through the Dal* classes and turns the rows into lists, defaults
 * and lookups. Every table query passes the always-true condition "1=1" and wraps the result in
 * nonNull, so callers can iterate without null checks. Filtering by node or plan id is done in
 * memory after the whole table is loaded. The default pickers share one rule: the first row with
 * status 1, else the first row, else null. getDefaultMem builds on getDefaultCpu, so the chosen
 * memory follows the chosen CPU.
 */
package com.evrero.cdn.utils;

import android.content.Context;

import com.evrero.cdn.dal.DalBucketInfo;
import com.evrero.cdn.dal.DalCpuInfo;
import com.evrero.cdn.dal.DalDomainInfo;
import com.evrero.cdn.dal.DalInstanceImageInfo;
import com.evrero.cdn.dal.DalInstancePlanInfo;
import com.evrero.cdn.dal.DalMemInfo;
import com.evrero.cdn.dal.DalNodeDiskTypeInfo;
import com.evrero.cdn.dal.DalNodeInfo;
import com.evrero.cdn.dal.DalNodeNetInfo;
import com.evrero.cdn.dal.DalOriginInfo;
import com.evrero.cdn.dal.DalPlanInfo;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserAuth;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.dal.DalUserRecord;
import com.evrero.cdn.model.ConsoleCdnModel;
import com.evrero.cdn.model.ConsoleDnsModel;
import com.evrero.cdn.model.ConsoleInstanceModel;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.model.ConsoleVssModel;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.model.UserSubAuthModel;
import com.evrero.cdn.model.UserTokenModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地缓存表的读取。列表从不返回 null；按 id 过滤在内存中进行。
 */
public class DalUtil {

	/**
	 * 当前登录 token，没有时返回 ""
	 */
	public static String getToken(Context context) {
		// The condition has no filter, so the token is whichever row findWhere returns first.
		UserTokenModel.TokenInfo info = new DalTokenInfo(context).findWhere("1=1");
		if (info == null || info.token == null) {
			return "";
		}
		return info.token;
	}

	/**
	 * token 存在、非空且未过期。expires 为秒级时间戳。
	 */
	public static boolean isTokenVerify(Context context) {
		UserTokenModel.TokenInfo info = new DalTokenInfo(context).findWhere("1=1");
		if (info == null || info.token == null || info.token.length() == 0) {
			return false;
		}
		// currentTimeMillis is in milliseconds, so it is cut down to seconds before the
		// comparison. For example, 5,000,999 ms becomes 5000 s, and an expires of 5000 is already
		// treated as expired because the test is strict.
		return info.expires > System.currentTimeMillis() / 1000;
	}

	/**
	 * 本地保存的用户资料。表为空时返回一份空资料（id 为0，subFlag 为0，文本字段为 ""），不返回 null。
	 */
	public static UserInfoModel.UserProfile getProfile(Context context) {
		UserInfoModel.UserProfile profile = new DalUserInfo(context).findWhere("1=1");
		if (profile == null) {
			profile = new UserInfoModel.UserProfile();
			// getFields returns only public fields. Only the String ones are set to "", so numeric
			// fields such as id and subFlag keep the Java default of 0.
			for (Field field : UserInfoModel.UserProfile.class.getFields()) {
				if (field.getType() == String.class) {
					try {
						field.set(profile, "");
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return profile;
	}

	/**
	 * 子账号是否有该权限，key 形如 "API/dns/planList"
	 */
	public static boolean getTheAuth(Context context, String key) {
		// Matching is exact and case-sensitive. With no permission rows, the loop never runs and
		// the answer is false.
		for (UserSubAuthModel.UserSubAuth auth : nonNull(new DalUserAuth(context).where("1=1"))) {
			if (auth.url != null && auth.url.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 登录记录，最近的在前
	 */
	public static List<UserInfoModel.UserRecord> getUserRecord(Context context) {
		List<UserInfoModel.UserRecord> list = nonNull(new DalUserRecord(context).where("1=1"));
		// The list returned by the query is sorted in place, not copied.
		Collections.sort(list, new Comparator<UserInfoModel.UserRecord>() {
			@Override
			public int compare(UserInfoModel.UserRecord a, UserInfoModel.UserRecord b) {
				// Arguments are swapped for descending order, so times 100 and 300 come out as
				// 300, 100. Long.compare avoids the overflow that subtracting two longs could
				// cause.
				return Long.compare(b.time, a.time);
			}
		});
		return list;
	}

	public static List<ConsoleNodeModel.Node> getNodeList(Context context) {
		return nonNull(new DalNodeInfo(context).where("1=1"));
	}

	/**
	 * 第一个可用（status 为1）的节点，没有可用的取第一个，没有节点返回 null
	 */
	public static ConsoleNodeModel.Node getDefaultNode(Context context) {
		List<ConsoleNodeModel.Node> list = getNodeList(context);
		for (ConsoleNodeModel.Node node : list) {
			if (node.status == 1) {
				return node;
			}
		}
		// Reached only when no node has status 1. An empty table gives null, and callers must
		// handle that.
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<ConsoleNodeModel.NodeDiskType> getDiskType(Context context, int nodeId) {
		List<ConsoleNodeModel.NodeDiskType> list = new ArrayList<ConsoleNodeModel.NodeDiskType>();
		// Loads every disk-type row, then keeps those whose node_id matches, in their stored
		// order. An unknown nodeId gives an empty list.
		for (ConsoleNodeModel.NodeDiskType item : nonNull(new DalNodeDiskTypeInfo(context).where("1=1"))) {
			if (item.node_id == nodeId) {
				list.add(item);
			}
		}
		return list;
	}

	public static ConsoleNodeModel.NodeDiskType getDefaultDiskType(Context context, int nodeId) {
		List<ConsoleNodeModel.NodeDiskType> list = getDiskType(context, nodeId);
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<ConsoleInstanceModel.InstanceNet> getLineTypeList(Context context, int nodeId) {
		List<ConsoleInstanceModel.InstanceNet> list = new ArrayList<ConsoleInstanceModel.InstanceNet>();
		// Same in-memory filter as getDiskType, applied to the network-line table.
		for (ConsoleInstanceModel.InstanceNet item : nonNull(new DalNodeNetInfo(context).where("1=1"))) {
			if (item.node_id == nodeId) {
				list.add(item);
			}
		}
		return list;
	}

	public static ConsoleInstanceModel.InstanceNet getDefaultLineType(Context context, int nodeId) {
		List<ConsoleInstanceModel.InstanceNet> list = getLineTypeList(context, nodeId);
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<ConsoleInstanceModel.InstanceCpu> getCpuList(Context context) {
		return nonNull(new DalCpuInfo(context).where("1=1"));
	}

	/**
	 * 第一个可用（status 为1）的 CPU，没有可用的取第一个
	 */
	public static ConsoleInstanceModel.InstanceCpu getDefaultCpu(Context context) {
		List<ConsoleInstanceModel.InstanceCpu> list = getCpuList(context);
		for (ConsoleInstanceModel.InstanceCpu cpu : list) {
			if (cpu.status == 1) {
				return cpu;
			}
		}
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<ConsoleInstanceModel.InstanceMem> getMemList(Context context) {
		return nonNull(new DalMemInfo(context).where("1=1"));
	}

	/**
	 * 默认 CPU 的 relate_mem 中第一个存在的内存；没有默认 CPU 或都不匹配时取第一个内存
	 */
	public static ConsoleInstanceModel.InstanceMem getDefaultMem(Context context) {
		List<ConsoleInstanceModel.InstanceMem> list = getMemList(context);
		ConsoleInstanceModel.InstanceCpu cpu = getDefaultCpu(context);
		if (cpu != null && cpu.relate_mem != null) {
			// The outer loop follows the CPU's relate_mem order, not the memory list's order. For
			// relate_mem "7,3" and memory ids [3, 7], the result is id 7.
			for (String memId : cpu.relate_mem.split(",")) {
				for (ConsoleInstanceModel.InstanceMem mem : list) {
					// Ids are compared as text after trim, so " 3" matches id 3, but "03" does
					// not.
					if (String.valueOf(mem.id).equals(memId.trim())) {
						return mem;
					}
				}
			}
		}
		// Used when there is no CPU, when relate_mem is null, or when no listed id exists in the
		// memory table.
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<ConsoleInstanceModel.InstancePlan> getInstancePlanList(Context context) {
		return nonNull(new DalInstancePlanInfo(context).where("1=1"));
	}

	public static List<ConsoleInstanceModel.InstanceImage> getImageList(Context context) {
		return nonNull(new DalInstanceImageInfo(context).where("1=1"));
	}

	/**
	 * 第一个可用（status 为1）的镜像，没有可用的取第一个
	 */
	public static ConsoleInstanceModel.InstanceImage getDefaultImage(Context context) {
		List<ConsoleInstanceModel.InstanceImage> list = getImageList(context);
		for (ConsoleInstanceModel.InstanceImage image : list) {
			if (image.status == 1) {
				return image;
			}
		}
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<ConsoleCdnModel.CdnDomainType> getDomainTypeList(Context context) {
		return nonNull(new DalDomainInfo(context).where("1=1"));
	}

	public static List<ConsoleCdnModel.CdnOriginType> getOriginTypeList(Context context) {
		return nonNull(new DalOriginInfo(context).where("1=1"));
	}

	public static List<ConsoleVssModel.VssBucketInfo> getBucketList(Context context) {
		return nonNull(new DalBucketInfo(context).where("1=1"));
	}

	public static List<ConsoleDnsModel.DnsPlan> getPlanList(Context context) {
		return nonNull(new DalPlanInfo(context).where("1=1"));
	}

	/**
	 * 按 id 取DNS套餐，没有返回 null
	 */
	public static ConsoleDnsModel.DnsPlan getPlan(Context context, int planId) {
		// Linear scan of the whole plan table. If ids repeat, the first match wins.
		for (ConsoleDnsModel.DnsPlan plan : getPlanList(context)) {
			if (plan.id == planId) {
				return plan;
			}
		}
		return null;
	}

	/**
	 * Turns a null query result into an empty mutable list, so callers can iterate and sort
	 * without a null check.
	 */
	private static <T> List<T> nonNull(List<T> list) {
		return list == null ? new ArrayList<T>() : list;
	}
}
