/*
 * Base activity whose static helper routes a view's clicks through RxBinding, so at most one click
 * per second reaches the given listener.
 */
package com.obleren.schedulelib;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Observer;

public class BaseActivity extends AppCompatActivity {


  public static void preventRepeatedClick(final View view, final View.OnClickListener listener) {
    RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS)//一秒钟之内只取一个点击事件，防抖操作
        .subscribe(new Observer<Object>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // An error is only logged; under Rx rules it also ends the subscription, so no further
            // clicks are delivered.
            Log.e("preventRepeatedClick",  e.getMessage());
          }

          @Override
          public void onNext(Object o) {
            listener.onClick(view);
          }
        });
  }
}
