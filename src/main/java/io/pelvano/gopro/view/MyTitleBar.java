/*
 * A composite title bar. The two-argument constructor inflates layout_title_bar into the bar and
 * keeps its centre text and two image buttons. The setters change that text and the button images.
 * setOnclickListener sends left and right taps to a single OnClickListener and reports each click
 * to Sensors Data tracking.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.pelvano.gopro.R;

public class MyTitleBar extends LinearLayout {
  private TextView title;
  private ImageView leftButton;
  private ImageView rightButton;

  public MyTitleBar(Context context) {
    super(context);
  }
  public MyTitleBar(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.layout_title_bar, this);
    title = findViewById(R.id.center_tv);
    leftButton = findViewById(R.id.back_btn);
    rightButton = findViewById(R.id.right_btn);
  }

  public void setTitle(int resId) {
    title.setText(resId);
  }

  public void setTitle(String string) {
    title.setText(string);
  }

  public void setLeftButton(int resId) {
    leftButton.setImageResource(resId);
  }

  public void setRightButton(int resId) {
    rightButton.setImageResource(resId);
  }

  /**
   * Each call replaces the handlers on both buttons, so the last listener set receives every tap.
   */
  public void setOnclickListener(MyTitleBar.OnClickListener onclickListener) {
    leftButton.setOnClickListener((view) -> {
      onclickListener.left();
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
    rightButton.setOnClickListener((view) -> {
      onclickListener.right();
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
  }

  /**
   * There is one callback per button, so one listener object serves both sides of the bar.
   */
  public interface OnClickListener {
    void left();
    void right();
  }
}
