/*
 * Shows search results as a vertical list of diagnosis names and reports a tapped row through
 * DiagnoseListener. The activity replaces the rows for a new query and appends rows for later
 * pages, and both refresh the whole list.
 */
package com.welveza.crowd.diagnose.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.crowd.R;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseAdapter extends RecyclerView.Adapter<DiagnoseAdapter.DiagnoseViewHolder> {

   /**
    * Rows in display order, owned by the adapter and filled by copying the caller's list.
    */
   private List<DiagnoseBean> dataSource = new ArrayList<>();

   private DiagnoseListener listener;

   private LayoutInflater inflater;
   private Context        context;

   public DiagnoseAdapter(Context context, DiagnoseListener listener) {
      this.context = context;
      this.listener = listener;
      inflater = LayoutInflater.from(context);
   }

   @Override
   public DiagnoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new DiagnoseViewHolder(inflater.inflate(R.layout.d_layout_diagnose_item, null, false));
   }

   @Override
   public void onBindViewHolder(DiagnoseViewHolder holder, int position) {
      holder.setDiagnose(dataSource.get(position));
      // The click reads the row at the position this view was bound to, looked up when the tap
      // happens.
      holder.itemView.setOnClickListener(
         v->{
            if (listener != null) {
               listener.onItemClick(dataSource.get(position));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
         }
      );
   }

   @Override
   public int getItemCount() {
      return dataSource.size();
   }

   /**
    * Null clears the list, which happens when the search box becomes blank.
    */
   public void setDiagnoseBeans(List<DiagnoseBean> beans) {
      dataSource.clear();
      if (beans != null) {
         dataSource.addAll(beans);
      }
      notifyDataSetChanged();
   }

   /**
    * Null appends nothing but still refreshes.
    */
   public void addDiagnoseBeans(List<DiagnoseBean> beans) {
      if (beans != null) {
         dataSource.addAll(beans);
      }
      notifyDataSetChanged();
   }

   class DiagnoseViewHolder  extends RecyclerView.ViewHolder {

      TextView tv_diagnose;

      public DiagnoseViewHolder(View itemView) {
         super(itemView);
         tv_diagnose = itemView.findViewById(R.id.tv_diagnose);
      }

      /**
       * Only the name is shown; the code is not displayed.
       */
      public void setDiagnose(DiagnoseBean bean) {
         tv_diagnose.setText(bean.getPathemaName());
      }

   }

   /**
    * Called with the tapped bean; the activity uses it to finish with a result.
    */
   interface DiagnoseListener {
      void onItemClick(DiagnoseBean bean);
   }

}
