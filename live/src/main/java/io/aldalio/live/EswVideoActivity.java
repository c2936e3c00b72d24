/*
 * Full-screen player for a URL passed in the intent extra videoUrl. onCreate connects a VideoView
 * to a MediaController and four MediaPlayer listeners, then sets the path. The progress bar stays
 * visible until the prepared callback starts playback, and it reappears while the player reports
 * buffering. On completion the same path is set again, so the stream is prepared anew and
 * onPrepared restarts it, which makes playback loop.
 */
package io.aldalio.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class EswVideoActivity extends Activity {
	private MediaController mController;
	private VideoView vv_video;
	String urlPath;
	ProgressBar progressBar;

	/**
	 * Display size in pixels, filled in by setVideoFullScale; the fields are static, so all
	 * instances share them.
	 */
	static int VIDEO_WIDTH = 0;
	static int VIDEO_HEIGHT = 0;
	/**
	 * Hides the progress bar for a message whose what is 0 and ignores any other code.
	 */
	Handler handler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what==0) {
				progressBar.setVisibility(View.GONE);
			}
			
		}
		
	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_esw_video);
		urlPath = getIntent().getStringExtra("videoUrl");
		vv_video = (VideoView) this.findViewById(R.id.vv_video);
		progressBar = (ProgressBar) this.findViewById(R.id.getrecipro);
		// Visible from the start; onPrepared or a buffering-end info event hides it.
		progressBar.setVisibility(View.VISIBLE);
		vv_video.setOnPreparedListener(mPreparedListener);
		vv_video.setOnCompletionListener(mCompletionListener);
		vv_video.setOnErrorListener(mOnErrorListener);
		vv_video.setOnInfoListener(mInfoListener);
		mController = new MediaController(this);

		vv_video.setVideoPath(urlPath);

		vv_video.setMediaController(mController);
		mController.setMediaPlayer(vv_video);
		
		// Called before preparation; VideoView keeps the position and applies it once the stream
		// is prepared.
		vv_video.seekTo(0);
	}

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("", "==========>OnPreparedListener");
			
			progressBar.setVisibility(View.GONE);
			vv_video.start();
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Adding FLAG_FULLSCREEN hides the status bar once playback starts, and
			// FLAG_LAYOUT_NO_LIMITS then lets the window extend past the screen decorations.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			EswVideoActivity.this.getWindow().setAttributes(attrs);
			
			EswVideoActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	};
	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i("", "==========>OnCompletionListener");
			vv_video.setVideoPath(urlPath);
		}
	};
	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i("", "==========>OnErrorListener");
			// Returning false leaves the error unhandled, so VideoView's default error handling
			// still runs.
			return false;
		}
	};
	MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.i("", "==========>OnInfoListener==========>" + what);
			// 701/1005: 开始缓冲，702/1006: 缓冲结束
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			case 1005:
				progressBar.setVisibility(View.VISIBLE);
				break;
				
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			case 1006:

				progressBar.setVisibility(View.GONE);
				break;
			}

			return false;
		}
	};
	/**
	 * Stretches the VideoView to the full display size in pixels. For example, a 1080 by 1920
	 * display gives layout params of 1080 by 1920, whatever the video's aspect ratio.
	 */
	@SuppressLint("NewApi")
	private void setVideoFullScale() {
		// 首先获取到Display对象
		Display display = getWindowManager().getDefaultDisplay();
		// 创建一个Point对象
		Point size = new Point();
		// 将显示屏属性信息赋给Point对象
		display.getSize(size);
		// 将获取到的屏幕宽度和高度分别赋给 VIDEO_WIDTH和VIDEO_HEIGHT
		VIDEO_WIDTH = size.x;
		VIDEO_HEIGHT = size.y;
		ViewGroup.LayoutParams surfaceLayoutParams = vv_video.getLayoutParams();
		surfaceLayoutParams.width = VIDEO_WIDTH;
		surfaceLayoutParams.height = VIDEO_HEIGHT;
		Log.i("", "surfaceLayoutParams.width----"
				+ surfaceLayoutParams.width);
		Log.i("", "surfaceLayoutParams.height----"
				+ surfaceLayoutParams.height);
		vv_video.setLayoutParams(surfaceLayoutParams);

	}
}
