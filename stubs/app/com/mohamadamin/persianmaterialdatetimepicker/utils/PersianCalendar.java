/* Stand-in for the Persian material date picker (stubs/), which no registry serves. */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import saman.zamani.persiandate.PersianDate;

/** Today in the Jalali calendar; the month counts from 0, as the picker's does. */
public class PersianCalendar {
    private final PersianDate today = new PersianDate();

    public int getPersianYear() { return today.getShYear(); }
    public int getPersianMonth() { return today.getShMonth() - 1; }
    public int getPersianDay() { return today.getShDay(); }
}
