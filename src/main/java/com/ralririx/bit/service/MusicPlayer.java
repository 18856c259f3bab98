/*
 * Wraps one MediaPlayer for local file playback: callers set a file path, call prepare to load it,
 * then use play, pause, seekTo and stop, and call release at the end. Whether a loaded file starts
 * on its own is decided by the static autoPlay flag of LocalMusicPagerActivity.
 */
package com.ralririx.bit.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.ralririx.bit.activity.LocalMusicPagerActivity;

public class MusicPlayer {
	
	private AssetManager assets = null;//加载assets中的资源
	private MediaPlayer player = null; //mediaplayer类
	private String path = null;        //播放文件地址
	
	
	public MusicPlayer(Context    context){
		super();
		//初始化mediaplayer类和assets管理器类
		this.assets = context.getAssets();
		this.player = new MediaPlayer();
	}
	//取得播放文件地址
	public String getPath() {
		return this.path;
	}
    //跳转到指定位置（毫秒）
	public void seekTo(long sec){
		// The cast keeps only the low 32 bits, so a position above Integer.MAX_VALUE milliseconds
		// wraps around.
		this.player.seekTo((int)sec);
	}
	//设定播放文件地址
	public void setPath(String path) {
		this.path = path;
	}
	
	//准备文件，真正的准备操作，方便修改播放地址
	public void prepare() {
		// reset puts the player back into the idle state, so prepare can run again after setPath
		// with a new file; a failure in setDataSource or prepare is only printed and leaves the
		// player unprepared.
		this.player.reset();//重置	
		
		try {
		//设定路径
			
			player.setDataSource(path);
			player.prepare();//准备
			
			//设置准备完成监听器
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
	
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// A false autoPlay skips one start and sets itself back to true, so only that
					// one load stays paused.
					if(LocalMusicPagerActivity.autoPlay){
						mp.start();
					}else{
						LocalMusicPagerActivity.autoPlay = true;
					}
					
				}
				
			});
		} catch (Exception e) {
			//捕获异常
			e.printStackTrace();
		}
	}
	//获取当前播放进度
	public int getPosition() {
		return this.player.getCurrentPosition();
	}
	//暂停
	public void pause(){
		if(this.player.isPlaying()){
			this.player.pause();
		}
	}
	public boolean isPlaying(){
		return this.player.isPlaying();
	}
	//播放
	public void play(){	
		if(!this.player.isPlaying()){
			this.player.start();
		}
	}
	//停止
	public void stop(){
		if(this.player.isPlaying()){
			this.player.stop();
		}
	}
	//释放
	public void release(){
		this.player.release();
	}
}
