/*
 * Unit tests that call the static helpers of MessageUtils directly and assert on the returned
 * value or on the changed MessageInfo. The first method checks the attachment and content size
 * limits, first with no channel record and then after saving an email channel whose config sets
 * attachmentSizeLimt to 1. The second checks HTML removal on the plain content and on each
 * language of the localized content. The rest cover filter-text cleanup, result maps, LocaleString
 * merging, splitting, emptiness checks, stack-trace text and a date three months and three days
 * back.
 */
package kd.bos.message.utils;

import static kd.bos.message.Records.locale;
import static kd.bos.message.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.message.Records;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageUtilsHelpersTest {

    /**
     * Bytes in one mebibyte, 1024 * 1024 = 1,048,576, so each limit below is probed at an exact MB
     * count and at one byte over it.
     */
    private static final int MB = 1024 * 1024;

    @Test
    public void attachmentAndContentLimits() {
        Records.login("limit");
        // With no channel record, 3 MB plus 2 MB (5,242,880 bytes in total) is expected to be
        // within the limit and one byte more to be beyond it, so the size is summed across the
        // list and checked against 5 MB.
        assertFalse(MessageUtils.isAttachmentBeyondLimit(Arrays.asList(new byte[3 * MB], new byte[2 * MB])));
        assertTrue(MessageUtils.isAttachmentBeyondLimit(Arrays.asList(new byte[3 * MB], new byte[2 * MB + 1])));
        // This enabled email channel, whose config JSON sets attachmentSizeLimt to 1, lowers the
        // expected limit to 1 MB: MB + 1 bytes is beyond it and exactly MB is not.
        save("msg_channel", "number", "email", "enable", Boolean.TRUE, "modifydate", new Date(),
                "config", "{\"attachmentSizeLimt\":1}");
        assertTrue(MessageUtils.isAttachmentBeyondLimit(Collections.singletonList(new byte[MB + 1])));
        assertFalse(MessageUtils.isAttachmentBeyondLimit(Collections.singletonList(new byte[MB])));

        // MB / 2 gives 524,288 characters; content of exactly that length is expected within the
        // limit and one more character beyond it.
        char[] content = new char[MB / 2];
        Arrays.fill(content, 'x');
        assertFalse(MessageUtils.isMessageContentBeyondLimit(locale(new String(content))));
        assertTrue(MessageUtils.isMessageContentBeyondLimit(locale(new String(content) + "x")));
        // A null LocaleString is expected to count as not beyond the limit rather than to throw.
        assertFalse(MessageUtils.isMessageContentBeyondLimit(null));
    }

    @Test
    public void htmlTagsClearedFromContentAndEveryLanguage() {
        MessageInfo message = new MessageInfo();
        message.setContent("<p>Hi <a href='x'>link</a></p>");
        LocaleString messageContent = locale("<b>你好</b>");
        messageContent.setLocaleValue_zh_TW("<i>妳好</i><br/>");
        message.setMessageContent(messageContent);
        // clearHtmlTags is expected to strip tags both from getContent and from every language
        // entry of getMessageContent, the zh_CN value set by locale and the zh_TW one, leaving the
        // inner text; the br element leaves nothing behind.
        MessageUtils.clearHtmlTags(message);
        assertEquals("Hi link", message.getContent());
        assertEquals("你好", message.getMessageContent().getLocaleValue());
        assertEquals("妳好", message.getMessageContent().getItem("zh_TW"));

        message.setContent("<p>Hi <a href='x'>link</a><abbr>!</abbr></p>");
        // With temp_allowATag set in params, the anchor and its href are expected to stay while p
        // and abbr are still removed, so the exclamation mark from inside abbr remains as plain
        // text.
        message.getParams().put("temp_allowATag", Boolean.TRUE);
        MessageUtils.clearHtmlTags(message);
        assertEquals("Hi <a href='x'>link</a>!", message.getContent());
    }

    @Test
    public void filterTextsAreCleaned() {
        // Empty quote pairs after a not-null test, whether two single quotes or a double-quoted
        // space, are expected to be dropped, and the upper-case IS NOT NULL comes back in lower
        // case.
        assertEquals("a is not null and b is not null",
                MessageUtils.removeSurplusMarksInFilter("a is not null '' and b IS NOT NULL \" \""));
        // The map entry is expected to rename fname to t.fname while fage, 1=1 and the upper-case
        // AND stay as written.
        assertEquals("where 1=1 and t.fname = 'x' AND fage > 1", MessageUtils.dealUnreplacField(
                "where 1=1 and fname = 'x' AND fage > 1", Collections.singletonMap("fname", "t.fname")));
    }

    @Test
    public void smallHelpers() {
        // The two-argument form with "success" gives the success map: result TRUE, code "0" and
        // the second argument under data.
        Map<String, Object> ok = MessageUtils.wrapResult("success", "d");
        assertEquals(Boolean.TRUE, ok.get("result"));
        assertEquals("0", ok.get("code"));
        assertEquals("d", ok.get("data"));
        // The one-argument form gives the failure map: result FALSE, code "400" and a description
        // that ends with the given text.
        Map<String, Object> failed = MessageUtils.wrapResult("bad");
        assertEquals(Boolean.FALSE, failed.get("result"));
        assertEquals("400", failed.get("code"));
        assertTrue(((String) failed.get("description")).endsWith("bad"));
        // In the boolean form the flag wins over the text: false with "success" still gives result
        // FALSE.
        assertEquals(Boolean.FALSE, MessageUtils.wrapResult(false, "success", null).get("result"));

        LocaleString src = locale("a");
        src.setLocaleValue_zh_TW("");
        LocaleString val = locale("b");
        val.setLocaleValue_zh_TW("c");
        val.put("en_US", "e");
        // src starts with zh_CN "a" and an empty zh_TW; val holds "b", "c" and an en_US entry.
        // After merging, the zh_CN values are joined with a comma ("a,b"), the empty zh_TW takes
        // val's "c", and en_US is not added, so src keeps 2 entries.
        MessageUtils.wrapLocaleString(src, val);
        assertEquals("a,b", src.getLocaleValue());
        assertEquals("c", src.getItem("zh_TW"));
        assertEquals(2, src.size());
        // Merging a value that is only a space is expected to leave src unchanged, so blank text
        // is not appended.
        MessageUtils.wrapLocaleString(src, locale(" "));
        assertEquals("a,b", src.getLocaleValue());

        // split is expected to drop empty and blank pieces and to return a set, so "a,, ,b," gives
        // a and b; null input gives an empty set.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), MessageUtils.split("a,, ,b,", ","));
        assertTrue(MessageUtils.split(null, ",").isEmpty());
        // A LocaleString with a blank value and the Long 0 are both expected to count as empty,
        // while a non-null non-string such as 1 counts as a non-empty string.
        assertTrue(MessageUtils.isEmpty(locale(" ")));
        assertTrue(MessageUtils.isNotEmpty(locale("a")));
        assertTrue(MessageUtils.isEmpty(0L));
        assertTrue(MessageUtils.isEmpty(" "));
        assertFalse(MessageUtils.isNotEmptyString(null));
        assertTrue(MessageUtils.isNotEmptyString(1));

        // A null exception gives the fixed text shown instead of a stack trace; a real exception's
        // text contains its message.
        assertEquals("exception is null!!!!", MessageUtils.getExceptionStacktrace(null));
        assertTrue(MessageUtils.getExceptionStacktrace(new IllegalStateException("boom")).contains("boom"));

        // Months are subtracted before days because Calendar clamps the day of month (31 May minus
        // three months is the last day of February), and the assertion allows 60,000 ms for the
        // time between the two clock reads.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, -3);
        expected.add(Calendar.DATE, -3);
        assertTrue(Math.abs(expected.getTimeInMillis() - MessageUtils.getDateBeforeThreeMonths().getTime()) < 60000L);
    }
}
