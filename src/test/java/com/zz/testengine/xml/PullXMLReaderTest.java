/*
 * Tests how PullXMLReader parses version lists and image lists from XML streams, and its helper
 * that turns a stream into a string; each test feeds an in-memory UTF-8 stream built by xml().
 */
package com.zz.testengine.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zz.testengine.Version;
import com.zz.testengine.module.upgrade.ConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Robolectric's runner supplies Android framework classes on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PullXMLReaderTest {

    private static InputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsEveryClosedVersionOfTheUpdateList() {
        // The trailing code element sits outside any version element, so it must not become a
        // third entry.
        List<Version> versions = PullXMLReader.readXMLForVersion(xml(
                "<versions><version><code>12</code><updatetype>1</updatetype></version>"
                        + "<version><code>13</code></version><code>14</code></versions>"));
        assertEquals(2, versions.size());
        assertEquals("12", versions.get(0).getCode());
        assertEquals("1", versions.get(0).getUpdatetype());
        assertEquals("13", versions.get(1).getCode());
        // A version without an updatetype element keeps null, not an empty string.
        assertNull(versions.get(1).getUpdatetype());
    }

    @Test
    public void malformedVersionListGivesNull() {
        // A truncated closing tag gives null for the whole list, not the entries read so far.
        assertNull(PullXMLReader.readXMLForVersion(xml("<versions><version><code>12</code></versio")));
    }

    @Test
    public void readsTheImageListWithItsCheckFlags() {
        List<ConfigInfo> infos = PullXMLReader.readXML(xml(
                "<files><fileinfo><name>a.img</name><desc>A</desc><rename>b.img</rename>"
                        + "<isCheck>1</isCheck></fileinfo>"
                        + "<fileinfo><name>c.img</name><isCheck>yes</isCheck></fileinfo></files>"));
        assertEquals(2, infos.size());
        assertEquals("a.img", infos.get(0).getName());
        assertEquals("A", infos.get(0).getDesc());
        assertEquals("b.img", infos.get(0).getRename());
        assertTrue(infos.get(0).isCheck());
        // An isCheck of "yes" counts as false; only "1" is shown as true.
        assertFalse(infos.get(1).isCheck());
    }

    @Test
    public void streamToStringEndsEveryLineWithNewline() {
        // The CRLF becomes a plain newline, and the last line gains one although the input lacks
        // it.
        assertEquals("a\nb\n", PullXMLReader.inputstr2Str_Reader(xml("a\r\nb"), null));
        // A null stream gives an empty string, whatever the charset.
        assertEquals("", PullXMLReader.inputstr2Str_Reader(null, "utf-8"));
    }
}
