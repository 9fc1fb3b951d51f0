/*
 * Lets the user fetch and unpack offline map tiles through a foreground service that this screen
 * binds to. On creation it restores the stored language, checks storage permission, and measures
 * the tile zip and the extracted folder under the app's external files directory to set the
 * downloaded, extracted and status state. A tap on the download container starts
 * Service_downloadTiles both bound and foreground; once connected, the activity registers itself
 * as the service's client and gets progress through updateClient and completion through ended. The
 * working, downloaded and extracted flags decide whether another tap may start the service again.
 */
package com.cymetra.haj.android.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.cymetra.haj.android.R
import com.cymetra.haj.android.Utils
import com.cymetra.haj.android.services.Service_downloadTiles

import java.io.File
import java.util.LinkedList

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Implements Service_downloadTiles.Callbacks so the service can push progress and completion here
 * once registerClient has been called on the bound instance.
 */
class Activity_downloadMaps : AppCompatActivity(), View.OnClickListener, Service_downloadTiles.Callbacks {


    companion object {
        /**
         * Request code passed to askForPermissions and matched again in
         * onRequestPermissionsResult.
         */
        internal val PERMISSION_CALLBACK = 0
    }

    /**
     * Becomes true only when the storage permission is held, or the device runs below API M, and
     * onClick checks it before starting a download.
     */
    var permissionGranted: Boolean = false

    /**
     * Set in onCreate to the external files directory with a trailing slash, so file names are
     * appended directly.
     */
    lateinit var zipPath: String
    var toolbar: Toolbar? = null
    lateinit var downloadMap: LinearLayout
    lateinit var status: TextView

    var downloadedFileName: String = "tiles.zip"
    var extractedFileName: String = "tiles"
    var permissionPhoneStorage: Int=0
    var actionBarDrawerToggle: ActionBarDrawerToggle? = null
    var drawerLayout: DrawerLayout? = null
    var navigation: ImageButton? = null

    lateinit var back: ImageButton
    var navigationView: NavigationView? = null
    lateinit var progressBar: ProgressBar
    lateinit var pageTitle: TextView
    lateinit var sp: SharedPreferences
    var editor: SharedPreferences.Editor? = null
    lateinit var utils: Utils
    /**
     * Decides whether the service intent carries the "downloaded" or "start" status.
     */
    var downloaded: Boolean = false
    var extracted: Boolean = false
    /**
     * True from the moment the service starts until ended runs, so a second tap cannot launch
     * another run.
     */
    var working: Boolean = false
    var myService: Service_downloadTiles? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        editor = sp.edit()

        utils = Utils(this)
        // The locale is applied before setContentView so the layout inflates with it, and it falls
        // back to "fa" when no language is stored.
        utils.setLocal(sp.getString("language", "fa"))
        setContentView(R.layout.activity_download_maps)
        zipPath = getExternalFilesDir(null)!!.absolutePath + "/"
        progressBar = findViewById(R.id.progressbar_loading)
        downloadMap = findViewById(R.id.containerL_download)
        downloadMap.setOnClickListener(this)



        pageTitle = findViewById(R.id.textview_pageTitle)
        back = findViewById(R.id.imageButton_back)
        back.setOnClickListener(this)
        status = findViewById(R.id.textview_status)
        // A stored flag marks a run in progress, and starting the service again here rebinds to it
        // so this screen receives progress again after being recreated.
        if(sp.getBoolean("serviceTilesRunning",false)){
            progressBar.visibility=View.VISIBLE
            startDownloadTilesService()
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android api m and higher needs permission to access external storage

            permissionPhoneStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {

                var listPermissionsNeeded = ArrayList<String>()
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                utils.askForPermissions(listPermissionsNeeded, this, PERMISSION_CALLBACK)
            } else {
                //we already have permission, check if files are downloaded

                val downloadedTiles = File("$zipPath$downloadedFileName")

                if (downloadedTiles.exists()) {

                    val file_size = downloadedTiles.length() / 1024
                    // Integer division turns bytes into whole MiB, so 13,631,488 bytes gives 13312
                    // and then 13, which passes, while 14,680,064 gives 14, which fails; a partial
                    // zip below 13 MiB leaves downloaded false.
                    if (file_size / 1024 == 13L) {
                        //file is downloaded
                        downloaded = true
                        status.text = "اعمال نقشه ها"
                    }
                }
                else{
                    downloaded=false
                }

                val extractedTiles = File("$zipPath/$extractedFileName")
                if (extractedTiles.exists()) {
                    // getFileSize sums every file in the tree, so the same 13 MiB bucket test
                    // applies to the whole extracted folder.
                    val file_size = getFileSize(extractedTiles) / 1024
                    if (file_size / 1024 == 13L) {
                        //files are extracted
                        extracted = true
                        status.text = "آماده استفاده"
                        // Once tiles are ready, the container stops taking taps.
                        downloadMap.isClickable=false
                    }
                    else{
                        extracted=false
                    }
                }
                else{
                    extracted=false
                }

                permissionGranted = true
            }
        } else permissionGranted = true // below M the storage permission is granted at install

    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.imageButton_back -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }

            R.id.containerL_download -> {
                if (permissionGranted) {
                    // Taps are ignored while a run is active or the tiles are already extracted.
                    if (!working && !extracted) {
                        startDownloadTilesService()
                    }


                } else {
                    Toast.makeText(this, "برنامه دسترسی لازم را دارا نمی باشد", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    lateinit var serviceIntent: Intent
    private fun startDownloadTilesService() {
        working=true
        status.text="در حال بارگیری"

        serviceIntent = Intent(this, Service_downloadTiles::class.java)
        serviceIntent.putExtra("title", "بارگیری")
        serviceIntent.putExtra("description", "درحال بارگیری نقشه آفلاین")
        serviceIntent.putExtra("path", "${getExternalFilesDir(null)!!.absolutePath}/")
        // With the zip already present, the service is told it was downloaded; the progress bar is
        // shown up front only for a fresh start.
        if (downloaded) {
            //zip is already downloaded
            serviceIntent.putExtra("status", "downloaded")

        } else {
            serviceIntent.putExtra("status", "start")
            progressBar.visibility = View.VISIBLE

        }
        // Binding makes mConnection register this activity as the client, and
        // startForegroundService keeps the service running apart from the binding, using
        // startService below API O.
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);

        ContextCompat.startForegroundService(this, serviceIntent)
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_CALLBACK) {
            // One toast is shown for each result that was not granted.
            for (i in grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "دسترسی لازم داده نشده", Toast.LENGTH_SHORT).show();

                }
            }
            // Only the first result decides, since a single permission is requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true
            }
        }
    }


    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(fromClass: ComponentName, binder: IBinder) {
            // The binder is cast to LocalBinder to reach the service instance, then this activity
            // is registered to receive its callbacks.
            myService = (binder as Service_downloadTiles.LocalBinder).serviceInstance
            myService!!.registerClient(this@Activity_downloadMaps)
            Log.e("ttt", "connected")

        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            Log.e("ttt", "disconnected")

        }
    }
    override fun updateClient(progress: Int) {
        progressBar.visibility=View.VISIBLE
        // progress is passed straight to the bar, so its scale follows the bar's max.
        progressBar.setProgress(progress)
    }

    /**
     * Runs when the service finishes: it hides progress, unbinds, clears working and then checks
     * the extracted folder again with the same 13 MiB size test.
     */
    override fun ended() {
        progressBar.visibility=View.GONE
        Log.e("ttt", "ended")
        try {
            unbindService(mConnection);

        } catch (e:Exception){}
        working=false
        val extractedTiles = File("$zipPath$extractedFileName")
        if (extractedTiles.exists()) {
            val file_size = getFileSize(extractedTiles) / 1024
            if (file_size / 1024 == 13L) {
                //files are extracted
                working=true
                extracted = true
                status.text = "آماده استفاده"
                downloadMap.isClickable=false
            }
        }
    }
    /**
     * Returns 0 for null or missing files and length() for a plain file; a directory is walked
     * breadth-first through a queue, adding each child's length(), directories included. For
     * example, a folder holding a.bin of 10 bytes and sub/b.bin of 5 bytes gives 15 plus sub's own
     * length().
     */
    fun getFileSize(file: File?): Long {
        var size: Long = 0
        if (file == null || !file.exists())
            return size;
        if (!file.isDirectory())
            return file.length();
        val dirs = LinkedList<File>();
        dirs.add(file)
        while (!dirs.isEmpty()) {
            val dir = dirs.removeAt(0)
            if (!dir.exists())
                continue
            val listFiles = dir.listFiles();
            // Directories whose listing is null or empty add nothing and are skipped.
            if (listFiles == null || listFiles.size==0)
                continue
            for (child in listFiles) {
                size += child.length();
                if (child.isDirectory())
                    dirs.add(child)
            }
        }
        return size;
    }
}
