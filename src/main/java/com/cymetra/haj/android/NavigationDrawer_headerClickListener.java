/*
 * Fills the navigation drawer header with the user's name, a decrypted national number and a round
 * avatar. The constructor decides whether the avatar must be fetched. The "avatarDownloaded" flag
 * in the "user" preferences is forced false when the avatar file is missing or empty, and while
 * the flag is false the photo is downloaded into the app's external files directory.
 * headerInitializer shows whatever avatar file exists when the header is built. A finished
 * download shows the avatar again in the image view that headerInitializer saved.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.telrovio.library.interfaces.Navigation_headerManager;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.sampleClasses.AUTH;

import java.io.File;

public class NavigationDrawer_headerClickListener implements Navigation_headerManager {
    private String Res1;
    private String Res2;
    Utils mUtils;
    ImageView vAvatar;
    SharedPreferences sp;
    Context context;

    public NavigationDrawer_headerClickListener(Context context) {
        this.context = context;
        mUtils = new Utils(context);
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Res1 and Res2 are built piece by piece and passed to AES.decrypt together with the
        // stored id; OnlineSupport passes the same two resulting strings.
        Res1 = ".android.com";
        Res1 = Res1 + "/DEV";
        Res2 = "Http://google";
        Res2 = Res2 + "com";

        File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/avatar");
        if (!file.exists() || file.length() == 0) {
            sp.edit().putBoolean("avatarDownloaded", false).apply();
        }
        // The download is authenticated with the headers from getAuthParams and selects the person
        // by the stored "id"; it writes the file named "avatar".
        if (!sp.getBoolean("avatarDownloaded", false)) {
            AUTH auth = mUtils.getAuthParams();
            AndroidNetworking.download(Constants.getApiUrl(context, Constants.APIS.PERSON_PHOTO), context.getExternalFilesDir(null).getAbsolutePath() + "/", "avatar")
                    .addHeaders("id", auth.id)
                    .addHeaders("hash", auth.hash)
                    .addQueryParameter("id", sp.getString("id", ""))
                    .setPriority(Priority.HIGH)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            Log.e("ttt", "got it!@");
                            // The flag is set only on success, so a failed download is tried again
                            // the next time this listener is constructed.
                            sp.edit().putBoolean("avatarDownloaded", true).apply();
                            setAvatar(new File(context.getExternalFilesDir(null).getAbsolutePath() + "/avatar"), vAvatar);
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ttt", anError.toString());
                        }
                    });
        }
    }

    @Override
    public void headerInitializer(View headerLayout) {
        TextView name = headerLayout.findViewById(R.id.textview_name);
        TextView nationalNumber = headerLayout.findViewById(R.id.textview_nationalNumber);
        vAvatar = headerLayout.findViewById(R.id.imageview_avatar);
        try {
            // A missing or unreadable avatar is logged, and the header still gets its text.
            setAvatar(new File(context.getExternalFilesDir(null).getAbsolutePath() + "/avatar"), vAvatar);
        } catch (Exception e) {
            Log.e("ttt", e.toString());
        }
        name.setText(sp.getString("name", ""));
        // The stored "id" is decrypted for display; both fields fall back to empty strings when
        // nothing is saved.
        nationalNumber.setText(AES.decrypt(Res1, Res2, sp.getString("id", "")));
    }

    private void setAvatar(File path, ImageView vAvatar) {
        Glide.with(context)
                .load(path)
                .apply(RequestOptions.circleCropTransform().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                .into(vAvatar);
    }
}
