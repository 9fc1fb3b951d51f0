/*
 * Callback invoked through OnSyncFinished once a sync completes.
 */
package com.cymetra.haj.android.interfaces;

public interface interface_syncStatus
{
    public abstract void OnSyncFinished();
}
