package com.welveza.minions.wrapper;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * A React Native screen. The intent names the component (REACT_NATIVE_COMPONENT), its bundle in
 * assets (REACT_NATIVE_MODULE) and its initial props (REACT_NATIVE_LAUNCH_OPTIONS); the packages
 * are those given to XslReactNativeInitializer before the start.
 */
public class XslReactNativeActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    public static final String REACT_NATIVE_COMPONENT = "REACT_NATIVE_COMPONENT";
    public static final String REACT_NATIVE_MODULE = "REACT_NATIVE_MODULE";
    public static final String REACT_NATIVE_LAUNCH_OPTIONS = "REACT_NATIVE_LAUNCH_OPTIONS";

    private XslReactNativeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = (XslReactNativeFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (fragment == null) {
            Intent intent = getIntent();
            fragment = XslReactNativeFragment.newInstance(intent.getStringExtra(REACT_NATIVE_COMPONENT),
                    intent.getStringExtra(REACT_NATIVE_MODULE), intent.getBundleExtra(REACT_NATIVE_LAUNCH_OPTIONS),
                    XslReactNativeInitializer.getPackages(), false);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.getReactHost() != null && fragment.getReactHost().hasInstance()) {
            fragment.getReactHost().getReactInstanceManager().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null && fragment.getReactHost() != null && fragment.getReactHost().hasInstance()) {
            fragment.getReactHost().getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
