/*
 * Serializable notice counters and a follower flag, all boxed, so any of them can hold null.
 */
package jp.melvoza.kiiteyo.android.dto;

import java.io.Serializable;

public class NoticeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

    public Integer  noticeCount;
	public Integer  thanksCount;
	public Integer  oldThanksCount;
	public Boolean  followerNewFlag;
}
