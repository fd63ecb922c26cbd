/*
 * Callback receiving a reply's tag and its parsed key-value data.
 */
package com.jalsalio.navneet.network;

import java.util.HashMap;

public interface ResponseListener {
	public void onResponse(String tag, HashMap hashMap);
}
