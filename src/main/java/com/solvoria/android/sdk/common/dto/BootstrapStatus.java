/*
 * Two flags from the bootstrap/status response, each false unless set.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * bootstrap/status の結果
 */
public class BootstrapStatus extends Loggable {

    public boolean unassociated;

    public boolean unregistered;
}
