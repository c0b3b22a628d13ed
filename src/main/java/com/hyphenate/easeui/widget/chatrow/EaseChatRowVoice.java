/*
 * Row for voice messages. It shows the clip length and a play or pause icon, and plays the clip on
 * a bubble click. One static MediaPlayer and the id of the message it plays are shared by every
 * voice row, so starting one clip stops any other. Icons are never changed in place: each state
 * change calls notifyDataSetChanged, every row rebinds, and onSetUpView picks its icon by
 * comparing its message id with playingMsgId.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.R;

import java.io.File;

/**
 * 语音消息：显示时长，点击播放或停止（同一时间只播放一条）
 */
public class EaseChatRowVoice extends EaseChatRow {

    /**
     * Static so it outlives rows that the list recycles. stopPlay is the only place that releases
     * it.
     */
    private static MediaPlayer mediaPlayer;
    private static String playingMsgId;

    public View voiceLayout;
    public ImageView voiceImageView;
    public TextView voiceLengthView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE
                ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    public void onFindViewById() {
        voiceLayout = findViewById(R.id.ll_voice);
        voiceImageView = findViewById(R.id.iv_voice);
        voiceLengthView = findViewById(R.id.tv_length);
        voiceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetUpView() {
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        int length = body == null ? 0 : body.getLength();
        // Shown as the number followed by two apostrophes, so 5 gives 5''. A missing body shows
        // 0''.
        voiceLengthView.setText(length + "''");
        boolean playing = message.getMsgId() != null && message.getMsgId().equals(playingMsgId);
        voiceImageView.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onViewUpdate(EMMessage msg) {
    }

    @Override
    protected void onBubbleClick() {
        String msgId = message.getMsgId();
        // Captured before stopPlay clears playingMsgId, so tapping the playing row only stops it.
        boolean wasPlaying = msgId != null && msgId.equals(playingMsgId);
        stopPlay();
        if (wasPlaying) {
            adapter.notifyDataSetChanged();
            return;
        }
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        if (body == null) {
            return;
        }
        String source = body.getLocalUrl();
        // An empty local path or a deleted file falls back to the remote URL, which the player
        // then reads from the network.
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            source = body.getRemoteUrl();
        }
        if (TextUtils.isEmpty(source)) {
            return;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            player.setDataSource(source);
            // prepareAsync keeps the UI thread free; playback begins only when preparation
            // finishes.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> {
                stopPlay();
                adapter.notifyDataSetChanged();
            });
            player.prepareAsync();
            mediaPlayer = player;
            // Set before the refresh so this row rebinds with the pause icon while the clip is
            // still preparing.
            playingMsgId = msgId;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "语音播放失败", e);
            // playingMsgId is still null from the earlier stopPlay; this call releases the
            // half-built player already stored in mediaPlayer.
            stopPlay();
        }
    }

    /**
     * 停止正在播放的语音
     */
    public static void stopPlay() {
        if (mediaPlayer != null) {
            try {
                // stop on a player that never reached the prepared or started state throws
                // IllegalStateException, which is logged, and release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "语音未开始播放");
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when there is no player, so a stale id never outlives the player.
        playingMsgId = null;
    }
}
