package com.seltetro.patient.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.business.BusinessUtil;
import com.seltetro.patient.patientlist.components.ProjectItemViewHolder;
import com.welveza.business.module.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * All projects (sponsor spaces) the doctor takes part in, one folder entry per project as on the
 * patient list's header; a tap opens the project's patients or its page.
 */
public class ProjectListActivity extends BaseActivity {

    private final List<ProjectInfo> projects = new ArrayList<>();
    private RecyclerView.Adapter<ProjectItemViewHolder> adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ProjectListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(padding, padding, padding, padding);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setOnClickListener(v -> finish());
        titleBar.addView(back);
        TextView title = new TextView(this);
        title.setText("项目");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<ProjectItemViewHolder>() {
            @NonNull
            @Override
            public ProjectItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ProjectItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.folder_entrance, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ProjectItemViewHolder holder, int position) {
                holder.setProject(projects.get(position));
            }

            @Override
            public int getItemCount() {
                return projects.size();
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        loadProjects();
    }

    private void loadProjects() {
        addSubscription(BusinessUtil.INSTANCE.getBusinessProject().subscribe(list -> {
            projects.clear();
            if (list != null) {
                projects.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }, Throwable::printStackTrace));
    }
}
