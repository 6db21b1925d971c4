/*
 * Plays one audio URL at a time through a single MediaPlayer. play stops and releases any previous
 * player, then builds and synchronously prepares a new one and starts it. The new player is stored
 * in the field only after it starts. A completion listener set beforehand is attached to each new
 * player as it is created.
 */
package com.dorvevik.mind.Ui.goods.SpecialService;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorvevik.mind.util.Logger;

public class SoundPlayer implements MediaPlayer.OnPreparedListener{
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnCompletionListener completionListener;

    public void release(){
        if(mediaPlayer != null){
            try{
                mediaPlayer.stop();
                mediaPlayer.release();
            }catch(Exception e){}
        }
    }

    /**
     * Takes effect from the next play call only, since the listener is attached when a player is
     * created.
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void play(String url){
        if(mediaPlayer != null){
            try{
                mediaPlayer.stop();
                mediaPlayer.release();
            }catch(Exception e){}
        }
        MediaPlayer tempPlayer = null;
        try{
            tempPlayer = new MediaPlayer();
            tempPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            tempPlayer.setOnCompletionListener(completionListener);
            tempPlayer.setDataSource(url);
            // prepares synchronously before starting playback
            tempPlayer.prepare();
            Logger.logWithTag("zb", "时长->" + tempPlayer.getDuration());
            tempPlayer.start();
            // Stored only after start succeeds; if any step fails, the half-built player is
            // released in the catch below instead.
            this.mediaPlayer = tempPlayer;
        }catch(Exception e){
            if(tempPlayer != null){
                tempPlayer.release();
            }
        }
    }

    /**
     * Any exception from the player is caught here and reported as not playing.
     */
    public boolean isPlaying(){
        try{
            if(mediaPlayer != null){
                return mediaPlayer.isPlaying();
            }
        }catch(Exception e){}
        return false;
    }

    /**
     * If no player exists yet, the null dereference is caught and 0 is returned.
     */
    public long getPosition(){
        try{
            return mediaPlayer.getCurrentPosition();
        }catch(Exception e){
            return 0;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
