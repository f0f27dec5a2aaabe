/*
 * A list row that asks a 0–10 rating question. Eleven radio buttons are built in code; picking one
 * reveals a comment box and a submit button. Close and submit hand the chosen score and comment to
 * an NpsItemListener, which must be set with the row position through setNpsEtFocusListener before
 * the user interacts. A touch handler on the comment box tells taps from drags, and a text watcher
 * reports line-count changes and warns at 400 characters.
 */
package com.seltetro.patient.patientlist.components;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.StringDef;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NpsItemViewHolder extends RecyclerView.ViewHolder{

    @BindView(R.id.tv_nps_question)
    TextView npsQueation;
    @BindView(R.id.img_nps_close)
    ImageView npsClose;
    @BindView(R.id.gv_nps)
    RadioGroup gvNps;
    @BindView(R.id.et_nps)
    EditText etNps;
    @BindView(R.id.et_nps_submit)
    Button submit;
    private NpsItemListener npsItemListener;

    /**
     * Adapter position passed back in each listener callback; it is set by setNpsEtFocusListener.
     */
    private int position = 0;
    //选中的分数值
    private int score = -1;
    //内容
    private String advice = "";
    /**
     * Touch tracking for the comment box: the last pointer coordinates, the total distance moved
     * on each axis since ACTION_DOWN, and the ACTION_DOWN time.
     */
    private float DownX = 0;
    private float DownY = 0;
    private int moveX = 0;
    private int moveY = 0;
    private long currentMS;
    /**
     * Line count captured before each text change, compared afterwards to detect a line being
     * added or removed.
     */
    private int temp = 1;

    public NpsItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        initView(itemView);
    }

    private void initView(View itemView) {

        // Builds buttons for scores 0 to 10. Each button's id equals its score, which is how score
        // is read back later.
        for (int i=0; i<11; i++) {
            initRadioButton(i);
        }

        //点击分数显示评价
        etNps.setVisibility(View.GONE);
        // Any pick shows the comment box and submit button, and no handler here hides them again.
        gvNps.setOnCheckedChangeListener((group, checkedId) -> {
            etNps.setVisibility(View.VISIBLE);
            submit.setVisibility(View.VISIBLE);
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        });
        etNps.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Stops ancestors such as the list from intercepting while the finger is
                        // down, so the box receives the whole gesture.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        DownX = event.getX();
                        DownY = event.getY();
                        moveX = 0;
                        moveY = 0;
                        currentMS=System.currentTimeMillis();//当前ACTION_DOWN时的时间
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Distances add up per-event steps, so a back-and-forth drag counts in
                        // full. For example, 15 px right then 10 px left gives moveX 25.
                        moveX += Math.abs(event.getX() - DownX);
                        moveY += Math.abs(event.getY() - DownY);
                        DownX = event.getX();
                        DownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        long moveTime = System.currentTimeMillis() - currentMS;//移动时间
                        // A gesture counts as a drag only if it lasted over 200 ms and moved over
                        // 20 px on either axis. Anything else, such as a quick 50 ms tap, asks the
                        // listener to focus the box. A drag on a box of 8 or more lines re-allows
                        // interception and consumes the event instead.
                        if (moveTime > 200 && (moveX>20 || moveY>20)){
                            if (etNps.getLineCount() >= 8) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                return true;
                            } else {
                                npsItemListener.npsEtFocus(position);
                            }
                        } else {
                            npsItemListener.npsEtFocus(position);
                        }
                        break;
                    default:
                        break;
                }

                // Returning false lets the EditText run its own touch handling, so cursor
                // placement and scrolling still work.
                return false;
            }
        });
        etNps.addTextChangedListener(watcher);

        //关闭
        npsClose.setOnClickListener(v -> {
            // advice is null when the comment box was never shown, which only happens if no score
            // was picked. Otherwise it is the entered text, possibly empty.
            if (etNps.getVisibility() == View.VISIBLE) {
                advice = etNps.getText() == null ? "" : etNps.getText().toString();
            } else {
                advice = null;
            }
            // With no button checked the group returns -1, so score stays -1 for a close without a
            // rating. Otherwise it is the picked score, for example 7.
            score = gvNps.getCheckedRadioButtonId();
            npsItemListener.npsClose(position, score, advice);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //提交
        submit.setOnClickListener(v -> {
            // Unlike close, submit always sends a non-null comment (empty when nothing was typed)
            // together with the COMMIT flag.
            String question = npsQueation.getText().toString();
            score = gvNps.getCheckedRadioButtonId();
            advice = etNps.getText() == null ? "" : etNps.getText().toString();

            npsItemListener.npsSubmit(position, question, NPSBehavior.COMMIT, score, advice);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private RadioButton initRadioButton(int i) {
        RadioButton button = new RadioButton(itemView.getContext());
        // Background by score band: 0–6 get the disagree selector, 7–8 the normal one, and 9–10
        // the agree one. For example, i = 8 fails i<7 and passes i<9, so it gets normal.
        int n = i<7 ? R.drawable.nps_disagree_selector : i<9 ?
                R.drawable.nps_normal_selector : R.drawable.nps_agree_selector;
        button.setBackgroundResource(n);
        button.setText(String.valueOf(i));
        button.setTextColor(itemView.getContext().getResources()
                .getColor(com.obleren.R.color.xsl_text_t3));
        button.setGravity(Gravity.CENTER);
        // A transparent button drawable hides the radio circle, leaving only the background and
        // the number.
        button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setTextSize(13);
        button.setTag(i);
        // The id doubles as the score, and the tag keeps the number for restoring the label.
        button.setId(i);

        int marginSpace = ScreenUtil.dip2px(itemView.getContext(), 2);
        int itemWidth = ScreenUtil.dip2px(itemView.getContext(), 25);
        // Each button is a 25 dp square with 2 dp margins, and weight 1 spreads any leftover width
        // evenly across the eleven.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(itemWidth, itemWidth, 1);
        params.setMargins(marginSpace, marginSpace, marginSpace, marginSpace);
        gvNps.addView(button, params);

        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked button clears its number so only its selected background shows;
                // unchecking restores the digit from the tag.
                buttonView.setText(isChecked ? "" : String.valueOf(buttonView.getTag()));

                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        return button;
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captures the line count before the edit so onTextChanged can compare against it.
            temp = etNps.getLineCount();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int changeLine = etNps.getLineCount();
            // The listener hears only about real line-count changes, for example 2 to 3 lines, not
            // every keystroke.
            if (changeLine != temp) {
                temp = changeLine;
                npsItemListener.npsEtLineChange();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The toast shows on each edit while the text is 400 characters or longer; the text
            // itself is not trimmed here.
            if (s.length() >= 400) {
                ToastWrapper.showText(R.string.nps_et_over);
            }
        }
    };

    /**
     * Must be called before any touch, text change or click, because those handlers call the
     * listener without a null check.
     */
    public void setNpsEtFocusListener(NpsItemListener npsItemListener, int position) {
        this.npsItemListener = npsItemListener;
        this.position = position;
    }

    public interface NpsItemListener {
        void npsEtFocus(int position);
        void npsEtLineChange();
        void npsClose(int position, int score, String advice);
        void npsSubmit(int position, String question, String techFlag, int score, String advice);
    }

    /**
     * Allowed values for the techFlag argument of npsSubmit; only COMMIT is sent from this class.
     */
    @StringDef({NPSBehavior.EXPOSE, NPSBehavior.CLOSE, NPSBehavior.COMMIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NPSBehavior {
        String EXPOSE = "expose";
        String CLOSE = "close";
        String COMMIT = "commit";
    }
}
