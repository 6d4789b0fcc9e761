// Stand-in for SuperSDK's SuperSdkPublicVariables: not the SDK. Only the server-region constant.
package com.supersdk.framework;

public class SuperSdkPublicVariables {

    public static final int SP_URL_TYPE_CHINA = 1;
}
