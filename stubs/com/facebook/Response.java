// Stand-in for Facebook's Graph API response: carries nothing.
package com.facebook;

public class Response {
}
