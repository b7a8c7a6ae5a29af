/*
 * Lists the visible subfolders of DCIM/Camera on external storage as albums, creating that folder
 * first if it is absent, and lets the user add an album or tap one to take a picture. A tap starts
 * MainActivity with the album name and the "count" extra this activity received, and MainActivity
 * sends the updated count back when it starts a new ListActivity; a count of 3 arms an
 * interstitial ad. Adding an album creates its folder and restarts this activity so the list is
 * read again from disk. The options menu only shows toasts or fills the howtobuy link, and back
 * must be pressed twice within 3 seconds to leave.
 */
package com.zalbevio.siriusappinfo.camera2albums;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListActivity extends AppCompatActivity{

    private ListView mListView;
    private ArrayAdapter mAdapter;
    private Button okButton,gallery;
    private TextView howtobuy;
    /**
     * Hidden input for a new album name; addAlbum makes it visible together with okButton.
     */
    EditText albumName;
    String category;
    /**
     * Scratch values for the folder scan in onCreate; path keeps the DCIM/Camera folder path as a
     * string.
     */
    String path,dir,sub,check;
    /**
     * Set by the first back press and reset by a delayed task 3 seconds later; see onBackPressed.
     */
    private Boolean exit = false;
    InterstitialAd mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Starts at 0 for each activity instance and counts only listed folders, so folders whose
     * names begin with a dot are not included; addAlbum reads it to decide whether to offer a new
     * album.
     */
    int n; // number of Album
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Backs both the adapter and the click lookup, so a list position maps straight to an
        // album name; final so the anonymous classes below can use it.
        final List<String> cat = new ArrayList<>();

        mListView = findViewById(R.id.list_view);
        albumName = findViewById(R.id.addAlbum);
        okButton = findViewById(R.id.okButton);
        gallery = findViewById(R.id.gallery);
        howtobuy = findViewById(R.id.howtobuy);

        Intent i = getIntent();
        // Without the extra, for example after the restart in addAlbum, x is 0.
        final int x = i.getIntExtra("count",0);
        Log.e("count1",""+x);

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The ad is requested for every value of x, but the listener that shows it is only set
        // when x is 3, so other counts load it without showing it.
        if(x==3) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // onAdLoaded fires when loading finishes, so the ad shows as soon as it
                    // arrives rather than at a fixed point in the screen's life.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.e("TAG", "The interstitial wasn't loaded yet.");
                    }
                }

            });
        }

        // check if directory exist else create it
        File pictureFileDir;
        // External storage root plus "/DCIM/Camera"; album folders are its direct children,
        // matching IMAGE_DIRECTORY in MainActivity.
        pictureFileDir = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
        path = pictureFileDir+"";
        if(!pictureFileDir.exists()){
            boolean success = pictureFileDir.mkdirs();
            if(!success){
                Toast.makeText(this,"Cannot create new album!!!",Toast.LENGTH_LONG).show();
            }
        }

        // check Directory and set it to arrayList
        File camera = new File(path);
        // listFiles gives null when the folder is missing or unreadable: list nothing then.
        File[] files = camera.listFiles();
        for(final File file : files != null ? files : new File[0]) {
            // Plain files in the camera folder are skipped; only directories become albums.
            if (file.isDirectory()) {
                sub = file.toString();
                // Takes the last path segment, e.g. ".../DCIM/Camera/Trips" gives "Trips".
                dir = sub.substring(sub.lastIndexOf("/")+1, sub.length());
                check = dir.substring(0,1);
                char c = check.charAt(0);
                // A leading '.' marks a hidden folder, which is neither listed nor counted in n.
                if(c!='.') {
                    Log.e("c ", "" + (int)c);
                    cat.add(dir);
                    n++;
                }
                // Sorting with String order is case-sensitive, so "Zoo" comes before "apple"; it
                // runs after each directory, so the list is sorted once the loop ends.
                Collections.sort(cat);
            }
            Log.e("n and x",n +" "+x);
            // Checked on every loop pass, after that entry is counted, when exactly five albums
            // have been counted and no count was passed in.
            if(n==5 && x==0){
                Toast.makeText(this,"This free app can be used with only 5 albums, please consider buying Camera2AlbumsPro that has no Limit and no Ads.",Toast.LENGTH_LONG).show();
                Toast.makeText(this,"This free app can be used with only 5 albums, please consider buying Camera2AlbumsPro that has no Limit and no Ads.",Toast.LENGTH_LONG).show();
            }
        }
        // @note custom listview
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cat){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 has a TextView as its root, so the view from super can be
                // cast and centred.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        };

        mListView.setAdapter(mAdapter);

        // when item in list is clicked
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the list position, which indexes cat directly because the adapter was built
                // on that same list.
                category = cat.get(i);
                Intent gotoCamera = new Intent(ListActivity.this,MainActivity.class);
                gotoCamera.putExtra("category",category);
                // The count is passed on unchanged; MainActivity advances it.
                gotoCamera.putExtra("count",x);
                startActivity(gotoCamera);
                // Removing this instance means the list shown after a capture comes from the fresh
                // ListActivity that MainActivity starts.
                finish();
            }
        });

    }

    // Menu Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_menu, menu);
        return true;
    }

    // if click on the Menu item do sth
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Spanned linktobuy;
        // Every branch returns true below, so all items, unknown ids included, are reported as
        // handled.
        switch (item.getItemId()) {
            case R.id.limit:
                Toast.makeText(this,"This free app can be used with only 5 albums, please consider\nBuying Camera2AlbumsPro that has no Limit and no Ads.",Toast.LENGTH_LONG).show();
                Toast.makeText(this,"This free app can be used with only 5 albums, please consider\nBuying Camera2AlbumsPro that has no Limit and no Ads.",Toast.LENGTH_LONG).show();
                break;
            case R.id.contact:
                Toast.makeText(this,"Contact : contact@mail.example",Toast.LENGTH_LONG).show();
                break;
            case R.id.policy:
                Toast.makeText(this,"This app takes pictures and save them to mobile storage. It does not send data or information of any kind.",Toast.LENGTH_LONG).show();
                break;
            case R.id.howtouse:
                Toast.makeText(this,"This App can take picture and save to Album you create.\nBy tapping on Album's name to take picture.\nGo to Gallery to see all the pictures.",Toast.LENGTH_LONG).show();
                Toast.makeText(this,"This App can take picture and save to Album you create.\nBy tapping on Album's name to take picture.\nGo to Gallery to see all the pictures.",Toast.LENGTH_LONG).show();
                break;
            case R.id.howtobuy:
                String url="https://play.google.com/store/apps/details?id=com.zalbevio.siriusappinfo.camera2albumspro";
                // The two-argument fromHtml exists only from API 24 (N); older versions use the
                // single-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    linktobuy= Html.fromHtml("<a href=\""+url+"\">Tap here to buy Camera2AlbumsPro</a>",Html.FROM_HTML_MODE_LEGACY);
                }else{
                    linktobuy= Html.fromHtml("<a href=\""+url+"\">Tap here to buy Camera2AlbumsPro</a>");
                }
                howtobuy.setTextSize(18);
                howtobuy.setText(linktobuy);
                howtobuy.setLinkTextColor(Color.RED);
                // Without LinkMovementMethod the anchor is styled but tapping it does nothing.
                howtobuy.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            default:
                break;
        }
        return true;
    }

    public void addAlbum(View v){
        // n comes from this instance's scan, so the limit reflects the folders present when the
        // activity was created.
        if(n>5){
            Toast.makeText(this,"This free app can be used with only 5 albums, please consider buying Camera2AlbumsPro that has no Limit and no Ads.",Toast.LENGTH_LONG).show();
        }else {
            albumName.setVisibility(v.VISIBLE);
            okButton.setVisibility(v.VISIBLE);
            howtobuy.setVisibility(v.INVISIBLE);
            albumName = findViewById(R.id.addAlbum);
            albumName.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(albumName, InputMethodManager.SHOW_IMPLICIT);
            // The listener is replaced on each call, so repeated taps leave one handler.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newcat = albumName.getText().toString();
                    File albumDir;
                    // The typed text is used as a path segment as is; a name containing '/' makes
                    // nested folders, because mkdirs also creates missing parents.
                    albumDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + newcat);
                    // An existing folder is not an error; the list just reloads.
                    if (!albumDir.exists()) {
                        boolean success = albumDir.mkdirs();
                        if (!success) {
                            Toast.makeText(ListActivity.this, "Cannot create new album!!!", Toast.LENGTH_LONG).show();
                        }
                    }
                    albumName.setVisibility(v.INVISIBLE);
                    okButton.setVisibility(v.INVISIBLE);
                    howtobuy.setVisibility(v.VISIBLE);
                    // Restarting rebuilds the list from disk; no count extra is passed, so the new
                    // instance starts with x at 0.
                    Intent refresh = new Intent(ListActivity.this, ListActivity.class);
                    startActivity(refresh);
                    finish();

                }
            });

        }
    }

    // @Note Go to Open Gallery
    public void goGallery(View v){
        // From M (API 23) the intent carries only a MIME type and NEW_TASK; below that it opens
        // the internal images content URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setType("image/*");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else{
            Intent gallery = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
            startActivity(gallery);
        }

    }

    // @note when back button is clicked
    @Override
    public void onBackPressed(){
        if(exit){
            finish();
        }else{
            Toast.makeText(this, "Press again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is created on the main thread here, so run() also executes on it and
            // exit needs no synchronisation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            },3000);

        }
    }
}
