/*
 * Serializable summary of one friend with user id, miruchoType, nick name and thumbnail photo URL.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.io.Serializable;

public class FriendInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String miruchoType;
    public String nickName;
    public String thumbnailPhotoUrl;
}
