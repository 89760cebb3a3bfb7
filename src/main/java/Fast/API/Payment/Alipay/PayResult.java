/*
 * Parses the raw Alipay result, split on ';', into its resultStatus and memo values. Other items
 * are ignored, and null or empty input leaves both as empty strings.
 */
package Fast.API.Payment.Alipay;

/**
 * @Description 支付宝支付结果:解析 resultStatus={9000};result={...};memo={...}
 * resultStatus为"9000"表示支付成功
 * */
public class PayResult {
	private String resultStatus = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.isEmpty())
			return;
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus=")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo=")) {
				memo = getValue(item, "memo");
			}
		}
	}

	// 取出 key={value} 中的value
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// For resultStatus={9000} the prefix is 14 characters and the last '}' is at index 18, so
		// substring(14, 18) gives 9000. A missing prefix or brace gives an empty string.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length())
			return "";
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
