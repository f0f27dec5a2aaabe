/*
 * Shows a set of course slide images one at a time, full screen in landscape, starting with the
 * first. The start method passes the image array and title as intent extras. The position field is
 * the index of the page on screen. The touch listener and the two paging methods share it: each
 * method moves it by one and loads that image into the image view. A touch on the left half of the
 * image steps back and one on the right half steps forward, and paging stops at both ends without
 * wrapping.
 */
package io.pelvano.gopro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.pelvano.gopro.R;

public class CoursePreviewActivity extends AppCompatActivity {

    private String pptName;
    private String[] images;
    private ImageView imageView;
    private int position;

    public static void start(Context context, String[] images, String pptName) {
        Intent intent = new Intent(context, CoursePreviewActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("pptName", pptName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_course_preview);
        TextView title = (TextView) findViewById(R.id.tv_title);
        images = getIntent().getStringArrayExtra("images");
        pptName = getIntent().getStringExtra("pptName");

        // A null or empty pptName falls back to the default title text.
        title.setText(TextUtils.isEmpty(pptName) ? "课件预览" : pptName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // With no images, only the title and back button work: imageView stays null and no touch
        // listener is set, so the paging methods are never reached.
        if (images == null || images.length < 1) {
            return;
        }
        imageView = (ImageView) findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(images[0], imageView);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (position < 0 || position >= images.length) {
                    return false;
                }
                // The half width uses integer division, so on a 1000-pixel-wide view a touch at x
                // 499 pages back and one at x 500 pages forward.
                if (event.getX() < v.getWidth() / 2) {
                    onClickLeft();
                } else {
                    onClickRight();
                }
                return false;
            }
        });
    }

    private void onClickLeft() {
        // Stops on the first page: at position 0 nothing changes, while at position 2 the view
        // moves to index 1.
        if (position - 1 < 0) {
            return;
        }
        position--;
        ImageLoader.getInstance().displayImage(images[position], imageView);
        if (position == images.length || position == 0) {
            position = 0;
        }
    }

    private void onClickRight() {
        // Stops on the last page: with 3 images and position 2, 2 + 1 >= 3, so the tap is ignored.
        if (position + 1 >= images.length) {
            return;
        }
        position++;
        ImageLoader.getInstance().displayImage(images[position], imageView);
        if (position == images.length) {
            position = 0;
        }
    }
}
