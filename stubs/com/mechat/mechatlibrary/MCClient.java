/*
 * Plain stand-in for the customer-chat SDK's MCClient (not served; no chat service can be reached):
 * keeps the user info it is given and records each conversation asked for.
 */
package com.mechat.mechatlibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MCClient {
	private static final MCClient INSTANCE = new MCClient();
	public Map<String, String> userInfo;
	public final List<MCOnlineConfig> conversations = new ArrayList<MCOnlineConfig>();

	public static MCClient getInstance() {
		return INSTANCE;
	}

	public void startMCConversationActivity(MCOnlineConfig config) {
		conversations.add(config);
	}
}
