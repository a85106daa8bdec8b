/*
 * A single app-wide audio helper: it loads five short effects into a SoundPool once, plays them
 * only when the master switch, the effect's own switch and its volume allow, and runs one looping
 * music track. Settings live in the audio_settings preferences under master, enable_ and volume_
 * keys. Every setter also reapplies the music volume, so a playing track follows changes at once.
 */
package com.mivovex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

public final class SoundManager {
    private static SoundManager instance;
    private final Application app; private final SharedPreferences prefs; private final SoundPool pool;
    private int attackId, criticalId, victoryId, defeatId, clickId; private MediaPlayer music;
    private SoundManager(Application app) { this.app=app; prefs=app.getSharedPreferences("audio_settings",Context.MODE_PRIVATE);
        AudioAttributes a=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        pool=new SoundPool.Builder().setMaxStreams(6).setAudioAttributes(a).build(); clickId=pool.load(app,R.raw.click,1); attackId=pool.load(app,R.raw.attack,1); criticalId=pool.load(app,R.raw.critical,1); victoryId=pool.load(app,R.raw.victory,1); defeatId=pool.load(app,R.raw.defeat,1); }
    /**
     * Holds the application context rather than the caller's, so the instance can outlive any
     * activity that first asked for it.
     */
    public static synchronized SoundManager get(Context c){ if(instance==null) instance=new SoundManager((Application)c.getApplicationContext()); return instance; }
    public SharedPreferences prefs(){return prefs;} public boolean master(){return prefs.getBoolean("master",true);} public void setMaster(boolean v){prefs.edit().putBoolean("master",v).apply();applyMusicVolume();}
    public boolean enabled(String k){return prefs.getBoolean("enable_"+k,true);} public void setEnabled(String k,boolean v){prefs.edit().putBoolean("enable_"+k,v).apply();applyMusicVolume();}
    /**
     * Unset volumes default to 45 for music and 80 for everything else; stored values are clamped
     * to 0–100, so 130 is saved as 100.
     */
    public int volume(String k){return prefs.getInt("volume_"+k,k.equals("music")?45:80);} public void setVolume(String k,int v){prefs.edit().putInt("volume_"+k,Math.max(0,Math.min(100,v))).apply();applyMusicVolume();}
    public float volume01(String k){return Math.max(0,Math.min(100,volume(k)))/100f;} private boolean can(String k){return master()&&enabled(k)&&volume(k)>0;}
    /**
     * Victory and defeat share the result settings, and camp reuses the attack sound and its
     * settings; a volume of 80 plays at 0.8 on both channels.
     */
    private void play(int id,String k){if(can(k))pool.play(id,volume01(k),volume01(k),1,0,1f);} public void click(){play(clickId,"click");} public void attack(){play(attackId,"attack");} public void critical(){play(criticalId,"critical");} public void victory(){play(victoryId,"result");} public void defeat(){play(defeatId,"result");} public void camp(){play(attackId,"attack");}
    public boolean voiceEnabled(){return can("voice");} public float voiceVolume(){return voiceEnabled()?volume01("voice"):0f;}
    public void startMusic(){try{if(music==null){music=MediaPlayer.create(app,R.raw.kingdom_theme);if(music!=null)music.setLooping(true);}applyMusicVolume();if(music!=null&&can("music")&&!music.isPlaying())music.start();}catch(Throwable ignored){}}
    /**
     * Unlike the setters, refreshMusic also starts or pauses the track to match the current
     * settings.
     */
    public void pauseMusic(){if(music!=null&&music.isPlaying())music.pause();} public void refreshMusic(){applyMusicVolume(); if(music!=null){ if(can("music")&&!music.isPlaying())music.start(); else if(!can("music")&&music.isPlaying())music.pause(); }}
    private void applyMusicVolume(){if(music!=null){float v=can("music")?volume01("music"):0f;music.setVolume(v,v);}}
}
