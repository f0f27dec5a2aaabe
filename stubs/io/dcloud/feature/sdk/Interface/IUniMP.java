// Stand-in for a running uni-app mini program (DCloud uniMP). Plain.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    boolean closeUniMP();
}
