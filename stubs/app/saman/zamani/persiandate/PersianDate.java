/* Stand-in for saman.zamani persiandate (stubs/), which no registry serves: Jalali calendar conversion. */
package saman.zamani.persiandate;

import java.util.Calendar;

public class PersianDate {
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private final Calendar calendar = Calendar.getInstance();
    private int year, month, day;

    public PersianDate() { this(System.currentTimeMillis()); }

    public PersianDate(long millis) {
        calendar.setTimeInMillis(millis);
        int[] j = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        year = j[0];
        month = j[1];
        day = j[2];
    }

    public int getShYear() { return year; }
    public int getShMonth() { return month; }
    public int getShDay() { return day; }
    public String monthName() { return MONTHS[month - 1]; }
    /** 0 = Saturday, the first day of the Persian week. */
    public int dayOfWeek() { return calendar.get(Calendar.DAY_OF_WEEK) % 7; }

    /** Gregorian {year, month, day} of a Jalali date; months count from 1. */
    public int[] toGregorian(int jy, int jm, int jd) {
        if (jm < 1 || jm > 12 || jd < 1 || jd > 31) throw new IllegalArgumentException("no such Jalali date: " + jy + "/" + jm + "/" + jd);
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) gd -= monthDays[gm++];
        return new int[]{(int) gy, gm + 1, (int) gd};
    }

    static int[] toJalali(int gy, int gm, int gd) {
        int[] sums = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + sums[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[]{(int) jy, (int) jm, (int) jd};
    }
}
