/*
 * Result callback whose request code has the same type as the result; HttpPostTask passes the
 * response text and its request tag.
 */
package com.jalsalio.navneet.util;

public interface ResponseCallback<T> {
	public void onResult(T result, T requestCode);
}
