/*
 * Carries one domain's record as a Serializable bean of plain getters and setters, plus a nested
 * Cacheconf rule type that can also travel in an Android Parcel. No accessor checks, converts or
 * derives a value: each setter stores its argument as given and each getter returns the field.
 * Cacheconf entries are reached only through the cacheconf list, and their Parcel form depends on
 * writeToParcel and the Parcel constructor handling the same six fields in the same order.
 */
package com.evrero.cdn.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class DomainEntity implements Serializable {
	/**
	 * Kept at 1L; changing it makes previously serialized DomainEntity streams fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts false on every new instance and is not transient, so its value is carried along when
	 * the object is serialized.
	 */
	private boolean is_checked = false;
	private int id;
	private int uid;
	private int sub_uid;
	private String username;
	private String name;
	private String powerheader;
	private String monitorurl;
	private int mark;
	private int isflv;
	private int ishls;
	private String type;
	private String type_zh;
	private String origintype;
	private String bucketname;
	private String inputType;
	/**
	 * Declared as Object like ip and originback, so whatever is assigned must itself be
	 * Serializable at runtime or writing this entity throws NotSerializableException.
	 */
	private Object advanced_confs;
	/**
	 * Held as String, unlike the long counters in CdnTrafficEntity; arithmetic on tx, reqs or tpr
	 * needs parsing first, and a null or non-numeric string fails there.
	 */
	private String tx;
	private String reqs;
	private String tpr;
	private Object ip;
	private String icp;
	private String cname;
	/**
	 * Elements are Cacheconf, which is Serializable, but the List implementation stored here must
	 * also be Serializable for the whole entity to serialize.
	 */
	private List<Cacheconf> cacheconf;
	private String siteinfo;
	/**
	 * Primitive ints such as this one read 0 when never set, so 0 cannot be told apart from an
	 * absent value.
	 */
	private int sslconf_id;
	private String sslconf_name;
	private int ssl_redirect;
	private int origin_protocol;
	private int authorize;
	private int vcorigin;
	private Object originback;
	private String cachetype;
	private int status;
	private String status_zh;
	private String note;
	private String createtime;
	private String createtime_ago;
	private String updatetime;
	private String updatetime_ago;
	private int endtime;

	public boolean isIs_checked() {
		return is_checked;
	}

	public void setIs_checked(boolean is_checked) {
		this.is_checked = is_checked;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getSub_uid() {
		return sub_uid;
	}

	public void setSub_uid(int sub_uid) {
		this.sub_uid = sub_uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPowerheader() {
		return powerheader;
	}

	public void setPowerheader(String powerheader) {
		this.powerheader = powerheader;
	}

	public String getMonitorurl() {
		return monitorurl;
	}

	public void setMonitorurl(String monitorurl) {
		this.monitorurl = monitorurl;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getIsflv() {
		return isflv;
	}

	public void setIsflv(int isflv) {
		this.isflv = isflv;
	}

	public int getIshls() {
		return ishls;
	}

	public void setIshls(int ishls) {
		this.ishls = ishls;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType_zh() {
		return type_zh;
	}

	public void setType_zh(String type_zh) {
		this.type_zh = type_zh;
	}

	public String getOrigintype() {
		return origintype;
	}

	public void setOrigintype(String origintype) {
		this.origintype = origintype;
	}

	public String getBucketname() {
		return bucketname;
	}

	public void setBucketname(String bucketname) {
		this.bucketname = bucketname;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	/**
	 * Returns the stored Object unchanged; callers must check its runtime type before casting.
	 */
	public Object isAdvanced_confs() {
		return advanced_confs;
	}

	public void setAdvanced_confs(Object advanced_confs) {
		this.advanced_confs = advanced_confs;
	}

	public String getTx() {
		return tx;
	}

	public void setTx(String tx) {
		this.tx = tx;
	}

	public String getReqs() {
		return reqs;
	}

	public void setReqs(String reqs) {
		this.reqs = reqs;
	}

	public String getTpr() {
		return tpr;
	}

	public void setTpr(String tpr) {
		this.tpr = tpr;
	}

	public Object getIp() {
		return ip;
	}

	public void setIp(Object ip) {
		this.ip = ip;
	}

	public String getIcp() {
		return icp;
	}

	public void setIcp(String icp) {
		this.icp = icp;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this entity.
	 */
	public List<Cacheconf> getCacheconf() {
		return cacheconf;
	}

	/**
	 * Keeps the caller's list reference; later changes the caller makes to that list show up here.
	 */
	public void setCacheconf(List<Cacheconf> cacheconf) {
		this.cacheconf = cacheconf;
	}

	public String getSiteinfo() {
		return siteinfo;
	}

	public void setSiteinfo(String siteinfo) {
		this.siteinfo = siteinfo;
	}

	public int getSslconf_id() {
		return sslconf_id;
	}

	public void setSslconf_id(int sslconf_id) {
		this.sslconf_id = sslconf_id;
	}

	public String getSslconf_name() {
		return sslconf_name;
	}

	public void setSslconf_name(String sslconf_name) {
		this.sslconf_name = sslconf_name;
	}

	public int getSsl_redirect() {
		return ssl_redirect;
	}

	public void setSsl_redirect(int ssl_redirect) {
		this.ssl_redirect = ssl_redirect;
	}

	public int getOrigin_protocol() {
		return origin_protocol;
	}

	public void setOrigin_protocol(int origin_protocol) {
		this.origin_protocol = origin_protocol;
	}

	public int getAuthorize() {
		return authorize;
	}

	public void setAuthorize(int authorize) {
		this.authorize = authorize;
	}

	public int getVcorigin() {
		return vcorigin;
	}

	public void setVcorigin(int vcorigin) {
		this.vcorigin = vcorigin;
	}

	public Object getOriginback() {
		return originback;
	}

	public void setOriginback(Object originback) {
		this.originback = originback;
	}

	public String getCachetype() {
		return cachetype;
	}

	public void setCachetype(String cachetype) {
		this.cachetype = cachetype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatus_zh() {
		return status_zh;
	}

	public void setStatus_zh(String status_zh) {
		this.status_zh = status_zh;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime_ago() {
		return createtime_ago;
	}

	public void setCreatetime_ago(String createtime_ago) {
		this.createtime_ago = createtime_ago;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getUpdatetime_ago() {
		return updatetime_ago;
	}

	public void setUpdatetime_ago(String updatetime_ago) {
		this.updatetime_ago = updatetime_ago;
	}

	public int getEndtime() {
		return endtime;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}

	/**
	 * Implements both Parcelable and Serializable, so a rule can be written to a Parcel on its own
	 * and also by Java serialization as part of DomainEntity.
	 */
	public static class Cacheconf implements Parcelable,Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * Needed because declaring the Parcel constructor removes Java's implicit default one;
		 * code that builds an empty rule and fills it through setters relies on it.
		 */
		public Cacheconf() {
		}

		private String pattern;
		private String type;
		private String unit;
		private String path;
		private int ttl;
		private int check_origin;
		
		public String getPattern() {
			return pattern;
		}

		public void setPattern(String pattern) {
			this.pattern = pattern;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public int getTtl() {
			return ttl;
		}

		public void setTtl(int ttl) {
			this.ttl = ttl;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public int getCheck_origin() {
			return check_origin;
		}

		public void setCheck_origin(int check_origin) {
			this.check_origin = check_origin;
		}

		/**
		 * Returns 0 because no field is a file descriptor, the only case this Parcelable bitmask
		 * reports.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the four strings, then the two ints; the Parcel constructor reads in exactly this
		 * order, so a field added, removed or moved on one side must be mirrored on the other or
		 * every later read gets the wrong value. The flags argument i is not used.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int i) {
			// writeString accepts null and readString returns null for it, so unset string fields
			// survive the round trip.
			parcel.writeString(pattern);
			parcel.writeString(type);
			parcel.writeString(unit);
			parcel.writeString(path);
			parcel.writeInt(ttl);
			parcel.writeInt(check_origin);
		}


		/**
		 * Reads fields in the order writeToParcel wrote them, pattern first and check_origin last;
		 * the source must be positioned at the start of this object's data.
		 */
		public Cacheconf(Parcel source) {
			pattern = source.readString();
			type = source.readString();
			unit = source.readString();
			path = source.readString();
			ttl = source.readInt();
			check_origin = source.readInt();

		}

		/**
		 * Android looks up this public static final field named CREATOR to rebuild Cacheconf
		 * objects and arrays from a Parcel; renaming it breaks unparcelling.
		 */
		public static final Parcelable.Creator<Cacheconf> CREATOR = new Parcelable.Creator<Cacheconf>() {
			public Cacheconf createFromParcel(Parcel source) {
				return new Cacheconf(source);
			}
			// Returns an array of nulls of the requested size, which the framework fills
			// afterwards.
			public Cacheconf[] newArray(int size) {
				return new Cacheconf[size];
			}
		};
	}
}
