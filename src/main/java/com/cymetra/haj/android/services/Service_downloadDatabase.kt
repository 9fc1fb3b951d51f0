/*
 * Downloads a zipped database into the app's databases directory as a foreground service, reports
 * progress to a bound client, unpacks the archive on a background thread and tells the client how
 * it ended. A client binds through LocalBinder, takes serviceInstance and calls registerClient
 * with an activity implementing Callbacks. Progress and results then reach that activity.
 * Completion hands off to AsyncTaskUnzipper, which replaces the database files, and its
 * onPostExecute stops the service and calls ended or interrupted. If no client has registered,
 * activity is null and every callback is skipped through the safe calls.
 */
package com.cymetra.haj.android.services

import android.app.Activity
import android.app.Service
import android.content.Intent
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
import com.cymetra.haj.android.Constants
import com.cymetra.haj.android.R
import com.cymetra.haj.android.database.Database_haj

import java.io.File

import org.zeroturnaround.zip.ZipUtil

class Service_downloadDatabase : Service() {
    /**
     * Replaced by a fresh LocalBinder in onCreate.
     */
    private var mBinder = LocalBinder()
    var handler = Handler()
    lateinit var databaseFolder: File

    private var millis: Long = 0
    private var startTime: Long = 0
    /**
     * Null until registerClient runs; all callbacks go through ?. so they are skipped while it is
     * null.
     */
    var activity: Callbacks? = null

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    inner class LocalBinder : Binder() {
        val serviceInstance: Service_downloadDatabase
            get() = this@Service_downloadDatabase
    }


    /**
     * The cast throws ClassCastException if the activity does not implement Callbacks.
     */
    fun registerClient(activity: Activity) {
        this.activity = activity as Callbacks
    }


    override fun onCreate() {
        super.onCreate()
        mBinder = LocalBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val title = intent!!.getStringExtra("title")
        val desc = intent.getStringExtra("description")
        val notification = NotificationCompat.Builder(this, "general")
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.kaaba)
                .build()

        //        databases folder for unpacking of zip file
        val fileName = "haj.zip"
        // filesDir.parent is the app's data directory, so this targets the databases folder beside
        // files, where the zip is saved and unpacked.
        databaseFolder = File(filesDir.parent + "/databases/")

        val url = Constants.getApiUrl(this, Constants.APIS.DOWNLOAD_DATABASE)
        AndroidNetworking.download(url, databaseFolder.absolutePath, fileName)
                .setPriority(Priority.HIGH)
                .build()
                .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                    val percent = (bytesDownloaded / totalBytes.toFloat()) * 100

                    // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. If totalBytes is 0, the
                    // division yields NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
                    activity?.updateClient(percent.toInt())
                }
                .startDownload(object : DownloadListener {
                    override fun onDownloadComplete() {
                        Log.e("path", "completed")
                        // The service keeps running here; the unzipper calls stopSelf once
                        // unpacking finishes.
                        val processor = AsyncTaskUnzipper(activity)
                        processor.path = databaseFolder.absolutePath
                        processor.service = this@Service_downloadDatabase
                        processor.execute()
                    }

                    override fun onError(anError: ANError) {
                        Toast.makeText(this@Service_downloadDatabase, getString(R.string.internalError), Toast.LENGTH_SHORT).show()
                        Log.e("ttt", "service stopped with error : $anError")
                        // The service is stopped before the client hears of the failure.
                        stopSelf()
                        activity?.interrupted()
                    }
                })





        startForeground(1, notification)
        // A redelivered intent restarts the whole download from the beginning.
        return START_REDELIVER_INTENT
    }


    /**
     * updateClient receives a whole percent; exactly one of ended or interrupted follows on each
     * path that reaches onPostExecute or onError.
     */
    interface Callbacks {
        fun updateClient(data: Int)
        fun ended()
        fun interrupted()
    }





    /**
     * doInBackground runs off the main thread; onPostExecute runs on the main thread after it
     * returns.
     */
    private class AsyncTaskUnzipper(var activity: Callbacks?) : AsyncTask<Void, Void, Void>() {
        /**
         * path and service must be assigned before execute, or the lateinit access throws.
         */
        lateinit var path: String
        lateinit var service: Service_downloadDatabase
        // Set when the archive could not be unpacked, so the client is told the download failed.
        var failed = false


        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // The service stops on success and failure alike; only the callback differs.
            service.stopSelf()
            if (failed) activity?.interrupted() else activity?.ended()

        }

        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                val zipFile = File("$path/haj.zip")
                val destinationDirectory = File(path)

                // The open Room instance goes before its file is replaced.
                Database_haj.reset()
                // Extracted entries overwrite files of the same name in the databases folder.
                ZipUtil.unpack(zipFile, destinationDirectory)

                //delete shm and wal files if exist

                val shmFile = File("$path/Haj.db-shm")
                // Leftover -shm/-wal files from the previous database would not match the new
                // Haj.db, so they are removed.
                val walFile = File("$path/Haj.db-wal")

                //delete zip file to clean up space
                if (zipFile.exists())
                    zipFile.delete()
                // Records whether either companion file was removed, which decides whether the app
                // is relaunched.
                var delete = false


                //delete shm file
                if (shmFile.exists()) {
                    Log.e("ttt", "deleted 1")
                    shmFile.delete()
                    delete = true
                }


                //delete wal file
                if (walFile.exists()) {
                    Log.e("ttt", "deleted 2")
                    walFile.delete()
                    delete = true
                }

                if (delete) {
                    //wal or shm file deleted, so restart the app
                    val mStartActivity = service.packageManager.getLaunchIntentForPackage(service.packageName)
                    // NEW_TASK is needed to start an activity from the service context. If no
                    // launch intent exists, nothing is started.
                    mStartActivity?.let { it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK); service.startActivity(it) }
                }


            } catch (e: Exception) {
                Log.e("ttt", e.toString())
                // Any exception in the try block, including one from reset or unpack, routes the
                // client to interrupted instead of ended.
                failed = true
            }
            // Logged on the failure path too.
            Log.e("ttt", "extracted")
            return null
        }

    }


}
