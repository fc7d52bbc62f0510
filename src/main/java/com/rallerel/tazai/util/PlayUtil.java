package com.rallerel.tazai.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlayUtil {
    /**
     * prepare() blocks the caller until the source is ready. An IOException plays nothing. The player
     * is released when the playback completes or fails.
     */
    public static void playMP3(String path){
        MediaPlayer mp =new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        try {
            //指定音频流的路径
            mp.setDataSource(path);
             //设置音频流类型
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
             //缓冲
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            mp.release();
        }
    }

}
