/*
 * Holds API path strings, fixed tag strings and static helpers. The helpers read settings from
 * SchemaHelper's stored variable, open a downloaded update APK, run a downloaded SQL file, and
 * store or rebuild the signed-in user in the "signed_user" SharedPreferences. The helpers catch
 * their own exceptions, print the trace and return a fallback such as null, false, 0 or "" rather
 * than throwing, so callers must check for those values. getSignedUser reads back the keys that
 * saveSignedUser writes and then overlays the person record from the database.
 */
package com.cymetra.haj.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class Constants {

   ///------------------------------------------------- API paths
static public String Map = "/api/map";
/**
 * The API paths hold only a path that begins with "/" and no host. They are not final, so any code
 * can reassign them at runtime.
 */
static public String GEO_FENCE_API = "/api/geo";
static public String PHOTO = "/api/photo";
static public String REGISTER_API = "/api/register";
static public String Person_Extra = "/api/person_extra";
static public String MAP_POINT = "/api/map_point";
static public String FACE_SEARCH_API = "/api/face_search";
static public String FACE_SEARCH_LIST_API = "/api/face_search_list";
static public String SPECIAL = "/api/special";
static public String UPDATE = "/api/update";
static public String GPS_API = "/api/gps";
static public String FRIENDLOCATION = "/atabat/friend_location";
static public String REQUEST = "/atabat/request";
static public String ALLREQUEST = "/atabat/get_all_request";

    public static final String FACE_SEARCH = "face_search";
    public static final String LOCAL_SEARCH = "local_search";
    public static final String GEO_ENTER = "enter";
    public static final String GEO_EXIT = "exit";
    public static final String KICK = "kick";

    /**
     * Opens a new SchemaHelper on every call and reads API_IP from the stored variable. Any
     * failure returns null, including getVariable returning null, which throws on the field
     * access.
     */
    static public String DYNAMIC_IP(Context context) {
        try {
            SchemaHelper helper = new SchemaHelper(context);
            return helper.getVariable().API_IP;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static public String DYNAMIC_POLL(Context context) {
        try {
            SchemaHelper helper = new SchemaHelper(context);
            return helper.getVariable().API_POLL;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This method shares its name with the int field APP_VERSION below. Java keeps methods and
     * fields apart, so APP_VERSION(context) returns the stored App_Version as text, while the
     * field APP_VERSION is the fixed 9.
     */
    static public String APP_VERSION(Context context) {
        try {
            SchemaHelper helper = new SchemaHelper(context);
            return String.valueOf(helper.getVariable().App_Version);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static public String version = "15.0.1";

    public static final String CPattern = "ae";

    /**
     * Follows the same pattern as DYNAMIC_IP but reads API_PHONE, and returns null on any failure.
     */
    public static String DYNAMIC_PHONE(Context context) {
        try {
            SchemaHelper helper = new SchemaHelper(context);
            return helper.getVariable().API_PHONE;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static final int APP_VERSION = 9;

    public static final String OPERATION_SYSTEM = "android";

    static public String AES_KEY = ".android.com/DEV";
    static public String AES_IV = "Http://googlecom";

    /**
     * Returns the external storage root with a trailing slash, so a file name can be appended
     * directly. On failure it returns "", and an appended name then becomes a relative path.
     */
    public static String INTERNAL_STORAGE_PATH() {
        try {
            return Environment.getExternalStorageDirectory() + "/";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static final String UNAUTHORIZED = "401";
    public static final String SP_SETTINGS = "settings";

    /**
     * Computed once when the class initialises, so it reflects the storage root at that moment.
     * For a root such as /sdcard it is /sdcard/zaeryar_upd.apk. UPDATE_NAME repeats the same file
     * name, so the two must be changed together.
     */
    public static String UPDATE_PATH = Constants.INTERNAL_STORAGE_PATH() + "zaeryar_upd.apk";
    public static String UPDATE_NAME = "zaeryar_upd.apk"; // update name when downloaded
    /**
     * Returns true only when startActivity was reached without an exception, which says nothing
     * about whether the package was installed.
     */
    static public boolean OPEN_UPDATE_FILE(Activity activity) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the receiving installer read the content URI without its own storage access.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(Constants.UPDATE_PATH);
            // The authority must match a FileProvider declared for this package whose paths cover
            // UPDATE_PATH. Otherwise getUriForFile throws and the method returns false.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".my.zaeryar.provider", file);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(i);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    static public String QUERY_NAME = "query.sql"; // update sql query when downloaded
    static public String PICTURE_NAME = "zaeryar_capture.jpg"; // file name for captured photos

    // Runs the SQL file downloaded into the cache directory and records the outcome
    static public void READ_EXECUTE_QUERY(Context context) {
        // Q collects the outcome under the keys ver, QStatus ("complete" or "error"), QM for a
        // message and QDate in dd/MM/yyyy HH:mm:ss.
        JSONObject Q = new JSONObject();
        BufferedReader reader = null;
        try {
            File cacheFile = new File(context.getCacheDir() + "/" + QUERY_NAME);
            // A missing file ends the method quietly, with nothing put into Q.
            if (!cacheFile.exists())return;
            StringBuilder text = new StringBuilder();
            reader = new BufferedReader(new FileReader(cacheFile));
            String line;
            // readLine strips line endings, so '\n' is added back. Without it, a line ending in a
            // "--" comment would swallow the statement on the next line.
            while ((line = reader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            // Closed here once the read succeeds. The finally block closes it again when an
            // exception interrupts the read, and closing a BufferedReader a second time has no
            // further effect.
            reader.close();
            SchemaHelper helper = new SchemaHelper(context);
            String query = text.toString();
            // Only a zero-length file returns here. A file holding just one blank line reads as
            // "\n" and is still passed to executeQuery.
            if (query.isEmpty()) return;
            boolean isExecuted = helper.executeQuery(query);
            if (isExecuted){
                // The ver and QDate puts each sit in their own try, so a failure in them cannot
                // send a successful run into the outer error branch.
                try {
                    Q.put("ver", helper.getVariable());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Q.put("QStatus", "complete");
                try {
                    Q.put("QDate", Convert.currentDateToValid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    Q.put("ver", helper.getVariable());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Q.put("QStatus", "error");
                Q.put("QM", "query not applicable");
                try {
                    Q.put("QDate", Convert.currentDateToValid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Reached when reading, opening the database or executing throws. QM takes the
            // exception's message, which can be null.
            try {
                Q.put("QStatus", "error");
                Q.put("QDate", Convert.currentDateToValid());
                // onException
                Q.put("QM", e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every key in "signed_user". Because "_id" goes with them, getSignedUser returns null
     * afterwards.
     */
    static public boolean clearSignedUser(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("signed_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
            editor.commit();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The presence of "_id" decides whether anyone is signed in. Each other field falls back to
     * null, false or 0 when its key is absent, and an unreadable image leaves Image null without
     * failing the whole read.
     */
    static public SignedUser getSignedUser(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("signed_user", Context.MODE_PRIVATE);
            if (preferences.getString("_id", null) == null) return null;
            SignedUser user = new SignedUser();
            user.MeliCode = preferences.getString("_id", null);
            try {
                if (preferences.getString("image", null) != null) {
                    user.Image = Base64.decode(preferences.getString("image",  null), Base64.DEFAULT);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            user.Uploaded = preferences.getBoolean("uploaded", false);
            user.HasSosReq = preferences.getBoolean("has_sos_req", false);
            user.SosReqDate = Convert.stringToDate(preferences.getString("sos_req_date", null));
            user.PlayerId = preferences.getString("player_id", null);
            user.IsManager = preferences.getBoolean("is_manager", false);
            user.Name = preferences.getString("name", null);
            user.Family = preferences.getString("family", null);
            user.MeccaLatlng = Convert.stringToLatlng(preferences.getString("mecca_latlong", null));
            user.MedinaLatlng = Convert.stringToLatlng(preferences.getString("medina_latlong", null));
            user.MenaLatlng = Convert.stringToLatlng(preferences.getString("mena_latlong", null));
            user.ManagerId = preferences.getString("manager_id", null);
            user.Line = preferences.getString("line", null);
            user.Color = preferences.getString("color", null);
            try {
                // saveSignedUser stores type and pg as decimal text. A missing or non-numeric
                // value makes parseInt throw, and the field then falls back to 0.
                user.Type = Integer.parseInt(preferences.getString("type", null));
            } catch (Exception ex) {
                ex.printStackTrace();
                user.Type = 0;
            }
            try {
                user.GroupId = Integer.parseInt(preferences.getString("pg", null));
            } catch (Exception ex) {
                ex.printStackTrace();
                user.GroupId = 0;
            }
            // personInfoToSignedUser builds a new object, so the four preference-only values are
            // copied out first and restored after it. The remaining fields, such as name, manager
            // and coordinates, then come from the database.
            try {
                SchemaHelper helper = new SchemaHelper(context);
                String player_id = user.PlayerId;
                boolean has_sos_req = user.HasSosReq;
                Date sos_req_date = user.SosReqDate;
                boolean hasUploaded = user.Uploaded;
                // If the lookup throws, user keeps the object built from preferences. If the
                // lookup returns null, the next line throws, and the method returns that null
                // user.
                user = helper.personInfoToSignedUser(helper.getPerson(user.MeliCode), user.Image);
                user.PlayerId = player_id;
                user.Uploaded = hasUploaded;
                user.HasSosReq = has_sos_req;
                user.SosReqDate = sos_req_date;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return user;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the keys that getSignedUser reads. The image is stored as Base64, SosReqDate as
     * dd/MM/yyyy HH:mm:ss, coordinates as "lat,lng", and Type and GroupId as decimal strings. A
     * null user throws inside the try, so the method returns false.
     */
    static public boolean saveSignedUser(Context context, SignedUser user) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("signed_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("_id", user.MeliCode);
            try {
                // A null Image writes nothing and does not remove the key, so an image saved
                // earlier stays stored.
                if (user.Image != null) {
                editor.putString("image", Base64.encodeToString(user.Image,Base64.DEFAULT));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            editor.putBoolean("uploaded", user.Uploaded);
            editor.putBoolean("has_sos_req", user.HasSosReq);
            editor.putString("sos_req_date", Convert.dateToString(user.SosReqDate));
            editor.putString("player_id", user.PlayerId);
            editor.putBoolean("is_manager", user.IsManager);
            editor.putString("name", user.Name);
            editor.putString("family", user.Family);
            editor.putString("mecca_latlong", Convert.latLngToString(user.MeccaLatlng));
            editor.putString("medina_latlong", Convert.latLngToString(user.MedinaLatlng));
            editor.putString("mena_latlong", Convert.latLngToString(user.MenaLatlng));
            editor.putString("manager_id", user.ManagerId);
            editor.putString("line", user.Line);
            editor.putString("color", user.Color);
            editor.putString("type", Long.toString(user.Type));
            editor.putString("pg", Integer.toString(user.GroupId));
            editor.apply();
            editor.commit();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads versionCode from the installed package for this context, or returns 0 if the lookup
     * fails.
     */
    static public int CURRENT_VERSION_CODE(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns versionName in the same way, or "" if the lookup fails.
     */
    static public String CURRENT_VERSION_NAME(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
