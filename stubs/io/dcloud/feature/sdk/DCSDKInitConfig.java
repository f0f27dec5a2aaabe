// Stand-in for uni-app's (DCloud uniMP) init settings. Plain.
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {
    public final boolean capsule;

    private DCSDKInitConfig(boolean capsule) {
        this.capsule = capsule;
    }

    public static class Builder {
        private boolean capsule;

        public Builder setCapsule(boolean capsule) {
            this.capsule = capsule;
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(capsule);
        }
    }
}
