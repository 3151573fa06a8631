// Stand-in for io.agora.rtm (live-class messaging engine), a thin layer over co.wuji.rtm (stubs/wuji-rtm), which does the work: why a call failed.
package io.agora.rtm;

public class ErrorInfo extends co.wuji.rtm.ErrorInfo {
    public ErrorInfo(int errorCode, String errorDescription) {
        super(errorCode, errorDescription);
    }
}
