package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * アルバム一覧
 */
public class Albums extends Loggable {
}
