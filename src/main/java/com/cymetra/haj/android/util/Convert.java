/*
 * Converts between stored text and values: coordinates as "lat,lng", dates as dd/MM/yyyy HH:mm:ss
 * and bitmaps as PNG bytes. It also computes minute gaps, great-circle distance in metres and the
 * current time in UTC. stringToLatlng, stringToDate and the byte and bitmap helpers return null
 * for null or malformed input instead of throwing. latLngToString and dateToString produce exactly
 * the forms that their stringTo counterparts parse.
 */
package com.cymetra.haj.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Convert {

    public static final String dash = "-";
    public static final String GSM = ".gms";
    public static final String col = ":";
    public static final String googlePackage = "com.google.android";
    public static final String ii = "Http://google";
    public static final String ii2 = "com";
    public static final String serv = "services";
    public static final String pie = ".android.com";
    public static final String maps = "maps";
    public static final String pie2 = "/DEV";
    public static final String play = "play";
    public static final String DPI = "dpi";
    public static final String TAG = "TAG";
    public static final String TEMP_DATA = "Temp_SA_G00.";
    final static public String HEXA_DECIMAL = "hex@AB15FD";

    static public LatLng stringToLatlng(String value) {
        LatLng g = null;
        if (value == null || value.isEmpty())
            return g;
        // The value must split into exactly two parts. For example, "21.42,39.82" becomes
        // LatLng(21.42, 39.82), while "1,2,3" or a non-numeric part gives null.
        String[] s = value.split(",");
        if (s.length != 2)
            return g;
        try {
            g = new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
        } catch (Exception ex) {
            g = null;
        }
        return g;
    }

    static public String latLngToString(LatLng latLng) {
        String value = null;
        if (latLng == null)
            return value;
        try {
            value = latLng.latitude + "," + latLng.longitude;
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    static public Date stringToDate(String dateStr) {
        Date dt = null;
        if (dateStr == null || dateStr.isEmpty())
            return dt;
        // This uses the default locale and time zone, like dateToString, so a round trip holds on
        // one device setting. Milliseconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            dt = format.parse(dateStr);
        } catch (Exception ex) {
            dt = null;
        }
        return dt;
    }

    /**
     * An RSS pubDate such as "Tue, 10 Jun 2025 14:30:00 +0330": English month names, read after
     * any leading weekday.
     */
    static public Date feedDateToDate(String pubDate) throws ParseException {
        // The regex removes only a leading run of letters followed by ", ", and Z reads a numeric
        // offset such as +0330. Unlike stringToDate, this method throws ParseException on bad text
        // and throws on null.
        return new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                .parse(pubDate.replaceFirst("^[A-Za-z]+, ", ""));
    }

    static public String dateToString(Date date) {
        String dateStr = null;
        if (date == null)
            return dateStr;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            dateStr = format.format(date);
        } catch (Exception ex) {
            dateStr = null;
        }
        return dateStr;
    }

    static public byte[] bitmapToByte(Bitmap bitmap) {
        byte[] image = null;
        if (bitmap != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = stream.toByteArray();
                // The method recycles the caller's bitmap, so the caller must not draw or reuse it
                // after this call.
                bitmap.recycle();
            } catch (Exception ex) {
                image = null;
            }
        }
        return image;
    }

    static public Bitmap byteToBitmap(byte[] image) {
        Bitmap bitmap = null;
        if (image != null) {
            try {
                // decodeByteArray returns null for bytes it cannot decode, so null comes back
                // without an exception.
                bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            } catch (Exception ex) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    static public long getMinutesBetweenTwoDate(Date starttime, Date endtime)
    {
        // -1 marks a null date. toMinutes truncates toward zero, so a 90-second gap gives 1 and a
        // gap of -90 seconds also gives -1.
        long minutes = -1;
        if (starttime == null || endtime == null) return minutes;
        try {
            //milliseconds
            long different = endtime.getTime() - starttime.getTime();
            minutes = TimeUnit.MILLISECONDS.toMinutes(different);
        } catch (Exception ex) { minutes = -1; }
        return minutes;
    }

    /**
     * Uses the same pattern as dateToString, so stringToDate can read the result.
     */
    static public String currentDateToValid() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return format.format(new Date());
    }

    // calculate metre
    static public double getMeterFromLatlng(double lat1, double lat2, double lng1, double lng2) {
        // The arguments are ordered lat1, lat2, lng1, lng2, not as two coordinate pairs. The
        // haversine steps give the central angle c, and distance = 6371 km × c × 1000. For
        // example, (0,0) to (0,1) gives c ≈ 0.017453 and about 111,195 m. -100 marks a failure.
        double meters = -100;
        try {
            int Radius = 6371;// radius of earth in Km
            double lat2Mines = lat2 - lat1;
            double lon2Mines = lng2 - lng1;
            double latDistance = Math.toRadians(lat2Mines);
            double lonDistance = Math.toRadians(lon2Mines);
            double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                    * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            double distance = Radius * c * 1000; // convert to meters
            // With a second term of zero, this equals distance itself for any non-negative
            // distance.
            meters = Math.sqrt(Math.pow(distance, 2) + Math.pow(0, 2));
        } catch (Exception ex) {
            meters = -100;
            ex.printStackTrace();
        }
        return meters;
    }

    static public String localToGMT() {
        String gmt = "";
        try {
            Date date = new Date();
            // The date order here is yyyy/MM/dd rather than dd/MM/yyyy, so stringToDate cannot
            // read this output back.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            gmt = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            gmt = "";
        }
        return gmt;
    }
}
