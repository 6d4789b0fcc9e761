// Stand-in for the Tencent COS client's COSClient: not the client, and nothing goes over the
// network. A local folder, <files dir>/cos/<region>/<appid>/<bucket>/, stands for the bucket.
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.DeleteObjectRequest;
import com.tencent.cos.model.DeleteObjectResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSClient {

    private final Context context;
    private final String appid;
    private final COSConfig config;

    public COSClient(Context context, String appid, COSConfig config, String persistenceId) {
        this.context = context;
        this.appid = appid;
        this.config = config;
    }

    /** Copies the source in, reporting progress at the start and after each chunk, then success or failure. */
    public void putObject(PutObjectRequest request) {
        File src = new File(request.getSrcPath());
        File dst = object(request.getBucket(), request.getCosPath());
        PutObjectResult result = new PutObjectResult();
        if (!src.isFile()) {
            fail(result, -1, "source file not found: " + src);
            request.getListener().onFailed(request, result);
            return;
        }
        long total = src.length();
        long done = 0;
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            request.getListener().onProgress(request, 0, total);
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                request.getListener().onProgress(request, done, total);
            }
        } catch (IOException e) {
            fail(result, -2, e.toString());
            request.getListener().onFailed(request, result);
            return;
        }
        result.code = 0;
        result.msg = "SUCCESS";
        // The stub builds this address itself from the bucket, the app id and the object path,
        // without any request. The COS service instead returns access_url in its upload response.
        result.access_url = "http://" + request.getBucket() + "-" + appid + ".file.myqcloud.com"
                + (request.getCosPath().startsWith("/") ? "" : "/") + request.getCosPath();
        request.getListener().onSuccess(request, result);
    }

    public void deleteObject(DeleteObjectRequest request) {
        File dst = object(request.getBucket(), request.getCosPath());
        DeleteObjectResult result = new DeleteObjectResult();
        if (!dst.isFile() || !dst.delete()) {
            fail(result, -197, "object not found: " + request.getCosPath());
            request.getListener().onFailed(request, result);
            return;
        }
        result.code = 0;
        result.msg = "SUCCESS";
        request.getListener().onSuccess(request, result);
    }

    private File object(String bucket, String cosPath) {
        File root = new File(context.getFilesDir(), "cos/" + config.getEndPoint() + "/" + appid + "/" + bucket);
        return new File(root, cosPath);
    }

    private static void fail(COSResult result, int code, String msg) {
        result.code = code;
        result.msg = msg;
    }
}
