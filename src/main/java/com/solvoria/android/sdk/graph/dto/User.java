package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.GraphObject;

/**
 * ユーザー
 */
public class User extends GraphObject {
}
