package com.gardatix.birthdayphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import filtertypes.FilterItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.xiaopo.flying.sticker.StickerView;

import mediapicker.MediaPickerBuilder;
import mediapicker.PickerSpan;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As the FilterCallback it receives filter results in onImagesChanged, and as the OnTouchListener
 * it is registered on photoView in onCreate so onTouch drives the photo matrix.
 */
public class SingleFrameEdit extends AppCompatActivity implements filterengine.FilterCallback, View.OnTouchListener {
    /**
     * Filled from the default display's metrics near the end of onCreate; loadPhoto reads its own
     * metrics into locals instead of using these two fields.
     */
    private int screenHeight;
    private int screenWidth;
    ImageView backgroundImage;
    /**
     * Holds the text-sticker bytes taken from Global in onResume; addTextSticker decodes them.
     */
    byte[] imageBytes;
    AppCompatActivity baseActivity;
    /**
     * Set by every successful loadPhoto to the bitmap just decoded. Being static, it is one value
     * shared by all instances of the class and stays reachable after this activity is gone.
     */
    public static Bitmap currentBitmap;
    /**
     * The bitmap decoded from the latest text-sticker bytes, the same object handed to
     * stickerView.addSticker.
     */
    Bitmap decodedBitmap;
    /**
     * The Global application object, cast in onCreate. onResume reads the text-cancel flag and the
     * text bytes from it.
     */
    Global app;

    /**
     * Built anew on each stickers tab press in showStickerDialog; StickerAdapter dismisses it once
     * a sticker has been picked.
     */
    private Dialog stickerDialog;

    private RecyclerView stickerCategoryList;

    private RecyclerView stickerList;

    /**
     * Looked up from the sticker dialog's layout, so it stays null until showStickerDialog has
     * run; loadCategories and loadStickers both require it.
     */
    private ProgressBar loadingBar;
    private AdView adBanner;
    private StickerView stickerView;

    /**
     * Set when a photo comes from the media picker or from request code 2. The save action runs
     * only when it is non-null, and tabSave reloads the photo from it; at onCreate's own loadPhoto
     * call it is still null.
     */
    private Uri selectedUri;

    /**
     * Written to the saved instance state as a string and read back in onRestoreInstanceState, so
     * request code 1 can still reload it after the activity has been recreated.
     */
    Uri cameraImageUri;
    /**
     * Shown only while the frame list is open; tapping it empties frameOverlay.
     */
    private ImageView clearButton;

    /**
     * Assigned by createSaveDir in onCreate.
     */
    File saveDir;
    /**
     * Go by the listeners, not the names: tabEffects starts the save, tabSave toggles
     * filterGallery and sets the sticker view locked, tabCamera opens the SingleFrames frame
     * chooser, tabGallery opens the media picker, tabFilters toggles the frame list, tabText opens
     * TextActivity and tabStickers opens the sticker dialog.
     */
    private LinearLayout tabGallery, tabSave, tabText,
            tabFilters, tabStickers, tabCamera, tabEffects;
    /**
     * The pick-a-photo prompt over the canvas; it is hidden once photos come back from the picker
     * under request code 532.
     */
    private LinearLayout pickMediaLayout;
    /**
     * Spinner around each Glide load into imageTarget; both Glide callbacks hide it again.
     */
    private ProgressBar imageLoading;
    private RelativeLayout overlayLayout;
    private ImageView imageTarget;
    /**
     * Assigned only near the end of onCreate, after the click listeners that read it have been
     * registered; those listeners run on user clicks, which come after onCreate returns.
     */
    Gallery filterGallery;
    /**
     * Starts as the "image" extra of the launching intent and is replaced by the "image" extra
     * returned from the frame chooser; Glide loads it into imageTarget each time.
     */
    private String imagePath;
    /**
     * The "position" intent extra, 0 when absent.
     */
    int framePosition;
    /**
     * False after onCreate and onResume, true after onPause, onStop and onDestroy.
     */
    boolean paused;
    /**
     * Opened under the "myprefadmob" name in onCreate.
     */
    SharedPreferences prefs;
    TextView hintText;
    /**
     * Horizontal list of the seven frame drawables; tapping an item puts that frame into
     * frameOverlay.
     */
    RecyclerView filterList;
    /**
     * Written on the background thread in doInBackground from the albumName string resource.
     */
    String albumName;
    /**
     * Field defaults are set here because most fields are declared at the bottom of the class
     * without initialisers; the activity cannot use them before onCreate anyway.
     */
    public SingleFrameEdit() {
        this.lookedFlag = false;
        this.midPoint = new PointF();
        this.imageMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.startPoint = new PointF();
        this.waitingForText = false;
        this.permissionRequestCode = 1;
        // Requested in onCreate on releases older than API 33 (TIRAMISU).
        this.storagePermissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA"
        };
        // Requested in onCreate on API 33 and newer, where READ_MEDIA_IMAGES takes the place of
        // the storage pair.
        this.mediaPermissions = new String[]{
                "android.permission.READ_MEDIA_IMAGES",
                "android.permission.CAMERA"
        };
        this.maxAlpha = 255;
        // 0 means no gesture, 1 one-finger drag, 2 two-finger scale and rotate; onTouch sets and
        // reads these values.
        this.touchMode = 0;
        // Replaced by the finger spacing on every second-finger down before it is used as a
        // divisor.
        this.initialDistance = 1.0f;
        this.modeDrag = 1;
        this.modeZoom = 2;
        this.modeRotate = 3;
        this.imageSaved = false;
        this.exitState = 0;
        // Matches the first branch of onActivityResult; tabCamera starts SingleFrames with it.
        this.frameRequestCode = 111;
        // Handed back to the media picker as its preselected items and refilled from each picker
        // result under request code 532.
        this.selectedMedia = new ArrayList<>();
        // Built here and attached to filterGallery in onCreate; the tapped index goes straight to
        // onFilterSelected.
        this.galleryItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int selectedIndex, long id) {
                SingleFrameEdit.this.onFilterSelected(selectedIndex);
            }
        };
    }

    /**
     * Runs before onCreate, so all resources read later resolve through the context returned by
     * LocaleHelper.wrap.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns here, and the branches below read data without
        // checking it for null.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Result of the SingleFrames chooser that tabCamera starts; its "image" extra replaces
        // imagePath and is shown in imageTarget.
        if (requestCode == this.frameRequestCode) {
            if (resultCode == RESULT_OK) {
                this.imageLoading.setVisibility(View.VISIBLE);
                this.imagePath = data.getStringExtra("image");
                // Both callbacks only hide the spinner and return false, which leaves Glide to
                // deliver the drawable, or its failure handling, into imageTarget as usual.
                Glide.with(this).load(this.imagePath).listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {

                        imageLoading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return handleReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    public boolean handleReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                        imageLoading.setVisibility(View.GONE);
                        return false;
                    }

                }).into(imageTarget);
            }
        } else if (requestCode == 532) {
            // Result of the media picker started by tabGallery or pickMediaLayout under request
            // code 532.
            if (resultCode == RESULT_OK) {
                // The picker's returned list replaces the old selection outright rather than
                // merging with it.
                selectedMedia.clear();
                ArrayList<Uri> selectMedia = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                selectedMedia.addAll(selectMedia);
                if (selectedMedia.size() != 0) {
                    // Each chosen uri is resolved to a file path through the "_data" column and
                    // loaded in turn. With three photos picked, loadPhoto runs three times, each
                    // call replacing the last, so photo three ends up shown and selectedUri points
                    // to it.
                    for (int i = 0; i < selectedMedia.size(); i++) {
                        String[] filePathColumn = {"_data"};
                        Uri fileUri = selectedMedia.get(i);
                        Cursor cursor = getContentResolver().query(fileUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        // The file path becomes a file uri, which both cameraImageUri and
                        // selectedUri then hold, so saving and tabSave work from this file.
                        cameraImageUri = Uri.fromFile(new File(picturePath));
                        selectedUri = cameraImageUri;
                        // Hides the pick prompt once a photo has been chosen.
                        pickMediaLayout.setVisibility(View.GONE);
                        loadPhoto(selectedUri);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Clears the view before loadPhoto decodes cameraImageUri again, the uri kept across
            // recreation by the instance-state methods.
            photoView.setImageURI(null);
            loadPhoto(cameraImageUri);
        } else if (requestCode == 2) {
            // Under request code 2 the returned content uri is used directly, without the "_data"
            // lookup used for code 532.
            Uri uri = data.getData();
            cameraImageUri = uri;
            selectedUri = uri;
            loadPhoto(cameraImageUri);
        }
    }

    /**
     * Pads the root view by the system-bar insets and returns them unchanged, so children still
     * receive the same insets.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets appliedInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(appliedInsets.left, appliedInsets.top, appliedInsets.right, appliedInsets.bottom);
        return insets;
    }

    /**
     * The first press only closes an open frame list or filter gallery; a later press leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        // Either panel being open is enough; both panels, the clear button and all seven tab
        // colours are reset together.
        if (this.filterList.getVisibility() == View.VISIBLE || this.filterGallery.getVisibility() == View.VISIBLE) {
            this.filterGallery.setVisibility(View.GONE);
            this.filterList.setVisibility(View.GONE);
            this.clearButton.setVisibility(View.GONE);
            this.tabGallery.setBackgroundColor(getResources().getColor(R.color.tabNormal));
            this.tabFilters.setBackgroundColor(getResources().getColor(R.color.tabNormal));
            this.tabEffects.setBackgroundColor(getResources().getColor(R.color.tabNormal));
            this.tabText.setBackgroundColor(getResources().getColor(R.color.tabNormal));
            this.tabStickers.setBackgroundColor(getResources().getColor(R.color.tabNormal));
            this.tabSave.setBackgroundColor(getResources().getColor(R.color.tabNormal));
            this.tabCamera.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        } else if (this.imageSaved) {
            this.exitState = 2;
            finishIfExit();
        } else if (this.photoView == null) {
            Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
        } else {
            // Unsaved edits: the exit dialog decides.
            showExitDialog();
        }
    }

    /**
     * The order of the steps matters: views are found before their listeners are set,
     * filterGallery is assigned before loadPhoto, and the drawing cache is built before any save
     * can copy it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(1);
        getWindow().addFlags(4096);
        setContentView(R.layout.singleFrameLayout);
        View view = findViewById(R.id.rootLayout);
        // The root view takes padding from the system-bar insets through applyInsets.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyInsets(v, insets));
        this.prefs = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        this.paused = false;
        this.baseActivity = this;
        // Runs before anything else reads saveDir.
        createSaveDir();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Same exit check as onBackPressed, but without first closing the frame list or filter
        // gallery.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SingleFrameEdit.this.imageSaved) {
                    SingleFrameEdit.this.exitState = 2;
                    finishIfExit();
                } else if (SingleFrameEdit.this.photoView == null) {
                    Toast.makeText(SingleFrameEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        });
        // On API 33 and newer mediaPermissions are checked, otherwise storagePermissions; a
        // request goes out only when at least one is missing, and the answer arrives in
        // onRequestPermissionsResult under code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, this.permissionRequestCode);
            }
        } else if (!hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this, storagePermissions, this.permissionRequestCode);
        }
        // The banner is created in code, given its unit id from resources and added to the layout
        // container before setupAds sets its size and loads it.
        LinearLayout adView = findViewById(R.id.adView);
        this.adBanner = new AdView(this);
        this.adBanner.setAdUnitId(getString(R.string.adUnitId));
        adView.addView(this.adBanner);
        setupAds();
        ImageView closeButton = findViewById(R.id.closeButton);
        this.hintText = findViewById(R.id.hintText);
        this.hintText.setText(getResources().getString(R.string.headerTitle));
        // The close button finishes right away, saved or not, with no exit dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.exitState = 2;
                SingleFrameEdit.this.finishIfExit();
            }
        });
        this.pickMediaLayout = findViewById(R.id.pickMediaLayout);
        this.imageLoading = findViewById(R.id.imageLoading);
        this.framePosition = getIntent().getIntExtra("position", 0);
        this.imagePath = getIntent().getStringExtra("image");
        appContext = getApplicationContext();
        this.app = (Global) getApplication();
        // bindViews points backgroundImage at the same photoView view that is looked up again just
        // below.
        bindViews();
        canvasFrame = (FrameLayout) findViewById(R.id.canvasFrame);
        photoView = (ImageView) findViewById(R.id.photoView);
        frameOverlay = (ImageView) findViewById(R.id.frameOverlay);
        stickerView = (StickerView) findViewById(R.id.stickerView);
        toolIcon1 = (ImageView) findViewById(R.id.toolIcon1);
        toolIcon2 = (ImageView) findViewById(R.id.toolIcon2);
        toolIcon3 = (ImageView) findViewById(R.id.toolIcon3);
        toolIcon4 = (ImageView) findViewById(R.id.toolIcon4);
        toolIcon5 = (ImageView) findViewById(R.id.toolIcon5);
        toolIcon6 = (ImageView) findViewById(R.id.toolIcon6);
        tabGallery = (LinearLayout) findViewById(R.id.tabGallery);
        tabSave = (LinearLayout) findViewById(R.id.tabSave);
        tabText = (LinearLayout) findViewById(R.id.tabText);
        tabFilters = (LinearLayout) findViewById(R.id.tabFilters);
        tabStickers = (LinearLayout) findViewById(R.id.tabStickers);
        tabCamera = (LinearLayout) findViewById(R.id.tabCamera);
        tabEffects = (LinearLayout) findViewById(R.id.tabEffects);
        clearButton = (ImageView) findViewById(R.id.clearButton);
        filterList = (RecyclerView) findViewById(R.id.filterList);
        // All seven tabs start in the normal colour.
        tabGallery.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        tabFilters.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        tabEffects.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        tabText.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        tabStickers.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        tabSave.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        tabCamera.setBackgroundColor(getResources().getColor(R.color.tabNormal));
        this.imageTarget = (ImageView) findViewById(R.id.imageTarget);
        this.overlayLayout = (RelativeLayout) findViewById(R.id.overlayLayout);
        this.imageLoading.setVisibility(View.GONE);
        // Shows the intent's "image" path in imageTarget. The spinner has just been hidden, so the
        // listener's hide calls change nothing on this first load.
        Glide.with(this).load(this.imagePath).listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {

                imageLoading.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return handleReady((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            public boolean handleReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                imageLoading.setVisibility(View.GONE);
                return false;
            }

        }).into(this.imageTarget);
        // Starts the save. Open panels are closed first; the save runs only when selectedUri is
        // set. If a panel was open but no photo is chosen, control falls through to the check
        // below and the select-photo toast appears.
        this.tabEffects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabSelected));
                if (filterList.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.GONE);
                    filterList.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    if (selectedUri != null) {
                        saveImageAsync();
                        return;
                    }
                }

                if (selectedUri != null) {
                    saveImageAsync();
                } else {
                    Toast.makeText(baseActivity, baseActivity.getResources().getString(R.string.selectPhoto), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // setImageResource(0) empties frameOverlay, taking the chosen frame off the picture.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleFrameEdit.this.frameOverlay.setImageResource(0);
            }
        });
        // Unlocks the sticker view, closes both panels, resets every tab colour and opens the
        // full-screen sticker dialog.
        this.tabStickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleFrameEdit.this.stickerView.setLooked(false);
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.filterList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);

                SingleFrameEdit.this.tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                showStickerDialog();
            }
        });
        // Same launch as the gallery tab. The picker allows up to five images with multi-select,
        // shows folders, turns off camera, video and GIF items, and returns under request code
        // 532.
        this.pickMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.filterList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.waitingForText = false;
                SingleFrameEdit.this.stickerView.setLooked(false);

                MediaPickerBuilder.newInstance()
                        .setMode(1)
                        .setSelectedUris(selectedMedia)
                        .setTheme(R.style.pickerTheme)
                        .setTitle("Please select media")
                        .setMaxCount(5)
                        .setMaxSize(10)
                        .setSpanCount(PickerSpan.FOLDER_SPAN, 3)
                        .setSpanCount(PickerSpan.DETAIL_SPAN, 4)
                        .setCameraEnabled(false)
                        .setFolderEnabled(true)
                        .setVideoEnabled(false)
                        .setGifEnabled(false)
                        .setImageEnabled(true)
                        .setMultiSelect(true)
                        .setToolbarColor(Color.WHITE)
                        .startForResult(SingleFrameEdit.this, 532);
                // The picker runs as a separate activity, so these lines run at once, before any
                // result comes back.
                SingleFrameEdit.this.stickerView.clearSelection();
                tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabSelected));
                tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
            }
        });
        // Launches the same picker as pickMediaLayout, with the current selection preselected.
        this.tabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.filterList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.waitingForText = false;
                SingleFrameEdit.this.stickerView.setLooked(false);
                MediaPickerBuilder.newInstance()
                        .setMode(1)
                        .setSelectedUris(selectedMedia)
                        .setTheme(R.style.pickerTheme)
                        .setTitle("Please select media")
                        .setMaxCount(5)
                        .setMaxSize(10)
                        .setSpanCount(PickerSpan.FOLDER_SPAN, 3)
                        .setSpanCount(PickerSpan.DETAIL_SPAN, 4)
                        .setCameraEnabled(false)
                        .setFolderEnabled(true)
                        .setVideoEnabled(false)
                        .setGifEnabled(false)
                        .setImageEnabled(true)
                        .setMultiSelect(true)
                        .setToolbarColor(Color.WHITE)
                        .startForResult(SingleFrameEdit.this, 532);
                SingleFrameEdit.this.stickerView.clearSelection();
                SingleFrameEdit.this.tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabSelected));
                SingleFrameEdit.this.tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
            }
        });
        // Toggles the frame list. Closing sets it INVISIBLE rather than GONE and highlights this
        // tab; opening shows the list with the clear button and leaves every listed tab normal.
        this.tabFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.waitingForText = false;
                if (SingleFrameEdit.this.filterList.getVisibility() == View.VISIBLE) {
                    SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                    SingleFrameEdit.this.filterList.setVisibility(View.INVISIBLE);
                    SingleFrameEdit.this.tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabSelected));
                    SingleFrameEdit.this.tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                } else {
                    SingleFrameEdit.this.filterList.setVisibility(View.VISIBLE);
                    SingleFrameEdit.this.clearButton.setVisibility(View.VISIBLE);
                    SingleFrameEdit.this.tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                }
                SingleFrameEdit.this.stickerView.clearSelection();
            }
        });
        // Locks the sticker view and toggles filterGallery. Opening the gallery also calls
        // loadPhoto with selectedUri, so photoView goes back to the freshly decoded photo and the
        // filter manager gets it as its source, replacing any filter result shown before.
        this.tabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleFrameEdit.this.filterList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.stickerView.setLooked(true);
                SingleFrameEdit.this.lookedFlag = true;
                if (SingleFrameEdit.this.filterGallery.getVisibility() == View.VISIBLE) {
                    SingleFrameEdit.this.filterGallery.setVisibility(View.INVISIBLE);
                    tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabSelected));
                    tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                } else {
                    tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                    SingleFrameEdit.this.filterGallery.setVisibility(View.VISIBLE);
                    SingleFrameEdit.this.loadPhoto(SingleFrameEdit.this.selectedUri);
                }
                SingleFrameEdit.this.stickerView.clearSelection();
            }
        });
        // Highlights this tab, closes both panels, unlocks and deselects stickers, then opens
        // SingleFrames with key "1"; the pick comes back to the frameRequestCode branch of
        // onActivityResult.
        this.tabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabSelected));
                tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.filterList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.waitingForText = false;
                SingleFrameEdit.this.stickerView.setLooked(false);
                SingleFrameEdit.this.stickerView.clearSelection();
                Intent intent = new Intent(SingleFrameEdit.this, SingleFrames.class);
                intent.putExtra("key", "1");
                startActivityForResult(intent, frameRequestCode);
            }
        });


        // waitingForText is set before TextActivity starts, so the onResume after it returns knows
        // to pick up the text bytes.
        this.tabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleFrameEdit.this.waitingForText = true;
                SingleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                SingleFrameEdit.this.filterList.setVisibility(View.GONE);
                SingleFrameEdit.this.clearButton.setVisibility(View.GONE);
                SingleFrameEdit.this.stickerView.setLooked(false);
                Intent intent = new Intent(SingleFrameEdit.this, TextActivity.class);
                startActivity(intent);
                SingleFrameEdit.this.tabGallery.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabFilters.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabSave.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabStickers.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabText.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabSelected));
                SingleFrameEdit.this.tabCamera.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
                SingleFrameEdit.this.tabEffects.setBackgroundColor(SingleFrameEdit.this.getResources().getColor(R.color.tabNormal));
            }
        });
        // The sticker view starts locked; opening the sticker dialog, the picker or the text
        // editor unlocks it.
        this.stickerView.setLooked(true);
        // Screen size kept in screenWidth and screenHeight.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenHeight = displaymetrics.heightPixels;
        this.screenWidth = displaymetrics.widthPixels;
        // The filter gallery is filled from GalleryAdapter; a tap goes through galleryItemClick to
        // onFilterSelected, and it starts hidden until tabSave opens it.
        this.filterGallery = (Gallery) findViewById(R.id.filterGallery);
        this.filterGallery.setAdapter(new GalleryAdapter(this));
        this.filterGallery.setOnItemClickListener(this.galleryItemClick);
        this.filterGallery.setVisibility(View.GONE);
        this.selectedIndex = 0;
        // Forces a measure and layout at the frame's unconstrained size and builds its drawing
        // cache, which getViewBitmap copies when saving.
        this.canvasFrame.setDrawingCacheEnabled(true);
        this.canvasFrame.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.canvasFrame.layout(0, 0, this.canvasFrame.getMeasuredWidth(), this.canvasFrame.getMeasuredHeight());
        this.canvasFrame.buildDrawingCache(true);
        // selectedUri is still null here on a fresh start; whatever the resolver throws is caught
        // and printed inside loadPhoto.
        loadPhoto(this.selectedUri);
        // From here on, touches on the photo go to onTouch.
        this.photoView.setOnTouchListener(this);
        setupFilterList();
    }

    /**
     * Marks the activity paused when it is destroyed, the same flag onPause and onStop set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.paused = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    /**
     * Grid adapter over the Sticker list parsed in loadStickers; a tap adds that sticker's full
     * image to the canvas.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList items;

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public StickerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.itemImage);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((StickerViewHolder) holder, position);
        }


        /**
         * Shows the thumbnail from sticker.image. The click loads the same image as a bitmap
         * through loadSticker and closes the dialog straight away, so the sticker appears once
         * Glide delivers it.
         */
        public void bindViewHolder(final StickerViewHolder holder, int position) {
            final Sticker sticker = (Sticker) this.items.get(position);
            Glide.with(this.context).load(sticker.image).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingleFrameEdit.this.loadSticker(sticker.image);
                    SingleFrameEdit.this.stickerDialog.dismiss();
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows come from stickerItemLayout, attached to the parent only by the RecyclerView
            // itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stickerItemLayout, parent, false);
            return new StickerViewHolder(itemView);
        }

        public StickerAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }
    }

    /**
     * Loads the image as a bitmap and adds it as a new sticker. Adding one marks the work unsaved
     * and unlocks the sticker view; onLoadCleared has nothing to release.
     */
    private void loadSticker(String imageUrl) {
        Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showBitmap((Bitmap) resource, transition);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {

            }


            public void showBitmap(Bitmap bitmap, Transition transition) {
                SingleFrameEdit.this.loadedBitmap = bitmap;
                SingleFrameEdit.this.stickerView.addSticker(SingleFrameEdit.this.loadedBitmap);
                SingleFrameEdit.this.imageSaved = false;
                SingleFrameEdit.this.stickerView.setLooked(false);
            }
        });
    }

    // One finger drags the photo; a second finger scales and rotates it.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // setScaleType(MATRIX) is reapplied on every touch so the image matrix set at the end
        // takes effect.
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The mask keeps only the action code, dropping the pointer index in the upper bits, so
        // any finger's down or up maps onto the same cases.
        switch (event.getAction() & 0xFF) {
            case 0:
                // First finger down: the current matrix and touch point become the base that moves
                // are measured from.
                this.savedMatrix.set(this.imageMatrix);
                this.startPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                break;
            // A finger lifting while another stays down ends the gesture; the remaining finger
            // does not drag until a new first-finger down.
            case 6:
                this.touchMode = 0;
                break;
            // Second finger down: records the spacing, the midpoint and the angle between both
            // fingers so moves can be measured against them.
            case 5:
                this.initialDistance = computeSpacing(event);
                this.savedMatrix.set(this.imageMatrix);
                computeMidPoint(this.midPoint, event);
                this.touchMode = 2;
                // Stored as x0, x1, y0, y1; the array is never read as coordinates, and being
                // non-null is what allows the rotation step below.
                this.pointerCoords = new float[4];
                this.pointerCoords[0] = event.getX(0);
                this.pointerCoords[1] = event.getX(1);
                this.pointerCoords[2] = event.getY(0);
                this.pointerCoords[3] = event.getY(1);

                this.startAngle = computeAngle(event);
                break;
            // A move always starts again from savedMatrix, so every drag, scale and rotation is
            // relative to where the gesture began rather than cumulative per event.
            case 2:
                if (this.touchMode == 1) {
                    this.imageMatrix.set(this.savedMatrix);
                    // Drag: a finger that moved 30 px right and 10 px up translates the image by
                    // (30, -10) from its saved position.
                    this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                } else if ((this.touchMode == 2) && (event.getPointerCount() == 2)) {
                    float spacing = computeSpacing(event);
                    this.imageMatrix.set(this.savedMatrix);
                    // Spacing at or below 10 px skips scaling. Otherwise, 200 px at the start and
                    // 300 px now gives a factor of 1.5 about the midpoint captured at the
                    // second-finger down.
                    if (spacing > 10.0F) {
                        float newScale = spacing / this.initialDistance;
                        this.imageMatrix.postScale(newScale, newScale, this.midPoint.x, this.midPoint.y);
                    }
                    if (this.pointerCoords != null) {
                        this.currentAngle = computeAngle(event);
                        // Rotation is the angle change since the second finger went down, about
                        // the view's centre rather than the finger midpoint: starting at -45
                        // degrees and now at 0 turns the image 45 degrees.
                        float rotation = this.currentAngle - this.startAngle;
                        this.imageMatrix.postRotate(rotation, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                    }
                }
                break;
            default:
                break;
        }
        // The matrix is applied after every event, and returning true keeps the move events coming
        // to this view.
        imageView.setImageMatrix(this.imageMatrix);
        return true;
    }

    /**
     * The decoded bitmap becomes a new sticker and the work is marked unsaved; onResume calls this
     * only with non-null bytes.
     */
    private void addTextSticker(byte[] imageBytes) {
        System.gc();
        this.decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        this.stickerView.addSticker(this.decodedBitmap);
        this.imageSaved = false;
    }

    /**
     * Clears the list when the answer arrives, so the grid shows only one category. A
     * response with status 1 must carry a "result" array whose entries each have id, image and
     * title. A new adapter is built for every response.
     */
    private void loadStickers(int categoryId) {
        this.loadingBar.setVisibility(View.VISIBLE);

        // Each call builds its own request queue over Global.httpStack.
        RequestQueue queue = Volley.newRequestQueue(this, Global.httpStack());

        String url = "http://content.example/birthdayframes/api/app_sticker_add/?stickers_cat_id=" + categoryId;
        Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        // Only status 1 fills the grid; any other status just hides the loading
                        // bar without a message.
                        if (jsonObject.getInt("status") == 1) {
                            SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                            JSONArray jSONArray = jsonObject.getJSONArray("result");
                            // The list is cleared before parsing; if an entry fails mid-loop, the
                            // stickers read so far stay in the list, the catch below shows a
                            // toast, and no new adapter is set.
                            SingleFrameEdit.this.stickers.clear();
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject jSONObject = jSONArray.getJSONObject(i);
                                Sticker sticker = new Sticker();
                                sticker.id = jSONObject.getInt("id");
                                sticker.image = jSONObject.getString("image");
                                sticker.title = jSONObject.getString("title");
                                SingleFrameEdit.this.stickers.add(sticker);
                            }
                            SingleFrameEdit.this.stickerList.setHasFixedSize(true);
                            SingleFrameEdit.this.stickerList.setLayoutManager(new GridLayoutManager(SingleFrameEdit.this, 3));
                            StickerAdapter stickerAdapter = new StickerAdapter(SingleFrameEdit.this, SingleFrameEdit.this.stickers);
                            SingleFrameEdit.this.stickerList.setAdapter(stickerAdapter);
                            stickerAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Reached when status is not 1.
                        SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
            }
        });
        // Each attempt waits up to 50 000 ms. retry raises the counter and lets attempts one to
        // ten through; the eleventh failure is rethrown, so a request makes at most eleven
        // attempts before the error listener hides the bar.
        request.setRetryPolicy(new RetryPolicy() {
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
            public void retry(VolleyError volleyError) throws VolleyError {
                if (++retries > 10) {
                    throw volleyError;
                }
            }
        });
        queue.add(request);
        // Clears this queue's cache once the request has been queued.
        queue.getCache().clear();
    }

    /**
     * Fills the category row of the sticker dialog; the first category's stickers then load when
     * CategoryAdapter binds its selected row.
     */
    private void loadCategories() {
        this.loadingBar.setVisibility(View.VISIBLE);

        RequestQueue queue = Volley.newRequestQueue(this, Global.httpStack());

        String url = "http://content.example/birthdayframes/api/app_stickers_categories";
        // Emptied before the request is sent, so each opening of the sticker dialog starts from an
        // empty category list.
        categories.clear();
        Request request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        // Status 1 builds the horizontal category list from the id, title and
                        // image of each entry; other statuses just hide the bar.
                        if (jsonObject.getInt("status") == 1) {
                            SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                            JSONArray jSONArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject jSONObject = jSONArray.getJSONObject(i);
                                Category category = new Category();
                                category.id = jSONObject.getInt("id");
                                category.title = jSONObject.getString("title");
                                category.image = jSONObject.getString("image");
                                SingleFrameEdit.this.categories.add(category);
                            }
                            SingleFrameEdit.this.stickerCategoryList.setHasFixedSize(true);
                            // Orientation 0 is horizontal, unreversed.
                            SingleFrameEdit.this.stickerCategoryList.setLayoutManager(new LinearLayoutManager(SingleFrameEdit.this, 0, false));
                            CategoryAdapter categoryAdapter = new CategoryAdapter(SingleFrameEdit.this, SingleFrameEdit.this.categories);
                            SingleFrameEdit.this.stickerCategoryList.setAdapter(categoryAdapter);
                            categoryAdapter.notifyDataSetChanged();
                            return;
                        }
                        SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                        Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e2.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SingleFrameEdit.this.loadingBar.setVisibility(View.GONE);
            }
        }) {
            // Sends an empty parameter map and a form-urlencoded Content-Type header with this
            // request.
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Same policy as in loadStickers: 50 000 ms per attempt and at most eleven attempts in
        // all.
        request.setRetryPolicy(new RetryPolicy() {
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
            public void retry(VolleyError volleyError) throws VolleyError {
                if (++retries > 10) {
                    throw volleyError;
                }
            }
        });
        queue.add(request);
        queue.getCache().clear();
    }

    /**
     * Category row adapter; exactly one position carries the checkmark, and binding that row
     * fetches its stickers.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList items;
        /**
         * Starts at 0, so the first category is marked and its stickers load as soon as the row is
         * bound.
         */
        int selectedPosition = 0;

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private LinearLayout container;
            private TextView titleView;
            private View checkmark;

            public CategoryViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.itemImage);
                this.titleView = view.findViewById(R.id.titleView);
                this.container = view.findViewById(R.id.categoryContainer);
                this.checkmark = view.findViewById(R.id.checkmark);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((CategoryViewHolder) holder, position);
        }

        public CategoryAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        /**
         * Binds image and title. Binding the selected row calls loadStickers, so every rebind of
         * that row, such as the full rebind after a click, sends a new stickers request.
         */
        public void bindViewHolder(final CategoryViewHolder holder, final int position) {
            final Category category = (Category) this.items.get(position);
            Glide.with(this.context).load(category.image).into(holder.imageView);
            holder.titleView.setText(category.title);
            if (this.selectedPosition == position) {
                SingleFrameEdit.this.loadStickers(category.id);
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.GONE);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds all rows, moving the checkmark and starting
                    // loadStickers for the newly selected category.
                    CategoryAdapter.this.selectedPosition = position;
                    CategoryAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoryItemLayout, parent, false);
            return new CategoryViewHolder(itemView);
        }
    }

    /**
     * Returns false as soon as one permission is not PERMISSION_GRANTED; a null context, a null
     * array or an empty array yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (!(context == null || permissions == null)) {
            for (String strPermission : permissions) {
                if (ContextCompat.checkSelfPermission(context, strPermission) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps a second reference to the photoView view under the name backgroundImage.
     */
    private void bindViews() {
        this.backgroundImage = (ImageView) findViewById(R.id.photoView);
    }

    /**
     * When no Bundle was retained (after a relaunch the retained object is androidx's own), the bitmap
     * from the filter manager's getFirstSource() is shown. loadPhoto replaces it right afterwards.
     */
    private void restoreState() {
        Object savedState = getLastNonConfigurationInstance();
        if (!(savedState instanceof Bundle)) {
            this.photoView.setImageBitmap(this.filterManager.getFirstSource());
        } else {
            restoreSavedState(savedState);
        }
    }

    /**
     * Expects a Bundle with BITMAP, IS_RUNNING and SELECTED_FILTER_POSITION. BITMAP equal to 1
     * selects getFirstFiltered(), any other value getFirstSource(). A running job re-registers this activity as its listener.
     */
    private void restoreSavedState(Object savedState) {
        Bundle bundle = (Bundle) savedState;
        int bitmapState = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        if (bitmapState == 1) {
            this.photoView.setImageBitmap(this.filterManager.getFirstFiltered());
        } else {
            this.photoView.setImageBitmap(this.filterManager.getFirstSource());
        }
        // The saved filter position is shown again as the gallery's selection.
        this.filterGallery.setSelection(filterPosition);
        if (isRunning) {
            // onFilterStarted does nothing here; re-registering the callback lets a job still
            // running deliver its result to onImagesChanged.
            onFilterStarted();
            this.filterManager.setCallback(this);
        }
    }

    /**
     * Builds a plain ad request and sizes the banner adaptively to the screen width before loading
     * it.
     */
    private void setupAds() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdSize adSize = getAdSize();
        this.adBanner.setAdSize(adSize);
        this.adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Load failures are passed to the base listener only; the banner stays empty.
                super.onAdFailedToLoad(error);
            }
        });
        this.adBanner.loadAd(adRequest);
    }

    /**
     * Decodes the uri in two passes, bounds first and then pixels, to keep the bitmap near screen
     * size, and then shows it and makes it the filter source.
     */
    public void loadPhoto(Uri uri) {
        AssetFileDescriptor descriptor = null;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int targetHeight = metrics.heightPixels;
        try {
            // Opens a read-only descriptor through the content resolver; the finally block closes
            // it whether decoding worked or not.
            descriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // Downsampling starts only when the pixel count exceeds the screen's. A 4000x3000
            // photo on a 1080x2160 screen has 12 000 000 pixels against 2 332 800; it is wider
            // than tall, so inSampleSize = round(4000 / 1080) = 4. A 3000x4000 photo uses height:
            // round(4000 / 2160) = 2.
            if (width * height > screenWidth * targetHeight) {
                if (width > height) {
                    options.inSampleSize = Math.round(((float) width) / ((float) screenWidth));
                } else {
                    options.inSampleSize = Math.round(((float) height) / ((float) targetHeight));
                }
            }
            // The second pass decodes the pixels with the same options, now carrying the sample
            // size.
            options.inJustDecodeBounds = false;
            currentBitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            // The shared filterengine.FilterManager instance must receive the bitmap and be stored in filterManager
            // before restoreState runs, because restoreState reads filterManager. Moving these
            // lines below restoreState would leave it null on the first load.
            filterengine.FilterManager.getInstance().setFirstSource(currentBitmap);
            this.filterManager = filterengine.FilterManager.getInstance();
            restoreState();
            // Set after restoreState, so photoView always ends with the newly decoded bitmap,
            // whatever restoreState showed for a moment.
            this.photoView.setImageBitmap(currentBitmap);

        } catch (IllegalArgumentException e) {
            // Any failure while opening or decoding is printed, and photoView, currentBitmap and
            // the filter manager keep what they had.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The banner width is given in dp: 1080 px at density 2.625 gives 411.43, which the int cast
     * makes 411.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = (float) outMetrics.widthPixels;
        float density = outMetrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / density));
    }

    /**
     * The seven frame drawables, in order, fill the horizontal frame list; their resource ids are
     * the items of FilterAdapter.
     */
    private void setupFilterList() {
        ArrayList<Integer> items = new ArrayList<>();
        items.add(R.drawable.frame1);
        items.add(R.drawable.frame2);
        items.add(R.drawable.frame3);
        items.add(R.drawable.frame4);
        items.add(R.drawable.frame5);
        items.add(R.drawable.frame6);
        items.add(R.drawable.frame7);
        FilterAdapter filterAdapter = new FilterAdapter(this, items);
        this.filterList.setHasFixedSize(true);
        this.filterList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.filterList.setAdapter(filterAdapter);
    }

    /**
     * Adapter over drawable resource ids; despite its name it shows frames, and a tap lays the
     * frame over the photo.
     */
    public class FilterAdapter extends RecyclerView.Adapter {
        ArrayList items;
        Context context;

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((FilterViewHolder) holder, position);
        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public FilterViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.filterImage);
            }
        }

        public FilterAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        public void bindViewHolder(final FilterViewHolder holder, final int position) {
            // The thumbnail is loaded as a bitmap and set by hand through a CustomTarget rather
            // than by loading straight into the view.
            Glide.with(SingleFrameEdit.this).asBitmap().load((Integer) this.items.get(position)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showBitmap((Bitmap) resource, transition);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {

                }


                public void showBitmap(Bitmap bitmap, Transition transition) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            });
            // The click captures the bound position and loads that drawable again when tapped.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap loads the same drawable again as a full bitmap and places it in
                    // frameOverlay. The clear button empties it.
                    Glide.with(SingleFrameEdit.this).asBitmap().load((Integer) FilterAdapter.this.items.get(position)).into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showBitmap((Bitmap) resource, transition);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }



                        public void showBitmap(Bitmap bitmap, Transition transition) {
                            SingleFrameEdit.this.frameOverlay.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows come from filterItemLayout; the image view inside it is looked up in
            // FilterViewHolder.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filterItemLayout, parent, false);
            return new FilterViewHolder(itemView);
        }
    }

    /**
     * Distance between the first two pointers: fingers at (0, 0) and (3, 4) give 5.
     */
    private float computeSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Writes into the caller's PointF; onTouch passes midPoint as the pivot for scaling.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees: pointer 0 at (100, 0) and pointer
     * 1 at (0, 100) give atan2(-100, 100), that is -45.
     */
    private float computeAngle(MotionEvent event) {
        double delta_x = (double) (event.getX(0) - event.getX(1));
        double delta_y = (double) (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Copies the drawing cache into a new bitmap, then draws the view onto that copy, so the
     * result shows the view's current state at the cache's size.
     */
    public static Bitmap getViewBitmap(View canvasFrame) {
        Bitmap bitmap= Bitmap.createBitmap(canvasFrame.getDrawingCache());
        Canvas canvas = new Canvas(bitmap);
        canvasFrame.draw(canvas);
        return bitmap;
    }

    /**
     * Required by filterengine.FilterCallback; nothing happens here when processing starts.
     */
    @Override
    public void onFilterStarted() {
    }

    /**
     * Only the first bitmap is shown; invalidate asks for photoView to be redrawn.
     */
    @Override
    public void onImagesChanged(Bitmap firstBitmap, Bitmap secondBitmap) {
        this.photoView.setImageBitmap(firstBitmap);
        this.photoView.invalidate();
    }

    /**
     * The filterGallery position is used directly as the index into filterengine.FilterRegistry.filters.
     */
    private FilterItem getFilterItem(int position) {
        // The registry list itself raises the error if position is outside its size.
        return filterengine.FilterRegistry.filters.get(position);
    }

    /**
     * The activity is registered as listener before the item is submitted, so the processed bitmap
     * arrives in onImagesChanged().
     */
    private void onFilterSelected(int position) {
        // Goes through the FilterManager singleton, the same object loadPhoto stores in
        // filterManager and gives its source bitmap.
        FilterItem item = getFilterItem(position);
        filterengine.FilterManager.getInstance().setCallback(this);
        filterengine.FilterManager.getInstance().applyFilter(item);
    }

    /**
     * The capture and the progress dialog are made in onPreExecute on the UI thread. The write runs
     * in doInBackground, and the result handling runs in onPostExecute back on the UI thread.
     */
    private void saveImageAsync() {
        // Clears the sticker selection before the capture in onPreExecute, so no sticker is
        // selected when the canvas is captured.
        this.stickerView.clearSelection();
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;
            Bitmap captured = null;

            @Override
            protected Void doInBackground(Void... voidArr) {
                try {
                    albumName = SingleFrameEdit.this.getString(R.string.albumName);
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String fileName = "camerafile" + timeStamp.toString();
                    SingleFrameEdit SingleSave;
                    if (albumName == null || (!albumName.isEmpty())) {
                        SingleSave = SingleFrameEdit.this;
                        savedPath = BitmapSaver.saveImage(SingleSave, captured, fileName, "Birthday Single Frames");
                    } else {
                        SingleSave = SingleFrameEdit.this;
                        savedPath = BitmapSaver.saveImage(SingleSave, captured, fileName, "Birthday Single Frames");
                    }
                } catch (Exception e) {
                    savedPath = null;
                    e.printStackTrace();
                    SingleFrameEdit.this.finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (savedPath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(SingleFrameEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageSaved = true;
                progressDialog.dismiss();
                Toast.makeText(SingleFrameEdit.this, SingleFrameEdit.this.getResources().getString(R.string.savedMessage), Toast.LENGTH_SHORT).show();
                SharedPreferences shared = getSharedPreferences("Rate_Preferences1", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = shared.edit();
                // Counts successful saves. apply updates the in-memory values at once, so the
                // reads just below already see the new count.
                int frequency = shared.getInt("saved_frequency", 0);
                frequency++;
                editor1.putInt("saved_frequency", frequency);
                editor1.apply();

                if (shared.getInt("saved_frequency", 0) > 6) {
                    // From the seventh save on, rate_status is "1" in the same file.
                    shared = getSharedPreferences("Rate_Preferences1", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    String Key = "1";
                    editor.putString("rate_status", Key);
                    editor.apply();
                }

                // On the third and sixth save, a rate_status still "0" shows the rate dialog in
                // place of the full-screen view; any other count, or any other status, opens
                // FullScreenActivity with the saved path and key "1". From the seventh save on,
                // the count never matches again.
                if (shared.getInt("saved_frequency", 0) == 3 || shared.getInt("saved_frequency", 0) == 6) {
                    if (shared.getString("rate_status", "0").equals("0")) {
                        showRateDialog();
                    } else {
                        Intent intent = new Intent(SingleFrameEdit.this, FullScreenActivity.class);
                        intent.putExtra("image", savedPath);
                        intent.putExtra("key", "1");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(SingleFrameEdit.this, FullScreenActivity.class);
                    intent.putExtra("image", savedPath);
                    intent.putExtra("key", "1");
                    startActivity(intent);
                }
            }

            @Override
            protected void onPreExecute() {
                captured = getViewBitmap(canvasFrame);
                progressDialog = ProgressDialog.show(SingleFrameEdit.this, getResources().getString(R.string.savingTitle), SingleFrameEdit.this.getResources().getString(R.string.savingMessage));
            }
        }.execute(new Void[0]);
    }

    /**
     * Only exitState 2 finishes; every shown caller sets it to 2 first.
     */
    private void finishIfExit() {
        if (this.exitState == 2) {
            finish();
        }
    }

    /**
     * Builds Pictures/<albumName>/Single Frame from the DIRECTORY_PICTURES constant and creates
     * any missing folders with mkdirs.
     */
    public void createSaveDir() {
        File file = new File(Environment.DIRECTORY_PICTURES + File.separator + getResources().getString(R.string.albumName) + File.separator + "Single Frame");
        this.saveDir = file;
        file.mkdirs();
    }

    /**
     * A non-cancelable dialog whose layout also holds a native ad loaded through Global. Confirm
     * dismisses and finishes; cancel only dismisses.
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.exitDialogLayout, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        FrameLayout adContainer = dialogView.findViewById(R.id.dialogAdContainer);
        ((Global) getApplication()).loadNativeAd(this, adContainer);
        TextView titleText = dialogView.findViewById(R.id.titleView);
        TextView messageText = dialogView.findViewById(R.id.messageView);
        TextView noBtn = dialogView.findViewById(R.id.cancelView);
        TextView yesBtn = dialogView.findViewById(R.id.exitView);
        titleText.setText(getResources().getString(R.string.exitTitle));
        messageText.setText(getResources().getString(R.string.exitMessage));
        noBtn.setText(getResources().getString(R.string.exitCancel));
        yesBtn.setText(getResources().getString(R.string.exitConfirm));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SingleFrameEdit.this.finish();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable; in this code only the rate button's listener dismisses it.
     */
    private void showRateDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rateDialogLayout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) dialogView.findViewById(R.id.rateButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String appPackageName = SingleFrameEdit.this.getApplicationContext().getPackageName();
                try {
                    // Opens the store app page by its market uri; when no activity handles it, the
                    // web store page for the same package opens instead.
                    SingleFrameEdit.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    SingleFrameEdit.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        dialog.show();
    }

    /**
     * A full-screen dialog; its category list, sticker grid and loading bar are looked up before
     * loadCategories, which needs them.
     */
    private void showStickerDialog() {
        this.stickerDialog = new Dialog(this, R.style.fullScreenDialog);
        this.stickerDialog.setContentView(R.layout.stickerDialogLayout);
        WindowManager.LayoutParams attributes = this.stickerDialog.getWindow().getAttributes();
        // -1 by -1 is MATCH_PARENT in both directions; the attributes read beforehand are set back
        // onto the window.
        this.stickerDialog.getWindow().setLayout(-1, -1);
        this.stickerDialog.getWindow().setAttributes(attributes);
        ImageView backButton = this.stickerDialog.findViewById(R.id.backButton);
        this.stickerCategoryList = this.stickerDialog.findViewById(R.id.categoryList);
        this.stickerList = this.stickerDialog.findViewById(R.id.stickerList);
        this.loadingBar = this.stickerDialog.findViewById(R.id.loadingBar);
        loadCategories();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleFrameEdit.this.stickerDialog.dismiss();
            }
        });
        this.stickerDialog.show();
    }

    /**
     * Only the first grant result is checked: if it is PERMISSION_GRANTED nothing happens, even
     * when the camera was refused. An empty result or a refused first permission shows a
     * non-cancelable dialog that can open this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                    break;
                }
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.permissionTitle)).setMessage(getResources().getString(R.string.permissionMessage)).setPositiveButton(getResources().getString(R.string.openSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", SingleFrameEdit.this.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SingleFrameEdit.this.startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).create().show();
        }
    }

    /**
     * Restores the camera uri saved by onSaveInstanceState, parsing the stored string back into a
     * Uri.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImageUri")) {
            this.cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * waitingForText is set by the text tab. If the application reports the text canceled, only
     * that flag is reset and the method returns with waitingForText still true. The text bytes are
     * then read on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        if (this.waitingForText) {
            if (this.app.isTextCanceled()) {
                this.app.setTextCanceled(false);
                return;
            }
            // Unlocks stickers before adding text; when Global holds no bytes, none is added but
            // waitingForText is still cleared.
            this.stickerView.setLooked(false);
            this.imageBytes = this.app.getImageBytes();
            if (this.imageBytes != null) {
                addTextSticker(this.imageBytes);
            }
            this.waitingForText = false;
        }
    }

    /**
     * Only a non-null camera uri is written, under the same key onRestoreInstanceState checks.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.cameraImageUri != null) {
            outState.putString("cameraImageUri", this.cameraImageUri.toString());
        }
    }

    /**
     * Sets the paused flag again after onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.paused = true;
    }

    /**
     * The overlay view, which holds the chosen frame above the photo.
     */
    ImageView frameOverlay;
    /**
     * The main photo; loadPhoto, filter results and touch transforms all act on it.
     */
    ImageView photoView;
    /**
     * The FilterManager singleton, stored on each successful loadPhoto; restoreState and
     * restoreSavedState read it.
     */
    private filterengine.FilterManager filterManager = null;
    FrameLayout canvasFrame;
    /**
     * The last sticker bitmap Glide delivered through loadSticker.
     */
    Bitmap loadedBitmap;
    /**
     * Filled by loadCategories and read by CategoryAdapter at bind time.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Cleared and refilled by each successful loadStickers response; StickerAdapter reads it.
     */
    ArrayList<Sticker> stickers = new ArrayList<>();
    /**
     * Null until the first two-finger gesture; onTouch needs it non-null to rotate.
     */
    float[] pointerCoords = null;
    /**
     * Set true by tabSave and never read in this class.
     */
    Boolean lookedFlag;
    PointF midPoint;
    /**
     * The matrix applied to photoView; savedMatrix is its snapshot from when the current gesture
     * started.
     */
    Matrix imageMatrix;
    Matrix savedMatrix;
    PointF startPoint;
    /**
     * True from the text tab tap until onResume consumes the text bytes.
     */
    boolean waitingForText;
    /**
     * Angle in degrees at the second-finger down; currentAngle holds the latest move's angle.
     */
    float startAngle = 0;
    float currentAngle = 0;
    int permissionRequestCode;
    String[] storagePermissions;
    String[] mediaPermissions;
    int maxAlpha;
    int touchMode;
    float initialDistance;
    /**
     * Their values 1, 2 and 3 sit next to the literal values onTouch stores in touchMode.
     */
    final int modeDrag;
    final int modeZoom;
    final int modeRotate;
    Context appContext;
    Boolean imageSaved;
    /**
     * Path returned by BitmapSaver for the latest save, null on failure; it becomes the "image"
     * extra for FullScreenActivity.
     */
    String savedPath;
    /**
     * 2 means leave now; finishIfExit checks it.
     */
    int exitState;
    private int frameRequestCode;
    private ArrayList<Uri> selectedMedia;
    /**
     * Set to 0 in onCreate.
     */
    private int selectedIndex;
    ImageView toolIcon1;
    ImageView toolIcon2;
    ImageView toolIcon3;
    ImageView toolIcon4;
    ImageView toolIcon5;
    ImageView toolIcon6;
    private AdapterView.OnItemClickListener galleryItemClick;
}
