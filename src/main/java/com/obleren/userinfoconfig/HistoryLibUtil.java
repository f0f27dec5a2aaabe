package com.obleren.userinfoconfig;

import android.app.Application;

import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.obleren.schedulelib.http.HttpResponseListOperator;
import com.obleren.schedulelib.http.HttpResult;
import com.obleren.schedulelib.http.ScheduleHttpClient;
import com.obleren.schedulelib.http.ScheduleServiceUtils;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The user-info library: set up once at start, it loads the user's published, collected and
 * viewed items from the circle server (url.medical_circle).
 */
public class HistoryLibUtil {

    public static final String TYPE_PUBLISH = "publish";
    public static final String TYPE_COLLECT = "collect";
    public static final String TYPE_HISTORY = "history";

    private static final HistoryLibUtil INSTANCE = new HistoryLibUtil();
    private Application application;

    interface UserInfoService {
        @GET("/user/{type}/list")
        Observable<HttpResult<List<UserInfoResultViewModel>>> list(@Path("type") String type,
                                                                  @Query("pageIndex") int pageIndex,
                                                                  @Query("pageSize") int pageSize);
    }

    public static HistoryLibUtil getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    /**
     * One page (from 1) of the user's items of type; answered on the main thread.
     */
    public Observable<List<UserInfoResultViewModel>> loadList(String type, int pageIndex, int pageSize) {
        if (application == null) {
            return Observable.error(new IllegalStateException("HistoryLibUtil not initialised"));
        }
        return ScheduleHttpClient.createRxService(application, UserInfoService.class,
                MedclipsPropertyUtil.getInstance().getMedCircleUrl())
                .list(type, pageIndex, pageSize)
                .lift(new HttpResponseListOperator<List<UserInfoResultViewModel>>())
                .compose(ScheduleServiceUtils.<List<UserInfoResultViewModel>>applySchedulers());
    }
}
