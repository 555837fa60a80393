/*
 * Runs a five-tab dashboard in a ViewPager and passes radio playback between the radio tab and the
 * MusicPlayer service. On creation it shows a random banner dialog, asks for microphone
 * permission, registers three receivers, starts a service, and then builds the tabs in setup().
 * Playback state is kept in mPlayingStatus, which MyReceiver sets from "play", "pause" and
 * "loading" broadcasts. pressedPlay and actionPlay turn that state into "select", "play" or
 * "pause" intents for MusicPlayer. Audio session ids that arrive as local broadcasts feed the
 * radio tab's visualizer. onDestroy unregisters the receivers and stops the player.
 */
package com.rentazo.carnavaldebarranquilla.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.rentazo.carnavaldebarranquilla.R;
import com.rentazo.carnavaldebarranquilla.Service.MusicPlayer;
import com.rentazo.carnavaldebarranquilla.Service.OnClearFromRecentService;
import com.rentazo.carnavaldebarranquilla.adapters.DashboardFragmentAdapter;
import com.rentazo.carnavaldebarranquilla.fragments.CalendarFragment;
import com.rentazo.carnavaldebarranquilla.fragments.NewsFragment;
import com.rentazo.carnavaldebarranquilla.fragments.RadioFragment;
import com.rentazo.carnavaldebarranquilla.fragments.StickersFragment;
import com.rentazo.carnavaldebarranquilla.fragments.StreamingFragment;
import com.rentazo.carnavaldebarranquilla.helpers.FontClass;
import com.rentazo.carnavaldebarranquilla.helpers.MyContextWrapper;
import com.rentazo.carnavaldebarranquilla.models.MessageEvent;
import com.rentazo.carnavaldebarranquilla.models.StationObj;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the radio fragment's listener so that a press on the fragment's play button reaches
 * pressedPlay.
 */
public class MainActivity extends AppCompatActivity
        implements RadioFragment.ListenerFragmentRadio {


    /**
     * Both fragments are kept in fields because setup() adds these exact instances to the adapter.
     * Later calls such as updateList, replaceAssets and startAudioVisualizer must reach the pages
     * that are actually shown.
     */
    CalendarFragment calendarFragment = CalendarFragment.newInstance();
    RadioFragment radioFragment = RadioFragment.newInstance("", "");
    private StationObj mStationObj;
    /**
     * Starts at 1. MyReceiver sets 0 on "pause", 1 on "play" and 2 on "loading". A press sends
     * "pause" when the value is 0, "play" when it is 1, and nothing when it is 2.
     */
    public int mPlayingStatus = 1;
    /**
     * onRequestPermissionsResult matches these codes against the result's requestCode to decide
     * which static flag to set and which EventBus message to post.
     */
    public static final int PERMISSION_REQUEST_STORAGE_WRITE = 9, PERMISSION_REQUEST_GPS = 10, PERMISSION_REQUEST_CAMERA = 11, PERMISSION_REQUEST_STORAGE_READ = 12, PERMISSION_REQUEST_ALL = 13;
    public TabLayout mTabIndicator;
    public ViewPager mViewPager;
    /**
     * Index of the tab currently drawn as selected. changeSelectedTab compares against it and
     * updates it, and setup() resets it to 0 so that it matches the tab highlighted by
     * setCustomLayouts(0).
     */
    public int currentTabPosition;
    private DashboardFragmentAdapter mDashboardFragmentAdapter;
    MyReceiver myReceiver;
    /**
     * Static, so the values outlive this activity instance for the life of the process. They start
     * false and only a granted permission result sets them to true.
     */
    public static boolean isWritePermitted, isGalleryPermitted, isCameraPermitted;
    public Toolbar mToolbar;

    /**
     * Registered for "TRACKS_TRACKS" in onCreate. Only an "actionname" extra equal to "actionplay"
     * starts actionPlay; any other value is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("actionplay".equals(intent.getExtras().getString("actionname"))) {
                actionPlay();
            }
        }
    };

    /**
     * Sends nothing while loading (status 2). "play" goes out only once pressedPlay has created a
     * station.
     */
    private void actionPlay() {
        Intent intent = new Intent(MainActivity.this, MusicPlayer.class);
        if (mPlayingStatus == 0) {
            intent.setAction("pause");
            startService(intent);
        } else if (mPlayingStatus != 2) {
            if (mStationObj != null) {
                intent.setAction("play");
                startService(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        showBannerDialog();
        requestAudioPermissions();
        // Calls the private no-argument overload, which registers MyReceiver for "actionPlay". The
        // next line uses the framework overload with an explicit filter.
        registerReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));

        Intent serviceIntent = new Intent(getBaseContext(), OnClearFromRecentService.class);
        startService(serviceIntent);

        // Local broadcasts named "audioSessionIdApp" go to mMessageReceiver, which passes the
        // session id to the radio fragment.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("audioSessionIdApp"));

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        Window w = getWindow();

        // setStatusBarColor exists from Lollipop on. The translucent flag has to be cleared and
        // system bar backgrounds enabled, or the color is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.customPurplePick));
        }

        mViewPager = findViewById(R.id.viewPager);
        // The limit of 7 is above the five pages, so every page stays created once the pager has
        // built it, rather than being destroyed when it moves out of range.
        mViewPager.setOffscreenPageLimit(7);
        mTabIndicator = findViewById(R.id.titles);
        mDashboardFragmentAdapter = new DashboardFragmentAdapter(getSupportFragmentManager(), this);

        // One animation object, fading to 80% opacity, is shared by both header buttons.
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

        findViewById(R.id.img_settings).setOnClickListener(view -> {
            view.startAnimation(buttonClick);
            startActivity(new Intent(this, SettingsActivity.class));
        });

        findViewById(R.id.img_agent).setOnClickListener(view -> {
            view.startAnimation(buttonClick);
            // Request code 5 is matched in onActivityResult. There, RESULT_OK from
            // ScheduleActivity refreshes the calendar fragment's list.
            startActivityForResult(new Intent(this, ScheduleActivity.class), 5);
        });

        // Must run last, because it uses mViewPager, mTabIndicator and mDashboardFragmentAdapter,
        // all assigned above.
        setup();
    }

    /**
     * Request code for RECORD_AUDIO. Its result is handled in the switch in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;

    /**
     * Requests RECORD_AUDIO only when it is not already granted. Both branches send the same
     * request, so the answer always arrives in onRequestPermissionsResult under
     * MY_PERMISSIONS_RECORD_AUDIO.
     */
    private void requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            //When permission is not granted by user, show them message why this permission is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {

                //Give user option to still opt-in the permissions
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            } else {
                // Show user dialog to grant permission to record audio
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        }
        else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
        }
    }


    private void showBannerDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.view_banner_dialog, null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(true);

        ImageView imageView = mView.findViewById(R.id.imageView);

        // Math.random() is in [0,1), so times 5 it lies in [0,5). The cast truncates that to 0–4
        // and adding 1 gives 1–5. For example, 0.73 gives 3.65, which truncates to 3 and becomes
        // 4, so banner4 is picked.
        int bannerNumber = (int) (Math.random() * 5) + 1;
        // The initial value gives banner a definite assignment for the compiler. The switch below
        // covers every value from 1 to 5.
        int banner = R.drawable.banner1;

        switch (bannerNumber) {
            case 1:
                banner = R.drawable.banner1;
                break;
            case 2:
                banner = R.drawable.banner2;
                break;
            case 3:
                banner = R.drawable.banner3;
                break;
            case 4:
                banner = R.drawable.banner4;
                break;
            case 5:
                banner = R.drawable.banner5;
                break;
        }

        imageView.setImageDrawable(getDrawable(banner));

        AlertDialog mDialog = mBuilder.create();
        // A transparent window background means only the inflated banner layout shows.
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(R.color.transparente);
        // The close button dismisses the dialog. Because it is cancelable, back or an outside tap
        // also dismisses it.
        mView.findViewById(R.id.btn_close).setOnClickListener(view -> mDialog.dismiss());
        mDialog.show();
    }

    /**
     * Turns the "type" extra of "actionPlay" broadcasts into the play button state. The match
     * ignores case, and a missing or unknown type leaves the state as it was.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The MessageEvent only holds the action string here. It is never posted.
            MessageEvent mMessage = new MessageEvent();

            String action = intent.getStringExtra("type");

            mMessage.setAction(action);

            if (mMessage.getAction() != null) {
                if (mMessage.getAction().equalsIgnoreCase("play")) {
                    setPlayButtonStatus(1);
                }

                if (mMessage.getAction().equalsIgnoreCase("pause")) {
                    setPlayButtonStatus(0);
                }

                if (mMessage.getAction().equalsIgnoreCase("loading")) {
                    setPlayButtonStatus(2);
                }
            }
        }

    }

    /**
     * The instance is kept in myReceiver so that onDestroy can unregister the same object.
     */
    private void registerReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actionPlay");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * The first press creates the StationObj from streamingUrl and sends "select" with the url,
     * station and song name extras. Later presses ignore streamingUrl and toggle according to
     * mPlayingStatus. For example, after a "loading" broadcast (status 2) a press sends nothing.
     */
    @Override
    public void pressedPlay(String streamingUrl) {
        Intent intent = new Intent(this, MusicPlayer.class);
        if (mStationObj == null) {
            mStationObj = new StationObj(streamingUrl, false);
            intent.setAction("select");
            intent.putExtra("url", mStationObj.getUrl());
            intent.putExtra("station", mStationObj);
            intent.putExtra("songName", "Emisora");
            startService(intent);
        } else {
            if (mPlayingStatus == 0) {
                intent.setAction("pause");
                startService(intent);
            } else if (mPlayingStatus != 2) {
                intent.setAction("play");
                startService(intent);
            }
        }
    }

    /**
     * The status is stored before the UI call, so a press that follows already sees the new state.
     * runOnUiThread runs the update at once when called on the main thread and otherwise posts it.
     * The button is drawn at 0.2 alpha while loading and at 1 otherwise.
     */
    private void setPlayButtonStatus(int status) {
        int icon = getIconPlay(status);
        mPlayingStatus = status;

        boolean loading = status == 2;

        runOnUiThread(() -> radioFragment.replaceAssets(icon, loading ? 0.2f : 1f));
    }

    private int getIconPlay(int status) {
        // Only status 0 shows the stop icon; statuses 1 and 2 both show the play icon.
        return status == 0 ? R.drawable.ic_stop : R.drawable.ic_play_music;
    }


    /**
     * Asks for RECORD_AUDIO through Dexter. When a rationale is due the request continues without
     * showing one. The granted and denied callbacks take no action.
     */
    private void check() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        // check for permanent denial of permission
                        if (permissionDeniedResponse.isPermanentlyDenied()) {

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first grant result is checked. A denial, or the empty array returned when the
        // request is cancelled, leaves every flag as it was. For example, code 13 granted sets all
        // three flags and posts "all".
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_REQUEST_STORAGE_WRITE) {
                isWritePermitted = true;
                EventBus.getDefault().post(new MessageEvent("gps"));
            } else if (requestCode == PERMISSION_REQUEST_CAMERA) {
                isCameraPermitted = true;
                EventBus.getDefault().post(new MessageEvent("camera"));
            } else if (requestCode == PERMISSION_REQUEST_STORAGE_READ) {
                isGalleryPermitted = true;
                EventBus.getDefault().post(new MessageEvent("gallery"));
            } else if (requestCode == PERMISSION_REQUEST_ALL) {
                isCameraPermitted = isWritePermitted = isGalleryPermitted = true;
                EventBus.getDefault().post(new MessageEvent("all"));
            }
        }

        // Runs after the block above for every code. Only the audio request code gets the denial
        // toast, which also fires when the results array is empty.
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Permission denied, disable the functionality that depends on this permission.
                    Toast.makeText(this, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setup() {
        currentTabPosition = 0;
        // The order of the adds fixes the tab indices 0–4, and these must match the titles set in
        // setCustomLayouts.
        mDashboardFragmentAdapter.addFragment(NewsFragment.newInstance());
        mDashboardFragmentAdapter.addFragment(calendarFragment);
        mDashboardFragmentAdapter.addFragment(radioFragment);
        mDashboardFragmentAdapter.addFragment(StreamingFragment.newInstance("", ""));
        mDashboardFragmentAdapter.addFragment(StickersFragment.newInstance("", ""));

        mViewPager.setAdapter(mDashboardFragmentAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Highlighting follows onPageScrolled, where position is the leftmost visible
                // page. Dragging from page 2 toward page 1 switches the highlight to 1 at once,
                // while dragging toward page 3 keeps 2 until page 3 fills the screen.
                changeSelectedTab(position);

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Creates the tabs from the adapter. This must come before setCustomLayouts, because
        // getTabAt returns a tab only once the tabs exist.
        mTabIndicator.setupWithViewPager(mViewPager);
        // The built-in indicator is hidden because each tab's custom view carries its own
        // indicator image.
        mTabIndicator.setSelectedTabIndicatorHeight(0); // Oculta el indicadorde tabs

        setCustomLayouts(0);
        setCustomLayouts(1);
        setCustomLayouts(2);
        setCustomLayouts(3);
        setCustomLayouts(4);
    }

    /**
     * position must be a valid tab index from 0 to 4. Only tab 0 gets white text and a visible
     * indicator here; the other tabs keep the defaults from tab_layout_item.
     */
    public void setCustomLayouts(int position) {

        View view = LayoutInflater.from(this).inflate(R.layout.tab_layout_item, null);
        TextView textView = view.findViewById(R.id.tabTitle);
        FontClass.setFont(textView, "fonts/artifika.ttf", this);
        ImageView indicator = view.findViewById(R.id.indicator);

        switch (position) {
            case 0:
                textView.setText("Noticia");
                textView.setTextColor(Color.WHITE);
                indicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                textView.setText("Calendario");
                break;
            case 2:
                textView.setText("Emisora");
                break;
            case 3:
                textView.setText("Streaming");
                break;
            case 4:
                textView.setText("Stickers");
                break;
        }

        mTabIndicator.getTabAt(position).setCustomView(view);
    }

    /**
     * Depends on every tab having a custom view from setCustomLayouts. For example, moving from 0
     * to 2 shows tab 2's indicator with white text, hides tab 0's indicator, gives tab 0's text
     * the unselected color, and then stores 2. When the index equals the current one, nothing
     * happens.
     */
    public void changeSelectedTab(int index) {
        if (currentTabPosition != index) {
            View view = mTabIndicator.getTabAt(index).getCustomView();
            ImageView indicator = view.findViewById(R.id.indicator);
            indicator.setVisibility(View.VISIBLE);
            TextView textView = view.findViewById(R.id.tabTitle);
            textView.setTextColor(Color.WHITE);

            View view2 = mTabIndicator.getTabAt(currentTabPosition).getCustomView();
            ImageView indicator2 = view2.findViewById(R.id.indicator);
            indicator2.setVisibility(View.INVISIBLE);
            TextView textView2 = view2.findViewById(R.id.tabTitle);
            textView2.setTextColor(Color.parseColor("#CCBABAEF"));

            currentTabPosition = index;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so events are delivered
        // only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        Intent mIntent = new Intent(this, MusicPlayer.class);
        stopService(mIntent);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }


    public static boolean isCameraPermitted() {
        return isCameraPermitted;
    }

    public static boolean isGalleryPermitted() {
        return isGalleryPermitted;
    }

    /**
     * Returns the write flag, which request code 9 sets together with the "gps" event.
     */
    public static boolean isGPSPermitted() {
        return isWritePermitted;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 comes from the img_agent button. ScheduleActivity returns RESULT_OK only when its
        // adapter reports a change.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {

                calendarFragment.updateList();
            }
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing, -1 is passed on to the visualizer unchanged.
            int sessionId = intent.getIntExtra("audioSessionId", -1);
            radioFragment.startAudioVisualizer(sessionId);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applied in attachBaseContext, which runs before onCreate, so every resource lookup in
        // this activity uses the es-ES locale.
        Locale locale = new Locale("es", "ES");
        Context newContext = MyContextWrapper.updateBaseContextLocale(newBase, locale);
        super.attachBaseContext(newContext);
    }

}
