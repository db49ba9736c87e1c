/*
 * Serializable version record holding a version string and a boxed update flag.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String version;
    public Boolean update;
}
