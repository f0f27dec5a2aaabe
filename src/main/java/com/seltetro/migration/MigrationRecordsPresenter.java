/*
 * Fetches the migration history once per start() and passes the JSON records to the view's
 * refresh(). Its CompositeSubscription is created in the constructor and released only by
 * onDestroy(). stop() does nothing, so a running request continues after it.
 */
package com.seltetro.migration;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class MigrationRecordsPresenter implements MigrationRecordsContract.Presenter {
    private CompositeSubscription mCompositeSubscription;
    private MigrationRecordsContract.View mView;

    public MigrationRecordsPresenter(MigrationRecordsContract.View view) {
        this.mView = view;
        this.mCompositeSubscription = new CompositeSubscription();
    }

    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public void start() {
        migrationList();
    }

    @Override
    public ArrayList migrationList() {
        // The records reach the view only through refresh(); the return value is always null, so
        // callers must not rely on it.
        mCompositeSubscription.add(HttpClient.getMigrationService().getMigrations()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(list -> {
                    mView.refresh(list);
                }, Throwable::printStackTrace));
        return null;
    }

    @Override
    public void stop() {

    }
}
