/*
 * Handles push-host URIs: /badge sets the badge number through BadgeUtils, and /click rebuilds a
 * push message from the URI's query and hands it to PushNavigation. Other paths do nothing.
 */
package com.seltetro.cooperation.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.welveza.push.BadgeUtils;
import com.welveza.push.PushNavigation;
import com.welveza.push.model.PushMessage;
import com.obleren.xDesign.scheme.SchemeAction;

import java.util.Set;

public class PushSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "push";
    public static final String URI_PATH_CLICK = "/click";
    public static final String URI_PATH_BADGE = "/badge";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_BADGE.equals(path)) {
            String count = uri.getQueryParameter("count");
            // count is parsed as a decimal int before it reaches BadgeUtils.
            BadgeUtils.setHWBadgeNum(context, Integer.parseInt(count));
        } else if (URI_PATH_CLICK.equals(path)) {
            // Every query parameter becomes a string property of a JSON object, so ?type=a&id=5
            // yields {"type":"a","id":"5"}. For a repeated name, getQueryParameter returns only
            // the first value.
            Set<String> names = uri.getQueryParameterNames();

            JsonObject content = new JsonObject();
            for (String name : names) {
                content.addProperty(name, uri.getQueryParameter(name));
            }
            PushMessage pushMessage = new PushMessage();
            pushMessage.setContent(content.toString());

            PushNavigation.doNavigation(context, pushMessage);
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
