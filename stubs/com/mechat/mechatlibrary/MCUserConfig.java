/* Plain stand-in for the customer-chat SDK's MCUserConfig (not served): hands the user info to MCClient. */
package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MCUserConfig {
	public void setUserInfo(Context context, Map<String, String> userInfo, Map<String, String> userInfoExtra,
			Object callback) {
		MCClient client = MCClient.getInstance();
		client.userInfo = new HashMap<String, String>(userInfo);
	}
}
