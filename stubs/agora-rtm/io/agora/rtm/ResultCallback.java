// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: the outcome of an asynchronous call.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);

    /** [callback] as co.wuji.rtm takes it; null stays null. */
    static <T> co.wuji.rtm.ResultCallback<T> toWuji(final ResultCallback<T> callback) {
        if (callback == null) return null;
        return new co.wuji.rtm.ResultCallback<T>() {
            @Override
            public void onSuccess(T responseInfo) {
                callback.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(co.wuji.rtm.ErrorInfo errorInfo) {
                callback.onFailure(new ErrorInfo(errorInfo.getErrorCode(), errorInfo.getErrorDescription()));
            }
        };
    }
}
