/*
 * Lets the user search diagnoses by text and pick one, returning it to the calling activity.
 * Typing or pressing the search key sends the trimmed text to DiagnosePresenter, which queries
 * page 0 and calls back setDiagnoseBeans. Scrolling to the end of the list asks for the next page,
 * which comes back through addDiagnoseBeans. Both callbacks switch to the UI thread before
 * touching the list. Tapping a row puts the chosen DiagnoseBean in the result intent under
 * INTENT_DIAGNOSE with RESULT_OK and finishes.
 */
package com.welveza.crowd.diagnose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.crowd.R;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.obleren.xDesign.Utils.KeyBoardUtils;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;

import java.util.List;

public class DiagnoseActivity extends AppCompatActivity {

   /**
    * Extra key under which the picked DiagnoseBean is returned, so callers read the result intent
    * with this key.
    */
   public static final String INTENT_DIAGNOSE = "diagnose";

   private DiagnosePresenter mPresenter;

   /**
    * Opens the picker for a result: the caller gets RESULT_OK with the bean, or the default
    * cancelled result when the back arrow finishes without setting one.
    */
   public static void start(Activity activity ,int requestCode){
      Intent intent = new Intent(activity , DiagnoseActivity.class);
      activity.startActivityForResult(intent , requestCode);
   }

   private ImageView titleBack;
   private RelativeLayout   searchBar;
   private EditText searchInputView;
   private ImageView clearView;
   private View viewLine;

   private LoadMoreRecyclerView searchRecyclerView;

   private DiagnoseAdapter mAdapter;

   /**
    * Last trimmed search text; load-more reuses it so later pages continue the same query.
    */
   private String key;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.d_activity_diagnose);
      init();
   }


   private void init() {
      titleBack=findViewById(R.id.search_title_back);
      searchBar=findViewById(R.id.team_search_title_bar);
      searchInputView=findViewById(R.id.search_input_view);
      clearView=findViewById(R.id.input_clear);
      viewLine=findViewById(R.id.view_line);
      searchRecyclerView = findViewById(R.id.search_recycler_view);

      titleBack.setOnClickListener(v -> {finish();
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
      });
      // Clearing the text also fires afterTextChanged, which empties the list; the keyboard is
      // shown again only if it is not already up.
      clearView.setOnClickListener(v -> {
         searchInputView.setText("");
         if (!KeyBoardUtils.isShowKeyboard(this, searchInputView)) {
            searchInputView.requestFocus();
            KeyBoardUtils.showKeyboard(this);
         }
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
      });

      searchRecyclerView.setLayoutManager(
              new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));

      mAdapter = new DiagnoseAdapter(this, diagnoseBean -> {
         Intent intent = new Intent();
         intent.putExtra(INTENT_DIAGNOSE , diagnoseBean);
         setResult(RESULT_OK , intent);
         finish();
      });
      searchRecyclerView.setAdapter(mAdapter);

      mPresenter = new DiagnosePresenter(this);

      // The search key is consumed even for blank input, so nothing else handles it; other editor
      // actions fall through by returning false.
      searchInputView.setOnEditorActionListener(
              (v, actionId, event) -> {
                 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchInputView.getText().toString().trim())) {
                       return true;
                    }
                    key = searchInputView.getText().toString().trim();
                    mPresenter.loadData(key);
                    return true;
                 }
                 return false;
              });

      searchInputView.addTextChangedListener(
              new TextWatcher() {
                 @Override
                 public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

                 @Override
                 public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button shows for any text, including whitespace that the search
                    // itself ignores.
                    clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                 }

                 @Override
                 public void afterTextChanged(Editable s) {
                    // Each edit runs a fresh first-page query; blank or whitespace-only text
                    // clears the list instead of querying.
                    if (TextUtils.isEmpty(searchInputView.getText().toString().trim())) {
                       setDiagnoseBeans(null);
                       return;
                    }
                    key = searchInputView.getText().toString().trim();
                    mPresenter.loadData(key);
                 }
              });

      // After a 200 ms delay, asks for the next page with the same key.
      searchRecyclerView.setLoadMoreListener(
              () ->
                      searchRecyclerView.postDelayed(
                              () -> {
                                 // Page index comes from the rows already shown: 50 rows give page
                                 // 1 and 100 give page 2, since each full page adds PAGE_SIZE
                                 // rows.
                                 int currentPage = mAdapter.getItemCount() / DiagnosePresenter.PAGE_SIZE;
                                 mPresenter.loadData(key,currentPage);
                              },
                              200));


      searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
         }

         @Override
         public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //控制软键盘隐藏
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
               KeyBoardUtils.hideKeyBoard(searchInputView);
            }
         }
      });
   }


   /**
    * Replaces the list, and load-more stays on only when a full page of 50 or more arrived, since
    * a shorter page means the results ran out. Null clears the list.
    */
   public void setDiagnoseBeans(List<DiagnoseBean> beans) {
      runOnUiThread(()->{
         searchRecyclerView.notifyMoreFinish(beans != null && beans.size() >= DiagnosePresenter.PAGE_SIZE);
         mAdapter.setDiagnoseBeans(beans);
      });
   }

   /**
    * Appends a later page; an empty or null page turns load-more off and leaves the list
    * unchanged.
    */
   public void addDiagnoseBeans(List<DiagnoseBean> beans) {
      runOnUiThread(()->{
         searchRecyclerView.notifyMoreFinish(beans != null && beans.size() >= DiagnosePresenter.PAGE_SIZE);
         if (beans == null || beans.size() <= 0) return;
         mAdapter.addDiagnoseBeans(beans);
      });
   }


   @Override
   protected void onPause() {
      // The keyboard is closed before the activity leaves the foreground.
      KeyBoardUtils.closeKeyboard(this, searchInputView);
      super.onPause();
   }

}
