package com.obleren.schedulelib.model;

import java.util.List;

/**
 * One page of the schedule list: the items of the asked time span and their total.
 * Times are millisecond timestamps, reminders minutes before the start.
 */
public class ScheduleBean {
    private int total;
    private List<Items> items;

    public int getTotal() {
        return total;
    }

    public List<Items> getItems() {
        return items;
    }

    public static class Items {
        private int id;
        private String content;
        private long startTime;
        private long endTime;
        private List<Integer> reminder;
        private State state;
        private List<Ref> refs;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public List<Integer> getReminder() {
            return reminder;
        }

        public void setReminder(List<Integer> reminder) {
            this.reminder = reminder;
        }

        public State getState() {
            return state;
        }

        public List<Ref> getRefs() {
            return refs;
        }

        /**
         * Equal when what the user edits is equal: content, times and reminders.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Items)) return false;
            Items other = (Items) o;
            return startTime == other.startTime && endTime == other.endTime
                    && same(content, other.content) && same(reminder, other.reminder);
        }

        @Override
        public int hashCode() {
            int h = content == null ? 0 : content.hashCode();
            h = 31 * h + (int) (startTime ^ (startTime >>> 32));
            h = 31 * h + (int) (endTime ^ (endTime >>> 32));
            return 31 * h + (reminder == null || reminder.isEmpty() ? 0 : reminder.hashCode());
        }

        /**
         * Null, "" and an empty list count as the same unset value.
         */
        private static boolean same(Object a, Object b) {
            boolean emptyA = a == null || "".equals(a) || (a instanceof List && ((List) a).isEmpty());
            boolean emptyB = b == null || "".equals(b) || (b instanceof List && ((List) b).isEmpty());
            if (emptyA || emptyB) return emptyA == emptyB;
            return a.equals(b);
        }
    }

    public static class State {
        private boolean editable;
        private boolean deletable;

        public boolean isEditable() {
            return editable;
        }

        public boolean isDeletable() {
            return deletable;
        }
    }

    /**
     * A link of the item to another page; only "button" refs are shown.
     */
    public static class Ref {
        private String actionType;
        private String actionText;
        private String actionUri;

        public String getActionType() {
            return actionType;
        }

        public String getActionText() {
            return actionText;
        }

        public String getActionUri() {
            return actionUri;
        }
    }
}
