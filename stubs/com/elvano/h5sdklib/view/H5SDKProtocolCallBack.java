// Stand-in for the H5 SDK's H5SDKProtocolCallBack: not the SDK. Told the page's protocol text.
package com.elvano.h5sdklib.view;

public interface H5SDKProtocolCallBack {

    void commonProtocol(String protocol);
}
