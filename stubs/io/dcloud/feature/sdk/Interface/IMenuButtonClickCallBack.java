// Stand-in for uni-app's (DCloud uniMP) capsule menu callback. Plain.
package io.dcloud.feature.sdk.Interface;

public interface IMenuButtonClickCallBack {
    void onClick(String itemId);
}
