/*
 * Hosts the greeting editor. An image is loaded with Glide into the main image view and registered
 * as the source of the shared FilterManager. The user can then move, scale and rotate it by touch,
 * filter it from the gallery strip, and overlay stickers fetched over HTTP or text that onResume
 * picks up from Global after TextActivity returns. The five bottom tabs switch between these
 * tools, and each click highlights its own tab and resets the others. The saved flag ties the flow
 * together: adding any sticker clears it, a successful save sets it, and back or toolbar
 * navigation asks for confirmation only while it is false. Saving captures the canvas layout on
 * the UI thread, writes it through BitmapSaver on a worker thread, then opens FullScreenActivity
 * on the stored file.
 */
package com.gardatix.birthdayphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import filterengine.FilterCallback;
import filterengine.FilterManager;
import filterengine.FilterRegistry;

import filtertypes.FilterItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import resource.ids.StyleIds;

/**
 * Implements FilterCallback so FilterManager can push filtered bitmaps back through
 * onImagesChanged. Also implements OnTouchListener, which is registered only on the main image
 * view at the end of onCreate.
 */
public class GreetingEditActivity extends AppCompatActivity implements FilterCallback, View.OnTouchListener {
    String folderName;
    Gallery filterGallery;
    private FilterManager imageManager;
    Context appContext;
    private ProgressBar progressBar;
    ImageView thumbnailView;
    ImageView mainImageView;
    FrameLayout canvasLayout;
    private AdView adView;
    File photoDir;
    AppCompatActivity activityContext;
    /**
     * Application object, read in onCreate and onResume: it hands over text sticker bytes and the
     * cancel flag from the text screen, and loads the native ad in the exit dialog.
     */
    Global globalState;
    /**
     * Holds the last text sticker bytes read from Global in onResume.
     */
    byte[] savedBytes;
    /**
     * Copied once in onCreate from globalState.isAdLoaded().
     */
    boolean premium;
    private int screenHeight;
    private int screenWidth;
    /**
     * Written on the save worker thread and read in onPostExecute. It is null when the last save
     * failed.
     */
    String savedImagePath;
    ImageView backgroundView;
    private StickerView stickerView;
    Bitmap stickerBitmap;
    Bitmap decodedBitmap;
    Uri cameraImageUri;
    /**
     * Taken from the launching intent's "position" extra, defaulting to 0.
     */
    int position;
    ImageView toolIcon1;
    ImageView toolIcon2;
    ImageView toolIcon3;
    ImageView toolIcon4;
    SharedPreferences prefs;
    /**
     * Set true in onPause, onStop and onDestroy, and false in onCreate and onResume.
     */
    boolean paused;
    private LinearLayout filterTab;
    private LinearLayout textTab;
    private LinearLayout stickerTab;
    private LinearLayout greetingsTab;
    private LinearLayout saveTab;
    private RelativeLayout toolbarLayout;
    /**
     * Path or URL handed to Glide. It starts as the launching intent's "image" extra and is
     * replaced by the greetings picker's result in onActivityResult.
     */
    private String imagePath;
    private Dialog stickerDialog;
    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    private int filterIndex;
    private ProgressBar loadingBar;
    /**
     * Allocated when the second pointer goes down. onTouch only checks whether it is non-null, to
     * decide whether a pinch also rotates.
     */
    float[] touchCoords = null;
    /**
     * Angles in degrees of the line between the two pointers, at pinch start and at the latest
     * move. Their difference is the rotation applied.
     */
    float startAngle = 0;
    float lastAngle = 0;
    Boolean filterSelected = false;

    /**
     * Pivot for scaling: the two fingers' midpoint at the moment the second one went down.
     */
    PointF startMidPoint = new PointF();
    /**
     * currentMatrix is what the image view shows, and savedMatrix is the snapshot taken when a
     * gesture step begins. Each move rebuilds currentMatrix from that snapshot, so offsets and
     * scales are absolute for the gesture and do not compound per event.
     */
    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Position of the first finger at ACTION_DOWN. Drag offsets are measured from it.
     */
    PointF lastTouchPoint = new PointF();
    /**
     * Set by the text tab and cleared by the greetings tab. This way only a return from
     * TextActivity makes onResume look for rendered text in Global.
     */
    boolean returningFromEditor = false;
    int alpha = 255;

    /**
     * 0 means idle, 1 means a one-finger drag, 2 means a two-finger pinch.
     */
    int touchMode = 0;
    /**
     * Finger distance at pinch start; the current distance is divided by it to get the scale
     * factor.
     */
    float oldSpacing = 1.0F;
    /**
     * Unfiltered image as loaded. The filter tab re-registers it as the filter source, so each
     * filter starts from it rather than from an earlier filtered result.
     */
    private Bitmap originalBitmap = null;
    final int firstOption = 1;
    final int secondOption = 2;
    final int thirdOption = 3;
    /**
     * False after any sticker is added and true after a successful save. Back and toolbar
     * navigation skip the exit dialog only when it is true.
     */
    Boolean saved = false;
    /**
     * finishIfExiting finishes only when this equals 2, and every path shown sets it to 2 just
     * before calling it.
     */
    int exitMode = 0;

    /**
     * These lists are passed by reference into the category and sticker adapters, so clearing or
     * refilling them changes what those adapters show.
     */
    private ArrayList categories = new ArrayList();
    private ArrayList stickers = new ArrayList();
    private ArrayList recentItems = new ArrayList();
    /**
     * Request code for GreetingsActivity, matched in onActivityResult.
     */
    private int greetingsRequestCode = 111;
    int permissionRequestCode = 101;

    /**
     * Requested below TIRAMISU (API 33). From API 33 the media list is used instead, where
     * READ_MEDIA_IMAGES takes over from external storage access.
     */
    String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    String[] mediaPermissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};

    public void createPhotoDir() {
        // Builds a nested relative path from the pictures directory name, a folder and the
        // greetings subfolder. mkdirs also returns false when the folder already exists, and its
        // result is not checked.
        photoDir = new File((Environment.DIRECTORY_PICTURES + (File.separator + "Birthday Photo Frames" + File.separator)) + "Birthday Greetings");
        photoDir.mkdirs();
    }

    /**
     * Anchored adaptive banners take a width in dp, so the pixel width is divided by density: 1080
     * px at density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    private void initBackgroundView() {
        backgroundView = (ImageView) findViewById(ViewIdRes.mainImageId);
    }

    /**
     * If the previous instance retained a Bundle across a configuration change, its filter state
     * is restored; otherwise the view shows the manager's first source. imageManager must already
     * be set, which setSourceImage does just before calling this.
     */
    private void restoreOrLoadImage() {
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (!(lastNonConfigurationInstance instanceof Bundle)) {
            mainImageView.setImageBitmap(imageManager.getFirstSource());
        } else {
            restoreInstanceState(lastNonConfigurationInstance);
        }
    }

    /**
     * Pads the root layout by the system bar insets so content is not drawn under the status and
     * navigation bars. The insets are returned unconsumed so children still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsetsCompat;
    }

    /**
     * The ad size must be set before loadAd, and the unit id was set in onCreate before this call.
     * The listener only forwards load failures to the superclass.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Copies the view's drawing cache into a new bitmap, then draws the view onto that copy. It
     * depends on the drawing cache being enabled and built for the canvas layout in onCreate.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Loads imagePath asynchronously. The decoded bitmap becomes originalBitmap, hides the spinner
     * and is handed to setSourceImage so filters work on it. Runs at startup and again after the
     * greetings picker returns a new image.
     */
    private void loadImage() {
        Glide.with(this).asBitmap().load(this.imagePath).into(new CustomTarget() {
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showBitmap((Bitmap) resource, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition transition) {
                originalBitmap = bitmap;
                mainImageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
                setSourceImage(originalBitmap);

            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    protected void onDestroy() {
        super.onDestroy();
        this.paused = true;
    }

    protected void onStop() {
        super.onStop();
        this.paused = true;
    }

    /**
     * Only the first grant result is checked. If index 0 is granted (0 is PERMISSION_GRANTED), no
     * dialog appears even if a later permission such as camera was denied. An empty array, given
     * when the request is interrupted, counts as a refusal.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.permissionRequestCode) {
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                // Explain the refusal and offer the app's settings page
                new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.permissionTitle)).setMessage(getResources().getString(StringIds.permissionMessage)).setPositiveButton(getResources().getString(StringIds.settingsText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Opens the system details page for this package so the user can grant the
                        // permissions there.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).setCancelable(false).create().show();
            }
        }
    }

    /**
     * Stops at the first permission that is not granted and returns false. Returns true when all
     * are granted, and also when context or the array is null or the array is empty.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (!(context == null || permissions == null)) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Downloads the full sticker image from url and adds it to the sticker view when it arrives.
     * Adding clears saved, so leaving afterwards asks for confirmation again.
     */
    private void loadStickerImage(String url) {
        Glide.with(this).asBitmap().load(url).into(new CustomTarget() {
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showBitmap((Bitmap) resource, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition transition) {
                stickerBitmap = bitmap;
                stickerView.addSticker(stickerBitmap);
                saved = false;
                stickerView.setLooked(false);
            }
        });
    }

    /**
     * The layout is set before any findViewById. The tab listeners use filterGallery, which is
     * assigned further down, but they only read it on click, after onCreate has returned.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFormat(1);
        getWindow().addFlags(4096);
        setContentView(LayoutRes.editLayoutId);
        ViewCompat.setOnApplyWindowInsetsListener((RelativeLayout) findViewById(ViewIdRes.rootLayoutId), (view, windowInsetsCompat) -> applyWindowInsets(view, windowInsetsCompat));
        // Private preferences file (mode 0).
        prefs = getSharedPreferences("myprefadmob", 0);
        paused = false;
        activityContext = GreetingEditActivity.this;

        // The permission check and request run on every creation; the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }
        } else if (!hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
        }
        createPhotoDir();
        Toolbar toolbar = (Toolbar) findViewById(ViewIdRes.toolbarId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Same decision as onBackPressed, minus the filter strip check: leave at once when saved,
        // report a missing image view, otherwise confirm through the exit dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (saved) {
                    exitMode = 2;
                    finishIfExiting();
                } else if (mainImageView == null) {
                    Toast.makeText(GreetingEditActivity.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        });
        ((ImageView) findViewById(ViewIdRes.closeButtonId)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitMode = 2;
                finishIfExiting();
            }
        });

        this.progressBar = (ProgressBar) findViewById(ViewIdRes.progressBarId);
        LinearLayout linearLayout = (LinearLayout) findViewById(ViewIdRes.adViewId);
        // The AdView is created in code and appended to the ad container. Its unit id is set
        // before loadAd, which needs it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.adUnitId));
        linearLayout.addView(adView);
        loadAd();
        position = getIntent().getIntExtra("position", 0);
        imagePath = getIntent().getStringExtra("image");
        appContext = getApplicationContext();
        globalState = (Global) getApplication();
        premium = globalState.isAdLoaded();
        initBackgroundView();
        canvasLayout = findViewById(ViewIdRes.canvasLayoutId);
        mainImageView = (ImageView) findViewById(ViewIdRes.mainImageId);
        thumbnailView = (ImageView) findViewById(ViewIdRes.thumbnailId);
        stickerView = (StickerView) findViewById(ViewIdRes.stickerViewId);
        toolIcon1 = (ImageView) findViewById(ViewIdRes.toolIcon1Id);
        toolIcon2 = (ImageView) findViewById(ViewIdRes.toolIcon2Id);
        toolIcon3 = findViewById(ViewIdRes.toolIcon3Id);
        toolIcon4 = (ImageView) findViewById(ViewIdRes.toolIcon4Id);
        filterTab = (LinearLayout) findViewById(ViewIdRes.filterTabId);
        textTab = (LinearLayout) findViewById(ViewIdRes.textTabId);
        stickerTab = (LinearLayout) findViewById(ViewIdRes.stickerTabId);
        greetingsTab = (LinearLayout) findViewById(ViewIdRes.greetingsTabId);
        saveTab = (LinearLayout) findViewById(ViewIdRes.saveTabId);
        toolbarLayout = (RelativeLayout) findViewById(ViewIdRes.toolbarLayoutId);
        // Starts the asynchronous image load. The progress spinner stays visible until the Glide
        // callback hides it.
        loadImage();
        // Highlights the save tab, hides the filter strip, and starts the save.
        saveTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.selectedTab));
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.GONE);
                }
                saveImage();
            }
        });

        // Clears returningFromEditor so the onResume after the picker closes adds no text sticker.
        // The chosen image arrives in onActivityResult under greetingsRequestCode.
        greetingsTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.selectedTab));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                filterGallery.setVisibility(View.GONE);
                returningFromEditor = false;
                stickerView.setLooked(true);
                stickerView.clearSelection();
                Intent intent = new Intent(GreetingEditActivity.this, GreetingsActivity.class);
                intent.putExtra("key", "1");
                startActivityForResult(intent, greetingsRequestCode);
            }
        });
        // Toggles the filter strip. When it is open it is hidden with INVISIBLE, which keeps its
        // space in the layout. Otherwise it is shown and originalBitmap is re-registered, so the
        // next filter applies to the unfiltered image.
        filterTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerView.setLooked(true);
                filterSelected = true;
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    stickerTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                    saveTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                    textTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                    filterTab.setBackgroundColor(getResources().getColor(ColorIds.selectedTab));
                    greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                } else {
                    filterTab.setBackgroundColor(getResources().getColor(ColorIds.selectedTab));
                    greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                    textTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                    stickerTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                    saveTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                    filterGallery.setVisibility(View.VISIBLE);
                    setSourceImage(originalBitmap);
                }
                stickerView.clearSelection();
            }
        });
        // Shows the sticker picker dialog; a sticker picked there is added through
        // loadStickerImage.
        stickerTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerView.setLooked(false);
                filterGallery.setVisibility(View.GONE);
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.selectedTab));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                showStickerDialog();
            }
        });
        // returningFromEditor is set before TextActivity starts so the onResume that follows its
        // close looks in Global for rendered text.
        textTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                returningFromEditor = true;
                filterGallery.setVisibility(View.GONE);
                stickerView.setLooked(false);
                startActivity(new Intent(GreetingEditActivity.this, TextActivity.class));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.selectedTab));
                greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
            }
        });
        stickerView.setLooked(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size in pixels, stored here but not read again in this class.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        filterGallery = findViewById(ViewIdRes.filterGalleryId);
        // Gallery positions map directly to indexes in FilterRegistry.filters through
        // filterClickListener.
        filterGallery.setAdapter(new GalleryAdapter(this));
        filterGallery.setOnItemClickListener(filterClickListener);
        filterGallery.setVisibility(View.GONE);
        filterIndex = 0;
        // Enables and builds the canvas layout's drawing cache once so captureView can copy it
        // when saving. The layout is first measured with UNSPECIFIED specs (mode 0) and laid out
        // at its measured size.
        canvasLayout.setDrawingCacheEnabled(true);
        canvasLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        canvasLayout.layout(0, 0, canvasLayout.getMeasuredWidth(), canvasLayout.getMeasuredHeight());
        canvasLayout.buildDrawingCache(true);
        mainImageView.setOnTouchListener(this);
    }

    /**
     * Forwards the tapped gallery position to onFilterSelected.
     */
    private final AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView adapterView, View view, int i, long j) {
            GreetingEditActivity.this.onFilterSelected(i);
        }
    };

    /**
     * Registers bitmap as FilterManager's first source and caches the singleton in imageManager
     * before restoreOrLoadImage, which dereferences it. The view then shows bitmap itself,
     * replacing whatever restoreOrLoadImage set.
     */
    public void setSourceImage(Bitmap bitmap) {
        FilterManager.getInstance().setFirstSource(bitmap);
        imageManager = FilterManager.getInstance();
        restoreOrLoadImage();
        mainImageView.setImageBitmap(bitmap);
        mainImageView.invalidate();

    }

    /**
     * Reads three keys from the retained Bundle. A BITMAP value of 1 shows the filtered image; any
     * other value, including a missing key read as 0, shows the source. A running filter
     * re-registers this activity as callback so its result still reaches onImagesChanged.
     */
    private void restoreInstanceState(Object obj) {
        Bundle bundle = (Bundle) obj;
        int bitmapType = bundle.getInt("BITMAP");
        boolean running = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        ImageView imageView = this.mainImageView;
        imageView.setImageBitmap(bitmapType == 1 ? this.imageManager.getFirstFiltered() : this.imageManager.getFirstSource());
        this.filterGallery.setSelection(filterPosition);
        if (running) {
            onFilterStarted();
            this.imageManager.setCallback(this);
        }
    }

    private void finishIfExiting() {
        if (exitMode == 2) {
            finish();
        }
    }

    /**
     * Clears the sticker selection first so selection handles are not part of the captured image.
     */
    private void saveImage() {
        stickerView.clearSelection();
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;
            Bitmap captured = null;

            // Runs on the UI thread after the worker finishes. A null path means the write failed,
            // and the user gets an error toast. Otherwise saved becomes true and the stored file
            // opens full screen.
            public void onSaveFinished(Void result) {
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                saved = true;
                progressDialog.dismiss();
                Toast.makeText(GreetingEditActivity.this, getResources().getString(StringIds.savedMessage), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(GreetingEditActivity.this, FullScreenActivity.class);
                intent.putExtra("image", savedImagePath);
                intent.putExtra("key", "1");
                startActivity(intent);

            }

            public void onPreExecute() {
                // The canvas is captured here on the UI thread, before the worker starts, because
                // views are drawn on the main thread. The worker only writes the finished bitmap.
                captured = captureView(canvasLayout);
                progressDialog = ProgressDialog.show(GreetingEditActivity.this, GreetingEditActivity.this.getResources().getString(StringIds.savingTitle), GreetingEditActivity.this.getResources().getString(StringIds.savingMessage));
            }


            // Runs on the worker thread. The file name is a fixed prefix plus a timestamp to the
            // second. Any exception leaves savedImagePath null, which onSaveFinished reports.
            public Void saveInBackground(Void... params) {
                try {
                    folderName = getString(StringIds.appFolderName);
                    String fileName = "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                    if (folderName != null && folderName.isEmpty()) {
                        savedImagePath = BitmapSaver.saveImage(GreetingEditActivity.this, captured, fileName, "Birthday Greetings");
                    } else {
                        savedImagePath = BitmapSaver.saveImage(GreetingEditActivity.this, captured, fileName, "Birthday Greetings");
                    }
                } catch (Exception e) {
                    savedImagePath = null;
                    e.printStackTrace();
                    finish();
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return saveInBackground(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                onSaveFinished(result);
            }
        }.execute(new Void[0]);
    }

    // One finger drags the image; two fingers scale it around their midpoint and rotate it
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The low byte (ACTION_MASK) is the action without a pointer index: 0 is down, 2 is move,
        // 5 is a second pointer down, 6 is a pointer going up. Up (1) is not handled, so a drag's
        // mode stays 1 until the next down resets it.
        switch (motionEvent.getAction() & 255) {
            case 0:
                this.savedMatrix.set(this.currentMatrix);
                this.lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                this.touchMode = 1;
                break;
            case 2:
                int mode = this.touchMode;
                // Moves count only in drag mode, or in pinch mode while exactly two pointers are
                // down. After a pointer goes up the mode is 0, so the remaining finger does
                // nothing until a new down.
                if (mode != 1) {
                    if (mode == 2 && motionEvent.getPointerCount() == 2) {
                        float computeSpacing = computeSpacing(motionEvent);
                        this.currentMatrix.set(this.savedMatrix);
                        // Scaling is skipped while the fingers are 10 px apart or closer.
                        // Otherwise scale is current over starting spacing: fingers 100 px apart
                        // that spread to 150 give 1.5 about the starting midpoint.
                        if (((double) computeSpacing) > 10.0d) {
                            float scale = computeSpacing / this.oldSpacing;
                            Matrix matrix = this.currentMatrix;
                            PointF pointF = this.startMidPoint;
                            matrix.postScale(scale, scale, pointF.x, pointF.y);
                        }
                        if (this.touchCoords != null) {
                            this.lastAngle = computeRotation(motionEvent);
                            // Rotates by the angle change since pinch start about the image view's
                            // centre, not the finger midpoint. For example, a pinch that began at
                            // 0 degrees and now measures 30 adds 30 degrees.
                            this.currentMatrix.postRotate(this.lastAngle - this.startAngle, (float) (imageView.getMeasuredWidth() / 2), (float) (imageView.getMeasuredHeight() / 2));
                            break;
                        }
                    }
                } else {
                    // Applies the offset from the down point to the snapshot. A finger that went
                    // down at 100,100 and is now at 140,90 moves the image 40 px right and 10 px
                    // up.
                    this.currentMatrix.set(this.savedMatrix);
                    this.currentMatrix.postTranslate(motionEvent.getX() - this.lastTouchPoint.x, motionEvent.getY() - this.lastTouchPoint.y);
                    break;
                }
                break;
            case 5:
                // Starting a pinch snapshots the matrix and records spacing, midpoint and angle as
                // the baselines for the moves that follow.
                float spacing = computeSpacing(motionEvent);
                this.oldSpacing = spacing;
                this.savedMatrix.set(this.currentMatrix);
                computeMidPoint(this.startMidPoint, motionEvent);
                this.touchMode = 2;
                float[] coords = new float[4];
                this.touchCoords = coords;
                coords[0] = motionEvent.getX(0);
                this.touchCoords[1] = motionEvent.getX(1);
                this.touchCoords[2] = motionEvent.getY(0);
                this.touchCoords[3] = motionEvent.getY(1);
                this.startAngle = computeRotation(motionEvent);
                break;
            case 6:
                this.touchMode = 0;
                break;
        }
        // The matrix is applied on every event, including those that left it unchanged.
        imageView.setImageMatrix(this.currentMatrix);
        return true;
    }

    /**
     * Uses only pointers 0 and 1. For fingers at 0,0 and 100,50 the midpoint is 50,25.
     */
    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Euclidean distance between pointers 0 and 1. Fingers at 0,0 and 30,40 are 50 px apart.
     */
    private float computeSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, in degrees from -180 to 180. Pointer 0 at
     * 200,100 and pointer 1 at 100,100 give 0; pointer 0 at 100,200 gives 90.
     */
    private float computeRotation(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1))));
    }

    @Override
    public void onFilterStarted() {
    }

    /**
     * Called by FilterManager when a filter result is ready. Only the first bitmap is shown.
     */
    @Override
    public void onImagesChanged(Bitmap firstBitmap, Bitmap secondBitmap) {
        mainImageView.setImageBitmap(firstBitmap);
        mainImageView.invalidate();
    }

    /**
     * Back first closes an open filter strip and resets the tabs. Otherwise it leaves at once when
     * saved, or asks through the exit dialog.
     */
    public void onBackPressed() {
        if (this.filterGallery.getVisibility() == View.VISIBLE) {
            this.filterGallery.setVisibility(View.GONE);
            this.greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
            this.textTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
            this.stickerTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
            this.filterTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
            this.saveTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
        } else if (saved) {
            exitMode = 2;
            finishIfExiting();
        } else if (mainImageView == null) {
            Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Builds the exit confirmation from a custom layout. It cannot be dismissed by back or an
     * outside touch, so only its two buttons close it.
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(GreetingEditActivity.this).inflate(LayoutRes.exitDialogLayoutId, null);
        AlertDialog dialog = new AlertDialog.Builder(GreetingEditActivity.this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // ColorDrawable(0) is fully transparent, so only the custom layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        FrameLayout adContainer = (FrameLayout) dialogView.findViewById(ViewIdRes.nativeAdContainerId);
        ((Global) getApplication()).loadNativeAd(GreetingEditActivity.this, adContainer);
        TextView titleText = dialogView.findViewById(ViewIdRes.titleId);
        TextView messageText = dialogView.findViewById(ViewIdRes.messageId);
        TextView cancelText = dialogView.findViewById(ViewIdRes.stayButtonId);
        TextView exitText = dialogView.findViewById(ViewIdRes.exitButtonId);
        titleText.setText(getResources().getString(StringIds.exitTitle));
        messageText.setText(getResources().getString(StringIds.exitMessage));
        cancelText.setText(getResources().getString(StringIds.cancelText));
        exitText.setText(getResources().getString(StringIds.exitText));
        // Exit finishes the activity without saving.
        exitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Registers this activity as the callback before applying, so the result is delivered to
     * onImagesChanged.
     */
    private void onFilterSelected(int i) {
        FilterItem filterItem = getFilterItem(i);
        FilterManager.getInstance().setCallback(this);
        FilterManager.getInstance().applyFilter(filterItem);
    }

    private FilterItem getFilterItem(int i) {
        return FilterRegistry.filters.get(i);
    }

    /**
     * A new dialog is built on every sticker tab click and starts its own category fetch. The
     * window is sized to fill the screen (-1 is MATCH_PARENT).
     */
    private void showStickerDialog() {
        stickerDialog = new Dialog(this, StyleIds.dialogTheme);
        stickerDialog.setContentView(LayoutRes.stickerDialogLayoutId);
        WindowManager.LayoutParams attributes = stickerDialog.getWindow().getAttributes();
        stickerDialog.getWindow().setLayout(-1, -1);
        stickerDialog.getWindow().setAttributes(attributes);
        ImageView backButton = stickerDialog.findViewById(ViewIdRes.backButtonId);
        categoryRecycler = stickerDialog.findViewById(ViewIdRes.categoryRecyclerId);
        stickerRecycler = stickerDialog.findViewById(ViewIdRes.stickerRecyclerId);
        loadingBar = stickerDialog.findViewById(ViewIdRes.loadingBarId);
        loadCategories();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    // Fetches the sticker categories and fills the horizontal category list
    private void loadCategories() {
        // The spinner is hidden again on every outcome: success, non-1 status, parse error and
        // network error.
        loadingBar.setVisibility(View.VISIBLE);
        // A new request queue is created for every call.
        RequestQueue requestQueue = Volley.newRequestQueue(GreetingEditActivity.this, Global.httpStack());
        String url = "http://api.example/greetings/api/app_stickers_categories";
        // The list is cleared before the request, so a failed fetch leaves the category list
        // empty.
        categories.clear();
        Request stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onResponse((String) response);
            }

            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    try {
                        // Only status 1 fills the list; any other status just hides the spinner.
                        if (json.getInt("status") == 1) {
                            loadingBar.setVisibility(View.GONE);
                            JSONArray jSONArray = json.getJSONArray("result");
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject item = jSONArray.getJSONObject(i);
                                Category category = new Category();
                                category.id = item.getInt("id");
                                category.title = item.getString("title");
                                category.image = item.getString("image");
                                categories.add(category);
                            }

                            // A fresh adapter over the shared categories list. Binding its first
                            // row triggers the first sticker fetch.
                            categoryRecycler.setHasFixedSize(true);
                            categoryRecycler.setLayoutManager(new LinearLayoutManager(GreetingEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                            CategoryAdapter categoryAdapter = new CategoryAdapter(GreetingEditActivity.this, categories);
                            categoryRecycler.setAdapter(categoryAdapter);

                        } else {
                            loadingBar.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                        loadingBar.setVisibility(View.GONE);
                        Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        exception.printStackTrace();
                    }

                } catch (Exception exception) {
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    exception.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only hide the spinner, without telling the user.
                loadingBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map getParams() {
                return new HashMap<>();
            }
        };
        // Each attempt waits up to 50,000 ms. retry counts failures and rethrows on the 11th, so
        // there are at most 10 retries after the first attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            private int retries;



            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (++retries > 10) {
                    throw error;
                }
            }
        });
        requestQueue.add(stringRequest);
        // Clears the queue's cache after queuing the request.
        requestQueue.getCache().clear();
    }

    /**
     * Fetches the stickers of one category by id, passed as a query parameter. Called from
     * CategoryAdapter whenever the selected row is bound.
     */
    private void loadStickers(int categoryId) {
        loadingBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(GreetingEditActivity.this, Global.httpStack());
        String url = "http://api.example/greetings/api/app_sticker_add/?stickers_cat_id=" + categoryId;
        Request stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onResponse((String) response);
            }

            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    try {
                        if (json.getInt("status") == 1) {
                            loadingBar.setVisibility(View.GONE);
                            JSONArray inArray = json.getJSONArray("result");
                            // The sticker list is cleared only on a successful response, so a
                            // failed fetch keeps the previous category's grid.
                            stickers.clear();
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject item = inArray.getJSONObject(i);
                                Sticker sticker = new Sticker();
                                sticker.id = item.getInt("id");
                                sticker.image = item.getString("image");
                                sticker.title = item.getString("title");
                                stickers.add(sticker);
                            }
                            stickerRecycler.setHasFixedSize(true);
                            // Stickers are shown in a three-column grid.
                            stickerRecycler.setLayoutManager(new GridLayoutManager(GreetingEditActivity.this, 3));
                            StickerAdapter stickerAdapter = new StickerAdapter(GreetingEditActivity.this, stickers);
                            stickerRecycler.setAdapter(stickerAdapter);
                        } else {
                            loadingBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        loadingBar.setVisibility(View.GONE);
                        Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(GreetingEditActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
            }
        });
        stringRequest.setRetryPolicy(new RetryPolicy() {
            private int retries;


            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (++retries > 10) {
                    throw error;
                }
            }
        });
        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * Grid of sticker thumbnails. Tapping one downloads the full image into the sticker view and
     * closes the picker.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
            bindItem((StickerViewHolder) recyclerViewHolder, i);
        }

        public void bindItem(StickerViewHolder stickerViewHolder, int position) {
            Sticker sticker = (Sticker) items.get(position);


            // The thumbnail and the sticker added on tap are loaded from the same image URL.
            Glide.with(context).load(sticker.image).into(stickerViewHolder.imageView);

            stickerViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loadStickerImage(sticker.image);
                    stickerDialog.dismiss();
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.stickerItemLayoutId, viewGroup, false);
            return new StickerViewHolder(view);
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(ViewIdRes.imageViewId);
            }
        }

        public StickerAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }
    }

    /**
     * Horizontal category list. selectedIndex starts at 0, so the first category's stickers load
     * as soon as its row is bound.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;
        int selectedIndex = 0;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
            bindCategory((CategoryViewHolder) recyclerViewHolder, i);
        }

        public void bindCategory(CategoryViewHolder categoryViewHolder, int position) {
            Category category = (Category) items.get(position);

            Glide.with(context).load(category.image).into(categoryViewHolder.imageView);

            categoryViewHolder.titleView.setText(category.title);

            // The selected category loads its stickers each time it is bound
            if (selectedIndex == position) {
                loadStickers(category.id);
                categoryViewHolder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.selectedIndicator.setVisibility(View.GONE);
            }

            // A click records the position and rebinds every visible row. Rebinding moves the
            // indicator and fetches stickers for the new selection.
            categoryViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.categoryItemLayoutId, viewGroup, false);
            return new CategoryViewHolder(view);
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private LinearLayout itemLayout;
            private View selectedIndicator;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(ViewIdRes.imageViewId);
                titleView = itemView.findViewById(ViewIdRes.titleId);
                itemLayout = itemView.findViewById(ViewIdRes.itemLayoutId);
                selectedIndicator = itemView.findViewById(ViewIdRes.selectedIndicatorId);
            }
        }

        public CategoryAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }
    }

    /**
     * Non-OK results are ignored. A greetings result carries the new image path in its "image"
     * extra; the spinner is shown and the image is reloaded, which also resets the filter source.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == greetingsRequestCode && resultCode == RESULT_OK) {
            progressBar.setVisibility(View.VISIBLE);
            imagePath = data.getStringExtra("image");
            loadImage();
        }
    }

    /**
     * Only cameraImageUri survives process recreation, stored as a string and parsed back in
     * onRestoreInstanceState.
     */
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Uri uri = cameraImageUri;
        if (uri != null) {
            bundle.putString("cameraImageUri", uri.toString());
        }
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(bundle.getString("cameraImageUri"));
        }
    }

    /**
     * Decodes the whole byte array into a bitmap and adds it as a sticker. Adding one clears
     * saved.
     */
    private void addTextSticker(byte[] bytes) {
        System.gc();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        decodedBitmap = bitmap;
        stickerView.addSticker(bitmap);
        saved = false;
    }

    /**
     * Also runs after startup and after returning from any screen, not only TextActivity.
     */
    protected void onResume() {
        super.onResume();
        paused = false;
        // Coming back from the text editor: add the rendered text as a sticker
        if (returningFromEditor) {
            // A cancel on the text screen only clears Global's flag; returningFromEditor stays set
            // in this branch.
            if (globalState.isTextCanceled()) {
                globalState.setTextCanceled(false);
            } else {
                stickerView.setLooked(false);
                byte[] imageBytes = globalState.getImageBytes();
                savedBytes = imageBytes;
                if (imageBytes != null) {
                    addTextSticker(imageBytes);
                }
                returningFromEditor = false;
            }
        }
        // Every resume resets all five tabs to the default colour, so the tab highlighted before
        // leaving is no longer highlighted.
        greetingsTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
        textTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
        stickerTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
        filterTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
        saveTab.setBackgroundColor(getResources().getColor(ColorIds.defaultTab));
    }

    public void onPause() {
        super.onPause();
        this.paused = true;
    }
}
