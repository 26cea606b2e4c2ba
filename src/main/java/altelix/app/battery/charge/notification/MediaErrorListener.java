package altelix.app.battery.charge.notification;

import android.media.MediaPlayer;

/**
 * 미디어 재생중에 발생한 오류를 받는 리스너 클래스
  */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    /**
     * 오류가 발생하면 실행됩니다
     * @return true이면 오류처리가 된것, false이면 오류처리를 못한것입니다
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer go on to call the OnCompletionListener.
        return false;
    }
}
