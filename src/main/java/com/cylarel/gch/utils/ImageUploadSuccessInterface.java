/*
 * Callback that ImagesUploader invokes after an image upload finishes.
 */
package com.cylarel.gch.utils;

public interface ImageUploadSuccessInterface {
	void solve();
}
