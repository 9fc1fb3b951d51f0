/*
 * Settings record for one tracking job: duration, interval, type, status, force flags and a date.
 */
package com.cymetra.haj.android.database;

import java.util.Date;

public class Tracking {

    public long ID;

    public long Duration;
    public long Interval;
    public String Type;
    public boolean Status;
    public Date RDate;
    public boolean Force;
    public boolean ForcePost;

}
