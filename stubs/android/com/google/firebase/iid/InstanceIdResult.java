/*
 * Stand-in for Google's Firebase SDK, which needs Google's cloud and is not served here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
