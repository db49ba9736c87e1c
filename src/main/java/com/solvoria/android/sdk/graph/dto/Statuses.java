package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * ステータス
 */
public class Statuses extends Loggable {
}
