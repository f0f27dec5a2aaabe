/*
 * Shows a list of chosen diagnoses, each with a delete control, and keeps duplicate codes out when
 * adding. Adding ignores a bean whose pathemaCode is already present. Deleting removes the row,
 * reports the removed bean through DiagnoseCallback and refreshes. The owner reads the current
 * selection through getDataSource.
 */
package com.welveza.crowd.diagnose.component;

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
    * Selected beans in insertion order, unique by pathemaCode when added through addDiagnoseBeans.
    */
   private List<DiagnoseBean> dataSource = new ArrayList<>();

   private DiagnoseCallback   callback;

   private LayoutInflater inflater;

   private Context context;

   public DiagnoseAdapter(Context context, DiagnoseCallback callback) {
      this.context = context;
      this.callback = callback;
      inflater = LayoutInflater.from(context);
   }

   @Override
   public DiagnoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new DiagnoseViewHolder(
              inflater.inflate(R.layout.d_layout_diagnose_selected_item, null, false));
   }

   @Override
   public void onBindViewHolder(DiagnoseViewHolder holder, int position) {
      holder.setDiagnose(dataSource.get(position));
      // Removes by the position bound to this view; the full refresh afterwards rebinds every row,
      // so each listener gets its new position.
      holder.img_delete.setOnClickListener(
              v -> {
                 DiagnoseBean beans = dataSource.remove(position);
                 if (callback != null) {
                    callback.diagnoseDelete(beans);
                 }
                 notifyDataSetChanged();
                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
              });
   }

   /**
    * Returns the live list, not a copy, and changes made through it are not shown until the
    * adapter is notified.
    */
   public List<DiagnoseBean> getDataSource(){
      return dataSource;
   }

   @Override
   public int getItemCount() {
      return dataSource.size();
   }

   /**
    * A linear scan by code: adding a second bean with an existing code leaves the list unchanged
    * and skips the refresh.
    */
   public void addDiagnoseBeans(DiagnoseBean bean) {
      for (DiagnoseBean dbean : dataSource) {
         if (dbean.getPathemaCode().equals(bean.getPathemaCode())) {
            return;
         }
      }
      dataSource.add(bean);
      notifyDataSetChanged();
   }

   /**
    * Replaces the selection as given, without the duplicate check; beans must be non-null because
    * addAll rejects null.
    */
   public void setDiagnoseBeans(List<DiagnoseBean> beans) {
      dataSource.clear();
      dataSource.addAll(beans);
      notifyDataSetChanged();
   }

   class DiagnoseViewHolder extends RecyclerView.ViewHolder {

      TextView tv_diagnose;
      View     img_delete;

      public DiagnoseViewHolder(View itemView) {
         super(itemView);
         tv_diagnose = itemView.findViewById(R.id.tv_diagnose);
         img_delete = itemView.findViewById(R.id.img_delete);
      }

      public void setDiagnose(DiagnoseBean bean) {
         tv_diagnose.setText(bean.getPathemaName());
      }
   }

   /**
    * Told after a bean is removed, so the owner can update its own state.
    */
   public interface DiagnoseCallback {
      void diagnoseDelete(DiagnoseBean bean);
   }
}
