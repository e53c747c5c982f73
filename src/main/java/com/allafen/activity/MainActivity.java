/*
 * Hosts the app's main screen: a four-page ViewPager2 of Feeds, Groups, Settings and Downloads,
 * driven by a bottom navigation bar and topped by a shared header whose title, search box and
 * filter icons change with the page. Launch extras steer startup: a deep-link podcast id goes to
 * the Feeds page, isMoveToDownload opens Downloads, and type CREATE opens the create screen.
 * downloadNow fetches an episode into app-private storage on a background task. Progress feeds
 * both an ongoing notification and an in-screen banner; on success the episode is appended to the
 * user's saved downloads and the banner becomes a shortcut into the player.
 */
package com.allafen.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.allafen.R;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.ViewPagerAdapter;
import com.allafen.fragment.CreateFragment;
import com.allafen.fragment.DownloadFragment;
import com.allafen.fragment.FeedsFragment;
import com.allafen.fragment.GroupsFragment;
import com.allafen.fragment.SettingsFragment;
import com.allafen.modal.FeedsModal;
import com.allafen.model.remote.UserDataResponse;
import com.allafen.player.MusicVisualizer;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    MainActivity activity;
    private Context mContext;
    /**
     * Static, so it can be read without a reference to this activity; completeNotification clears
     * it, and so does a failed download in DownloadFile.onPostExecute.
     */
    public static boolean isDownloadInProgress;
    ImageView status_icon;
    LinearLayout llProgressDownload;
    ProgressBar progressBar1;
    TextView status_text;
    ImageView img_filter_active, img_filter_inactive;
    BottomNavigationView bottomNavigationView;
    TextView tv_title, tv_left_title;
    LinearLayout lv_push;
    private ViewPager2 viewPager;
    MusicVisualizer visualizer;
    Animation animFadein;
    SearchView search_view_home;
    MenuItem mprevMenuItem;
    /**
     * Holds the isDeepLinking extra, or null when absent; setupViewPager hands it unchanged to the
     * Feeds page as selectedPodcastId.
     */
    String podcastIdFromDeepLink;

    FeedsFragment mFeedFragment;
    SettingsFragment mSettingsFragment;
    DownloadFragment mDownloadFragment;
    GroupsFragment mGroupFragment;
    CreateFragment createFragment;
    Boolean isRefresh = false;
    FirebaseFirestore db;
    Boolean isMoveToDownload = false;

    /**
     * downloadNow sets this index into mFeedList, and DownloadFile.onPostExecute reads both to
     * pick the episode it records as downloaded.
     */
    int downloadingPosition = 0;
    /**
     * The finished episode that a tap on the progress banner plays. Each downloadProgress call
     * clears it and only completeDownloadedModel sets it, so the banner stays inert until
     * onPostExecute has recorded a successful download.
     */
    FeedsModal mDownloadFeedModal;
    ArrayList<FeedsModal> mFeedList = new ArrayList<>();

    /**
     * Plain launch: delegates with a null query, so no isDeepLinking extra is added.
     */
    public static Intent newIntent(Context ctx) {
        return newIntent(ctx, null);
    }

    /**
     * A non-null query, the term of a search deep link, goes in as the podcast id that the Feeds
     * page selects.
     */
    public static Intent newIntent(Context ctx, String query) {
        Intent intent = new Intent(ctx, MainActivity.class);
        if (query != null) {
            intent.putExtra("isDeepLinking", query);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isRefresh = getIntent().getBooleanExtra("isRefresh", false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isDeepLinking")) {
                podcastIdFromDeepLink = bundle.getString("isDeepLinking");
            }
        }
        isMoveToDownload = getIntent().getBooleanExtra("isMoveToDownload", false);
        // The layout supplies its own header views, which setHeaderView drives, so the framework
        // action bar is hidden.
        getSupportActionBar().hide();
        activity = this;
        mContext = this;
        Preferences.isPlay = false;
        // Firestore only accepts settings before the instance is first used, so they are applied
        // straight after getInstance; persistence keeps a local cache for offline reads.
        db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
        initXML();
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.plaer);
    }

    /**
     * Binds views, wires listeners, then builds the pager. The order matters: setHeaderView(0)
     * needs the header views bound, and the isMoveToDownload and CREATE handling at the end needs
     * the pager and navigation listener already in place.
     */
    private void initXML() {
        status_icon = findViewById(R.id.status_icon);
        llProgressDownload = findViewById(R.id.llProgressDownload);
        progressBar1 = findViewById(R.id.progressBar1);
        status_text = findViewById(R.id.status_text);
        img_filter_active = findViewById(R.id.img_filter_active);
        img_filter_inactive = findViewById(R.id.img_filter_inactive);
        bottomNavigationView = findViewById(R.id.navigation);
        tv_left_title = findViewById(R.id.tv_left_title);
        tv_title = findViewById(R.id.tv_title);
        visualizer = findViewById(R.id.visualizer);
        visualizer.setColor(getResources().getColor(R.color.virtuallcolor));
        viewPager = findViewById(R.id.dashboardPager);
        // Falls back to a fixed title when no user is stored in the session or the user has no
        // data.
        UserDataResponse screen_data = new SessionManager().getUser(mContext);
        if (screen_data != null && screen_data.getData() != null) {
            tv_title.setText(screen_data.getData().getOrganizationName());
        } else {
            tv_title.setText("My Organization");
        }
        search_view_home = findViewById(R.id.search_view_home);
        // Opening the search box hides the centred title to make room; the close listener below
        // collapses the box and brings the title back.
        search_view_home.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setVisibility(View.GONE);
            }
        });
        search_view_home.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                search_view_home.onActionViewCollapsed();
                tv_title.setVisibility(View.VISIBLE);
                // Returning false lets SearchView run its own close handling after this one.
                return false;
            }
        });
        EditText searchEditText = search_view_home.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint));
        // Filtering runs live on every text change; submit returns false, so SearchView keeps its
        // default submit behaviour and no extra search is triggered.
        search_view_home.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterSearchData(s);
                return false;
            }
        });

        visualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the player only while Preferences.isPlay is set; otherwise it does
                // nothing.
                if (Preferences.isPlay) {
                    Intent i1 = new Intent(mContext, MyMusicPlayerActivity.class);
                    startActivity(i1);
                }
            }
        });
        setHeaderView(0);
        // Menu items map to pages out of order: item1 goes to page 0 Feeds, item2 to 2 Settings,
        // item3 to 3 Downloads and item4 to 1 Groups, following the adapter order in
        // setupViewPager. action_create starts a separate activity instead of changing page.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_item1:
                        viewPager.setCurrentItem(0);
                        setHeaderView(0);
                        break;

                    case R.id.action_item2:
                        viewPager.setCurrentItem(2);
                        setHeaderView(2);
                        break;

                    case R.id.action_item3:
                        viewPager.setCurrentItem(3);
                        setHeaderView(3);
                        break;

                    case R.id.action_item4:
                        viewPager.setCurrentItem(1);
                        setHeaderView(1);
                        break;

                    case R.id.action_create:
                        llProgressDownload.setVisibility(View.GONE);
                        Intent intent = new Intent(mContext, CreateTabActivity.class);
                        startActivity(intent);
                        break;
                }
                // Returning false stops the navigation view from marking the item itself;
                // onPageSelected sets the checked item for whichever page the pager lands on.
                return false;
            }
        });


        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // On the first selection there is no previous item, so menu item 0 is unchecked
                // instead; afterwards mprevMenuItem tracks the item checked here, using the page
                // index as the menu index.
                if (mprevMenuItem != null) {
                    mprevMenuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                mprevMenuItem = bottomNavigationView.getMenu().getItem(position);

                // The download banner is shown only on the Feeds page, so it is hidden whenever
                // any other page becomes current.
                if (position > 0) {
                    llProgressDownload.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }
        });
        setupViewPager();

        // Runs after setupViewPager so the pager already has its pages; this is how the completion
        // notification's intent lands on Downloads.
        if (isMoveToDownload) {
            viewPager.setCurrentItem(3);
            setHeaderView(3);
        }


        img_filter_inactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both filter icons are passed so the popup can switch which of the two is
                // visible; both click handlers behave the same.
                mFeedFragment.showPopup(mContext, view, img_filter_active, img_filter_inactive);
            }
        });

        img_filter_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFeedFragment.showPopup(mContext, view, img_filter_active, img_filter_inactive);
            }
        });

        llProgressDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a download has finished and completeDownloadedModel has stored
                // its model. It copies the episode's fields into Preferences for the player, with
                // name stored under both KEY_TITLE and KEY_NAME and id under both KEY_FEED_ID and
                // KEY_IDD, clears the group flag, and passes the model itself as the song extra.
                if (mDownloadFeedModal != null) {
                    llProgressDownload.setVisibility(View.GONE);
                    Preferences.setBooleanData(mContext, false, Preferences.KEY_IS_FROM_GROUP);
                    Preferences.setData(mContext, mDownloadFeedModal.getOfflinePath(), Preferences.KEY_URL);
                    Preferences.setData(mContext, mDownloadFeedModal.getTag_users_email(), Preferences.KEY_TAG_USER);
                    Preferences.setData(mContext, mDownloadFeedModal.getTagUsers(), Preferences.KEY_TAG_USER_ID);
                    Preferences.setData(mContext, mDownloadFeedModal.getName(), Preferences.KEY_TITLE);
                    Preferences.setData(mContext, mDownloadFeedModal.getDescription(), Preferences.KEY_AUTHOR);
                    Preferences.setData(mContext, mDownloadFeedModal.getId(), Preferences.KEY_FEED_ID);
                    Preferences.setData(mContext, mDownloadFeedModal.getImage(), Preferences.KEY_IMAGE);
                    Preferences.setData(mContext, mDownloadFeedModal.getName(), Preferences.KEY_NAME);
                    Preferences.setData(mContext, mDownloadFeedModal.getId(), Preferences.KEY_IDD);

                    Intent i1 = new Intent(mContext, MyMusicPlayerActivity.class);
                    i1.putExtra("song", mDownloadFeedModal);
                    startActivity(i1);
                }
            }
        });

        // setSelectedItemId runs the navigation listener above, so a CREATE launch saves the
        // record-view flag and then starts CreateTabActivity through the action_create case.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("CREATE")) {
                Preferences.setBooleanData(mContext, true, Preferences.KEY_IS_RECORD_VIEW);
                bottomNavigationView.setSelectedItemId(R.id.action_create);
            }
        }
    }

    private void filterSearchData(String s) {
        // Does nothing until setupViewPager has created the Feeds fragment.
        if (mFeedFragment != null)
            mFeedFragment.doSearching(s);
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation instead of leaving at once; Yes finishes the activity,
        // No only dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Do you want to close this app?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * The order of addFragment calls fixes the page indices used by the navigation listener and
     * setHeaderView: 0 Feeds, 1 Groups, 2 Settings, 3 Downloads. Only the Feeds page gets
     * arguments: the deep-link podcast id, which may be null, and the refresh flag.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        mFeedFragment = new FeedsFragment();
        Bundle args = new Bundle();
        args.putString("selectedPodcastId", podcastIdFromDeepLink);
        args.putBoolean("isRefresh", isRefresh);
        mFeedFragment.setArguments(args);

        mSettingsFragment = new SettingsFragment();
        mDownloadFragment = new DownloadFragment();
        mGroupFragment = new GroupsFragment();
        createFragment = new CreateFragment();

        adapter.addFragment(mFeedFragment);
        adapter.addFragment(mGroupFragment);
        adapter.addFragment(mSettingsFragment);
        adapter.addFragment(mDownloadFragment);
        viewPager.setAdapter(adapter);
        // Keeps one neighbouring page on each side of the current one created.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Sets up the shared header for a page index. Only Feeds shows the search box, filter icon and
     * organisation title; the other pages hide search and both filter icons, hide the download
     * banner and show a fixed title.
     */
    void setHeaderView(int position) {
        switch (position) {
            case 0:
                search_view_home.setVisibility(View.VISIBLE);
                // Collapsing here clears any open search each time the Feeds header is shown.
                search_view_home.onActionViewCollapsed();
                img_filter_inactive.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                tv_left_title.setVisibility(View.GONE);
                UserDataResponse screen_data = new SessionManager().getUser(mContext);
                if (screen_data != null && screen_data.getData() != null) {
                    tv_title.setText(screen_data.getData().getOrganizationName());
                } else {
                    tv_title.setText("My Organization");
                }
                break;
            case 1:
                llProgressDownload.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the search box's space in the header layout, so
                // the title does not shift between pages.
                search_view_home.setVisibility(View.INVISIBLE);
                search_view_home.onActionViewCollapsed();
                img_filter_active.setVisibility(View.GONE);
                img_filter_inactive.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("Groups");
                tv_left_title.setVisibility(View.GONE);
                tv_left_title.setVisibility(View.GONE);
                break;
            case 2:
                llProgressDownload.setVisibility(View.GONE);
                search_view_home.setVisibility(View.INVISIBLE);
                search_view_home.onActionViewCollapsed();
                img_filter_active.setVisibility(View.GONE);
                img_filter_inactive.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("Settings");
                tv_left_title.setVisibility(View.GONE);
                break;
            case 3:
                llProgressDownload.setVisibility(View.GONE);
                search_view_home.setVisibility(View.INVISIBLE);
                search_view_home.onActionViewCollapsed();
                img_filter_active.setVisibility(View.GONE);
                img_filter_inactive.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("Downloads");
                tv_left_title.setVisibility(View.GONE);
                tv_left_title.setVisibility(View.GONE);
                break;
            case 4:
                llProgressDownload.setVisibility(View.GONE);
                search_view_home.setVisibility(View.INVISIBLE);
                search_view_home.onActionViewCollapsed();
                img_filter_active.setVisibility(View.GONE);
                img_filter_inactive.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("Create");
                tv_left_title.setVisibility(View.GONE);
                tv_left_title.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches hide the visualizer, so it stays hidden whatever the play state.
        if (Preferences.isPlay) {
            visualizer.setVisibility(View.GONE);
        } else {
            visualizer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every notification from the app, including an ongoing download's progress
        // notification, when the activity is destroyed.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        super.onDestroy();
    }

    /**
     * Called on the UI thread for each progress value. It shows the banner with the episode image,
     * built from the stored image key appended to restAPI[1], and a text such as "42%
     * Downloading.." for 42. At 100 it switches to the completed text, hides the bar and posts the
     * completion notification.
     */
    public void downloadProgress(int progress) {
        progressBar1.setVisibility(View.VISIBLE);
        mDownloadFeedModal = null;
        String status_progress = progress + "% Downloading..";
        Glide.with(mContext).load(RestAPIURLs.restAPI[1] + Preferences.getData(mContext, Preferences.KEY_DOWNLOAD_EPISODE_IMAGE)).placeholder(R.drawable.ic_logo).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(status_icon);
        llProgressDownload.setVisibility(View.VISIBLE);
        progressBar1.setProgress(progress);
        status_text.setText(status_progress);
        if (progress == 100) {
            status_text.setText("Download Completed");
            progressBar1.setVisibility(View.GONE);
            completeNotification();
        }
    }

    public void completeDownloadedModel(FeedsModal feedsModal) {
        mDownloadFeedModal = feedsModal;
    }

    public void hideDOwnloadingView() {
        if (llProgressDownload != null)
            llProgressDownload.setVisibility(View.GONE);
    }

    /**
     * Posts the completion notification. Its tap intent reopens MainActivity with isMoveToDownload
     * set, so the Downloads page opens; CLEAR_TOP reuses an existing task entry instead of
     * stacking a new one above it.
     */
    public void completeNotification() {
        isDownloadInProgress = false;
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isMoveToDownload", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelId = getString(R.string.default_notification_channel);
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(mContext, channelId)
                            .setSmallIcon(R.drawable.ic_logo)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.ic_logo))
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("Downloading Completed")
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
// Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(channelId);
            }
            // Uses id 2, the same id as DownloadFile's progress notification, so this completion
            // notice replaces the ongoing progress entry instead of adding a second one.
            notificationManager.notify(2, notificationBuilder.build());
        } catch (Exception e) {
            // If building or posting fails, notification 2 is cancelled so no stale progress entry
            // remains.
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(2);
        }
    }

    /**
     * Stores the position and list that onPostExecute reads once the task ends, so the list must
     * still hold the episode at that position then; each call starts a new DownloadFile task.
     */
    public void downloadNow(String offlinePath, int downloadingPosition, ArrayList<FeedsModal> mFeedList) {
        this.downloadingPosition = downloadingPosition;
        this.mFeedList = mFeedList;
        new DownloadFile().execute(offlinePath);
    }

    /**
     * Downloads one URL into the app's private files directory. Progress flows from doInBackground
     * through publishProgress to onProgressUpdate, which updates both the notification builder and
     * the on-screen banner; onPostExecute records the episode on success or shows an error toast.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyManager;
        int id = 2;
        CountDownTimer cdt;
        private String fileName;
        private String folder;
        private File outputFile;

        @Override
        protected void onPreExecute() {
            // Ticks every 500 ms for up to 6,000,000 ms, which is 100 minutes. It is built here so
            // it exists before doInBackground starts it, and each tick re-posts the builder so
            // progress set in onProgressUpdate, which never calls notify itself, reaches the
            // shade.
            cdt = new CountDownTimer(6000000, 500) {
                public void onTick(long millisUntilFinished) {

                    mNotifyManager.notify(id, mBuilder.build());
                }

                public void onFinish() {

                    mNotifyManager.notify(id, mBuilder.build());

                }
            };
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                // Names the file after the last path segment of the URL, prefixed with a
                // second-resolution timestamp, so a URL ending in /ep.mp3 becomes
                // yyyy.MM.dd.HH.mm.ss_ep.mp3 and repeat downloads of the same episode get distinct
                // names.
                String timestamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
                fileName = params[0].substring(params[0].lastIndexOf('/') + 1, params[0].length());
                fileName = timestamp + "_" + fileName;
                folder = Environment.getExternalStorageDirectory() + File.separator + ".Storyboard/";
                // The bytes are written to the app's private files directory; folder only feeds
                // the returned message and the non-null check in onPostExecute.
                outputFile = new File(mContext.getFilesDir(), fileName);
                output = new FileOutputStream(outputFile);

                String channelId = getString(R.string.default_notification_channel);
                mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(mContext, channelId);

                mBuilder.setSmallIcon(R.drawable.ic_logo)
                        .setContentTitle("Downloading File")
                        .setAutoCancel(false)
                        .setProgress(0, 100, false)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setChannelId(channelId);

                // Same channel id as completeNotification, registered here at low importance so
                // progress updates do not alert the user.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId,
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_LOW);
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.enableVibration(true);
                    mNotifyManager.createNotificationChannel(channel);
                    mBuilder.setChannelId(channelId);
                }

                // Publishes fixed early values before any bytes are read, so the notification and
                // banner appear even if the server never reports a length.
                publishProgress("5");
                mNotifyManager.notify(id, mBuilder.build());
                cdt.start();
                publishProgress("20");

                byte data[] = new byte[8192];
                // total is a long so the total * 100 product below cannot overflow for large
                // files.
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // the server may not report a length
                    if (lengthOfFile > 0) {
                        // For a 2,000,000-byte file with 500,000 bytes read so far this publishes
                        // 25; with no reported length, getContentLength gives -1 and no progress
                        // is published inside the loop, so only onPostExecute marks the end.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The explicit closes flush the file before success is reported; the finally block
                // then closes them again, which has no further effect.
                return "Downloaded at: " + folder + fileName;

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // Clearing fileName is the failure signal that onPostExecute checks before
                // recording anything.
                fileName = null;
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
            return "Something went wrong";
        }

        /**
         * Closes a stream and ignores close errors, so cleanup after an exception cannot throw and
         * hide the outcome already decided.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }


        protected void onProgressUpdate(String... progress) {
            // mBuilder is created partway through doInBackground, so the null check skips builder
            // and banner updates until it exists.
            if (mBuilder != null) {
                mBuilder.setContentInfo(progress[0] + "%")
                        .setProgress(100, Integer.parseInt(progress[0]), false);
                downloadProgress(Integer.parseInt(progress[0]));
            }
            // At 100 the completion notification replaces the progress entry under id 2.
            if (Integer.parseInt(progress[0]) == 100) {
                completeNotification();
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // Switches the builder to its finished state and calls onFinish directly to post it at
            // once, then cancel stops further ticks from re-posting the notification.
            if (mBuilder != null) {
                mBuilder.setContentTitle("Download Completed!").setOngoing(false)
                        .setProgress(0, 0, false);
                cdt.onFinish();
                cdt.cancel();
            }
            new SessionManager().getHeader(mContext);
            // fileName is null when doInBackground failed; that case shows the error toast
            // instead of recording a download.
            if (folder != null && fileName != null && !fileName.equals("null")) {
                // Loads the user's saved downloads by uid; a missing list starts empty, so the
                // first download creates it.
                String uid = new SessionManager().getHeader(mContext).getUid();
                ArrayList<FeedsModal> downloadedFeeds = new SessionManager().getFeedsDownload(mContext, uid);
                if (downloadedFeeds == null) {
                    downloadedFeeds = new ArrayList<>();
                }
                // model is the list's own object, so these changes also show in mFeedList:
                // progress is reset to 0 and offlinePath now points at the file just written.
                FeedsModal model = mFeedList.get(downloadingPosition);
                model.setPregress(0);
                model.setDescription(mFeedList.get(downloadingPosition).getDescription());
                model.setTag_users_email(mFeedList.get(downloadingPosition).getTag_users_email());
                model.setOfflinePath(outputFile.getPath());
                downloadedFeeds.add(model);
                // The updated list is saved under both the feeds and the downloads keys for this
                // uid.
                new SessionManager().setFeeds(activity, uid, downloadedFeeds);
                new SessionManager().setFeedsDownload(activity, uid, downloadedFeeds);
                completeNotification();
                // Remembers which feed position finished, then stores the model so the banner tap
                // can play it.
                Preferences.setIntData(mContext, downloadingPosition, Preferences.KEY_FEED_POSITION);
                completeDownloadedModel(model);

                if (mFeedFragment != null) {
                    // Asks the Feeds page to reload its podcasts so the new download is reflected
                    // there.
                    mFeedFragment.getPodcastApi();
                }
            } else {
                isDownloadInProgress = false;
                Toast.makeText(mContext, "Something went wrong, Please try again later", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shares DownloadFile's notification id 2 and timer scheme, but its background step does no
     * work and always returns "Success".
     */
    class DownloadMaterial extends AsyncTask<String, String, String> {
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyManager;
        int id = 2;
        CountDownTimer cdt;

        @Override
        protected void onPreExecute() {
            cdt = new CountDownTimer(6000000, 500) {
                public void onTick(long millisUntilFinished) {

                    mNotifyManager.notify(id, mBuilder.build());
                }


                public void onFinish() {

                    mNotifyManager.notify(id, mBuilder.build());

                }
            };

        }

        @Override
        protected String doInBackground(String... params) {

            return "Success";

        }

        protected void onProgressUpdate(String... progress) {
            mBuilder.setContentInfo(progress[0] + "%")
                    .setProgress(100, Integer.parseInt(progress[0]), false);

        }

        @Override
        protected void onPostExecute(String result) {
            // Any result other than "Success" gets the error title; the builder is then switched
            // out of ongoing mode with its progress bar removed.
            String title = result.equals("Success") ? "Downloaded" : "Error Occurred";
            mBuilder.setContentTitle(title).setContentInfo("")
                    .setOngoing(false)
                    .setProgress(0, 0, false);
            // onFinish posts the final state at once, and cancel stops the timer so no further
            // ticks re-post the notification.
            cdt.onFinish();
            cdt.cancel();
        }
    }
}
