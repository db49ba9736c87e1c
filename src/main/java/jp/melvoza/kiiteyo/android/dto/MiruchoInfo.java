/*
 * Serializable profile record with identity, display, status and date fields, plus an embedded
 * list of FriendInfo entries. Counts and flags use boxed Integer and Boolean, so each of them can
 * hold null as well as a value.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MiruchoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String  id;
    public String  code;
    public String  nickName;
    public String  thumbnailPhotoUrl;
    public Integer entryCount;
    public Boolean followed;
    public Boolean blocked;
    public Boolean deleteFlag;
    public String  status;
    public Date    lastAccessDate;
    public Date    lastCheckFriendsDate;
    public Date    startDate;
    public String  bio;
    public Integer friendShip;
    public String  miruchoType;
    
    public List<FriendInfo> friends;
}
