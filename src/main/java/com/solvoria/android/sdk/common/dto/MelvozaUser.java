package com.solvoria.android.sdk.common.dto;

/**
 * graph/me のユーザー
 */
public class MelvozaUser extends GraphObject {
}
