/*
 * Builds the shared frame for the app's screens and loads account and console reference data into
 * local tables. Each fetch method posts a token-bearing JSON body through HttpUtil and parses the
 * reply with Gson into a ResultEntity. The reply is then sent as a Message to profileHandler or
 * consoleHandler, whose handleMessage replaces the matching Dal table on the thread that created
 * the handler. Subclasses supply their title and content views, and initView places them in the
 * layout. The request wrappers near the end read subFlag from the stored profile to decide whether
 * a sub-account may call a URL, and they need initView to have run first because they touch
 * centerLay and noAuthTv. The permission rows they check are written only after the user-detail
 * reply has saved the profile and doGetSubAuth has answered.
 */
package com.evrero.cdn.view;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.evrero.app.R;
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
import com.evrero.cdn.dal.DalUserAuth;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.entity.BucketEntity;
import com.evrero.cdn.entity.DnsPlanEntity;
import com.evrero.cdn.entity.DomainTypeEntity;
import com.evrero.cdn.entity.InstanceCpuEntity;
import com.evrero.cdn.entity.InstanceImageEntity;
import com.evrero.cdn.entity.InstanceMemEntity;
import com.evrero.cdn.entity.InstanceNetworkEntity;
import com.evrero.cdn.entity.InstancePlanEntity;
import com.evrero.cdn.entity.NodeEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.UserInfoEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleCdnModel;
import com.evrero.cdn.model.ConsoleDnsModel;
import com.evrero.cdn.model.ConsoleInstanceModel;
import com.evrero.cdn.model.ConsoleNodeModel;
import com.evrero.cdn.model.ConsoleVssModel;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.model.UserSubAuthModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.DefaultConst;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide their title bar and content through getTopView and getCenterView. Setup,
 * resume and activity results go through the parent's _OnInit, _OnResume and _OnActivityResult
 * hooks. CurrContext, used as the Context for storage and HTTP calls, comes from the parent class.
 */
@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
public abstract class BaseActivity extends Fast.Activity.BaseActivity {

	// These are containers from activity_base, filled in initView. centerLay is also emptied by
	// the request wrappers when a sub-account lacks permission, so a denied screen shows only the
	// no-permission text.
	protected LinearLayout topLay, centerLay;
	// Both views come from the subclass. When getTopView returns null, topView is filled by
	// inflating view_title in setTopView, so after initView it is never null.
	public View topView, centerView;
	protected LayoutInflater inflater;
	// These are bound by setTopBusiness to ids inside topView. They stay null unless
	// setTopBusiness has run on a view that has those ids.
	public TextView titleContent;
	public Button titleLeftBtn, titleRightBtn;
	// Holds only the most recently shown dialog. Each showDialog call replaces the reference, so
	// closeDialog can dismiss only the last one; an earlier dialog that is still open is no longer
	// reachable through this field.
	protected CloudDialog dialog = null;

	public CloudDialog getDialog() {
		return dialog;
	}

	// A new progress dialog is built on every call rather than reused, and it becomes the one
	// closeDialog acts on.
	public void showDialog(String dialogContent) {
		dialog = DialogUtil.getpProcessDialog(this);
		dialog.setTitle(dialogContent);
		dialog.show();
	}

	// Same as the one-argument form, but it also passes a display time and whether the user may
	// cancel. How showTime is used is left to CloudDialog.
	public void showDialog(String dialogContent, int showTime,
			boolean cancelAble) {
		dialog = DialogUtil.getpProcessDialog(this);
		dialog.setTitle(dialogContent);
		dialog.setShowTime(showTime);
		dialog.setCancelable(cancelAble);
		dialog.show();
	}

	public void closeDialog() {
		// Does nothing before any dialog has been shown. It dismisses the stored dialog only when
		// it is a CloudDialog.ProcessDialog.
		if (dialog != null && dialog instanceof CloudDialog.ProcessDialog) {
			dialog.dismiss();
		}
	}

	/**
	 * Handler参数的属性
	 */
	// 用户详情
	public final static int UPDATE_PROFILE_FAIL = -1;
	// These profile codes are read only by profileHandler. The console codes below reuse 1, 2 and
	// 3 but are read only by consoleHandler, so a code needs to be unique only within the handler
	// that receives it.
	public final static int UPDATE_PROFILE_SUCCESS = 1;
	public final static int USER_DETAIL_FAIL = -2;
	public final static int USER_DETAIL_SUCCESS = 2;
	public final static int USER_SUB_AUTH = 3;

	// 云存储
	public final static int VSS_BUCKET_LIST = 4;

	// 控制台列表
	public final static int CONSOLE_NODE_LIST = 1;
	public final static int CONSOLE_DOMAIN_TYPE = 2;
	public final static int CONSOLE_ORIGIN_TYPE = 3;
	// Negative values mark failures. Besides disk updates, this code also carries failures of the
	// DNS record and domain note updates, where obj is the server message or the network-error
	// text.
	public final static int CONSOLE_DISK_UPDATE_FAIL = -5;
	public final static int CONSOLE_DISK_UPDATE_SUCCESS = 5;
	public final static int CONSOLE_DNS_PLAN_LIST = 6;
	public final static int CONSOLE_DNS_NOTE_SUCCESS = 7;
	public final static int CONSOLE_INSTANCE_CPU = 8;
	public final static int CONSOLE_INSTANCE_MEM = 9;
	public final static int CONSOLE_INSTANCE_PLAN = 10;
	public final static int CONSOLE_INSTANCE_NETWORK = 11;
	public final static int CONSOLE_INSTANCE_IMAGE = 12;

	@SuppressLint("HandlerLeak")
	Handler profileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj holds the server's message or the fixed network-error text set by
			// doUpdateProfile, and it is shown as a toast.
			case UPDATE_PROFILE_FAIL:
				closeDialog();
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// arg1 is the parmType given to doUpdateProfile and picks which single field is copied
			// into the stored profile. With arg1 0 or a null obj, only the toast is shown and
			// nothing is written.
			case UPDATE_PROFILE_SUCCESS:
				closeDialog();
				UtilHelper.MessageShow("设置成功");
				if (msg.obj != null && msg.arg1 != 0) {
					UserInfoEntity.Profile profile = (UserInfoEntity.Profile) msg.obj;
					// Reads the stored profile, overwrites one field, then rewrites the whole row
					// by its id below, so fields not named by arg1 keep their stored values.
					UserInfoModel.UserProfile profileLocal = DalUtil.getProfile(CurrContext);
					Intent data = new Intent();
					// Cases 1 to 9 also put the new value into the result Intent under the field's
					// name. Cases 10 to 14 are notification and report settings that change only
					// the local row.
					switch (msg.arg1) {
					case 1:
						profileLocal.company = profile.getCompany();
						data.putExtra("company", profile.getCompany());
						break;
					case 2:
						profileLocal.address = profile.getAddress();
						data.putExtra("address", profile.getAddress());
						break;
					case 3:
						profileLocal.contactname = profile.getContactname();
						data.putExtra("contactname", profile.getContactname());
						break;
					case 4:
						profileLocal.card = profile.getCard();
						data.putExtra("card", profile.getCard());
						break;
					case 5:
						profileLocal.qq = profile.getQq();
						data.putExtra("qq", profile.getQq());
						break;
					case 6:
						profileLocal.tel = profile.getTel();
						data.putExtra("tel", profile.getTel());
						break;
					case 7:
						profileLocal.fax = profile.getFax();
						data.putExtra("fax", profile.getFax());
						break;
					case 8:
						profileLocal.other_phone = profile.getOther_phone();
						data.putExtra("other_phone", profile.getOther_phone());
						break;
					case 9:
						profileLocal.other_mail = profile.getOther_mail();
						data.putExtra("other_mail", profile.getOther_mail());
						break;
					case 10:
						profileLocal.recieve_mail = profile.getRecieve_mail();
						break;
					case 11:
						profileLocal.recieve_sms = profile.getRecieve_sms();
						break;
					case 12:
						profileLocal.daily_report = profile.getDaily_report();
						break;
					case 13:
						profileLocal.week_report = profile.getWeek_report();
						break;
					case 14:
						profileLocal.month_report = profile.getMonth_report();
						break;
					default:
						break;
					}
					DalUserInfo ver = new DalUserInfo(CurrContext);
					ver.update(profileLocal, profileLocal.id);
					// Only arg1 values below 10 return a result and close the screen, with arg1 as
					// the result code. For example, arg1 6 saves the new tel, returns result code
					// 6 with a "tel" extra, and finishes. Settings 10 to 14 leave the activity
					// open.
					if (msg.arg1 < 10) {
						setResult(msg.arg1, data);
						finish();
					}
				}
				break;
			// Copies the reply's nested profile and top-level fields into a fresh UserProfile. The
			// table is then emptied and this single row saved, so the local store always holds at
			// most one profile after this case runs.
			case USER_DETAIL_SUCCESS:
				if (msg.obj != null) {
					UserInfoEntity userInfo = (UserInfoEntity) msg.obj;
					UserInfoModel.UserProfile profileInfo = new UserInfoModel.UserProfile();
					profileInfo.id = userInfo.getUid();
					profileInfo.contactname = userInfo.getProfile()
							.getContactname();
					profileInfo.phone = userInfo.getProfile().getPhone();
					profileInfo.tel = userInfo.getProfile().getTel();
					profileInfo.fax = userInfo.getProfile().getFax();
					profileInfo.card = userInfo.getProfile().getCard();
					profileInfo.address = userInfo.getProfile().getAddress();
					profileInfo.company = userInfo.getProfile().getCompany();
					profileInfo.qq = userInfo.getProfile().getQq();
					profileInfo.other_mail = userInfo.getProfile()
							.getOther_mail();
					profileInfo.other_phone = userInfo.getProfile()
							.getOther_phone();
					profileInfo.daily_report = userInfo.getProfile()
							.getDaily_report();
					profileInfo.month_report = userInfo.getProfile()
							.getMonth_report();
					profileInfo.week_report = userInfo.getProfile()
							.getWeek_report();
					profileInfo.recieve_mail = userInfo.getProfile()
							.getRecieve_mail();
					profileInfo.recieve_sms = userInfo.getProfile()
							.getRecieve_sms();
					profileInfo.name = userInfo.getName();
					profileInfo.picture = userInfo.getProfile().getPicture();
					// A missing balance object is stored as the text "0"; otherwise the balance's
					// price string is kept as given.
					if (userInfo.getBalance() == null) {
						profileInfo.balance = "0";
					} else {
						profileInfo.balance = userInfo.getBalance().getPrice();
					}
					profileInfo.coupontotal = userInfo.getCoupontotal();

					// subFlag is 1 when the reply names a parent account, else 0. The request
					// wrappers treat 1 as a sub-account whose calls must pass the permission
					// check.
					if (userInfo.getParent_account() == null) {
						profileInfo.subFlag = 0;
					} else {
						profileInfo.subFlag = 1;
					}

					DalUserInfo in = new DalUserInfo(CurrContext);
					// The condition 1=1 holds for every row, so the whole table is cleared before
					// the new profile is saved.
					in.deleteWhere("1=1");
					in.save(profileInfo);
					// Must come after the save, because doGetSubAuth reads the uid from the stored
					// profile just written.
					doGetSubAuth();
				}
				break;
			// Replaces the permission table with one row per URL key from the reply. Ids start at
			// 2 and rise by one: a list of three keys gets ids 2, 3 and 4. An empty list leaves
			// the table empty.
			case USER_SUB_AUTH:
				if (msg.obj != null) {
					List<String> authList = (List<String>) msg.obj;
					DalUserAuth in = new DalUserAuth(CurrContext);
					in.deleteWhere("1=1");
					int index = 2;
					for (String urlItem : authList) {
						UserSubAuthModel.UserSubAuth userSubAuth = new UserSubAuthModel.UserSubAuth();
						userSubAuth.id = index;
						userSubAuth.url = urlItem;
						in.save(userSubAuth);
						index++;
					}
				}
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler consoleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The node and disk-type tables are cleared only when the list has entries, so an
			// empty list keeps the previous rows. This differs from the cases below, which clear
			// before checking size.
			case CONSOLE_NODE_LIST:
				if (msg.obj != null) {
					List<NodeEntity> nodeList = (List<NodeEntity>) msg.obj;
					if (nodeList != null && nodeList.size() > 0) {
						DalNodeInfo info = null;
						info = new DalNodeInfo(CurrContext);
						info.deleteWhere("1=1");
						for (NodeEntity nodeEntity : nodeList) {
							ConsoleNodeModel.Node item = new ConsoleNodeModel.Node();
							item.id = nodeEntity.getId();
							item.areaname = nodeEntity.getAreaname();
							item.status = nodeEntity.getStatus();
							item.maxapply = nodeEntity.getMaxapply();
							info.save(item);
						}

						DalNodeDiskTypeInfo info2 = null;
						info2 = new DalNodeDiskTypeInfo(CurrContext);
						info2.deleteWhere("1=1");
						// j runs across all nodes, so disk-type ids are unique in the whole table.
						// For example, node A with two types and node B with one get ids 1, 2 and
						// 3.
						int j = 0;
						for (NodeEntity nodeEntity : nodeList) {
							for (String diskType : nodeEntity.getDisktype()) {
								j++;
								ConsoleNodeModel.NodeDiskType itemDiskType = new ConsoleNodeModel.NodeDiskType();
								itemDiskType.id = j;
								itemDiskType.node_id = nodeEntity.getId();
								itemDiskType.disk_type = diskType;
								info2.save(itemDiskType);
							}
						}
					}
				}
				break;
			case CONSOLE_DOMAIN_TYPE:
				if (msg.obj != null) {
					List<DomainTypeEntity> domainTypeList = (List<DomainTypeEntity>) msg.obj;
					DalDomainInfo info = null;
					info = new DalDomainInfo(CurrContext);
					info.deleteWhere("1=1");
					// Clearing happens before the size check, so an empty list leaves the
					// domain-type table empty.
					if (domainTypeList != null && domainTypeList.size() > 0) {

						for (DomainTypeEntity domainTypeEntity : domainTypeList) {
							ConsoleCdnModel.CdnDomainType item = new ConsoleCdnModel.CdnDomainType();
							item.type = domainTypeEntity.getType();
							item.type_zh = domainTypeEntity.getType_zh();
							item.billtype = domainTypeEntity.getBilltype();
							item.billtype_zh = domainTypeEntity.getBilltype_zh();
							info.save(item);
						}
					}
				}
				break;
			// Runs on every reply to doGetOriginType, whatever its code. It always writes the ip
			// and domain rows, and adds a bucket row only when the data is a JSON object whose
			// status is 1.
			case CONSOLE_ORIGIN_TYPE:
				DalOriginInfo infoOrigin = null;
				infoOrigin = new DalOriginInfo(CurrContext);
				infoOrigin.deleteWhere("1=1");
				ConsoleCdnModel.CdnOriginType itemIp = new ConsoleCdnModel.CdnOriginType();
				itemIp.type = "ip";
				itemIp.type_zh = "IP";
				infoOrigin.save(itemIp);
				ConsoleCdnModel.CdnOriginType itemDomain = new ConsoleCdnModel.CdnOriginType();
				itemDomain.type = "domain";
				itemDomain.type_zh = "源站";
				infoOrigin.save(itemDomain);
				if (msg.obj != null && msg.obj instanceof LinkedTreeMap) {
					LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) msg.obj;
					if (map.containsKey("status")) {
						// Gson reads a JSON number into an untyped map as a Double, so the value
						// goes through text and Double before the cast. Status 1 prints as "1.0"
						// and becomes 1; the text "1" also parses to 1.
						int vssStatus = (int) Double.parseDouble(String.valueOf(map
								.get("status")));
						if (1 == vssStatus) {
							ConsoleCdnModel.CdnOriginType itemBucket = new ConsoleCdnModel.CdnOriginType();
							itemBucket.type = "bucket";
							itemBucket.type_zh = "Bucket";
							infoOrigin.save(itemBucket);
						}
					}
				}
				break;
			// Stores each bucket's name and server id. The table is cleared even when the list is
			// empty.
			case VSS_BUCKET_LIST:
				if (msg.obj != null) {
					List<BucketEntity> bucketList = (List<BucketEntity>) msg.obj;
					DalBucketInfo info = null;
					info = new DalBucketInfo(CurrContext);
					info.deleteWhere("1=1");
					if (bucketList != null && bucketList.size() > 0) {
						for (BucketEntity bucketEntity : bucketList) {
							ConsoleVssModel.VssBucketInfo item = new ConsoleVssModel.VssBucketInfo();
							item.bucket = bucketEntity.getBucket();
							item.bucket_id = bucketEntity.getId();
							info.save(item);
						}
					}
				}
				break;
			// Each monitor list is joined with a comma after every item. For example, retries
			// ["3","5"] become "3,5,", and an empty list becomes the empty string.
			case CONSOLE_DNS_PLAN_LIST:
				if (msg.obj != null) {
					List<DnsPlanEntity> planList = (List<DnsPlanEntity>) msg.obj;
					DalPlanInfo info = null;
					info = new DalPlanInfo(CurrContext);
					info.deleteWhere("1=1");
					if (planList != null && planList.size() > 0) {
						for (DnsPlanEntity planEntity : planList) {
							String localRetry = "";
							String localInterval = "";
							String localNotice = "";
							ConsoleDnsModel.DnsPlan item = new ConsoleDnsModel.DnsPlan();
							item.id = planEntity.getId();
							item.name = planEntity.getName();
							item.price = planEntity.getPrice();
							for (String retry : planEntity.getMonitor_retry()) {
								localRetry = localRetry + retry + ",";
							}
							item.retry = localRetry;
							for (String interval : planEntity
									.getMonitor_interval()) {
								localInterval = localInterval + interval + ",";
							}
							item.interval = localInterval;
							for (String notice : planEntity.getMonitor_notice()) {
								localNotice = localNotice + notice + ",";
							}
							item.notice = localNotice;
							info.save(item);
						}
					}
				}
				break;
			// Each CPU row keeps its related memory id and volume as sent by the server.
			case CONSOLE_INSTANCE_CPU:
				if (msg.obj != null) {
					List<InstanceCpuEntity> cpuList = (List<InstanceCpuEntity>) msg.obj;
					DalCpuInfo info = null;
					info = new DalCpuInfo(CurrContext);
					info.deleteWhere("1=1");
					if (cpuList != null && cpuList.size() > 0) {
						for (InstanceCpuEntity cpuEntity : cpuList) {
							ConsoleInstanceModel.InstanceCpu item = new ConsoleInstanceModel.InstanceCpu();
							item.id = cpuEntity.getId();
							item.volume = cpuEntity.getVolume();
							item.status = cpuEntity.getStatus();
							item.relate_mem = cpuEntity.getRelate_mem();
							item.mem_volume = cpuEntity.getMem_volume();
							info.save(item);
						}
					}
				}
				break;
			case CONSOLE_INSTANCE_MEM:
				if (msg.obj != null) {
					List<InstanceMemEntity> memList = (List<InstanceMemEntity>) msg.obj;
					DalMemInfo info = null;
					info = new DalMemInfo(CurrContext);
					info.deleteWhere("1=1");
					if (memList != null && memList.size() > 0) {
						for (InstanceMemEntity memEntity : memList) {
							ConsoleInstanceModel.InstanceMem item = new ConsoleInstanceModel.InstanceMem();
							item.id = memEntity.getId();
							item.volume = memEntity.getVolume();
							item.status = memEntity.getStatus();
							info.save(item);
						}
					}
				}
				break;
			// cpu_id and mem_id come from the nested cpu and mem objects. A plan without either
			// object would stop the loop partway, after some rows are already saved.
			case CONSOLE_INSTANCE_PLAN:
				if (msg.obj != null) {
					List<InstancePlanEntity> planList = (List<InstancePlanEntity>) msg.obj;
					DalInstancePlanInfo info = null;
					info = new DalInstancePlanInfo(CurrContext);
					info.deleteWhere("1=1");
					if (planList != null && planList.size() > 0) {
						for (InstancePlanEntity planEntity : planList) {
							ConsoleInstanceModel.InstancePlan item = new ConsoleInstanceModel.InstancePlan();
							item.id = planEntity.getId();
							item.name = planEntity.getName();
							item.disk = planEntity.getDisk();
							item.status = planEntity.getStatus();
							item.cpu_id = planEntity.getCpu().getId();
							item.mem_id = planEntity.getMem().getId();
							info.save(item);
						}
					}
				}
				break;
			case CONSOLE_INSTANCE_IMAGE:
				if (msg.obj != null) {
					List<InstanceImageEntity> imageList = (List<InstanceImageEntity>) msg.obj;
					DalInstanceImageInfo info = null;
					info = new DalInstanceImageInfo(CurrContext);
					info.deleteWhere("1=1");
					if (imageList != null && imageList.size() > 0) {
						for (InstanceImageEntity imageEntity : imageList) {
							ConsoleInstanceModel.InstanceImage item = new ConsoleInstanceModel.InstanceImage();
							item.id = imageEntity.getId();
							item.image_id = imageEntity.getImage_id();
							item.osname = imageEntity.getOsname();
							item.ostype = imageEntity.getOstype();
							item.osdigit = imageEntity.getOsdigit();
							item.status = imageEntity.getStatus();
							info.save(item);
						}
					}
				}
				break;
			// Turns the network list into distinct (line type, node) pairs. The table is cleared
			// whenever obj is non-null, even if no pair qualifies.
			case CONSOLE_INSTANCE_NETWORK:
				if (msg.obj != null) {
					DalNodeNetInfo info = null;
					info = new DalNodeNetInfo(CurrContext);
					info.deleteWhere("1=1");
					List<InstanceNetworkEntity> networkList = (List<InstanceNetworkEntity>) msg.obj;
					// The keys of lineTypeMap are read with Integer.parseInt, so each must be a
					// decimal integer string.
					Iterator<String> iter = DefaultConst.lineTypeMap.keySet().iterator();
					// A HashMap gives no order, so the saved rows follow its iteration order
					// rather than the server's order or the line-type order.
					Map<String, Integer> lineTypeNodeMap = new HashMap<String, Integer>();
					if (networkList != null && networkList.size() > 0) {
						while (iter.hasNext()) {
							int lineTypeID = Integer.parseInt(iter.next());
							for (InstanceNetworkEntity networkEntity : networkList) {
								// An entry counts only if its own status is 1, its node is a JSON
								// object, and that node's status is 1 (text "1", or a number, which
								// Gson reads as 1.0).
								if (networkEntity.getLinetype() == lineTypeID
										&& networkEntity.getStatus() == 1) {
									if (networkEntity.getNode() instanceof LinkedTreeMap<?, ?>) {
										LinkedTreeMap<String, Object> node = (LinkedTreeMap<String, Object>) networkEntity
												.getNode();
										String nodeStatus = node.get("status")
												.toString();
										if (nodeStatus.equals("1") || nodeStatus.equals("1.0")) {
											// Keying on "linetype,nodeId" stores a pair only once
											// when several entries lead to it; the map value is
											// unused. The node id may be text or a number (Gson
											// gives 3.0); it is read back as an int below.
											lineTypeNodeMap.put(lineTypeID
													+ ","
													+ node.get("id").toString(),
													0);
										}
									}
								}
							}
						}

						// Ids are numbered from 1 in that iteration order. Each key splits back
						// into its parts: for example, "2,3.0" gives linetype 2 and node_id 3,
						// since the node part goes through Double before the int cast.
						if (!lineTypeNodeMap.isEmpty()) {
							int i = 0;
							Iterator<String> iterNodeLinetype = lineTypeNodeMap
									.keySet().iterator();
							while (iterNodeLinetype.hasNext()) {
								i++;
								String key = iterNodeLinetype.next();
								String[] keyArr = key.split(",");
								ConsoleInstanceModel.InstanceNet item = new ConsoleInstanceModel.InstanceNet();
								item.id = i;
								item.linetype = Integer.parseInt(keyArr[0]);
								item.node_id = (int) Double.parseDouble(keyArr[1]);
								info.save(item);
							}
						}
					}

				}
				break;
			// arg1 is the type from doDiskUpdate. Type 1 (disk name) returns result code 101 and
			// type 2 returns 100, each with success_value and is_save extras. Any other type sets
			// no result, but the activity finishes in every case.
			case CONSOLE_DISK_UPDATE_SUCCESS:
				UtilHelper.MessageShow("更新成功");
				String success_value = (String) msg.obj;
				final int type = msg.arg1;
				Intent intentDisk = new Intent();
				intentDisk.putExtra("success_value", success_value);
				intentDisk.putExtra("is_save", true);
				switch (type) {
				case 1:
					BaseActivity.this.setResult(101, intentDisk);
					break;
				case 2:
					BaseActivity.this.setResult(100, intentDisk);
					break;
				default:
					break;
				}
				BaseActivity.this.finish();
				break;
			// Only a toast is shown, so the screen stays open for another try.
			case CONSOLE_DISK_UPDATE_FAIL:
				UtilHelper.MessageShow(msg.obj.toString());
				break;
			// Both note updates end here. They return result code 100 with the new text in
			// success_value and close the screen.
			case CONSOLE_DNS_NOTE_SUCCESS:
				UtilHelper.MessageShow("更新成功");
				String success_dnote = (String) msg.obj;
				Intent intentDns = new Intent();
				intentDns.putExtra("success_value", success_dnote);
				intentDns.putExtra("is_save", true);
				setResult(100, intentDns);
				finish();
				break;
			}
		}
	};

	@Override
	protected void _OnInit() {
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_base);
		doBusiness();
	}

	private void doBusiness() {
		initView();
	}

	private TextView noAuthTv;

	// noAuthTv and centerLay are looked up here, and the request wrappers below depend on them.
	// The subclass views are then put into the containers, and each ViewPager.LayoutParams made
	// with no arguments fills its parent in both directions. A null center view leaves centerLay
	// as the layout defines it.
	public void initView() {
		noAuthTv = (TextView) __.get(R.id.tv_no_auth);
		topLay = (LinearLayout) __.get(R.id.top_lay);
		centerLay = (LinearLayout) __.get(R.id.center_lay);
		topView = getTopView();
		centerView = getCenterView();
		if (topView != null) {
			topLay.removeAllViews();
			topLay.addView(topView, new ViewPager.LayoutParams());
		} else {
			topLay.removeAllViews();
			setTopView();
			topLay.addView(topView, new ViewPager.LayoutParams());
		}
		if (centerView != null) {
			centerLay.removeAllViews();
			centerLay.addView(centerView, new ViewPager.LayoutParams());
		}
	}

	// Needs topView to be set. A subclass that returns its own top view can call this only if that
	// view contains the same three ids; otherwise the fields come back null.
	public void setTopBusiness() {
		titleContent = (TextView) __.get(topView, R.id.title_content);
		titleLeftBtn = (Button) __.get(topView, R.id.title_left_btn);
		titleRightBtn = (Button) __.get(topView, R.id.title_right_btn);
	}

	// The null check always passes when called from initView, because initView has just found
	// topView null. The title widgets are then bound to the inflated default.
	private void setTopView() {
		if (topView == null) {
			topView = inflater.inflate(R.layout.view_title, null);
		}
		setTopBusiness();
	}

	// Only sets the field and adds nothing to centerLay. initView replaces centerView with what
	// getCenterView returns, so a subclass can call this inside getCenterView and return
	// centerView.
	public void setCenterView(int layout) {
		centerView = inflater.inflate(layout, null);
	}

	protected abstract View getTopView();

	protected abstract View getCenterView();

	// Reports the resume to the analytics agent; onPause below reports the matching pause.
	@Override
	protected void _OnResume() {
		MobclickAgent.onResume(this);
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// Starts eleven independent requests in this order, but their replies may arrive in any order.
	// Each reply touches only its own table, so ordering matters only in the user-detail to
	// doGetSubAuth chain. Each request is skipped without notice when the network check fails.
	public void loadCommonInfo() {
		doGetUserInfo();
		doGetNodeList();
		doGetDomainType();
		doGetOriginType();
		doGetBucketList();
		doGetPlanList();
		getInstanceCpu();
		getInstanceMem();
		getInstancePlan();
		getInstanceNetwork();
		getInstanceImage();
	}

	// Sends the token and the uid of the stored profile. Only a reply with code 1 stores
	// permissions; any other code or a failed request leaves the permission table as it was.
	public void doGetSubAuth() {
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("token", DalUtil.getToken(CurrContext));
				obj.put("uid", DalUtil.getProfile(CurrContext).id);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/profile/subAccountRoleList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Message msg = new Message();
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<String>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								msg.what = USER_SUB_AUTH;
								List<String> authList = (List<String>) rs
										.getData();
								msg.obj = authList;
								profileHandler.sendMessage(msg);
							}
						}

					});
		}
	}

	// 用户详情
	public void doGetUserInfo() {
		// Skipped without notice when offline. A reply with code 0 becomes USER_DETAIL_FAIL
		// carrying the server message, and any other code is treated as success with the parsed
		// UserInfoEntity.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/profile/detail";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Message msg = new Message();
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<UserInfoEntity>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (rs.getCode() == 0) {
								msg.what = USER_DETAIL_FAIL;
								msg.obj = rs.getMessage();
							} else {
								msg.what = USER_DETAIL_SUCCESS;
								UserInfoEntity userInfo = (UserInfoEntity) rs
										.getData();
								msg.obj = userInfo;
							}
							profileHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = USER_DETAIL_FAIL;
							msg.obj = "网络异常，请稍候再试";
							profileHandler.sendMessage(msg);
						}
					});
		}
	}

	// Sends the token and one key/value pair, and passes parmType through to the handler's arg1 to
	// choose the local field (1 to 14, see UPDATE_PROFILE_SUCCESS). Unlike the fetches, it does no
	// network check first.
	public void doUpdateProfile(final int parmType, String key, String value) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("token", DalUtil.getToken(CurrContext));
			obj.put(key, value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.cdnhost.example/API/profile/update";
		HttpUtil.post(this, url, obj, "application/json",
				new HttpResponseHandler(CurrContext, true) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String s) {
						super.onSuccess(statusCode, headers, s);
						Gson gson = new Gson();
						Type type = new TypeToken<ResultEntity<UserInfoEntity.Profile>>() {
						}.getType();
						ResultEntity rs = gson.fromJson(s, type);
						Message msg = new Message();
						// Code 0 means failure; any other code counts as success, and the updated
						// profile in data is passed on.
						if (rs.getCode() == 0) {
							msg.what = UPDATE_PROFILE_FAIL;
							msg.obj = rs.getMessage();
						} else {
							msg.what = UPDATE_PROFILE_SUCCESS;
							msg.arg1 = parmType;
							msg.obj = rs.getData();
						}
						profileHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String s,
							Throwable throwable) {
						Message msg = new Message();
						msg.what = UPDATE_PROFILE_FAIL;
						msg.obj = "网络异常，请稍候再试";
						profileHandler.sendMessage(msg);

					}

				});
	}

	/**
	 * 获取节点列表
	 */
	public void doGetNodeList() {
		// Reference-data fetch: only a reply with code 1 is passed on. Other codes and transport
		// failures are dropped, so the node tables keep their previous contents.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/instance/nodeList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<NodeEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_NODE_LIST;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}

	}

	/**
	 * 获取域名类型
	 */
	public void doGetDomainType() {
		// Same pattern as the node list; the parsed list of domain types goes to
		// CONSOLE_DOMAIN_TYPE only on code 1.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/cdn/profileDetail";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<DomainTypeEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_DOMAIN_TYPE;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * 获取源站类型
	 */
	public void doGetOriginType() {
		// Unlike the other fetches, the code is not checked and the data is parsed as a plain
		// Object. For a JSON object Gson yields a LinkedTreeMap, which the handler then reads for
		// status.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/vss/userSetting";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<Object>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							Message msg = new Message();
							msg.what = CONSOLE_ORIGIN_TYPE;
							msg.obj = rs.getData();
							consoleHandler.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * 获取bucket列表
	 */
	public void doGetBucketList() {
		// Bucket list fetch; the list goes to VSS_BUCKET_LIST only when the reply code is 1.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/vss/listBuckets";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<BucketEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {

								Message msg = new Message();
								msg.what = VSS_BUCKET_LIST;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * 获取套餐列表
	 */
	public void doGetPlanList() {
		// DNS plan fetch; each plan carries three string lists that the handler joins into
		// comma-ended text.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/dns/planList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<DnsPlanEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_DNS_PLAN_LIST;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * 获取可用CPU
	 */
	public void getInstanceCpu() {
		// CPU resource fetch; the list goes to CONSOLE_INSTANCE_CPU only on code 1.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/instance/cpuResourceList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<InstanceCpuEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_INSTANCE_CPU;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	// 可用内存
	public void getInstanceMem() {
		// Memory resource fetch with the same code-1 rule as the CPU fetch.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/instance/memResourceList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<InstanceMemEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_INSTANCE_MEM;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	// 可用套餐
	public void getInstancePlan() {
		// Instance plan fetch. Each plan's nested cpu and mem objects supply the ids the handler
		// stores.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/instance/planList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<InstancePlanEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_INSTANCE_PLAN;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	// 可用网络
	public void getInstanceNetwork() {
		// Network resource fetch; the raw entries are reduced to distinct line-type and node pairs
		// in the handler.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/instance/networkResourceList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<InstanceNetworkEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_INSTANCE_NETWORK;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	// 可用系统
	public void getInstanceImage() {
		// Image list fetch; each image row keeps its OS name, type, bitness and status.
		if (Utils.isNetworkAvailable(CurrContext, false)) {
			JSONObject obj = new JSONObject();

			try {
				obj.put("token", DalUtil.getToken(CurrContext));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/instance/imageList";
			HttpUtil.post(CurrContext, url, obj, "application/json",
					new HttpResponseHandler(CurrContext, false) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String s) {
							super.onSuccess(statusCode, headers, s);
							Gson gson = new Gson();
							Type type = new TypeToken<ResultEntity<List<InstanceImageEntity>>>() {
							}.getType();
							ResultEntity rs = gson.fromJson(s, type);
							if (1 == rs.getCode()) {
								Message msg = new Message();
								msg.what = CONSOLE_INSTANCE_IMAGE;
								msg.obj = rs.getData();
								consoleHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	// Called by showWebView with the page URL as host. Any exception from the cookie classes is
	// caught and logged, so page loading still goes ahead.
	public void syncCookie(Context context, String host) {

		try {
			CookieSyncManager.createInstance(context);
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			// Session and all other cookies are removed first, so the only cookie for host
			// afterwards is the one set below, plus any the page sets later.
			cm.removeSessionCookie();
			cm.removeAllCookie();
			String oldCookie = cm.getCookie(host);
			// cookie values carry the session id, so only their presence is logged
			if (null != oldCookie)
				Log.d("Nat: webView.syncCookieOutter.oldCookie", "cookie present");

			String sessionId = "SESSION_ID_PLACEHOLDER";
			String domain = "m.cdnhost.example";
			String path = "/";

			// Builds a single cookie line of the form JSESSIONID=<id>;domain=<domain>;path=/ from
			// the three values above.
			String value = String.format("JSESSIONID=%s", sessionId)
					+ String.format(";domain=%s", domain)
					+ String.format(";path=%s", path);

			cm.setCookie(host, value);
			// sync asks CookieSyncManager to write the cookie store so the WebView sees the new
			// cookie.
			CookieSyncManager.getInstance().sync();
			String newCookie = cm.getCookie(host);
			if (null != newCookie)
				Log.d("Nat: webView.syncCookie.newCookie", "cookie present");

		} catch (Exception e) {
			Log.e("Nat: webView.syncCookie failed", e.toString());
		}
	}

	// JavaScript and DOM storage are turned on, and a desktop browser user agent string is sent.
	// LOAD_NO_CACHE makes each load fetch from the network rather than use the HTTP cache.
	public void initWebViewSettings(WebView webView) {
		WebSettings mSettings = webView.getSettings();
		mSettings.setAllowFileAccess(true);
		mSettings.setJavaScriptEnabled(true);// 设置支持JavaScript
		mSettings
				.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
		mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mSettings.setAllowFileAccess(true);
		mSettings.setAppCacheEnabled(true);
		mSettings.setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
	}

	// Returns at once when the network check fails, with no dialog shown. Otherwise the dialog is
	// opened before loading and closed by onPageFinished or onReceivedError below.
	public void showWebView(final WebView webView, String url) {
		if (!Utils.isNetworkAvailable(CurrContext, true)) {
			return;
		}
		showDialog("正在加载，请稍候");
		initWebViewSettings(webView);
		syncCookie(CurrContext, url);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link inside the same WebView and returning true keeps navigation
				// in the app instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) { // 页面加载完毕
				super.onPageFinished(view, url);
				// The script uses $, so it hides the list section only on pages that define that
				// function. It runs after every finished page, including pages reached by
				// following links.
				webView.loadUrl("javascript:$('#list_section').css('display','none');"); // 隐藏列表区域
				closeDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				closeDialog();
			}
		});
	}

	/**
	 * 解析记录备注
	 */
	public void doRecordRemarkUpdate(final int parentID, final int id,
			final String value) {
		// The record note is sent with did set to parentID and record_id set to id. Code 1 sends
		// the new text to CONSOLE_DNS_NOTE_SUCCESS; another code or a failed request goes to
		// CONSOLE_DISK_UPDATE_FAIL. onFinish closes the dialog either way.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在更新，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("note", value);
				param.put("did", parentID);
				param.put("record_id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/dns/recordNote";
			HttpUtil.post(CurrContext, url, param, "application/json",
					new HttpResponseHandler(CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							// The reply is parsed against the raw ResultEntity class, since only
							// its code and message are read.
							ResultEntity<?> rs = gson.fromJson(response,
									ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = CONSOLE_DNS_NOTE_SUCCESS;
								msg.obj = value;
							} else {
								msg.obj = rs.getMessage();
								msg.what = CONSOLE_DISK_UPDATE_FAIL;
							}
							consoleHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = CONSOLE_DISK_UPDATE_FAIL;
							msg.obj = "网络异常，请稍候再试";
							consoleHandler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							closeDialog();
						}
					});
		}
	}

	/**
	 * 域名备注
	 */
	public void doDnsRemarkUpdate(final int id, final String value) {
		// Same flow as the record note, but for a whole domain identified by id. Success also
		// returns result code 100 through CONSOLE_DNS_NOTE_SUCCESS.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在更新，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				param.put("note", value);
				param.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/dns/domainNote";
			HttpUtil.post(CurrContext, url, param, "application/json",
					new HttpResponseHandler(CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(response,
									ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = CONSOLE_DNS_NOTE_SUCCESS;
								msg.obj = value;
							} else {
								msg.obj = rs.getMessage();
								msg.what = CONSOLE_DISK_UPDATE_FAIL;
							}
							consoleHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = CONSOLE_DISK_UPDATE_FAIL;
							msg.obj = "网络异常，请稍候再试";
							consoleHandler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							closeDialog();
						}
					});
		}
	}

	/**
	 * disk修改
	 */
	public void doDiskUpdate(final int id, final int type, final String value) {
		// type 1 sends the value as disk_name and any other type sends it as note. type also
		// travels in arg1 on success to pick result code 101 or 100.
		if (Utils.isNetworkAvailable(CurrContext, true)) {
			showDialog("正在更新，请稍候");
			JSONObject param = new JSONObject();
			try {
				param.put("token", DalUtil.getToken(CurrContext));
				if (1 == type) {
					param.put("disk_name", value);
				} else {
					param.put("note", value);
				}
				param.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://api.cdnhost.example/API/instance/cloudDiskUpdate";
			HttpUtil.post(CurrContext, url, param, "application/json",
					new HttpResponseHandler(CurrContext, true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							ResultEntity<?> rs = gson.fromJson(response,
									ResultEntity.class);
							Message msg = new Message();
							if (1 == rs.getCode()) {
								msg.what = CONSOLE_DISK_UPDATE_SUCCESS;
								msg.obj = value;
								msg.arg1 = type;
							} else {
								msg.obj = rs.getMessage();
								msg.what = CONSOLE_DISK_UPDATE_FAIL;
							}
							consoleHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String s, Throwable throwable) {
							Message msg = new Message();
							msg.what = CONSOLE_DISK_UPDATE_FAIL;
							msg.obj = "网络异常，请稍候再试";
							consoleHandler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							closeDialog();
						}
					});
		}
	}

	/*
	 * 编辑框获取焦点
	 */
	public void editFocus(EditText ed) {
		// Turning focusable off and back on, then allowing touch focus, lets the field take focus
		// again when it is touched.
		ed.setFocusable(false);
		ed.setFocusable(true);/* 获得焦点 */
		ed.setFocusableInTouchMode(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// Main accounts (subFlag not 1) send directly. For a sub-account, the URL is mapped to a
	// permission key and checked. When the check fails, the content area is emptied, the
	// no-permission text shown, and the request never sent, so responseHandler gets no callback.
	// No loading dialog is shown here.
	public void post(Context context, String url, JSONObject param,
			String contentType, TextHttpResponseHandler responseHandler) {

		if (DalUtil.getProfile(CurrContext).subFlag == 1) {
			// For sub-accounts the permission key is the URL from its "API/" part on, whatever the
			// host: a URL ending in /API/dns/planList gives "API/dns/planList". A URL without
			// "/API/" is used whole, so it matches no key.
			String tabType = url.substring(url.indexOf("/API/") + 1);
			// The stored permission rows written by USER_SUB_AUTH decide this result through
			// DalUtil.getTheAuth.
			boolean isJurisdiction = DalUtil.getTheAuth(CurrContext, tabType);
			if (!isJurisdiction) {
				centerLay.removeAllViews();
				noAuthTv.setVisibility(View.VISIBLE);
			} else {
				HttpUtil.post(context, url, param, contentType, responseHandler);
			}

		} else {
			HttpUtil.post(context, url, param, contentType, responseHandler);
		}

	}

	/**
	 * post method, applicable to post map form data
	 */
	public void postBodyMap(Context context, String url, Map<String,Object> param,
			String contentType, TextHttpResponseHandler responseHandler) {

		// Same permission check as post. A loading dialog is shown just before sending, so the
		// caller's handler must close it.
		if (DalUtil.getProfile(CurrContext).subFlag == 1) {
			String tabType = url.substring(url.indexOf("/API/") + 1);
			boolean isJurisdiction = DalUtil.getTheAuth(CurrContext, tabType);
			if (!isJurisdiction) {
				centerLay.removeAllViews();
				noAuthTv.setVisibility(View.VISIBLE);
			} else {
				showDialog("正在玩命加载，请稍候");
				HttpUtil.postBodyMap(context, url, param, contentType, responseHandler);
			}

		} else {
			showDialog("正在玩命加载，请稍候");
			HttpUtil.postBodyMap(context, url, param, contentType, responseHandler);
		}

	}
	
	/**
	 * upload entity
	 */
	public void upload(Context context, String url, HttpEntity entity,
			String contentType, TextHttpResponseHandler responseHandler) {

		// Same check and dialog rule as postBodyMap, with an upload message in the dialog and the
		// entity sent as the body.
		if (DalUtil.getProfile(CurrContext).subFlag == 1) {
			String tabType = url.substring(url.indexOf("/API/") + 1);
			boolean isJurisdiction = DalUtil.getTheAuth(CurrContext, tabType);
			if (!isJurisdiction) {
				centerLay.removeAllViews();
				noAuthTv.setVisibility(View.VISIBLE);
			} else {
				showDialog("正在上传，请稍候");
				HttpUtil.upload(context, url, entity, contentType, responseHandler);
			}

		} else {
			showDialog("正在上传，请稍候");
			HttpUtil.upload(context, url, entity, contentType, responseHandler);
		}

	}

	/**
	 * post method with tag
	 */
	public void postWithTag(Context context, String url, JSONObject param,
			String contentType, TextHttpResponseHandler responseHandler,
			String tag) {

		// Same check and dialog rule; the tag is passed through to HttpUtil.postWithTag unchanged.
		if (DalUtil.getProfile(CurrContext).subFlag == 1) {
			String tabType = url.substring(url.indexOf("/API/") + 1);
			boolean isJurisdiction = DalUtil.getTheAuth(CurrContext, tabType);
			if (!isJurisdiction) {
				centerLay.removeAllViews();
				noAuthTv.setVisibility(View.VISIBLE);
			} else {
				showDialog("正在玩命加载，请稍候");
				HttpUtil.postWithTag(context, url, param, contentType,
						responseHandler, tag);
			}

		} else {
			showDialog("正在玩命加载，请稍候");
			HttpUtil.postWithTag(context, url, param, contentType,
					responseHandler, tag);
		}

	}

	/**
	 * post without param
	 */
	public void postWithoutParam(String url,
			TextHttpResponseHandler responseHandler) {
		// Same check and dialog rule for a request with no body. The key is still taken from the
		// part of the URL starting at API/.
		if (DalUtil.getProfile(CurrContext).subFlag == 1) {
			String tabType = url.substring(url.indexOf("/API/") + 1);
			boolean isJurisdiction = DalUtil.getTheAuth(CurrContext, tabType);
			if (!isJurisdiction) {
				centerLay.removeAllViews();
				noAuthTv.setVisibility(View.VISIBLE);
			} else {
				showDialog("正在玩命加载，请稍候");
				HttpUtil.postWithoutParam(url, responseHandler);
			}

		} else {
			showDialog("正在玩命加载，请稍候");
			HttpUtil.postWithoutParam(url, responseHandler);
		}

	}
	
	// Hides the given view for a sub-account without permission for url. It never makes a view
	// visible again, and main accounts leave the view as it is.
	public void btnAuthJudge(View mView,String url){
		
		if (DalUtil.getProfile(CurrContext).subFlag == 1) {
			String tabType = url.substring(url.indexOf("/API/") + 1);
			boolean isJurisdiction = DalUtil.getTheAuth(CurrContext, tabType);
			if (!isJurisdiction) {
				mView.setVisibility(View.GONE);
			}
		}
		
	}
}
