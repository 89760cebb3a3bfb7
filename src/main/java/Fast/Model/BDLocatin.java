/*
 * Every nested object is created eagerly, so result.location and result.addressComponent are
 * non-null unless reassigned. Strings start as "" and coordinates as 0.
 */
package Fast.Model;

/**
 * 百度定位结果(与百度逆地址解析Json的结构相同):result.location为坐标,result.addressComponent为省市
 */
public class BDLocatin {

	public Result result = new Result();

	public static class Result {
		public Location location = new Location();
		//结构化地址
		public String formatted_address = "";
		public AddressComponent addressComponent = new AddressComponent();
		//城市编码
		public String cityCode = "";
	}

	public static class Location {
		//纬度
		public double lat;
		//经度
		public double lng;
	}

	public static class AddressComponent {
		public String province = "";
		public String city = "";
	}
}
