package com.cymetra.haj.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.util.ConnectionChecker;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * The app's shared routines on top of the library's: request credentials, text helpers, fonts,
 * locale, assets and device state. Builds no Handler, so it may be made on a worker thread.
 */
public class Utils extends com.telrovio.library.Utils {

    public static final String FONT_iranSans = "fonts/IRANSans.ttf";

    public Utils(Context context) {
        super(context);
    }

    /** The logged-in user's headers: the stored id, signed with its public hash. */
    public AUTH getAuthParams() {
        String id = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
        return new AUTH(id, new MD5Hash().GET_PUBLIC_HASH(id));
    }

    /**
     * The login headers: a QR card gives its 10-character code and 6-character hash as they are;
     * credentials give the national number and a hash of the passport number with it.
     */
    public AUTH getAuthParams(String id, String secret, boolean fromQr) {
        if (fromQr) return new AUTH(id, secret);
        return new AUTH(id, new MD5Hash().generate_ph(secret.trim().toLowerCase(), id));
    }

    public static boolean hasValidContents(EditText editText) {
        return editText.getText() != null && !editText.getText().toString().trim().isEmpty();
    }

    public static String persianDigitToEnglishConverter(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') out.append((char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩') out.append((char) ('0' + c - '٠'));
            else out.append(c);
        }
        return out.toString();
    }

    /** Arabic yeh and kaf to their Persian forms, the form the rule titles are compared in. */
    public static String ArabicNormalizer(String text) {
        return text == null ? null : text.replace('ي', 'ی').replace('ك', 'ک');
    }

    /** A server file (photo) with the user's headers, for Glide. */
    public static Object headerGlide(Context context, String fileId, AUTH auth) {
        return glideUrl(Constants.getApiUrl(context, Constants.APIS.PHOTO) + "?id=" + fileId, auth);
    }

    /** A person's photo with the user's headers, for Glide. */
    public static Object headerGlideAvatar(Context context, String personId, AUTH auth) {
        return glideUrl(Constants.getApiUrl(context, Constants.APIS.PERSON_PHOTO) + "?id=" + personId, auth);
    }

    private static GlideUrl glideUrl(String url, AUTH auth) {
        return new GlideUrl(url, new LazyHeaders.Builder().addHeader("id", auth.id).addHeader("hash", auth.hash).build());
    }

    public static String addGetParam(String key, String value) {
        try {
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return key + "=" + value;
        }
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public void setFont_sans(TextView view, String font) {
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
    }

    public void setFont_sans(List<? extends TextView> views, String font) {
        for (TextView v : views) setFont_sans(v, font);
    }

    public void setLocal(String language) {
        if (language != null) LocaleHelper.setLocale(context, language);
    }

    /** An asset text file, read as UTF-8. */
    public String readFileContent(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isOnline() {
        return ConnectionChecker.hasNetwork(context);
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public boolean canGetLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
