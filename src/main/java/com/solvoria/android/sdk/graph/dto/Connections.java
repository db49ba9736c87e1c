package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * コネクション一覧
 */
public class Connections extends Loggable {
}
