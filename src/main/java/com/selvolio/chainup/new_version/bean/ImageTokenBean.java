/*
 * Holds what an image upload needs as read-only fields with getters only: the access key pair, its
 * security token, the bucket, the store URL and the catalog. Each upload needs a fresh one, since
 * it is short-lived.
 */
package com.selvolio.chainup.new_version.bean;

/** A short-lived permission to put a picture into the object store: where, and with which keys. */
public class ImageTokenBean {
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
    private String ossUrl;
    private String securityToken;
    private String catalog;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getCatalog() {
        return catalog;
    }
}
