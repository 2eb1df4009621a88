/*
 * Contract for image models that expose a base url and build a url for a given width and height.
 */
package com.cylarel.gch.glide.model;

public interface CustomImageSizeModel {
    String getBaseUrl();
    String requestCustomSizeUrl(int width,int height);
}
