package com.zensatra.dnd;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A surface that plays one video with a MediaPlayer. Playback starts once the player is prepared;
 * the picture goes to the surface as soon as the surface exists. The end of the video, a playback
 * error or stop() releases the player and tells the finish listener.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnFinishListener {
		void onVideoFinish();
	}

	private static final String TAG = "VideoView";

	private OnFinishListener mOnFinishListener;
	private AssetFileDescriptor mVideo;
	private MediaPlayer mPlayer;
	/** Set while the surface exists. */
	private SurfaceHolder mSurfaceHolder;

	public VideoView(Context context) {
		super(context);
		// The callback is registered up front so surfaceCreated reaches a player made either
		// before or after the surface exists.
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	/**
	 * Opens the video and prepares it in the background. A video the player cannot open throws
	 * IOException and leaves the view without a player.
	 */
	public void setVideo(AssetFileDescriptor afd) throws IOException {
		// This frees the earlier player and closes the earlier descriptor before the new one is
		// kept.
		release();
		// From here the view owns afd; release() closes it.
		mVideo = afd;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} catch (IOException e) {
			player.release();
			throw e;
		}
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// The surface may already exist; if not, surfaceCreated sets the display later.
		if (mSurfaceHolder != null) {
			player.setDisplay(mSurfaceHolder);
		}
		// mPlayer is set only after setDataSource succeeded, so a failed open leaves it null.
		mPlayer = player;
		// This returns at once; onPrepared starts playback when the player is ready.
		player.prepareAsync();
	}

	/** Ends the video now, as if it had played to its end. */
	public void stop() {
		release();
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mPlayer != null) {
			// The player must drop a surface that no longer exists.
			mPlayer.setDisplay(null);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "video error what=" + what + " extra=" + extra);
		// A video that cannot play ends at once, so the game goes on.
		release();
		finish();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion
		// and tell the listener a second time.
		return true;
	}

	/** A view taken off the window stops its player; the listener is not told. */
	@Override
	protected void onDetachedFromWindow() {
		// Unlike stop(), this does not call finish().
		release();
		super.onDetachedFromWindow();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// A failed close is only logged. mVideo is cleared either way, so it is never closed
		// twice.
		if (mVideo != null) {
			try {
				mVideo.close();
			} catch (IOException e) {
				Log.w(TAG, "closing the video failed", e);
			}
			mVideo = null;
		}
	}

	private void finish() {
		if (mOnFinishListener != null) {
			mOnFinishListener.onVideoFinish();
		}
	}
}
