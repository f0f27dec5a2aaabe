// Stand-in for uni-app's JS callback (DCloud uniapp). Plain.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
