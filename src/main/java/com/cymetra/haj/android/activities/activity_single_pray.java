/*
 * Shows one prayer's text and plays its audio clip on demand. The intent's "title" and "id" extras
 * pick the page title and the prayer index. The index selects both the text from Pray.getPray and
 * the clip address. A single play/stop button flips the playing flag, creating a fresh MediaPlayer
 * on play and releasing it through clearPlayer on stop and again in onDestroy.
 */
package com.cymetra.haj.android.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.fragments.Fragment_NavigationDrawer;
import com.cymetra.haj.android.util.Pray;

public class activity_single_pray extends AppCompatActivity {

    Activity activity;
    SharedPreferences sp;

    MediaPlayer mediaPlayer;
    /**
     * Zero-based prayer index; it stays 0 when the intent carries no extras or no "id" value.
     */
    int currentPray = 0;
    TextView pageTitle;
    ImageButton back, navigation;
    DrawerLayout drawerLayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("user", MODE_PRIVATE);
        setContentView(R.layout.activity_single_pray);

        back = findViewById(R.id.imageButton_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pageTitle = findViewById(R.id.textview_pageTitle);

        // set toolbar
        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle("");

        // With no extras, the title text keeps whatever the layout gives it and prayer 0 is shown.
        if (getIntent() != null && getIntent().getExtras() != null) {
            pageTitle.setText(getIntent().getExtras().getString("title", getString(R.string.fragment_home_pray)));
            currentPray = getIntent().getExtras().getInt("id", 0);
        }

        // Clip files are numbered from one, so the index is shifted: id 0 gives 1.mp3 and id 4
        // gives 5.mp3 under the root path.
        final String url = com.cymetra.haj.android.Constants.getRootUrl(this, "data/arb1/z/") + (currentPray + 1) + ".mp3";
        Log.i("url", url);

        String pray = Pray.getPray(activity_single_pray.this, currentPray);

        TextView textView = findViewById(R.id.prayText);
        final ImageView play = findViewById(R.id.play_stop);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flag, not the player's state, decides the branch, and it flips only
                    // after that branch's calls finish without throwing.
                    if (playing) {
                        clearPlayer();
                        play.setImageResource(R.drawable.play_circle);
                        playing = false;
                    } else {
                        mediaPlayer = new MediaPlayer();
                        // Playback starts only when asynchronous preparation completes, so the tap
                        // does not block while the clip is fetched.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                try {
                                    player.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // A failed setDataSource is only printed. prepareAsync then throws, the
                        // outer catch skips the icon and flag change, and the button stays in its
                        // play state.
                        try {
                            mediaPlayer.setDataSource(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //set up MediaPlayer
                        mediaPlayer.prepareAsync();
                        play.setImageResource(R.drawable.stop_circle);
                        playing = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        textView.setText(pray);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigation = findViewById(R.id.imagebutton_navigation);

        Fragment_NavigationDrawer fragment_navigationDrawer = (Fragment_NavigationDrawer)
                getSupportFragmentManager().findFragmentById(R.id.navigationDrawer);

        fragment_navigationDrawer.setUp(
                (DrawerLayout) findViewById(R.id.drawerLayout),
                toolbar,
                sp);

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
    }

    /**
     * True from a successful play tap until the next tap; it drives both the icon and which branch
     * the button takes.
     */
    boolean playing = false;

    /**
     * Tears the player down in stop, reset, release order and drops the reference, so the next
     * play tap builds a new one.
     */
    private void clearPlayer() {
        // When play was never tapped, mediaPlayer is null; the resulting NullPointerException
        // passes the inner catch and is printed by the outer one.
        try {
            // stop is refused while preparing or after an error; the player is released anyway.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
