/*
 * Shared Activity base that CaptureActivity and CommentInputActivity extend. On create it
 * initializes KiiteyoApiClient, and on each resume it passes the current intent to
 * FOX.setUrlScheme and sends an analytics session start. It builds the dialogs that subclasses
 * open by integer ID through showDialog: onCreateDialog(int) builds the progress, update, version,
 * review and login-error dialogs, and onCreateDialog(int, Bundle) builds the alert whose message
 * comes from the Bundle. The progress dialog is tracked in progressDialog so that onPause can
 * dismiss it. Helpers run work on the UI thread after a delay, save bitmaps to temp files, show a
 * generic network-error alert and build a user-agent string.
 */
package jp.melvoza.kiiteyo.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClient;
import jp.melvoza.kiiteyo.android.preference.KiiteyoPreference_;
import jp.melvoza.kiiteyo.android.util.ApplicationInfoUtil;
import jp.melvoza.kiiteyo.android.util.BitmapUtil;
import jp.melvoza.kiiteyo.android.util.FOX;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.peldeVan.android.AnalyticsManager;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public abstract class BaseActivity extends Activity {

    /**
     * IDs passed to showDialog, dismissDialog and removeDialog, and matched by the cases in
     * onCreateDialog, so each one must differ from the others and from any ID a subclass handles.
     */
    protected static final int DIALOG_PROGRESS = 123456; //ダイアログID

    protected static final int DIALOG_UPDATE = 123457; //ダイアログID
    protected static final int DIALOG_VERSION = 123458; //ダイアログID
    protected static final int DIALOG_REVIEW = 123459; //ダイアログID
    protected static final int DIALOG_ALERT = 123460; //ダイアログID

    protected static final int DIALOG_LOGINERROR = 123461; //ダイアログID

    private final static Logger log = new Logger(BaseActivity.class);

    /**
     * Holds the progress dialog while it may be on screen. It is set at creation and on each show,
     * and onPause clears it before it dismisses DIALOG_PROGRESS. Subclasses that build their own
     * progress dialog set it as well.
     */
    protected Dialog progressDialog;

    /**
     * Preferences injected by AndroidAnnotations; review() holds the flag that stops the review
     * request once it is true.
     */
    @Pref
    KiiteyoPreference_ pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation of a subclass, ahead of that subclass's view setup and any API
        // calls it makes.
        KiiteyoApiClient.initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads getIntent(), which returns the newest intent only when a subclass calls setIntent
        // in onNewIntent, as CaptureActivity does.
        FOX.setUrlScheme(this, this.getIntent());

        AnalyticsManager.sendStartSession(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The superclass result is what gets returned for IDs that no case matches, and for
        // DIALOG_REVIEW once the review flag is true.
        Dialog dialog = super.onCreateDialog(id);
        // One builder is shared by the alert-style cases. DIALOG_PROGRESS does not use it, and
        // DIALOG_LOGINERROR makes its own.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        switch (id) {
            case DIALOG_PROGRESS: {
                // A plain themed Dialog that holds the loading_image layout, not an AlertDialog.
                Dialog waitDialog = new Dialog(this, R.style.CustomeDialogTheme);
                waitDialog.setContentView(R.layout.loading_image);

                final ImageView loadingImage = (ImageView) waitDialog.findViewById(R.id.loadingImage);

                final Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);

                dialog = waitDialog;

                // The animation starts on show, not on create, because a cached dialog is created
                // once but may be shown many times. Each show also sets the field again, which
                // onPause clears.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        loadingImage.startAnimation(animation);
                        progressDialog = (Dialog) dialog;
                    }
                });

                // It is also set at creation so onPause can find the dialog even before the first
                // show listener has run.
                progressDialog = waitDialog;
            }
            break;
            case DIALOG_UPDATE: {
                // The only button opens this package's market details page with ACTION_VIEW and
                // then finishes this activity.
                alertDialogBuilder.setMessage("最新バージョンにアップデートします。");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("market://details?id=jp.melvoza.kiiteyo.android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog = alertDialogBuilder.create();
                break;
            }
            case DIALOG_VERSION: {
                alertDialogBuilder.setTitle("バージョン情報");
                // The version name is read only at creation; showDialog caches the dialog by ID,
                // so later shows reuse this text.
                alertDialogBuilder.setMessage("きいてよ！ミルチョ " + ApplicationInfoUtil.getVersionName(getApplicationContext()));
                alertDialogBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismissDialog keeps the cached instance so the next showDialog reuses
                        // it.
                        dismissDialog(DIALOG_VERSION);
                    }
                });
                dialog = alertDialogBuilder.create();
                break;
            }
            case DIALOG_REVIEW: {

                // The flag is read only when the dialog is built. When it is true, no dialog is
                // built here and the superclass result is returned.
                boolean hideReview = pref.review().get();

                //trueは[表示しない]
                if (hideReview == false) {
                    alertDialogBuilder.setTitle("ミルチョからのお願い");

                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.dialog_review, null);

                    alertDialogBuilder.setView(view);

                    Button reviewWrite = (Button) view.findViewById(R.id.review_write);
                    reviewWrite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Uri uri = Uri.parse("market://details?id=jp.melvoza.kiiteyo.android");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);

                            // Storing true and then removing the dialog, rather than dismissing
                            // it, drops the cached instance. A later showDialog(DIALOG_REVIEW)
                            // therefore rebuilds it, finds the flag set and builds no dialog.
                            pref.review().put(true);
                            removeDialog(DIALOG_REVIEW);
                        }
                    });

                    Button reviewLater = (Button) view.findViewById(R.id.review_later);
                    reviewLater.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This button only dismisses, so the cached dialog and the stored flag
                            // both stay and the request can be shown again.
                            dismissDialog(DIALOG_REVIEW);
                        }
                    });

                    Button reviewNotshow = (Button) view.findViewById(R.id.review_notshow);
                    reviewNotshow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pref.review().put(true);
                            removeDialog(DIALOG_REVIEW);
                        }
                    });

                    dialog = alertDialogBuilder.create();
                }
                break;
            }
            case DIALOG_LOGINERROR : {
                // Not cancelable, so the only way out is OK, which finishes the activity.
                AlertDialog.Builder loginErrorDialogBuilder = new AlertDialog.Builder(this);

                loginErrorDialogBuilder.setMessage("ログインに失敗しました。\n再度アプリを起動して下さい。");

                loginErrorDialogBuilder.setCancelable(false);

                loginErrorDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog = loginErrorDialogBuilder.create();
                break;
            }
            default: {
                break;
            }
        }
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Only DIALOG_ALERT is built here. Other IDs go to the superclass, whose default forwards
        // to onCreateDialog(int).
        Dialog dialog;
        if(id == DIALOG_ALERT) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // The message is read from the MESSAGE key; a null Bundle gives an alert with no
            // message.
            if (args != null) {
                alertDialogBuilder.setMessage(args.getString("MESSAGE"));
            }

            alertDialogBuilder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            // Dismissing keeps the cached alert so it can be shown again.
                            dismissDialog(DIALOG_ALERT);
                        }
                    });

            dialog = alertDialogBuilder.create();
        }
		else {
			dialog = super.onCreateDialog(id, args);
		}

        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The field is cleared before dismissing, so the null check stops a second dismiss if
        // onPause runs again; showing the dialog again sets it again.
        if (progressDialog != null) {
            progressDialog = null;
            dismissDialog(DIALOG_PROGRESS);
        }
    }

    /**
     * Sleeps on a new background thread for time milliseconds, then posts runnable to the UI
     * thread with runOnUiThread. If the thread is interrupted, the wait ends early and the
     * runnable still runs. Each call starts its own thread.
     */
    protected void callLater(final Runnable runnable, final long time) {
        Thread thread = new Thread(new Runnable() {
                     @Override
                     public void run() {

                         try {
                             Thread.sleep(time);
                         } catch (InterruptedException e) {
                         }

                         runOnUiThread(runnable);
                     }
        });
        thread.start();
    }
    
    /**
     * Returns whatever BitmapUtil.saveTmpFileImage gives for the bitmap; CaptureActivity passes
     * this on as the path of the photo to post.
     */
    protected String saveImage(Bitmap bitmap) {
    	return BitmapUtil.saveTmpFileImage(bitmap);
    }
    
    /**
     * Shows the shared DIALOG_ALERT with the generic communication-failure message, through the
     * Bundle overload of onCreateDialog.
     */
    protected void showApiError() {
    	Bundle bundle = new Bundle();
    	bundle.putString("MESSAGE", "通信に失敗しました。ネットワーク設定をご確認の上、時間を置いてお試しください。");
		showDialog(DIALOG_ALERT, bundle);
    }

    /**
     * Builds CaWebApp/1.0(package;version;jp;) from this package's info. For example, package a.b
     * with versionName 2.1 gives CaWebApp/1.0(a.b;2.1;jp;). If the lookup throws
     * NameNotFoundException, the initial empty agent is returned.
     */
    public String getUserAgent() {
        String agent = "";

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String version = pInfo.versionName;
            String app = pInfo.packageName;

            String format = "CaWebApp/1.0(%s;%s;jp;)";
            agent = String.format(format, app, version);

        } catch (PackageManager.NameNotFoundException e) {
        }
        return agent;
    }
}
