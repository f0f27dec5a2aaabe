/*
 * Renders each past prescription as a card with its date, diagnosis, a nested drug list, up to
 * four proof thumbnails, and a count when there are more. setValues replaces the data,
 * onBindViewHolder stores the item in its holder and calls setItem, and the holder's use button
 * hands that item to the Listener supplied by the fragment. Image paths are resolved in the same
 * order for thumbnails and for the full-screen viewer: an existing file first, then a local cached
 * copy, then a redirect URL for bare names, while strings starting with file or http are kept
 * unchanged.
 */
package com.welveza.followup.prescriptionPlus.prescriptionHistory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.utils.FileUtils;
import com.welveza.followup.utils.IOUtils;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.imageloader.UriScheme;
import com.welveza.mediaX.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PrescriptionsBean}.
 */
public class PrescriptionRecyclerViewAdapter extends RecyclerView.Adapter<PrescriptionRecyclerViewAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the rows; setValues refills it.
     */
    private final List<PrescriptionsBean> mValues = new ArrayList();
    private RequestOptions options;
    private Activity context;
    private Listener listener;

    public PrescriptionRecyclerViewAdapter(Activity context,Listener listener) {
        this.context=context;
        this.listener=listener;
        // A placeholder drawable is shown while each thumbnail loads.
        options = new RequestOptions()
                .placeholder(R.drawable.fu_pic_placeholder);
    }
    /**
     * Implemented by the fragment, which forwards the chosen prescription to its host activity.
     */
    interface Listener{
        public void use(PrescriptionsBean prescriptionsBean);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fu_fragment_prescription_history, parent, false);
        return new ViewHolder(view);
    }

    public void setValues(List<PrescriptionsBean> values) {
        mValues.clear();
        mValues.addAll(values);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound item so that its use-button listener, set once in the
        // constructor, sends the prescription of the current row.
        holder.mItem = mValues.get(position);
        holder.setItem();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Button btnUse;
        public PrescriptionsBean mItem;
        public TextView tvDate;
        public TextView tvTotal;
        public TextView tvDiagnosis;
        public ImageView[] images;
        public RecyclerView rp;
        public HistoryRpAdapter adapter;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            btnUse= view.findViewById(R.id.btn_use);
            tvDate= view.findViewById(R.id.tv_date);
            tvTotal= view.findViewById(R.id.total);
            tvDiagnosis= view.findViewById(R.id.diagnosis);
            // Four fixed thumbnail slots; setItem never fills more than these four.
            images = new ImageView[4];
            images[0]=view.findViewById(R.id.image_1);
            images[1]=view.findViewById(R.id.image_2);
            images[2]=view.findViewById(R.id.image_3);
            images[3]=view.findViewById(R.id.image_4);
            rp=view.findViewById(R.id.rp);
            // Each card gets its own nested drug adapter, created once per holder and refilled on
            // every bind.
            adapter=new HistoryRpAdapter(view.getContext());
            rp.setAdapter(adapter);
            // mItem is read at click time, so a recycled holder reports the item it is currently
            // bound to.
            btnUse.setOnClickListener(v -> {
                if(listener!=null){
                    listener.use(mItem);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        public void setItem(){
            tvDate.setText(TimeUtil.getTimeYMD(mItem.getPrescriptionTime())+" 开设");
            // A full-width semicolon plus a line break is passed as the argument to
            // getDiagnosisText.
            tvDiagnosis.setText(mItem.getDiagnosisText("；\n"));
            adapter.setDrug(mItem.getDrugs());
            List<String> diagnosisProofs = mItem.getDiagnosisProofs();
            // Counts the filled slots so that the loop below can hide the rest.
            int numShow=0;
            if (null != diagnosisProofs && diagnosisProofs.size() > 0) {
                for (int index = 0; index < diagnosisProofs.size(); index++) {
                    // Only the first four proofs get thumbnails; at index 4 the loop breaks.
                    if(index<4){
                        images[index].setVisibility(View.VISIBLE);
                        String url = diagnosisProofs.get(index);
                        // Resolution order: the path as an existing file, then its local cached
                        // copy, both wrapped with the file scheme.
                        if (FileUtils.fileExists(url)) {
                            url=UriScheme.Scheme.FILE.wrap(url);
                        } else {
                            String localFilePath = IOUtils.getLocalFilePath(url);
                            if (FileUtils.fileExists(localFilePath)) {
                                url=UriScheme.Scheme.FILE.wrap(localFilePath);
                            } else {
                                // Strings starting with file or http are loaded as they are; any
                                // other string is turned into a redirect URL with the
                                // "content.patient.file" argument.
                                if (!url.startsWith("file") && !url.startsWith("http")) {
                                    url = ImageUtil.getImgRedirectUrl(context, url, "content.patient.file");
                                }
                            }
                        }
                        ImageUtil.loadImage(images[index].getContext(), url, options).into(images[index]);
                        // The lambda needs an effectively final copy of the index; a tap opens the
                        // viewer at this proof's position in the full list.
                        int finalIndex = index;
                        images[index].setOnClickListener(v -> {
                            goImageView(finalIndex,diagnosisProofs);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        });
                        numShow=numShow+1;
                    }else{
                        break;
                    }
                }
            }
            // Slots left unfilled are hidden; for example, with 2 proofs, slots 2 and 3 become
            // INVISIBLE, which keeps their space. Their listener only records the click, replacing
            // any viewer listener left from an earlier item.
            for(int a=numShow;a<4;a++){
                images[a].setVisibility(View.INVISIBLE);
                images[a].setOnClickListener(v -> {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
            // The total label appears only when there are more than four proofs; for example, 6
            // proofs give four thumbnails plus a count of 6.
            if(diagnosisProofs!=null&&diagnosisProofs.size()>4){
                tvTotal.setVisibility(View.VISIBLE);
                tvTotal.setText("共"+diagnosisProofs.size()+"张");
            }else{
                tvTotal.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves every proof, not just the four shown, and opens the image browser at the tapped
     * index.
     */
    private void goImageView(int position, List<String> resultImageList) {
        List<LocalMedia> images = new ArrayList<>();
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < resultImageList.size(); i++) {
            String path = resultImageList.get(i);
            LocalMedia image = new LocalMedia();
            image.setChecked(true);
            if (FileUtils.fileExists(path)) {
                result.add("file://" + path);
                image.setPath(path);
            } else {
                String localFilePath = IOUtils.getLocalFilePath(path);
                if (FileUtils.fileExists(localFilePath)) {
                    result.add("file://" + localFilePath);
                    image.setPath(localFilePath);
                } else {
                    String url = path;
                    if (!path.startsWith("file") && !path.startsWith("http")) {
                        url = ImageUtil.getImgRedirectUrl(context, path, "content.patient.file");
                    }
                    result.add(url);
                    image.setPath(url);
                }
            }
            image.setNum(i + 1);
            // Width and height are read from the original path string, not from the resolved one.
            int[] imageWidthHeight = ImageUtil.getImageWidthHeight(path);
            image.setWidth(imageWidthHeight[0]);
            image.setHeight(imageWidthHeight[1]);
            images.add(image);
        }
        BrowseImageActivity.go(context, result, position, false, true);
    }
}
