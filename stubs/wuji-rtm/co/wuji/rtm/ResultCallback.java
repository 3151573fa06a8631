// Stand-in for co.wuji.rtm (live-class messaging engine): the outcome of an asynchronous call.
package co.wuji.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
