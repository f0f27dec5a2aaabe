/*
 * Turns an Rx error into a parsed server error. For a Retrofit HttpException, which is a non-2xx
 * reply, it reads the error body as JSON into NewBaseJsonResult and hands that to the callback.
 * Any other throwable is only printed.
 */
package io.pelvano.gopro.network;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;

public class HttpResponseErrorHandler implements Action1<Throwable> {

    public interface OnErrorAction {
        void onRequestError(NewBaseJsonResult rs);
    }

    private OnErrorAction callBack;

    public HttpResponseErrorHandler(OnErrorAction callBack) {
        this.callBack = callBack;
    }

    @Override
    public void call(Throwable e) {
        if (e instanceof HttpException) {
            Response response = ((HttpException) e).response();
            ResponseBody body = response.errorBody();
            try {
                // string() reads the whole body and closes it, so the body can be read only once.
                // Gson returns null for an empty body, so the callback may receive null.
                String errorMsg = body.string();
                NewBaseJsonResult rs = new Gson().fromJson(errorMsg, NewBaseJsonResult.class);
                if (callBack != null) {
                    callBack.onRequestError(rs);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            e.printStackTrace();
        }
    }
}
