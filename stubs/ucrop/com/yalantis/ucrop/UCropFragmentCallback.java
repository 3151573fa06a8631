// Stand-in for com.yalantis.ucrop: what the crop fragment tells its host (progress and the result).
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
