/*
 * A fragment that lists the videos recorded for one project, context and set of PPT ids. The
 * factory methods pack these into arguments, which onCreate reads. onCreateView builds the list
 * with an empty view and a spacer header. onResume calls initData, which loads the records on a
 * background thread and posts the results back to the UI thread, where it builds or refreshes the
 * adapter. Adapter callbacks pass the failed-upload state to the host, which must implement
 * OnFragmentInteractionListener (checked in onAttach). Tapping a row plays that video.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadTasks;
import io.pelvano.gopro.VideoUpload.VideoWaitUploadAdapt;
import io.pelvano.gopro.activity.VideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoWaitUploadFragment extends Fragment {

    private String projectId;
    private String contextId;
    private String contextType;
    private List<String> pptIdList;
    private VideoWaitUploadAdapt adapter;
    /**
     * There is one slot for each of the three lists RecordVideoDao returns. The array itself goes
     * to the adapter, so refilling the slots and notifying updates the list in place.
     */
    private List<VideoModel> [] datasource = new List[3];
    private ListView videoListView;
    private LinearLayout listviewEmpty;
    /**
     * The host activity, set in onAttach; it receives the show and hide reminder calls.
     */
    OnFragmentInteractionListener mListener;

    public static VideoWaitUploadFragment newInstance(String projectId, String contextId, List<String> pptIdList) {
        VideoWaitUploadFragment fragment = new VideoWaitUploadFragment();
        Bundle args = new Bundle();
        // The ids are copied into an ArrayList because Bundle stores string lists only as
        // ArrayList.
        ArrayList<String> pptIds = new ArrayList<>();
        pptIds.addAll(pptIdList);
        args.putStringArrayList("pptIdList", pptIds);
        args.putString("projectId", projectId);
        args.putString("contextId", contextId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This variant also stores contextType. The other factory leaves it out, so onCreate reads
     * null for it.
     */
    public static VideoWaitUploadFragment newInstance(String projectId, String contextId, String contextType, List<String> pptIdList) {
        VideoWaitUploadFragment fragment = new VideoWaitUploadFragment();
        Bundle args = new Bundle();
        ArrayList<String> pptIds = new ArrayList<>();
        pptIds.addAll(pptIdList);
        args.putStringArrayList("pptIdList", pptIds);
        args.putString("projectId", projectId);
        args.putString("contextId", contextId);
        args.putString("contextType", contextType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host without the interface is rejected at attach time, before any callback could
            // need mListener.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are always present when the fragment comes from one of the newInstance
        // factories.
        pptIdList = args.getStringArrayList("pptIdList");
        projectId = args.getString("projectId");
        contextId = args.getString("contextId");
        contextType = args.getString("contextType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_wait_upload, container, false);
        videoListView = view.findViewById(R.id.video_listview);
        listviewEmpty = view.findViewById(R.id.listview_empty);
        // The empty layout is shown whenever the adapter has no rows.
        videoListView.setEmptyView(listviewEmpty);
        // A blank 12 dp header pads the top of the list; it also shifts the data rows down by one
        // position, which is why the type lookup below uses i-1.
        View headView = new View(getContext());
        headView.setMinimumHeight(ScreenUtil.dip2px(getContext(),12));
        videoListView.addHeaderView(headView);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VideoModel videoModel = (VideoModel) adapter.getItem(i);
                VideoActivity.start(getContext(), videoModel.getUrl());
                int type = adapter.getType(i-1);
                // For rows of type 2, the tapped URL is also stored in the adapter's static
                // VideoLocked field.
                if(2 == type){
                    VideoWaitUploadAdapt.VideoLocked = videoModel.getUrl();
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
        // The adapter outlives the view. If an earlier load built it, the recreated ListView gets
        // it back at once.
        if (null != adapter) {
            videoListView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * True means a load is pending. It starts true, so the first onResume loads.
     */
    private boolean initData = true;

    public void initData() {
        // 只初始化一次
        if (false == initData) {
            return;
        }
        // The flag is cleared before the thread starts, so repeated onResume calls do not start a
        // second load. setInitData(true) allows one more.
        initData = false;
        VideoUploadTasks.getInstance().clearAllCallback();
        // datasource
        new Thread(() -> {
            // The database query runs off the main thread and returns three lists, which are
            // copied into the datasource slots.
            List []list = new RecordVideoDao(getContext()).select(null, pptIdList, projectId, contextId, contextType);
            // The results are posted to the ListView so that the adapter and views are touched
            // only on the UI thread.
            videoListView.post(() -> {
                datasource[0] = list[0];
                datasource[1] = list[1];
                datasource[2] = list[2];
                // The first load creates and attaches the adapter; a reload only notifies it that
                // its lists changed.
                if(null == adapter) {
                    // adapter
                    adapter = new VideoWaitUploadAdapt(getContext(), datasource, new VideoWaitUploadAdapt.Callback() {
                        @Override
                        public void notifyUploadFailed() {
                            // Failed uploads in the adapter make the host show its reminder, and
                            // notifyUploadFailedNone hides it again.
                            mListener.showWaitRemind();
                        }

                        @Override
                        public void notifyUploadFailedNone() {
                            mListener.hideWaitRemind();
                        }

                        @Override
                        public void notifyEmptyDatasource() {
                        }
                    }, projectId, contextId, contextType);
                    videoListView.setAdapter(adapter);

                }else{
                    adapter.notifyDataSetChanged();
                }
            });
        }).start();
    }

    /**
     * Passing true makes the next initData call, such as the next onResume, query the database
     * again.
     */
    public void setInitData(boolean initData) {
        this.initData = initData;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VideoUploadTasks.getInstance().clearAllCallback();
    }

    public interface OnFragmentInteractionListener {
        void showWaitRemind();
        void hideWaitRemind();
    }

    /**
     * The format is used as-is when no args are given, so a stray '%' cannot throw. Locale.US
     * keeps number formatting fixed; the duration passed is 0.
     */
    private void toast(String format, Object... args) {
        XToast toast = XToast
                .makeText(
                        getContext(),
                        args.length == 0 ? format : String.format(
                                Locale.US, format, args),
                        0);
        toast.show();
    }

    /**
     * Fragment 生命周期方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the other lifecycle overrides below only add a Sensors Data tracking call after
        // the framework's own handling.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /*
     * Fragment 生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
