/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook;

/**
 * HTTP method of a GraphRequest.
 */
public enum HttpMethod {
    GET
}
