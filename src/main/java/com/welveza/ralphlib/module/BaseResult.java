package com.welveza.ralphlib.module;

import java.util.List;

/**
 * The back end's answer to a task request: the tasks to carry out and, optionally, an event
 * that asks the app to restart.
 */
public class BaseResult {

    private int code;
    private String msg;
    private List<Task> data;
    private Event event;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Task> getData() {
        return data;
    }

    public void setData(List<Task> data) {
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /** One task: the action type it runs and that action's parameters (JSON). */
    public static class Task {
        private String id;
        private int action;
        private String params;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }
    }

    /** A request to restart the app, with the message to show the user. */
    public static class Event {
        private String type;
        private String msg;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
