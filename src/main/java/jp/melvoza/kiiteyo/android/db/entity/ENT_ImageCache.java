/*
 * Entity row of the IMAGE_CACHE table that holds an image's bytes keyed by its URL, together with
 * an update date. The Column annotations make the URL the primary key and the other two columns
 * not null.
 */
package jp.melvoza.kiiteyo.android.db.entity;

import java.io.Serializable;
import java.util.Date;

import jp.melvoza.kiiteyo.android.database.annotation.Column;
import jp.melvoza.kiiteyo.android.database.annotation.Table;

@Table(name = "IMAGE_CACHE")
public class ENT_ImageCache implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "URL", isPrimaryKey = true)
    public String url;

    @Column(name = "UPDATE_DATE", isNotNull = true)
    public Date updateDate;

    @Column(name = "IMAGE_DATA", isNotNull = true)
    public byte[] imageData;
}
