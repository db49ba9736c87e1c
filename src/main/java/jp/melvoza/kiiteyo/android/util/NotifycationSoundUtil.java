package jp.melvoza.kiiteyo.android.util;

import android.content.Context;
import android.media.MediaPlayer;

import jp.melvoza.kiiteyo.android.R;

/**
 * 通知音を再生
 */
public class NotifycationSoundUtil implements MediaPlayer.OnCompletionListener {

    public NotifycationSoundUtil(final Context context) {
        // create returns null if the resource cannot be prepared, and the calls below would then
        // throw.
        final MediaPlayer mp = MediaPlayer.create(context, R.raw.mirutyo_001);
        mp.seekTo(0);
        mp.start();
        // The listener frees the player when playback ends, so the caller needs to keep no
        // reference.
        mp.setOnCompletionListener(this);
    }

    @Override
	public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.release();
	}

}
