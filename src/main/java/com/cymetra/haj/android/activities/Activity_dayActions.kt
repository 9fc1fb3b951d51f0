/*
 * Lets the user file a daily record: they pick one of three record groups with radio buttons,
 * choose a category and subcategory from two linked spinners, type a title and description, and
 * can attach a gallery image. The record is then posted to the MAKE_NEW_POST endpoint as a
 * multipart upload. Choosing a radio button copies that group's category map from items into
 * selectedItem and rebuilds both spinners from it. onActivityResult stores the picked file path in
 * postImagePath, and that path decides which upload branch the save button takes. Both upload
 * callbacks reset the image state and dismiss the waiting dialog, and a response with status 0
 * closes the screen.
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
import android.widget.RadioButton
import android.widget.RadioGroup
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

import java.io.File
import java.io.IOException

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Alias for ArrayList<String>, used for the lists behind the spinner adapters.
 */
typealias StringList = ArrayList<String>

class Activity_dayActions: AppCompatActivity(), View.OnClickListener {
    lateinit var vFirstTitle : Spinner
    lateinit var vSecondTitle : Spinner
    lateinit var vDescription : EditText
    lateinit var vTitle : EditText
    lateinit var vSubmit : Button
    lateinit var vRadioGroup: RadioGroup
    lateinit var vBack: ImageButton

    lateinit var backButton: ImageButton
    // Request code passed to utils.askForPermissions when storage access is missing.
    internal val PERMISSION_CALLBACK_ADD_MEMORY = 100
    // Request code for the image picker; onActivityResult only acts on results that carry this
    // value.
    private val SELECT_IMAGE = 12
    var storagePermissionGranted: Boolean = false
    var permissionPhoneStorage = 0
    lateinit var remove : ImageButton
    lateinit var mContainerAddPhoto : RelativeLayout
    lateinit var image : ImageView
    // Path of the picked image, or empty when none is attached. Save sends a photo only when it is
    // non-empty, and the remove button and both upload callbacks reset it to empty.
    var postImagePath: String = ""
    lateinit var waiting: Module_dialogWaiting
    // Tag set on each upload, so AndroidNetworking.isRequestRunning can tell whether a post from
    // this screen is still in flight.
    var REQUEST_TAG = "postNewMemory"
    var canClick = true
    lateinit var sp: SharedPreferences
    // Stays zero until the first save attempt that passes validation, which stamps the current
    // time; later attempts reuse that timestamp.
    var date= 0L
    lateinit var utils : Utils
    // Set while a response is processed and cleared afterwards; onResponse skips its status check
    // while it is set.
    var handlingNetworkResponse = false

    // Maps each radio button label to a category map, and each category to the subcategory list
    // shown in the second spinner.
    var items = HashMap<String,LinkedHashMap<String,List<String>>>()
    // Category map of the group chosen with the radio buttons; its key order, placeholder first,
    // is the order the first spinner shows.
    var selectedItem = LinkedHashMap<String, List<String>>()

    // Fills the two spinners. With isFirst true, before any group is chosen, the first spinner
    // holds one prompt entry and the second stays empty. With isFirst false, the first spinner
    // lists the keys of selectedItem and the second follows the first spinner's selection.
    private fun initSpinners(isFirst : Boolean){
        var firstItems = StringList()
        if (isFirst){
            var firstArray = StringList()
            firstArray.add("یکی از 3 گزینه بالا را انتخاب کنید")

            var firstAdapter = ArrayAdapter(this,R.layout.single_item_phone_verification,firstArray)
            vFirstTitle.adapter = firstAdapter

            firstArray = StringList()
            var secondAdapter = ArrayAdapter(this,R.layout.single_item_phone_verification,firstArray)
            vSecondTitle.adapter = secondAdapter
            vFirstTitle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // firstArray was reassigned to a new empty list above, and the listener
                    // captures that variable, so any selection here keeps the second spinner
                    // empty.
                    secondAdapter = ArrayAdapter(this@Activity_dayActions,R.layout.single_item_phone_verification,firstArray)
                    vSecondTitle.adapter = secondAdapter
                }
            }

        }else{
            // Keys come out in insertion order because selectedItem is a LinkedHashMap, so
            // position 0 is the placeholder entry.
            firstItems.addAll(selectedItem.keys)
            var firstAdapter = ArrayAdapter(this,R.layout.single_item_phone_verification,firstItems)
            vFirstTitle.adapter = firstAdapter
            val secondItems = StringList()
            secondItems.addAll(selectedItem.keys)
            // Starts the second spinner on the list of the first key, the placeholder mapped to
            // R.array.empty, matching the first spinner's starting position 0.
            var secondAdapter = ArrayAdapter(this,R.layout.single_item_phone_verification,selectedItem[firstItems.get(0)])
            vSecondTitle.adapter = secondAdapter
            vFirstTitle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                // Spinner positions line up with key order, so a position indexes secondItems
                // directly. For example, in the daily-events group the first spinner has five
                // entries, and choosing position 2 shows the subcategory array stored under the
                // third key.
                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    secondAdapter = ArrayAdapter(this@Activity_dayActions,R.layout.single_item_phone_verification,selectedItem.get(secondItems.get(position)))
                    vSecondTitle.adapter = secondAdapter
                }
            }

        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with Calligraphy so the views get that library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_actions)

        vBack = findViewById(R.id.imagebutton_back)
        vRadioGroup = findViewById(R.id.radioGroup)
        vBack.setOnClickListener(this)
        utils = Utils(this)
        sp = getSharedPreferences("user",Context.MODE_PRIVATE)

        /**رکورد اقدامات روزانه**/
        items.put("ثبت اقدامات روزانه", linkedMapOf(
                "انتخاب کنید" to resources.getStringArray(R.array.empty).toList(),
                "تغذیه و تدارکات" to resources.getStringArray(R.array.taghzie_tadarokat).toList(),
                "بیمه" to resources.getStringArray(R.array.bime).toList(),
                "بهداشت و درمان" to resources.getStringArray(R.array.behdasht_darman).toList(),
                "مسکن" to resources.getStringArray(R.array.maskan).toList(),
                "نقل" to resources.getStringArray(R.array.naghl).toList(),
                "امداد و راهنمایی" to resources.getStringArray(R.array.emdad_rahnamaee).toList(),
                "بازرسی" to resources.getStringArray(R.array.bazrasi).toList(),
                "بازدید" to resources.getStringArray(R.array.bazdid).toList(),
                "جلسه" to resources.getStringArray(R.array.jalasat).toList(),
                "سایر" to resources.getStringArray(R.array.sayer).toList()
        ))

        /**ثبت وقایع روزانه**/
        items.put("ثبت وقایع روزانه", linkedMapOf(
                "انتخاب کنید" to resources.getStringArray(R.array.empty).toList(),
                "اموال" to resources.getStringArray(R.array.amval).toList(),
                "حجاج" to resources.getStringArray(R.array.hojaj).toList(),
                "تجهیزات" to resources.getStringArray(R.array.tajhizat).toList(),
                "حوادث" to resources.getStringArray(R.array.havades).toList()
        ))
        /**ثبت درخواست**/
        items.put("ثبت درخواست", linkedMapOf(
                "انتخاب کنید" to resources.getStringArray(R.array.empty).toList(),
                "تغذیه و تدارکات" to resources.getStringArray(R.array.taghzieotadarokat).toList(),
                "مسکن" to resources.getStringArray(R.array.maskanj).toList(),
                "بهداشت و درمان" to resources.getStringArray(R.array.behdashtodarman).toList(),
                "نقل" to resources.getStringArray(R.array.naghlj).toList()
        ))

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
        // backButton and vBack are the same view, found by the same id. This listener therefore
        // replaces the one set on vBack earlier, and both paths end in finish().
        backButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        vFirstTitle = findViewById(R.id.mainTitle)
        vSecondTitle = findViewById(R.id.secondTitle)
        // Shows the prompt-only state until a group is chosen.
        initSpinners(true)
        vRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Looks up the group whose key matches the checked button's label; the !! throws
                // when a label has no entry in items.
                selectedItem = items.get(findViewById<RadioButton>(checkedId).text)!!
                initSpinners(false)
            }
        })
    }

    private fun createTempFileForUpload(): File {
        val srcFile = File(postImagePath)
        // The copy goes next to the picked image under one fixed name, overwriting any earlier
        // copy. The callbacks delete this copy, so the picked file itself is never deleted. When
        // the copy cannot be made, the absent copy is returned and its upload fails.
        val path = File(postImagePath).parent + "/tempFile.temp"
        val destFile = File(path)
        return try { srcFile.copyTo(destFile,true) } catch (e: java.io.IOException) { e.printStackTrace(); destFile }
    }

    override fun onClick(v: View?) {
        when(v?.id){

            vBack.id -> {
                finish()
            }
            R.id.containerL_addPhoto -> {

                // Runtime permission checks exist only from Android M onward; on older versions
                // the permission is granted at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionPhoneStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                        val permissions = ArrayList<String>()
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        // When storage access is missing, this branch only asks for it and does
                        // not open the picker.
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

            // Clearing postImagePath makes the next save take the branch without a photo.
            R.id.imagebutton_remove -> {
                image.setImageBitmap(null)
                postImagePath = ""
                remove.visibility = View.GONE
            }

            R.id.button_save -> {
                // Position 0 of the first spinner is always the prompt or the placeholder entry,
                // so this check rejects a save until a real category is chosen. It also rejects an
                // empty title or description, showing the fill-all-fields toast.
                if( !vTitle.text.toString().isEmpty() && !vDescription.text.toString().isEmpty() && vFirstTitle.selectedItemPosition != 0  ){
                    // Supplies the id and hash headers sent with the upload.
                    val authParams =  com.cymetra.haj.android.Utils(this).authParams
                    var postData = JsonObject()
                    postData.addProperty("title",vTitle.text.toString())
                    // Sends a fixed location string rather than a measured position.
                    postData.addProperty("latlong","1,1")
                    postData.addProperty("st1",vFirstTitle.selectedItem.toString())
                    postData.addProperty("st2",vSecondTitle.selectedItem.toString())
                    // A radio button is always checked here: with none checked, the first spinner
                    // holds only the prompt at position 0, and validation above has already
                    // failed.
                    postData.addProperty("post_type",findViewById<RadioButton>(vRadioGroup.checkedRadioButtonId).text.toString())
                    postData.addProperty("text",vDescription.text.toString())
                    // Keeps a retried post on the timestamp of its first attempt.
                    if (date == 0L)
                        date = DateTime().millis
                    postData.addProperty("date",date)
                    canClick = false

                    if (postImagePath != ""){
                        // A second tap while a post with this tag is running starts no new
                        // request. It only replaces the waiting dialog and returns.
                        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            Log.e("ttt", "running request")
                            try {
                                // waiting is lateinit, so dismissing it before any dialog was
                                // created throws; the empty catch swallows that and any other
                                // dismissal error.
                                waiting.dismiss()
                            } catch (e: Exception) {
                            }
                            waiting = utils.module_waitingDialog(supportFragmentManager)
                            return
                        }
                        waiting = utils.module_waitingDialog(supportFragmentManager)
                        // The copy, not the picked file, is attached as the photo part.
                        val imageTemp = createTempFileForUpload()
                        AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                            .addHeaders("id", authParams.id)
                            .addHeaders("hash", authParams.hash)
                            .addMultipartParameter(postData)
                            .addMultipartFile("photo",imageTemp)
                            .setTag(REQUEST_TAG)
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsJSONObject(object : JSONObjectRequestListener {
                                override fun onResponse(response: JSONObject) {
                                    Log.e("response", response.toString())
                                    if (!handlingNetworkResponse) {
                                        handlingNetworkResponse = true
                                        try {
                                            // Only status 0 shows the thank-you toast and closes
                                            // the screen. Any other status, or a body without a
                                            // usable int status, leaves the form open with no
                                            // message.
                                            if (response.getInt("status") == 0){//when is ok
                                                Toast.makeText(this@Activity_dayActions,String.format("با تشکر %s شما ثبت گردید","اقدام"),Toast.LENGTH_LONG).show()
                                                finish()
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        handlingNetworkResponse = false
                                    }
                                    // These resets run after every response, so the attached image
                                    // is cleared even when the server refused the post.
                                    canClick = true
                                    postImagePath = ""
                                    image.setImageBitmap(null)
                                    remove.visibility = View.GONE

                                    try {
                                        waiting.dismiss()
                                    } catch (e: Exception) {
                                    }
                                    imageTemp.delete()
                                }

                                // Network or HTTP failures show a generic error toast and clear
                                // the image, but leave the typed text and spinner choices in
                                // place.
                                override fun onError(anError: ANError) {
                                    Log.d("response", anError.toString())
                                    Toast.makeText(this@Activity_dayActions, getString(R.string.internalError), Toast.LENGTH_SHORT).show()
                                    canClick = true
                                    postImagePath = ""
                                    image.setImageBitmap(null)
                                    remove.visibility = View.GONE
                                    handlingNetworkResponse = false
                                    try {
                                        waiting.dismiss()
                                    } catch (e: Exception) {
                                    }
                                    imageTemp.delete()
                                }
                            })
                    }else{
                        // Same guard and callbacks as the photo branch, without the file part and
                        // without a temporary copy to delete.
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
                        AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                            .addHeaders("id", authParams.id)
                            .addHeaders("hash", authParams.hash)
                            .addMultipartParameter(postData)
                            .setTag(REQUEST_TAG)
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsJSONObject(object : JSONObjectRequestListener {
                                override fun onResponse(response: JSONObject) {
                                    Log.e("response", response.toString())
                                    if (!handlingNetworkResponse) {
                                        handlingNetworkResponse = true
                                        try {
                                            if (response.getInt("status") == 0){//when is ok
                                                Toast.makeText(this@Activity_dayActions,String.format("با تشکر %s شما ثبت گردید","اقدام"),Toast.LENGTH_LONG).show()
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

                                override fun onError(anError: ANError) {
                                    Log.d("response", anError.toString())
                                    Toast.makeText(this@Activity_dayActions, getString(R.string.internalError), Toast.LENGTH_SHORT).show()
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
                }else{
                    Toast.makeText(this,"لطفا تمامی فیلد ها را پر کنید",Toast.LENGTH_SHORT).show()
                }

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled picks and results from other request codes.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK  && data != null) {
            val imageUri = data.data
            val filePath = ImageFilePath.getPath(this, data.data)
            // The path is stored before decoding, so save still sends the image even when the
            // preview fails to load.
            postImagePath = filePath
            try {
                // Decodes the image from the URI for the preview; an IOException leaves the
                // preview and the remove button unchanged.
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, imageUri)
                image.setImageBitmap(bitmap)
                remove.visibility = View.VISIBLE
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
