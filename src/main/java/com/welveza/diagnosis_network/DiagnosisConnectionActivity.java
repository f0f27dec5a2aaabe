package com.welveza.diagnosis_network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network diagnosis: requests each server URL of the SERVER_URLS extra and lists whether it
 * answered, with the HTTP status and the time taken.
 */
public class DiagnosisConnectionActivity extends AppCompatActivity {
    public static final String SERVER_URLS = "server_urls";

    private TextView report;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        report = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        report.setPadding(padding, padding, padding, padding);
        scrollView.addView(report);
        setContentView(scrollView);
        final String[] urls = getIntent().getStringArrayExtra(SERVER_URLS);
        if (urls == null || urls.length == 0) {
            report.setText("没有需要检测的服务器");
            return;
        }
        report.setText("检测中…\n");
        new Thread(() -> diagnose(urls)).start();
    }

    private void diagnose(String[] urls) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        for (String url : urls) {
            long start = System.currentTimeMillis();
            String line;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                line = url + "\n  " + (response.isSuccessful() ? "连接正常" : "连接异常") + " HTTP "
                        + response.code() + ", " + (System.currentTimeMillis() - start) + " ms";
            } catch (Exception e) {
                line = url + "\n  连接失败: " + e.getMessage();
            }
            final String text = line + "\n";
            main.post(() -> report.append(text));
        }
        main.post(() -> report.append("检测完成"));
    }
}
