/*
 * A RelativeLayout that hosts a small floating CameraView in a chosen corner and lets the user
 * drag it with ViewDragHelper. cameraLocation picks the corner, and 0 means no camera. showCamera
 * creates and attaches the view on first use and then opens the camera, and pauseCamera releases
 * it. Touch events go to the drag helper. When a drag ends, the distance from the anchor corner is
 * stored, and onLayout re-adds it after every layout pass so the window stays where it was
 * dropped. setCameraSize can set isCameraFull, which stops that offset from being applied.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.obleren.base.utils.ScreenUtil;

public class CourseView  extends RelativeLayout{

    private CameraView cameraView;
    //0：不显示，1：左上角，2：左下角，3：右下角，4：右上角
    private int cameraLocation = 0;
    /**
     * True between showCamera and pauseCamera; it keeps the camera from being opened or released
     * twice.
     */
    private boolean cameraIsShowing;
    /**
     * When true, tryCaptureView refuses every drag and the preview stays in its corner.
     */
    private boolean fixCameraPosition = false;

    public CourseView(Context context) {
        this(context, null);
    }

    public CourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCameraLocation(int cameraLocation){
        this.cameraLocation = cameraLocation;
    }

    public void setFixCameraPosition(boolean fixCameraPosition){
        this.fixCameraPosition = fixCameraPosition;
    }

    public void showCamera(){
        // Nothing happens when no corner is set or the camera is already open.
        if(cameraLocation!=0 && !cameraIsShowing) {
            // The view is built once at 100x75 dp. Corner rules are applied only here, so later
            // calls reuse the first placement. A non-zero value outside 1-4 adds no rule, and
            // RelativeLayout then puts the view at the top left.
            if (cameraView == null) {
                cameraView = new CameraView(getContext());
                cameraView.getLayoutParams();
                //设置预览图位置
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 100), ScreenUtil.dip2px(getContext(), 75));
                if (1 == cameraLocation) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (2 == cameraLocation) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if (4 == cameraLocation) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (3 == cameraLocation) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                cameraView.setLayoutParams(params);
                addView(cameraView);
                cameraView.setTag("cameraView");
            }
            // If the texture surface is not ready yet, this returns at once and the camera opens
            // later from onSurfaceTextureAvailable.
            cameraView.onResume();
            cameraIsShowing = true;
        }
    }

    public CameraView getCameraView(){
        return cameraView;
    }

    public void pauseCamera(){
        if(cameraIsShowing){
            cameraView.onPause();
            cameraIsShowing = false;
        }
    }

    public void setCameraSize(int width, int height, boolean isCameraFull){
        if(cameraView!=null) {
            // The full-size flag is recorded only when the preview exists; when it is true,
            // onLayout leaves the view at its anchored corner.
            this.isCameraFull = isCameraFull;
            Log.d("cameraViewLocation","mVdhXOffset:"+mVdhXOffset+" mVdhYOffset:"+mVdhYOffset);
            RelativeLayout.LayoutParams params = (LayoutParams) cameraView.getLayoutParams();
            params.width = width;
            params.height = height;
            cameraView.setLayoutParams(params);
        }
    }

    public void switchCameraFace(){
        if(cameraView != null){
            cameraView.switchCameraFace();
        }
    }

    private int mVdhXOffset;
    private int mVdhYOffset;

    private ViewDragHelper viewDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // 如果固定了小窗口的位置，则不允许拖动
            if(fixCameraPosition){
                return false;
            }else if (child == cameraView) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // This keeps the child inside the parent horizontally. For example, with a parent 1080
            // wide and a child 300 wide, left may range from 0 to 780, so -20 becomes 0 and 900
            // becomes 780.
            return Math.min(getWidth() - child.getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // This is the same clamp vertically, between 0 and the parent height minus the child
            // height.
            return Math.min(Math.max(top, 0), getHeight() - child.getHeight());
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper take over a drag that starts on the preview, even
            // though the preview handles clicks for focus.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The drop position is saved relative to the anchor corner so that later layout passes
            // can restore it.
            mVdhXOffset = getMVdhXOffset();
            mVdhYOffset = getMVdhYOffset();
        }
    });
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether a gesture becomes a drag of the preview; if it does, the
        // children stop getting the events.
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // Returning true keeps the move and up events of the gesture coming to the helper.
        return true;
    }

    private boolean isCameraFull;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // super.onLayout returns the preview to its corner on each pass, and the saved offset is
        // then added back. Two zero offsets mean the view was never moved.
        if(!isCameraFull && (mVdhXOffset != 0 || mVdhYOffset != 0)){
            cameraView.offsetLeftAndRight(mVdhXOffset);
            cameraView.offsetTopAndBottom(mVdhYOffset);
        }
    }

    /**
     * Left corners (1 and 2) use the left edge. Right corners use right edge minus parent width,
     * which is zero or negative. For example, in a 1080-wide parent a view dropped with its right
     * edge at 900 gives -180.
     */
    private int getMVdhXOffset(){
        int mVdhXOffset;
        if (1 == cameraLocation || 2 == cameraLocation) {
            mVdhXOffset = cameraView.getLeft();
        } else {
            mVdhXOffset = cameraView.getRight() - getWidth();
        }
        return mVdhXOffset;
    }

    private int getMVdhYOffset(){
        int mVdhYOffset;
        // Top corners (1 and 4) use the top edge. Bottom corners use bottom edge minus parent
        // height, which is zero or negative.
        if (1 == cameraLocation || 4 == cameraLocation) {
            mVdhYOffset = cameraView.getTop();
        } else {
            mVdhYOffset = cameraView.getBottom() - getHeight();
        }
        return mVdhYOffset;
    }
}
