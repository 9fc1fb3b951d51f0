/*
 * A broadcast receiver whose onReceive takes no action on any intent it is given.
 */
package com.cymetra.haj.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Broadcast_smsReceived extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
