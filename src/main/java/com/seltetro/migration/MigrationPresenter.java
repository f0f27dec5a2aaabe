/*
 * Drives the migration screen. Each call to the migration service passes through
 * HttpResponseListOperator and RxUtils.applySchedulers and hands its result to the view, and
 * errors are only printed. All subscriptions share one CompositeSubscription, which start()
 * creates and stop() unsubscribes. start() must therefore run before any request method, and a
 * subscription added after stop() is unsubscribed at once.
 */
package com.seltetro.migration;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.utils.RxUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MigrationPresenter implements MigrationContract.Presenter {
    private final MigrationContract.View mView;
    /**
     * Replaced on every start(), because an unsubscribed CompositeSubscription cannot take new
     * work.
     */
    private CompositeSubscription mCompositeSubscription;

    public MigrationPresenter(MigrationContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        mCompositeSubscription = new CompositeSubscription();
        getMigrationState();
        subscribePushEvent();
    }

    @Override
    public void stop() {
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public void getMigrationState() {
        mCompositeSubscription.add(HttpClient.getMigrationService().getMigrationState()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(res -> {
                    // Only states -1 and 5 enable the button; for example 5 enables it, while 0 or
                    // any other value disables it.
                    int state = res.getInteger("state");
                    if (state == -1 || state == 5) {
                        mView.enableMigrateButton();
                    } else {
                        mView.disableMigrateButton();
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void getMigrationAvailable() {
        // The server's result text becomes the dialog message, and allowMigrate decides whether
        // the dialog's OK calls migrate().
        mCompositeSubscription.add(HttpClient.getMigrationService().getMigrationAvailable()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(res -> mView.showMigrationStateDialog(res.getString("result"),
                        res.getBoolean("allowMigrate")), Throwable::printStackTrace));
    }

    @Override
    public void migrate() {
        // On success the button is disabled. It stays disabled until a completion push arrives or
        // a later state check returns -1 or 5.
        mCompositeSubscription.add(HttpClient.getMigrationService().postMigrate()
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        res -> {
                            mView.disableMigrateButton();
                        }, Throwable::printStackTrace));
    }

    @Override
    public void subscribePushEvent() {
        // observeOn(mainThread) after applySchedulers puts parsing and the view callback on the
        // main thread.
        mCompositeSubscription.add(MigrationEventBus.eventsOfType(MigrationPushEvent.class)
                .compose(RxUtils.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    JsonParser parser = new JsonParser();
                    JsonObject msgObject;
                    // Push content that is not JSON, or is JSON but not an object, is logged and
                    // the event is dropped.
                    try {
                        msgObject = parser.parse(event.getPushMessage().getContent()).getAsJsonObject();
                    } catch (JsonParseException | IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Only messages that carry both fields and a msgType of "16" reach the view;
                    // all others are ignored without a log.
                    if (msgObject.get("msgType") != null && msgObject.get("message") != null
                            && "16".equals(msgObject.get("msgType").getAsString())) {
                        mView.showPushCompleteToast(msgObject.get("message").getAsString());
                    }
                }));
    }
}
