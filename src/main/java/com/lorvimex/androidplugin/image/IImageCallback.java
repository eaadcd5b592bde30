/*
 * Callbacks that report a picked image, several images, a cropped image, a cancel, or a failure.
 */
package com.lorvimex.androidplugin.image;

public interface IImageCallback {
	void GetImageComplete(String result);
	void GetImagesComplete(String result);
	void GetImageCropComplete(String result);
    void GetImageCancel();
    void GetImageFail();
    void GetImageCropFail();
}
