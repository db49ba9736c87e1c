/*
 * Creating an instance plays a raw sound once. The player is kept in a static synchronized set
 * while playing, and the completion callback stops it, releases it and removes it from the set.
 */
package jp.melvoza.kiiteyo.android.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.melvoza.kiiteyo.android.R;

/**
 * 通知音を再生
 */
public class NotifycationSoundUtil implements MediaPlayer.OnCompletionListener {

    /** 再生中のプレイヤー(再生中にガベージコレクトされないよう保持する) */
    private static final Set<MediaPlayer> playing = Collections.synchronizedSet(new HashSet<MediaPlayer>());

    public NotifycationSoundUtil(final Context context) {
        final MediaPlayer mp = MediaPlayer.create(context, R.raw.mirutyo_001);
        mp.seekTo(0);
        playing.add(mp);
        mp.start();
        // The listener is attached only after start, so a sound that ends before this line runs
        // would not release its player.
        mp.setOnCompletionListener(this);
    }

    @Override
	public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.release();
        playing.remove(mp);
	}

}
