package com.obleren.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The discovery tab: the cloud academy Flutter page on FlutterBoost's engine, opened at its
 * initial route. Back presses pop the Flutter page stack.
 */
public class NewCloudAcadeFragment extends Fragment {

    private static final String ARG_INITIAL_ROUTE = "initial_route";

    public static Builder withNewEngine() {
        return new Builder();
    }

    public static class Builder {
        private String initialRoute = "/";

        public Builder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public NewCloudAcadeFragment build() {
            NewCloudAcadeFragment fragment = new NewCloudAcadeFragment();
            Bundle args = new Bundle();
            args.putString(ARG_INITIAL_ROUTE, initialRoute);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FlutterEngine engine = FlutterBoost.instance().getEngine();
        if (engine != null && getArguments() != null) {
            engine.getNavigationChannel().pushRoute(getArguments().getString(ARG_INITIAL_ROUTE, "/"));
        }
    }

    public void onBackPressed() {
        FlutterEngine engine = FlutterBoost.instance().getEngine();
        if (engine != null) {
            engine.getNavigationChannel().popRoute();
        }
    }
}
