/*
 * Shows a screen where the user picks tags from a flow layout and then lists matching medical
 * records page by page. The activity creates its presenter in initView and asks it for the tag
 * list on creation. It implements the viewer callbacks the presenter uses to report totals, grow
 * or clear the list and switch refresh and load-more states. The result adapter wraps the
 * presenter's own list, so rows change only when the presenter edits that list and calls
 * notifyMoreData or resetList. Checked state lives on the SearchTopKeyword objects, which the
 * presenter reads when it builds the query.
 */
package com.seltetro.patient.search.category.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.FlowLayout;
import com.seltetro.patient.search.binder.SearchMedicalRecordByTagBinder;
import com.seltetro.patient.search.models.SearchByTagMedicalRecord;
import com.seltetro.patient.search.models.SearchTopKeyword;
import com.seltetro.views.MedClipsRecyclerView;
import com.seltetro.views.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.List;
import java.util.Locale;

import me.drakeet.multitype.MultiTypeAdapter;

public class SearchMedicalRecordByTagActivity extends BaseActivity implements Contract.Viewer {

    private MedClipsRecyclerView resultList;
    private MultiTypeAdapter adapter;
    private SearchMedicalRecordByTagPresenter presenter;
    private TextView searchNum;
    private TextView tagMsg;
    private TitleBar titleBar;
    private LinearLayout llTagList;
    private FlowLayout selectTagLayout;
    private Button submit;
    private RelativeLayout selectTag;
    private LinearLayout temp;
    private View tempLine;
    /**
     * Number of tags currently checked, kept in step with the item flags by updateSubmitStatus;
     * submit is enabled only while it is above zero.
     */
    private int checkNumber;

    public static void go(Context context){
        context.startActivity(new Intent(context,SearchMedicalRecordByTagActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Runs after initView so the presenter exists; the loaded tags arrive later through
        // initTagFlowLayout.
        presenter.getTagList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    private void initView() {
        setContentView(R.layout.search_by_tag_activity);
        searchNum = (TextView) findViewById(R.id.num);
        tagMsg = (TextView) findViewById(R.id.tagmsg);
        selectTagLayout = (FlowLayout) findViewById(R.id.tag_flowlayout);
        titleBar = (TitleBar) findViewById(com.obleren.R.id.title_bar);
        tempLine = findViewById(R.id.templine);
        selectTag = (RelativeLayout) findViewById(R.id.selecttag);
        temp = (LinearLayout) findViewById(R.id.temp);
        llTagList = (LinearLayout) findViewById(R.id.ll_taglist);
        submit = (Button) findViewById(R.id.submit);
        resultList = findViewById(R.id.result_list);
        // The presenter must exist before initRecyclerList runs, because the adapter is built on
        // presenter.getResultList().
        presenter = new SearchMedicalRecordByTagPresenter(this, new SearchMedicalRecordByTagDataSource());
        initTitleBar();
        initRecyclerList();
        // Submitting collapses the tag picker and shows the chosen tags joined by the Chinese
        // enumeration comma. It then restarts the search, which clears earlier results and queries
        // with the same tags joined by plain commas.
        submit.setOnClickListener((v) -> {
            tagMsg.setVisibility(View.VISIBLE);
            llTagList.setVisibility(View.GONE);
            temp.setVisibility(View.GONE);
            tempLine.setVisibility(View.GONE);
            tagMsg.setText(presenter.getTags("、"));
            presenter.start();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        selectTag.setOnClickListener((v) -> {
            // Switches between the expanded tag picker and the one-line summary of chosen tags,
            // using the picker's visibility as the current state.
            if (llTagList.getVisibility() == View.GONE) {
                llTagList.setVisibility(View.VISIBLE);
                temp.setVisibility(View.VISIBLE);
                tempLine.setVisibility(View.VISIBLE);
                tagMsg.setVisibility(View.GONE);
            } else {
                tagMsg.setVisibility(View.VISIBLE);
                llTagList.setVisibility(View.GONE);
                temp.setVisibility(View.GONE);
                tempLine.setVisibility(View.GONE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void setStatusNumber(int number) {
        searchNum.setText(
                String.format(Locale.getDefault(), getResources().getString(R.string.record_num), number));
    }

    @Override
    public void initTagFlowLayout(List<SearchTopKeyword> mlist) {
        // Each keyword gets its own checkable chip. The lambda captures item, so a click toggles
        // that exact object, and the presenter later reads it in getTags.
        for (int i = 0; i < mlist.size(); i++) {
            SearchTopKeyword item = mlist.get(i);
            final TextView textView =
                    assembleKeyWordTextView(this, item.getKeyword(), item.getCount());
            textView.setOnClickListener((v) -> {
                // The cast holds because assembleKeyWordTextView builds a CheckedTextView.
                updateSubmitStatus((CheckedTextView) v, item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            selectTagLayout.addView(textView);
        }
    }

    /**
     * With two tags checked, unchecking one gives a count of 1 and leaves submit enabled;
     * unchecking the other gives 0 and disables it. The chip's checked state is then copied from
     * the item, so the two agree.
     */
    public void updateSubmitStatus(CheckedTextView textView, SearchTopKeyword item){
        boolean check = item.isCheck();
        int tempCheckNum = check?(checkNumber-1):(checkNumber+1);
        checkNumber = tempCheckNum;
        submit.setEnabled(tempCheckNum > 0);
        item.setCheck(!check);
        textView.setChecked(item.isCheck());
    }
    private void initRecyclerList() {
        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter holds the presenter's list itself, so it must be told about every change the
        // presenter makes to it.
        adapter = new MultiTypeAdapter(presenter.getResultList());
        adapter.register(SearchByTagMedicalRecord.patientInfo.class, new SearchMedicalRecordByTagBinder());
        resultList.setAdapter(adapter);
        // Pull-to-refresh reruns the whole search with the current tags. Load-more asks the
        // presenter for the next page at its current offset.
        resultList.setOnActionListener(new MedClipsRecyclerView.OnActionListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }

            @Override
            public void onRefresh() {
                presenter.start();
            }
        });
    }

    private void initTitleBar() {
        titleBar.setLeftIcon(com.obleren.R.drawable.common_back_icon);
        titleBar.setTitle(getString(R.string.search_by_tag));
        // Only the left back icon does anything; the right button has no action on this screen.
        titleBar.setButtonClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    public void notifyMoreData(int position, int count) {
        // Called after the presenter appended count rows starting at position, for example 20 rows
        // at position 20 for the second page.
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void resetList(int count) {
        // Called after the presenter cleared its list, so all count former rows are reported as
        // removed from the top.
        adapter.notifyItemRangeRemoved(0, count);
    }

    @Override
    public void finishRefreshing() {
        resultList.finishRefreshing();
    }

    @Override
    public void finishLoadingMore() {
        resultList.finishLoadingMore();
    }

    @Override
    public void disableLoadMore() {
        resultList.disableLoadingMore();
    }

    @Override
    public void enableLoadMore() {
        resultList.enableLoadingMore();
    }

    public TextView assembleKeyWordTextView(final Context context, final String name, int count) {
        // The 8 dp padding is converted to pixels for this device and used on all four sides.
        final int padding = ScreenUtil.dip2px(context, 8);
        CheckedTextView textView = new CheckedTextView(context);
        // 要加间距
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The chip shows the keyword and its count separated by two spaces, such as "Fever  12".
        textView.setText(String.format(Locale.getDefault(), "%s  %d", name, count));
        // Text color and background come from selector resources, so the chip's look can follow
        // its state.
        textView.setTextColor(context.getResources().getColorStateList(R.color.selector_taglist_item_textview));
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundResource(R.drawable.selector_taglist_item);
        return textView;
    }
}
