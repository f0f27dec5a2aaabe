// Stand-in for uni-app's (DCloud uniMP) open settings. Plain.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public JSONObject extraData = new JSONObject();
}
