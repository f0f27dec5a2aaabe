/*
 * Defines the message objects passed over the event bus, each carrying either an integer type with
 * an optional payload or a string event name. Every nested subclass only forwards to the base
 * constructors and holds its own int type codes, grouped by screen. Receivers can tell messages
 * apart by subclass first and then by getType(). In the shown code the code ranges do not overlap
 * (1 to 6, 22 to 25, 41 to 42, 60 to 63, and 71).
 */
package com.drarorel.dossier.model.EventBusMessage;

public class EventMessage {

    /**
     * The value equals the constant's own name and is meant for the String constructor, not for
     * the int type codes.
     */
    public static final String EVENT_NAME_EDIT_IMAGE_RESULT = "EVENT_NAME_EDIT_IMAGE_RESULT";

    private String eventName;

    /**
     * Stays 0 when the message is built from an event name, and none of the nested type constants
     * uses 0.
     */
    private int type;

    /**
     * Null unless the two-argument constructor or setValue supplies it, and receivers must cast it
     * to whatever the sender put in.
     */
    private Object value;

    public EventMessage(int type) {
        setType(type);
    }

    public EventMessage(int type, Object value) {
        setType(type);
        setValue(value);
    }

    /**
     * A name-based message leaves type at 0 and value at null, so getEventName is the only field a
     * receiver can match on.
     */
    public EventMessage(String eventName) {
        setEventName(eventName);
    }


    public String getEventName() {
        return eventName;
    }

    /**
     * Private, so the event name is fixed once constructed, while type and value keep public
     * setters.
     */
    private void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * ================首页的事件===========================
     */
    public static class IndexActivityEventMessage extends EventMessage {

        /**
         * 因为表单模板下载完成，刷新数据
         */
        public final static int EVENT_INDEX_DOWNLOAD_COMPLETE_REFRESH = 1;

        /**
         * 显示病历列表
         */
        public final static int EVENT_INDEX_SHOW_MEDICAL_RECORD_LIST = 4;

        /**
         * 修改了标签的名称
         */
        public final static int EVENT_INDEX_TAG_NAME_CHANGED = 5;

        /**
         * 提示消息
         */
        public final static int EVENT_INDEX_SHOW_TOAST = 6;

        public IndexActivityEventMessage(int type) {
            super(type);
        }

        /**
         * Among the nested classes only this one has a payload constructor, and the others get a
         * value only through setValue after construction.
         */
        public IndexActivityEventMessage(int type, Object value) {
            super(type, value);
        }
    }

    /**
     * ================首页主的事件===========================
     */
    public static class MainTabEventMessage extends EventMessage {

        /**
         * 切换Fragment
         */
        public final static int EVENT_MAIN_TAB_SWITCH_FRAGMENT = 22;

        /**
         * 退出系统
         */
        public final static int EVENT_MAIN_TAB_LOG_OUT = 23;

        /**
         * 智能助手发来消息
         */
        public final static int EVENT_MAIN_TAB_FEEDBACK_ADD_MESSAGE = 25;


        /**
         * Only a type can be given here, so getValue returns null unless setValue is called
         * afterwards.
         */
        public MainTabEventMessage(int type) {
            super(type);
        }
    }

    /**
     * ================管理模板字段的事件===========================
     */
    public static class ManageTemplateFieldEventMessage extends EventMessage {

        /**
         * 上传成功
         */
        public final static int EVENT_TEMPLATE_FIELD_UPLOAD_SUCCESS = 41;

        /**
         * 上传失败
         */
        public final static int EVENT_TEMPLATE_FIELD_UPLOAD_FAILED = 42;


        public ManageTemplateFieldEventMessage(int type) {
            super(type);
        }
    }


    /**
     * ================病历详情的事件===========================
     */
    public static class MedicalRecordDetailEventMessage extends EventMessage {

        /**
         * 编辑了表头事件
         */
        public final static int EDIT_HEAD = 60;


        /**
         * 编辑列表事件
         */
        public final static int EDIT_NOTE_LIST = 61;

        /**
         * 上传成功
         */
        public final static int RECORD_UPLOADED = 62;

        /**
         * 表单更新
         */
        public final static int RECORD_UPDATE_FORM = 63;


        public MedicalRecordDetailEventMessage(int type) {
            super(type);
        }
    }

    /**
     * ==================编辑患者小记事件========================
     */
    public static class EditPatientNoteEventMessage extends EventMessage {

        /**
         * 数据发生改变
         */
        public final static int PATIENT_NOTE_DATA_CHANGED = 71;


        public EditPatientNoteEventMessage(int type) {
            super(type);
        }
    }
}
