package com.dalvator.lib_refresh.refreshview.callback;

/**
 * What a pull-to-refresh header is told as the list is pulled, released and refreshed.
 */
public interface IHeaderCallBack {
    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void hide();

    void show();

    /**
     * @param offset       how far the header is pulled out
     * @param offsetChange the change since the last call
     * @param speed        the pull speed
     */
    void onHeaderMove(double offset, int offsetChange, int speed);

    void setRefreshTime(long lastRefreshTime);

    int getHeaderHeight();
}
