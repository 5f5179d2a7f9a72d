// Stand-in for the AdGate Media offer wall SDK: not served by the registries here, and its wall comes from AdGate's servers, which can't be had here.
package com.adgatemedia.sdk.network;

public interface OnOfferWallLoadSuccess {

    void onOfferWallLoadSuccess();
}
