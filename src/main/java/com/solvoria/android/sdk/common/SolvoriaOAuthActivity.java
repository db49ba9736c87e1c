/*
 * Hosts the SDK's authentication dialogs in a FragmentActivity. Each of four static starters packs
 * an operation code, a callback id and operation-specific extras into an explicit Intent. onCreate
 * unpacks them and passes this activity's fragment manager to the matching AuthorizationController
 * method, obtained from Solvoria.getInstance(). The callback id ties the launch to a caller's
 * pending callback. That callback is reported as failed when the operation code is unknown, or
 * when the activity is destroyed for any reason other than an orientation change. finishIfNeed
 * lets dialog fragments close the activity, with one case in which it stays open.
 */
package com.solvoria.android.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.HashMap;

/**
 * 認証処理を提供するActivity
 * 
 * 
 */
@SuppressLint("Registered")
public class SolvoriaOAuthActivity extends FragmentActivity implements MelvozaRegisterDialogFragment.OnMelvozaRegisterListener {

    private static final String TAG = SolvoriaOAuthActivity.class.getSimpleName();

    private static final String BUNDLE_KEY_OPERATION = "operation";

    private static final String BUNDLE_KEY_CALLBACK_ID = "callback_id";

    private static final String BUNDLE_KEY_PROVIDER = "provider";

    private static final String BUNDLE_KEY_CUSTOM_DIALOG = "custom_dialog";

    private static final String BUNDLE_KEY_OPTION_PARAMS = "option_params";

    private static final String BUNDLE_KEY_IS_LOGOUT = "is_logout";

    private static final String BUNDLE_KEY_DISNABLE_SSO = "disnable_sso";

    private static final String BUNDLE_KEY_IS_ALL_LOGOUT = "all_logout";

    /**
     * Operation codes. Nothing uses 0, so an Intent without an operation extra reads as 0 in
     * onCreate and lands in the default branch.
     */
    private static final int OPERATION_LOGIN = 1;

    private static final int OPERATION_ADD_CONNECT = 3;

    private static final int OPERATION_LOGOUT = 4;

    private static final int OPERATION_REGISTER = 10;

    /**
     * Set from the Intent in onCreate and read later by finishIfNeed, after onCreate has returned.
     * Only login launches put this extra, so it is false for every other operation.
     */
    private boolean mIsLogout;

    /**
     * Activityを起動する(認証)
     * 
     * @param context
     * @param provider
     * @param callbackId
     * @param dialog
     * @param optionParams
     */
    public static void startActivityForLogin(Context context,
                                             int provider,
                                             long callbackId,
                                             CustomWebDialog dialog,
                                             HashMap<String, String> optionParams,
                                             boolean isLogout,
                                             boolean isDisableSSO) {
        // Every extra set here is read back by the same key in onCreate. dialog is read with
        // getParcelable and optionParams with getSerializable, so both types must stay compatible
        // with those calls.
        Intent intent = new Intent(context, SolvoriaOAuthActivity.class);
        intent.putExtra(BUNDLE_KEY_PROVIDER, provider);
        intent.putExtra(BUNDLE_KEY_CALLBACK_ID, callbackId);
        intent.putExtra(BUNDLE_KEY_OPERATION, OPERATION_LOGIN);
        intent.putExtra(BUNDLE_KEY_CUSTOM_DIALOG, dialog);
        intent.putExtra(BUNDLE_KEY_OPTION_PARAMS, optionParams);
        intent.putExtra(BUNDLE_KEY_IS_LOGOUT, isLogout);
        intent.putExtra(BUNDLE_KEY_DISNABLE_SSO, isDisableSSO);
        context.startActivity(intent);
    }

    /**
     * Activityを起動する(コネクト追加)
     * 
     * @param context
     * @param provider
     * @param callbackId
     * @param dialog
     */
    public static void startActivityForAddConnect(Context context,
                                                  int provider,
                                                  long callbackId,
                                                  CustomWebDialog dialog) {
        Intent intent = new Intent(context, SolvoriaOAuthActivity.class);
        intent.putExtra(BUNDLE_KEY_PROVIDER, provider);
        intent.putExtra(BUNDLE_KEY_CALLBACK_ID, callbackId);
        intent.putExtra(BUNDLE_KEY_OPERATION, OPERATION_ADD_CONNECT);
        intent.putExtra(BUNDLE_KEY_CUSTOM_DIALOG, dialog);
        context.startActivity(intent);
    }

    /**
     * Activityを起動する(ログアウト)
     * 
     * @param context
     *            Context
     * @param isAllLogout
     *            全ログアウトか否か
     * @param callbackId
     *            コールバック識別ID
     */
    public static void startActivityForLogout(Context context, boolean isAllLogout, long callbackId) {
        // Logout launches carry no provider, dialog or option params. onCreate therefore reads
        // provider 0 and null for the rest, and only the logout branch reads isAllLogout.
        Intent intent = new Intent(context, SolvoriaOAuthActivity.class);
        intent.putExtra(BUNDLE_KEY_IS_ALL_LOGOUT, isAllLogout);
        intent.putExtra(BUNDLE_KEY_CALLBACK_ID, callbackId);
        intent.putExtra(BUNDLE_KEY_OPERATION, OPERATION_LOGOUT);
        context.startActivity(intent);
    }

    public static void startActivityForRegister(Context context, long callbackId, CustomWebDialog dialog){
        // The provider is omitted here, so onCreate reads it as 0. The register branch does not
        // pass it on.
        Intent intent  =new Intent(context, SolvoriaOAuthActivity.class);
        intent.putExtra(BUNDLE_KEY_CALLBACK_ID, callbackId);
        intent.putExtra(BUNDLE_KEY_OPERATION, OPERATION_REGISTER);
        intent.putExtra(BUNDLE_KEY_CUSTOM_DIALOG, dialog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the extras are checked, so it is called even for a launch that finishes at
        // once for lack of extras.
        Solvoria.onCreate(this);

        Bundle bundle = this.getIntent().getExtras();
        // Without extras there is no callback id to notify, so the activity simply finishes.
        // onDestroy applies the same guard.
        if (bundle == null) {
            AmLog.d(TAG, "bundle is null");
            finish();
        } else {
            // getInt and getLong return 0 for missing keys. Absent values therefore appear as
            // operation 0, callback id 0 or provider 0 rather than as errors.
            int operation = bundle.getInt(BUNDLE_KEY_OPERATION);
            long callbackId = bundle.getLong(BUNDLE_KEY_CALLBACK_ID);
            int provider = bundle.getInt(BUNDLE_KEY_PROVIDER);
            CustomWebDialog dialog = bundle.getParcelable(BUNDLE_KEY_CUSTOM_DIALOG);
            @SuppressWarnings("unchecked")
            HashMap<String, String> optionParams = (HashMap<String, String>)bundle
                            .getSerializable(BUNDLE_KEY_OPTION_PARAMS);
            mIsLogout = bundle.getBoolean(BUNDLE_KEY_IS_LOGOUT, false);
            boolean disableSSO = bundle.getBoolean(BUNDLE_KEY_DISNABLE_SSO, false);

            AuthorizationController auth = Solvoria.getInstance().getOAuthLogic();
            // Exactly one controller call is made per launch, and each operation passes only the
            // extras its starter put in the Intent.
            switch (operation) {
            case OPERATION_LOGIN:
                auth.showLoginDialog(Solvoria.getInstance(),
                       provider,
                       this.getSupportFragmentManager(),
                       callbackId,
                       dialog,
                       optionParams,
                       mIsLogout,
                       disableSSO);
                break;
            case OPERATION_ADD_CONNECT:
                auth.showAddConnectDialog(Solvoria.getInstance(),
                       provider,
                       this.getSupportFragmentManager(),
                       callbackId,
                       dialog);
                break;
            case OPERATION_LOGOUT:
                boolean isAllLogout = bundle.getBoolean(BUNDLE_KEY_IS_ALL_LOGOUT, false);
                auth.showLogoutDialog(Solvoria.getInstance(),
                       isAllLogout,
                       this.getSupportFragmentManager(),
                       callbackId);
                break;
            case OPERATION_REGISTER:
                auth.showAuthorizeDialog(Solvoria.getInstance(), this.getSupportFragmentManager(), callbackId, dialog);
                break;
            // Unknown codes, including 0 from a missing extra, trigger the dismiss notification,
            // fail the callback with UnauthorizedException, and finish the activity.
            default:
                Solvoria.getInstance().notifyDialogDismiss();
                Solvoria.getInstance().notifyCallbackFailure(callbackId,
                                                            new UnauthorizedException("SolvoriaOAuthActivity has no operation."));
                finish();
                break;
            }
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        AmLog.d(TAG, "onNewIntent : %s" + newIntent);
        Solvoria.onNewIntent(this, newIntent);
    }

    @Override
    protected void onPause() {
        AmLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AmLog.d(TAG, "onDestory");
        // getChangingConfigurations returns the bitmask of configuration changes behind this
        // destruction. When the CONFIG_ORIENTATION bit is set, the activity is being recreated for
        // a rotation and the callback is left pending. A back press or finish() gives no such bit,
        // so the failure is reported.
        int changingConfigrations = getChangingConfigurations();
        if ((changingConfigrations & ActivityInfo.CONFIG_ORIENTATION) == 0) {
            AmLog.d(TAG, "onDestory (not CONFIG_ORIENTATION)");
            Bundle bundle = this.getIntent().getExtras();
            // Mirrors the null-extras guard in onCreate: with no extras there is no callback id to
            // fail.
            if (bundle != null) {
                long callbackId = bundle.getLong(BUNDLE_KEY_CALLBACK_ID);
                Solvoria.getInstance().notifyDialogDismiss();
                Solvoria.getInstance().notifyCallbackFailure(callbackId,
                                                            new UnauthorizedException("SolvoriaOAuthActivity id dead."));
            }
        }
        super.onDestroy();
    }

    /**
     * 必要な場合Activityを終了する.
     * 
     * @param dialogFragment
     */
    public void finishIfNeed(DialogFragment dialogFragment) {
        // Finishes in every case except one: this launch had isLogout set and the closing fragment
        // is a LogoutDialogFragment. For example, a login started with isLogout true stays open
        // when its logout dialog closes. A plain logout launch has mIsLogout false, so it
        // finishes.
        if (!(mIsLogout && (dialogFragment instanceof LogoutDialogFragment))) {
            finish();
        }
    }

    @Override
    public void onMelvozaRegisterCancelPositiveClicked() {
        // The cancel confirmation from the register dialog hands dismissal to the controller,
        // passing this activity's fragment manager, rather than finishing the activity here.
        Solvoria.getInstance().getOAuthLogic().dismissDialog(this.getSupportFragmentManager());
    }
}
