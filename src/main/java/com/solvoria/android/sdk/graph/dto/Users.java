package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * ユーザー一覧
 */
public class Users extends Loggable {
}
