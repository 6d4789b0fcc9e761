// Stand-in for the H5 SDK's H5SDKPayCallBack: not the SDK. Told when the page asks to pay.
package com.elvano.h5sdklib.view;

public interface H5SDKPayCallBack {

    void paymentBlock(String productId);
}
