/*
 * One page of albums: the list in data plus its Paging object.
 */
package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

import java.util.List;

/**
 * アルバム一覧
 */
public class Albums extends Loggable {

    public List<Album> data;
    public Paging paging;
}
