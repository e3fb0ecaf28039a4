/*
 * Runs the main screen: a navigation drawer, a search box in the options menu, a result list
 * filled by FetchDatabase, and a banner ad. onCreate runs setup, reads flags through Utils and
 * loads a startup list for the query "free". Submitting a search replaces the list with a fresh
 * load. Tapping a row offers two actions: play opens PlayerActivity, and download resolves one
 * redirect and queues the file with DownloadManager. Until rated_already is stored as 1, rate
 * prompts can come before back, search and download.
 */
package com.music.download.promaoniapps;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    static final String TITLE = "Rate this app";
    static final String DESCRIPTION = "Love this app? How about giving it 5 Stars? Thanks for your support!";
    static final String TEXT_LATER = "Later";
    static final String RATE_NOW = "Rate now";
    /**
     * Preference key. It is stored as 1 when the user picks Rate now in any rate dialog. It is
     * read with a default of 0, so a fresh install counts as not rated.
     */
    static final String RATED = "rated_already";

    private static final String TITLE_SEARCH = "Rate this app";
    private static final String DESCRIPTION_SEARCH = "Before You Search, Please Give it 5 Stars";
    private static final String TITLE_DOWNLOAD = "Rate this app";
    private static final String DESCRIPTION_DOWNLOAD = "Before You Download, Please Give it 5 Stars";
    DownloadManager downloadManager;
    /**
     * Id returned by enqueue for the most recent download. Each new download overwrites it.
     */
    private long refid;
    ListView listview;
    private SearchView searchView;

    private ProgressDialog mProgressDialog;
    Boolean enableCloud = true;
    Boolean cloudOnly = true;


    /**
     * These two fields are the current download target. chooseAction and play overwrite them, and
     * DownloadNoProgress reads them when it runs, so a download uses the last row chosen.
     */
    public String fileName = "";
    public String fileURL = "";

    public Boolean toDownloadWithProgress = false;
    File rootDir = Environment.getExternalStorageDirectory();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Gatas.show(this);
        /** Init anything like checking for promotion, rate etc*/
        InitAnything();

        /**Read cloud feature flags from settings*/
        enableCloud = new Utils().getIsCloudEnabled(getApplicationContext());
        cloudOnly = new Utils().getIsCloudOnly(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View parent_view = findViewById(R.id.contentmain);
        listview = (ListView) parent_view.findViewById(R.id.listview_result);
        // Needs listview, which is assigned just above. The startup load passes onStart true,
        // which FetchDatabase routes to the archive scrape.
        searchOnstart("free");

        //load ad here
        AdView adView = (AdView) parent_view.findViewById(R.id.adView);
        AdRequest ad = new AdRequest.Builder().build();
        adView.loadAd(ad);

    }

    /**
     * Stores the track as the download target, with the file named after the title plus .mp3. It
     * then shows a list dialog filled from R.array.action_array. Index 0 plays the track, index 1
     * downloads it, and any other index does nothing.
     */
    public void chooseAction(final String url, final String title) {
        fileURL = url;
        fileName = title + ".mp3";
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialogStyle));
        builder.setTitle("Chose Action").setItems(R.array.action_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                switch (which) {
                    case 0:
                        play(url, title);
                        break;
                    case 1:
                        
                        // Without the permission, the system prompt is shown and nothing downloads
                        // this time. The user has to choose download again after granting it.
                        if (haveStoragePermission()) {
                            Boolean rateOnDownload = new Utils().getRateOnDownload(getApplicationContext());
                            int rated_already = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(RATED, 0);

                            // If the rate-on-download flag is set and the user has not rated, only
                            // the rate dialog appears and no download starts. After Rate now
                            // stores 1, choosing download again proceeds.
                            if (rateOnDownload && rated_already != 1) {
                                showRateOnDownload();
                            } else {
                                Gatas.show(MainActivity.this);
                                new  DownloadNoProgress().execute();
                                Toast.makeText(MainActivity.this, "Downloading..", Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }


    /**
     * Only the rate item has an action. It opens the store app page for package_id and falls back
     * to the web store page when no app handles the market scheme. Any other exception is
     * swallowed. The drawer closes for every item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.rate:
                try {
                    final Uri uri = Uri.parse("market://details?id=" + getString(R.string.package_id));
                    final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(rateAppIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="+ getString(R.string.package_id))));
                    }
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Uses the same rate gate as downloads: if the flag is set and the user has not rated, the
     * dialog shows and no search runs. Otherwise the old adapter is removed and a new
     * FetchDatabase loads the results. The click listener captures that fetcher, so rows map to
     * the current load.
     */
    public void searchOnAction(String query) {
        Boolean rateOnSearch = new Utils().getRateOnSearch(getApplicationContext());
        int rated_already = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(RATED, 0);

        if (rateOnSearch && rated_already != 1) {
            showRateOnSearch();
        } else {
            final FetchDatabase fetcher = new FetchDatabase();
            listview.setAdapter(null);
            fetcher.run(this, listview, query, false);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    // Rows appear only after onPostExecute sets the adapter, which is also when
                    // getAdapter stops returning null.
                    final String url = fetcher.getAdapter().getUrl(position);
                    final String title = fetcher.getAdapter().getTitle(position);
                    chooseAction(url, title);
                }
            });
        }
    }

    /**
     * Works like the search path but has no rate gate and passes onStart true.
     */
    public void searchOnstart(String query) {                //For loading data on startup.

        final FetchDatabase fetcher = new FetchDatabase();
        listview.setAdapter(null);
        fetcher.run(this, listview, query, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                final String url = fetcher.getAdapter().getUrl(position);
                final String title = fetcher.getAdapter().getTitle(position);
                chooseAction(url, title);
            }
        });
    }


    /**
     * Requests storage permission early and starts Flurry with logging. It then shows either the
     * promotion or the rate dialog, never both, depending on the Utils flags.
     */
    public void InitAnything() {
        haveStoragePermission();
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(MainActivity.this, Constant.FLURRYID);
        /** Check flag whether to enable promotion or rate app feature*/
        if (new Utils().getHasPromotion(this)) {
            Promotions.showPromotion(this);
        } else {
            if (new Utils().getIsShowRateDialog(this)) {
                Rating.RateMe(this);
            }
        }
        /** Preparing progress dialog for download with progress bar */
        mProgressDialog = new ProgressDialog(MainActivity.this);
        mProgressDialog.setMessage("Downloading mp3... Downloaded File Goes To 'Tuneload' Folder");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "HIDE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        // DownloadNoProgress enqueues through this manager. onCreate calls InitAnything before the
        // list loads, so the manager is set before any row can be tapped.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Passes url and title to PlayerActivity as extras with those names. Like chooseAction, it
     * also records them as the current download target.
     */
    public void play(String fileURL, String title) {
        Intent mIntent = new Intent(MainActivity.this, PlayerActivity.class);
        mIntent.putExtra("url", fileURL);
        mIntent.putExtra("title", title);
        fileName = title + ".mp3";
        this.fileURL = fileURL;
        startActivity(mIntent);
    }

    /**
     * Below API 23 it returns true at once. From API 23 on, it checks WRITE_EXTERNAL_STORAGE. If
     * the permission is missing, it starts the runtime request with request code 1 and returns
     * false without waiting for the user's answer.
     */
    public boolean haveStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error", "You have permission");
                return true;
            } else {
                Log.e("Permission error", "You have asked for permission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                //you dont have permission
                return false;
            }
        } else {
            Log.e("Permission error", "You already have the permission");
            return true;
        }
    }

    /**
     * While the user has not rated and the rate dialog flag is set, back shows a prompt that
     * cannot be cancelled instead of leaving. Later performs the normal back action. Rate now
     * opens the store page and stores RATED as 1, but stays on this screen.
     */
    @Override
    public void onBackPressed() {
        try {
            final int rated_already = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt(RATED, 0);

            Boolean isShowRateDialog = new Utils().getIsShowRateDialog(this);
            if (rated_already != 1 && isShowRateDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyAlertDialogStyle));
                builder.setTitle(TITLE);
                builder.setMessage(DESCRIPTION);
                builder.setPositiveButton(RATE_NOW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.package_id))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="+ getString(R.string.package_id))));
                        }
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        editor.putInt(RATED, 1);
                        editor.commit();

                    }
                });
                builder.setNegativeButton(TEXT_LATER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // MainActivity.super is needed because a plain super inside the anonymous
                        // listener would refer to that listener's own superclass.
                        MainActivity.super.onBackPressed();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else
                super.onBackPressed();
        } catch (Exception e) {
        }

    }

    /**
     * Checks RATED again itself, so it shows nothing once the user has rated. Rate now opens the
     * store and stores 1, after which searchOnAction runs searches. Later only closes the dialog,
     * and the search is not sent.
     */
    public void showRateOnSearch() {
        try {
            int rated_already = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt(RATED, 0);

            if (rated_already != 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyAlertDialogStyle));
                builder.setTitle(TITLE_SEARCH);
                builder.setMessage(DESCRIPTION_SEARCH);
                builder.setPositiveButton(RATE_NOW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.package_id))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="+ getString(R.string.package_id))));
                        }
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putInt(RATED, 1);
                        editor.commit();

                    }
                });
                builder.setNegativeButton(TEXT_LATER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors showRateOnSearch for the download path. After Rate now stores 1, the next download
     * request skips this dialog.
     */
    public void showRateOnDownload() {
        try {
            int rated_already = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt(RATED, 0);

            if (rated_already != 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyAlertDialogStyle));
                builder.setTitle(TITLE_DOWNLOAD);
                builder.setMessage(DESCRIPTION_DOWNLOAD);
                builder.setPositiveButton(RATE_NOW, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.package_id))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="+ getString(R.string.package_id))));
                        }
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putInt(RATED, 1);
                        editor.commit();

                    }
                });
                builder.setNegativeButton(TEXT_LATER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do Nothing
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Connects the search action view: submitting runs searchOnAction, and returning false leaves
     * the SearchView's own submit handling in place. Text changes return false and start no load,
     * so nothing loads while typing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options_menu, menu);

        MenuItem search = menu.findItem(R.id.search);
        searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchOnAction(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }

    /**
     * Resolves at most one redirect of fileURL off the UI thread, then queues the final address
     * with DownloadManager on the UI thread.
     */
    class DownloadNoProgress extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... params) {
            String location = "";
            try {
                // Read the redirect target from the Location header
                HttpURLConnection con =(HttpURLConnection) new URL(fileURL).openConnection();
                // With redirect following turned off, the first response is kept, so its Location
                // header can be read. For example, a 302 that points elsewhere yields that
                // address.
                con.setInstanceFollowRedirects(false);
                // Reading the header opens the connection. It gives null for a response without
                // Location. Any exception leaves location as the empty string.
                location = con.getHeaderField("Location");
                if (location != null) // a relative Location stands against the URL asked for
                    location = new URL(con.getURL(), location).toString();
                con.disconnect();
            } catch (Exception e) { // some error occured
                e.printStackTrace();
            }
            return location;
        }


        @Override
        protected void onPostExecute(String result) {

            // Null or empty means there was no redirect or the lookup failed, so the stored
            // fileURL itself is downloaded.
            if (result == null || result.isEmpty())
                result = fileURL;
            Uri uri = Uri.parse(result);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // download over mobile or wifi, not while roaming
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setTitle(fileName);
            request.setVisibleInDownloadsUi(true);
            // A slash in the title would be read as a folder, so slashes become underscores. For
            // example, A/B - Song.mp3 is saved as A_B - Song.mp3.
            String localName = fileName.replace('/', '_').replace('\\', '_');
            // With the custom flag, the file goes to a top-level folder on external storage named
            // by Constant.DOWNLOAD_FOLDER. Otherwise it goes to the public Downloads directory.
            if (Constant.CUSTOM_DOWNLOAD_FOLDER == true)
                request.setDestinationInExternalPublicDir("/" + Constant.DOWNLOAD_FOLDER, localName);
            else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localName);
            refid = downloadManager.enqueue(request);

            // Registered after enqueue. Its only action is to unregister itself when it gets its
            // first download-complete broadcast.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {
                    unregisterReceiver(this);
                }
            };
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }


}
