package com.obleren.xDesign.alert;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows of a TitleBottomDialog: one check box per BottomBean, greyed out when not enabled.
 * Ticking one reports it to the listener; the listener keeps the beans up to date.
 */
public class CheckBottomAdapter extends RecyclerView.Adapter<CheckBottomAdapter.Holder> {

    public interface OnCheckChangeListener {
        void onCheckChanged(CompoundButton button, int position, boolean isChecked);
    }

    private final List<BottomBean> dataSource;
    private final OnCheckChangeListener listener;

    public CheckBottomAdapter(List<BottomBean> dataSource, OnCheckChangeListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(parent.getContext());
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        checkBox.setPadding(padding, padding / 2, padding, padding / 2);
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(checkBox);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BottomBean bean = dataSource.get(position);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(bean.getTitle());
        holder.checkBox.setChecked(bean.isCheck());
        holder.checkBox.setEnabled(bean.isEnable());
        holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                listener.onCheckChanged(button, adapterPosition, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        Holder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
