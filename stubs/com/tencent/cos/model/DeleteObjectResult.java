// Stand-in for the Tencent COS client's DeleteObjectResult: not the client.
package com.tencent.cos.model;

public class DeleteObjectResult extends COSResult {
}
