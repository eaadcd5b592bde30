/*
 * Same shape as the camera callback, with completion passing a paths string.
 */
package com.lorvimex.androidplugin.camera;

public interface ICustomCameraCallback {
	void CaptureImageComplete(String paths);
	void CaptureImageCancel();
	void CaptureImageFail();
}
