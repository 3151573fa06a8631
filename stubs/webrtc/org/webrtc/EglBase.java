// Stand-in for org.webrtc (as used beside the co.wuji.rtc renderer): the shared EGL context handle type; no GL here.
package org.webrtc;

public interface EglBase {
    interface Context {
    }
}
