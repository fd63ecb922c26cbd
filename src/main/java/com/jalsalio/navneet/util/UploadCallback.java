/*
 * Result interface for uploads: onSuccess on completion, or onFailure with a short message.
 */
package com.jalsalio.navneet.util;

public interface UploadCallback {
	public void onSuccess();
	public void onFailure(String message);
}
