// Stand-in for the Tencent COS client's PutObjectResult: not the client.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {

    public String access_url;
}
