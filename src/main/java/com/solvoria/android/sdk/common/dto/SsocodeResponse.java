/*
 * Holds hand_stamp from the sso/_code response, named after its JSON key.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * sso/_code の結果
 */
public class SsocodeResponse extends Loggable {

    public String hand_stamp;
}
