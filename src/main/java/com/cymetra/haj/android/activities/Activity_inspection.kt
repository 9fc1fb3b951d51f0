/*
 * Lets the user compose an inspection post by picking a main category and a sub-item from two
 * linked spinners, entering a title and description, optionally attaching a gallery image, and
 * submitting everything as a multipart upload. onCreate builds the category map from string-array
 * resources and sets up the first spinner so that each selection swaps the second spinner's list.
 * onClick handles the save, add-photo and remove-photo taps. Picking a photo goes through a
 * storage-permission check to an image picker, and its result comes back in onActivityResult,
 * which sets postImagePath and the preview. Saving sends the body with or without the file under
 * REQUEST_TAG; either callback then clears the attachment and dismisses the waiting dialog, and a
 * response with status 0 closes the screen.
 */
package com.cymetra.haj.android.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.JsonObject
import com.telrovio.library.Module_dialogWaiting
import com.telrovio.library.Utils
import com.cymetra.haj.android.Constants
import com.cymetra.haj.android.ImageFilePath
import com.cymetra.haj.android.R
import com.cymetra.haj.android.sampleClasses.AUTH

import java.io.File
import java.io.IOException

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_inspection : AppCompatActivity(), View.OnClickListener {
    /**
     * Request code passed along with the storage permission request when the permission is not yet
     * granted.
     */
    internal val PERMISSION_CALLBACK_ADD_MEMORY = 100
    /**
     * Request code for the image picker; onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    private val SELECT_IMAGE = 12

    lateinit var vBack: ImageButton
    lateinit var vTitle: EditText
    lateinit var sp: SharedPreferences
    var permissionPhoneStorage: Int = 0
    var storagePermissionGranted = false
    lateinit var utils: Utils
    // main category title -> its sub-items
    var items: LinkedHashMap<String, List<String>> = LinkedHashMap()

    lateinit var backButton: ImageButton
    lateinit var vSubmit: Button
    lateinit var vFirstTitle: Spinner
    lateinit var vSecondTitle: Spinner
    lateinit var vDescription: EditText
    lateinit var mContainerAddPhoto: RelativeLayout
    lateinit var image: ImageView
    lateinit var remove: ImageButton
    /**
     * File path of the attached image, where an empty string means no photo and selects the upload
     * branch without a file part. onActivityResult sets it, and the remove button and every upload
     * callback clear it.
     */
    var postImagePath = ""
    /**
     * Post timestamp in epoch milliseconds, where 0 means unset. The first save fills it with the
     * current time, and later saves from this same screen reuse that value.
     */
    var date: Long = 0
    /**
     * Tag given to every upload so that isRequestRunning can find one still in flight before
     * another is started.
     */
    var REQUEST_TAG = "postNewMemory"
    /**
     * Cleared when a save starts and set back when either upload callback runs.
     */
    var canClick = true
    /**
     * lateinit, so reading it before the first save assigns it throws; that is why every dismiss
     * call is wrapped in try.
     */
    lateinit var waiting: Module_dialogWaiting


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection)
        vBack = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        utils = Utils(this)
        sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        val emptyArray = resources.getStringArray(R.array.empty).toList()
        // Insertion order of the LinkedHashMap sets the spinner positions: this entry is position
        // 0, which save rejects, R.array.medina is position 1, R.array.mecca is position 2, and so
        // on.
        items["انتخاب کنید"] = emptyArray
        val medinaArray = resources.getStringArray(R.array.medina).toList()
        items["مدینه"] = medinaArray

        val meccaArray = resources.getStringArray(R.array.mecca).toList()
        items["مکه"] = meccaArray

        val tashreghArray = resources.getStringArray(R.array.tashrigh).toList()
        items["ایام تشریق"] = tashreghArray

        val ashpazkhaneArray = resources.getStringArray(R.array.ashpazkhane).toList()
        items["آشپزخانه"] = ashpazkhaneArray


        val eskanArray = resources.getStringArray(R.array.eskan).toList()
        items["اسکان"] = eskanArray

        val tadarokatArray = resources.getStringArray(R.array.tadarokat).toList()
        items["تدارکات"] = tadarokatArray

        val hamlonaghlArray = resources.getStringArray(R.array.hamlonaghl).toList()
        items["حمل و نقل"] = hamlonaghlArray

        image = findViewById(R.id.imageview_temp)
        remove = findViewById(R.id.imagebutton_remove)
        remove.setOnClickListener(this)
        mContainerAddPhoto = findViewById(R.id.containerL_addPhoto)
        mContainerAddPhoto.setOnClickListener(this)
        backButton = findViewById(R.id.imagebutton_back)
        vSubmit = findViewById(R.id.button_save)
        vSubmit.setOnClickListener(this)
        vTitle = findViewById(R.id.edittext_title)
        vDescription = findViewById(R.id.edittext_description)
        // backButton is the same view as vBack (both are imagebutton_back), so this listener
        // replaces the one set earlier. The vBack branch in onClick is not reached from this
        // button.
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        vFirstTitle = findViewById(R.id.mainTitle)
        vSecondTitle = findViewById(R.id.secondTitle)

        var titles = ArrayList<String>()
        // Keys are copied in insertion order, so an index in this list equals the position in the
        // first spinner.
        titles.addAll(items.keys)

        var adapter = ArrayAdapter(
            this,
            R.layout.single_item_phone_verification,
            titles
        )
        vFirstTitle.adapter = adapter

        // titles is rebuilt with the same keys, and this second list is the one the selection
        // listener below reads, so positions still line up.
        titles = ArrayList<String>()
        titles.addAll(items.keys)

        // Starts the second spinner on the sub-items of key 0, which matches the first spinner's
        // initial selection.
        adapter = ArrayAdapter(
            this,
            R.layout.single_item_phone_verification,
            items[titles[0]] as List<String>
        )
        vSecondTitle.adapter = adapter

        vFirstTitle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Maps the selected position back to its key, e.g. position 2 gives the third key
                // put in onCreate and so the R.array.mecca list. The !! holds because every entry
                // in titles came from items.keys.
                val itemSelect = items[titles.get(position)]
                adapter = ArrayAdapter(
                    this@Activity_inspection,
                    R.layout.single_item_phone_verification,
                    itemSelect!!
                )
                // Setting a new adapter puts the second spinner back on that list's first entry,
                // so a stale sub-item from another category is never kept.
                vSecondTitle.adapter = adapter
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Wraps the base context with Calligraphy before any view is inflated; this has to happen
     * here, not in onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            vBack.id -> finish()
            R.id.button_save -> {
                // All three checks must pass: non-empty title, non-empty description, and a first
                // spinner not on the placeholder at position 0. The second spinner is not checked,
                // so it sends whatever entry it shows.
                if (vTitle.text.isNotEmpty() && vDescription.text.isNotEmpty() && vFirstTitle.selectedItemPosition != 0) {
                    // This is the app's own Utils class, not the telrovio one held in the utils
                    // field; its AUTH supplies the id and hash headers.
                    val auth: AUTH = com.cymetra.haj.android.Utils(this).authParams

                    // The whole object is handed to addMultipartParameter below, so these
                    // properties are sent with the upload rather than built into a separate
                    // request body.
                    val body = JsonObject()
                    body.addProperty("title", vTitle.text.toString())
                    body.addProperty("latlong", "1,1")
                    body.addProperty("st1", vFirstTitle.selectedItem.toString())
                    body.addProperty("st2", vSecondTitle.selectedItem.toString())
                    body.addProperty("post_type", "بازرسی")
                    body.addProperty("text", vDescription.text.toString())


                    // Example: a first save at time T stores T, and a second attempt after an
                    // error sends T again instead of a new time.
                    if (date == 0L) {
                        val now = DateTime()
                        date = now.millis
                    }
                    body.addProperty("date", date)
                    canClick = false
                    // The two branches differ only in the "photo" file part; the duplicate check,
                    // callbacks and reset steps are the same.
                    if (postImagePath != "") {
                        // While an upload with this tag is still running, no second request is
                        // sent. The open dialog is dismissed, a fresh one is shown, and the tap
                        // ends here.
                        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            Log.e("ttt", "running request")
                            try {
                                waiting.dismiss()
                            } catch (e: Exception) {

                            }
                            waiting = utils.module_waitingDialog(supportFragmentManager)
                            return
                        }
                        waiting = utils.module_waitingDialog(supportFragmentManager)
                        // The endpoint comes from Constants.getApiUrl for MAKE_NEW_POST, and the
                        // file part named "photo" is read from postImagePath when the request is
                        // built.
                        AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                            .addHeaders("id", auth.id)
                            .addHeaders("hash", auth.hash)
                            .addMultipartParameter(body)
                            .addMultipartFile("photo", File(postImagePath))
                            .setTag(REQUEST_TAG)
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsJSONObject(object : JSONObjectRequestListener {
                                override fun onResponse(response: JSONObject) {
                                    Log.e("response", response.toString())
                                    // The flag is raised only while the status is checked. The
                                    // catch sits inside it, so a JSONException still reaches the
                                    // line that clears it.
                                    if (!handlingNetworkResponse) {
                                        handlingNetworkResponse = true

                                        try {
                                            // Only status 0 counts as success and shows the
                                            // thank-you toast before finishing. Any other status,
                                            // or a missing status key, leaves the screen open with
                                            // no message.
                                            if (response.getInt("status") == 0) {
                                                Toast.makeText(this@Activity_inspection, String.format("با تشکر %s شما ثبت گردید", "مطلب"), Toast.LENGTH_LONG).show()
                                                finish()
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        handlingNetworkResponse = false

                                    }

                                    // Runs whatever the outcome. Because the attachment and
                                    // preview are cleared even after a non-zero status, a retry
                                    // sends no photo unless the user picks one again.
                                    canClick = true
                                    postImagePath = ""
                                    image.setImageBitmap(null)
                                    remove.visibility = View.GONE
                                    try {
                                        waiting.dismiss()
                                    } catch (e: Exception) {
                                    }


                                }

                                // A network or parse failure shows the generic internalError toast
                                // and resets the same state as onResponse, so the picked image is
                                // dropped here too.
                                override fun onError(anError: ANError) {
                                    Log.d("response", anError.toString())
                                    Toast.makeText(
                                        this@Activity_inspection,
                                        getString(R.string.internalError),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    canClick = true

                                    postImagePath = ""
                                    image.setImageBitmap(null)
                                    remove.visibility = View.GONE
                                    handlingNetworkResponse = false

                                    try {
                                        waiting.dismiss()
                                    } catch (e: Exception) {
                                    }
                                }
                            })
                    } else {

                        // Same duplicate-request guard as the photo branch, using the same tag.
                        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            Log.e("ttt", "running request")
                            try {
                                waiting.dismiss()
                            } catch (e: Exception) {

                            }
                            waiting = utils.module_waitingDialog(supportFragmentManager)
                            return
                        }
                        waiting = utils.module_waitingDialog(supportFragmentManager)
                        // Same request as above but without a file part, used when postImagePath
                        // is empty.
                        AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                            .addHeaders("id", auth.id)
                            .addHeaders("hash", auth.hash)
                            .addMultipartParameter(body)
                            .setTag(REQUEST_TAG)
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsJSONObject(object : JSONObjectRequestListener {
                                // Same status handling and reset as the photo branch's onResponse.
                                override fun onResponse(response: JSONObject) {
                                    Log.e("response", response.toString())
                                    if (!handlingNetworkResponse) {
                                        handlingNetworkResponse = true

                                        try {
                                            if (response.getInt("status") == 0) {
                                                Toast.makeText(this@Activity_inspection, String.format("با تشکر %s شما ثبت گردید", "مطلب"), Toast.LENGTH_LONG).show()
                                                finish()
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        handlingNetworkResponse = false

                                    }

                                    canClick = true
                                    postImagePath = ""
                                    image.setImageBitmap(null)
                                    remove.visibility = View.GONE
                                    try {
                                        waiting.dismiss()
                                    } catch (e: Exception) {
                                    }


                                }

                                // Same failure handling as the photo branch's onError.
                                override fun onError(anError: ANError) {
                                    Log.d("response", anError.toString())
                                    Toast.makeText(
                                        this@Activity_inspection,
                                        getString(R.string.internalError),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    canClick = true

                                    postImagePath = ""
                                    image.setImageBitmap(null)
                                    remove.visibility = View.GONE
                                    handlingNetworkResponse = false

                                    try {
                                        waiting.dismiss()
                                    } catch (e: Exception) {
                                    }
                                }
                            })
                    }

                } else {
                    // Shown when any one of the three checks at the top of the save branch fails.
                    Toast.makeText(this, "لطفا تمامی فیلد ها را پر کنید", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.containerL_addPhoto -> {
                // Below API 23, permissions are granted at install time, so the picker opens
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionPhoneStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                        val permissions = ArrayList<String>()
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        // When the permission is missing, only the request is made and the picker
                        // is not opened on this tap; the user has to tap again once it is granted.
                        utils.askForPermissions(permissions, this, PERMISSION_CALLBACK_ADD_MEMORY)
                    } else {
                        storagePermissionGranted = true
                        utils.startImagePicker(this, SELECT_IMAGE)
                    }
                } else {
                    storagePermissionGranted = true
                    utils.startImagePicker(this, SELECT_IMAGE)
                }
            }

            // Clears the preview and path so the next save takes the no-photo branch. The button
            // stays hidden until another image is picked.
            R.id.imagebutton_remove -> {
                image.setImageBitmap(null)
                postImagePath = ""
                remove.visibility = View.GONE

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code changes nothing, so an earlier attached image
        // stays.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //the image URI
                val selectedImage = data.data

                // The path is stored before the bitmap is decoded. If getBitmap throws
                // IOException, postImagePath stays set while the preview stays empty and the
                // remove button stays hidden.
                postImagePath = ImageFilePath.getPath(this, data.data)
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage)
                    image.setImageBitmap(bitmap)
                    remove.visibility = View.VISIBLE
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Read and written only inside the upload callbacks in onClick, around the status check.
     */
    var handlingNetworkResponse = false

}
