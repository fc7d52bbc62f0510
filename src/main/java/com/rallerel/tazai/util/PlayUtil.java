package com.rallerel.tazai.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlayUtil {
    /**
     * prepare() blocks the caller until the source is ready. An IOException plays nothing.
     */
    public static void playMP3(String path){
        MediaPlayer mp =new MediaPlayer();
        try {
            //指定音频流的路径
            mp.setDataSource(path);
             //设置音频流类型
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
             //缓冲
            mp.prepare();
            mp.start();
        } catch (IOException e) {
        }
    }

}
