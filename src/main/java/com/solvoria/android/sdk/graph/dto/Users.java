/*
 * One page of users in data, plus its Paging object.
 */
package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

import java.util.List;

/**
 * ユーザー一覧
 */
public class Users extends Loggable {

    public List<User> data;
    public Paging paging;
}
