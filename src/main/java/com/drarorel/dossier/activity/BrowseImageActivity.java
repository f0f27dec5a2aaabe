package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.helpers.DynamicMenuHelper;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.DynamicMenuItem;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.domain.EditImage;
import com.welveza.followup.HistoryImageView;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.xDesign.customview.HackyViewPager;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;

/**
 * Full-screen pager over image URLs, taken from either the url extras or an EditImage. Closing
 * returns the current list as the result.
 */
public class BrowseImageActivity extends BaseActivity{
	
	public static final int REQUEST_EDITIMG_CODE = 100;

	public static final String EXTRA_KEY_EDIT_IMAGE = "editImage";

	private ImageViewPagerAdapter adapter;
	private HackyViewPager viewPager;
	private ArrayList<String> imgUrls = new ArrayList<String>();
	private ViewGroup toolbar;
	private int index;
	private TextView indicator;
	private ImageView closeButton;
	private ImageView menu;
	private boolean isMenuOpen;
	private Context context;
	/** 是否显示菜单 **/
	private boolean shouldShowMenu = true;
	private RelativeLayout editBar;
	private EditImage editImage;
	private boolean modify;
	private DynamicMenuHelper menuHelper;
	
	public static void go(final Context context, ArrayList<String> imgUrls, final int index, boolean showmenu) {
		Intent intent = new Intent(context, BrowseImageActivity.class);
		intent.putStringArrayListExtra("urls", imgUrls);
		intent.putExtra("index", index);
		intent.putExtra("showMenu", showmenu);
		context.startActivity(intent);
	}

	public static void go(final Context context, EditImage editImage) {
		Intent intent = new Intent(context, BrowseImageActivity.class);
		intent.putExtra(EXTRA_KEY_EDIT_IMAGE, editImage);
		context.startActivity(intent);
	}
	
	/**
	 * Only this entry starts for a result, with REQUEST_EDITIMG_CODE. The other two entries start
	 * the activity without one.
	 */
	public static void go(final Activity activity, ArrayList<String> imgUrls, final int index, boolean showmenu, boolean modify) {
	    Intent intent = new Intent(activity, BrowseImageActivity.class);
	    intent.putStringArrayListExtra("urls", imgUrls);
	    intent.putExtra("index", index);
	    intent.putExtra("showMenu", showmenu);
	    intent.putExtra("modify", modify);
	    activity.startActivityForResult(intent, REQUEST_EDITIMG_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.browse_image_view_pager);
		// When an EditImage is passed, its URLs and index replace the "urls" and "index" extras.
		// It also shows the edit bar and hides the menu in initView.
		editImage = (EditImage) getIntent().getSerializableExtra(EXTRA_KEY_EDIT_IMAGE);
		imgUrls = getImageUrls();
		index = getIndex();
		shouldShowMenu = getIntent().getBooleanExtra("showMenu", true);
		modify = getIntent().getBooleanExtra("modify", false);
		initView();
		initListener();
	}

	private int getIndex() {
		return editImage == null ? getIntent().getIntExtra("index", 0) : editImage.getIndex();
	}

	private ArrayList<String> getImageUrls() {
		return editImage == null ? getIntent().getStringArrayListExtra("urls") : editImage.getImageUrls();
	}

	private void initView(){
		viewPager = (HackyViewPager) findViewById(R.id.browse_image_view_pager);
		toolbar = (ViewGroup) findViewById(R.id.browse_image_toolbar);
		editBar = (RelativeLayout) findViewById(R.id.browse_image_edit_bar);
		if (editImage != null) {
			editBar.setVisibility(View.VISIBLE);
			shouldShowMenu = false;
		}
		menu = (ImageView) findViewById(com.obleren.R.id.menu);
		if (!shouldShowMenu) {
			menu.setVisibility(View.GONE);
		}
		closeButton = (ImageView) findViewById(com.obleren.R.id.close);
		FrameLayout parentLayout = findViewById(R.id.parent_layout);
		menuHelper = new DynamicMenuHelper(context, parentLayout);
		adapter = new ImageViewPagerAdapter(imgUrls);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		indicator = (TextView) findViewById(R.id.browse_image_indicator);
		// The position is shown 1-based. Index 2 of 5 images reads "3/5", and a null list reads
		// "1/0".
		indicator.setText((index+1) + "/" + (imgUrls != null ? imgUrls.size() : 0));

		refreshMenu();
	}
	
	private void initListener(){
		closeButton.setOnClickListener(v -> {
            goFinish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
		menu.setOnClickListener(v -> {
            toggleMenu();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;

				// An open menu is closed on a page change, because its actions act on the visible
				// page.
				if (isMenuOpen) {
					menuHelper.endClosedMenuAnimation();
					isMenuOpen = false;
				}
				indicator.setText((position + 1) + "/" + imgUrls.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		editBar.setOnClickListener(v -> {
            DrawImageActivity.start(BrowseImageActivity.this, imgUrls.get(index));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
	}

	private void toggleMenu() {
		if (isMenuOpen) {
			menuHelper.endClosedMenuAnimation();
			isMenuOpen = false;
		} else {
			menuHelper.startOpenMenuAnimator();
			isMenuOpen = true;
		}
	}

	private void refreshMenu() {
		isMenuOpen = false;
		menuHelper.clearItems();
		menuHelper.addItem(new DynamicMenuItem(
				getString(R.string.save_to_album),
				R.drawable.photo_download_btn_nor,
				false,
                v -> {
                    toggleMenu();
                    // Save uses the pager's current item, while edit uses index. onPageSelected
                    // keeps the two equal.
                    String str = adapter.getItem(viewPager.getCurrentItem());
                    if(StringUtils.isNotBlank(str)) {
						// The path is resolved on the UI thread, before the storage permission is
						// asked for.
						String realFilePath = findRealPath(str);
						XPermissionUtils.checkAndRequestStoragePermission(
								BrowseImageActivity.this,
								new XPermissionUtils.XPermissionCallback() {
									@Override
									public void onGranted() {
										addToAlbum(realFilePath);
									}

									@Override
									public void onDenied() {
										ToastWrapper.faile(R.string.common_save_fail);
									}
								});
                    } else {
                        ToastWrapper.faile(R.string.common_save_fail);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }));

		if (modify) {
			menuHelper.addItem(new DynamicMenuItem(
					getString(R.string.common_edit),
					R.drawable.edit_image_icon,
					false,
                    v -> {
                        menuHelper.endClosedMenuAnimation();
                        isMenuOpen = false;
                        DrawImageActivity.startByImageUri(BrowseImageActivity.this, imgUrls.get(index));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }));
		}
	}

	private String findRealPath(String str) {
		String realFilePath;
		// Lookup order: the string as a local file, then its renamed local copy converted to the
		// default extension, then the image loader's disk cache.
		if(FileUtils.fileExists(str)) {
			realFilePath = str;
		}else if(FileUtils.fileExists(ImageUtil.serverToLocalRename(str))) {
			realFilePath = ImageUtil.convertToDefaultExtensionForXSL(ImageUtil.serverToLocalRename(str)).getPath();
		}else{
			realFilePath = XSLImageLoader.getInstance().getCacheFromDisk(str).getAbsolutePath();
		}
		return realFilePath;
	}

	final void addToAlbum(final String imageUrl){
		new AsyncTask<String,Void,Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressDialogWrapper.showLoading(BrowseImageActivity.this, getString(R.string.on_saving));
			}
			@Override
			protected Boolean doInBackground(String... params) {
				// Only the save runs off the UI thread. The loading dialog is shown and dismissed
				// on the UI thread.
				return ImageUtil.saveToAlbum(context, imageUrl);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				ProgressDialogWrapper.dismissLoading();
				ToastWrapper.showResult(result, R.string.common_save_success, R.string.common_save_fail);
			}
		}.execute();
	}

	/**
	 * Tapping an image toggles the overlay. When it comes back, the menu returns only if
	 * shouldShowMenu is set, and the edit bar only in EditImage mode.
	 */
	private void toggleImageDescription() {
		if (toolbar.getVisibility() == View.VISIBLE) {
			toolbar.setVisibility(View.GONE);
			editBar.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			if (isMenuOpen) {
				menuHelper.endClosedMenuAnimation();
				isMenuOpen = false;
			}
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

	private void goFinish() {
		Intent intent = new Intent();
		intent.putExtra("urls", imgUrls);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled as close, so the caller still gets the URL list as the result.
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
			goFinish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == BrowseImageActivity.RESULT_OK) {
	        if (requestCode == 1000) {
	            String imagePath = data.getExtras().getString("extra_key_mosaic_image_url");
	            imgUrls.set(index, "file://" + imagePath);
	            adapter = new ImageViewPagerAdapter(imgUrls);
	            viewPager.setAdapter(adapter);
	            viewPager.setCurrentItem(index);
	            goFinish();
	        } 
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class ImageViewPagerAdapter extends PagerAdapter {

		private ArrayList<String> urls;
		
		public ImageViewPagerAdapter(ArrayList<String> urls){
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager.
			return urls == null ? 0 : urls.size();
		}

		public String getItem(int position) {
			return urls.get(position);
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HistoryImageView image = new HistoryImageView(container.getContext());
			image.setImage(getItem(position), (view, x, y) -> toggleImageDescription());
			// instantiateItem returns the view itself, which is why isViewFromObject compares by
			// identity.
			container.addView(image, 0);
			return image;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader arg1) {}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no pager state of its own.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {}

	}
	
}
