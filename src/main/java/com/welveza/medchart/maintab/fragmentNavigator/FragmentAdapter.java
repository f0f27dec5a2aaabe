/*
 * Supplies the five tabs of the main screen to a fragment navigator. getCount and getTag read the
 * TABS array, and onCreateFragment builds a new fragment for each position. Positions 0 to 4 give
 * the patient list, the NewCloudAcadeFragment built on its home route, a web view, the
 * notification folder and the user center; any other position gets a fallback patient list.
 */
package com.welveza.medchart.maintab.fragmentNavigator;

import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.usercenter.UserCenterFragment;
import com.drarorel.dossier.util.AppUrls;
import com.seltetro.patient.patientlist.PatientListFragment;
import com.seltetro.views.webview.MedclipsWebViewFragment;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.views.NewCloudAcadeFragment;
import com.yzy.notification.NotificationFolderFragment;

public class FragmentAdapter implements FragmentNavigatorAdapter {
    /**
     * Order matters: entry i names the fragment that onCreateFragment returns for position i, and
     * the array length is the tab count.
     */
    private static final String[] TABS = new String[]{"\u75c5\u5386", "\u4e91\u5b66\u9662", "AI\u667a\u80fd\u4f53", "\u6d88\u606f\u4e2d\u5fc3", "\u6211"};
    private String pushMessage;

    private RadioButton mainButton;

    private LoadMoreRecyclerView.ToTopViewShowListener toTopViewShowListener;

    public FragmentAdapter(String pushMessage, LoadMoreRecyclerView.ToTopViewShowListener toTopViewShowListener) {
        this.pushMessage = pushMessage;
        this.mainButton = mainButton;
        this.toTopViewShowListener = toTopViewShowListener;
    }

    @Override
    public Fragment onCreateFragment(int position) {
        switch (position) {
            case 0:
                // Passes in the caller's listener, so the list's scroll-to-top state is reported
                // outside this adapter.
                return new PatientListFragment(toTopViewShowListener);
            case 1:
                return NewCloudAcadeFragment.withNewEngine().initialRoute("home").build();
            case 2:
                // Web view opened on AppUrls.XAI_TOOL_URL.
                return MedclipsWebViewFragment.newInstance(AppUrls.XAI_TOOL_URL);
            case 3:
                return NotificationFolderFragment.newInstance("#FFFFFF", "#000000", true, true);
            case 4:
                return new UserCenterFragment();
            // For positions outside 0 to 4, the patient list gets its own listener. It swaps the
            // top icon of mainButton, using index_tab_top_bg when flag is true and index_tab_md_bg
            // when it is false.
            default:
                return new PatientListFragment(new LoadMoreRecyclerView.ToTopViewShowListener() {
                    @Override
                    public void TopViewShow(boolean flag) {
                        // Loads the drawable again on every call and bounds it to a 24 dp square
                        // in pixels, because setCompoundDrawables draws with the bounds exactly as
                        // set.
                        Drawable drawable = ContextCompat.getDrawable(XSLApplicationLike.getInstance(), flag ? R.drawable.index_tab_top_bg : R.drawable.index_tab_md_bg);
                        // 设置图片大小
                        drawable.setBounds(0, 0, ScreenUtil.dip2px(XSLApplicationLike.getInstance(), 24), ScreenUtil.dip2px(XSLApplicationLike.getInstance(), 24));
                        mainButton.setCompoundDrawables(null, drawable, null, null);
                    }
                });
        }
    }

    @Override
    public String getTag(int position) {
        // Throws ArrayIndexOutOfBoundsException for positions outside 0 to 4, unlike
        // onCreateFragment, which falls back to a default fragment.
        return TABS[position];
    }

    @Override
    public int getCount() {
        return TABS.length;
    }
}
