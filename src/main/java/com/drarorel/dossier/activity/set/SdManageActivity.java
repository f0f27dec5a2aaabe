package com.drarorel.dossier.activity.set;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.views.TopBarView;

/**
 * Storage management: shows how much space the record files take, how long downloaded
 * attachments are kept on the device (cache life), and clears the expired ones on request.
 */
public class SdManageActivity extends BaseActivity {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String[] LIFE_NAMES = {"7天", "30天", "90天", "永久保存"};
    private static final long[] LIFE_VALUES = {7 * DAY, 30 * DAY, 90 * DAY, -1};

    private TextView sizeView;
    private TextView lifeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TopBarView topBar = new TopBarView(this);
        topBar.setTitle("存储空间管理");
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        root.addView(topBar);
        sizeView = row(root, "病历文件占用");
        lifeView = row(root, "附件保存时间");
        lifeView.setOnClickListener(v -> chooseCacheLife());
        TextView clear = row(root, "清理过期附件");
        clear.setOnClickListener(v -> clearExpired());
        setContentView(root);
        showCacheLife();
        refreshSize();
    }

    private TextView row(LinearLayout root, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(Color.parseColor("#333333"));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        root.addView(row);
        return row;
    }

    private void showCacheLife() {
        long life = MySharedPreferences.getCacheLife();
        String name = LIFE_NAMES[LIFE_NAMES.length - 1];
        for (int i = 0; i < LIFE_VALUES.length; i++) {
            if (LIFE_VALUES[i] == life || (life < 0 && LIFE_VALUES[i] < 0)) {
                name = LIFE_NAMES[i];
            }
        }
        lifeView.setText("附件保存时间：" + name);
    }

    private void chooseCacheLife() {
        new AlertDialog.Builder(this)
                .setItems(LIFE_NAMES, (dialog, which) -> {
                    MySharedPreferences.setCacheLife(LIFE_VALUES[which]);
                    showCacheLife();
                })
                .show();
    }

    private void refreshSize() {
        XslExecutors.THREAD_POOL_EXECUTOR.submit(() -> {
            long size = CacheUtil.getMedicalRecordFilesSize();
            runOnUiThread(() -> sizeView.setText("病历文件占用：" + Formatter.formatFileSize(this, size)));
        });
    }

    private void clearExpired() {
        XslExecutors.THREAD_POOL_EXECUTOR.submit(() -> {
            CacheUtil.delExpiredCache();
            long size = CacheUtil.getMedicalRecordFilesSize();
            runOnUiThread(() -> sizeView.setText("病历文件占用：" + Formatter.formatFileSize(this, size)));
        });
    }
}
