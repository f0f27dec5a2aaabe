/*
 * Saves the current user's ProjectInfo list as project.xml in that user's directory and reads it
 * back. saveProjectInfoXML writes a root <project> with one <projectInfo> element per item, each
 * field a child element holding text. getProjectXML walks the file with a pull parser and rebuilds
 * objects by matching child element names, so child order does not matter when reading. The three
 * list fields are each stored as one string, every entry followed by "-", and are split on "-"
 * when read.
 */
package com.welveza.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.business.module.ProjectInfo;
import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtil {


    private final String TAG = "XmlUtil";
    /**
     * 存储方法
     */
    public static void saveProjectInfoXML(Context context, List<ProjectInfo> projectInfos) {
        XmlSerializer serializer = Xml.newSerializer();//创建xml序列化器
        // Each save replaces the file, because FileOutputStream truncates project.xml; the written
        // list is therefore the whole stored state.
        File file = new File(BaseIOPlusUtils.makeUserDir(context, UserSystemUtil.getCurrentUserId()), "project.xml");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            serializer.setOutput(outputStream, "utf-8");

            // Passing true writes standalone="yes" in the declaration; the encoding here matches
            // the one given to setOutput.
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "project");

            for (ProjectInfo projectInfo : projectInfos) {

                serializer.startTag(null, "projectInfo");
                serializer.startTag(null, "folderUrl");
                serializer.text(projectInfo.getFolderUrl());
                serializer.endTag(null, "folderUrl");

                serializer.startTag(null, "projectId");
                serializer.text(projectInfo.getProjectId());
                serializer.endTag(null, "projectId");

                serializer.startTag(null, "projectName");
                serializer.text(projectInfo.getProjectName());
                serializer.endTag(null, "projectName");

                serializer.startTag(null, "folderName");
                serializer.text(projectInfo.getFolderName());
                serializer.endTag(null, "folderName");

                serializer.startTag(null, "status");
                serializer.text(projectInfo.getStatus());
                serializer.endTag(null, "status");

                serializer.startTag(null, "hiddenCase");
                // Booleans are written as "true"/"false" so that Boolean.valueOf restores them
                // when reading.
                serializer.text(projectInfo.isHiddenCase() ? "true" : "false");
                serializer.endTag(null, "hiddenCase");

                serializer.startTag(null, "isOpenPresetItem");
                serializer.text(projectInfo.isOpenPresetItem() ? "true" : "false");
                serializer.endTag(null, "isOpenPresetItem");

                serializer.startTag(null, "recordType");
                // The int recordType becomes its decimal text, so 3 becomes "3", which the reader
                // parses with Integer.valueOf.
                serializer.text(projectInfo.getRecordType() + "");
                serializer.endTag(null, "recordType");

                serializer.startTag(null, "isWorkFlow");
                serializer.text(projectInfo.isWorkFlow() ? "true" : "false");
                serializer.endTag(null, "isWorkFlow");

                serializer.startTag(null, "isCert");
                serializer.text(projectInfo.isCert() ? "true" : "false");
                serializer.endTag(null, "isCert");

                serializer.startTag(null, "introduction");
                // A null or empty introduction is written as an empty element.
                serializer.text(TextUtils.isEmpty(projectInfo.getIntroduction()) ? "" : projectInfo.getIntroduction());
                serializer.endTag(null, "introduction");

                serializer.startTag(null, "tags");
                serializer.text(getTagsStr(projectInfo.getTags()));
                serializer.endTag(null, "tags");

                serializer.startTag(null, "toolMenus");
                serializer.text(getToolMenuStr(projectInfo.getToolMenus()));
                serializer.endTag(null, "toolMenus");

                serializer.startTag(null, "entryConfig");
                serializer.text(getEntryConfigStr(projectInfo.getEntryConfig()));
                serializer.endTag(null, "entryConfig");

                serializer.endTag(null, "projectInfo");
            }

            serializer.endTag(null, "project");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends "-" after each entry, so ["a","b"] gives "a-b-"; null or empty input gives "".
     */
    private static String getTagsStr(List<String> tags) {
        if (tags == null || tags.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String tag : tags) {
            builder.append(tag + "-");
        }
        return builder.toString();
    }

    private static List<String> getTags(String tags) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isBlank(tags)) {
            return list;
        }
        // String.split drops trailing empty strings, so "a-b-" splits back to ["a","b"]. An entry
        // that itself contains "-" comes back as several entries.
        String[] split = tags.split("-");
        // Arrays.asList returns a fixed-size list, so adding or removing entries later throws
        // UnsupportedOperationException.
        list = Arrays.asList(split);
        return list;
    }

    private static String getToolMenuStr(List<String> toolMenus) {
        // Uses the same "-"-suffixed joining as getTagsStr; getToolMenus reads it back.
        if (toolMenus == null || toolMenus.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String tag : toolMenus) {
            builder.append(tag + "-");
        }
        return builder.toString();
    }

    private static List<String> getToolMenus(String toolMenuStr) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isBlank(toolMenuStr)) {
            return list;
        }
        // Uses the same split as getTags, with the same fixed-size result.
        String[] split = toolMenuStr.split("-");
        list = Arrays.asList(split);
        return list;
    }


    private static String getEntryConfigStr(List<String> entryConfigList) {
        // Uses the same joining rule; getEntryConfig reads it back.
        if (entryConfigList == null || entryConfigList.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String tag : entryConfigList) {
            builder.append(tag + "-");
        }
        return builder.toString();
    }

    private static List<String> getEntryConfig(String entryConfig) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isBlank(entryConfig)) {
            return list;
        }
        // Uses the same split rule and fixed-size result as getTags.
        String[] split = entryConfig.split("-");
        list = Arrays.asList(split);
        return list;
    }

    /**
     * 获取 ProjectInfo
     */
    public static ProjectInfo getProjectByProjectId(Context context, String projectId) {
        // Re-reads and parses project.xml on every call, then returns the first item whose
        // projectId equals the argument, or null if none does.
        List<ProjectInfo> list = getProjectXML(context);
        ProjectInfo projectInfo = null;
        for (ProjectInfo tempInfo : list) {
            // A null projectId never matches, since equals(null) is false, so the method returns
            // null.
            if (tempInfo.getProjectId().equals(projectId)) {
                return tempInfo;
            }
        }
        return projectInfo;
    }

    /**
     * 读取方法
     */
    public static List<ProjectInfo> getProjectXML(Context context) {
        List<ProjectInfo> projectInfos = new ArrayList<>();
        FileInputStream fileInputStream = null;
        // A missing file makes FileInputStream throw; the catch below logs it and an empty list is
        // returned.
        File file = new File(BaseIOPlusUtils.makeUserDir(context, UserSystemUtil.getCurrentUserId()), "project.xml");
        try {
            fileInputStream = new FileInputStream(file);
            XmlPullParser xmlPullParser = Xml.newPullParser();//获取解析器
            xmlPullParser.setInput(fileInputStream, "utf-8");
            int type = xmlPullParser.getEventType();
            ProjectInfo projectInfo = null;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // The root tag starts a fresh list.
                        if ("project".equals(xmlPullParser.getName())) {
                            projectInfos = new ArrayList<>();
                        } else if ("projectInfo".equals(xmlPullParser.getName())) {
                            projectInfo = new ProjectInfo();
                        } else if ("projectId".equals(xmlPullParser.getName())) {
                            // nextText() reads the element's text and leaves the parser on that
                            // element's end tag. The end tags of the fields handled here therefore
                            // never reach the END_TAG case.
                            projectInfo.setProjectId(xmlPullParser.nextText());
                        } else if ("projectName".equals(xmlPullParser.getName())) {
                            projectInfo.setProjectName(xmlPullParser.nextText());
                        } else if ("folderUrl".equals(xmlPullParser.getName())) {
                            projectInfo.setFolderUrl(xmlPullParser.nextText());
                        } else if ("toolMenus".equals(xmlPullParser.getName())) {
                            projectInfo.setToolMenus(getToolMenus(xmlPullParser.nextText()));
                        } else if ("folderName".equals(xmlPullParser.getName())) {
                            projectInfo.setFolderName(xmlPullParser.nextText());
                        } else if ("status".equals(xmlPullParser.getName())) {
                            projectInfo.setStatus(xmlPullParser.nextText());
                        } else if ("hiddenCase".equals(xmlPullParser.getName())) {
                            // Boolean.valueOf gives true only for "true" ignoring case; any other
                            // text becomes false.
                            projectInfo.setHiddenCase(Boolean.valueOf(xmlPullParser.nextText()));
                        } else if ("isOpenPresetItem".equals(xmlPullParser.getName())) {
                            projectInfo.setOpenPresetItem(Boolean.valueOf(xmlPullParser.nextText()));
                        } else if ("recordType".equals(xmlPullParser.getName())) {
                            // Non-numeric text throws NumberFormatException, which ends parsing;
                            // items completed before it are still returned.
                            projectInfo.setRecordType(Integer.valueOf(xmlPullParser.nextText()));
                        } else if ("isWorkFlow".equals(xmlPullParser.getName())) {
                            projectInfo.setWorkFlow(Boolean.valueOf(xmlPullParser.nextText()));
                        } else if ("isCert".equals(xmlPullParser.getName())) {
                            projectInfo.setCert(Boolean.valueOf(xmlPullParser.nextText()));
                        } else if ("introduction".equals(xmlPullParser.getName())) {
                            projectInfo.setIntroduction(xmlPullParser.nextText());
                        } else if ("tags".equals(xmlPullParser.getName())) {
                            projectInfo.setTags(getTags(xmlPullParser.nextText()));
                        } else if ("entryConfig".equals(xmlPullParser.getName())) {
                            projectInfo.setEntryConfig(getEntryConfig(xmlPullParser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("projectInfo".equals(xmlPullParser.getName())) {
                            // An item joins the list only when its closing tag is reached.
                            projectInfos.add(projectInfo);
                        }
                        break;
                }
                type = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, and the list holds whatever items were finished
            // before the failure.
            Log.e("XmlUtil", e.toString());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return projectInfos;
    }
}
