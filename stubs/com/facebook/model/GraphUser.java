// Stand-in for Facebook's Graph API user.
package com.facebook.model;

public interface GraphUser {
	/**
	 * The SDK's GraphUser also has name getters.
	 */
	String getId();
}
