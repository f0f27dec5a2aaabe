package com.obleren.cloudplugin;

import java.util.Map;

/**
 * What the Flutter pages ask of the app about the signed-in user.
 */
public interface XSLUserInfoPluginInterface {

    /**
     * The user headers the Flutter pages send with their requests.
     */
    Map<String, String> getUserHeader();
}
