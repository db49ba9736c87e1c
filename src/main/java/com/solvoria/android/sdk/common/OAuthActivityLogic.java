/*
 * Public builder API for launching the OAuth screens. Every launching call ends in one of four
 * private methods. Each checks the weakly held Activity and either starts SolvoriaOAuthActivity or
 * fails the registered callback by its id. The builders hold only flags, a dialog and a parameter
 * map, and pass them along when login, register or connect is called. Provider numbers are plain
 * ints: 0 when no provider is chosen and 1 to 7 for the named ones.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for login, register, connect and logout. Each call registers the callback first,
 * then opens SolvoriaOAuthActivity, or fails the callback at once if the Activity is gone. The
 * builder classes below collect provider, dialog, parameters and flags before the final login or
 * connect.
 */
public class OAuthActivityLogic {

    public static final String TAG = OAuthActivityLogic.class.getSimpleName();

    private Solvoria mSolvoria;
    /**
     * Held weakly so that this object does not keep a finished Activity alive; getContext returns
     * null once it has been collected.
     */
    private WeakReference<Context> mContext;


    /**
     * The Activity is wrapped at once, so only the Solvoria reference is held strongly.
     */
    OAuthActivityLogic(Solvoria solvoria, Activity context) {
        this.mSolvoria = solvoria;
        this.mContext = new WeakReference<Context>(context);
    }

    private Context getContext() {
        return mContext.get();
    }

    /**
     * The callback is registered before the Activity check, so even the dead-Activity path reports
     * through the returned id. Uses provider 0 with no dialog, parameters or flags.
     */
    public void login(Solvoria.Callback<Result> callback) {
        login(0, getContext(), mSolvoria.registCallback(callback), null, null, false, false);
    }

    /**
     * Package-level entry shared by the builders; it registers the callback and forwards each
     * option unchanged.
     */
    void login(int provider, Solvoria.Callback<Result> callback, CustomWebDialog customLoginDialog, HashMap<String, String> optionParams, boolean isLogout, boolean isDisableSso) {
        login(provider, getContext(), mSolvoria.registCallback(callback), customLoginDialog, optionParams, isLogout, isDisableSso);
    }

    public void register(Solvoria.Callback<Result> callback) {
        regist(getContext(), mSolvoria.registCallback(callback), null);
    }

    void register(Solvoria.Callback<Result> callback, CustomWebDialog customLoginDialog) {
        regist(getContext(), mSolvoria.registCallback(callback), customLoginDialog);
    }

    /**
     * Connect takes only provider and dialog; parameters and the logout or SSO flags do not reach
     * it.
     */
    void connect(int provider, Solvoria.Callback<Void> callback, CustomWebDialog customLoginDialog) {
        addConnect(provider, getContext(), mSolvoria.registCallback(callback), customLoginDialog);
    }

    public void logout(Solvoria.Callback<Void> callback) {
        logout(false, getContext(), mSolvoria.registCallback(callback));
    }

    /**
     * Same as logout except that isAllLogout is true.
     */
    @Deprecated
    public void allLogout(Solvoria.Callback<Void> callback) {
        logout(true, getContext(), mSolvoria.registCallback(callback));
    }

    private void login(int provider,
                       Context context,
                       long callbackId,
                       CustomWebDialog customLoginDialog, HashMap<String, String> optionParams,
                       boolean isLogout, boolean isDisableSso) {

        // A collected Activity fails the callback with UnauthorizedException instead of starting
        // the Activity; the same check guards connect, logout and register below.
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackId, new UnauthorizedException("Activity is dead."));
        } else {
            SolvoriaOAuthActivity.startActivityForLogin(context, provider, callbackId, customLoginDialog, optionParams, isLogout, isDisableSso);
        }
    }

    private void addConnect(int provider, Context context, long callbackId, CustomWebDialog customLoginDialog) {
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackId, new UnauthorizedException("Activity is dead."));
        } else {
            SolvoriaOAuthActivity.startActivityForAddConnect(context, provider, callbackId, customLoginDialog);
        }
    }

    private void logout(boolean isAllLogout, Context context, long callbackId) {
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackId, new UnauthorizedException("Activity is dead."));
        } else {
            SolvoriaOAuthActivity.startActivityForLogout(context, isAllLogout, callbackId);
        }
    }

    private void regist(Context context, long callbackId, CustomWebDialog customLoginDialog) {
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackId, new UnauthorizedException("Activity is dead."));
        } else {
            SolvoriaOAuthActivity.startActivityForRegister(context, callbackId, customLoginDialog);
        }
    }

    /**
     * Provider numbers 1 to 7 equal the ordinals of OAuthProvider MELVOZA to RAKUTEN; reordering the
     * enum would make them disagree.
     */
    public Provider melvoza() {
        return new Provider(this, 1);
    }

    public Provider facebook() {
        return new Provider(this, 2);
    }

    public Provider twitter() {
        return new Provider(this, 3);
    }

    public Provider mixi() {
        return new Provider(this, 4);
    }

    public Provider google() {
        return new Provider(this, 5);
    }

    public Provider yahoo() {
        return new Provider(this, 6);
    }

    public Provider rakuten() {
        return new Provider(this, 7);
    }


    /**
     * Starts a builder with a CustomWebDialog built from the layout and WebView ids and no
     * parameter map, so its login passes null parameters.
     */
    public CustomDialog customDialog(int layoutResId, int webViewId) {
        return new CustomDialog(this, new CustomWebDialog(layoutResId, webViewId), null);
    }

    /**
     * A null key yields an empty map; a null value is stored under a non-null key.
     */
    public OptionParams addParameter(String key, String value) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (key != null) {
            hashMap.put(key, value);
        }
        return new OptionParams(this, hashMap);
    }

    /**
     * Copies into a new map, so later changes to the caller's map are not seen. Null or empty
     * input gives an empty map, not null.
     */
    public OptionParams addParameter(Map<String, String> params) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (params != null && !params.isEmpty()) {
            hashMap.putAll(params);
        }
        return new OptionParams(this, hashMap);
    }

    /**
     * Logout builder with the logout flag set; its login uses provider 0 and no dialog or
     * parameters.
     */
    public Logout withLogout() {
        return new Logout(this, true);
    }

    /**
     * Builder whose login passes isDisableSso true with no logout flag.
     */
    public DisableSso disableSso() {
        return new DisableSso(this, true);
    }


    /**
     * Login or connect for one provider number; withLogout and disableSso set flags on this same
     * object and return it for chaining.
     */
    public static class Provider {

        private OAuthActivityLogic mOAuthActivityLogic;
        private int mProvider = 0;
        private CustomWebDialog mCustomLoginDialog;
        private HashMap<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        Provider(OAuthActivityLogic oAuthActivityLogic, int provider) {
            this.mOAuthActivityLogic = oAuthActivityLogic;
            this.mProvider = provider;
        }

        /**
         * Used by CustomDialog and OptionParams to carry over their dialog, parameter map and
         * flags; the map is shared, not copied.
         */
        Provider(OAuthActivityLogic oAuthActivityLogic, int provider,
                 CustomWebDialog customDialog,
                 HashMap<String, String> params,
                 boolean isAllLogout, boolean isDisableSso) {
            this.mOAuthActivityLogic = oAuthActivityLogic;
            this.mProvider = provider;
            this.mCustomLoginDialog = customDialog;
            this.mOptionParams = params;
            this.mIsLogout = isAllLogout;
            this.mIsDisableSso = isDisableSso;
        }

        public Provider withLogout() {
            mIsLogout = true;
            return this;
        }
        public Provider disableSso() {
            mIsDisableSso = true;
            return this;
        }

        /**
         * Flags are false unless withLogout or disableSso was called here or they were carried
         * over from the creating builder.
         */
        public void login(Solvoria.Callback<Result> callback) {
            mOAuthActivityLogic.login(mProvider, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public void connect(Solvoria.Callback<Void> callback) {
            mOAuthActivityLogic.connect(mProvider, callback, mCustomLoginDialog);
        }

    }

    /**
     * Builder around one CustomWebDialog. The setters change that dialog directly, and any
     * Provider made from this builder shares the dialog, so it sees the changes.
     */
    public static class CustomDialog {

        private OAuthActivityLogic mOAuthActivityLogic;
        private CustomWebDialog mCustomLoginDialog;
        private HashMap<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        CustomDialog(OAuthActivityLogic oAuthActivityLogic, CustomWebDialog customLoginDialog, HashMap<String, String> params) {
            this.mOAuthActivityLogic = oAuthActivityLogic;
            this.mCustomLoginDialog = customLoginDialog;
            this.mOptionParams = params;
        }

        public CustomDialog setProgressLayout(int progressLayoutId) {
            mCustomLoginDialog.setProgressLayoutId(progressLayoutId);
            return this;
        }

        public CustomDialog setCancelButton(int cancelButtonId) {
            mCustomLoginDialog.setCancelButtonId(cancelButtonId);
            return this;
        }

        public CustomDialog withLogout() {
            mIsLogout = true;
            return this;
        }

        public CustomDialog disableSso() {
            mIsDisableSso = true;
            return this;
        }

        /**
         * Uses provider 0 and keeps the custom dialog, the parameter map from OptionParams if any,
         * and both flags.
         */
        public void login(Solvoria.Callback<Result> callback) {
            mOAuthActivityLogic.login(0, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Register forwards only the dialog; parameters and flags are not used.
         */
        public void register(Solvoria.Callback<Result> callback) {
            mOAuthActivityLogic.register(callback, mCustomLoginDialog);
        }

        /**
         * Each provider method copies this builder's dialog, map reference and current flags;
         * flags set afterwards on this CustomDialog do not reach the returned Provider.
         */
        public Provider melvoza() {
            return new Provider(mOAuthActivityLogic, 1, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider facebook() {
            return new Provider(mOAuthActivityLogic, 2, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider twitter() {
            return new Provider(mOAuthActivityLogic, 3, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider mixi() {
            return new Provider(mOAuthActivityLogic, 4, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider google() {
            return new Provider(mOAuthActivityLogic, 5, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider yahoo() {
            return new Provider(mOAuthActivityLogic, 6, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider rakuten() {
            return new Provider(mOAuthActivityLogic, 7, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

    }

    /**
     * Builder around a parameter map, which addParameter in OAuthActivityLogic always creates
     * non-null; the addParameter methods here change that map in place.
     */
    public static class OptionParams {

        private OAuthActivityLogic mOAuthActivityLogic;
        private HashMap<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        OptionParams(OAuthActivityLogic oAuthActivityLogic, HashMap<String, String> params) {
            this.mOAuthActivityLogic = oAuthActivityLogic;
            this.mOptionParams = params;
        }

        /**
         * Same null-key rule as the factory; an existing key is overwritten.
         */
        public OptionParams addParameter(String key, String value) {
            if (key != null) {
                mOptionParams.put(key, value);
            }
            return this;
        }

        /**
         * Keys already present are overwritten by the incoming values.
         */
        public OptionParams addParameter(Map<String, String> params) {
            if (params != null && !params.isEmpty()) {
                mOptionParams.putAll(params);
            }
            return this;
        }


        public OptionParams withLogout() {
            mIsLogout = true;
            return this;
        }

        public OptionParams disableSso() {
            mIsDisableSso = true;
            return this;
        }

        /**
         * Logs in with provider 0, no custom dialog, and this builder's map and flags.
         */
        public void login(Solvoria.Callback<Result> callback) {
            mOAuthActivityLogic.login(0, callback, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Providers made here share the map, so parameters added later through this OptionParams
         * reach them too, while flags are copied at this moment.
         */
        public Provider melvoza() {
            return new Provider(mOAuthActivityLogic, 1, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider facebook() {
            return new Provider(mOAuthActivityLogic, 2, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider twitter() {
            return new Provider(mOAuthActivityLogic, 3, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider mixi() {
            return new Provider(mOAuthActivityLogic, 4, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider google() {
            return new Provider(mOAuthActivityLogic, 5, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider yahoo() {
            return new Provider(mOAuthActivityLogic, 6, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        public Provider rakuten() {
            return new Provider(mOAuthActivityLogic, 7, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * The CustomDialog shares this map but starts with both flags false; flags set here are
         * not carried over.
         */
        public CustomDialog customDialog(int layoutResId, int webViewId) {
            return new CustomDialog(mOAuthActivityLogic, new CustomWebDialog(layoutResId, webViewId), mOptionParams);
        }

    }

    /**
     * Login builder whose mIsLogout is fixed at construction; disableSso may still be added before
     * login.
     */
    public static class Logout {

        private final OAuthActivityLogic mOAuthActivityLogic;
        private final boolean mIsLogout;
        private boolean mIsDisableSso;

        Logout(OAuthActivityLogic oAuthActivityLogic, boolean isLogout) {
            this.mOAuthActivityLogic = oAuthActivityLogic;
            this.mIsLogout = isLogout;
        }

        public Logout disableSso() {
            this.mIsDisableSso = true;
            return this;
        }

        public void login(Solvoria.Callback<Result> callback) {
            mOAuthActivityLogic.login(0, callback, null, null, mIsLogout, mIsDisableSso);
        }
    }

    public static class DisableSso {

        private final OAuthActivityLogic mOAuthActivityLogic;
        private boolean mIsDisableSso;

        DisableSso(OAuthActivityLogic oAuthActivityLogic, boolean isDisableSso) {
            this.mOAuthActivityLogic = oAuthActivityLogic;
            this.mIsDisableSso = isDisableSso;
        }

        /**
         * Logs in with provider 0, no dialog or parameters, logout off, and SSO disabled as set at
         * construction.
         */
        public void login(FragmentManager fragmentManager, Solvoria.Callback<Result> callback) {
            mOAuthActivityLogic.login(0, callback, null, null, false, mIsDisableSso);
        }
    }
}
