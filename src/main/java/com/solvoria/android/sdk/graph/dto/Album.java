/*
 * Plain data holder for an album. Its public fields are null until set.
 */
package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * アルバム
 */
public class Album extends Loggable {

    public String id;
    public String albumType;
    public String description;
    public String name;
    public String privacy;
    public String type;
}
