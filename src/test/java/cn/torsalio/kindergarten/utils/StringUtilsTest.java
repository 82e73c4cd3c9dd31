package cn.torsalio.kindergarten.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The text rules that the send screens and the chat input rest on. */
public class StringUtilsTest {

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /** The notice, circle and growth editors count against 500 with this length. */
    @Test
    public void displayLengthCountsAsciiAsHalfAChineseCharacter() {
        assertEquals(0, StringUtils.getDisplayLength(""));
        assertEquals(2, StringUtils.getDisplayLength("ab中"));
        assertEquals(2, StringUtils.getDisplayLength("abc"));
        assertEquals(500, StringUtils.getDisplayLength(repeat("园", 500)));
        assertEquals(500, StringUtils.getDisplayLength(repeat("a", 1000)));
        assertEquals(501, StringUtils.getDisplayLength(repeat("a", 1001)));
        assertEquals(501, StringUtils.getDisplayLength(repeat("a", 2) + repeat("园", 500)));
    }

    /** Chat refuses to send blank text; the name editor keeps the page open on it. */
    @Test
    public void blankMeansNullEmptyTheWordNullOrOnlyWhitespace() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(""));
        assertTrue(StringUtils.isBlank("null"));
        assertTrue(StringUtils.isBlank(" \t\r\n"));
        assertFalse(StringUtils.isBlank(" a "));
    }

    /** The circle is sent to the selected class ids as one comma list. */
    @Test
    public void joinDropsTheListBrackets() {
        assertEquals("1, 22", StringUtils.join(new ArrayList<String>(Arrays.asList("1", "22"))));
        assertEquals("", StringUtils.join(new ArrayList<String>()));
    }
}
