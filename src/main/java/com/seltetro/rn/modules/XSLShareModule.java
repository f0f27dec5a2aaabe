/*
 * React Native bridge module that shares a title, description and link to WeiXin through
 * ShareUtils and the Umeng share classes, and resolves a JavaScript promise. After a connectivity
 * check it shows a loading dialog, loads the image from the "image" URL inside an Observable whose
 * threads are set by RxUtils.applySchedulers, and shares from the subscriber callbacks. A loaded
 * bitmap is attached as a UMImage, and an error still shares without one. Every path that shares
 * closes the dialog first.
 */
package com.seltetro.rn.modules;

import android.graphics.Bitmap;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.RxUtils;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;

import rx.Observable;

public class XSLShareModule extends ReactContextBaseJavaModule {

    /**
     * Name that JavaScript uses to look up this module, returned by getName.
     */
    private static final String NAME = "XSLSharePlugin";

    /**
     * Kept for showing the loading dialog, building the UMImage and finding the current activity
     * to share from.
     */
    private ReactApplicationContext reactContext;

    public XSLShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void shareToWeiXin(ReadableMap map, Promise promise) {

        // With no connection the method shows a toast, rejects the promise and returns, before any
        // loading dialog is opened.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            promise.reject("NO_NETWORK", "No network connection");
            return;
        }

        String imageUrl = map.getString("image");
        String title = map.getString("title");
        String description = map.getString("description");
        String url = map.getString("url");

        ProgressDialogWrapper.showLoading(reactContext);

        // loadImageSync blocks until the download ends, so it runs inside the Observable where
        // RxUtils.applySchedulers sets the thread; the emitted bitmap can be null when loading
        // fails, which the null check below covers.
        Observable.create((Observable.OnSubscribe<Bitmap>) subscriber -> {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
            subscriber.onNext(bitmap);
        }).compose(RxUtils.applySchedulers()).subscribe(bitmap -> {
            ProgressDialogWrapper.dismissLoading();
            // With a null bitmap the share still goes out, just with a null image.
            UMImage image = null;
            if (bitmap != null) {
                image = new UMImage(reactContext, bitmap);
            }
            ShareUtils.doUmengWeiXinShare(reactContext.getCurrentActivity(), title, description, url, image, new ShareListener());
            promise.resolve(null);
        }, error -> {
            // A failed image load does not fail the call: the dialog is closed, the share is sent
            // without an image and the promise resolves, so JavaScript sees the same result as a
            // success.
            ProgressDialogWrapper.dismissLoading();
            ShareUtils.doUmengWeiXinShare(reactContext.getCurrentActivity(), title, description, url, null, new ShareListener());
            promise.resolve(null);
        }, () -> {
            ProgressDialogWrapper.dismissLoading();
            ShareUtils.doUmengWeiXinShare(reactContext.getCurrentActivity(), title, description, url, null, new ShareListener());
        });
    }
}
