/*
 * Runs the wallpaper editing screen. It loads an image path with Glide into mainImage and lets the
 * user drag, zoom and rotate it by touch. Filters go through the FilterManager singleton, stickers
 * and rendered text are layered on a StickerView, and a snapshot of canvasContainer is saved. An
 * image always flows from loadSelectedImage to selectImage, which registers the bitmap as
 * FilterManager's source before anything reads it back; filter results return through
 * onImagesChanged. Sticker categories and stickers come from two JSON endpoints via Volley, and
 * binding the selected category row is what starts its sticker request. isSaved is set by a
 * successful save and cleared by each added sticker, and it decides whether leaving needs the exit
 * dialog.
 */
package com.gardatix.birthdayphotoframes;

import filterengine.FilterCallback;
import filterengine.FilterManager;
import filterengine.FilterRegistry;
import filtertypes.FilterItem;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the FilterManager callback for filter results and as the touch listener that onCreate
 * attaches to mainImage.
 */
public class WallpaperEdit extends AppCompatActivity implements
        FilterCallback,
        View.OnTouchListener {
    /**
     * Unfiltered bitmap from the last Glide load. The filter tab passes it back to selectImage so
     * filtering restarts from the original. It stays null until the first load completes.
     */
    private Bitmap sourceBitmap = null;

    /**
     * Assigned in selectImage to the singleton. restoreState and restoreOrLoadImage read it, so it
     * must be set before either runs.
     */
    private FilterManager filterManager;
    /**
     * Shows the filtered result in place of the current image. secondBitmap is not used here.
     */
    @Override
    public void onImagesChanged(final Bitmap filteredBitmap,
                                Bitmap secondBitmap)
    {
        mainImage.setImageBitmap(filteredBitmap);
        mainImage.invalidate();

    }

    /**
     * Empty. restoreState calls it when the retained state marks a filter as running, so that call
     * has no visible effect.
     */
    @Override
    public void onFilterStarted()
    {
    }
    /**
     * Looked up in initViews from the same id as mainImage, so both fields refer to the same view.
     */
    private ImageView baseImage;
    Context appContext;
    FrameLayout canvasContainer;
    /**
     * mainImage shows the photo and receives the touch transforms. previewImage is emptied by
     * clearButton.
     */
    ImageView mainImage,previewImage;

    /**
     * Holds the added stickers. Its selection is cleared before saving and when the sticker or
     * filter tab is used.
     */
    private StickerView stickerView;
    private ImageView clearButton;
    RecyclerView stickerList;


    /**
     * Read from the intent extra "position", defaulting to 0.
     */
    int position;
    /**
     * Becomes non-null at the first second-finger press and is never reset. From then on, every
     * two-finger move also rotates. Only whether it is null is read.
     */
    float[] touchPoints = null;
    /**
     * Angle of the finger pair when the second finger went down. Each move rotates by the
     * difference from this angle.
     */
    float startRotation = 0;
    float currentRotation = 0;
    /**
     * Used for both permission sets. onRequestPermissionsResult accepts only code 1, so the two
     * values must stay equal.
     */
    int permissionRequestCode = 1;
    /**
     * Requested below API 33. From API 33 (TIRAMISU) on, mediaPermissions is requested instead.
     */
    String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA

    };
    String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    Bitmap stickerBitmap;
    RecyclerView stickerRecycler,stickerCategoryList;
    String folderName;
    private ProgressBar stickerProgressBar;
    File saveDir;
    private RelativeLayout rootLayout;
    private int screenWidth;
    private int screenHeight;
    Bitmap decodedBitmap;
    /**
     * Last text-sticker bytes read from Global in onResume.
     */
    byte[] imageBytes;
    Boolean filterSelected = false;
    /**
     * Midpoint of the two fingers at the second press. It is the zoom pivot for every following
     * move.
     */
    PointF midPoint = new PointF();
    Global app;
    boolean isAdFree;
    /**
     * currentMatrix is what mainImage shows. savedMatrix snapshots it at each press, so every move
     * is rebuilt from that snapshot rather than compounding on the previous move.
     */
    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF lastTouch = new PointF();
    /**
     * Set by the text tab and read in onResume to tell a return from TextActivity apart from any
     * other resume.
     */
    boolean isTextMode = false;
    private Dialog stickerDialog;
    int alpha = 255;
    /**
     * 0 is idle, 1 is drag and 2 is zoom. The values 1 and 2 equal MODE_DRAG and MODE_ZOOM, though
     * onTouch compares the literals.
     */
    int touchMode = 0;
    /**
     * Finger spacing at the second press and the divisor for scale. For example, 100 px at the
     * press and 150 px now gives a scale of 1.5.
     */
    float oldDistance = 1f;
    final int MODE_DRAG = 1;
    final int MODE_ZOOM = 2;
    final int MODE_SELECT = 3;
    private AdView adView;
    private LinearLayout tabWallpaper;
    /**
     * Set true only after a successful save and set false by each added sticker. When true, back
     * and the toolbar finish without the exit dialog.
     */
    Boolean isSaved = false;
    /**
     * Only the value 2 lets finishIfExiting close the screen.
     */
    int exitState = 0;
    Gallery filterGallery;
    Uri cameraImageUri;
    private LinearLayout filterTab;
    private LinearLayout textTab;
    private LinearLayout stickerTab;
    private LinearLayout frameTab;
    private LinearLayout tabSave;
    /**
     * Passed by reference to CategoryAdapter. loadStickerCategories clears it before each request
     * and refills it in the response.
     */
    private ArrayList categories = new ArrayList<>();
    /**
     * Passed to each new StickerAdapter. loadStickers clears and refills it only on a status-1
     * response.
     */
    private ArrayList stickers = new ArrayList<>();
    private ImageView toolIcon1,toolIcon2,toolIcon3,toolIcon4,toolIcon5,toolIcon6;
    private ArrayList filterList = new ArrayList<>();
    // Request code
    private static final int PICK_IMAGE_REQUEST = 111;
    private TextView titleView;
    AppCompatActivity activityRef;
    String imagePath;
    /**
     * Result channel of saveImageAsync. It is written in doInBackground, set to null on failure
     * and read in onPostExecute.
     */
    String savedImagePath;
    /**
     * Shown when a new image is picked and hidden in Glide's onResourceReady.
     */
    private ProgressBar loadingBar;
    private int requestMode ;
    /**
     * True from onPause until the next onResume. onStop and onDestroy set it again.
     */
    boolean isPaused;
    SharedPreferences prefs;


    private void initViews() {

        baseImage = findViewById(R.id.mainImage);
    }

    // Pads the given view by the system bar insets
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Only system-bar insets are used, so keyboard insets add no padding. The insets are
        // returned unconsumed, so child views still receive them.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Sizes the banner before loadAd, since an AdView's size has to be set before it loads. The
     * failure override only forwards to super, so a failed load is not handled here.
     */
    private void setupAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                super.onAdFailedToLoad(adError);
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Copies the view's drawing cache, then draws the view over the copy. It depends on the
     * drawing cache that onCreate enables and builds for canvasContainer, the only view passed in.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Glide decodes imagePath off the main thread and delivers the bitmap on the main thread. Each
     * call, from onCreate or after picking a wallpaper, ends in selectImage, which resets
     * FilterManager's source to the new image.
     */
    private void loadSelectedImage(){
        Glide.with(WallpaperEdit.this).asBitmap()

                .load(imagePath)

                .into(new CustomTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // Kept so the filter tab can restart from the unfiltered image.
                        sourceBitmap = bitmap;
                        mainImage.setImageBitmap(bitmap);
                        loadingBar.setVisibility(View.GONE);
                        selectImage(sourceBitmap);


                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                });
    }

    /**
     * Averages the first two pointers; for example, (0,0) and (200,100) give (100,50). onTouch
     * calls it only on a second-finger press, when at least two pointers exist.
     */
    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        float x = motionEvent.getX(0) + motionEvent.getX(1);
        float y = motionEvent.getY(0) + motionEvent.getY(1);
        pointF.set(x / 2.0f, y / 2.0f);
    }

    /**
     * Every caller sets exitState to 2 just before calling, so each call finishes the activity.
     */
    private void finishIfExiting(){
        if(this.exitState == 2){
            finish();
        }
    }

    /**
     * Expects a Bundle with BITMAP, IS_RUNNING and SELECTED_FILTER_POSITION. Missing keys read as
     * 0 or false, which shows the source image and selects gallery item 0. When a filter was
     * running, registering this activity as the callback again lets its result reach
     * onImagesChanged.
     */
    private void restoreState(Object obj) {
        Bundle bundle = (Bundle) obj;
        int bitmapState = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        if (bitmapState == 1) {
            this.mainImage.setImageBitmap(this.filterManager.getFirstFiltered());
        } else {
            this.mainImage.setImageBitmap(this.filterManager.getFirstSource());
        }
        this.filterGallery.setSelection(filterPosition);
        if (isRunning) {
            onFilterStarted();
            this.filterManager.setCallback(this);
        }
    }

    /**
     * Returns the angle in degrees, between -180 and 180, of the line from pointer 1 to pointer 0.
     * For example, pointer 0 at (100,100) and pointer 1 at (0,0) give atan2(100,100), which is 45.
     */
    private float rotation(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    /**
     * The position must index FilterRegistry.filters, so the gallery adapter order has to match the
     * registry order. The callback is registered before the filter is applied so the result
     * reaches onImagesChanged.
     */
    private void selectFilter(int i) {
        FilterItem filter = getFilter(i);
        FilterManager.getInstance().setCallback(this);
        FilterManager.getInstance().applyFilter(filter);
    }


    /**
     * Captures canvasContainer in onPreExecute and writes it on a background thread, then opens
     * FullScreenActivity on the saved path. progressDialog is created in onPreExecute, which runs
     * before doInBackground, so onPostExecute can dismiss it.
     */
    private void saveImageAsync()
    {
        // Clears the sticker selection before onPreExecute takes the snapshot.
        stickerView.clearSelection();
        new AsyncTask<Void, Void, Void>() {
            // Both fields belong to the task. captured is filled on the main thread in
            // onPreExecute and read in doInBackground.
            ProgressDialog progressDialog = null;
            Bitmap captured = null;

            @Override
            protected Void doInBackground(Void... voidArr) {
                try {
                    WallpaperEdit.this.folderName = WallpaperEdit.this.getString(

                            R.string.folder_name);

                    // The name is "camerafile" followed by the local time as yyyyMMdd_HHmmss, so
                    // two saves in the same second get the same name.
                    String fileName = "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                    if (WallpaperEdit.this.folderName != null && WallpaperEdit.this.folderName.isEmpty()) {
                        savedImagePath = BitmapSaver.saveImage(WallpaperEdit.this, captured, fileName, "Birthday Wallpapers");
                    } else {
                        savedImagePath = BitmapSaver.saveImage(WallpaperEdit.this, captured, fileName, "Birthday Wallpapers");
                    }
                } catch (Exception e) {
                    // A null path makes onPostExecute show the error toast instead of opening the
                    // result.
                    savedImagePath = null;
                    e.printStackTrace();
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // progressDialog was created in onPreExecute, so it is dismissed on both the
                // failure and success paths.
                if (savedImagePath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Marks the work saved, so back and the toolbar finish without the dialog until
                // another sticker is added.
                isSaved = true;
                progressDialog.dismiss();
                Toast.makeText(WallpaperEdit.this,

                        WallpaperEdit.this.getResources().getString(

                                R.string.image_saved), 0).show();
                // FullScreenActivity receives the saved path as "image" and "2" as "key". The
                // wallpaper picker is started with "1" under the same key.
                Intent intent = new Intent(WallpaperEdit.this, FullScreenActivity.class);
                intent.putExtra("image", savedImagePath);
                intent.putExtra("key", "2");
                startActivity(intent);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background write, so the view is read where
                // drawing happens.
                captured = WallpaperEdit.captureView(canvasContainer);
                this.progressDialog = ProgressDialog.show(

                        WallpaperEdit.this,

                        WallpaperEdit.this.getResources().getString(

                                R.string.saving_title),

                        WallpaperEdit.this.getResources().getString(

                                R.string.saving_message));
            }
        }.execute(new Void[0]);
    }

/**
 * Builds a non-cancelable confirmation from exit_dialog, so only its two buttons close it. A
 * native ad is requested into the dialog's container through Global before it is shown.
 */
private void showExitDialog()
{
    View dialogView = LayoutInflater.from(this).inflate(
            R.layout.exit_dialog, null);
    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.setView(dialogView);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    // ColorDrawable(0) makes the dialog window's own background transparent.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    FrameLayout nativeAdContainer = dialogView.findViewById(R.id.nativeAdContainer);
((Global) getApplication()).loadNativeAd(this,nativeAdContainer);

    TextView title = dialogView.findViewById(R.id.titleText);
    TextView message = dialogView.findViewById(R.id.messageText);
    TextView cancel = dialogView.findViewById(R.id.cancelButton);
    TextView exit = dialogView.findViewById(R.id.exitButton);

    title.setText(getResources().getString(R.string.exit_title));
    message.setText(getResources().getString(R.string.exit_message));
    cancel.setText(getResources().getString(R.string.exit_cancel));
    exit.setText(getResources().getString(R.string.exit_confirm));

    exit.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            dialog.dismiss();
            // Dismissing before finish keeps the dialog's window from staying attached to a
            // finishing activity.
            finish();
        }
    });

    cancel.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            dialog.dismiss();
        }
    });

    dialog.show();
}


    /**
     * Creates a new full-screen dialog on each call and stores it in stickerDialog, which
     * StickerAdapter's clicks dismiss after a sticker is picked. The two lists it finds are filled
     * asynchronously, first by loadStickerCategories and then by loadStickers.
     */
    private void showStickerDialog()
    {
        stickerDialog = new Dialog(this, R.style.FullScreenDialog);
        stickerDialog.setContentView(
                R.layout.sticker_dialog);

        WindowManager.LayoutParams layoutParams = stickerDialog.getWindow().getAttributes();
        stickerDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.getWindow().setAttributes(layoutParams);

        ImageView backButton = stickerDialog.findViewById(
                R.id.backButton);

        stickerCategoryList = stickerDialog.findViewById(
                R.id.stickerCategoryList);

        stickerRecycler = stickerDialog.findViewById(
                R.id.stickerRecycler);

        stickerProgressBar = stickerDialog.findViewById(
                R.id.stickerProgressBar);

        loadStickerCategories();

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }




    /**
     * Decodes the bytes that TextActivity left in Global into a bitmap and adds it as a sticker,
     * which marks the work unsaved. System.gc only suggests a collection before the decode.
     */
    private void addTextSticker(byte[] bytes)
    {
        System.gc();
        decodedBitmap =
                BitmapFactory.decodeByteArray(
                        bytes,
                        0,
                        bytes.length);

        stickerView.addSticker(decodedBitmap);
        isSaved = false;
    }


    /**
     * Euclidean distance between the first two pointers; for example, (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }


    /**
     * Fetches the full sticker image by URL and adds it when it arrives, which is after the dialog
     * has already closed. The new sticker counts as unsaved work.
     */
    private void loadStickerImage(String url) {

        Glide.with(WallpaperEdit.this)
                .asBitmap()
                .load(url)
                .into(
                        new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(
                                    Bitmap bitmap,
                                    Transition<? super Bitmap>
                                            transition)
                            {
                                stickerBitmap = bitmap;
                                stickerView.addSticker(stickerBitmap);
                                isSaved = false;
                                stickerView.setLooked(false);
                            }

                            @Override
                            public void onLoadCleared(
                                    Drawable drawable)
                            {
                            }
                        });
    }




    /**
     * Converts the screen width from pixels to dp for AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize. For example, 1080 px at density
     * 2.75 is 392.7, which truncates to 392.
     */
    private AdSize getAdSize()
    {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private FilterItem getFilter(int i) {
        return FilterRegistry.filters.get(i);
    }

    /**
     * setFirstSource must run before restoreOrLoadImage, which reads the original bitmap back
     * from the same singleton. The last call shows the passed bitmap, whatever the restore step
     * displayed.
     */
    public void selectImage(Bitmap bitmap) {
        FilterManager.getInstance().setFirstSource(bitmap);
        // Assigned after setFirstSource and before restoreOrLoadImage, which reads this field.
        filterManager = FilterManager.getInstance();
        restoreOrLoadImage();
        mainImage.setImageBitmap(bitmap);
        mainImage.invalidate();
    }
    private void restoreOrLoadImage()
    {
        // This is null on a fresh start. It is non-null only when a retained object survived a
        // configuration change, and restored only when that object is a Bundle.
        Object retainedData = getLastNonConfigurationInstance();

        if (!(retainedData instanceof Bundle))
        {
            // On a fresh start, this shows the bitmap that setFirstSource just registered.
            Bitmap originalBitmap = filterManager.getFirstSource();
            mainImage.setImageBitmap(originalBitmap);
        }
        else
        {
            restoreState(retainedData);
        }
    }
    /**
     * Fetches the category list and builds a horizontal CategoryAdapter over categories only when
     * the response has status 1. Other statuses just hide the progress bar. Binding the first row
     * then starts loadStickers for it, because CategoryAdapter's selectedPosition starts at 0.
     */
    private void loadStickerCategories()
    {
        stickerProgressBar.setVisibility(View.VISIBLE);
        // Creates a new request queue on each call, using Global's HTTP stack.
        RequestQueue queue = Volley.newRequestQueue(WallpaperEdit.this, Global.httpStack());
        categories.clear();
        Request stringRequest =
                new StringRequest(Request.Method.GET,
                        "http://api.example/birthdayframes/api/app_stickers_categories",
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {

                                JSONObject jsonObject = null;
                                try
                                {
                                    // The outer catch handles a body that is not JSON. The inner
                                    // catch handles a missing status, result or item field. Both
                                    // hide the progress bar and show the same toast.
                                    jsonObject = new JSONObject(response);
                                    try {
                                        if (jsonObject.getInt("status") == 1) {
                                            stickerProgressBar.setVisibility(View.GONE);

                                            JSONArray inArray = jsonObject.getJSONArray("result");
                                            for (int i = 0; i < inArray.length(); i++) {
                                                JSONObject item = inArray.getJSONObject(i);
                                                Category category = new Category();
                                                category.id = item.getInt("id");
                                                category.title = item.getString("title");
                                                category.image = item.getString("image");
                                                categories.add(category);
                                            }

                                            stickerCategoryList.setHasFixedSize(true);
                                            stickerCategoryList.setLayoutManager(new LinearLayoutManager(WallpaperEdit.this, LinearLayoutManager.HORIZONTAL, false));

                                            CategoryAdapter adapter = new CategoryAdapter(WallpaperEdit.this, categories);
                                            stickerCategoryList.setAdapter(adapter);

                                        } else {
                                            stickerProgressBar.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        stickerProgressBar.setVisibility(View.GONE);

                                        Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();

                                        e.printStackTrace();

                                    }
                                }
                                catch (Exception e)
                                {
                                    stickerProgressBar.setVisibility(View.GONE);

                                    Toast.makeText(WallpaperEdit.this,
                                            "There is something wrong , try again later",
                                            Toast.LENGTH_SHORT).show();

                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures, after retries, only hide the progress bar.
                                // Unlike parse errors, they show no toast.
                                stickerProgressBar.setVisibility(View.GONE);
                            }
                        }) {

                    // Adds a form content-type header to the GET request, and getParams supplies
                    // no parameters.
                    @Override
                    public Map getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }

                    @Override
                    protected Map getParams() {
                        HashMap<String, String> params = new HashMap<>();
                        return params;
                    }
                };

        // Each attempt gets a 50000 ms timeout. retry throws on its 11th call, so at most 10
        // retries follow the first attempt. A failure Volley keeps retrying can therefore take
        // about 550 seconds, roughly nine minutes, before onErrorResponse runs.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        queue.add(stringRequest);
        queue.getCache().clear();
    }
    /**
     * Shows the categories as thumbnail rows and tracks one selected position. Selection is
     * applied during binding, which both marks the row and loads its stickers.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        private ArrayList categories;
        Context context;
        /**
         * Starts at 0, so the first bound category loads its stickers without a click.
         */
        int selectedPosition = 0;


        public CategoryAdapter(Context context, ArrayList categories) {
            this.categories = categories;
            this.context = context;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_item,parent,false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((CategoryViewHolder) holder,position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;
            private TextView titleText;
            private LinearLayout clickArea;
            private View selectedIndicator;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                titleText = (TextView) itemView.findViewById(R.id.titleText);
                clickArea = (LinearLayout) itemView.findViewById(R.id.clickArea);
                selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
            }
        }
        public void bindView(CategoryViewHolder holder, int position) {

            Category category = (Category) categories.get(position);
            Glide.with(context).load(category.image).into(holder.thumbnail);
            holder.titleText.setText(category.title);

            // The selected category also loads its stickers
            if (selectedPosition == position) {
                // Runs on every bind of the selected row, including rebinds after
                // notifyDataSetChanged, and each run issues a new sticker request.
                loadStickers(category.id);
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }

            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // position is the value captured at bind time. notifyDataSetChanged rebinds
                    // every row, which moves the indicator and loads the new category's stickers.
                    selectedPosition = position;
                    notifyDataSetChanged();


                }
            });
        }
    }
    /**
     * Replaces the sticker grid with the stickers of category catId. The list is cleared when the
     * answer arrives, so a failed request leaves the grid as it was.
     */
    private void loadStickers(int catId)
    {
        stickerProgressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(WallpaperEdit.this, Global.httpStack());

        String url = "http://api.example/birthdayframes/api/app_sticker_add/?stickers_cat_id=" + catId;

        Request stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject = null;
                        try
                        {
                            jsonObject = new JSONObject(response);
                            try {
                                if (jsonObject.getInt("status") == 1) {
                                    stickerProgressBar.setVisibility(View.GONE);

                                    JSONArray inArray = jsonObject.getJSONArray("result");
                                    // Clearing happens only after a status-1 answer, so other
                                    // statuses keep the previous category's stickers visible.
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
                                    stickerRecycler.setLayoutManager(new GridLayoutManager(WallpaperEdit.this, 3));

                                    // A new adapter is built for each response, always over the
                                    // same stickers list.
                                    StickerAdapter adapter = new StickerAdapter(WallpaperEdit.this, stickers);
                                    stickerRecycler.setAdapter(adapter);


                                } else {
                                    stickerProgressBar.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                                stickerProgressBar.setVisibility(View.GONE);
                                Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }


                        }
                        catch (Exception e)
                        {
                            stickerProgressBar.setVisibility(View.GONE);
                            Toast.makeText(WallpaperEdit.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stickerProgressBar.setVisibility(View.GONE);

                    }
                });

        // Uses the same policy as the category request: up to 10 retries of 50000 ms each.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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

        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * Shows sticker thumbnails in a three-column grid. A tap loads the full image through
     * loadStickerImage and closes stickerDialog.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        private ArrayList stickers;
        Context context;


        public StickerAdapter(Context context, ArrayList stickers) {
            this.stickers = stickers;
            this.context = context;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item,parent,false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((StickerViewHolder) holder,position);
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;

            public StickerViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

            }
        }
        public void bindView(StickerViewHolder holder, int position) {

            Sticker sticker = (Sticker) stickers.get(position);
            Glide.with(context).load(sticker.image).into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on stickerDialog, which showStickerDialog sets before this adapter
                    // exists.
                    loadStickerImage(sticker.image);
                    stickerDialog.dismiss();


                }
            });
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper before any resource lookup, so every string
        // this activity reads goes through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
    /**
     * Builds the path Pictures/Birthday Photo Frames/Birthday Wallpapers from the
     * DIRECTORY_PICTURES name and creates any missing parents. saveImageAsync writes through
     * BitmapSaver with its own folder argument.
     */
    public void createSaveFolder() {
        saveDir = new File(Environment.DIRECTORY_PICTURES+File.separator+ "Birthday Photo Frames"+
                File.separator + "Birthday Wallpapers");
        saveDir.mkdirs();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as backing out of the picker, keeps the current image.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            loadingBar.setVisibility(View.VISIBLE);
            // The picker returns a path under "image", the same extra name that onCreate reads
            // from its own intent.
            imagePath = data.getStringExtra("image");
            loadSelectedImage();
        }

    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open sticker list or filter gallery. Only a press with
        // both closed can leave the screen.
        if (stickerList.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            stickerList.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
            textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
            filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
            frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
            tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));
            tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
            return;
        }
        // Saved work exits at once through exitState 2. Otherwise, the exit dialog asks first.
        if (isSaved) {
            exitState = 2;
            finishIfExiting();
        } else if (this.mainImage == null) {
            Toast.makeText(this, "Failed to load image!", Toast.LENGTH_LONG).show();
        } else {
            showExitDialog();
        }
    }

    // Function to check permission
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context, null permissions or an empty list counts as granted. The first
        // permission that is not granted returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // Drag with one finger, zoom and rotate with two
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Forces matrix scaling so the transforms below take effect. The view stays in MATRIX mode
        // after the first touch.
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Masking with 255 keeps the action and drops the pointer index. The codes 0, 2, 5 and 6
        // are MotionEvent's down, move, pointer-down and pointer-up.
        int action = motionEvent.getAction() & 255;
        if (action == 0) {
            // A drag starts from a snapshot of the current matrix and the press point.
            savedMatrix.set(currentMatrix);
            lastTouch.set(motionEvent.getX(), motionEvent.getY());
            touchMode = 1;
        } else if (action == 2) {
            if (touchMode == 1) {
                // Each move resets to the snapshot and adds the total offset since the press. For
                // example, a press at (100,100) with the finger now at (130,90) translates by
                // (30,-10).
                currentMatrix.set(savedMatrix);
                currentMatrix.postTranslate(motionEvent.getX() - lastTouch.x, motionEvent.getY() - lastTouch.y);
            } else if (touchMode == 2 && motionEvent.getPointerCount() == 2) {
                float spacing = spacing(motionEvent);
                currentMatrix.set(savedMatrix);
                // When the fingers are 10 px apart or less, that move applies no scale.
                if (spacing > 10.0f) {
                    float scale = spacing / oldDistance;
                    currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                if (touchPoints != null) {
                    float rotation = rotation(motionEvent);
                    currentRotation = rotation;
                    // Rotation pivots on the view's centre, while scaling pivots on the finger
                    // midpoint. The integer halves drop an odd pixel.
                    currentMatrix.postRotate(rotation - startRotation, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                }
            }
        } else if (action != 5) {
            // Lifting one of several fingers ends the gesture, so the remaining finger's moves do
            // nothing until a new press. A plain up event changes no mode.
            if (action == 6) {
                touchMode = 0;
            }
        } else {
            // On a second-finger press, this records the spacing, matrix snapshot, midpoint and
            // start angle that every later zoom move is measured against.
            oldDistance = spacing(motionEvent);
            savedMatrix.set(currentMatrix);
            computeMidPoint(midPoint, motionEvent);
            touchMode = 2;
            touchPoints = new float[4];
            touchPoints[0] = motionEvent.getX(0);
            touchPoints[1] = motionEvent.getX(1);
            touchPoints[2] = motionEvent.getY(0);
            touchPoints[3] = motionEvent.getY(1);
            startRotation = rotation(motionEvent);
        }
        // The matrix is applied on every event, even when nothing changed. Returning true keeps
        // the gesture's later events coming to this listener.
        imageView.setImageMatrix(currentMatrix);
        return true;
    }

    // Request permission result handler
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requests made with permissionRequestCode, which is 1, are handled.
        if (requestCode != 1) {
            return;
        }
        // A granted first result ends here. A denied first result, or an empty result from an
        // interrupted request, opens the settings prompt.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.permission_title)).setMessage(getResources().getString(R.string.permission_message)).setPositiveButton(getResources().getString(R.string.open_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Opens this app's details page in system settings, where the permissions can be
                // granted by hand.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }).setCancelable(false).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the layout, ad, first image load, tab listeners, permission request and filter
        // gallery. filterGallery is looked up after the listeners that use it, which works because
        // those listeners run only on later clicks.
        super.onCreate(savedInstanceState);

        getWindow().setFormat(1);

        getWindow().addFlags(4096);
        setContentView(R.layout.activity_wallpaper_edit);
        RelativeLayout insetsTarget = (RelativeLayout) findViewById(
                R.id.insetsTarget);

        // Padding from the system bars is applied to insetsTarget only.
        ViewCompat.setOnApplyWindowInsetsListener(
                insetsTarget,
                (v, insets) -> applyWindowInsets(v, insets));
        prefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        isPaused = false;

        activityRef = this;

        createSaveFolder();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the same exit rule as onBackPressed, without first closing open panels.
                if(isSaved){
                    exitState = 2;
                    finishIfExiting();
                }else if(mainImage == null){
                    Toast.makeText(WallpaperEdit.this, "Failed to load image!", Toast.LENGTH_LONG).show();
                }else{
                    showExitDialog();
                }

            }
        });

        // Close Button Click Listener
        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finishes without checking isSaved and without asking.
                exitState = 2;
                finishIfExiting();
            }
        });

        loadingBar = findViewById(R.id.loadingBar);

        titleView = findViewById(R.id.titleView);
        LinearLayout adContainer = findViewById(R.id.adContainer);

        // The AdView is created in code, given its unit id and added to adContainer. setupAd then
        // sizes and loads it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.addView(adView);
        setupAd();

        position = getIntent().getIntExtra("position",0);
        // Must be read before loadSelectedImage below, which loads this path.
        imagePath = getIntent().getStringExtra("image");
        appContext = getApplicationContext();
        app = (Global) getApplication();
        isAdFree = app.isAdLoaded();
        initViews();


        canvasContainer = findViewById(R.id.canvasContainer);
        mainImage = findViewById(R.id.mainImage);
        previewImage = findViewById(R.id.previewImage);
        stickerView = findViewById(R.id.stickerView);
        toolIcon1 = findViewById(R.id.toolIcon1);
        toolIcon2 = findViewById(R.id.toolIcon2);
        toolIcon3 = findViewById(R.id.toolIcon3);
        toolIcon4 = findViewById(R.id.toolIcon4);
        toolIcon5 = findViewById(R.id.toolIcon5);
        toolIcon6 = findViewById(R.id.toolIcon6);
        filterTab = findViewById(R.id.filterTab);
        textTab = findViewById(R.id.textTab);
        stickerTab = findViewById(R.id.stickerTab);
        frameTab = findViewById(R.id.frameTab);
        tabWallpaper = findViewById(R.id.tabWallpaper);
        tabSave = findViewById(R.id.tabSave);

        clearButton = findViewById(R.id.clearButton);
        stickerList = (RecyclerView) findViewById(R.id.stickerListView);
        rootLayout = findViewById(R.id.rootLayout);
        // Starts the first load from the intent's image path. The result reaches selectImage.
        loadSelectedImage();
        tabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));
                stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));

                tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
                if (stickerList.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.GONE);
                    stickerList.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }
                saveImageAsync();

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resource id 0 removes previewImage's drawable.
                previewImage.setImageResource(0);
            }
        });
        tabWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));
                stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));

                filterGallery.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                isTextMode = false;
                stickerView.setLooked(true);
                Intent intent = new Intent(WallpaperEdit.this, Wallpaper.class);
                intent.putExtra("key","1");
                // The result comes back to onActivityResult under PICK_IMAGE_REQUEST.
                startActivityForResult(intent, PICK_IMAGE_REQUEST);

            }
        });
        // API 33 and up asks for READ_MEDIA_IMAGES and CAMERA, and older versions ask for the
        // storage pair and CAMERA. Nothing is requested when everything is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, this.mediaPermissions)) {
                ActivityCompat.requestPermissions(this, this.mediaPermissions, this.permissionRequestCode);
            }
        } else if (!hasPermissions(this, this.storagePermissions)) {
            ActivityCompat.requestPermissions(this, this.storagePermissions, this.permissionRequestCode);
        }
        this.stickerTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                filterGallery.setVisibility(View.GONE);
                isTextMode = false;
                // Toggles the sticker list. A visible list becomes INVISIBLE, not GONE, so it
                // keeps its layout space. In any other state, the list is shown together with
                // clearButton.
                if (stickerList.getVisibility() == View.VISIBLE)
                {
                    clearButton.setVisibility(View.GONE);
                    stickerList.setVisibility(View.INVISIBLE);
                    stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                }
                else {
                    stickerList.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
                }
                stickerView.clearSelection();
            }
        });
        this.filterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stickerList.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                stickerView.setLooked(true);
                filterSelected = true;

                // Toggles the gallery. Showing it first registers sourceBitmap with FilterManager
                // again and displays the unfiltered image, so filters start from the original
                // rather than from the last result.
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
                     textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                } else {
                    stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
                    filterGallery.setVisibility(View.VISIBLE);
                    selectImage(sourceBitmap);
                }
                stickerView.clearSelection();


            }
        });
        this.frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLooked(false);
                filterGallery.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);

                stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
                tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));

                // Opens the sticker category dialog.
                showStickerDialog();
            }
        });
        this.textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Must be set before TextActivity starts, because onResume uses it to pick up the
                // rendered text when this screen returns.
                isTextMode = true;
                WallpaperEdit.this.filterGallery.setVisibility(View.GONE);
                WallpaperEdit.this.stickerList.setVisibility(View.GONE);
                WallpaperEdit.this.clearButton.setVisibility(View.GONE);
                stickerView.setLooked(false);

                startActivity(new Intent(WallpaperEdit.this, TextActivity.class));

                stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
                tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));
                tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
            }
        });

        stickerView.setLooked(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        filterGallery = (Gallery) findViewById(R.id.filterGallery);
        filterGallery.setAdapter(new GalleryAdapter(this));
        filterGallery.setOnItemClickListener(filterClickListener);
        filterGallery.setVisibility(View.GONE);
        this.requestMode = 0;
        // The drawing cache is enabled and built here because captureView copies it when saving.
        // The container is measured with unspecified specs and laid out at its measured size
        // before the cache is built.
        this.canvasContainer.setDrawingCacheEnabled(true);
        this.canvasContainer.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        FrameLayout frameLayout = this.canvasContainer;
        frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), this.canvasContainer.getMeasuredHeight());
        this.canvasContainer.buildDrawingCache(true);
        // Touch transforms apply to mainImage only.
        this.mainImage.setOnTouchListener(this);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        isPaused = true;
    }

    /**
     * Passes the tapped gallery position to selectFilter. The row id is ignored.
     */
    private AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int i, long j) {
            selectFilter(i);
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera URI that onSaveInstanceState saved as a string.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            this.cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isPaused = false;

        // Returning from the text screen: add the rendered text as a sticker
        if (this.isTextMode) {
            // A canceled text edit resets the flag in Global but leaves isTextMode set, so a later
            // resume checks Global again.
            if (this.app.isTextCanceled()) {
                this.app.setTextCanceled(false);
            }
            else {
                stickerView.setLooked(false);
                // The bytes stay in Global. A null value adds no sticker but still ends text mode.
                byte[] imageBytes = this.app.getImageBytes();
                this.imageBytes = imageBytes;

                if (imageBytes != null) {
                    addTextSticker(imageBytes);
                }
                this.isTextMode = false;
            }


        }
        stickerTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
        textTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
        frameTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
        filterTab.setBackgroundColor(getResources().getColor(R.color.tab_background));
        tabWallpaper.setBackgroundColor(getResources().getColor(R.color.tab_background));
        tabSave.setBackgroundColor(getResources().getColor(R.color.tab_background));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.cameraImageUri != null) {
            // Saved as a string, and onRestoreInstanceState turns it back into a Uri with
            // Uri.parse.
            outState.putString("cameraImageUri", this.cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isPaused = true;
    }
    @Override
    public void onPause()
    {
        super.onPause();

        isPaused = true;
    }

}
