/*
 * Shows a list of image URLs in a full-screen swipeable pager with a page counter, then returns
 * the list to the caller on exit. Callers start it through one of three go() helpers, which pass
 * either plain extras (urls, index, showMenu, modify) or a single EditImage. onCreate reads these
 * extras, and when an EditImage is present it supplies the URLs and start index instead. The index
 * field follows the visible page and is shared by the counter, the edit bar and onActivityResult.
 * onActivityResult swaps the current URL for a local file and closes the screen through goFinish.
 */
package com.welveza.followup.commonActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.domain.EditImage;
import com.welveza.followup.HistoryImageView;
import com.welveza.followup.R;
import com.welveza.followup.common.BaseActivity;
import com.obleren.xDesign.customview.HackyViewPager;

import java.util.ArrayList;

public class BrowseImageActivity extends BaseActivity {
    public static final String EXTRA_KEY_EDIT_IMAGE = "editImage";
    public static final int REQUEST_EDITIMG_CODE = 100;
    /**
     * Replaced in onCreate by the list from the intent or the EditImage, so it can be null when
     * neither supplies one; initView and the adapter count null as zero images.
     */
    private ArrayList<String> imgUrls = new ArrayList<>();
    private HackyViewPager viewPager;
    private ImageViewPagerAdapter adapter;
    private TextView indicator;
    /**
     * Position of the visible page: it starts from the extra or the EditImage and is updated in
     * onPageSelected.
     */
    private int index;
    private boolean isMenuOpen;
    private ViewGroup toolbar;
    private ImageView closeButton;
    private Context context;
    private ImageView menu;
    /**
     * Defaults to true, is read from the "showMenu" extra, and is forced to false in edit mode by
     * initView.
     */
    private boolean shouldShowMenu = true;
    private boolean modify;
    private RelativeLayout editBar;
    private EditImage editImage;

    /**
     * Plain launch with no result expected; "modify" is not set here, so onCreate reads it as
     * false.
     */
    public static void go(Context context, ArrayList<String> urls, int index, boolean shouldShowMenu) {
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        intent.putExtra("showMenu", shouldShowMenu);
        context.startActivity(intent);
    }

    /**
     * The EditImage travels as a Serializable extra and later supplies both the URL list and the
     * start index.
     */
    public static void go(Context context, EditImage editImage) {
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putExtra(EXTRA_KEY_EDIT_IMAGE, editImage);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity to call startActivityForResult; the caller gets its result under
     * REQUEST_EDITIMG_CODE, with the "urls" list put by goFinish.
     */
    public static void go(Activity context, ArrayList<String> urls, int index, boolean shouldShowMenu, boolean modify) {
        Intent intent = new Intent(context, BrowseImageActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        intent.putExtra("showMenu", shouldShowMenu);
        intent.putExtra("modify", modify);
        context.startActivityForResult(intent, REQUEST_EDITIMG_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(Color.BLACK);
        context = this;
        setContentView(R.layout.fu_browse_image_view_pager);
        // Read before the URLs and index, because getImageUrls and getIndex both branch on whether
        // it is null.
        editImage = (EditImage) getIntent().getSerializableExtra(EXTRA_KEY_EDIT_IMAGE);
        imgUrls = getImageUrls();
        index = getIndex();
        shouldShowMenu = getIntent().getBooleanExtra("showMenu", true);
        modify = getIntent().getBooleanExtra("modify", false);
        initView();
        initListener();
    }

    private int getIndex() {
        if (editImage == null) {
            return getIntent().getIntExtra("index", 0);
        }
        return editImage.getIndex();
    }

    private ArrayList<String> getImageUrls() {
        if (editImage == null) {
            return getIntent().getStringArrayListExtra("urls");
        }
        return editImage.getImageUrls();
    }

    private void initView() {
        viewPager = findViewById(R.id.browse_image_view_pager);
        toolbar = findViewById(R.id.browse_image_toolbar);
        editBar = findViewById(R.id.browse_image_edit_bar);
        // Edit mode shows the edit bar and hides the menu, whatever the "showMenu" extra said.
        if (editImage != null) {
            editBar.setVisibility(View.VISIBLE);
            shouldShowMenu = false;
        }
        menu = findViewById(R.id.menu);
        if (!shouldShowMenu) {
            menu.setVisibility(View.GONE);
        }
        closeButton = findViewById(R.id.close);
        FrameLayout frameLayout = findViewById(R.id.parent_layout);
        adapter = new ImageViewPagerAdapter(imgUrls);
        viewPager.setAdapter(adapter);
        // The adapter is set first so the pager knows the page count. The counter is one-based:
        // index 2 with 5 URLs shows "3/5".
        viewPager.setCurrentItem(index);
        indicator = findViewById(R.id.browse_image_indicator);
        indicator.setText((index + 1) + "/" + (imgUrls != null ? imgUrls.size() : 0));
    }

    private void initListener() {
        closeButton.setOnClickListener(view -> {
            goFinish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        menu.setOnClickListener(view -> {
            toggleMenu();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                // Moving to another page resets the menu flag, so a new page always starts with it
                // closed.
                if (isMenuOpen) {
                    isMenuOpen = false;
                }
                indicator.setText((position + 1) + "/" + imgUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        editBar.setOnClickListener(view -> {
            String url = imgUrls.get(index);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Only flips the flag; no view changes here.
     */
    private void toggleMenu() {
        if (isMenuOpen) {
            isMenuOpen = false;
        } else {
            isMenuOpen = true;
        }
    }


    /**
     * Runs when any page image is tapped. Hiding hides all three views. Showing brings back the
     * menu only if shouldShowMenu and the edit bar only with an EditImage, so initView's rules
     * still hold.
     */
    private void toggleImageDescription() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            if (shouldShowMenu) {
                menu.setVisibility(View.VISIBLE);
            }
            if (editImage != null) {
                editBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new HistoryImageView for each position without reusing views. The view itself is
     * the key object, which is why isViewFromObject compares identity.
     */
    private class ImageViewPagerAdapter extends PagerAdapter {

        private ArrayList<String> mUrls;

        public ImageViewPagerAdapter(ArrayList<String> urls) {
            mUrls = urls;
        }

        @Override
        public int getCount() {
            if (mUrls == null) {
                return 0;
            }
            return mUrls.size();
        }

        public String getItem(int index) {
            return mUrls.get(index);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HistoryImageView icon = new HistoryImageView(container.getContext());
            // The tap callback ignores its arguments and only toggles the overlay views.
            icon.setImage(getItem(position), (v, x, y) -> toggleImageDescription());
            container.addView(icon, 0);
            return icon;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    private void goFinish() {
        // Reached from the close button, the back key and a handled edit result, so every one of
        // these exits sets a result first.
        Intent i = new Intent();
        i.putExtra("urls", imgUrls);
        // The caller gets back the list under "urls", including any
        // image replaced in onActivityResult.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the screen, and it goes through goFinish so the result is
        // set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goFinish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 1000 is handled; all others go straight to
        // super.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            Bundle bundle = data.getExtras();
            String filename = bundle.getString("extra_key_mosaic_image_url");
            imgUrls.set(index, "file://" + filename);
            // A fresh adapter rebuilds every page so the replaced image is loaded, and the
            // position is then restored before the screen finishes.
            adapter = new ImageViewPagerAdapter(imgUrls);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
            goFinish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
