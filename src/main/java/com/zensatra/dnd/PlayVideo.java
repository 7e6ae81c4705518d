package com.zensatra.dnd;

import android.content.res.AssetFileDescriptor;
import android.util.Log;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Process-wide singleton that overlays a full-window video on the activity's decor view and
 * records when it ends.
 */
public class PlayVideo implements VideoView.OnFinishListener {
	private static PlayVideo pv = null;
	/**
	 * Must be set through SetActivity before playVideo; otherwise play requests are silently
	 * ignored.
	 */
	private static dnd instance = null;

	VideoView videoView;
	ViewGroup viewgroup = null;
	boolean isvideofinished  = false;
	public static PlayVideo shareInstance() {
		if (pv == null) {
			pv  = new PlayVideo();
		}
		return pv ;
	}

	public void ShowVideo(String name) {
		if (instance != null) {	
			Log.i("","name=" + name);
			videoView = new VideoView(instance);
			videoView.setOnFinishListener(this);
			
			viewgroup = (ViewGroup)instance.getWindow().getDecorView();
			try {
				// The name is an asset path. A video that cannot be opened ends at once, so the
				// game goes on.
				AssetFileDescriptor afd = instance.getAssets().openFd (name);
				videoView.setVideo (afd);
			} catch (IOException e) {
				e.printStackTrace();
				videoView.stop();
				return;
			}
			viewgroup.addView(videoView);
			videoView.setZOrderMediaOverlay (true);// 设置视频在最上层
		}
	}
	


	/**
	 * View work must run on the UI thread, so the request is posted there.
	 */
	public static void playVideo(final String name) {
		if (instance != null) {	
			// Not finished from the request on, so a caller polling isVideoFinished waits for
			// this video and not the last one.
			PlayVideo.shareInstance().isvideofinished = false;
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PlayVideo.shareInstance().ShowVideo (name);					
				}
			});			
		}
	}

	public static boolean isVideoFinished ()	{
		return PlayVideo.shareInstance().isvideofinished;
	}
	
	public static void skipVideo() {
		// Throws if no video is showing, since videoView is null before playback and after finish.
		PlayVideo.shareInstance ().videoView.stop ();
	}
	
	@Override
	public void  onVideoFinish() {
		// Finishing happens at most once per video; the second call finds videoView null and does
		// nothing. The finished flag is reset when the next video is requested.
		if (videoView != null && viewgroup != null) {
			viewgroup.removeView (videoView);
			videoView = null;
			isvideofinished = true;
		}
	}	
	
	public static void SetActivity(dnd ptActivity) {
		instance = ptActivity;
	}
	
	public boolean  videoViewIsNull ()	{
		return videoView == null;
	}
	
}
