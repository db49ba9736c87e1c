/*
 * Photo data holder that refers to its album through albumId. Its public fields are null until
 * set.
 */
package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * フォト
 */
public class Photo extends Loggable {

    public String id;
    public String albumId;
    public String description;
    public String link;
    public String name;
}
