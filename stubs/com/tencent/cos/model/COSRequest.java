// Stand-in for the Tencent COS client's COSRequest: not the client. Bucket, object path and sign.
package com.tencent.cos.model;

public class COSRequest {

    private String bucket;
    private String cosPath;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    /** The local bucket checks no signature. */
    public void setSign(String sign) {
    }
}
