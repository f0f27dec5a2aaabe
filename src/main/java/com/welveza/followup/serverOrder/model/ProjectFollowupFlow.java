/*
 * Groups what one project offers for a follow-up: the patient, a summary list of flows and a list
 * of order inputs. Each setter returns the instance, so the object can be filled in one chained
 * call.
 */
package com.welveza.followup.serverOrder.model;

import java.util.List;

/**
 * 项目的所有可用的流程
 */
public class ProjectFollowupFlow {

    private OrderPatient patient;
    private List<FlowSummary> flowSummaries;
    private List<OrderInput> inputs;

    public OrderPatient getPatient() {
        return patient;
    }

    public ProjectFollowupFlow setPatient(OrderPatient patient) {
        this.patient = patient;
        return this;
    }

    public List<FlowSummary> getFlowSummaries() {
        return flowSummaries;
    }

    public ProjectFollowupFlow setFlowSummaries(List<FlowSummary> flowSummaries) {
        this.flowSummaries = flowSummaries;
        return this;
    }

    public List<OrderInput> getInputs() {
        return inputs;
    }

    public ProjectFollowupFlow setInputs(List<OrderInput> inputs) {
        this.inputs = inputs;
        return this;
    }

    /**
     * Key and display name pair for one flow; its setters also return the instance for chaining.
     */
    public static class FlowSummary {
        private String key;
        private String name;

        public String getKey() {
            return key;
        }

        public FlowSummary setKey(String key) {
            this.key = key;
            return this;
        }

        public String getName() {
            return name;
        }

        public FlowSummary setName(String name) {
            this.name = name;
            return this;
        }
    }
}
