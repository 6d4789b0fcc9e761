/*
 * Builds the Base64 signature that the COS requests carry, and turns an image URI into a
 * file-system path. getSign joins the app id, bucket, secret id, start and expiry seconds, and a
 * random number into a query-style string. It then signs that string with HMAC-SHA1 under the
 * secret key, puts the raw string after the digest, and encodes the result. getPath reads the
 * media DATA column for content URIs, or takes the path of file URIs.
 */
package com.elvano.sun1.qcloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PhotoUploaderUtil {

    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * 获取业务授权串
     * @param appid 接入对象的appid
     * @param bucket 空间名
     * @param secretId 用于标识 API 调用者身份
     * @param secretKey API 调用者用来加密签名字符串和服务器端验证签名字符串的密钥
     * @return 签名值
     */
    public static String getSign(String appid, String bucket, String secretId, String secretKey){
        //签名的有效期，表示从当前时间开始，多少秒内该签名都有效
        int exper = 7776000*1;

        // Both times are in whole seconds. The expiry is 7776000 seconds (90 days) after now.
        long current = (long) (System.currentTimeMillis() * 0.001);
        long expire = current + exper;

        // 签名格式串
        int random = (int) (Math.random() * 999999999);
        // The random value falls in 0..999999998, and "f=" is left empty. For example, appid A and
        // bucket b start the string as "a=A&b=b&k=".
        String orignal = "a=" + appid + "&b=" + bucket + "&k=" + secretId + "&e=" + expire + "&t=" + current
                + "&r=" + random + "&f=";
        // Stays null if hashing or encoding throws, and callers then receive null as the
        // signature.
        String ret = null;
        try {
            // 计算HMAC-SHA1
            byte[] signature = GetHmacSha1(orignal, secretKey);
            byte[] origin = orignal.getBytes("utf-8");
            // 拼接结果串
            byte[] bSign = new byte[signature.length + origin.length];
            // The result is the 20-byte HMAC-SHA1 digest followed by the UTF-8 bytes of the plain
            // string. Newlines are removed because Base64.DEFAULT wraps long output.
            System.arraycopy(signature, 0, bSign, 0, signature.length);
            System.arraycopy(origin, 0, bSign, signature.length, origin.length);
            // base64编码结果
            ret = Base64.encodeToString(bSign, Base64.DEFAULT).replaceAll("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * hamc-sha1加密
     * @param orignal 待加密的原始串
     * @param secretKey 密钥
     * @return hmacsha1签名的byte 数组
     * @throws Exception
     */
    private static byte[] GetHmacSha1(String orignal,String secretKey) throws Exception {

        // Both the key and the message are hashed as UTF-8 bytes, so the same strings always give
        // the same digest.
        byte[] key = secretKey.getBytes("utf-8");
        SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(orignal.getBytes("utf-8"));
        return rawHmac;
    }

    /**
     * 获取图片路径
     */
    public static String getPath(Context context, Uri uri) {

        // Returns null for any scheme other than content or file, for a content query with no row,
        // or when the query throws. The cursor is closed in every case.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String PATH = MediaStore.Images.Media.DATA;
            String[] projection = { PATH };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(PATH);
                    return  cursor.getString(column_index);
                }
            } catch (Exception e) {
                Log.w("XIAO", e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        // File
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }
}
