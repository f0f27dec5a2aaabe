/*
 * Exposes ReactVoiceRecordView to React Native under the name XSLRNAudioRecordView. It builds one
 * view per JS element, registers the onFinish and onCancel direct events that the view emits, and
 * maps the boolean reload prop onto the view's reload method.
 */
package com.seltetro.rn.component.manager;

import android.view.View;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.seltetro.rn.component.view.ReactVoiceRecordView;

import java.util.Map;

import javax.annotation.Nullable;

public class VoiceRecordManager extends SimpleViewManager {
    public static final String REACT_CLASS = "XSLRNAudioRecordView";


    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new ReactVoiceRecordView(reactContext);
    }

    @Override
    public void updateExtraData(View root, Object extraData) {
        super.updateExtraData(root, extraData);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each entry links a native event name to the JS prop that receives it, so the view's
        // receiveEvent calls with "onFinish" or "onCancel" reach the element's handler of the same
        // name.
        return MapBuilder.<String, Object>builder()
                .put("onFinish", MapBuilder.of("registrationName", "onFinish"))
                .put("onCancel", MapBuilder.of("registrationName", "onCancel"))
                .build();
    }

    @ReactProp(name = "reload", defaultBoolean = false)
    public void reload(ReactVoiceRecordView view,boolean reload){
        // Only a true value resets the view; false is ignored, so JS has to change the prop back
        // to true to reset it again.
        if(reload){
            view.reload();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
