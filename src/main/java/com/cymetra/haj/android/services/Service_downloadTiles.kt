/*
 * Downloads a tiles zip into a given directory, unpacks it in the background and reports progress
 * and completion to one registered client. onStartCommand branches on the "status" extra: "start"
 * begins a download unless the preferences flag says one is running, while "downloaded" goes
 * straight to unpacking. Both branches run in the foreground with the same notification and finish
 * in AsyncTaskUnzipper, which stops the service and calls ended(). The "serviceTilesRunning" flag
 * in the "user" preferences is cleared on create and destroy and set after a start. Clients bind
 * through LocalBinder, then call registerClient with an activity that implements Callbacks.
 */
package com.cymetra.haj.android.services

import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.cymetra.haj.android.Constants
import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.Activity_downloadMaps

import java.io.File

import org.zeroturnaround.zip.ZipUtil

class Service_downloadTiles : Service() {
    /**
     * Set in onCreate, so every other method relies on onCreate having run first.
     */
    lateinit var sp: SharedPreferences
    private var mBinder = LocalBinder()
    /**
     * Holds a single client; a later registerClient replaces it, and while it is null the
     * callbacks are skipped through the safe calls.
     */
    var activity: Callbacks? = null
    var handler = Handler()
    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }
    /**
     * Throws ClassCastException if the activity does not implement Callbacks.
     */
    fun registerClient(activity: Activity) {
        this.activity = activity as Callbacks
    }

    override fun onCreate() {
        super.onCreate()
        sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        mBinder = LocalBinder()
        // Resetting here means a new instance never starts with the flag still true from an
        // earlier process.
        sp.edit().putBoolean("serviceTilesRunning", false).apply()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("ttt","service started")
        // A null intent or a missing "path" extra throws here.
        val title=intent!!.getStringExtra("title")
        val description=intent.getStringExtra("description")
        val path=intent.getStringExtra("path")!!
        val status=intent.getStringExtra("status")
        val notificationIntent = Intent(this, Activity_downloadMaps::class.java)
        notificationIntent.putExtra("serviceRunning", true)
        val pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0)
        val notification: Notification = NotificationCompat.Builder(this, "general")
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(pendingIntent).setSmallIcon(R.drawable.kaaba)
                .build()

        // Any other status, null included, starts no work, but the intent is still returned for
        // redelivery.
        if(status=="downloaded"){
            try {
                startForeground(1, notification)

                // Without a registered client the zip is still unpacked and the service stops.
                val unzipper = AsyncTaskUnzipper(activity)
                unzipper.path = path
                unzipper.service=this@Service_downloadTiles
                unzipper.execute()
            } catch (e: Exception) {
                try {
                    activity?.ended()
                } catch (e: Exception) {

                }
            }
        }else if(status=="start") {

            // only start a new download when no other download is running
            if (!sp.getBoolean("serviceTilesRunning", false)) {

                AndroidNetworking.download(Constants.getApiUrl(this, Constants.APIS.DOWNLOAD_TILES), path, "tiles.zip")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setDownloadProgressListener(object:DownloadProgressListener{
                            override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                                try {
                                    // For example, 512 of 2048 bytes gives 0.25 * 100 = 25; if
                                    // totalBytes is 0, the float division yields Infinity or NaN,
                                    // which toInt turns into Int.MAX_VALUE or 0.
                                    activity?.updateClient(((bytesDownloaded.toFloat()/totalBytes)*100).toInt())
                                }
                                catch (e:Exception){

                                }
                            }

                        })
                        .startDownload(object:DownloadListener{
                            // Hands off to the same unpacking path as the "downloaded" status.
                            override fun onDownloadComplete() {
                                Log.e("path","completed")
                                val unzipper = AsyncTaskUnzipper(activity)
                                unzipper.path = path
                                unzipper.service=this@Service_downloadTiles
                                unzipper.execute()
                            }

                            override fun onError(anError: ANError) {
                                Toast.makeText(this@Service_downloadTiles,getString(
                                        R.string.internalError),Toast.LENGTH_SHORT).show()
                                Log.e("ttt","service stopped with error : ${anError.message}")
                                // The flag is cleared by onDestroy rather than here.
                                stopSelf()
                                activity?.ended()
                            }

                        })
            }

            // Runs even when the check above skipped the download because one was already running.
            sp.edit().putBoolean("serviceTilesRunning", true).apply()
            startForeground(1, notification)
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which runs the branch for its status again.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        sp.edit().putBoolean("serviceTilesRunning", false).apply()
        super.onDestroy()
    }

    inner class LocalBinder : Binder() {
        val serviceInstance: Service_downloadTiles
            get() = this@Service_downloadTiles
    }
    /**
     * Captures the client at construction; path and service must be assigned before execute, or
     * the lateinit access throws.
     */
    private class AsyncTaskUnzipper(var activity: Callbacks?) : AsyncTask<Void, Void, Void>() {
        lateinit var path:String
        lateinit var service:Service_downloadTiles
        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                val file=File("$path/tiles.zip")
                // Unpacks path/tiles.zip into path/tiles, then deletes the zip; any failure is
                // only logged, so "extracted" is logged either way.
                ZipUtil.unpack(file, File("$path/tiles"))
                file.delete()
            } catch (e: Exception) {
                Log.e("ttt",e.toString())
            }
            Log.e("ttt","extracted")
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            try {
                // Runs on the main thread after the background work; stopSelf leads to onDestroy,
                // which clears the running flag.
                service.stopSelf()
                activity?.ended()
            }catch (e:Exception){

            }
        }

    }

    /**
     * updateClient receives the percentage computed in onProgress; ended follows either unpacking
     * or a download error.
     */
    interface Callbacks{
        fun updateClient(data:Int)

        fun ended()
    }


}
