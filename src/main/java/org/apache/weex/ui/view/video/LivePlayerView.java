/*
 * Embeds a video player in a caller-supplied layout with an overlay for play, pause, seeking,
 * elapsed time, a loading spinner and full screen. Callers run create() and then setVideoUrl();
 * the new render view's surface callback opens the player, and the prepared listener starts
 * playback if play() already asked for it. mCurrentState records what the player is doing and
 * mTargetState what was requested, so later callbacks can carry out a request made too early. One
 * Timer runs a per-second position and buffer check and a download-rate sampler; playback pauses
 * under the spinner while less than five seconds are buffered ahead. Full screen moves the view
 * into its own window.
 */
package org.apache.weex.ui.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.jsnative.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.weex.ui.view.video.utils.PlayerUtils;
import org.apache.weex.ui.view.video.widget.IRenderView;
import org.apache.weex.ui.view.video.widget.ProgressWheel;
import org.apache.weex.utils.WXViewUtils;

/**
 * Implements the seek bar listener itself, so drags on the overlay's seek bar arrive in
 * onStartTrackingTouch and onStopTrackingTouch below.
 */
public class LivePlayerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

	  private static final String TAG = "LivePlayerView";

	  /**
	   * Main-thread handler shared by all instances; the timer tasks run on the Timer's own thread
	   * and post through it so that views and the player are touched only on the UI thread.
	   */
	  static final Handler myHandler = new Handler(Looper.getMainLooper()) {};

	  /**
	   * Size in pixels of the box the view occupies in the root layout, not the video's own size;
	   * create() falls back to the screen width or height when given zero or less, and
	   * exitFullScreen() restores the view to it.
	   */
	  private int mVideoWidth, mVideoHeight;

	  /**
	   * Larger of the navigation bar and status bar heights, or 100 dp when both report zero or
	   * less; used as side margins for the bottom menu in landscape full screen.
	   */
	  private int SYSTEMBAR_HEIGHT;

	  /**
	   * Translation offsets applied while the view sits in the root layout; full screen zeroes
	   * them and exitFullScreen() puts them back.
	   */
	  private int mTransX, mTransY;

	  /**
	   * Starts as the surface size, is overwritten with the decoder's video size, and in
	   * onPrepared becomes that size fitted inside mVideoWidth x mVideoHeight; requestFullScreen()
	   * compares the two to pick landscape or portrait.
	   */
	  private int mSurfaceWidth, mSurfaceHeight;

	  /**
	   * Sample aspect ratio reported by the player; initRenderView() passes it on only when both
	   * parts are positive.
	   */
	  private int mVideoSarNum, mVideoSarDen;

	  private IRenderView mRenderView = null;

	  private IMediaPlayer mMediaPlayer = null;

	  /**
	   * Non-null only between the render view's surface-created and surface-destroyed callbacks;
	   * isInPlaybackState() reports false while it is null.
	   */
	  private SurfaceTexture mSurfaceHolder = null;

	  /**
	   * Inflated overlay holding the seek bar, time text, spinner, play buttons and full-screen
	   * button; initRenderView() re-adds it on every rebuild.
	   */
	  private RelativeLayout mControlView = null;
	  
	  private int mCurrentAspectRatio = 0;

	  /**
	   * What the player is doing, one of the STATE_ constants; set by the listeners and by play(),
	   * pause() and release().
	   */
	  private int mCurrentState = STATE_IDLE;

	  /**
	   * What was last requested; play() sets STATE_PLAYING even when the player is not ready, and
	   * onPrepared, onSurfaceCreated, the seek-complete listener and the watchdog start playback
	   * later when it equals STATE_PLAYING.
	   */
	  private int mTargetState = STATE_IDLE;

	  private Context mContext = null;

	  private String mUrl = null;

	  private SeekBar mn_seekBar;

	  private TextView mn_tv_time;

	  /**
	   * Duration in milliseconds from onPrepared; it is also the seek bar maximum, so all seek bar
	   * progress values are milliseconds.
	   */
	  private int maxDuration = 0;

	  private RelativeLayout mn_player_rl_progress;

	  private ProgressWheel mn_player_progressBar;

	  private ImageView mn_player_iv_play_center;

	  /**
	   * Visibility counter: decremented when the view or window becomes visible, incremented when
	   * hidden, and never below -1. Automatic resumes in the watchdog and the seek-complete
	   * listener need exactly -1; the full-screen methods set it to 1, so two visible events must
	   * follow before those resumes apply.
	   */
	  private int REAL_VISIBLE_STATE = 0;

	  /**
	   * Uid whose received-byte counter checkCurrentSpeed() samples.
	   */
	  private int APPLICATION_UID = Integer.MIN_VALUE;

	  /**
	   * mLastTimeRxBytes is the previous byte-counter sample, -1 meaning none yet; mCurrentRate is
	   * kilobytes received between two samples, -1 until two samples exist and 0 when the counter
	   * is unsupported.
	   */
	  private long mLastTimeRxBytes = -1, mCurrentRate = -1;

	  private TimerTask task_test_rate;

	  private RelativeLayout mn_rl_bottom_menu;

	  /**
	   * Single Timer on which both the watchdog and the rate sampler are scheduled; initTimeTask()
	   * in create() makes it, and it must exist before either resume method runs.
	   */
	  private Timer timer_video_time;

	  private TimerTask task_video_timer;

	  /**
	   * True while the view lives in its own WindowManager window; onDetachedFromWindow() skips
	   * teardown while it is set.
	   */
	  private boolean mIsFullScreenMode = false;

	  /**
	   * Kept current by the network watcher; the centre play button and the offline seek branch
	   * consult it.
	   */
	  private boolean mIsNetWorkConnect = false;

	  /**
	   * Three-valued: null means no seek since the last release, false means a user seek is in
	   * flight, true means it finished or full screen was toggled. While false,
	   * isInPlaybackState() is false and the watchdog skips its buffer check.
	   */
	  private Boolean mSeekToPositonComplete = null;

	  /**
	   * Null until known; true once buffering reports 100 percent with no seek, after which seeks
	   * and the watchdog no longer demand the five-second margin; set false when buffering
	   * restarts during a seek.
	   */
	  private Boolean mBufferLoadComplete = null;

	  private ImageView mLivePlayIv;
	  
	  private ImageView mLiveFullScreenIv;

	  private ImageView mLivePlayBgIv;

	  private ViewGroup mRootView;

	  private WindowManager mWindowManager;

	  /**
	   * Set on each seek release: true when the chosen position is at or past the buffered end,
	   * false when it lies inside the buffered range. Only the false case lets the info listener
	   * give up on a slow network.
	   */
	  private boolean mIsForword = true;

	  private VideoPlayListener mVideoPlayListener;

	  /**
	   * Runs on the main thread; TIMEOUT_MEDIA_LOADING arrives thirty seconds after showLoading()
	   * unless hideLoading() removed it first, or at once from the info and error listeners.
	   */
	  private Handler mShowMediaControlerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		  switch (msg.what) {
			case SHOW_MEDIA_CONTROLER:
			  break;
			case HIDE_MEDIA_CONTROLER:
			  hideControl();
			  break;
			case TIMEOUT_MEDIA_LOADING:
			  // loading took too long: rebuild the player and show the play button again
			  pauseVideoTimerTask();
			  release(true);
			  hideLoading();
			  setVideoUrl(mUrl);
			  if (mn_player_iv_play_center != null) {
				mn_player_iv_play_center.setVisibility(View.VISIBLE);
			  }
			  if (mLivePlayIv != null) {
				mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_play);
			  }
			  break;
		  }
		}
	  };

	  /**
	   * Callbacks to the owner: onPrepared from the prepared listener, onStart and onPause from
	   * play() and pause(), onCompletion at the end of playback, and onError from every error
	   * report, open failures included.
	   */
	  public static interface VideoPlayListener {
		public void onPrepared();

		public void onStart();

		public void onPause();

		public void onCompletion();

		public void onError();
	  }

	  public void setOnVideoPlayListener(VideoPlayListener videoPlayListener) {
		this.mVideoPlayListener = videoPlayListener;
	  }

	  public LivePlayerView(Context context) {
		this(context, null);
	  }

	  /**
	   * Casts the context to Activity to reach its WindowManager, so the context must be an
	   * Activity. The network watcher is registered first and connectivity is then read once, so
	   * the flag is set before any callback arrives.
	   */
	  public LivePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (mContext != null) {
		  APPLICATION_UID = mContext.getApplicationInfo().uid;
		  this.setBackgroundColor(Color.BLACK);
		  mWindowManager = ((Activity) mContext).getWindowManager();
		  int bh = StatusBarUitl.getNavigationBarHeight(mContext);
		  int sh = StatusBarUitl.getStatusBarHeight(mContext);
		  SYSTEMBAR_HEIGHT = bh > sh ? bh : sh;
		  if (SYSTEMBAR_HEIGHT <= 0)
			SYSTEMBAR_HEIGHT = (int) (getResources().getDisplayMetrics().density * 100);
		  // Reconnect restarts rate sampling only once create() has made the timer; disconnect
		  // clears both samples so the first reading after reconnecting is not measured across the
		  // outage.
		  NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {

			@Override
			public void onConnect(String type) {
			  mIsNetWorkConnect = true;
			  if (timer_video_time != null) resumeSpeedTimerTask();
			}

			@Override
			public void onDisConnect(String type) {
			  mIsNetWorkConnect = false;
			  mLastTimeRxBytes=-1;
			  mCurrentRate=-1;
			  pauseSpeedTimerTask();
			}
		  });
		  mIsNetWorkConnect = NetworkManager.getInstance().isNetworkAvailable();
		} else
		  throw new NullPointerException("init LivePlayerView fail,context is null!");
	  }

	  /**
	   * Sizes and places the view and wires the overlay but loads nothing; setVideoUrl() must
	   * follow. With a null rootView the view is added nowhere and the full-screen button does
	   * nothing.
	   */
	  public void create(String url, final int transX, int transY, int w, int h, final ViewGroup rootView) {
		mTransX = transX;
		mTransY = transY;
		mVideoWidth = w;
		mVideoHeight = h;
		if (mVideoWidth <= 0) mVideoWidth = getResources().getDisplayMetrics().widthPixels;
		if (mVideoHeight <= 0) mVideoHeight = getResources().getDisplayMetrics().heightPixels;
		mControlView = (RelativeLayout) View.inflate(mContext, R.layout.hljsn_hllpr_control_view, null);
		this.setBackgroundColor(Color.parseColor("#000000"));
		if (mControlView != null) {
		  mn_seekBar = (SeekBar) mControlView.findViewById(R.id.mn_seekBar);
		  mn_tv_time = (TextView) mControlView.findViewById(R.id.mn_tv_time);
		  mn_player_rl_progress = (RelativeLayout) mControlView.findViewById(R.id.mn_player_rl_progress);
		  mn_player_progressBar = (ProgressWheel) mControlView.findViewById(R.id.mn_player_progressBar);
		  mn_player_iv_play_center = (ImageView) mControlView.findViewById(R.id.mn_player_iv_play_center);
		  mn_rl_bottom_menu = (RelativeLayout) mControlView.findViewById(R.id.mn_rl_bottom_menu);
		  mLivePlayBgIv = (ImageView) mControlView.findViewById(R.id.iv_player_ctl_bg);
		  mn_seekBar.setOnSeekBarChangeListener(this);
		  mn_player_iv_play_center.setVisibility(View.VISIBLE);
		  hideControl();
		  hideLoading();
		  mLivePlayIv = (ImageView) mControlView.findViewById(R.id.iv_play);
		  if(mLivePlayIv!= null){
			mLivePlayIv.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				// Toggle: pause when actually playing, start when ready but stopped; taps before
				// preparation or during a seek do nothing because isInPlaybackState() is false
				// then.
				if (mMediaPlayer != null && !TextUtils.isEmpty(mUrl)) {
				  if (isInPlaybackState() && mCurrentState == STATE_PLAYING) {
					pause();
				  } else if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
					play();
				  }
				}
			  }
			});
		  }
		  if (mn_player_iv_play_center != null) {
			mn_player_iv_play_center.setOnClickListener(new OnClickListener() {
			  @Override
			  public void onClick(View v) {
				// Needs network; hides itself, shows the spinner while still preparing, and calls
				// play(), which either starts at once or records the request for onPrepared.
				if (mIsNetWorkConnect && mMediaPlayer != null && !TextUtils.isEmpty(mUrl)) {
				  if (mn_player_iv_play_center != null && mn_player_iv_play_center.getVisibility() == View.VISIBLE) {
					mn_player_iv_play_center.setVisibility(View.GONE);
				  }
				  if (mCurrentState == STATE_PREPARING) {

					showLoading();
				  }
				  play();
				}
			  }
			});
		  }
		  mLiveFullScreenIv = (ImageView) mControlView.findViewById(R.id.iv_fullscreen);
		  if (mLiveFullScreenIv != null) mLiveFullScreenIv.setOnClickListener(
				  new OnClickListener() {
					@Override public void onClick(View v) {
					  // Still a child of the root layout means windowed, so enter full screen;
					  // otherwise the view is in its own window and goes back.
					  if (mRootView != null) {
						if (LivePlayerView.this.getParent().equals(mRootView)) {
						  requestFullScreen();
						} else {
						  exitFullScreen();

						}
					  }
					}
				  }
		  );
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mVideoWidth, mVideoHeight);
		mRootView = rootView;
		if (mRootView != null) {
		  this.setLayoutParams(lp);
		  mRootView.addView(this, lp);
		  this.setTranslationX(mTransX);
		  this.setTranslationY(mTransY);
		}
		this.setClickable(true);
		// Taps act only while the loading spinner is hidden; the else binds to the inner if, so a
		// visible menu is hidden and a hidden menu is shown when a player exists.
		this.setOnClickListener(new OnClickListener() {
		  @Override public void onClick(View v) {
			if (mn_player_rl_progress.getVisibility() == GONE) if (mn_rl_bottom_menu != null && mn_rl_bottom_menu.getVisibility() == View.VISIBLE)
			  hideControl();
			else if (mMediaPlayer != null) showControl();
		  }
		});
		// Timer first, since resumeSpeedTimerTask() schedules on it.
		initTimeTask();
		resumeSpeedTimerTask();
	  }

	  /**
	   * Replacing the render view resets the surface, and its surface-created callback opens a
	   * player for the new URL when none exists.
	   */
	  public void setVideoUrl(String url) {
		if (TextUtils.isEmpty(url)) {
		  throw new IllegalArgumentException("url must not be null");
		}
		mUrl = url;
		initRenderView();
		requestLayout();
		invalidate();
	  }

	  IRenderView.IRenderCallback mSHCallback = new IRenderView.IRenderCallback() {

		@Override public void onSurfaceChanged(IRenderView p1, int format, int w, int h) {
		  mSurfaceWidth = w;
		  mSurfaceHeight = h;
		}
		// With an existing player the new surface is rebound and a pending play request replayed;
		// with none, this is where openVideo() first runs, since openVideo() binds to the render
		// view built by setVideoUrl().
		@Override public void onSurfaceCreated(IRenderView holder, int width, int height) {
		  mSurfaceHolder = holder.getSurfaceTexture();
		  if (mMediaPlayer != null) {
			if (isInPlaybackState()) {
			  resumeVideoTimerTask();
			}
			holder.bindToMediaPlayer(mMediaPlayer);
			if (mTargetState == STATE_PLAYING) {
			  play();
			}
		  } else {
			openVideo();
		  }
		}
		@Override public void onSurfaceDestroyed(IRenderView holder) {
		  mSurfaceHolder = null;
		}
	  };

	  /**
	   * Only non-zero sizes reach the render view; the raw decoder size is stored here and
	   * refitted to the box only in onPrepared.
	   */
	  IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override public void onVideoSizeChanged(IMediaPlayer mp, int w, int h, int sarNum, int sarDen) {
		  mSurfaceWidth = mp.getVideoWidth();
		  mSurfaceHeight = mp.getVideoHeight();
		  mVideoSarNum = mp.getVideoSarNum();
		  mVideoSarDen = mp.getVideoSarDen();
		  if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
			if (mRenderView != null) {
			  mRenderView.setVideoSize(mSurfaceWidth, mSurfaceHeight);
			  mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
			}
			requestLayout();
		  }
		}
	  };

	  /**
	   * Marks the player prepared, fills the seek bar and time text, then fits the video into the
	   * box. Playback starts here only if play() was called earlier; otherwise the user must press
	   * play.
	   */
	  IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override public void onPrepared(IMediaPlayer mp) {
		  if (mVideoPlayListener != null) mVideoPlayListener.onPrepared();
		  checkCurrentSpeed();
		  resumeVideoTimerTask();
		  hideLoading();
		  mCurrentState = STATE_PREPARED;
		  maxDuration = (int) mp.getDuration();
		  int currentPos = (int) mMediaPlayer.getCurrentPosition();
		  if (mn_seekBar != null) {
			mn_seekBar.setMax(maxDuration);
			mn_seekBar.setProgress(currentPos);
		  }
		  if (mn_tv_time != null) {
			mn_tv_time.setText(PlayerUtils.converLongTimeToStr(mMediaPlayer.getCurrentPosition()) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
		  }
		  if (mLivePlayIv != null) mLivePlayIv.setEnabled(true);
		  mSurfaceWidth = mp.getVideoWidth();
		  mSurfaceHeight = mp.getVideoHeight();
		  if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
			if (mRenderView != null) {
			  // fit the video into the view while keeping its aspect ratio
			  if (mSurfaceWidth * mVideoHeight > mVideoWidth * mSurfaceHeight) {
				// Wider video, e.g. box 1000x1000 and video 1920x1080: 1920*1000 > 1000*1080, so
				// height becomes 1000*1080/1920 = 562 and width 1000.
				mSurfaceHeight = (int) (((double) mVideoWidth) * ((double) mSurfaceHeight / (double) mSurfaceWidth));
				mSurfaceWidth = mVideoWidth;
			  } else if (mSurfaceWidth * mVideoHeight < mVideoWidth * mSurfaceHeight) {
				// Taller video, e.g. box 1000x500 and video 720x1280: 720*500 < 1000*1280, so
				// width becomes 500*720/1280 = 281 and height 500.
				mSurfaceWidth = (int) (((double) mVideoHeight) * ((double) mSurfaceWidth / (double) mSurfaceHeight));
				mSurfaceHeight = mVideoHeight;
			  } else {
				mSurfaceWidth = mVideoWidth;
				mSurfaceHeight = mVideoHeight;
			  }
			  mRenderView.setVideoSize(mSurfaceWidth, mSurfaceHeight);
			  mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
			  boolean shouldWaitForResize = mRenderView.shouldWaitForResize();
			  // Starts at once unless the render view wants to wait for a resize to a size other
			  // than the full box.
			  if (!shouldWaitForResize || (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight)) {
				if (mTargetState == STATE_PLAYING) {
				  play();
				  mn_player_iv_play_center.setVisibility(View.GONE);
				}
			  }
			}
		  } else {
			// We don't know the video size yet, but should start anyway.
			// The video size might be reported to us later.
			if (mTargetState == STATE_PLAYING) {
			  play();
			  mn_player_iv_play_center.setVisibility(View.GONE);
			}
		  }
		}
	  };
	  /**
	   * Rewinds to zero and sets both states to completed; play() treats completed as playable and
	   * restarts the watchdog first.
	   */
	  private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override public void onCompletion(IMediaPlayer mp) {
		  if (mVideoPlayListener != null) mVideoPlayListener.onCompletion();
		  if (mn_seekBar != null) mn_seekBar.setProgress(0);
		  if (mMediaPlayer != null) mMediaPlayer.seekTo(0);
		  if (mLivePlayIv != null) {
			mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_play);
		  }
		  if (mn_tv_time != null) {
			mn_tv_time.setText(PlayerUtils.converLongTimeToStr(0) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
		  }
		  pauseVideoTimerTask();
		  mCurrentState = STATE_PLAYBACK_COMPLETED;
		  mTargetState = STATE_PLAYBACK_COMPLETED;
		}
	  };
	  private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
		  // 701: buffering started
		  if (arg1 == 701) {
			// Only buffering during an in-flight seek counts. When the measured rate is under 100
			// KB per sample and the seek landed inside already buffered data, the timeout message
			// goes out at once, rebuilding the player, and a centred long toast is shown.
			if (mSeekToPositonComplete != null && !mSeekToPositonComplete) {
			  mBufferLoadComplete = false;
			  if (mCurrentRate < 100 && !mIsForword) {
				mShowMediaControlerHandler.sendEmptyMessage(TIMEOUT_MEDIA_LOADING);
				Toast info = Toast.makeText(mContext, "当前网络环境差,请稍后重试...", Toast.LENGTH_LONG);
				info.setGravity(Gravity.CENTER, 0, 0);
				info.show();
			  }
			}
		  }
		  // Always reports the info as handled.
		  return true;
		}
	  };
	  private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
		  LogUtils.e(TAG, "Error: " + framework_err + "," + impl_err);
		  if (mVideoPlayListener != null) mVideoPlayListener.onError();
		  // Only these two code pairs get extra handling; the first rebuilds the player through
		  // the timeout path. Open failures report MEDIA_ERROR_UNKNOWN with 0 and so only reach
		  // the owner's onError.
		  if (framework_err == 1 && impl_err == -1004) {
			mShowMediaControlerHandler.sendEmptyMessage(TIMEOUT_MEDIA_LOADING);
		  } else if (framework_err == 1 && impl_err == -19) {
			mShowMediaControlerHandler.sendEmptyMessage(RETRY_BUILD);
		  }
		  return true;
		}
	  };
	  private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		  if (mIsNetWorkConnect && percent >= 0 && percent <= 100 && isInPlaybackState()) {
			// Converts percent to milliseconds for the seek bar: duration 60000 and 25 percent
			// give 15000. A zero result is skipped so it does not clear the secondary progress.
			int progress = (maxDuration * percent) / 100;
			if (progress != 0) mn_seekBar.setSecondaryProgress(progress);
			// Reaching 100 percent counts as fully buffered only when no seek happened since the
			// last release.
			if (percent == 100 && mSeekToPositonComplete == null) {
			  mBufferLoadComplete = true;
			  hideLoading();
			}
		  }
		}
	  };

	  private IMediaPlayer.OnTimedTextListener mOnTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
		@Override public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

		}
	  };

	  /**
	   * Error state rebuilds the player from mUrl; not ready or already playing does nothing now;
	   * otherwise starts. In every branch the target becomes playing, which later callbacks act
	   * on.
	   */
	  public void play() {
		if (mCurrentState == STATE_PLAYBACK_COMPLETED) resumeVideoTimerTask();
		if (mCurrentState == STATE_ERROR) {
		  release(true);
		  setVideoUrl(mUrl);
		} else if (!isInPlaybackState() || mMediaPlayer.isPlaying()) {
		} else if (isInPlaybackState() && mCurrentState != STATE_PLAYING) {
		  mMediaPlayer.start();
		  if (mLivePlayIv!= null) {
			mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_pause);
		  }
		  if (mn_player_iv_play_center != null) mn_player_iv_play_center.setVisibility(View.GONE);
		  mCurrentState = STATE_PLAYING;
		  if (mVideoPlayListener != null) mVideoPlayListener.onStart();
		}
		mTargetState = STATE_PLAYING;
	  }

	  /**
	   * Releases and clears the player, so a later play() finds no playback state; only
	   * setVideoUrl() or resume() open a new one.
	   */
	  public void stop() {
		if (mMediaPlayer != null) {
		  mMediaPlayer.stop();
		  release(true);
		}
		if (mControlView != null) mControlView.setVisibility(View.VISIBLE);
	  }

	  /**
	   * Silences both channels without pausing.
	   */
	  public void mute() {
		if (mMediaPlayer != null) {
		  mMediaPlayer.setVolume(0, 0);
		}
	  }

	  /**
	   * The target and icon switch to paused even when the player could not be paused yet, so a
	   * later prepare will not auto-start.
	   */
	  public void pause() {
		if (isInPlaybackState() ) {
		  if (mCurrentState == STATE_PLAYING) {
				mMediaPlayer.pause();
				mCurrentState = STATE_PAUSED;
			if (mVideoPlayListener != null) mVideoPlayListener.onPause();
		  }
		}
		mTargetState = STATE_PAUSED;
		if (mLivePlayIv!= null) {
		  mLivePlayIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_play);
		}
	  }

	  /**
	   * Discards the current player and opens mUrl again on the existing render view; the target
	   * state is kept, so a pending play request still applies.
	   */
	  public void resume() {
		openVideo();
	  }

	  /**
	   * Pauses, hides controls, takes the view out of the root layout and adds it to the window
	   * manager as a full-window window anchored top-left. mIsFullScreenMode is set before
	   * removeView() so the resulting detach does not release the player, and the seek flag is set
	   * true so isInPlaybackState() is not held false by a pending seek.
	   */
	  public void requestFullScreen() {
		pauseVideoTimerTask();
		REAL_VISIBLE_STATE = 1;
		if (isInPlaybackState() && mCurrentState != STATE_PAUSED) {
		  if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		  }
		}
		mSeekToPositonComplete = true;
		mIsFullScreenMode = true;
		if(mLiveFullScreenIv!= null) {
		  mLiveFullScreenIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_full_no);
		}
		hideControl();
		this.setTranslationX(0);
		this.setTranslationY(0);
		if (mRootView != null) mRootView.removeView(this);
		// Wider-than-tall video asks for landscape, otherwise portrait.
		if (mSurfaceWidth > mSurfaceHeight) {
		  if (mContext instanceof Activity) {
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		  }
		} else {
		  if (mContext instanceof Activity) {
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  }
		}
		if (mn_rl_bottom_menu != null) {
		  if (mSurfaceWidth > mSurfaceHeight) {
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, WXViewUtils.dip2px(44));
			lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp4.setMargins(SYSTEMBAR_HEIGHT, 0, SYSTEMBAR_HEIGHT, 0);
			mn_rl_bottom_menu.setLayoutParams(lp4);
		  }
		}
		setFocusable(true);
		requestFocus();
		// The 1000 and 256 passed here are replaced by MATCH_PARENT below before the window is
		// added.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(1000, 256
			, PixelFormat.TRANSPARENT);
		// From Android P on, content may extend into short-edge display cutouts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		  params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowManager.addView(this, params);
	  }

	  /**
	   * Reverses requestFullScreen(): restores the bottom menu without side margins, releases the
	   * orientation lock, removes the window and re-adds the view to the root at its original size
	   * and offsets. mIsFullScreenMode stays true until the end, so the detach caused by
	   * removeViewImmediate() does not release the player.
	   */
	  public void exitFullScreen() {
		pauseVideoTimerTask();
		REAL_VISIBLE_STATE = 1;
		if (isInPlaybackState() && mCurrentState != STATE_PAUSED) {
		  if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		  }
		}
		mSeekToPositonComplete = true;
		if (mn_rl_bottom_menu != null) {
		  RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, WXViewUtils.dip2px(44));
		  lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		  lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  mn_rl_bottom_menu.setLayoutParams(lp4);
		}
		if (mLiveFullScreenIv!= null) {
		  mLiveFullScreenIv.setBackgroundResource(R.drawable.hljsn_hllpr_icon_full);
		}
		hideControl();

		if (mContext instanceof Activity) {
		  ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		mWindowManager.removeViewImmediate(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mVideoWidth, mVideoHeight);
		if (mRootView != null) {
		  this.setLayoutParams(params);
		  mRootView.addView(this, params);
		  this.setTranslationX(mTransX);
		  this.setTranslationY(mTransY);
		}
		mIsFullScreenMode = false;
	  }

	  private static final int RETRY_BUILD = 4;

	  private static final int SHOW_MEDIA_CONTROLER = 1;

	  private static final int HIDE_MEDIA_CONTROLER = 2;

	  private static final int TIMEOUT_MEDIA_LOADING = 3;

	  /**
	   * isInPlaybackState() rejects ERROR, IDLE and PREPARING, so PREPARED, PLAYING, PAUSED and
	   * PLAYBACK_COMPLETED all count as ready.
	   */
	  private static final int STATE_ERROR = -1;

	  private static final int STATE_IDLE = 0;

	  private static final int STATE_PREPARING = 1;

	  private static final int STATE_PREPARED = 2;

	  private static final int STATE_PLAYING = 3;

	  private static final int STATE_PAUSED = 4;

	  private static final int STATE_PLAYBACK_COMPLETED = 5;

	  /**
	   * Window focus also moves the visibility counter. Regaining focus in full screen restarts
	   * the watchdog and a pending play; losing it pauses the player in full screen, and on API 24
	   * and below also in windowed mode, keeping mTargetState so playback can resume.
	   */
	  @Override
	  public void onWindowFocusChanged(boolean visibility) {
		super.onWindowFocusChanged(visibility);
		LogUtils.d(TAG,
				  "visibility=" + visibility + ",SurfaceHolder=" + (mSurfaceHolder == null ? "null" : "OK") + "," + "page::"
					  + (mUrl == null ? "null" : mUrl));
		if (visibility) {
		  REAL_VISIBLE_STATE -= 1;
		  if (REAL_VISIBLE_STATE < -1) REAL_VISIBLE_STATE = -1;
		  if (mIsFullScreenMode) {
			if (isInPlaybackState()) {
			  resumeVideoTimerTask();
			}
			if (mTargetState == STATE_PLAYING) {
			  play();
			}
		  }
		} else {
		  REAL_VISIBLE_STATE += 1;
		  if (mIsFullScreenMode || Build.VERSION.SDK_INT <= 24) {
			if (isInPlaybackState() && mCurrentState != STATE_PAUSED) {
			  if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCurrentState = STATE_PAUSED;
			  }
			}
		  }
		}
	  }

	  /**
	   * Becoming visible resumes only once the counter is below 1; becoming hidden always stops
	   * the watchdog and pauses, again keeping the target state.
	   */
	  @Override
	  protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		LogUtils.d(TAG,
				  "visibility=" + (visibility == VISIBLE) + ",SurfaceHolder=" + (mSurfaceHolder == null ? "null" : "OK") + "," + "page::"
					  + (mUrl == null ? "null" : mUrl));
		if (visibility == VISIBLE) {
		  REAL_VISIBLE_STATE -= 1;
		  if (REAL_VISIBLE_STATE < -1) REAL_VISIBLE_STATE = -1;
		  if (REAL_VISIBLE_STATE < 1) {
			if (isInPlaybackState()) {
			  resumeVideoTimerTask();
			}
			if (isInPlaybackState() && mTargetState == STATE_PLAYING) {
			  play();
			}
		  }
		} else {
		  REAL_VISIBLE_STATE += 1;
		  pauseVideoTimerTask();
		  if (isInPlaybackState() && mCurrentState != STATE_PAUSED) {
			if (mMediaPlayer.isPlaying()) {
			  mMediaPlayer.pause();
			  mCurrentState = STATE_PAUSED;
			}
		  }
		}
	  }

	  /**
	   * Tears down any previous render view, detaching the player's display and the callback, then
	   * builds a centred TextureRenderView that reuses the last known video size and sample aspect
	   * ratio.
	   */
	  public void initRenderView() {
		if (mRenderView != null) {
		  if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
		  View renderUIView = mRenderView.getView();
		  mRenderView.removeRenderCallback(mSHCallback);
		  mRenderView = null;
		  removeView(renderUIView);
		  mSurfaceHolder = null;
		}
		mRenderView = new TextureRenderView(mContext);
		mRenderView.setAspectRatio(mCurrentAspectRatio);
		if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
		  mRenderView.setVideoSize(mSurfaceWidth, mSurfaceHeight);
		}
		if (mVideoSarNum > 0 && mVideoSarDen > 0) {
		  mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
		}
		View renderUIView = mRenderView.getView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
																   Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		renderUIView.setLayoutParams(lp);
		addView(renderUIView);
		mRenderView.addRenderCallback(mSHCallback);
		// keep the control overlay above the render view
		removeView(mControlView);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		addView(mControlView, lp1);
	  }

	  /**
	   * Always the platform-backed player implementation.
	   */
	  private IMediaPlayer createPlayer() {
		IMediaPlayer mediaPlayer = null;
		mediaPlayer = new AndroidMediaPlayer();
		return mediaPlayer;
	  }

	  /**
	   * Releases the previous player while keeping the target state, requests music-stream audio
	   * focus, registers every listener and starts asynchronous preparation. Needs mRenderView
	   * from setVideoUrl() and a non-empty mUrl. A failure opening the source sets both states to
	   * error, so the next play() rebuilds from scratch.
	   */
	  private void openVideo() {
		release(false);
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		try {
		  mMediaPlayer = createPlayer();
		  mMediaPlayer.setOnPreparedListener(mPreparedListener);
		  mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
		  mMediaPlayer.setOnCompletionListener(mCompletionListener);
		  mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
			// Ends a user seek. Playback resumes when fully buffered or at least five seconds are
			// buffered past the new position and the view is fully visible; otherwise the spinner
			// stays and the player pauses. Example: position 20000 buffered to 27000 leaves 7000,
			// enough to resume.
			@Override public void onSeekComplete(IMediaPlayer iMediaPlayer) {
			  mSeekToPositonComplete = true;
			  resumeVideoTimerTask();
			  int currentProgress = mn_seekBar.getProgress();
			  int secondaryProgress = mn_seekBar.getSecondaryProgress();
			  if ((mBufferLoadComplete != null && mBufferLoadComplete) || (secondaryProgress - currentProgress >= 5 * 1000)) {
				hideLoading();
				if (REAL_VISIBLE_STATE == -1 && mTargetState == STATE_PLAYING) play();
			  } else {
				showLoading();
				hideControl();
				if (mMediaPlayer != null && mCurrentState == STATE_PLAYING) {
				  mMediaPlayer.pause();
				  mCurrentState = STATE_PAUSED;
				}
			  }
			}
		  });
		  mMediaPlayer.setOnErrorListener(mErrorListener);
		  mMediaPlayer.setOnInfoListener(mInfoListener);
		  mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		  mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
		  mMediaPlayer.setDataSource(mContext, Uri.parse(mUrl), null);
		  mRenderView.bindToMediaPlayer(mMediaPlayer);
		  mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		  mMediaPlayer.setScreenOnWhilePlaying(true);
		  mMediaPlayer.prepareAsync();
		  mCurrentState = STATE_PREPARING;
		} catch (IOException ex) {
		  LogUtils.e(TAG, "Unable to open content: " + mUrl, ex);
		  mCurrentState = STATE_ERROR;
		  mTargetState = STATE_ERROR;
		  mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		  return;
		} catch (IllegalArgumentException ex) {
		  LogUtils.e(TAG, "Unable to open content: " + mUrl, ex);
		  mCurrentState = STATE_ERROR;
		  mTargetState = STATE_ERROR;
		  mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		  return;
		}
	  }

	  /**
	   * Ready means a player exists, preparation finished without error, no seek is in flight and
	   * a surface is attached.
	   */
	  private boolean isInPlaybackState() {
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING
			&& (mSeekToPositonComplete == null || (mSeekToPositonComplete == true)) && mSurfaceHolder != null);
	  }

	  public boolean isPlaying() {
		if (mMediaPlayer == null) {
		  return false;
		}
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
		  return true;
		}
		return false;
	  }
	 
	  /**
	   * Null player does nothing; null holder clears the player's display.
	   */
	  private void bindSurfaceHolder(IMediaPlayer mp, IRenderView holder) {
		if (mp == null)
		  return;
		if (holder == null) {
		  mp.setDisplay(null);
		  return;
		}
		holder.bindToMediaPlayer(mp);
	  }

	  /**
	   * Only detaches the display; the player and all state fields remain.
	   */
	  public void releaseWithoutStop() {
		if (mMediaPlayer != null)
		  mMediaPlayer.setDisplay(null);
	  }

	  /**
	   * With true the player reference and target state are cleared; with false, as in
	   * openVideo(), the target survives so a pending play carries over to the new player. Both
	   * forms reset the current state to idle, forget any seek and abandon audio focus.
	   */
	  public void release(boolean cleartargetstate) {
		if (mMediaPlayer != null) {
		  mMediaPlayer.release();
		  if (cleartargetstate) {
			mMediaPlayer = null;
		  }
		}
		mCurrentState = STATE_IDLE;
		if (cleartargetstate) {
		  mTargetState = STATE_IDLE;
		}
		mSeekToPositonComplete = null;
		if(mContext!=null) {
		  AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		  am.abandonAudioFocus(null);
		}
	  }

	  @Override
	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	  }

	  /**
	   * Pauses the player and the watchdog so the once-a-second tick does not move the thumb while
	   * it is being dragged.
	   */
	  @Override
	  public void onStartTrackingTouch(SeekBar seekBar) {
		if (mMediaPlayer != null) {
		  if (mCurrentState == STATE_PLAYING) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		  }
		}
		pauseVideoTimerTask();
	  }

	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks are capped 5.5 s before the end: duration 60000 gives a limit of 54500.
		int maxPos = maxDuration - 5 * 1000 - 500;
		// Marks a seek in flight and shows the spinner; the seek-complete listener decides whether
		// playback resumes.
		if (mMediaPlayer != null && isInPlaybackState()) {
		  mSeekToPositonComplete = false;
		  hideControl();
		  showLoading();
		  int currentProgress = seekBar.getProgress();
		  int secondaryProgress = seekBar.getSecondaryProgress();
		  if (currentProgress >= secondaryProgress) {
			mIsForword = true;
		  } else {
			mIsForword = false;
		  }
		  // Fully buffered data can be sought anywhere up to the cap.
		  if (mBufferLoadComplete != null && mBufferLoadComplete) {

			if (currentProgress < maxPos) {
			  mMediaPlayer.seekTo(currentProgress);
			} else mMediaPlayer.seekTo(maxPos);

		  } else if (!mIsNetWorkConnect && (secondaryProgress - currentProgress < 5 * 1000)) {
			// offline and not enough buffered: stay at the current position
			seekBar.setProgress((int) mMediaPlayer.getCurrentPosition());
			mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
		  } else {
			// Online, or offline with at least five seconds buffered ahead of the target: seek
			// there, capped.
			if (currentProgress < maxPos) {
			  mMediaPlayer.seekTo(currentProgress);
			} else mMediaPlayer.seekTo(maxPos);
		  }
		}
	  }

	  /**
	   * Creates the shared Timer once; later calls keep the existing one.
	   */
	  private void initTimeTask() {
		if (timer_video_time == null) {
		  timer_video_time = new Timer();
		}
	  }

	  /**
	   * Cancels the timer and both tasks; run from a windowed detach.
	   */
	  private void destroyTimeTask() {
		if (timer_video_time != null) {
		  timer_video_time.cancel();
		  timer_video_time = null;
		}
		if (task_video_timer != null) {
		  task_video_timer.cancel();
		  task_video_timer = null;
		}
		if (task_test_rate != null) {
		  task_test_rate.cancel();
		  task_test_rate = null;
		}
	  }

	  /**
	   * A cancelled TimerTask cannot be scheduled again, so each resume builds a new task. Every
	   * second it refreshes time and seek bar while the menu is visible and playing, then, unless
	   * fully buffered or mid-seek, enforces the five-second buffer margin.
	   */
	  private void resumeVideoTimerTask() {
		if (task_video_timer != null) {
		  task_video_timer.cancel();
		  task_video_timer = null;
		}
		task_video_timer = new TimerTask() {
		  @Override public void run() {
			myHandler.post(new Runnable() {
			  @Override public void run() {
				if (mn_rl_bottom_menu.getVisibility() == View.VISIBLE && mCurrentState == STATE_PLAYING) {
				  int currentPos = (int) mMediaPlayer.getCurrentPosition();
				  mn_tv_time.setText(PlayerUtils.converLongTimeToStr(mMediaPlayer.getCurrentPosition()) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
				  mn_seekBar.setProgress(currentPos);
				}
				// Nothing to check when fully buffered or while a seek is in flight; the check is
				// also skipped until buffering progress and duration are known.
				if ((mBufferLoadComplete != null && mBufferLoadComplete) || (mSeekToPositonComplete != null && !mSeekToPositonComplete)) {
				  return;
				} else {
				  int currentProgress = mn_seekBar.getProgress();
				  int secondaryProgress = mn_seekBar.getSecondaryProgress();
				  if (secondaryProgress == 0 || maxDuration == 0)
					return;
				  // less than 5s buffered ahead and not near the end: wait for buffering
				  if ((secondaryProgress - currentProgress < 5 * 1000) && !(maxDuration - currentProgress <= 5 * 1000 && secondaryProgress == maxDuration)) {

					// Example: duration 60000, position 20000, buffered 23000 leaves 3000, under
					// 5000 and not near the end, so playback pauses here. At position 56000 with
					// all 60000 buffered the end exemption applies instead.
					showLoading();
					hideControl();
					if (mMediaPlayer != null && mCurrentState == STATE_PLAYING) {
					  mMediaPlayer.pause();
					  mCurrentState = STATE_PAUSED;
					}
				  } else {
					hideLoading();
					// Auto-resume needs full visibility and a pending play request.
					if (REAL_VISIBLE_STATE == -1 && mTargetState == STATE_PLAYING) play();
				  }
				}
			  }
			});
		  }
		};
		timer_video_time.schedule(task_video_timer, 0, 1000);
	  }

	  /**
	   * Only cancels; the reference stays until the next resume replaces it.
	   */
	  private void pauseVideoTimerTask() {
		if (task_video_timer != null) {
		  task_video_timer.cancel();
		}
	  }

	  /**
	   * Samples the received-byte counter at once and then every second on the shared timer; the
	   * first sample only records a baseline.
	   */
	  private void resumeSpeedTimerTask() {
		if (task_test_rate != null) {
		  task_test_rate.cancel();
		  task_test_rate = null;
		}
		task_test_rate = new TimerTask() {
		  public void run() {
			checkCurrentSpeed();
		  }
		};
		timer_video_time.schedule(task_test_rate, 0, 1000);
	  }

	  /**
	   * Resets the baseline so the next sampler does not measure across the pause.
	   */
	  private void pauseSpeedTimerTask() {
		if (task_test_rate != null) {
		  mLastTimeRxBytes = -1;
		  task_test_rate.cancel();
		}
	  }

	  /**
	   * In full screen, Back exits on key release; the event still goes on to normal dispatch.
	   */
	  @Override
	  public boolean dispatchKeyEvent(KeyEvent event) {
		if (mIsFullScreenMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		  if (event.getAction() == KeyEvent.ACTION_UP) exitFullScreen();
		}
		return super.dispatchKeyEvent(event);
	  }

	  /**
	   * On return to a root layout in windowed mode, fully visible and paused, the player is moved
	   * to the seek bar's position.
	   */
	  @Override
	  protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogUtils.d(TAG, "onAttachedToWindow,mSurfaceHolder = " + (mSurfaceHolder == null ? "null" : "OK"));
		if (!mIsFullScreenMode && REAL_VISIBLE_STATE == -1 && mTargetState == STATE_PAUSED) {
		  mMediaPlayer.seekTo(mn_seekBar.getProgress());
		}
	  }

	  /**
	   * A windowed detach with a live surface ends everything: timers, player, render view and the
	   * root reference. Detaches during full-screen moves are ignored because the flag is still
	   * set then.
	   */
	  @Override
	  protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtils.d(TAG, "onDetachedFromWindow,mSurfaceHolder = " + (mSurfaceHolder == null ? "null" : "OK") + ",isFullScreen = " + mIsFullScreenMode);
		if (!mIsFullScreenMode && mSurfaceHolder != null) {
		  destroyTimeTask();
		  release(true);
		  if (mRenderView != null) {
			if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
			View renderUIView = mRenderView.getView();
			mRenderView.removeRenderCallback(mSHCallback);
			mRenderView = null;
			removeView(renderUIView);
			mSurfaceHolder = null;
			mRootView = null;
		  }
		}
	  }

	  /**
	   * Stops, releases and clears the player without touching the state fields or the render
	   * view.
	   */
	  public void destroyMediaPlayer() {
		if (mMediaPlayer != null) {
		  mMediaPlayer.stop();
		  mMediaPlayer.release();
		  mMediaPlayer = null;
		}
	  }

	  /**
	   * Needs a non-null player; refreshes time and seek bar before showing the bottom menu.
	   */
	  public void showControl() {
		int currentPos = (int) mMediaPlayer.getCurrentPosition();
		if (mn_tv_time != null)
		  mn_tv_time.setText(PlayerUtils.converLongTimeToStr(mMediaPlayer.getCurrentPosition()) + " / " + PlayerUtils.converLongTimeToStr(maxDuration));
		if (mn_seekBar != null) mn_seekBar.setProgress(currentPos);
		if (mn_rl_bottom_menu != null && mn_rl_bottom_menu.getVisibility() != View.VISIBLE) {
		  mn_rl_bottom_menu.setVisibility(View.VISIBLE);
		}
	  }

	  public void hideControl() {
		if (mn_rl_bottom_menu != null && mn_rl_bottom_menu.getVisibility() == View.VISIBLE) {
		  mn_rl_bottom_menu.setVisibility(View.GONE);
		}
	  }
	  
	  /**
	   * Shows the spinner and arms the thirty-second loading timeout; an already pending timeout
	   * is not restarted.
	   */
	  public void showLoading() {
		if (mn_player_rl_progress != null) {
		  if (mn_player_rl_progress.getVisibility() != View.VISIBLE) mn_player_rl_progress.setVisibility(View.VISIBLE);
		}
		if (mn_player_progressBar != null) {
		  if (mn_player_progressBar.getVisibility() != View.VISIBLE) mn_player_progressBar.setVisibility(View.VISIBLE);
		}
		if (mShowMediaControlerHandler != null) {
		  if (!mShowMediaControlerHandler.hasMessages(TIMEOUT_MEDIA_LOADING))
			mShowMediaControlerHandler.sendEmptyMessageDelayed(TIMEOUT_MEDIA_LOADING, 30 * 1000);
		}
	  }

	  /**
	   * Disarms the timeout before hiding, so a spinner that goes away never triggers the rebuild.
	   */
	  public void hideLoading() {
		if (mShowMediaControlerHandler != null) if (mShowMediaControlerHandler.hasMessages(TIMEOUT_MEDIA_LOADING))
		  mShowMediaControlerHandler.removeMessages(TIMEOUT_MEDIA_LOADING);
		if (mn_player_rl_progress != null) {
		  if (mn_player_rl_progress.getVisibility() == View.VISIBLE) mn_player_rl_progress.setVisibility(View.GONE);
		}
		if (mn_player_progressBar != null) {
		  if (mn_player_progressBar.getVisibility() == View.VISIBLE) mn_player_progressBar.setVisibility(View.GONE);
		}
	  }

	  /**
	   * Returns kilobytes received by this uid since the previous call; called once a second,
	   * 204800 new bytes give 200. An unsupported counter reports 0.
	   */
	  private long checkCurrentSpeed() {
		long curTimeRxBytes = TrafficStats.getUidRxBytes(APPLICATION_UID);
		if (curTimeRxBytes == TrafficStats.UNSUPPORTED) {
		  mCurrentRate = 0;
		} else {
		  if (mLastTimeRxBytes != -1) mCurrentRate = (curTimeRxBytes - mLastTimeRxBytes) / 1024;//转换KB
		  mLastTimeRxBytes = curTimeRxBytes;
		}
		return mCurrentRate;
	  }
}
