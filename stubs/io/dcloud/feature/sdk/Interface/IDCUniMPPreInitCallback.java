// Stand-in for uni-app's (DCloud uniMP) init callback. Plain.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
