package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * フォト一覧
 */
public class Photos extends Loggable {
}
