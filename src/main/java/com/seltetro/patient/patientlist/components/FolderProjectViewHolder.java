/*
 * Builds the entrance area of a project folder inside one RecyclerView row, made of an optional
 * top banner, a block of icon buttons and any number of image-button grids, all rebuilt from a
 * FolderInfo on each call to showBusinessEntrance. The icon layout depends on the button count:
 * single layouts for one to three buttons, a 4- or 5-column grid for up to ten, and a swipeable
 * pager of ten-button pages beyond that. Each button's click handler logs a tracking event, blocks
 * use when the status is "暂停", can ask the server whether the patient is whitelisted, and then
 * routes by action type to a native screen, web view, scheme, intent or Flutter page. Badge counts
 * come from updateButtonCornerCount, and the follow-up unread badge is updated later through
 * setFollowupUnreadCount. Asynchronous work and the screens that live outside this class are
 * handed to the Callback owner.
 */
package com.seltetro.patient.patientlist.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.usercenter.NewUserSystem;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.idlefish.flutterboost.FlutterBoost;
import com.seltetro.patient.courseLibrary.VideoLibraryPlusActivity;
import com.seltetro.patient.recordlist.docLibrary.DocLibraryActivity;
import com.seltetro.patient.videoLive.MyVideoLiveActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.stx.xhb.xbanner.transformers.Transformer;
import com.welveza.business.BusinessTool;
import com.welveza.business.module.BannerInfo;
import com.welveza.business.module.ButtonInfo;
import com.welveza.business.module.FolderInfo;
import com.welveza.business.module.ImgButtonInfo;
import com.welveza.business.module.ImgInfo;
import com.welveza.business.module.WhitelistPatient;
import com.welveza.followup.followupList.FollowupChatListActivity;
import com.welveza.followup.patienteducation.FollowupPatientEducationListActivity;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.base.utils.StringUtil;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;
import com.obleren.schedulelib.ScheduleActivity;
import com.obleren.xDesign.Utils.BitmapGradientUtils;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.scheme.XSLScheme;
import com.yzy.notification.component.GlideRoundTransform;

import io.pelvano.gopro.activity.CameraVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class FolderProjectViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Set on every showBusinessEntrance call. Click handlers read this field when the user clicks,
	 * not when the view is built, so they always use the folder from the latest bind.
	 */
	private String folderId;
	private LinearLayout linearLayout;
	/**
	 * Private copy of the badge counts, keyed by a button key. It is read only while button views
	 * are being built, so updateButtonCornerCount has to run before showBusinessEntrance for new
	 * counts to show.
	 */
	private Map<String, Integer> buttonCornerMap = new HashMap<>();
	/**
	 * Parsed theme colors. These are used for the gradient background of the one-to-three-button
	 * layouts and passed to the patient-education screen. The array is replaced only when the
	 * folder supplies theme colors, so otherwise it keeps the previous value.
	 */
	private int[] themeColors;
	private Context context;

	public FolderProjectViewHolder(View parentView) {
		super(parentView);
		// The item view must be a LinearLayout, because every section is added to it as a child.
		linearLayout = (LinearLayout) parentView;
		context = parentView.getContext();
	}

	/**
	 * 更新快捷入口 随访消息未读数标记
	 */

	private  TextView btnFollowupUnreadView;
	/**
	 * Writes to the unread badge that setIcon captured for the native followupSession button. If
	 * no such button has been built yet, the call has no effect. Zero hides the badge, and counts
	 * above 99 are capped; for example, 150 shows "99+".
	 */
	public void setFollowupUnreadCount(int unreadCount) {

		if (btnFollowupUnreadView != null) {
			if (unreadCount == 0) {
				btnFollowupUnreadView.setVisibility(View.GONE);
			} else {
				btnFollowupUnreadView.setText(unreadCount > 99 ? "99+" : unreadCount + "");
				btnFollowupUnreadView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 用返回数字标记更新按键角标数字
	 * @param buttonCornerMap
	 * name   动态入口名字
	 * count 动态记录数量
	 */
	public void updateButtonCornerCount(Map<String, Integer> buttonCornerMap){
		// A null map returns early and keeps the previous counts. Otherwise the stored counts are
		// fully replaced, so keys missing from the new map lose their badge on the next build.
		if (buttonCornerMap == null){
			return;
		}else if (!this.buttonCornerMap.isEmpty()){
			this.buttonCornerMap.clear();
		}
		this.buttonCornerMap.putAll(buttonCornerMap);
	}


	/**
	 * Records folderId before the null check, so a null projectInfo still updates the id used by
	 * existing click handlers but leaves the current views in place. After that, all children are
	 * removed and the sections are added in order: banner, icon block, then one grid for each
	 * image-button group. Image-button groups are built only when the buttons list is non-null.
	 */
	public void showBusinessEntrance(String folderId, FolderInfo projectInfo, String status, Callback callback) {
		this.folderId = folderId;

		if (projectInfo == null) {
			return;
		}

		linearLayout.removeAllViews();


		if (projectInfo.getBanner() != null) {
			View xBannerView = getXBannerView(itemView.getContext(), projectInfo.getBanner());
			if (xBannerView != null) {
				linearLayout.addView(xBannerView);
			}
		}

		if (projectInfo.getButtons() != null) {
			List<String> themeColors = projectInfo.getThemeColors();
			// With a single color, it is stored twice, so the gradient helper always gets a
			// two-entry array. With several colors, each one is parsed in order. Color.parseColor
			// throws on a string it cannot parse.
			if (projectInfo.getThemeColors() != null && projectInfo.getThemeColors().size() > 0) {
				if (projectInfo.getThemeColors().size() == 1) {
					this.themeColors = new int[2];
					this.themeColors[0] = Color.parseColor(themeColors.get(0));
					this.themeColors[1] = Color.parseColor(themeColors.get(0));
				} else {
					this.themeColors = new int[projectInfo.getThemeColors().size()];
					for (int i = 0; i < themeColors.size(); i++) {
						this.themeColors[i] = Color.parseColor(themeColors.get(i));
					}
				}
			}

			// Passes null for the color argument; the one-to-three-button layouts read the
			// themeColors field in setBgIcon instead.
			View IconView = getIconsViews(linearLayout.getContext(), projectInfo.getButtons(), null, status, callback);
			// getIconsViews returns null for an empty list or a failed pager build, and in that
			// case nothing is added. The cast assumes the view was given LinearLayout params,
			// which it is after addView into the root LinearLayout.
			if (IconView != null) {
				linearLayout.addView(IconView);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) IconView.getLayoutParams();
				layoutParams.bottomMargin = ScreenUtil.dip2px(IconView.getContext(), 30f);
				IconView.setLayoutParams(layoutParams);
			}

			if (projectInfo.getImgButtons() != null && projectInfo.getImgButtons().size() > 0) {
				for (int i = 0; i < projectInfo.getImgButtons().size(); i++) {
					ImgButtonInfo imgButtonInfo = projectInfo.getImgButtons().get(i);
					// Groups with no images are skipped, so an empty group adds no blank grid.
					if (imgButtonInfo.getImgInfo() != null && imgButtonInfo.getImgInfo().size() > 0) {
						View imgView = getImageButtonViews(linearLayout.getContext(), imgButtonInfo, this.themeColors, status, callback);
						if (imgView != null) {
							linearLayout.addView(imgView);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgView.getLayoutParams();
							layoutParams.bottomMargin = ScreenUtil.dip2px(imgView.getContext(), 30f);
							imgView.setLayoutParams(layoutParams);
						}
					}
				}
			}
		}
	}

	/**
	 * Width is the screen minus 40dp, and height comes from the banner's width-to-height scale.
	 * For example, a 1080px screen where 40dp is 120px gives a width of 960, and a scale of 2
	 * gives a height of 480. A single banner becomes a plain ImageView with a 10dp bottom margin;
	 * two or more use an XBanner.
	 */
	private View getXBannerView(Context context, BannerInfo bannerInfo) {
		if (bannerInfo.getBanners() == null || bannerInfo.getBanners().size() < 1) {
			return null;
		}
		int bannerWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 40f);
		int bannerHeight = (int) ((bannerWidth / bannerInfo.getScale()));
		if (1 == bannerInfo.getBanners().size()) {
			ImageView bannerView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
			layoutParams.setMargins(0, 0, 0, ScreenUtil.dip2px(context, 10f));
			bannerView.setLayoutParams(layoutParams);
			bannerView.setScaleType(ImageView.ScaleType.FIT_XY);

			setBannerImage(context, bannerView, bannerInfo.getBanners().get(0));
			return bannerView;
		}
		XBanner xBanner = (XBanner) LayoutInflater.from(context).inflate(R.layout.project_xbanner_layout, null, false);
		// The XBanner is 40dp taller than the image height, leaving room beyond the image inside
		// the carousel.
		xBanner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight + ScreenUtil.dip2px(context, 40f)));
		xBanner.setPageTransformer(Transformer.Default);
		// This branch is reached only with two or more banners, so autoplay is on here.
		xBanner.setAutoPlayAble(bannerInfo.getBanners().size() <= 1 ? false : true);
		xBanner.setIsClipChildrenMode(true);
		xBanner.setBannerData(XBannerInfo.getXBannerInfos(bannerInfo));
		// The adapter looks up the banner by page index in the same list that produced the XBanner
		// data, so both lists stay aligned one-to-one.
		xBanner.loadImage(new XBanner.XBannerAdapter() {
			@Override
			public void loadBanner(XBanner xBanner, Object o, View view, int i) {
				setBannerImage(context, (ImageView) view, bannerInfo.getBanners().get(i));
			}
		});
		return xBanner;
	}

	/**
	 * Chooses a layout by button count. One to three buttons use fixed layouts with gradient
	 * backgrounds. Counts 4, 6, 7 and 8 use four columns; for example, 7 buttons give rows of 4
	 * and 3. Counts 5, 9 and 10 use five columns, and anything above ten becomes a paged pager.
	 */
	private View getIconsViews(Context context, List<ButtonInfo> buttons, int[] themeColors, String status, Callback callback) {
		switch (buttons.size()) {
		case 0:
			return null;
		case 1:

			View view1 = LayoutInflater.from(context).inflate(R.layout.project_icons_1_layout, null);
			setBgIcon(context, view1, buttons.get(0), status, callback);
			return view1;
		case 2:
			ViewGroup view2 = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.project_icons_2_layout, null);
			setBgIcon(context, view2.findViewById(R.id.layout_0), buttons.get(0), status, callback);
			setBgIcon(context, view2.findViewById(R.id.layout_1), buttons.get(1), status, callback);
			return view2;
		case 3:
			ViewGroup view3 = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.project_icons_3_layout, null);
			setBgIcon(context, view3.findViewById(R.id.layout_0), buttons.get(0), status, callback);
			setBgIcon(context, view3.findViewById(R.id.layout_1), buttons.get(1), status, callback);
			setBgIcon(context, view3.findViewById(R.id.layout_2), buttons.get(2), status, callback);
			return view3;
		case 4:
		case 6:
		case 7:
		case 8:
			return getGridIcon(4, context, buttons, themeColors, status, callback);
		case 5:
		case 9:
		case 10:
			return getGridIcon(5, context, buttons, themeColors, status, callback);
		default:
			return getXBannerIcons(context, buttons, themeColors, status, callback);
		}
	}

	/**
	 * Lays out one image-button group as a grid with 20dp side padding. Each cell's height keeps
	 * the configured width-to-height ratio, and cell widths are set by equal column weights.
	 */
	private View getImageButtonViews(Context context, ImgButtonInfo imgButtonInfo, int[] themeColors, String status, Callback callback) {
		int columns = imgButtonInfo.getColumns();
		List<ImgInfo> imgInfo = imgButtonInfo.getImgInfo();
		int size = imgInfo.size();
		GridLayout gridLayout = new GridLayout(context);
		gridLayout.setColumnCount(columns);
		gridLayout.setBackgroundColor(Color.WHITE);

		gridLayout.setPadding(ScreenUtil.dip2px(context, 20f), 0, ScreenUtil.dip2px(context, 20f), 0);

		gridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		int screenWidth = ScreenUtil.getScreenWidth(context);
		int imageMagin = ScreenUtil.dip2px(context, 40f);
		int contentWidth = screenWidth - imageMagin;//除去外边距
		int spaceTotalWidth = ScreenUtil.dip2px(context, imgButtonInfo.getColSpacing()) * (columns - 1);//平均分配之前减去图片间的间距
		// Example: a 1080px screen with 120px margins leaves 960; with 2 columns and 10dp spacing
		// (30px), the cell width is (960 - 30) / 2 = 465. With a height:width ratio of 1:2, the
		// height works out to 465 * 1 / 2 = 232.
		int itemWidth = (contentWidth - spaceTotalWidth) / columns;
		int imgBtnHeight = itemWidth * imgButtonInfo.getBtnRatioHeight();
		itemWidth = imgButtonInfo.getBtnRatioWidth();
		int itemHeight = imgBtnHeight / itemWidth;

		for (int i = 0; i < size; i++) {

			// The row is i / columns and the column is i % columns, and width 0 with weight 1
			// splits the row evenly. For example, with 2 columns, item 3 goes to row 1, column 1.
			GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(i / columns, 1, 1f),
					GridLayout.spec(i % columns, 1, 1f));
			param.width = 0;
			param.height = itemHeight;
			// The last column gets no right margin, and only the rows above the last get a bottom
			// margin. For example, with 5 items in 2 columns the last row is 2, so only item 4 has
			// no bottom gap.
			param.rightMargin = (i + 1) % columns == 0 ? 0 : ScreenUtil.dip2px(context, imgButtonInfo.getColSpacing());
			param.bottomMargin = i / columns == (size - 1) / columns ? 0 : ScreenUtil.dip2px(context, imgButtonInfo.getRowSpacing());
			View view2 = getImgButtonIcon(context, imgInfo.get(i), status, callback);
			view2.setLayoutParams(param);
			gridLayout.addView(view2);

		}
		// When there are fewer items than columns, empty placeholder views fill the first row.
		// This keeps each real item at the width of one column instead of stretching.
		if (size < columns) {
			for (; size < columns; ++size) {
				GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(size / columns, 1, 1f),
						GridLayout.spec(size % columns, 1, 1f));
				param.width = 0;
				param.rightMargin = (size + 1) % columns == 0 ? 0 : ScreenUtil.dip2px(context, imgButtonInfo.getColSpacing());
				View view2 = new View(context);
				view2.setLayoutParams(param);
				gridLayout.addView(view2);
			}
		}

		return gridLayout;
	}

	/**
	 * 图片模式首页的iconView
	 */
	private View getImgButtonIcon(Context context, ImgInfo imgInfo, String status, Callback callback) {
		ImageView view;
		View icon = LayoutInflater.from(context).inflate(R.layout.folder_image_button, null);
		view = icon.findViewById(R.id.img_btn);
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		TextView dotView = icon.findViewById(R.id.dot);
		TextView btnFollowupUnreadView = icon.findViewById(R.id.unread);
		ImageView dotImageView = icon.findViewById(R.id.point);
		ImageView miniImageView = icon.findViewById(R.id.image_dot);
		String url = imgInfo.getOriginUrl();
		RequestOptions requestOptions = RequestOptions.centerInsideTransform()
				.placeholder(R.drawable.img_button_placeholder);
		XSLGlideUrls.loadImage(context, url, requestOptions).into(view);

		dotView.setVisibility(View.GONE);
		dotImageView.setVisibility(View.GONE);
		miniImageView.setVisibility(View.GONE);
		btnFollowupUnreadView.setVisibility(View.GONE);
		// Only keys present in buttonCornerMap show anything. A "dot" type shows the point for a
		// positive count. A "number" type shows the count, capped at "99+", only when it is above
		// zero.
		if (imgInfo.isDynamicDot()) {
			String buttonKey = imgInfo.getDynamicDot().getButtonKey();
			if (buttonCornerMap != null && buttonCornerMap.containsKey(buttonKey)){
				int buttonCornerCount = buttonCornerMap.get(buttonKey);
				if(imgInfo.getDynamicDot().getType().equals("dot")){
					dotImageView.setVisibility(buttonCornerCount > 0 ? View.VISIBLE:View.GONE);
				}else if (imgInfo.getDynamicDot().getType().equals("number")){
					if (buttonCornerCount <= 0){
						//number 下 角标不显示
					}else{
						btnFollowupUnreadView.setText( buttonCornerCount > 99 ? "99+" : buttonCornerCount + "");
						btnFollowupUnreadView.setVisibility(View.VISIBLE);
					}
				}
			}else{
				dotImageView.setVisibility(View.GONE);
				btnFollowupUnreadView.setVisibility(View.GONE);
			}
		}


		// Every exit path reports the click to the analytics helper. On the whitelist path this
		// happens as soon as the request is subscribed, before its result arrives.
		BaseActivity.preventRepeatedClick(view, view1 -> {
			track("病例文件夹页", "点击图片按钮", folderId, imgInfo.getActionUri());

			if ("暂停".equals(status)) {
				ToastWrapper.showText(R.string.project_offline_buttontip);
				SensorsDataAutoTrackHelper.trackViewOnClick(view1);
				return;
			}

			if (imgInfo.isEnableWhitelist()) {
				if (!NetworkUtils.isNetworkConnected()) {
					ToastWrapper.warn(R.string.common_check_network_failed);
					SensorsDataAutoTrackHelper.trackViewOnClick(view1);
					return;
				}
				// The whitelist request is handed to the callback owner, which keeps the
				// subscription. On approval the URI is opened. On refusal, either a
				// non-cancellable alert shows the button's own tooltip or a generic toast appears.
				// An error shows its message as a warning.
				callback.addSubscription(BusinessTool.getWhitelistButton(view1.getContext(), folderId, imgInfo.getId()).subscribe(new Action1<WhitelistPatient>() {
					@Override
					public void call(WhitelistPatient whitelistPatient) {
						if (whitelistPatient.isStatus()) {
							buttonClick(imgInfo.getActionUri(), context);
						} else {
							if (StringUtil.isNotBlank(imgInfo.getTooltipsOfNotOnTheWhitelist())) {
								XAlert.create(context).setHinteStyle("提示", imgInfo.getTooltipsOfNotOnTheWhitelist(), "我知道了", new XAlertCallback() {
									@Override
									public void onLeftButtonClick() {

									}

									@Override
									public void onRightButtonClick(String... strings) {

									}
								}).setCancellable(false).show();
							} else {
								ToastWrapper.warn("暂时无法使用");
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ToastWrapper.warn(throwable.getMessage());
					}
				}));

			} else {
				buttonClick(imgInfo.getActionUri(), context);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view1);
		});
		return icon;
	}

	/**
	 * Places buttons row by row with equal-weight columns. When there are fewer buttons than
	 * columns, as on a short last pager page, empty views fill the row. For example, 2 buttons in
	 * 5 columns get 3 fillers.
	 */
	private View getGridIcon(int columns, Context context, List<ButtonInfo> buttons, int[] themeColors, String status, Callback callback) {
		int size = buttons.size();
		GridLayout gridLayout = new GridLayout(context);

		gridLayout.setColumnCount(columns);
		gridLayout.setBackgroundColor(Color.WHITE);
		gridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = ScreenUtil.dip2px(context, 5f);
		gridLayout.setPadding(padding, padding, padding, 0);
		for (int i = 0; i < size; i++) {
			GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(i / columns, 1, 1f),
					GridLayout.spec(i % columns, 1, 1f));
			param.width = 0;
			View view2 = LayoutInflater.from(context).inflate(R.layout.folder_button, null);
			view2.setLayoutParams(param);

			setIcon(context, view2, buttons.get(i), status, callback);
			gridLayout.addView(view2);
		}
		if (size < columns) {

			for (; size < columns; ++size) {
				GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(size / columns, 1, 1f),
						GridLayout.spec(size % columns, 1, 1f));
				param.width = 0;
				View view2 = new View(context);
				view2.setLayoutParams(param);
				gridLayout.addView(view2);
			}
		}

		return gridLayout;
	}

	/**
	 * Splits the buttons into pages of ten, each a five-column grid inside a 290dp-tall frame, and
	 * adds one indicator dot per page with the first selected. Any exception during the build is
	 * printed and null is returned, and the caller then adds no icon block.
	 */
	private View getXBannerIcons(Context context, List<ButtonInfo> buttons, int[] themeColors, String status, Callback callback) {
		try {
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ScreenUtil.dip2px(context, 290f));

			ViewGroup iconsPagerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.project_icons_banner, null, false);
			ViewPager viewPager = iconsPagerView.findViewById(R.id.view_pager);
			// This local variable refers to the indicator strip and hides the holder's root layout
			// field within this method.
			LinearLayout linearLayout = iconsPagerView.findViewById(R.id.indicator);
			List<View> viewList = new ArrayList<>();
			int size = 10;

			for (int i = 0; i < buttons.size(); i += size) {
				List<ButtonInfo> data = new ArrayList<>(size);
				// Example with 23 buttons: i = 0 takes 0 to 10, i = 10 takes 10 to 20, and i = 20
				// reaches the else branch and takes 20 to 23.
				if ((i + size) < buttons.size()) {
					data.addAll(buttons.subList(i, i + size));
				} else {
					data.addAll(buttons.subList(i, buttons.size()));
				}
				View gridViews = getGridIcon(5, context, data, themeColors, status, callback);
				LinearLayout layout = new LinearLayout(context);

				//是否水平方向居中
				layout.setLayoutParams(param);
				layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
				//是否垂直方向居中
				layout.setGravity(Gravity.TOP);

				layout.addView(gridViews);
				viewList.add(layout);
				ImageView imageView = new ImageView(context);
				imageView.setPadding(10, 0, 10, 0);
				imageView.setImageResource(R.drawable.indicate_point);
				if (i == 0) {
					imageView.setSelected(true);
				}
				linearLayout.addView(imageView);
			}

			viewPager.setAdapter(new IconAdapter(viewList));

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {

				}

				@Override
				public void onPageSelected(int i) {
					// Marks only the dot whose index matches the selected page. This relies on
					// dots and pages being added in the same order.
					for (int j = 0; j < linearLayout.getChildCount(); j++) {
						if (i != j) {
							linearLayout.getChildAt(j).setSelected(false);
						} else {
							linearLayout.getChildAt(j).setSelected(true);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});

			return iconsPagerView;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Used only for the one-to-three-button layouts. These inflated layouts must contain an
	 * icon_layout view, which gets the gradient built from the themeColors field.
	 */
	private void setBgIcon(Context context, View iconView, ButtonInfo buttonInfo, String status, Callback callback) {
		setIcon(context, iconView, buttonInfo, status, callback);
		if (themeColors != null) {
			Drawable drawable = BitmapGradientUtils
					.getXSLGradientDrawable(BitmapGradientUtils.getTransparentColors(themeColors), 100);
			iconView.findViewById(R.id.icon_layout).setBackground(drawable);
		}
	}

	/**
	 * Binds the name, a circle-cropped icon and the badges, then the click handler. Static badges
	 * come first and are chosen by the button's flags: none, a point, an image loaded from the dot
	 * value, or the dot value as text. Dynamic counts from buttonCornerMap are applied afterwards.
	 */
	private void setIcon(Context context, View iconView, ButtonInfo buttonInfo, String status, Callback callback) {
		TextView textView;
		ImageView iconImage;
		textView = iconView.findViewById(R.id.text);
		iconImage = iconView.findViewById(R.id.icon);
		TextView dotView = iconView.findViewById(R.id.dot);
		TextView btnFollowupUnreadView = iconView.findViewById(R.id.unread);
		ImageView dotImageView = iconView.findViewById(R.id.point);
		ImageView miniImageView = iconView.findViewById(R.id.image_dot);
		textView.setText(buttonInfo.getName());
		XSLGlideUrls.loadImage(context, buttonInfo.getIcon(), new RequestOptions().transform(new CircleCrop()))
				.into(iconImage);
		dotView.setVisibility(View.GONE);
		dotImageView.setVisibility(View.GONE);
		miniImageView.setVisibility(View.GONE);
		btnFollowupUnreadView.setVisibility(View.GONE);

		if (buttonInfo.isStaticDot()) {
			if (!buttonInfo.hasDot()) {
				dotView.setVisibility(View.GONE);
				dotImageView.setVisibility(View.GONE);
				miniImageView.setVisibility(View.GONE);
			} else if (buttonInfo.isDot()) {
				dotView.setVisibility(View.GONE);
				dotImageView.setVisibility(View.VISIBLE);
				miniImageView.setVisibility(View.GONE);
			} else {
				if (buttonInfo.isImageDot()) {
					dotView.setVisibility(View.GONE);
					dotImageView.setVisibility(View.GONE);
					miniImageView.setVisibility(View.VISIBLE);
					XSLGlideUrls.loadImage(context, buttonInfo.getDot()).into(miniImageView);
				} else {
					dotView.setVisibility(View.VISIBLE);
					dotView.setText(buttonInfo.getDot());
					dotImageView.setVisibility(View.GONE);
					miniImageView.setVisibility(View.GONE);
				}
			}
		}
		if (buttonInfo.isDynamicDot()) {
			String buttonKey = buttonInfo.getDynamicDot().getButtonKey();
			if (buttonCornerMap != null && buttonCornerMap.containsKey(buttonKey)){
				int buttonCornerCount = buttonCornerMap.get(buttonKey);
				if(buttonInfo.getDynamicDot().getType().equals("dot")){
					dotImageView.setVisibility(buttonCornerCount > 0 ? View.VISIBLE:View.GONE);
				}else if (buttonInfo.getDynamicDot().getType().equals("number")){
					if (buttonCornerCount <= 0){
						//number 下 角标不显示
					}else{
						btnFollowupUnreadView.setText( buttonCornerCount > 99 ? "99+" : buttonCornerCount + "");
						btnFollowupUnreadView.setVisibility(View.VISIBLE);
					}
				}
			}else{
				dotImageView.setVisibility(View.GONE);
				btnFollowupUnreadView.setVisibility(View.GONE);
			}
		}
		// For the native follow-up session button, its unread view is kept in the holder field so
		// setFollowupUnreadCount can update it. The callback is then asked for the count, and the
		// static and dynamic dots are hidden so only the unread number can show.
		if(buttonInfo.getActionType().equals("1")
				&& buttonInfo.getActionValue().equals("followupSession")){
			//设置随访未读数
			if(btnFollowupUnreadView!=null){
				btnFollowupUnreadView.setTag(btnFollowupUnreadView);
				this.btnFollowupUnreadView = (TextView) btnFollowupUnreadView.getTag();
				callback.getFollowupUnreadCount();
			}
			dotView.setVisibility(View.GONE);
			dotImageView.setVisibility(View.GONE);
			miniImageView.setVisibility(View.GONE);
		}

		// Follows the same click flow as image buttons: tracking, the "暂停" check, an optional
		// whitelist check, and then dispatch by action type through buttonClick.
		BaseActivity.preventRepeatedClick(iconView, (View.OnClickListener) view -> {
			track("病例文件夹页", "动态入口", folderId, buttonInfo.getName());

			if ("暂停".equals(status)) {
				ToastWrapper.showText(R.string.project_offline_buttontip);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
				return;
			}

			if (buttonInfo.isEnableWhitelist()) {
				if (!NetworkUtils.isNetworkConnected()) {
					ToastWrapper.warn(R.string.common_check_network_failed);
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					return;
				}
				callback.addSubscription(BusinessTool.getWhitelistButton(view.getContext(), folderId, buttonInfo.getId()).subscribe(new Action1<WhitelistPatient>() {
					@Override
					public void call(WhitelistPatient whitelistPatient) {
						if (whitelistPatient.isStatus()) {
							buttonClick(buttonInfo, context, callback);
						} else {
							if (StringUtil.isNotBlank(buttonInfo.getTooltipsOfNotOnTheWhitelist())) {
								XAlert.create(context).setHinteStyle("提示", buttonInfo.getTooltipsOfNotOnTheWhitelist(), "我知道了", new XAlertCallback() {
									@Override
									public void onLeftButtonClick() {

									}

									@Override
									public void onRightButtonClick(String... strings) {

									}
								}).setCancellable(false).show();
							} else {
								ToastWrapper.warn("暂时无法使用");
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						ToastWrapper.warn(throwable.getMessage());
					}
				}));
			} else {
				buttonClick(buttonInfo, context, callback);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		});
	}

	/**
	 * Loads the image with rounded corners and a placeholder. A null or empty link leaves the
	 * image without a click handler; otherwise a click logs the event and opens the link in the
	 * web view.
	 */
	public void setBannerImage(Context context, ImageView view, BannerInfo.Banner banner) {
		XSLGlideUrls.loadImage(context, banner.getImage(),
				RequestOptions.bitmapTransform(new GlideRoundTransform(16, GlideRoundTransform.ScaleType.centerCrop))
						.placeholder(R.drawable.banner_placeholder)).into(view);
		if (banner.getLink() == null || "".equals(banner.getLink())) {
			return;
		}


		BaseActivity.preventRepeatedClick(view, view1 -> {
			track("病例文件夹页", "点击顶部图片", folderId, banner.getLink());
			MedclipsWebViewActivity.start(context, banner.getLink());
			SensorsDataAutoTrackHelper.trackViewOnClick(view1);
		});
	}

	private void buttonClick(String uri, Context context) {
		// Any URI containing the feedback path opens the feedback mini-program instead of going
		// through the scheme router.
		if (uri.contains("feedback.example/feedback")) {
			goFeedBack();
			return;
		}
		XSLScheme.go(context, uri);
	}

	private void buttonClick(ButtonInfo buttonInfo, Context context, Callback callback) {
		// Action type "1" goes to native screens, and "5" goes to the scheme router as a URI. Type
		// "2" opens a web view, unless the value is the feedback link. Type "3" starts an
		// ACTION_VIEW intent, and any failure there, such as no app able to handle it, is only
		// printed. Type "4" asks the Flutter plugin to navigate as a root page. Other types show
		// an unsupported-version toast.
		switch (buttonInfo.getActionType()) {
		case "1":
			buttonNative(buttonInfo, context, callback);
			break;
		case "5":
			buttonClick(buttonInfo.getActionValue(), context);
			break;
		case "2":
			if (buttonInfo.getActionValue().contains("feedback.example/feedback")) {
				goFeedBack();
				return;
			}
			MedclipsWebViewActivity.start(context, buttonInfo.getActionValue());
			break;
		case "3":
			try {
				Uri uri = Uri.parse(buttonInfo.getActionValue());
				Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(launchIntent);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			break;
		case "4":
			Map<String, Object> params = new HashMap<>();
			params.put("url", buttonInfo.getActionValue());
			params.put("isRoot", true);
			((XSLCloudAcadePlugin)FlutterBoost.instance().getEngine().getPlugins().get(XSLCloudAcadePlugin.class)).invokeMethod("flutter_navigator", params, null);
			break;
		default:
			ToastWrapper.showText("当前版本不支持该功能，请更新到最新版本");
		}
	}

	private void goFeedBack() {
		// The holder's context must be an Activity for this cast. Feedback opens whether the
		// permissions are granted or denied.
		PermissionUtils.checkStorageAndCamera((Activity) context, new PermissionUtils.PermissionCallback() {
			@Override
			public void onGranted() {
				UniMpHelper.openFeedbackUniMp();
			}

			@Override
			public void onDenied() {
				UniMpHelper.openFeedbackUniMp();
			}
		});
	}

	private void buttonNative(ButtonInfo buttonInfo, Context context, Callback callback) {
		// Dispatches on the action value. Only "qrcode" checks the callback for null;
		// "videoLibrary" calls it directly. "directVideo" opens the camera only after storage,
		// camera and audio permissions are granted, and unknown values show the unsupported toast.
		switch (buttonInfo.getActionValue()) {
		case "qrcode":
			if (callback != null) {
				callback.goAddFollowUpPatient();
			}
			break;
		case "videoLibrary":
			callback.goCourseLibrary();
			break;
		case "document":
			DocLibraryActivity.start(context, folderId);
			break;
		case "directVideo":
			PermissionUtils.checkStorageAndCameraAndAudio((Activity) context, new PermissionUtils.PermissionCallback() {
				@Override
				public void onGranted() {
					CameraVideoActivity.start(context, folderId);
				}
				@Override
				public void onDenied() {
				}
			});
			break;
		case "videoLive":
			MyVideoLiveActivity.start(context, folderId);
			break;
		case "patientEduLibrary":
			FollowupPatientEducationListActivity.goPatientEducation4Project(context, folderId, themeColors);
			break;
		case "scheduleTasks":
			ScheduleActivity.start(context);
			break;
		case "certification":
			NewUserSystem.goToIdentityAuthActivity(context, folderId, "");
			break;
		case "separateVideoLibrary":
			VideoLibraryPlusActivity.start(context, folderId, null, null);
			break;
		case "followupSession":

			FollowupChatListActivity.go(context, folderId);
			break;
		default:
			ToastWrapper.showText("当前版本不支持该功能，请更新到最新版本");
		}
	}

	/**
	 * Sends one click event with four fields: page, description, folder id and title.
	 */
	private void track(String page, String description, String folderId, String title) {
		Map<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("description", description);
		map.put("folder_id", folderId);
		map.put("title", title);
		MedChartDataAnalyzer.trackClick(map);
	}

	/**
	 * Pager adapter over views built in advance. Each page view is added when shown and removed
	 * when destroyed. Because instantiateItem returns the view itself, the identity check in
	 * isViewFromObject matches them.
	 */
	public class IconAdapter extends PagerAdapter {
		private List<View> viewList;

		public IconAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public static class IconXBannerInfo extends SimpleBannerInfo {
		List<ButtonInfo> ButtonInfos;

		public static List<IconXBannerInfo> getIconXbanner(List<ButtonInfo> buttonInfos) {
			// Page count rounds up. For example, 23 buttons give ceil(2.3) = 3 pages: 0 to 10, 10
			// to 20, and the last page 20 to 23. An empty list gives no pages.
			int size = (int) Math.ceil(buttonInfos.size() / 10.0);
			List<IconXBannerInfo> result = new ArrayList<>(size);
			//获取list集合的分页 10个按钮（icon）为一页
			for (int i = 0; i < size; i++) {
				List<ButtonInfo> data = new ArrayList<>(10);
				if (i != (size - 1)) {
					data.addAll(buttonInfos.subList(i * 10, i * 10 + 10));
				} else {
					data.addAll(buttonInfos.subList(i * 10, buttonInfos.size()));
				}
				IconXBannerInfo iconXBannerInfo = new IconXBannerInfo(data);
				result.add(iconXBannerInfo);
			}

			return result;
		}

		public IconXBannerInfo(List<ButtonInfo> buttonInfos) {
			this.ButtonInfos = buttonInfos;
		}

		@Override
		public Object getXBannerUrl() {
			// Returns itself, so an XBanner image loader gets the whole page of buttons rather
			// than a URL.
			return this;
		}
	}

	/**
	 * Wraps each banner so the XBanner gets the image as its URL, while the banner itself stays
	 * available.
	 */
	public static class XBannerInfo extends SimpleBannerInfo {
		public BannerInfo.Banner banner;

		public static List<XBannerInfo> getXBannerInfos(BannerInfo bannerInfo) {
			List<XBannerInfo> result = new ArrayList<>();
			for (BannerInfo.Banner banner : bannerInfo.getBanners()) {
				result.add(new XBannerInfo(banner));
			}
			return result;
		}

		public XBannerInfo(BannerInfo.Banner banner) {
			this.banner = banner;
		}

		@Override
		public Object getXBannerUrl() {
			return banner.getImage();
		}
	}

	/**
	 * Implemented by the owner of the holder, which handles navigation, the unread-count lookup
	 * that ends in setFollowupUnreadCount, and the lifetime of whitelist subscriptions.
	 */
	public interface Callback {
		void goAddFollowUpPatient();

		void goCourseLibrary();

		void getFollowupUnreadCount();

		void addSubscription(Subscription subscription);
	}
}
