/*
 * Forwards process lifecycle events to AppOpenManager. Only ON_START is handled, by calling
 * owner.onStart, and calls made for the any-event pass return at once. When a MethodCallsLogger is
 * given, the call runs only if the logger approves it.
 */
package com.gardatix.birthdayphotoframes;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager owner;

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                owner.onStart();
            }
        }
    }

    AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
        this.owner = owner;
    }
}
