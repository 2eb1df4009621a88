/*
 * Upload policy data for UPYUN, read through Gson; two fields map from hyphenated JSON names.
 */
package com.cylarel.gch.entity.upyun;

import com.google.gson.annotations.SerializedName;

public class UpyunDto {
    public String policy;
    public String signature;
    public String bucket;
    public String host;
    /**
     * A hyphenated JSON key such as save-key cannot be a Java field name, so SerializedName binds
     * it to the camel-case field.
     */
    @SerializedName("save-key")
    public String saveKey;
    @SerializedName("image-prefix")
    public String imagePrefix;
    public long expiration;
}
