// Stand-in for the Tencent COS client's COSResult: not the client. code 0 is success.
package com.tencent.cos.model;

public class COSResult {

    public int code;
    public String msg;
}
