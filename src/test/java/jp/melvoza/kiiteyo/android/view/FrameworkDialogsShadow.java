package jp.melvoza.kiiteyo.android.view;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity shows a managed dialog through onCreateDialog(int) and drops its
 * arguments; this shadow lets the framework's own code run, so onCreateDialog(int, Bundle) (the
 * alert's "MESSAGE") is called as on a device.
 */
@Implements(Activity.class)
public class FrameworkDialogsShadow extends ShadowActivity {

    @RealObject
    Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // @Direct calls the real Activity method rather than this shadow; without it the call
        // would come straight back here.
        return reflector(Framework.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        // Dismiss and remove also go through the framework, so they reach the dialogs it created
        // in showDialog.
        reflector(Framework.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(Framework.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Framework {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
