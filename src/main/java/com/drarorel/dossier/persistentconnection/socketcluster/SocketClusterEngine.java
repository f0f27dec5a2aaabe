/*
 * Keeps one engine, created the first time getInstance runs: the nested holder class loads only
 * then, and JVM class-loading rules make that creation thread-safe. The engine owns a
 * GroupEmitter, referenced as a MessageEmitter.
 */
package com.drarorel.dossier.persistentconnection.socketcluster;

import com.drarorel.dossier.persistentconnection.socketcluster.emiters.GroupEmitter;
import com.drarorel.dossier.persistentconnection.socketcluster.emiters.MessageEmitter;

public class SocketClusterEngine {
    private static final String TAG = "SocketClusterEngine";
    private MessageEmitter groupEmitter = new GroupEmitter();

    private SocketClusterEngine() {
    }


    private static class InstanceHolder {
        public static final SocketClusterEngine ENGINE = new SocketClusterEngine();
    }

    public static SocketClusterEngine getInstance() {
        return InstanceHolder.ENGINE;
    }

    public void connect() {
    }

    public void reConnect() {
    }

    public void subscribe() {
    }


}
