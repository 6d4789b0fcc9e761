// Stand-in for the Tencent COS client's DeleteObjectRequest: not the client.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.ICmdTaskListener;

public class DeleteObjectRequest extends COSRequest {

    private ICmdTaskListener listener;

    public void setListener(ICmdTaskListener listener) {
        this.listener = listener;
    }

    public ICmdTaskListener getListener() {
        return listener;
    }
}
