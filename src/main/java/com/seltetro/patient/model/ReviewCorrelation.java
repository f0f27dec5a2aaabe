package com.seltetro.patient.model;

/**
 * The correlation of a live replay: whether it has been reviewed, and the correlated item.
 */
public class ReviewCorrelation {
    private boolean reviewed;
    private CorrelationBean correlation;

    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public CorrelationBean getCorrelation() {
        return correlation;
    }

    public void setCorrelation(CorrelationBean correlation) {
        this.correlation = correlation;
    }

}
