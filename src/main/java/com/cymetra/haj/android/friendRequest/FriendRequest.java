/*
 * Plain data holder for one friend request, plus the enum of request action types.
 */
package com.cymetra.haj.android.friendRequest;

import com.google.android.gms.maps.model.LatLng;

public class FriendRequest {

    public enum type {follow, accept, reject, disable}
    public String Family;
    public String Name;
    public String pid;
    public LatLng latLng;
    public boolean inRel;
}
