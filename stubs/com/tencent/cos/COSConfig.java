// Stand-in for the Tencent COS client's COSConfig: not the client. Only the end point (region).
package com.tencent.cos;

public class COSConfig {

    private String endPoint;

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }
}
