package com.welveza.ralphlib;

import com.welveza.ralphlib.eventflow.FlowEnd;
import com.welveza.ralphlib.eventflow.FlowStart;

/**
 * Reports the steps of event flows to the task back end (TaskMan must be initialised).
 */
public class EventFlowMan {

    public static void putEventFlow(FlowStart flowStart) {
        TaskMan.putEventFlow("start", flowStart);
    }

    public static void putEventFlow(FlowEnd flowEnd) {
        TaskMan.putEventFlow("end", flowEnd);
    }
}
