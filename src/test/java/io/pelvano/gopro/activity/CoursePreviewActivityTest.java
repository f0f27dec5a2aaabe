package io.pelvano.gopro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.pelvano.gopro.R;

@RunWith(RobolectricTestRunner.class)
public class CoursePreviewActivityTest {

    private static void tap(ImageView image, float x) {
        long now = SystemClock.uptimeMillis();
        // the listener leaves the down event unconsumed, so the rest of the gesture never reaches it
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    /** the slide the image view loads (the loader's key adds the target size after an underscore) */
    private static String shown(ImageView image) {
        String key = ImageLoader.getInstance().getLoadingUriForView(image);
        return key.substring(0, key.lastIndexOf('_'));
    }

    @Test
    public void tapsPageThroughTheSlidesWithoutPassingTheEnds() {
        String[] slides = {"file:///slides/1.png", "file:///slides/2.png"};
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        CoursePreviewActivity.start(from, slides, "Lecture 1");
        CoursePreviewActivity preview = Robolectric.buildActivity(CoursePreviewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("Lecture 1", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());

        ImageView image = preview.findViewById(R.id.image);
        image.layout(0, 0, 800, 450);
        assertEquals(slides[0], shown(image));
        tap(image, 600);
        assertEquals(slides[1], shown(image));
        tap(image, 600);
        assertEquals(slides[1], shown(image));
        tap(image, 100);
        assertEquals(slides[0], shown(image));
    }
}
