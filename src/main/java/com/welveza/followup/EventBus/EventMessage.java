/*
 * Bus message keyed either by an int type code or by a string event name, with an optional
 * payload; nested subclasses group the type codes for image viewing and for the follow-up
 * persistent connection.
 */
package com.welveza.followup.EventBus;

public class EventMessage
{
    /**
     * Type code; stays 0 when the message is built from an event name.
     */
    private int type;

    /**
     * Set only by the name constructor, and its private setter keeps it fixed afterwards; null for
     * type-coded messages.
     */
    private String eventName;

    // 具体数据信息
    private Object value;

    public static final String EVENT_NAME_EDIT_IMAGE_RESULT = "EVENT_NAME_EDIT_IMAGE_RESULT";

    public EventMessage(int type)
    {
        setType(type);
    }

    public EventMessage(int type, Object value)
    {
        setType(type);
        setValue(value);
    }

    public EventMessage(String eventName)
    {
        setEventName(eventName);
    }

    public String getEventName()
    {
        return eventName;
    }

    private void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Type codes 11 to 13 for image viewing; its only constructor takes no payload, so value stays
     * null.
     */
    public static class ViewImageEventMessage extends EventMessage
    {
        public static final int EVENT_VIEW_IMAGE_HIDE_HINT = 11;
        public static final int EVENT_VIEW_IMAGE_LOAD_SUCCESS = 12;
        public static final int EVENT_VIEW_IMAGE_LOAD_FAILED = 13;

        public ViewImageEventMessage(int type)
        {
            super(type);
        }
    }

    /**
     * Codes 51 and 53 to 57 differ from the image codes, so a handler can switch on getType alone.
     */
    public static class FollowupPersistentConnectionEventMessage extends EventMessage
    {
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_ADD_MESSAGE = 51;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_ADD_SERVICE_MESSAGE = 54;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_DELETE_PATIENT = 53;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_UPDATE_PATIENT = 55;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_NET_CHANGE = 56;
        public static final int FOLLOWUP_PERSISTENT_CONNECTION_EVENT_ADD_GROUP_MESSAGE = 57;

        public FollowupPersistentConnectionEventMessage(int type)
        {
            super(type);
        }

        public FollowupPersistentConnectionEventMessage(int type, Object value)
        {
            super(type, value);
        }
    }
}
