/*
 * Turns input streams into text or into lists of configuration and version entries. Both XML
 * readers run the same pull-parser loop: a record object is created at its opening tag, filled
 * from child tags, and appended to the list at its closing tag. A parsing failure makes them print
 * the stack trace and return null instead of a partial list.
 */
package com.zz.testengine.xml;

import android.util.Xml;

import com.zz.testengine.Version;
import com.zz.testengine.module.upgrade.ConfigInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullXMLReader {
    public static String inputstr2Str_Reader(InputStream in, String encode) {
        String str = "";
        try {
            if (encode == null || encode.equals("")) {
                encode = "utf-8";
            }
            if (in == null) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
            StringBuffer sb = new StringBuffer();
            while ((str = reader.readLine()) != null) {
                // A newline is appended to every line, so the result ends with one even if the
                // input did not, and CRLF endings become plain newlines.
                sb.append(str).append("\n");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Reached only after an exception: str is still empty if the reader could not be created,
        // otherwise it holds the last line read before the failure.
        return str;
    }

    /**
     * 解析xml格式的配置
     *
     * @return 返回类型为ConfigInfo对象的list
     */
    public static List<ConfigInfo> readXML(InputStream in) {
        // 获取一个解析器
        XmlPullParser parser = Xml.newPullParser();
        try {
            // Under the pull-parser contract, the first event is START_DOCUMENT, which is where
            // the result list gets created.
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            List<ConfigInfo> infos = null;
            ConfigInfo info = null;
            // 检搜xml文档中每一个元素标签,直至检测到文件尾
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        infos = new ArrayList<ConfigInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Tag names are matched ignoring case; a new fileinfo opening discards any
                        // record not yet closed.
                        if (name.equalsIgnoreCase("fileinfo")) {
                            info = new ConfigInfo();
                        } else if (info != null) {
                            if (name.equalsIgnoreCase("name")) {
                                // nextText leaves the parser on the element's end tag; a failure
                                // here is not caught locally and aborts the whole parse with null.
                                info.setName(parser.nextText());
                            } else if (name.equalsIgnoreCase("desc")) {
                                try {
                                    info.setDesc(parser.nextText());
                                } catch (Exception e) {
                                }
                            } else if (name.equalsIgnoreCase("rename")) {
                                try {
                                    info.setRename(parser.nextText());
                                } catch (Exception e) {
                                }
                            } else if (name.equalsIgnoreCase("isCheck")) {
                                try {
                                    String text = parser.nextText();
                                    // Only the exact text "1" marks the entry as checked; any
                                    // other value or a read error leaves it unchecked.
                                    if (text != null && text.equals("1")) {
                                        info.setCheck(true);
                                    } else {
                                        info.setCheck(false);
                                    }

                                } catch (Exception e) {
                                    info.setCheck(false);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("fileinfo")
                                && info != null) {
                            // A record joins the list only when its closing tag is reached, so an
                            // unterminated last fileinfo is dropped.
                            infos.add(info);
                            info = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // The stream is closed only on success; after an exception it stays open for the
            // caller.
            in.close();
            return infos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same loop as readXML, building Version entries from version elements and their code and
     * updatetype children.
     */
    public static List<Version> readXMLForVersion(InputStream in) {
        // 获取一个解析器
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            List<Version> infos = null;
            Version info = null;
            // 检搜xml文档中每一个元素标签,直至检测到文件尾
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        infos = new ArrayList<Version>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("version")) {
                            info = new Version();
                        } else if (info != null) {
                            if (name.equalsIgnoreCase("code")) {
                                // As in readXML, a failure reading code aborts the parse, while a
                                // failing updatetype is simply skipped.
                                info.setCode(parser.nextText());
                            } else if (name.equalsIgnoreCase("updatetype")) {
                                try {
                                    info.setUpdatetype(parser.nextText());
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("version")
                                && info != null) {
                            infos.add(info);
                            info = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            in.close();
            return infos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
