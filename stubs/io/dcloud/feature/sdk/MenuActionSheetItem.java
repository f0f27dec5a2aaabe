// Stand-in for an entry of uni-app's (DCloud uniMP) capsule menu. Plain.
package io.dcloud.feature.sdk;

public class MenuActionSheetItem {
    public final String title;
    public final String id;

    public MenuActionSheetItem(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
