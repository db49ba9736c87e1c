/*
 * One page of status entries held as generic GraphObject values, plus its Paging object.
 */
package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.dto.Loggable;

import java.util.List;

/**
 * ステータス
 */
public class Statuses extends Loggable {

    public List<GraphObject> data;
    public Paging paging;
}
