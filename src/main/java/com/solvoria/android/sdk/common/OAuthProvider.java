/*
 * Ordinal order matters: ALL is 0, then MELVOZA to RAKUTEN are 1 to 7.
 */
package com.solvoria.android.sdk.common;

/**
 * SNS Provider
 */
public enum OAuthProvider {
	ALL,
	MELVOZA,
	FACEBOOK,
	TWITTER,
	MIXI,
	GOOGLE,
	YAHOO,
	RAKUTEN
}
