// Stand-in for Facebook's session states.
package com.facebook;

/**
 * Only two of the SDK's session states exist here.
 */
public enum SessionState { OPENED, CLOSED_LOGIN_FAILED }
