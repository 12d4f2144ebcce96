// Stand-in for iFlytek's InitListener (com.iflytek.cloud, not served): told when an engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    /** code is ErrorCode.SUCCESS, or the platform engine's error code. */
    void onInit(int code);
}
