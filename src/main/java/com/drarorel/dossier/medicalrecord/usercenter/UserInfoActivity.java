/*
 * Shows three tabbed lists of the user's content (publish, collection, history) in a ViewPager
 * with a sliding tab strip. A static starter puts the starting tab and a serializable
 * UserInfoViewListener into the Intent. onCreate builds the three fragments with that listener and
 * then wires the pager. The inner adapter serves those fragments and swaps in whatever fragment
 * instances the pager actually attaches, which keeps the fields current. A result with request
 * code 105 is then passed to the fragment of the tab currently shown.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.fragment.UserCollectFragment;
import com.obleren.userinfoconfig.fragment.UserHistoryFragment;
import com.obleren.userinfoconfig.fragment.UserPublishFragment;
import com.obleren.userinfoconfig.views.UserInfoViewListener;
import com.obleren.userinfoconfig.views.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends AppCompatActivity {

    public static final String KEY_TAB_TYPE = "KEY_TAB_TYPE";
    public static final String KEY_LISTENER = "listener";

    /**
     * These values double as pager positions, because initFragmentList adds publish, collection
     * and history in this same order.
     */
    public static final int KEY_TAB_TYPE_PUBLISH = 0;
    public static final int KEY_TAB_TYPE_COLLECTION = 1;
    public static final int KEY_TAB_TYPE_HISTORY = 2;

    private ImageView titleBack;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private UserInfoViewListener mViewListener;

    private UserCollectFragment collectFragment;
    private UserPublishFragment publishFragment;
    private UserHistoryFragment historyFragment;

    /**
     * Indexed by pager position; the adapter replaces entries with the instances it attaches.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Starts the activity right away instead of returning an Intent. The type should be one of the
     * three tab constants.
     */
    public static void getStartIntent(Context context, int type, UserInfoViewListener listener) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(KEY_TAB_TYPE, type);
        intent.putExtra(KEY_LISTENER, listener);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // The fragments must exist before initView, since setting the adapter reads fragmentList
        // for its count and items.
        initFragmentList();
        initView();
    }

    private void initFragmentList() {
        Intent intent = getIntent();
        // The listener is read back from the serializable extra and handed to all three fragments.
        mViewListener = (UserInfoViewListener) intent.getSerializableExtra(KEY_LISTENER);
        collectFragment = new UserCollectFragment(mViewListener);
        publishFragment = new UserPublishFragment(mViewListener);
        historyFragment = new UserHistoryFragment(mViewListener);
        fragmentList.add(publishFragment);
        fragmentList.add(collectFragment);
        fragmentList.add(historyFragment);
    }

    private void initView() {
        titleBack = findViewById(R.id.title_back);
        mTabStrip = findViewById(R.id.userInfo_tabs);
        mViewPager = findViewById(R.id.userInfo_viewpager);
        UserInfoAdapter viewPagerAdapter = new UserInfoAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(viewPagerAdapter);
        mTabStrip.setViewPager(mViewPager);
        // With no tab extra, the pager opens on publish (position 0).
        mViewPager.setCurrentItem(getIntent().getIntExtra(KEY_TAB_TYPE, KEY_TAB_TYPE_PUBLISH));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        titleBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that return RESULT_OK with request code 105 are handled; every other result
        // is ignored after the super call.
        if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            // Without a data Intent, or when the data Intent lacks the extras, viewCount and
            // position stay at -1, so the early return below ends handling. groupId and action may
            // be null when their extras are missing.
            int viewCount = -1;
            int position = -1;
            String groupId = "";
            String action = "";
            if (data != null) {
                viewCount = data.getIntExtra("viewCount",-1);
                position = data.getIntExtra("position",-1);
                groupId = data.getStringExtra("groupId");
                action = data.getStringExtra("action");
            }
            if (position == -1) {
                return;
            }
            // The target fragment is chosen from the tab shown now, not from where the result came
            // from. For example, position 3 with viewCount 10 on the history tab calls
            // refreshListItemData(10, 3). The publish tab takes no action.
            switch (mViewPager.getCurrentItem()) {
                case KEY_TAB_TYPE_PUBLISH:
                    //发表
                    break;
                case KEY_TAB_TYPE_COLLECTION:
                    //收藏
                    collectFragment.refreshItemData(action, groupId, position, viewCount);
                    break;
                case KEY_TAB_TYPE_HISTORY:
                    //历史
                    historyFragment.refreshListItemData(viewCount,position);
                    break;
            }
        }
    }

    /**
     * Inner class, so it reads the activity's fragmentList and resources. It is built in initView,
     * after onCreate has set the content view.
     */
    public class UserInfoAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds one title per position, looked up directly by getPageTitle.
         */
        private final String[] TITLE_ARRAY = getResources().getStringArray(R.array.user_info_list);

        public UserInfoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE_ARRAY[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, FragmentStatePagerAdapter may return a restored fragment instead
            // of the one from getItem. The list entry and the matching field are updated so
            // onActivityResult calls the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (fragment instanceof UserCollectFragment) {
                collectFragment = (UserCollectFragment) fragment;
            } else if (fragment instanceof UserPublishFragment) {
                publishFragment = (UserPublishFragment) fragment;
            } else if (fragment instanceof UserHistoryFragment) {
                historyFragment = (UserHistoryFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
