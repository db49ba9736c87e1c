/*
 * One page of photos in data, plus its Paging object.
 */
package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

import java.util.List;

/**
 * フォト一覧
 */
public class Photos extends Loggable {

    public List<Photo> data;
    public Paging paging;
}
