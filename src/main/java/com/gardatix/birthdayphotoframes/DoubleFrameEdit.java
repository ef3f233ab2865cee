/*
 * Lets the user put two gallery photos into a double frame, move, zoom, rotate, filter and swap
 * each one, add stickers, and save the composed frame as an image. The media picker returns photo
 * URIs under request codes 532 and 533. loadFirstImage and loadSecondImage decode them,
 * downsampling large ones toward screen size, and each bitmap becomes both the top or bottom
 * view's image and the first or second source of the shared FilterManager. A filter chosen in the
 * gallery strip runs through FilterManager, and its results come back in onImagesChanged, where
 * they are cached per photo so the swap tab can exchange the slots under swapState. Stickers come
 * from a remote catalogue loaded with Volley, categories first and then the selected category's
 * stickers, while text stickers return from another activity through the Global application object
 * in onResume. Saving captures frameContainer from its drawing cache in an AsyncTask and is only
 * started once both photo URIs are set.
 */
package com.gardatix.birthdayphotoframes;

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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaopo.flying.sticker.StickerView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import filterengine.FilterCallback;
import filterengine.FilterManager;
import filterengine.FilterRegistry;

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
 * Acts as the FilterCallback for FilterManager, so filtered bitmaps for both slots are delivered
 * to onImagesChanged, and as the touch listener for both photo views, so one onTouch method
 * transforms whichever view is touched.
 */
public class DoubleFrameEdit extends AppCompatActivity implements FilterCallback, View.OnTouchListener {

    Global app;
    boolean isPremiumUser, isPaused;
    /**
     * Becomes TRUE only after a save that produced a path, and goes back to FALSE whenever an
     * image or text sticker is added. While TRUE, back and the toolbar's up button leave at once
     * instead of showing the exit dialog.
     */
    Boolean isSaved = Boolean.FALSE;
    File saveDir;
    String savedFilePath,
            saveFolderName;
    /**
     * exitAction must be 2 for exitIfNeeded to finish the activity, and every caller sets it just
     * before the call. permissionRequestCode (101) is the code onRequestPermissionsResult answers
     * to, and initialPosition is read from the launching intent's "position" extra.
     */
    int initialPosition,
            alpha = 255,
            exitAction = 0,
            touchMode = 0,
            permissionRequestCode = 101;

    /**
     * Finger spacing when the second pointer touched down, used as the divisor of the pinch scale.
     * It starts at 1.0 rather than 0 so a move before any pointer-down cannot divide by zero.
     */
    float startDistance = 1.0f;
    final int firstMode = 1,
            secondMode = 2,
            thirdMode = 3;

    /**
     * swapState 0 means the first photo is in the top slot and the second in the bottom slot, and
     * 1 means the two are exchanged. frameRequestCode (111) tags the frame picker launched from
     * the frame tab.
     */
    private int screenWidth,
            screenHeight,
            selectedIndex,
            swapState = 0,
            frameRequestCode = 111;

    AppCompatActivity activityContext;
    ImageView mainImage, firstToolIcon, secondToolIcon, thirdToolIcon, fourthToolIcon, fifthToolIcon, topImage, bottomImage;
    private ImageView previewImage;
    private LinearLayout pickMediaLayout,
            pickSecondMediaLayout;
    private ProgressBar loadingBar;

    FrameLayout frameContainer;
    TextView topLabel,
            bottomLabel;
    private LinearLayout swapTab,
            opacityTab,
            textTab,
            stickerTab,
            frameTab,
            galleryTab;

    private RecyclerView categoryList,
            stickerList;

    private ProgressBar progressBar;

    boolean isTextMode = false;
    Boolean isOpacityEnabled = Boolean.FALSE;

    Gallery filterGallery;
    private FilterManager imageManager;
    /**
     * Source URIs of the two photos, kept apart from whatever slot they currently show in.
     * Swapping, filtering reloads and saving all read them, and the swap and save paths need both
     * to be non-null.
     */
    private Uri firstImageUri = null, secondImageUri = null;
    Uri imageUri;
    private StickerView stickerView;
    Context appContext;
    Bitmap loadedStickerBitmap = null,
            decodedBitmap = null;
    /**
     * Latest filtered bitmap of the first and second photo, indexed by photo and not by slot (see
     * onImagesChanged). A null entry tells the swap tab to decode that photo again from its URI.
     */
    private Bitmap firstPreviewBitmap = null,
            secondPreviewBitmap = null;

    private ArrayList categoryItems = new ArrayList();
    private ArrayList stickerItems = new ArrayList();
    /**
     * URIs returned by the two media pickers. Each list is handed back to its picker as the
     * preselection and refilled from the picker's result.
     */
    private ArrayList selectedPhotos = new ArrayList();
    private ArrayList selectedSecondPhotos = new ArrayList();
    /**
     * Static and shared by both slots. Every decode and every set*Bitmap call overwrites it, so it
     * holds whichever bitmap was last handed to FilterManager.
     */
    public static Bitmap sourceBitmap;

    PointF startPoint = new PointF();

    SharedPreferences adPreferences;
    private Dialog stickerDialog;
    byte[] savedBytes;
    private String imagePath;
    PointF midPoint = new PointF();
    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * topMatrix starts as the same object that currentMatrix first points to, and bottomMatrix is
     * separate. onTouch points currentMatrix at the touched view's matrix, so each view keeps its
     * own transform between gestures while savedMatrix is shared as the gesture snapshot.
     */
    Matrix topMatrix = currentMatrix, bottomMatrix = new Matrix();
    private RelativeLayout bottomPanel;
    String[] storagePermissions, mediaPermissions;

    /**
     * Builds the two runtime permission sets requested in onCreate: storage plus camera below API
     * 33, and media-images plus camera from API 33 on.
     */
    public DoubleFrameEdit() {
        String[] storageList = new String[3];
        storageList[0] = "android.permission.READ_EXTERNAL_STORAGE";
        storageList[1] = "android.permission.WRITE_EXTERNAL_STORAGE";
        storageList[2] = "android.permission.CAMERA";
        storagePermissions = storageList;

        String[] mediaList = new String[2];
        mediaList[0] = "android.permission.READ_MEDIA_IMAGES";
        mediaList[1] = "android.permission.CAMERA";
        mediaPermissions = mediaList;
    }

    /**
     * Pads the root view by the system bar insets so content is not drawn under the status or
     * navigation bars. The insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * Copies the view's drawing cache into a new bitmap and draws the view onto that copy. It
     * depends on the drawing cache that onCreate enables and builds for frameContainer.
     */
    public static Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result of any request returns here, so earlier photos, URIs and
        // previews stay as they were.
        if (resultCode != RESULT_OK)
            return;
        // frameRequestCode (111) is the frame tab's request. The returned "image" extra is shown
        // in previewImage, and loadingBar stays up until Glide reports success or failure.
        if (requestCode == this.frameRequestCode) {
            if (resultCode == RESULT_OK) {
                this.loadingBar.setVisibility(View.VISIBLE);
                this.imagePath = data.getStringExtra("image");
                Glide.with(DoubleFrameEdit.this).load(this.imagePath).listener(
                        new RequestListener() {
                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                                DoubleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                return onLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                            }

                            public boolean onLoaded(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                DoubleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(this.previewImage);
            }
        } else if (requestCode == 532) {
            if (resultCode == RESULT_OK) {
                // The picker is set to allow up to 5 photos. Each returned content URI is queried
                // for its "_data" file path and decoded into the top slot in turn, so with several
                // picks the last one is the one left showing. Clearing firstPreviewBitmap makes a
                // later swap decode the new photo instead of reusing the old filtered one.
                this.selectedPhotos.clear();
                ArrayList pickedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                this.selectedPhotos.addAll(pickedPhotos);
                if (this.selectedPhotos.size() != 0)
                    for (int i = 0; i < this.selectedPhotos.size(); i++) {
                        String[] projection = {"_data"};
                        Cursor cursor = getContentResolver().query((Uri) this.selectedPhotos.get(i), projection, null, null, null);
                        cursor.moveToFirst();
                        String picturePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                        cursor.close();
                        this.imageUri = Uri.fromFile(new File(picturePath));
                        this.firstImageUri = this.imageUri;
                        this.firstPreviewBitmap = null;
                        loadFirstImage(this.firstImageUri);
                    }
            }
        } else if (requestCode == 533) {
            if (resultCode == RESULT_OK) {
                // Mirror of request 532 for the second photo: each pick is resolved to a file path
                // and decoded into the bottom slot, and clearing secondPreviewBitmap discards the
                // stale filtered copy.
                this.selectedSecondPhotos.clear();
                ArrayList pickedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                this.selectedSecondPhotos.addAll(pickedPhotos);
                if (this.selectedSecondPhotos.size() != 0)
                    for (int i = 0; i < this.selectedSecondPhotos.size(); i++) {
                        String[] projection = {"_data"};
                        Cursor cursor = getContentResolver().query((Uri) this.selectedSecondPhotos.get(i), projection, null, null, null);
                        cursor.moveToFirst();
                        String picturePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                        cursor.close();
                        this.imageUri = Uri.fromFile(new File(picturePath));
                        this.secondImageUri = this.imageUri;
                        this.secondPreviewBitmap = null;
                        loadSecondImage(this.secondImageUri);
                    }
            }
        } else {
            // Request 1 reuses imageUri, which onSaveInstanceState keeps under "cameraImageUri" so
            // it survives recreation, after clearing the top view. Request 2 takes the URI from
            // the result data. Any other code is ignored. Both load into the top slot only.
            Uri uri;
            if (requestCode != 1) {
                if (requestCode != 2) {
                    return;
                }
                uri = data.getData();
                this.imageUri = uri;
            } else {
                this.topImage.setImageURI(null);
                uri = this.imageUri;
            }
            loadFirstImage(uri);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter strip and resets every tab to unselected without
        // leaving. After a save it finishes directly, and otherwise it asks through the exit
        // dialog.
        if (this.filterGallery.getVisibility() == View.VISIBLE) {
            this.filterGallery.setVisibility(View.GONE);
            this.swapTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
            this.galleryTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
            this.textTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
            this.stickerTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
            this.opacityTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
            this.frameTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
        } else if (this.isSaved) {
            this.exitAction = 2;
            exitIfNeeded();
        } else if (this.topImage == null) {
            Toast.makeText(this, "Failed to load image!", 1).show();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(1);
        getWindow().addFlags(4096);
        setContentView(LayoutRes.activityLayoutId);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIdRes.insetsRootId), (view, insets) -> applyWindowInsets(view, insets));

        this.adPreferences = getSharedPreferences("myprefadmob", 0);
        this.isPaused = false;
        this.activityContext = this;

        // Only the set matching the running API level is checked, and a request is made only when
        // at least one permission in it is missing. The result is handled in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (!hasPermissions(this, this.mediaPermissions)) {
                ActivityCompat.requestPermissions(this, this.mediaPermissions, this.permissionRequestCode);
            }
        }
        else if (!hasPermissions(this, this.storagePermissions)) {
            ActivityCompat.requestPermissions(this, this.storagePermissions, this.permissionRequestCode);
        }

        createSaveDirectory();

        Toolbar toolbar = (Toolbar)findViewById(ViewIdRes.toolbarId);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Same decision order as back, without the filter-strip step: finish when saved, toast
        // when topImage is null, and otherwise show the exit dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DoubleFrameEdit.this.isSaved) {
                    DoubleFrameEdit.this.exitAction = 2;
                    DoubleFrameEdit.this.exitIfNeeded();
                    return;
                }
                if (DoubleFrameEdit.this.topImage == null) {
                    Toast.makeText(DoubleFrameEdit.this, "Failed to load image!", 1).show();
                    return;
                }
                DoubleFrameEdit.this.showExitDialog();
            }
        });
        ((ImageView)findViewById(ViewIdRes.closeButtonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.exitAction = 2;
                DoubleFrameEdit.this.exitIfNeeded();
            }
        });
        this.pickMediaLayout = (LinearLayout)findViewById(ViewIdRes.pickMediaLayoutId);
        this.pickSecondMediaLayout = (LinearLayout)findViewById(ViewIdRes.pickSecondMediaLayoutId);
        this.loadingBar = (ProgressBar)findViewById(ViewIdRes.loadingBarId);
        this.topLabel = (TextView)findViewById(ViewIdRes.topLabelId);
        this.bottomLabel = (TextView)findViewById(ViewIdRes.bottomLabelId);
        this.topLabel.setText(getResources().getString(StringIds.photoLabel));
        this.bottomLabel.setText(getResources().getString(StringIds.photoLabel));
        this.initialPosition = getIntent().getIntExtra("position", 0);
        this.imagePath = getIntent().getStringExtra("image");
        this.appContext = getApplicationContext();
        this.app = (Global)getApplication();
        this.isPremiumUser = this.app.isAdLoaded();
        // Runs before topImage is looked up and binds mainImage to the same view id, so both
        // fields refer to the top photo view.
        bindTopImage();
        this.frameContainer = (FrameLayout)findViewById(ViewIdRes.frameContainerId);
        this.topImage = (ImageView)findViewById(ViewIdRes.topImageId);
        this.bottomImage = (ImageView)findViewById(ViewIdRes.bottomImageId);
        this.stickerView = (StickerView)findViewById(ViewIdRes.stickerViewId);
        this.firstToolIcon = (ImageView)findViewById(ViewIdRes.firstToolIconId);
        this.secondToolIcon = (ImageView)findViewById(ViewIdRes.secondToolIconId);
        this.thirdToolIcon = (ImageView)findViewById(ViewIdRes.thirdToolIconId);
        this.fourthToolIcon = (ImageView)findViewById(ViewIdRes.fourthToolIconId);
        this.fifthToolIcon = (ImageView)findViewById(ViewIdRes.fifthToolIconId);
        this.swapTab = (LinearLayout)findViewById(ViewIdRes.swapTabId);
        this.opacityTab = (LinearLayout)findViewById(ViewIdRes.opacityTabId);
        this.textTab = (LinearLayout)findViewById(ViewIdRes.textTabId);
        this.stickerTab = (LinearLayout)findViewById(ViewIdRes.stickerTabId);
        this.frameTab = (LinearLayout)findViewById(ViewIdRes.frameTabId);
        this.galleryTab = (LinearLayout)findViewById(ViewIdRes.galleryTabId);
        this.previewImage = (ImageView)findViewById(ViewIdRes.previewImageId);
        this.bottomPanel = (RelativeLayout)findViewById(ViewIdRes.bottomPanelId);
        this.swapTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
        this.galleryTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
        this.textTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
        this.stickerTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
        this.opacityTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
        this.frameTab.setBackgroundColor(getResources().getColor(ColorIds.unselectedTab));
        // Shows the frame image passed in the "image" extra in previewImage. Both callbacks only
        // hide loadingBar and return false, which lets Glide put the drawable or error into the
        // view itself.
        Glide.with(DoubleFrameEdit.this).load(this.imagePath).listener( new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                DoubleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return onLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            public boolean onLoaded(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                DoubleFrameEdit.this.loadingBar.setVisibility(View.GONE);
                return false;
            }
        }).into(this.previewImage);
        // This tab starts the save: when the filter strip is open it is closed first, and when
        // both photo URIs are set saveImage runs. Otherwise a toast asks for both images.
        this.galleryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.selectedTab));
                if (DoubleFrameEdit.this.filterGallery.getVisibility() == View.VISIBLE) {
                    DoubleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                    if (DoubleFrameEdit.this.firstImageUri != null && DoubleFrameEdit.this.secondImageUri != null) {
                        DoubleFrameEdit.this.saveImage();
                        return;
                    }
                } else if (DoubleFrameEdit.this.firstImageUri != null && DoubleFrameEdit.this.secondImageUri != null) {
                    DoubleFrameEdit.this.saveImage();
                    return;
                }
                AppCompatActivity activity = DoubleFrameEdit.this;
                Toast.makeText(activity, activity.getResources().getString(StringIds.selectBothImagesMessage), 0).show();
            }
        });
        // Opens the frame picker under frameRequestCode. onActivityResult shows the returned
        // image in previewImage.
        this.frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.selectedTab));
                DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                DoubleFrameEdit.this.isTextMode = false;
                DoubleFrameEdit.this.stickerView.setLooked(false);
                DoubleFrameEdit.this.stickerView.clearSelection();
                Intent intent = new Intent(DoubleFrameEdit.this, DoubleFrameActivity.class);
                intent.putExtra("key", "1");
                DoubleFrameEdit activity = DoubleFrameEdit.this;
                activity.startActivityForResult(intent, activity.frameRequestCode);
            }
        });
        // Opens the media picker for the first photo with images only, multi-select up to 5 items,
        // no camera, and the previous picks preselected. The result comes back as request 532.
        this.pickMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                DoubleFrameEdit.this.isTextMode = false;
                DoubleFrameEdit.this.stickerView.setLooked(false);
                MediaPickerBuilder.newInstance().setMode(1).setSelectedUris(DoubleFrameEdit.this.selectedPhotos).setTheme(ExtraIds.pickerTheme).setTitle("Please select media").setMaxCount(5).setMaxSize(10)
                        .setSpanCount(PickerSpan.FOLDER_SPAN, 3).setSpanCount(PickerSpan.DETAIL_SPAN, 4).setCameraEnabled(false).setFolderEnabled(true).setVideoEnabled(false).setGifEnabled(false).setImageEnabled(true)
                        .setMultiSelect(true).setToolbarColor(Color.WHITE).startForResult(DoubleFrameEdit.this, 532);
                DoubleFrameEdit.this.stickerView.clearSelection();
                DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
            }
        });
        this.pickSecondMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                DoubleFrameEdit.this.isTextMode = false;
                DoubleFrameEdit.this.stickerView.setLooked(false);
                MediaPickerBuilder.newInstance().setMode(1).setSelectedUris(DoubleFrameEdit.this.selectedSecondPhotos).setTheme(ExtraIds.pickerTheme).setTitle("Please select media").setMaxCount(5).setMaxSize(10)
                        .setSpanCount(PickerSpan.FOLDER_SPAN, 3).setSpanCount(PickerSpan.DETAIL_SPAN, 4).setCameraEnabled(false).setFolderEnabled(true).setVideoEnabled(false).setGifEnabled(false).setImageEnabled(true)
                        .setMultiSelect(true).setToolbarColor(Color.WHITE).startForResult(DoubleFrameEdit.this, 533);
                DoubleFrameEdit.this.stickerView.clearSelection();
                DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
            }
        });
        // Toggles swapState and shows each photo in the other slot. A cached filtered preview is
        // reused when present, and a missing one is decoded again from its URI. For example, going
        // from 0 to 1 with only firstPreviewBitmap cached decodes secondImageUri into the top slot
        // and moves the cached first preview to the bottom.
        this.swapTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                DoubleFrameEdit.this.isTextMode = false;
                DoubleFrameEdit.this.stickerView.setLooked(false);
                // Without both URIs nothing is swapped and only the sticker selection and tab
                // colours change.
                if (DoubleFrameEdit.this.firstImageUri != null && DoubleFrameEdit.this.secondImageUri != null)
                    if (DoubleFrameEdit.this.swapState == 0) {
                      DoubleFrameEdit.this.swapState = 1;
                        if (DoubleFrameEdit.this.firstPreviewBitmap != null && DoubleFrameEdit.this.secondPreviewBitmap != null) {
                          DoubleFrameEdit.this.setFirstBitmap(DoubleFrameEdit.this.secondPreviewBitmap);
                          DoubleFrameEdit.this.setSecondBitmap(DoubleFrameEdit.this.firstPreviewBitmap);
                        } else if (DoubleFrameEdit.this.firstPreviewBitmap != null && DoubleFrameEdit.this.secondPreviewBitmap == null) {
                          DoubleFrameEdit.this.loadFirstImage(DoubleFrameEdit.this.secondImageUri);
                          DoubleFrameEdit.this.setSecondBitmap(DoubleFrameEdit.this.firstPreviewBitmap);
                        } else if (DoubleFrameEdit.this.firstPreviewBitmap == null && DoubleFrameEdit.this.secondPreviewBitmap != null) {
                          DoubleFrameEdit.this.setFirstBitmap(DoubleFrameEdit.this.secondPreviewBitmap);
                          DoubleFrameEdit.this.loadSecondImage(DoubleFrameEdit.this.firstImageUri);
                        } else {
                          DoubleFrameEdit.this.loadFirstImage(DoubleFrameEdit.this.secondImageUri);
                            DoubleFrameEdit.this.loadSecondImage(DoubleFrameEdit.this.firstImageUri);
                        }
                    } else {
                      DoubleFrameEdit.this.swapState = 0;
                        if (DoubleFrameEdit.this.firstPreviewBitmap != null && DoubleFrameEdit.this.secondPreviewBitmap != null) {
                          DoubleFrameEdit.this.setFirstBitmap(DoubleFrameEdit.this.firstPreviewBitmap);
                          DoubleFrameEdit.this.setSecondBitmap(DoubleFrameEdit.this.secondPreviewBitmap);
                        } else if (DoubleFrameEdit.this.firstPreviewBitmap != null && DoubleFrameEdit.this.secondPreviewBitmap == null) {
                          DoubleFrameEdit.this.setFirstBitmap(DoubleFrameEdit.this.firstPreviewBitmap);
                          DoubleFrameEdit.this.loadSecondImage(DoubleFrameEdit.this.secondImageUri);
                        } else if (DoubleFrameEdit.this.firstPreviewBitmap == null && DoubleFrameEdit.this.secondPreviewBitmap != null) {
                          DoubleFrameEdit.this.loadFirstImage(DoubleFrameEdit.this.firstImageUri);
                            DoubleFrameEdit.this.setSecondBitmap(DoubleFrameEdit.this.secondPreviewBitmap);
                        } else {
                          DoubleFrameEdit.this.loadFirstImage(DoubleFrameEdit.this.firstImageUri);
                            DoubleFrameEdit.this.loadSecondImage(DoubleFrameEdit.this.secondImageUri);
                        }
                    }
        DoubleFrameEdit.this.stickerView.clearSelection();
                DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.selectedTab));
                DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
            }
        });
        // Locks the sticker view and toggles the filter strip. Hiding uses INVISIBLE here, while
        // the other tabs use GONE. When the strip opens, both photos are decoded again in the
        // current slot order, so FilterManager's sources are fresh unfiltered bitmaps before a
        // filter is picked.
        this.opacityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.stickerView.setLooked(true);
                DoubleFrameEdit.this.isOpacityEnabled = Boolean.TRUE;
                if (DoubleFrameEdit.this.filterGallery.getVisibility() == View.VISIBLE) {
                    DoubleFrameEdit.this.filterGallery.setVisibility(View.INVISIBLE);
                  DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.selectedTab));
                  DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                } else {
                  DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.selectedTab));
                  DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                  DoubleFrameEdit.this.filterGallery.setVisibility(View.VISIBLE);
                    if (DoubleFrameEdit.this.swapState == 0) {
                      DoubleFrameEdit.this.loadFirstImage(DoubleFrameEdit.this.firstImageUri);
                        DoubleFrameEdit.this.loadSecondImage(DoubleFrameEdit.this.secondImageUri);
                    } else {
                      DoubleFrameEdit.this.loadFirstImage(DoubleFrameEdit.this.secondImageUri);
                        DoubleFrameEdit.this.loadSecondImage(DoubleFrameEdit.this.firstImageUri);
                    }
                }
        DoubleFrameEdit.this.stickerView.clearSelection();
            }
        });
        // Unlocks stickers, closes the filter strip and opens the full-screen sticker catalogue
        // dialog.
        this.stickerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.stickerView.setLooked(false);
                DoubleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.selectedTab));
                DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.showStickerDialog();
            }
        });
        // isTextMode is set before the text activity starts so that onResume, on return, knows to
        // pick up the rendered text from Global.
        this.textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.isTextMode = true;
                DoubleFrameEdit.this.filterGallery.setVisibility(View.GONE);
                DoubleFrameEdit.this.stickerView.setLooked(false);
                DoubleFrameEdit.this.startActivity(new Intent(DoubleFrameEdit.this, LandscapeTextActivity.class));
                DoubleFrameEdit.this.swapTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.opacityTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.stickerTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.textTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.selectedTab));
                DoubleFrameEdit.this.frameTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
                DoubleFrameEdit.this.galleryTab.setBackgroundColor(DoubleFrameEdit.this.getResources().getColor(ColorIds.unselectedTab));
            }
        });
        // The sticker view starts locked, and the tools that add stickers or open pickers unlock
        // it.
        this.stickerView.setLooked(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        this.filterGallery = (Gallery)findViewById(ViewIdRes.galleryId);
        this.filterGallery.setAdapter(new GalleryAdapter(this));
        // onGalleryItemClick is declared further down, but as an instance field it is initialized
        // during construction, so it is non-null by the time onCreate runs.
        this.filterGallery.setOnItemClickListener(this.onGalleryItemClick);
        this.filterGallery.setVisibility(View.GONE);
        this.selectedIndex = 0;
        // The container is measured with unspecified specs, laid out at that size and its drawing
        // cache is built. loadBitmapFromView reads this cache when saving.
        this.frameContainer.setDrawingCacheEnabled(true);
        this.frameContainer.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.frameContainer.layout(0, 0, this.frameContainer.getMeasuredWidth(), this.frameContainer.getMeasuredHeight());
        this.frameContainer.buildDrawingCache(true);
        this.topImage.setOnTouchListener(this);
        this.bottomImage.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isPaused = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.permissionRequestCode)
            return;
        if (grantResults.length <= 0 || grantResults[0] != 0) {
            (
                    new AlertDialog.Builder(this))
                    .setTitle(getResources().getString(StringIds.permissionTitle))
                    .setMessage(getResources().getString(StringIds.permissionMessage))
                    .setPositiveButton(getResources().getString(StringIds.openSettings), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",Uri.fromParts("package", DoubleFrameEdit.this.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          DoubleFrameEdit.this.startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {}
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the URI that request code 1 reads, so a result arriving after the activity was
        // recreated still finds it.
        if (savedInstanceState.containsKey("cameraImageUri"))
            this.imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isPaused = false;
        if (this.isTextMode) {
            if (this.app.isTextCanceled()) {
                this.app.setTextCanceled(false);
                this.isTextMode = false;
                return;
            }
            this.stickerView.setLooked(false);
            byte[] bytes = this.app.getImageBytes();
            this.savedBytes = bytes;
            if (bytes != null)
                addTextSticker(bytes);
            this.isTextMode = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Uri uri = this.imageUri;
        if (uri != null)
            outState.putString("cameraImageUri", uri.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isPaused = true;
    }

    /**
     * Handles drag, pinch-zoom and two-finger rotation for whichever frame photo is touched. Each
     * of topImage and bottomImage keeps its own matrix (topMatrix, bottomMatrix), which becomes
     * currentMatrix while it is touched. Returning true consumes every event, which is what
     * makes the view receive the later move and up events of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView)view;
        // Chooses the touched view's own matrix, so a drag on the bottom photo never moves the top
        // one. The scale type is switched to MATRIX so the view actually uses that matrix.
        this.currentMatrix = imageView == this.topImage ? this.topMatrix : this.bottomMatrix;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Masking with 0xFF (MotionEvent.ACTION_MASK) removes the pointer index bits, so a second
        // finger's down and up events arrive as the plain action codes 5 and 6.
        switch (event.getAction() & 0xFF) {
            // ACTION_POINTER_UP ends the gesture: with touchMode 0 the following moves change
            // nothing until a new ACTION_DOWN starts a drag.
            case 6:
                this.touchMode = 0;
                break;
            // ACTION_POINTER_DOWN starts a pinch/rotate. It records the finger spacing, the
            // midpoint, the starting angle and a matrix snapshot. Allocating pointerCoords is what
            // later enables rotation on move.
            case 5:
                this.startDistance = spacing(event);
                this.savedMatrix.set(this.currentMatrix);
                computeMidPoint(this.midPoint, event);
                this.touchMode = 2;
                this.pointerCoords = new float[4];
                float[] coords = this.pointerCoords;
                coords[0] = event.getX(0);
                coords[1] = event.getX(1);
                coords[2] = event.getY(0);
                coords[3] = event.getY(1);
                this.startAngle = angleOf(event);
                break;
            case 2:
                // Each move rebuilds the transform from the snapshot rather than adding to the
                // last move, so the offsets do not accumulate. For example, a drag starting at
                // (100,200) and now at (130,180) applies a translation of (30,-20) to the saved
                // matrix.
                if (this.touchMode == 1) {
                    this.currentMatrix.set(this.savedMatrix);
                    this.currentMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                } else if (this.touchMode == 2 && event.getPointerCount() == 2) {
                    float f = spacing(event);
                    this.currentMatrix.set(this.savedMatrix);
                    if (f > 10.0F) {
                        f /= this.startDistance;
                        this.currentMatrix.postScale(f, f, this.midPoint.x, this.midPoint.y);
                    }
                    // Rotation is the angle change since pointer-down, applied around the view's
                    // centre and not the finger midpoint. For example, fingers turning from 10° to
                    // 55° rotate the image by 45°. It is applied even when the scale step was
                    // skipped.
                    if (this.pointerCoords != null) {
                        this.currentAngle = angleOf(event);
                        f = this.currentAngle - this.startAngle;
                        this.currentMatrix.postRotate(f, (imageView.getMeasuredWidth()) / 2, (imageView.getMeasuredHeight()) / 2);
                    }
                }
                break;
            // ACTION_DOWN snapshots the matrix and the touch point for a one-finger drag.
            case 0:
                this.savedMatrix.set(this.currentMatrix);
                this.startPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                break;
        }
        imageView.setImageMatrix(this.currentMatrix);
        // The transformed matrix is applied whatever the action, and returning true keeps the
        // later events of the gesture coming to this view.
        return true;
    }

    /**
     * Horizontal list of sticker categories. The selected row shows a marker, and binding it is
     * what triggers the sticker download for that category.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        private ArrayList categories;

        Context context;

        /**
         * Selected row, independent of the activity's own selectedIndex. It starts at 0, so the
         * first category's stickers load as soon as the list first binds.
         */
        int selectedIndex = 0;

        public CategoryAdapter(Context context, ArrayList categories) {
            this.categories = categories;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((DoubleFrameEdit.CategoryAdapter.CategoryHolder)holder, position);
        }

        @Override
        public DoubleFrameEdit.CategoryAdapter.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoubleFrameEdit.CategoryAdapter.CategoryHolder(
                    LayoutInflater.from(parent.getContext()).inflate(LayoutRes.categoryItemLayoutId, parent, false));
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {
            private ImageView iconImage;

            private TextView titleText;

            private LinearLayout itemLayout;

            private View selectedMarker;

            public CategoryHolder(View itemView) {
                super(itemView);
                this.iconImage = (ImageView) itemView.findViewById(ViewIdRes.imageViewId);
                this.titleText = (TextView) itemView.findViewById(ViewIdRes.titleTextId);
                this.itemLayout = (LinearLayout) itemView.findViewById(ViewIdRes.itemLayoutId);
                this.selectedMarker = itemView.findViewById(ViewIdRes.selectedMarkerId);
            }
        }

        public void bindCategory(CategoryAdapter.CategoryHolder holder, final int position) {
            final Category category = (Category) this.categories.get(position);
            Glide.with(this.context).load(category.image).into(holder.iconImage);
            holder.titleText.setText(category.title);
            // loadStickers runs on every bind of the selected row. A click sets the new index and
            // calls notifyDataSetChanged, which rebinds the rows, so the new category's stickers
            // load.
            if (this.selectedIndex == position) {
                DoubleFrameEdit.this.loadStickers(category.id);
                holder.selectedMarker.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMarker.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DoubleFrameEdit.CategoryAdapter.this.selectedIndex = position;
                    DoubleFrameEdit.CategoryAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Grid of stickers for the current category. Tapping one downloads its full bitmap onto the
     * frame and closes the catalogue dialog.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        private ArrayList stickers;

        Context context;

        public StickerAdapter(Context context, ArrayList stickers) {
            this.stickers = stickers;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.stickers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindSticker((DoubleFrameEdit.StickerAdapter.StickerHolder)holder, position);
        }

        @Override
        public DoubleFrameEdit.StickerAdapter.StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoubleFrameEdit.StickerAdapter.StickerHolder(
                    LayoutInflater.from(parent.getContext()).inflate(LayoutRes.stickerItemLayoutId, parent, false));
        }

        public class StickerHolder extends RecyclerView.ViewHolder {
            private ImageView stickerImage;

            public StickerHolder(View itemView) {
                super(itemView);
                this.stickerImage = (ImageView) itemView.findViewById(ViewIdRes.imageViewId);
            }
        }

        public void bindSticker(StickerAdapter.StickerHolder holder, final int position) {
            final Sticker sticker = (Sticker) this.stickers.get(position);
            Glide.with(this.context).load(sticker.image).into(holder.stickerImage);
            holder.stickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed straight away while the bitmap download continues.
                    // loadStickerBitmap adds the sticker once Glide delivers it.
                    DoubleFrameEdit.this.loadStickerBitmap(sticker.image);
                    DoubleFrameEdit.this.stickerDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the nested folder path under the pictures directory name and creates any missing
     * parent folders. The mkdirs result is not checked.
     */
    public void createSaveDirectory() {
        this.saveDir = new File(Environment.DIRECTORY_PICTURES + File.separator + "Birthday Photo Frames" + File.separator + "Birthday Double Frames");
        this.saveDir.mkdirs();
    }

    /**
     * Decodes the photo at uri into the top slot and registers it as FilterManager's first source.
     * A bounds-only decode reads the size first, and a sample size is chosen only when the image
     * has more pixels than the screen.
     */
    public void loadFirstImage(Uri uri) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // The longer side is divided by the matching screen side and rounded. Example: on a
            // 1080x2340 screen, a 4000x3000 photo has more pixels, and 4000/1080 ≈ 3.70 rounds to
            // 4, which decodes about 1000x750. A 3000x4000 photo gives 4000/2340 ≈ 1.71, rounded
            // to 2, for 1500x2000. Smaller photos keep the default sample size and decode at full
            // size.
            if (outWidth * outHeight > widthPixels * heightPixels)
                if (outWidth > outHeight) {
                    options.inSampleSize = Math.round((float) outWidth / widthPixels);
                } else {
                    options.inSampleSize = Math.round((float) outHeight / heightPixels);
                }
            // The same descriptor is decoded a second time, now producing pixels with the sample
            // size set.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            sourceBitmap = bitmap;
            FilterManager.getInstance().setFirstSource(bitmap);
            this.imageManager = FilterManager.getInstance();
            // initTopImage may show a restored or filtered bitmap, but the following line always
            // replaces it with the freshly decoded one.
            initTopImage();
            this.topImage.setImageBitmap(bitmap);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (assetFileDescriptor != null)
                try {
                    assetFileDescriptor.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
        }
    }

    /**
     * Same decoding and sampling as loadFirstImage, but registers the bitmap as FilterManager's
     * second source and shows it in the bottom view.
     */
    public void loadSecondImage(Uri uri) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            if (outWidth * outHeight > widthPixels * heightPixels)
                if (outWidth > outHeight) {
                    options.inSampleSize = Math.round((float) outWidth / widthPixels);
                } else {
                    options.inSampleSize = Math.round((float) outHeight / heightPixels);
                }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            sourceBitmap = bitmap;
            FilterManager.getInstance().setSecondSource(bitmap);
            this.imageManager = FilterManager.getInstance();
            initBottomImage();
            this.bottomImage.setImageBitmap(bitmap);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (assetFileDescriptor != null)
                try {
                    assetFileDescriptor.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
        }
    }

    /**
     * The callback is registered before the filter is applied, so the filtered pair is delivered
     * to onImagesChanged. position indexes FilterRegistry.filters directly, so the gallery adapter
     * must list the filters in the same order.
     */
    private void onFilterSelected(int position) {
        FilterItem filterItem = getFilterItem(position);
        FilterManager.getInstance().setCallback(this);
        FilterManager.getInstance().applyFilter(filterItem);
    }

    /**
     * Unless the retained instance is a Bundle of filter state, which is restored instead, the top
     * view shows the manager's current first source.
     */
    private void initTopImage() {
        Object object = getLastNonConfigurationInstance();
        if (!(object instanceof Bundle)) {
            this.topImage.setImageBitmap(this.imageManager.getFirstSource());
        } else {
            restoreTopState(object);
        }
    }

    /**
     * Bottom-slot twin of initTopImage, reading the second source or the second filtered bitmap.
     */
    private void initBottomImage() {
        Object object = getLastNonConfigurationInstance();
        if (!(object instanceof Bundle)) {
            this.bottomImage.setImageBitmap(this.imageManager.getSecondSource());
        } else {
            restoreBottomState(object);
        }
    }

    /**
     * mainImage is looked up with the top photo's view id, so it is the same view as topImage.
     */
    private void bindTopImage() {
        this.mainImage = (ImageView)findViewById(ViewIdRes.topImageId);
    }

    /**
     * Expects the retained object to be a Bundle holding BITMAP, IS_RUNNING and
     * SELECTED_FILTER_POSITION. BITMAP equal to 1 selects the filtered image, and any other value
     * the unfiltered source.
     */
    private void restoreTopState(Object object) {
        Bundle bundle = (Bundle)object;
        int bitmapState = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        if (bitmapState == 1) {
            this.topImage.setImageBitmap(this.imageManager.getFirstFiltered());
        } else {
            this.topImage.setImageBitmap(this.imageManager.getFirstSource());
        }
        this.filterGallery.setSelection(filterPosition);
        if (isRunning) {
            onFilterStarted();
            this.imageManager.setCallback(this);
        }
    }

    /**
     * Reads the same Bundle keys as restoreTopState but fills the bottom view from the
     * second-source bitmaps. It also moves the shared filter strip selection.
     */
    private void restoreBottomState(Object object) {
        Bundle bundle = (Bundle)object;
        int bitmapState = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        if (bitmapState == 1) {
            this.bottomImage.setImageBitmap(this.imageManager.getSecondFiltered());
        } else {
            this.bottomImage.setImageBitmap(this.imageManager.getSecondSource());
        }
        this.filterGallery.setSelection(filterPosition);
        if (isRunning) {
            onFilterStarted();
            this.imageManager.setCallback(this);
        }
    }

    /**
     * Finishes only when exitAction is 2. Every caller in this class sets that value immediately
     * before the call.
     */
    private void exitIfNeeded() {
        if (this.exitAction == 2)
            finish();
    }
    /**
     * Stays null until the first pointer-down, and its being non-null is what enables rotation
     * during moves. startAngle and currentAngle are in degrees from angleOf.
     */
    float[] pointerCoords = null;
    float startAngle = 0.0F, currentAngle = 0.0F;

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees in (-180, 180]. Example: pointer 0
     * at (200,200) and pointer 1 at (100,100) give atan2(100,100) = 45°. When the angle crosses
     * ±180, for example from 179 to -179, the difference used by onTouch is -358°, which looks the
     * same as a 2° turn.
     */
    private float angleOf(MotionEvent motionEvent) {
        double dx = (motionEvent.getX(0) - motionEvent.getX(1));
        double dy = (motionEvent.getY(0) - motionEvent.getY(1));
        return (float)Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Renders frameContainer to a bitmap in onPreExecute and writes it off the main thread under a
     * name of the form camerafileYYYYMMDD_HHMMSS. The progress dialog opened in onPreExecute is
     * dismissed in onPostExecute.
     */
    private void saveImage() {
        // Stickers are deselected before onPreExecute captures the container, so the capture is
        // taken with no sticker selected.
        this.stickerView.clearSelection();
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;
            Bitmap captured = null;

            // Runs off the main thread and only writes the bitmap captured in onPreExecute, naming
            // the file from the current local time to the second. Both branches save with the same
            // arguments.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    DoubleFrameEdit activity = DoubleFrameEdit.this;
                    activity.saveFolderName = activity.getString(StringIds.folderName);
                    String fileName = "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                    String folderName = DoubleFrameEdit.this.saveFolderName;
                    if (folderName != null && folderName.isEmpty()) {
                        activity.savedFilePath = BitmapSaver.saveImage(activity, captured, fileName, "Birthday Double Frames");
                    } else {
                        activity.savedFilePath = BitmapSaver.saveImage(activity, captured, fileName, "Birthday Double Frames");
                    }
                } catch (Exception exception) {
                    DoubleFrameEdit.this.savedFilePath = null;
                    exception.printStackTrace();
                    DoubleFrameEdit.this.finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (DoubleFrameEdit.this.savedFilePath == null) {
                    this.progressDialog.dismiss();
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", 0).show();
                    return;
                }
                DoubleFrameEdit.this.isSaved = Boolean.TRUE;
                this.progressDialog.dismiss();
                AppCompatActivity activity = DoubleFrameEdit.this;
                Toast.makeText(activity, activity.getResources().getString(StringIds.imageSavedMessage), 0).show();
                SharedPreferences sharedPreferences = DoubleFrameEdit.this.getSharedPreferences("Rate_Preferences", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply() updates the in-memory preferences at once, so the reads just below
                // already see the new count. From the 7th save on, rate_status is set to "1",
                // which permanently stops the rating prompt.
                editor.putInt("saved_frequency", sharedPreferences.getInt("saved_frequency", 0) + 1);
                editor.apply();
                if (sharedPreferences.getInt("saved_frequency", 0) > 6) {
                    sharedPreferences = DoubleFrameEdit.this.getSharedPreferences("Rate_Preferences", 0);
                    SharedPreferences.Editor rateEditor = sharedPreferences.edit();
                    rateEditor.putString("rate_status", "1");
                    rateEditor.apply();
                }
                // The rating prompt appears on the 3rd and 6th save while no rating was recorded
                if (sharedPreferences.getInt("saved_frequency", 0) != 3
                        && sharedPreferences.getInt("saved_frequency", 0) != 6
                        || !sharedPreferences.getString("rate_status", "0").equals("0")) {
                    Intent intent = new Intent(DoubleFrameEdit.this, FullScreenActivity.class);
                    intent.putExtra("image", DoubleFrameEdit.this.savedFilePath);
                    intent.putExtra("key", "1");
                    DoubleFrameEdit.this.startActivity(intent);
                } else {
                    DoubleFrameEdit.this.showRateDialog();
                }
            }

            @Override
            protected void onPreExecute() {
                AppCompatActivity activity = DoubleFrameEdit.this;
                this.captured = DoubleFrameEdit.loadBitmapFromView(DoubleFrameEdit.this.frameContainer);
                this.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(StringIds.savingTitle),
                        DoubleFrameEdit.this.getResources().getString(StringIds.savingMessage));
            }
        }.execute(new Void[0]);
    }

    /**
     * A transparent-background dialog that cannot be dismissed by back or an outside touch, so
     * only its two buttons close it. Confirm finishes the activity, and cancel only closes the
     * dialog. A native ad is loaded into its container each time it is shown.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutRes.exitDialogLayoutId, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        FrameLayout adContainer = (FrameLayout) view.findViewById(ViewIdRes.adContainerId);
        ((Global) getApplication()).loadNativeAd(this, adContainer);
        TextView titleText = (TextView) view.findViewById(ViewIdRes.titleTextId);
        TextView messageText = (TextView) view.findViewById(ViewIdRes.messageTextId);
        TextView cancelText = (TextView) view.findViewById(ViewIdRes.cancelButtonId);
        TextView confirmText = (TextView) view.findViewById(ViewIdRes.confirmButtonId);
        titleText.setText(getResources().getString(StringIds.exitTitle));
        messageText.setText(getResources().getString(StringIds.exitMessage));
        cancelText.setText(getResources().getString(StringIds.exitCancel));
        confirmText.setText(getResources().getString(StringIds.exitConfirm));
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DoubleFrameEdit.this.finish();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the rate button has a listener, and the dialog cannot be cancelled. The button tries
     * the store app's details URI for this package first and falls back to the store's web page
     * when no activity handles the first one.
     */
    private void showRateDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutRes.rateDialogLayoutId, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) view.findViewById(ViewIdRes.rateButtonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String packageName = DoubleFrameEdit.this.getApplicationContext().getPackageName();
                try {
                    DoubleFrameEdit.this.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException activityNotFoundException) {
                    DoubleFrameEdit.this.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a new full-screen dialog on every open and rebinds categoryList, stickerList and
     * progressBar to its views, so earlier dialogs' views are no longer referenced. Loading
     * categories leads, through the category adapter's first bind, to loading the first category's
     * stickers.
     */
    private void showStickerDialog() {
        this.stickerDialog = new Dialog(this, ExtraIds.fullScreenDialogTheme);
        this.stickerDialog.setContentView(LayoutRes.stickerDialogLayoutId);
        WindowManager.LayoutParams attributes = this.stickerDialog.getWindow().getAttributes();
        this.stickerDialog.getWindow().setLayout(-1, -1);
        this.stickerDialog.getWindow().setAttributes(attributes);
        View closeButton = this.stickerDialog.findViewById(ViewIdRes.closeDialogButtonId);
        this.categoryList = (RecyclerView) this.stickerDialog.findViewById(ViewIdRes.categoryListId);
        this.stickerList = (RecyclerView) this.stickerDialog.findViewById(ViewIdRes.stickerListId);
        this.progressBar = (ProgressBar) this.stickerDialog.findViewById(ViewIdRes.progressBarId);
        loadCategories();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubleFrameEdit.this.stickerDialog.dismiss();
            }
        });
        this.stickerDialog.show();
    }

    /**
     * Glide delivers the full-size bitmap to the CustomTarget on the main thread. Adding it as a
     * sticker marks the frame unsaved and unlocks the sticker view so the new sticker can be
     * moved.
     */
    private void loadStickerBitmap(String url) {
        Glide.with(this).asBitmap().load(url).into(new CustomTarget() {
            @Override
            public void onLoadCleared(Drawable placeholder) {}

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showBitmap((Bitmap)resource, transition);
            }

            public void showBitmap(Bitmap bitmap, Transition transition) {
                DoubleFrameEdit.this.loadedStickerBitmap = bitmap;
                DoubleFrameEdit.this.stickerView.addSticker(DoubleFrameEdit.this.loadedStickerBitmap);
                DoubleFrameEdit.this.isSaved = Boolean.FALSE;
                DoubleFrameEdit.this.stickerView.setLooked(false);
            }
        });
    }

    /**
     * position comes straight from the filter gallery, and an index outside the registry's list
     * throws.
     */
    private FilterItem getFilterItem(int position) {
        return FilterRegistry.filters.get(position);
    }

    /**
     * A response with status 1 clears stickerItems, puts in the "result" entries and attaches a
     * fresh 4-column adapter. Any other status, a parse error or a network error only hides the
     * progress bar, and parse errors also show a toast.
     */
    private void loadStickers(int categoryId) {
        this.progressBar.setVisibility(View.VISIBLE);
        // A new request queue is created for every call. The response handler rebuilds the whole
        // sticker grid, so the catalogue shows only the last category whose reply arrived.
        RequestQueue requestQueue = Volley.newRequestQueue(this, Global.httpStack());
        String url = "https://api.example/stickers/api/app_sticker_add/?stickers_cat_id=" + categoryId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleStickerResponse((String) response);
            }

            public void handleStickerResponse(String response) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    try {
                        // A status other than 1 hides the progress bar and leaves the previous
                        // stickers and adapter in place. A missing key or a badly formed item
                        // throws into the inner catch, which shows the error toast.
                        if (jSONObject.getInt("status") == 1) {
                            DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                            JSONArray jSONArray = jSONObject.getJSONArray("result");
                            DoubleFrameEdit.this.stickerItems.clear();
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject item = jSONArray.getJSONObject(i);
                                Sticker sticker = new Sticker();
                                sticker.id = item.getInt("id");
                                sticker.image = item.getString("image");
                                sticker.title = item.getString("title");
                                DoubleFrameEdit.this.stickerItems.add(sticker);
                            }
                            DoubleFrameEdit.this.stickerList.setHasFixedSize(true);
                            DoubleFrameEdit.this.stickerList.setLayoutManager(new GridLayoutManager(DoubleFrameEdit.this, 4));
                            StickerAdapter stickerAdapter = DoubleFrameEdit.this.new StickerAdapter(DoubleFrameEdit.this, DoubleFrameEdit.this.stickerItems);
                            DoubleFrameEdit.this.stickerList.setAdapter(stickerAdapter);
                        } else {
                            DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                        DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                        Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", 0).show();
                        exception.printStackTrace();
                    }
                } catch (Exception exception) {
                    DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", 0).show();
                    exception.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
            }
        });
        // Each attempt may wait 50000 ms. retry() throws once the count passes 10, so a request
        // that keeps timing out makes up to 11 attempts, about 550 s in all, before
        // onErrorResponse hides the progress bar.
        request.setRetryPolicy(new RetryPolicy() {
            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (++retries > 10) {
                    throw error;
                }
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }
        });
        requestQueue.add(request);
        // Clears the queue's response cache right after queueing, so a later call does not reuse a
        // cached reply.
        requestQueue.getCache().clear();
    }

    /**
     * Fetches the category list and fills a horizontal list. categoryItems is cleared before the
     * request, not in the handler, so two overlapping calls can both append to it.
     */
    private void loadCategories() {
        this.progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this, Global.httpStack());
        String url = "https://api.example/stickers/api/app_stickers_categories";
        this.categoryItems.clear();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleCategoryResponse((String) response);
            }

            public void handleCategoryResponse(String response) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    try {
                        if (jSONObject.getInt("status") == 1) {
                            DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                            JSONArray jSONArray = jSONObject.getJSONArray("result");
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject item = jSONArray.getJSONObject(i);
                                Category category = new Category();
                                category.id = item.getInt("id");
                                category.title = item.getString("title");
                                category.image = item.getString("image");
                                DoubleFrameEdit.this.categoryItems.add(category);
                            }
                            DoubleFrameEdit.this.categoryList.setHasFixedSize(true);
                            // 0 is the horizontal orientation. Setting the adapter binds row 0,
                            // which is selected by default, and that bind starts loadStickers for
                            // it.
                            DoubleFrameEdit.this.categoryList.setLayoutManager(new LinearLayoutManager(DoubleFrameEdit.this, 0, false));
                            CategoryAdapter categoryAdapter = DoubleFrameEdit.this.new CategoryAdapter((Context)DoubleFrameEdit.this, DoubleFrameEdit.this.categoryItems);
                            DoubleFrameEdit.this.categoryList.setAdapter(categoryAdapter);
                        } else {
                            DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                        DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                        Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", 0).show();
                        exception.printStackTrace();
                    }
                } catch (Exception exception) {
                    DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
                    Toast.makeText(DoubleFrameEdit.this, "There is something wrong , try again later", 0).show();
                    exception.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DoubleFrameEdit.this.progressBar.setVisibility(View.GONE);
            }
        }) {
            // Sends a form content-type header and an empty parameter map with the GET request.
            @Override
            public Map getHeaders() {
                HashMap<Object, Object> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map getParams() {
                return new HashMap<>();
            }
        };
        request.setRetryPolicy(new RetryPolicy() {
            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (++retries > 10) {
                    throw error;
                }
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }
        });
        requestQueue.add(request);
        requestQueue.getCache().clear();
    }

    /**
     * Returns false at the first permission not granted (checkSelfPermission is 0 only when
     * granted). A null context, a null array or an empty array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null)
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != 0)
                    return false;
            }
        return true;
    }

    /**
     * The bytes come from Global after the text screen and are decoded into a bitmap. Requesting
     * garbage collection first asks the runtime to free memory before another full bitmap is
     * allocated.
     */
    private void addTextSticker(byte[] bytes) {
        System.gc();
        this.decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        this.stickerView.addSticker(this.decodedBitmap);
        this.isSaved = Boolean.FALSE;
    }

    /**
     * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
     * Callers use it only while two pointers are down.
     */
    private float spacing(MotionEvent event) {
        float dx = (event.getX(0) - event.getX(1));
        float dy = (event.getY(0) - event.getY(1));
        return (float)Math.sqrt((dx * dx + dy * dy));
    }

    /**
     * Average of the two pointer positions, e.g. (100,200) and (300,400) give (200,300). It is the
     * centre of the pinch scale.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    /**
     * Filter results for both slots (top, bottom) arrive here. They are kept as preview bitmaps of
     * the first and second photo, by swapState, so the swap tab can exchange them without decoding
     * the files again.
     */
    @Override
    public void onImagesChanged(Bitmap firstBitmap, Bitmap secondBitmap) {
        // The views take the pair in slot order, while the caches are remapped by photo. Example:
        // with swapState 1, firstBitmap is the filtered second photo in the top slot, so it is
        // cached as secondPreviewBitmap.
        this.firstPreviewBitmap = this.swapState == 0 ? firstBitmap : secondBitmap;
        this.secondPreviewBitmap = this.swapState == 0 ? secondBitmap : firstBitmap;
        this.topImage.setImageBitmap(firstBitmap);
        this.topImage.invalidate();
        this.bottomImage.setImageBitmap(secondBitmap);
        this.bottomImage.invalidate();
    }

    /**
     * Left empty: no busy indicator is shown while a filter runs, including when restoreTopState
     * or restoreBottomState call this for a running filter.
     */
    @Override
    public void onFilterStarted() {}

    /**
     * Makes an already decoded bitmap the top slot's filter source and image without touching its
     * URI. The swap tab uses it to place a cached preview.
     */
    public void setFirstBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        FilterManager.getInstance().setFirstSource(bitmap);
        this.imageManager = FilterManager.getInstance();
        initTopImage();
        this.topImage.setImageBitmap(bitmap);
    }

    /**
     * Bottom-slot twin of setFirstBitmap, setting FilterManager's second source and the bottom
     * view.
     */
    public void setSecondBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        FilterManager.getInstance().setSecondSource(bitmap);
        this.imageManager = FilterManager.getInstance();
        initBottomImage();
        this.bottomImage.setImageBitmap(bitmap);
    }

    /**
     * Forwards the tapped gallery position as the filter index, so the result arrives
     * asynchronously in onImagesChanged.
     */
    private AdapterView.OnItemClickListener onGalleryItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DoubleFrameEdit.this.onFilterSelected(position);
        }
    };

}
