/*
 * Downloads a file from the URL passed in the starting intent into the app's cache directory,
 * saving it under Constants.UPDATE_NAME, while running as a foreground service. It then posts a
 * notification that opens InstallerActivity. onStartCommand builds the ongoing notification from
 * the "title" and "description" extras. It starts the download without waiting for it and calls
 * startForeground. The download listener later takes either the completion path or the error path,
 * and each path ends with stopSelf.
 */
package com.cymetra.haj.android.services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.cymetra.haj.android.R
import com.cymetra.haj.android.activities.InstallerActivity
import com.cymetra.haj.android.activities.MainActivity
import com.cymetra.haj.android.util.Constants

import java.io.File

class ServiceDownloadUpdate : Service() {
    lateinit var updateFolder: File
    private var startTime: Long = 0
    private var millis: Long = 0
    private lateinit var url: String
    var handler = Handler()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //======notification handler
        val title = intent!!.getStringExtra("title")
        val desc = intent.getStringExtra("description")
        // The !! assertions make the intent and its "url" extra required; a missing value throws
        // here before any download starts.
        url = intent.getStringExtra("url")!!
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Tapping the ongoing foreground notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0)


        // Uses the same "general" channel id as the completion notification posted later.
        val notification = NotificationCompat.Builder(this, "general")
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.drawable.kaaba)
                .setContentIntent(pendingIntent)
                .build()


        //=====download functionality
        // cache folder for the downloaded update
        val updatePath = cacheDir.toString()
        updateFolder = File(updatePath)
        // cacheDir normally exists already, so mkdir only runs when it is missing.
        if (!updateFolder.exists())
            updateFolder.mkdir()

        // Writes to updateFolder/UPDATE_NAME. The listener fires asynchronously, so
        // startForeground below runs before either callback.
        AndroidNetworking.download(url, updateFolder.absolutePath, Constants.UPDATE_NAME)
                .setPriority(Priority.HIGH)
                .build()
                .startDownload(object : DownloadListener {
                    override fun onDownloadComplete() {
                        Log.e("path", "completed")

                        // notify the user that the update can be installed

                        val notifyIntent = Intent(applicationContext, InstallerActivity::class.java)
                        // The back stack is built from InstallerActivity's declared parent, so
                        // pressing back from the installer returns to that parent rather than
                        // leaving the app.
                        val notifyPendingIntent = TaskStackBuilder.create(applicationContext).run {
                            addNextIntentWithParentStack(notifyIntent)
                            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                        }

                        val builder = NotificationCompat.Builder(applicationContext, "general")








                        // Set the intent that will fire when the user taps the notification
                        builder.setContentIntent(notifyPendingIntent)
                        builder.setContentTitle("زائریار جدید رسید")
                        builder.setContentText("برای نصب زائریار کلیک کنید.")
                        builder.setSmallIcon(R.drawable.kaaba)

                        val notificationManager = NotificationManagerCompat.from(applicationContext)

                        // Uses id 0, distinct from foreground id 1, so this notification is not
                        // tied to the service's foreground notification; a later completion with
                        // id 0 replaces it.
                        notificationManager.notify(0, builder.build())

                        stopSelf()
                    }

                    override fun onError(anError: ANError) {
                        // Failure is only reported as a short toast; no notification is posted for
                        // it.
                        Toast.makeText(this@ServiceDownloadUpdate, getString(R.string.internalError), Toast.LENGTH_SHORT).show()
                        Log.e("ttt", "service stopped with error : $anError")
                        stopSelf()
                    }
                })





        // The id must be non-zero for startForeground; the same id 1 is used by the database
        // download service.
        startForeground(1, notification)
        // If the process is killed before stopSelf, the system restarts the service with the same
        // intent, so the download starts over.
        return START_REDELIVER_INTENT

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
