/* Plain stand-in for the customer-chat SDK's MCOnlineConfig (not served): a conversation's settings. */
package com.mechat.mechatlibrary;

public class MCOnlineConfig {
}
