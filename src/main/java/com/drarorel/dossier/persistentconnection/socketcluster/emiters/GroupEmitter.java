/*
 * Forwards each JSON message to the JavaScript side as a cooperationReceiveData event carrying the
 * message's string form, after logging it under the socketcluster tag.
 */
package com.drarorel.dossier.persistentconnection.socketcluster.emiters;

import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.obleren.kit.modules.XslRnEventModule;

import org.json.JSONObject;

public class GroupEmitter extends MessageEmitter {

    @Override
    public void emit(JSONObject messageObject) {
        Log.d("socketcluster", "emit to group: " + messageObject.toString());
        XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(), "cooperationReceiveData", messageObject.toString());
    }
}
