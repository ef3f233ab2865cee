/*
 * Shows one image, given as a file path in the starting Intent, with buttons to share it, delete
 * it from the media store, set it as wallpaper or go back home. onCreate reads the "image" and
 * "key" extras, asks for runtime permissions, wires every button and starts the banner and
 * interstitial ads. Deleting turns the path into a MediaStore row URI through getMediaUri and
 * deletes it directly with deleteUri. If that throws, it asks the system to delete instead, and
 * the answer comes back to onActivityResult. The imagePath field is set once in onCreate and read
 * by display, share and delete alike, while loadInterstitialAd and showInterstitial pass control
 * back and forth through the interstitialAd field.
 */
package com.gardatix.birthdayphotoframes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullScreenActivity extends AppCompatActivity {

    /**
     * Name of the Intent extra that picks the screen mode; only the values MODE_PREVIEW and
     * MODE_WALLPAPER are matched in onCreate, and any other value hides the delete button.
     */
    private static final String KEY_ENTRY_MODE = "key";
    private static final String MODE_PREVIEW = "0";
    private static final String MODE_WALLPAPER = "2";
    /**
     * onRequestPermissionsResult reacts only to this code, and permissionRequestCode below holds
     * the same value for the requests made in onCreate.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    private static final int DELETE_SYSTEM_PENDING_REQUEST_CODE = 13;
    /**
     * shareToApp sends with this type while shareImage uses MIME_TYPE_JPG, so the two share paths
     * declare different types for the same file.
     */
    private static final String MIME_TYPE_JPEG = "image/jpeg";
    private static final String MIME_TYPE_JPG = "image/jpg";
    private static final String PACKAGE_SCHEME = "package";
    private static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
    private static final String MEDIA_ID_COLUMN = "_id";
    /**
     * _data holds the file path on disk; getMediaUri matches imagePath against it to find the row
     * id.
     */
    private static final String MEDIA_PATH_COLUMN = "_data";

    private TextView titleText;
    private TextView subtitleText;
    private TextView shareLabelText;
    private TextView footerText;
    private ImageView facebookButton;
    private ImageView whatsappButton;
    private ImageView instagramButton;
    private ImageView shareButton;
    private ImageView homeButton;
    private ImageView deleteButton;
    private ImageView wallpaperButton;
    private ImageView imageView;
    private AdView adView;
    /**
     * Starts as preview, so when the starting Intent has no "key" extra the delete button is
     * shown.
     */
    private String viewMode = MODE_PREVIEW;
    /**
     * Non-null only from a successful load until the ad is dismissed or fails to show;
     * showInterstitial uses null to decide between showing and loading.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set from the "image" extra in onCreate; Glide, both share methods and the delete flow all
     * build their file or URI from it.
     */
    String imagePath;
    int permissionRequestCode = PERMISSION_REQUEST_CODE;
    /**
     * Requested below Android 13; mediaPermissions replaces it from Android 13 on, where
     * READ_MEDIA_IMAGES takes the place of the storage permissions.
     */
    String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    String[] mediaPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};

    /**
     * Sends the image straight to one app by package name, skipping the chooser; when no activity
     * in that package handles ACTION_SEND, startActivity throws ActivityNotFoundException and a
     * toast is shown instead.
     */
    private void shareToApp(String packageName) {
        // The authority is the app's package name plus ".provider"; FileProvider.getUriForFile
        // throws IllegalArgumentException when no provider is registered under it or the file lies
        // outside its configured paths.
        Uri imageUri = FileProvider.getUriForFile(
                this, getApplicationContext()
                        .getPackageName() + ".provider", new File(imagePath));
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setPackage(packageName);
        i.putExtra(Intent.EXTRA_STREAM, imageUri);
        i.setType(MIME_TYPE_JPEG);
        // Without this read grant the receiving app could not open the content URI it is handed.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException f) {
            Toast.makeText(this, "Application is not installed", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Returns the number of rows the content resolver removed, so 0 means nothing matched; any
     * exception, such as a SecurityException for media the app may not delete, reaches the caller,
     * whose catch then falls back to requestDeleteIntent.
     */
    public static int deleteUri(Uri uri, Context context) {
        ContentResolver cr = context.getContentResolver();
        return cr.delete(uri, null, null);
    }

    /**
     * Asks the user to confirm deletion through a system dialog. The answer comes back to
     * onActivityResult under DELETE_SYSTEM_PENDING_REQUEST_CODE. On older versions there is no
     * such request, and the call throws.
     */
    private void requestDeleteIntent(Uri uri) throws IntentSender.SendIntentException {
        ContentResolver resolver = getContentResolver();
        List<Uri> urilist = new ArrayList<>();
        // MediaStore.createDeleteRequest takes a collection, so the single URI is wrapped in a
        // one-element list.
        Collections.addAll(urilist, uri);
        IntentSender sender = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sender = MediaStore.createDeleteRequest(resolver, urilist)
                    .getIntentSender();
        }
        // Delete requests only exist from Android 11 on
        if (sender != null) {
            // No fill-in intent, flag masks or options are passed, so the system dialog runs as
            // created and only the request code ties its result back to onActivityResult.
            startIntentSenderForResult(sender, DELETE_SYSTEM_PENDING_REQUEST_CODE, null, 0, 0, 0, null);
        } else {
            throw new IntentSender.SendIntentException("No delete request below Android 11");
        }
    }

    /**
     * Adaptive banner sizes are asked for in density-independent pixels, so the display width is
     * divided by density; for example 1080 px at density 2.75 gives 392.7, cast down to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Pads the root view by the system bar insets so the content does not sit under the status and
     * navigation bars, and hands the same insets back unchanged.
     */
    private static WindowInsetsCompat applyInsets(View rootView, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        rootView.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Both the size and the ad unit id must be set on the AdView before loadAd; onCreate sets the
     * unit id before calling this, and the size is set here.
     */
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Failures go only to the superclass; nothing retries, so the banner space stays
                // empty.
                super.onAdFailedToLoad(loadAdError);
            }

        });
        adView.loadAd(adRequest);
    }

    /**
     * Shares through the system chooser; before starting it, read and write permission on the URI
     * is granted to the package of each activity the package manager resolves for the chooser
     * intent.
     */
    private void shareImage() {
        Uri imageUri = FileProvider.getUriForFile(
                this, getApplicationContext()
                        .getPackageName() + ".provider", new File(imagePath));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType(MIME_TYPE_JPG);

        Intent shareIntent = Intent.createChooser(sendIntent, "Share File");
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(shareIntent);
    }

    /**
     * The ad is shown as soon as it arrives, so one call both loads and displays it. The reference
     * is cleared on dismissal, on a failed show and on load failure, so the next showInterstitial
     * starts a fresh load.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from the interstitialAdUnitId string resource.
        InterstitialAd.load(this, getString(R.string.interstitialAdUnitId), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interAdvt) {
                        interstitialAd = interAdvt;
                        // The field was set on the line above, so showInterstitial takes its show
                        // branch and does not start another load.
                        showInterstitial(FullScreenActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the field makes the next showInterstitial start a fresh
                                // load instead of showing an ad that has already been used.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Nothing retries after a failed load; the field stays null until
                        // loadInterstitialAd is called again.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * The OK button dismisses the dialog and closes the activity as well, so this dialog always
     * ends the screen.
     */
    public void showNoImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No Image Available!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The activity argument is used only to show the ad; loading always runs against this
     * activity.
     */
    public void showInterstitial(Activity activity) {
        if (this.interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            // Once the load succeeds, onAdLoaded calls back into this method, so taking this
            // branch still shows an ad when one arrives.
            loadInterstitialAd();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Once the base context is wrapped here, every resource and string lookup this activity
        // makes goes through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed system delete closes the screen; if the user declines, the result is
        // not RESULT_OK and the image stays on display.
        if (requestCode == DELETE_SYSTEM_PENDING_REQUEST_CODE
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.full_screen_layout);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_full_layout),
                FullScreenActivity::applyInsets);
        // Starting the load here means an interstitial appears as soon as one arrives after the
        // screen opens.
        loadInterstitialAd();
        imagePath = getIntent().getStringExtra("image");
        // The mode is overwritten only when the extra is present, keeping MODE_PREVIEW as the
        // default.
        if (getIntent().getStringExtra(KEY_ENTRY_MODE) != null) {
            viewMode = getIntent().getStringExtra(KEY_ENTRY_MODE);
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // Permission requests do not block; onCreate goes on wiring the screen, and the user's
        // answer arrives later in onRequestPermissionsResult.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(FullScreenActivity.this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }
        } else {
            if (!hasPermissions(FullScreenActivity.this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            }
        }

        homeButton = findViewById(R.id.back_button);
        deleteButton = findViewById(R.id.delete_button);
        imageView = findViewById(R.id.image_view);
        facebookButton = findViewById(R.id.facebook_button);
        whatsappButton = findViewById(R.id.whatsapp_button);
        instagramButton = findViewById(R.id.instagram_button);
        shareButton = findViewById(R.id.share_button);
        wallpaperButton = findViewById(R.id.wallpaper_button);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        shareLabelText = findViewById(R.id.share_label_text);
        footerText = findViewById(R.id.footer_text);
        titleText.setText(getResources().getString(R.string.titleText));
        subtitleText.setText(getResources().getString(R.string.subtitleText));
        shareLabelText.setText(getResources().getString(R.string.shareLabelText));
        footerText.setText(getResources().getString(R.string.footerText));
        LinearLayout adViewLayout = findViewById(R.id.adViewLayout);
        // The banner view is built in code, given its unit id and added to the layout before
        // loadBanner sets its size and loads it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.bannerAdUnitId));
        adViewLayout.addView(adView);
        loadBanner();
        // Mode "0" shows delete, mode "2" shows delete and wallpaper, and any other value, for
        // example "1", hides delete; the wallpaper button keeps its layout visibility except in
        // mode "2".
        if (viewMode.equals(MODE_PREVIEW)) {
            deleteButton.setVisibility(View.VISIBLE);
        } else if (viewMode.equals(MODE_WALLPAPER)) {
            deleteButton.setVisibility(View.VISIBLE);
            wallpaperButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // Glide loads asynchronously, so the wallpaper handler later reads whatever drawable the
        // view holds at the moment of the click.
        Glide.with(this).load(imagePath).into(imageView);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.facebook.katana");
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareToApp("com.whatsapp");
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp("com.instagram.android");
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareImage();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(FullScreenActivity.this, Home.class);
                // NEW_TASK with CLEAR_TASK starts Home in a fresh task and removes this activity
                // with the old task, so Back cannot return here.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(FullScreenActivity.this);
                final View customView = inflater.inflate(R.layout.dialog_layout, null);
                // The dialog cannot be dismissed by Back or an outside tap, so only its two
                // buttons close it.
                final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(FullScreenActivity.this).create();
                dialog.setView(customView);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // With a transparent window, only the dialog layout's own background is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                FrameLayout dialogAdContainerLayout = customView.findViewById(R.id.dialog_ad_container);
                Global appInstance = (Global) getApplication();
                // The native ad arrives asynchronously and Global.loadNativeAd puts it into this
                // container; until then the container stays empty.
                appInstance.loadNativeAd(FullScreenActivity.this, dialogAdContainerLayout);
                TextView dialogTitle = customView.findViewById(R.id.dialog_title);
                TextView dialogMessage = customView.findViewById(R.id.dialog_message);
                TextView btnNo = customView.findViewById(R.id.dialog_cancel);
                TextView btnYes = customView.findViewById(R.id.dialog_confirm);
                dialogTitle.setText(getResources().getString(R.string.deleteDialogTitle));
                dialogMessage.setText(getResources().getString(R.string.deleteDialogMessage));
                btnNo.setText(getResources().getString(R.string.dialogCancel));
                btnYes.setText(getResources().getString(R.string.dialogConfirm));
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uri.parse on a plain absolute file path yields a URI whose getPath
                        // returns that same path, which getMediaUri matches against the _data
                        // column.
                        Uri uri = FullScreenActivity.this.getMediaUri(Uri.parse(imagePath));
                        try {
                            // The screen closes only when a row was deleted. A path with no row
                            // maps to row 0, which deletes nothing.
                            int deleted = FullScreenActivity.deleteUri(uri, FullScreenActivity.this);
                            dialog.dismiss();
                            if (deleted > 0) {
                                finish();
                            } else {
                                Toast.makeText(FullScreenActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            try {
                                FullScreenActivity.this.requestDeleteIntent(uri);
                            } catch (IntentSender.SendIntentException ex) {
                                ex.printStackTrace();
                                Toast.makeText(FullScreenActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is dismissed whichever way the fallback went; a
                            // successful system request is finished later in onActivityResult.
                            dialog.dismiss();
                        }
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(FullScreenActivity.this);
                final View customView = inflater.inflate(R.layout.dialog_layout, null);
                final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(FullScreenActivity.this).create();
                dialog.setView(customView);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                FrameLayout dialogAdContainerLayout = customView.findViewById(R.id.dialog_ad_container);
                Global appInstance = (Global) getApplication();
                appInstance.loadNativeAd(FullScreenActivity.this, dialogAdContainerLayout);
                TextView dialogTitle = customView.findViewById(R.id.dialog_title);
                TextView dialogMessage = customView.findViewById(R.id.dialog_message);
                TextView btnNo = customView.findViewById(R.id.dialog_cancel);
                TextView btnYes = customView.findViewById(R.id.dialog_confirm);
                dialogTitle.setText(getResources().getString(R.string.wallpaperDialogTitle));
                dialogMessage.setText(getResources().getString(R.string.wallpaperDialogMessage));
                btnNo.setText(getResources().getString(R.string.dialogCancel));
                btnYes.setText(getResources().getString(R.string.dialogConfirm));
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            WallpaperManager m = WallpaperManager.getInstance(getApplicationContext());
                            try {

                                // The cast requires the view to hold a BitmapDrawable. A null
                                // drawable or any other drawable type throws outside the
                                // IOException catch and lands in the outer catch.
                                m.setBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                                dialog.dismiss();
                                Toast.makeText(FullScreenActivity.this, getResources().getString(R.string.wallpaperSetMessage), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                Toast.makeText(FullScreenActivity.this, "Setting WallPaper Failed!!", Toast.LENGTH_SHORT).show();
                            }
                        }  catch (Exception e) {
                            // The no-image dialog also finishes the activity, so any failure other
                            // than IOException closes the screen.
                            showNoImageDialog();
                        }

                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Looks up the image row whose _data equals the URI's path and returns EXTERNAL_CONTENT_URI
     * with that row id appended; a row id of 57 gives the images URI ending in "/57", and a path
     * with no row gives id 0.
     */
    private Uri getMediaUri(Uri targetUri) {
        int id = 0;
        Cursor cursor = getContentResolver()
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MEDIA_ID_COLUMN},
                        MEDIA_PATH_COLUMN + "=?",
                        new String[]{targetUri.getPath()},
                        null
                );
        // If several rows share the path, only the first one the cursor returns is used.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(MEDIA_ID_COLUMN));
            // The long row id is narrowed to int before it is turned into a string.
            id = (int) rowId;
        }
        cursor.close();
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /**
     * Returns false at the first permission not granted. With a null context, a null array or an
     * empty array it returns true, because no check runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the first entry of grantResults is checked. On Android 13 and later that is
     * READ_MEDIA_IMAGES, so a denied CAMERA alone does not bring up the dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An empty grantResults, which the platform reports when the request is
                // interrupted, is treated like a denial.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.permissionDialogTitle))
                            .setMessage(getResources().getString(R.string.permissionDialogMessage))
                            .setPositiveButton(getResources().getString(R.string.permissionSettingsButton),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // A "package:<app package>" URI with the application
                                            // details settings action opens this app's own
                                            // settings page, where permissions can be granted by
                                            // hand.
                                            Intent intent = new Intent(
                                                    SETTINGS_ACTION,
                                                    Uri.fromParts(
                                                            PACKAGE_SCHEME,
                                                            getPackageName(), null
                                                    )
                                            );
                                            intent.addFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            );
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.permissionCancelButton),
                                    new DialogInterface.OnClickListener() {
                                        // Cancel only closes the dialog; the screen stays open
                                        // without the permission.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        }
    }
}
