package com.welveza.patient.fragment.patientToDo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.config.ExternalLink;
import com.welveza.baseService.model.config.MenuBean;
import com.welveza.baseService.model.config.PhaseBean;
import com.welveza.baseService.model.config.PhaseTitleBean;
import com.welveza.baseService.model.config.StatusBean;
import com.welveza.baseService.model.config.TabsBean;
import com.welveza.baseService.model.config.TodoModel;
import com.welveza.baseService.model.patient.Template;
import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;
import com.welveza.patient.fragment.PatientFragment;
import com.welveza.patient.patientNote.TypePickerViewAdapter;
import com.welveza.patient.templateDialog.TemplateDialog;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.xDesign.datepicker.CustomPickerDialog;
import com.obleren.xDesign.scheme.XSLScheme;

import java.util.ArrayList;
import java.util.List;

public class PatientTodoListFragment extends PatientFragment implements PatientTodoListPresent.PatientTodoListView {
    private LoadMoreRecyclerView recyclerView;

    private PatientTodoListPresent present;
    private TodoListAdapter adapter;

    private RelativeLayout takeTemplate;
    private TextView takeTemplateTv;

    private TemplateDialog templateDialog;

    private CustomPickerDialog mPickerView;
    private TextView phaseTitle;
    private LinearLayout phaseView;
    /**
     * phaseTitles and titleBeans are cleared and refilled together, so picker index i always
     * refers to titleBeans.get(i).
     */
    private ArrayList<String> phaseTitles = new ArrayList();//阶段数据集合
    private List<PhaseTitleBean> titleBeans = new ArrayList();//阶段数据集合
    /**
     * Position of the server's current phase in titleBeans. If no title matches the key, it keeps
     * its previous value.
     */
    private int currPhaseIndex = 0;//选中阶段
    private CardView cardBottom;
    private TextView tvTip;
    /**
     * Set by setProjectPause, which may run before the views exist; onCreateView checks it and
     * applies the paused look again.
     */
    private boolean isPause;
    private LinearLayout toolMenuLayout;
    private TextView tvStatus;
    private LottieAnimationView loadView;
    private View loadLayout;

    /**
     * Puts the arguments into a Bundle under the keys "patientId", "patientName", "projectId",
     * "themeColor" and "tabConfig".
     */
    public static PatientTodoListFragment newInstance(int patientId, String patientName, String projectId, int[] themeColor, TabsBean tabConfig) {
        PatientTodoListFragment fragment = new PatientTodoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("patientId", patientId);
        bundle.putString("patientName", patientName);
        bundle.putString("projectId", projectId);
        bundle.putIntArray("themeColor", themeColor);
        bundle.putParcelable("tabConfig", tabConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.p_fragment_todo_list, container, false);

        phaseTitle = contentView.findViewById(R.id.title_tv);
        phaseView = contentView.findViewById(R.id.ll_phase);
        recyclerView = contentView.findViewById(R.id.list);
        cardBottom = contentView.findViewById(R.id.card_bottom);
        toolMenuLayout = contentView.findViewById(R.id.tool_menu_layout);
        takeTemplate = contentView.findViewById(R.id.take_template);
        takeTemplateTv = contentView.findViewById(R.id.take_template_tv);
        Drawable drawable = takeTemplateTv.getCompoundDrawables()[0];
        // Sets the button's left drawable to full opacity; setProjectPause dims this same drawable
        // to 50 of 255.
        drawable.setAlpha(255);

        tvStatus = contentView.findViewById(R.id.tv_status);
        loadView = contentView.findViewById(R.id.loading_view);
        loadLayout = contentView.findViewById(R.id.loading_layout);
        tvTip = contentView.findViewById(R.id.tv_tip);


        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new LoadMoreItemDecoration(() -> {
        }));

        // The adapter keeps this list and clears and refills it in setData, so the list passed
        // here must be mutable.
        adapter = new TodoListAdapter(getContext(), new ArrayList(), themeColor);

        recyclerView.setAdapter(adapter);

        // Runs before the presenter starts, so takeTemplate already has its final visibility when
        // the first setData checks it.
        setToolMenu();
        // The constructor subscribes to reload events, and start() sends the first request with no
        // phase key, so the server picks the phase.
        present = new PatientTodoListPresent(this, patientId, projectId);
        present.start();

        // setProjectPause may have run before the views existed and only set the flag; this
        // applies the disabled look now.
        if (isPause) {
            setProjectPause();
        }
        setClickListener();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // present is still null if onCreateView never ran.
        if (present != null) {
            present.stop();
        }
        super.onDestroyView();
    }

    /**
     * 设置点击监听事件
     */
    private void setClickListener() {
        BaseActivity.preventRepeatedClick(phaseView, v -> {
            // The picker is built on the first tap, which comes after setData has filled
            // phaseTitles; it opens at the current phase.
            if (mPickerView == null) {
                initPickView();
            }
            mPickerView.show(currPhaseIndex, 0, 0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        takeTemplate.setOnClickListener(v -> {
            // The dialog exists only after setTemplatePager has delivered forms, so a tap before
            // then only records the click.
            if (templateDialog != null) {
                templateDialog.show();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 初始化选择弹框
     */
    private void initPickView() {
        TypePickerViewAdapter typePickerViewAdapter = new TypePickerViewAdapter(phaseTitles);

        mPickerView = new CustomPickerDialog(getContext(), (index1, index2, index3) -> {
            // index1 selects from both phaseTitles and titleBeans. For example, picking index 2
            // sends titleBeans.get(2)'s key, swaps the list for the loading animation and asks
            // again. The next setData then sets the key from the returned first phase.
            phaseTitle.setText(phaseTitles.get(index1));
            present.setPhaseKey(titleBeans.get(index1).getPhaseKey());
            //切换显示
            loadView.playAnimation();
            loadLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            present.refresh();
        }, 1);
        mPickerView.setThemeColor(themeColor);
        mPickerView.setTitle("选择阶段");
        mPickerView.setTextCenter(true);
        mPickerView.setMAdapter(typePickerViewAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setData(TodoModel todoBean) {
        // Reverses the loading state set in the picker callback.
        loadView.cancelAnimation();
        loadLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        setTip();
        boolean isPhaseComplete = false;
        if (todoBean.getPhases() != null) {
            // Only the first returned phase is used. Its key replaces the presenter's key, so the
            // loadTemplate call that follows asks for forms of this phase.
            PhaseBean phaseBean = todoBean.getPhases().get(0);
            isPhaseComplete = phaseBean.isCompleted();
            present.setPhaseKey(phaseBean.getPhaseKey());
            initPhaseData(todoBean.getPhaseTitles(), phaseBean.getPhaseKey());
            // A disabled phase is still shown; the user only sees a toast.
            if (!phaseBean.isEnable()) {
                showToast("该阶段暂未开启");
            }
        }

        StatusBean statusBean = todoBean.getStatus();
        // When the status is enabled, the status text is hidden and the bottom card follows the
        // template button chosen by setToolMenu.
        if (statusBean != null && statusBean.isEnable()) {
            tvStatus.setVisibility(View.GONE);
            adapter.setData(todoBean.getShortcuts(), true, isPhaseComplete);
            if (takeTemplate.getVisibility() != View.GONE) {
                cardBottom.setVisibility(View.VISIBLE);
            } else {
                cardBottom.setVisibility(View.GONE);
            }
        } else {
            // When the status is missing or disabled, its text is shown (empty if null) and the
            // bottom card is always visible.
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(statusBean != null ? statusBean.getText() : "");
            adapter.setData(todoBean.getShortcuts(), false, isPhaseComplete);
            if (cardBottom.getVisibility() != View.VISIBLE) {
                cardBottom.setVisibility(View.VISIBLE);
            }
            try {
                // A null status or a colour that cannot be parsed lands in the catch, and the
                // previous text colour stays.
                tvStatus.setTextColor(Color.parseColor(statusBean.getColor()));
            } catch (Exception ignored) {
            }
        }
    }

    private void initPhaseData(List<PhaseTitleBean> phaseTitle, String phaseKey) {
        // The selector appears only with two or more phases. With none or one it is hidden, and
        // the stored titles and index stay unchanged.
        if (phaseTitle != null && phaseTitle.size() > 1) {
            initPhaseTitles(phaseTitle, phaseKey);

            this.phaseTitle.setText(phaseTitles.get(currPhaseIndex));
            phaseView.setVisibility(View.VISIBLE);
        } else {
            phaseView.setVisibility(View.GONE);
        }
    }

    private void initPhaseTitles(List<PhaseTitleBean> titles, String phaseKey) {
        phaseTitles.clear();
        titleBeans.clear();
        for (int i = 0; i < titles.size(); i++) {
            titleBeans.add(titles.get(i));
            phaseTitles.add(titles.get(i).getTitle());
            // For keys [a, b, c] and phaseKey "b", currPhaseIndex becomes 1. If a key repeats, the
            // last match wins.
            if (titles.get(i).getPhaseKey().equals(phaseKey)) {
                currPhaseIndex = i;
            }
        }
    }

    @Override
    public void setTemplatePager(List<Template> list) {
        // The first delivery creates the dialog; later deliveries only replace its templates.
        if (templateDialog == null) {
            templateDialog = new TemplateDialog(getContext(), list, patientId, true);
        } else {
            templateDialog.setTemplates(list);
        }
    }

    @Override
    public void setProjectPause() {
        isPause = true;
        // The views are null before onCreateView; in that case only the flag is kept.
        if (takeTemplate != null && takeTemplateTv != null) {
            takeTemplate.setEnabled(false);
            takeTemplateTv.getCompoundDrawables()[0].setAlpha(50);
            takeTemplateTv.setTextColor(getResources().getColor(R.color.p_tertiary_font));
        }
    }

    @Override
    public void refresh() {
        // Requests again with the presenter's current phase key.
        present.refresh();
    }

    public void setToolMenu() {
        List<MenuBean> menuBeans = tab.getMenu();
        if (menuBeans == null) {
            return;
        }

        for (int i = 0; i < menuBeans.size(); i++) {
            // Only entries of type "patientCaseTemplate" do anything: they show the template
            // button and the bottom card. Other types are ignored.
            switch (menuBeans.get(i).getType()) {
                case "patientCaseTemplate": {
                    takeTemplate.setVisibility(View.VISIBLE);
                    if (cardBottom.getVisibility() != View.VISIBLE) {
                        cardBottom.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void setTip() {
        List<ExternalLink> externalLinks = tab.getExternalLinks();
        // Does nothing when the tab has no links. Otherwise it shows only the first link, and each
        // setData call attaches its click handler again.
        if (externalLinks == null || externalLinks.size() == 0) {
            return;
        }

        ExternalLink externalLink = externalLinks.get(0);
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(externalLink.getTitle());
        tvTip.setOnClickListener(v -> {
            XSLScheme.go(getContext(), externalLink.getUrl());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
