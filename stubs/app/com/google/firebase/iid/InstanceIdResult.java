/* Stand-in for Firebase (stubs/): no Google services here; it hands out an instance token of its own and accepts topic subscriptions. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();
    String getToken();
}
