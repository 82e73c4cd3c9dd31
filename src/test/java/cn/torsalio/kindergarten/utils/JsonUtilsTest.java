/*
 * Serialises a mostly empty Body with JsonUtils and checks the exact text. It then parses that
 * text back and parses a two-element array, which fixes how nulls, dates and key order look in
 * request bodies.
 */
package cn.torsalio.kindergarten.utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Request bodies are written by JsonUtils.toJsonString and replies read by parseObject/parseArray. */
public class JsonUtilsTest {
    /**
     * A public static class with getter and setter pairs, so it can be built and filled through
     * its properties.
     */
    public static class Body {
        private String name;
        private List<String> ids;
        private Date when;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public List<String> getIds() { return ids; }
        public void setIds(List<String> ids) { this.ids = ids; }
        public Date getWhen() { return when; }
        public void setWhen(Date when) { this.when = when; }
    }

    @Test
    public void writesNullsAsEmptyAndDatesAsTextAndReadsThemBack() {
        Body body = new Body();
        body.setWhen(new Date(0));
        String json = JsonUtils.toJsonString(body);
        // Null String as "", null list as [], the Date as "yyyy-MM-dd HH:mm:ss" and keys sorted by
        // name. The expected date is formatted the same way in the JVM's default zone, so the test
        // holds in any zone.
        assertEquals("{\"ids\":[],\"name\":\"\",\"when\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0)) + "\"}", json);
        Body back = JsonUtils.parseObject(json, Body.class);
        // The empty values written out come back as "" and an empty list, not null.
        assertEquals("", back.getName());
        assertEquals(0, back.getIds().size());
        assertEquals(2, JsonUtils.parseArray("[{\"name\":\"a\"},{\"name\":\"b\"}]", Body.class).size());
    }
}
