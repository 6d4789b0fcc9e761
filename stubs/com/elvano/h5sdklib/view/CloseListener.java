// Stand-in for the H5 SDK's CloseListener: not the SDK. Told when the page closes.
package com.elvano.h5sdklib.view;

public interface CloseListener {

    void close();
}
