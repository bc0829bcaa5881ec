/* Stand-in for the Facebook SDK: no Facebook here, the person comes back in the result Intent. */
package com.facebook;

/**
 * Error reported to a FacebookCallback.
 */
public class FacebookException extends RuntimeException {
}
