// Stand-in for the maker's callback on the outcome of advertising the unit to broadcast scales.
package com.qingniu.scale.decoder;

public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
