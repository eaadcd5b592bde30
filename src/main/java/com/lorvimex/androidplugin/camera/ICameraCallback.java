/*
 * CaptureImageComplete gets the saved file path; the cancel and fail callbacks take nothing.
 */
package com.lorvimex.androidplugin.camera;

public interface ICameraCallback {
	void CaptureImageComplete(String path);
	void CaptureImageCancel();
	void CaptureImageFail();
}
