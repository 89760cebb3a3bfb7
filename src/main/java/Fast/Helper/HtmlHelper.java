/*
 * Turns an HTML fragment into plain text by removing tags and whitespace with regexes, then
 * decoding entities with Html.fromHtml.
 */
package Fast.Helper;

import android.text.Html;

/**
 * Html 帮助类
 */
public class HtmlHelper {

    /**
     * 处理文本
     * */
    public static String stripHtml(String content) {
        // 去掉<p>标签
        content = content.replaceAll("<p .*?>", "");
        // 去掉<br>标签
        content = content.replaceAll("<br\\s*/?>", "");
        content = content.replaceAll("<br(\\s)*/>", "");
        // 去掉其它的<>之间的东西
        content = content.replaceAll("<[^>]*>", "");
        // 去掉空白字符
        content = content.replaceAll("(\\s)*", "");
        return Html.fromHtml(content).toString();
    }
}
