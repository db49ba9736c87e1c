/*
 * Presents a login screen whose buttons each start a login with one AuthProvider through
 * SolvoriaLogic, then ends the activity with a result for the caller. onCreate registers the
 * activity with the Solvoria SDK first, and onNewIntent forwards incoming intents to that SDK so
 * it can see responses returning to this activity. A successful login finishes with RESULT_OK. A
 * failed login or the back key finishes with RESULT_CANCELED, while a cancelled authorization
 * leaves the screen open for another choice.
 */
package jp.melvoza.kiiteyo.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;

import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic.AuthProvider;
import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic.ResultCallback;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.login_select)
public class LoginActivity extends FragmentActivity {
	private static final String REALM = "Secret Area";
	
	public static Intent createIntent(Activity activity) {
		return new Intent(activity, LoginActivity_.class);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    // Registers this activity with the Solvoria SDK before any login call can be made from the
	    // buttons.
	    Solvoria.onCreate(this);
    
	    // Outside product mode, requests to the server host on port 80 use HTTP basic
	    // authentication, so the realm and credentials are registered before any login request is
	    // sent.
	    if (!KiiteyoConst.PRODUCT_MODE) {
			SolvoriaLogic.setBasicAuthorize(KiiteyoConst.SERVER_HOST, 80, REALM, KiiteyoConst.BASIC_AUTH_ID, KiiteyoConst.BASIC_AUTH_PASS);
	    }
    
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.commitAllowingStateLoss();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to the SDK, which needs it to continue a login flow that comes back
        // to this running activity.
        Solvoria.onNewIntent(this, intent);
    }
    
    @Click
    void loginSelectMelvozaBtnClicked(View v) {
        loginWithSNS(AuthProvider.MELVOZA);
    }
    
    @Click
    void loginSelectFacebookBtnClicked(View v) {
		loginWithSNS(AuthProvider.FACEBOOK);
    }
    
    @Click
    void loginSelectGoogleBtnClicked(View v) {
		loginWithSNS(AuthProvider.GOOGLE);
    }
    
    @Click
    void loginSelectYahooBtnClicked(View v) {
        loginWithSNS(AuthProvider.YAHOO);
    }
    
    @Click
    void loginSelectRakutenBtnClicked(View v) {
        loginWithSNS(AuthProvider.RAKUTEN);
    }
    
    @Click
    void loginSelectMixiBtnClicked(View v) {
        loginWithSNS(AuthProvider.MIXI);
    }
    
    @Click
    void loginSelectTwitterBtnClicked(View v) {
        loginWithSNS(AuthProvider.TWITTER);
    }
    
    @Click
    void loginSelectHaveAccountBtnClicked(View v) {
    	loginWithSNS(AuthProvider.DEKA);
    }
    
    private void loginWithSNS(AuthProvider snsType) {
        SolvoriaLogic.loginWithSNS(this, new ResultCallback() {
            @Override
            public void onSuccess(int requestId) {
                // The result code is set before finish so the calling activity receives it.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int reqId, Throwable e) {
                // a cancelled login keeps the selection screen open
                if (!(e instanceof CancelAuthorizationException)) {
                	setResult(RESULT_CANCELED);
                	finish();
                }
            }
        }, snsType);
    }
    
    @Override
    public void onBackPressed() {
    	// Leaving with the back key reports the same result as a failed login.
    	setResult(RESULT_CANCELED);
    	finish();
    }
}
