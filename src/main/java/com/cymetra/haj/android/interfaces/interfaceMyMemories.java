/*
 * Single no-argument callback, showAddedItem, for reacting to an added item.
 */
package com.cymetra.haj.android.interfaces;

public interface interfaceMyMemories {
    void showAddedItem();
}
