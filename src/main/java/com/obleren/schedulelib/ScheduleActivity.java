/*
 * Shows a calendar with the schedule list for one day, and reloads the list through
 * SchedulePresenter whenever the user picks a day, changes week or month, jumps with the date
 * picker or comes back from the edit screen. The presenter answers through setScheduleList and
 * setScheduleMark, which refill the list the adapter was built on and mark days on the calendar.
 * alertData holds the unpadded year-month-day string the picker opens at, and each navigation
 * callback rewrites it. The isAlert and isEdit flags mark a jump that does its own reload, so
 * onMonthChange leaves alertData alone and skips some of its reloads.
 */
package com.obleren.schedulelib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.schedulelib.model.ScheduleBean;
import com.obleren.schedulelib.presenter.ScheduleContract;
import com.obleren.schedulelib.presenter.SchedulePresenter;
import com.obleren.schedulelib.recyclerView.LoadMoreItemDecoration;
import com.obleren.schedulelib.recyclerView.LoadMoreRecyclerView;
import com.obleren.schedulelib.utils.DateUtils;
import com.seltetro.views.PopWindowViews;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.datepicker.CustomDatePicker;
import com.obleren.xDesign.datepicker.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleActivity extends BaseActivity implements
      CalendarView.OnCalendarSelectListener,
      CalendarView.OnMonthChangeListener,
      CalendarView.OnViewChangeListener,
      CalendarView.OnWeekChangeListener,
      CalendarView.OnYearChangeListener,
      ScheduleContract.View {

  CalendarView mCalendarView;
  private ScheduleListAdapter mAdapter;
  private CalendarLayout mCalendarLayout;
  /**
   * The adapter holds this same list instance, so setScheduleList refills it in place instead of
   * assigning a new list.
   */
  private List<ScheduleBean.Items> dataList = new ArrayList<>();
  private LoadMoreRecyclerView mRecyclerView;
  private TextView timeTitle;
  SchedulePresenter mPresenter;
  private TextView mScheduleCreateView;
  /**
   * Date string in getTitleDate form; for example, month 3 and day 5 end in "-3-5". It is empty
   * until initDate fills it.
   */
  String alertData = "";
  /**
   * This is the last mode reported by onViewChange, and onMonthChange reloads from the 1st only in
   * month view.
   */
  private boolean isMonthView = false;
  /**
   * Set by the picker when the chosen month differs from the shown one, so the month change from
   * its scroll neither resets alertData nor reloads. The next onMonthChange clears it.
   */
  boolean isAlert = false;
  /**
   * Set when an edit result scrolls the calendar, and it stays set until the next onMonthChange
   * clears it, even when that scroll did not change the month.
   */
  private boolean isEdit = false;

  public static void start(Context context) {
    Intent intent = new Intent(context, ScheduleActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sch_activity_schedule);
    // initView must run first, because initDate reads mCalendarView and creates the presenter only
    // after the calendar listeners are in place.
    initView();
    initDate();
  }




  private void initView() {
    mScheduleCreateView = findViewById(R.id.tv_schedule_create);
    mCalendarLayout = findViewById(R.id.calendarLayout);
    mCalendarView = findViewById(R.id.calendar);
    mRecyclerView = findViewById(R.id.rv_schedule);
    imgBack = findViewById(R.id.img_back);
    // The adapter's folder callback toggles the calendar between expanded and shrunk.
    mAdapter = new ScheduleListAdapter(dataList, (view) -> {
        setFolderView(view);
    });
    mAdapter.setOnItemClickListener(new ScheduleListAdapter.OnItemClickListener() {

      @Override
      public void onItemClick(int position, ScheduleBean.Items data) {

        // Opens the editor with the selected day's time and the tapped item's id.
        ScheduleEditActivity.start(ScheduleActivity.this, mCalendarView.getSelectedCalendar().getTimeInMillis(), data.getId());
      }

      @Override
      public void onItemLongClick(View view, int position, final ScheduleBean.Items data) {

        // Items with no state, or whose state is not deletable, get no delete menu.
        if (data.getState() == null) return;
        if (data.getState().isDeletable()) {
          PopWindowViews.showDeletaMedicalPopView(view, () -> {
            XAlert.create(ScheduleActivity.this)
                .setRightDeleteConfirmStyle(getString(R.string.sch_delete_remind_tip), "", new XAlertCallback() {
                  @Override
                  public void onLeftButtonClick() {
                  }

                  @Override
                  public void onRightButtonClick(String... params) {
                    //删除请求
                    mPresenter.deleteSchedule(data.getId());
                  }
                }).show();
            // The delete popup is hidden as soon as the confirm alert is shown, and the delete
            // runs only when the right button is pressed.
            PopWindowViews.hideBottomDialog();
          });
        }
      }
    });
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.addItemDecoration(new LoadMoreItemDecoration(this, ()
            -> setFolderView(mAdapter.getFolderView())));
    // These listeners are registered before the scrollToCalendar below and before timeTitle and
    // mPresenter are assigned, so callbacks fired this early see those fields as null;
    // onMonthChange checks for that.
    mCalendarView.setOnYearChangeListener(this);
    mCalendarView.setOnCalendarSelectListener(this);
    mCalendarView.setOnMonthChangeListener(this);
    mCalendarView.setOnViewChangeListener(this);
    mCalendarView.setOnWeekChangeListener(this);
    // Limits the calendar to three years, from 1 January of the previous year to 31 December of
    // the next. The picker below uses the same bounds.
    mCalendarView.setRange(mCalendarView.getCurYear() - 1, 1, 1,
        mCalendarView.getCurYear() + 1, 12, 31);
    mCalendarView.scrollToCalendar(mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay());
    timeTitle = findViewById(R.id.tv_time_title);
    timeTitle.setText(getTitleText(mCalendarView.getCurYear(), mCalendarView.getCurMonth()));
    imgBack.setOnClickListener(v -> {
      finish();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    // Throttled to one click per second, and -1 is passed where a list click passes the item's id.
    preventRepeatedClick(mScheduleCreateView, (view) -> {
      ScheduleEditActivity.start(ScheduleActivity.this, mCalendarView.getSelectedCalendar().getTimeInMillis(), -1);
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
    timeTitle.setOnClickListener(view -> {
      // The picker is built on the first click and then reused, so its bounds are fixed from the
      // current year at that moment.
      if (datePicker == null) {
        datePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
          @Override
          public void onTimeSelected(long timestamp) {
            view.setSelected(true);
            Calendar shown = mCalendarView.getSelectedCalendar();
            // True only when the picked year or month differs from the selected calendar's.
            // DateUtils.getMonth is shifted by one to match the calendar's months 1 to 12.
            isAlert = shown.getYear() != DateUtils.getYear(new Date(timestamp))
                || shown.getMonth() != DateUtils.getMonth(new Date(timestamp)) + 1;
            alertData = DateFormatUtils.long2Str(timestamp, false);
            ((TextView) view).setText(DateFormatUtils.long2Str(timestamp, "yyyy年M月"));
            mCalendarView.scrollToCalendar(DateUtils.getYear(new Date(timestamp)), DateUtils.getMonth(new Date(timestamp)) + 1, DateUtils.getDay(new Date(timestamp)));
            // The picker loads the picked day itself, which is why isAlert tells onMonthChange not
            // to reload.
            mPresenter.start(timestamp);
          }
        }, DateFormatUtils.str2Long((mCalendarView.getCurYear() - 1) + "-1-1", false), DateFormatUtils.str2Long((mCalendarView.getCurYear() + 1) + "-12-31", false));
      }
      datePicker.setCanShowPreciseTime(false);
      // Opens at alertData, which the navigation callbacks keep in step with what is shown.
      datePicker.show(DateFormatUtils.str2Long(alertData, false));
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    });
  }

  private void initDate() {
    // alertData starts as today's date.
    alertData = getTitleDate(mCalendarView.getCurYear(),
        mCalendarView.getCurMonth(), mCalendarView.getCurDay());
    //presenter
    mPresenter = new SchedulePresenter(this);
    mPresenter.start(mCalendarView.getSelectedCalendar().getTimeInMillis());
  }

  private ImageView imgBack;
  private CustomDatePicker datePicker;

  /**
   * Toggles the calendar, showing the down arrow when it shrinks and the up arrow when it expands,
   * on whatever view is passed in.
   */
  private void setFolderView(ImageView view) {
    if (mCalendarLayout.isExpand()) {
      mCalendarLayout.shrink();
      view.setImageResource(R.drawable.xsl_icon_direction_down);
    } else {
      mCalendarLayout.expand();
      view.setImageResource(R.drawable.xsl_icon_direction_up);
    }
  }

  /**
   * Parses the string as a date only and builds a library Calendar with that day and a mark color,
   * applying the same +1 month shift used elsewhere.
   */
  private Calendar getSchemeCalendar(String data, int color) {
    long timeLong = DateFormatUtils.str2Long(data, false);

    Calendar calendar = new Calendar();
    calendar.setYear(DateUtils.getYear(new Date(timeLong)));
    calendar.setMonth(DateUtils.getMonth(new Date(timeLong)) + 1);
    calendar.setDay(DateUtils.getDay(new Date(timeLong)));
    calendar.setSchemeColor(color);
    return calendar;
  }

  @Override
  public void onCalendarOutOfRange(Calendar calendar) {

  }

  @Override
  public void onCalendarSelect(Calendar calendar, boolean isClick) {
    //点击选择日期
    if (isClick) {
      alertData = DateFormatUtils.long2Str(calendar.getTimeInMillis(), false);
      timeTitle.setText(getTitleText(calendar.getYear(), calendar.getMonth()));
      // The title and alertData change before the network check, so offline taps still move them;
      // only the load is skipped, and a toast is shown.
      if (!NetworkUtil.isNetworkAvailable(getContext())) {
        XToast.makeText(getContext(), getContext().getString(R.string.sch_net_error)).show();
        return;
      }
      //加载数据
      mPresenter.start(calendar.getTimeInMillis());
    }
  }

  @Override
  public void onMonthChange(int year, int month) {
    // A pending jump has already set alertData to its own day; otherwise alertData moves to the
    // 1st of the new month.
    if (!isAlert && !isEdit) {
      alertData = getTitleDate(year, month, 1);
    }
    if (timeTitle != null)
      timeTitle.setText(getTitleText(year, month));
    if (mPresenter != null) {
      // Reloads today only when the current month comes into view and no picker or edit jump is
      // pending. Otherwise the month view reloads from the 1st unless a picker jump is pending, and
      // the week view relies on onWeekChange.
      if (year == mCalendarView.getCurYear() && month == mCalendarView.getCurMonth() && !isAlert && !isEdit) {//如果是当前月份则默认刷新当天数据
        alertData = getTitleDate(year, month, mCalendarView.getCurDay());
        mPresenter.start(DateFormatUtils.str2Long(year + "-" + month + "-" + mCalendarView.getCurDay(), false));
      } else if (isMonthView && !isAlert) {//月视图则从本月1号刷新数据
        mPresenter.start(DateFormatUtils.str2Long(year + "-" + month + "-" + 1, false));
      }
      // The flags are cleared only once mPresenter exists, so the first month change after setup
      // is the one that consumes them.
      if (isAlert)
        isAlert = false;
      if (isEdit)
        isEdit = false;
    }
  }

  @Override
  public void onYearChange(int year) {
    alertData = getTitleDate(year, mCalendarView.getSelectedCalendar().getMonth(),
        mCalendarView.getSelectedCalendar().getDay());
    if (timeTitle != null)
      timeTitle.setText(getTitleText(year, mCalendarView.getSelectedCalendar().getMonth()));

  }

  private String getTitleText(int year, int month) {
     return year + "年" + month + "月";
  }

  private String getTitleDate(int year, int month, int day) {
    return year + "-" + month + "-" + day;
  }

  @Override
  public void onViewChange(boolean isMonthView) { //周月视图切换
    // Month view counts as expanded and shows the up arrow, while week view shows the down arrow.
    this.isMonthView = isMonthView;
    mAdapter.setFolderIcon(isMonthView ? R.drawable.xsl_icon_direction_up : R.drawable.xsl_icon_direction_down);
  }

  @Override
  public void onWeekChange(List<Calendar> weekCalendars) { //周切换时加载当天或本周第一天的数据
    // If today falls in the new week, today is loaded and the first-day fallback below is skipped.
    // Each day and today are parsed from the same year-month-day string form, so only the date is
    // compared.
    for (Calendar calendar : weekCalendars) {
      long weekLong = DateFormatUtils.str2Long(calendar.getYear() + "-" + calendar.getMonth() +
          "-" + calendar.getDay(), false);
      long curDayInMonth = DateFormatUtils.str2Long(mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth() +
          "-" + mCalendarView.getCurDay(), false);
      if (weekLong == curDayInMonth) {
        alertData = getTitleDate(mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay());
        mPresenter.start(DateFormatUtils.str2Long(mCalendarView.getCurYear() + "-" +
            mCalendarView.getCurMonth() + "-" + mCalendarView.getCurDay(), false));
        return;
      }
    }
    // Otherwise the week's first day is selected, stored in alertData and loaded.
    if (weekCalendars != null && weekCalendars.size() > 0) {
      alertData = getTitleDate(weekCalendars.get(0).getYear(), weekCalendars.get(0).getMonth(), weekCalendars.get(0).getDay());
      mCalendarView.scrollToCalendar(weekCalendars.get(0).getYear(), weekCalendars.get(0).getMonth(), weekCalendars.get(0).getDay(), false);
      long timeLong = DateFormatUtils.str2Long(weekCalendars.get(0).getYear() + "-" + weekCalendars.get(0).getMonth() +
          "-" + weekCalendars.get(0).getDay(), false);
      mPresenter.start(timeLong);
    }

  }

  @Override
  public void setScheduleMark(final List<String> dateList) {
    // A null list leaves the current marks untouched.
    if (dateList != null) {
      Map<String, Calendar> map = new HashMap<>();
      for (String str : dateList) {
        // Each date becomes a marked Calendar keyed by its toString(), so repeated dates fold into
        // one entry, and every mark uses -16093 as its color.
        map.put(getSchemeCalendar(str, -16093).toString(),
            getSchemeCalendar(str, -16093));
      }
      mCalendarView.setSchemeDate(map);
    }

  }

  @Override
  public void setScheduleList(final ScheduleBean data) {
    // A null result leaves the list as it was.
    if (data != null) {
      // The adapter receives the reported total separately from the items.
      mAdapter.setCount(data.getTotal());
      dataList.clear();
      dataList.addAll(data.getItems());
      mAdapter.notifyDataSetChanged();
    }

  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void deleteSchedule(boolean isSuccess) {
    // Only a successful delete reloads the selected day, and a failure leaves the list unchanged.
    if (isSuccess) {
      mPresenter.start(mCalendarView.getSelectedCalendar().getTimeInMillis());
    }
  }

  @Override
  public void scheduleDeleted() {
    // Reloads the selected day, and does nothing if the presenter or the calendar is not yet set.
    if (mPresenter != null && mCalendarView != null) {
      mPresenter.start(mCalendarView.getSelectedCalendar().getTimeInMillis());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 100:
          // For request code 100 the time comes from the "timeMillis" extra, and a missing extra
          // falls back to the current time.
          long timeMillis = data.getLongExtra("timeMillis", System.currentTimeMillis());
          //跳转选择日期
          int year = DateUtils.getYear(new Date(timeMillis));
          int month = DateUtils.getMonth(new Date(timeMillis)) + 1;
          int day = DateUtils.getDay(new Date(timeMillis));
          // isEdit is set before scrolling, so a month change caused by the scroll keeps this
          // alertData.
          isEdit = true;
          alertData = getTitleDate(year, month, day);
          mCalendarView.scrollToCalendar(year, month, day);
          if(mPresenter != null) {
              mPresenter.start(timeMillis);
          }
          break;
        default:
          break;
      }
    }
    // A cancelled result reloads the selected day, whatever the request code.
    if (resultCode == RESULT_CANCELED && mPresenter != null && mCalendarView != null) {
      mPresenter.start(mCalendarView.getSelectedCalendar().getTimeInMillis());
    }
  }
}
