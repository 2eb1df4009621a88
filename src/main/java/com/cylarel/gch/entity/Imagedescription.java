/*
 * Serializable pair of an image URL and its caption.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

public class Imagedescription implements Serializable {
    private static final long serialVersionUID = 240024038459276255L;
    //图显
    public String imageUrl;
    //图注
    public String imageRemarks;


}
