package com.welveza.minions.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one React Native component of a bundle shipped in the app's assets. Its React host holds
 * React Native's core package plus the given packages; the host's instance follows the hosting
 * activity's resume, pause and destroy.
 */
public class XslReactNativeFragment extends Fragment {

    private static final String ARG_COMPONENT = "component";
    private static final String ARG_BUNDLE_ASSET = "bundleAsset";
    private static final String ARG_LAUNCH_OPTIONS = "launchOptions";
    private static final String ARG_DEVELOPER_SUPPORT = "developerSupport";

    private List<ReactPackage> packages;
    private ReactNativeHost reactHost;
    private ReactRootView rootView;

    /**
     * @param componentName       the component the bundle registers
     * @param bundleAssetName     the bundle's file in assets, e.g. "cooperation.android.bundle"
     * @param launchOptions       the component's initial props
     * @param packages            native packages the bundle uses
     * @param useDeveloperSupport true: load from the development server with React's dev tools
     */
    public static XslReactNativeFragment newInstance(String componentName, String bundleAssetName, Bundle launchOptions,
                                                     List<ReactPackage> packages, boolean useDeveloperSupport) {
        XslReactNativeFragment fragment = new XslReactNativeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMPONENT, componentName);
        args.putString(ARG_BUNDLE_ASSET, bundleAssetName);
        args.putBundle(ARG_LAUNCH_OPTIONS, launchOptions);
        args.putBoolean(ARG_DEVELOPER_SUPPORT, useDeveloperSupport);
        fragment.setArguments(args);
        fragment.packages = packages;
        return fragment;
    }

    public ReactNativeHost getReactHost() {
        return reactHost;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XslReactNativeInitializer.initSoLoader(requireContext());
        Bundle args = requireArguments();
        List<ReactPackage> screenPackages = new ArrayList<>();
        screenPackages.add(new MainReactPackage());
        List<ReactPackage> given = packages != null ? packages : XslReactNativeInitializer.getPackages();
        for (ReactPackage reactPackage : given) {
            if (!XslReactNativeInitializer.containsClass(screenPackages, reactPackage.getClass())) {
                screenPackages.add(reactPackage);
            }
        }
        String bundleAssetName = args.getString(ARG_BUNDLE_ASSET);
        boolean useDeveloperSupport = args.getBoolean(ARG_DEVELOPER_SUPPORT);
        reactHost = new ReactNativeHost(requireActivity().getApplication()) {
            @Override
            public boolean getUseDeveloperSupport() {
                return useDeveloperSupport;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return screenPackages;
            }

            @Override
            protected String getBundleAssetName() {
                return bundleAssetName;
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = new ReactRootView(requireContext());
        Bundle args = requireArguments();
        rootView.startReactApplication(reactHost.getReactInstanceManager(),
                args.getString(ARG_COMPONENT), args.getBundle(ARG_LAUNCH_OPTIONS));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = requireActivity();
        DefaultHardwareBackBtnHandler backHandler = activity instanceof DefaultHardwareBackBtnHandler
                ? (DefaultHardwareBackBtnHandler) activity : activity::finish;
        reactHost.getReactInstanceManager().onHostResume(activity, backHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (reactHost.hasInstance()) {
            reactHost.getReactInstanceManager().onHostPause(requireActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }
        if (reactHost.hasInstance()) {
            reactHost.getReactInstanceManager().onHostDestroy(getActivity());
            reactHost.clear();
        }
    }
}
