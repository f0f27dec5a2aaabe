/*
 * Counts elapsed time up to a 1.5 hour ceiling on top of Android's CountDownTimer and writes it as
 * hh:mm:ss into a TextView each second. One timer at a time lives in the static yimiTimer field,
 * driven by the static start, pause, resume and stop calls. Pause banks the elapsed millis in
 * pauseMillis and cancels; resume starts a fresh countdown over the remaining span, and onTick
 * adds pauseMillis back so the shown time carries on. The listener sees each tick and the end of
 * the span.
 */
package io.pelvano.gopro.util;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

public class YimiTimer extends CountDownTimer {

    /**
     * 最大余毫秒 1.5小时
     */
    private static final long MAX_MILLIS = 90 * 60 * 1000;

    /**
     * 默认的间隔方法
     */
    private static final long DEFAULT_INTERVAL = 100;

    private static int SEC = 1000;

    private static int MIN = SEC * 60;

    private static int HR = MIN * 60;

    private static YimiTimer yimiTimer;

    private TextView tvDisplay;

    private long millisInFuture;

    /**
     * Elapsed millis of the whole session, paused-over spans included; written by onTick and read
     * by pauseTimer, resumeTimer and getCurrentSeconds.
     */
    public static long currentMillis = 0;

    /**
     * Elapsed millis banked at the last pause; startTimer and stopTimer reset it to zero.
     */
    private static long pauseMillis;

    private OnFinishListener onFinishListener;

    private YimiTimer(long millisInFuture, long interval, TextView tvDisplay, OnFinishListener onFinishListener) {
        super(millisInFuture, interval);
        this.millisInFuture = millisInFuture;
        this.tvDisplay = tvDisplay;
        this.onFinishListener = onFinishListener;
    }

    private YimiTimer(long millisInFuture, TextView tvDisplay) {
        super(millisInFuture, DEFAULT_INTERVAL);
        this.millisInFuture = millisInFuture;
        this.tvDisplay = tvDisplay;
    }


    public static void startTimer(TextView textView, OnFinishListener onFinishListener){
        pauseMillis = 0;
        // Ticks once per second (SEC) while counting down from the ceiling; pauseMillis is cleared
        // first so a new session starts from zero.
        yimiTimer = new YimiTimer(MAX_MILLIS, SEC, textView, onFinishListener);
        yimiTimer.start();
    }

    public static void pauseTimer(){
        if(yimiTimer == null){
            return;
        }
        pauseMillis = currentMillis ;//已用掉的时间
        // Clears the listener so the cancelled instance sends no more callbacks.
        yimiTimer.setOnFinishListener(null);
        yimiTimer.cancel();
        yimiTimer = null;
    }

    public static void resumeTimer(TextView textView, OnFinishListener onFinishListener){
        // Example: paused at 5000 ms, the new countdown spans MAX_MILLIS - 5000; two seconds later
        // onTick computes 2000 + pauseMillis 5000 = 7000 ms, so the total still stops at the
        // ceiling.
        yimiTimer = new YimiTimer(MAX_MILLIS - currentMillis, SEC, textView, onFinishListener);
        yimiTimer.start();
    }

    public static void stopTimer(){
        if(yimiTimer == null){
            return;
        }
        yimiTimer.setOnFinishListener(null);
        yimiTimer.cancel();//取消倒计时
        pauseMillis = 0;
        yimiTimer = null;
    }

    public static int getCurrentSeconds(){
        // Integer division drops the part below one second, so 7999 ms gives 7.
        return (int) (currentMillis/SEC);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //millisUntilFinished剩余时间  使用用户开始时间减去剩余时间 + 上次用掉的时间
        currentMillis = (millisInFuture - millisUntilFinished) + pauseMillis;

        Log.d("exceptionRemind", "millisUntilFinished:"+ millisUntilFinished +" currentMillis:"+currentMillis+
                "\ncurrentMillis:"+currentMillis+" pauseMillis:"+pauseMillis);



        // With SEC = 1000, MIN = 60000 and HR = 3600000. Example: 3700000 gives h = 1, min = 100000
        // / 60000 = 1, second = 40000 / 1000 = 40, so "01:01:40".
        long h = currentMillis / HR;
        long min = (currentMillis - h * HR) / MIN;
        long second = (currentMillis - h * HR - min * MIN) / SEC;
        String format = getTime(h) + ":" + getTime(min) + ":" + getTime(second);
        getMs(currentMillis - h * HR - min * MIN - second * SEC);
        tvDisplay.setText(format);


        if (onFinishListener != null) {
            onFinishListener.onTick(currentMillis);
        }
    }

    private String getTime(long time) {
        // Pads to two digits: 7 gives "07" and 12 stays "12"; values of 100 or more keep all their
        // digits.
        return time >= 10 ? String.valueOf(time) : "0" + time;
    }

   private String getMs(long time) {
        String ms = String.valueOf(time);
        return time > 100 ? ms.substring(0, ms.length() -1 ) : "00";
    }

    public void setOnFinishListener(OnFinishListener onFinishListener){
        this.onFinishListener = onFinishListener;
    }

    @Override
    public void onFinish() {
        // Reports the final value through onTick first: with 0 left, currentMillis becomes
        // millisInFuture + pauseMillis, which after a start or a pause and resume is the full
        // ceiling, before the listener's onFinish runs.
        onTick(0);
        if(onFinishListener != null){
            onFinishListener.onFinish();
        }
    }

    /**
     * onTick receives the elapsed currentMillis despite the parameter name; onFinish is called
     * once the countdown ends.
     */
    public interface OnFinishListener{
        void onFinish();
        void onTick(long millisUntilFinished);
    }
}
