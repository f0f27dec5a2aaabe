/*
 * Abstract sink that delivers one JSON message per emit call.
 */
package com.drarorel.dossier.persistentconnection.socketcluster.emiters;

import org.json.JSONObject;

public abstract class MessageEmitter {
    public abstract void emit(JSONObject messageObject);
}
