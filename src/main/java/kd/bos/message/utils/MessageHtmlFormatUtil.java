/*
 * Strips HTML tags from message text with a single regex replace, optionally keeping anchor tags.
 */
package kd.bos.message.utils;

import java.util.regex.Pattern;

/**
 * 消息内容HTML格式处理工具类
 */
public class MessageHtmlFormatUtil {

    // 所有HTML标签
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

    // 除<a>、</a>以外的HTML标签
    private static final Pattern HTML_TAG_EXCEPT_A = Pattern.compile("<(?!/?a\\b)[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * 清除HTML标签
     *
     * @param text 文本
     * @param allowATag 是否保留超链接标签
     * @return 清除标签后的文本
     */
    public static String clearHtmlTags(String text, boolean allowATag) {
        if (text == null) {
            return null;
        }
        // Example: "<p>see <A href='x'>x</A></p>" gives "see <A href='x'>x</A>" with allowATag and
        // "see x" without; <abbr> is still removed because no word boundary follows its a.
        return (allowATag ? HTML_TAG_EXCEPT_A : HTML_TAG).matcher(text).replaceAll("");
    }
}
