package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library (GCMRegistrar): no Google service is reached. register
 * gives this install a registration id (kept in preferences) and hands it to the app's
 * &lt;package&gt;.GCMIntentService in a REGISTRATION intent, as GCM's broadcast receiver would.
 * The registered-on-server flag is kept in preferences.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private GCMRegistrar() {
	}

	/** Every device here can use GCM. */
	public static void checkDevice(Context context) {
	}

	/** The app must declare the service that registration ids and messages are handed to. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(serviceName(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("service not declared in the manifest: " + serviceName(context).getClassName());
		}
	}

	public static void register(Context context, String... senderIds) {
		SharedPreferences prefs = prefs(context);
		String registrationId = prefs.getString("registrationId", null);
		if (registrationId == null) {
			registrationId = "gcm-" + UUID.randomUUID();
			prefs.edit().putString("registrationId", registrationId).commit();
		}
		context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceName(context))
				.putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}

	/**
	 * Does nothing here; the library unregisters its retry receiver.
	 */
	public static void onDestroy(Context context) {
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	private static ComponentName serviceName(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}
}
