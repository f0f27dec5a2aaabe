/*
 * Wraps a Context so that lookups of the audio service are answered by the application context,
 * while every other system service lookup still goes through the wrapped context.
 */
package com.drarorel.dossier.activity.videoLeakActivity;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioServiceActivityLeak extends  ContextWrapper{

    AudioServiceActivityLeak(Context base) {
        super(base);
    }
    // 包装Context，音频服务改从ApplicationContext获取，避免持有Activity
    public static ContextWrapper preventLeakOf(Context realHolder) {
        return new AudioServiceActivityLeak(realHolder);
    }
    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
