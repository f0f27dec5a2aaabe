/*
 * Holds a loading row whose Lottie animation the owner starts and stops explicitly; each call
 * first checks isAnimating, so repeated calls don't restart or cancel twice.
 */
package com.seltetro.patient.patientlist.components;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.welveza.followup.R;

public class WorkLoadingItemViewHolder extends RecyclerView.ViewHolder {
    private LottieAnimationView loadingView;

    private Context context;

    public WorkLoadingItemViewHolder(@NonNull final View itemView) {
        super(itemView);
        // Looked up by id from the follow-up module's R class; the row layout must contain it.
        loadingView = itemView.findViewById(R.id.loading_view);
        context = itemView.getContext();
    }

    public void startLottieAnimation() {
        if (!loadingView.isAnimating()) {
            loadingView.playAnimation();
        }
    }

    public void stopLottieAnimation() {
        if (loadingView.isAnimating()) {
            loadingView.cancelAnimation();
        }
    }

}
