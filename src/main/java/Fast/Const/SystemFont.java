/*
 * Holds one font path as a plain string; the setter stores any value unchecked, including null.
 */
package Fast.Const;

/**
 * @Description 系统字体配置信息,FontPath为assets下的字体文件路径,为空表示使用系统默认字体
 * */
public class SystemFont {
	// 字体路径,例如 "fonts/xxx.ttf"
	private String FontPath = "";

	public String getFontPath() {
		return FontPath;
	}

	public void setFontPath(String fontPath) {
		FontPath = fontPath;
	}
}
