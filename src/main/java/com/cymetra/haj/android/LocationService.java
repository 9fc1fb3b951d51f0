/*
 * A sticky foreground service that runs two paths on the main looper: location fixes from the GPS
 * and network providers, and a repeating five-minute poll. Each fix is written to theme.so through
 * SchemaHelper, and the whole stored queue is then sent as one PostLocation task per row, signed
 * with the public hash of the national code. The poll sends the same credentials to the request
 * endpoint through GetRequests and reuses one UploadStatus across runs. Both paths return quietly
 * while no user is signed in or no server address is known.
 */
package com.cymetra.haj.android;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.notification.GetRequests;
import com.cymetra.haj.android.util.Constants;
import com.cymetra.haj.android.util.Convert;

/**
 * Background tracker of the older API: queues each location fix in theme.so, posts the queue for
 * the signed-in user (PostLocation drops a row once the server answers) and polls for new
 * friend requests.
 */
public class LocationService extends Service implements LocationListener {
    /**
     * Updates come at most once a minute and only after 20 m of movement; both limits go to
     * requestLocationUpdates.
     */
    static final long MIN_TIME = 60_000L;
    static final float MIN_DISTANCE = 20f;
    static final long POLL_INTERVAL = 5 * 60_000L;

    /**
     * Built on the main looper, so the poll runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UploadStatus requestStatus = new UploadStatus();
    /**
     * Re-posts itself after each run, so a single post starts a five-minute cycle that lasts until
     * removeCallbacks.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollRequests();
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification id 2 goes on the "general" channel created in HajApplication;
        // startForeground is called again on every start command.
        startForeground(2, new NotificationCompat.Builder(this, "general")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.kaaba)
                .build());
        // Without fine-location permission no updates are requested, but the poll still starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only providers enabled at this moment are registered; a provider enabled later is
            // picked up on the next start command.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
                if (manager.isProviderEnabled(provider))
                    manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
        }
        // Removing before posting stops a repeated start command from running two poll chains at
        // once.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            SchemaHelper db = new SchemaHelper(this);
            // The fix is stored as "lat,lng" text, with the current date in the form Convert
            // returns.
            db.insertLocation(location.getLatitude() + "," + location.getLongitude(), Convert.currentDateToValid());
            // A failure in storing or sending is printed and dropped, so one bad fix does not stop
            // later updates.
            postQueue(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts every queued fix for the signed-in user; nothing is sent while nobody is signed in. */
    void postQueue(SchemaHelper db) {
        SignedUser user = db.getCurrentUser();
        String ip = Constants.DYNAMIC_IP(this);
        if (user == null || ip == null) return;
        String hash = new MD5Hash().GET_PUBLIC_HASH(user.MeliCode);
        for (com.cymetra.haj.android.database.Location l : db.getLocations())
            new PostLocation.init(l.Id, this, l.RDate).execute(ip + Constants.GPS_API, l.latLng, user.MeliCode, hash);
    }

    void pollRequests() {
        try {
            SignedUser user = new SchemaHelper(this).getCurrentUser();
            String ip = Constants.DYNAMIC_IP(this);
            if (user == null || ip == null) return;
            new GetRequests.init(getApplicationContext(), requestStatus)
                    .execute(ip + Constants.REQUEST, user.MeliCode, new MD5Hash().GET_PUBLIC_HASH(user.MeliCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
