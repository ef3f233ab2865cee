/*
 * Plain stand-in for the consent SDK (User Messaging Platform), which is not served here, under the names the
 * app uses. No consent form is ever required: an update succeeds and the form step ends at once, dismissed
 * without error; both answers arrive on the main looper.
 */
package consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentPlatform {
    private ConsentPlatform() {
    }

    public static ConsentInfo getConsentInformation(Context context) {
        return new ConsentInfo();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(ConsentFormError formError);
    }
}
