/*
 * A MediaPlayer subclass that keeps its own playback flags next to the platform player's state.
 * start treats the first start differently from later ones, and resume refuses to start again once
 * playback has completed. Prepared and completion listeners are wrapped so that these flags are
 * set before the caller's listener runs. The completion wrapper also parks the position at the
 * end, so checkCompleted stays consistent with it. releasePlayer resets the flags, detaches the
 * listeners and releases the native player.
 */
package pelvarix;

import android.media.MediaPlayer;

public class VideoPlayer extends MediaPlayer
{
	/**
	 * 是否靜音, 預設為true
	 */
	public boolean muted = true;

	/**
	 * video是否開始播放, 預設為false
	 */
	public boolean started = false;

	/**
	 * video是否準備播放, 預設為false
	 */
	public boolean prepared = false;

	/**
	 * video是否播放完成, 預設為false
	 */
	public boolean completed = false;

	/**
	 * 是否重播, 預設為false
	 */
	public boolean repeat = false;
	/**
	 * Start時, data是否載入完成
	 */
	public boolean ready = false;
	/**
	 * 是否在全螢幕
	 */
	public boolean fullScreen = false;
	/**
	 * buffering模式
	 */
	public int bufferingMode;
	/**
	 * buffering開始時, data buffering百分比
	 */
	public int bufferingLevel;
	/**
	 * resume時, seek的位置
	 */
	public int seekPosition;

	public VideoPlayer()
	{
		super();
	}

	public double getAspectRatio()
	{
		if (getVideoHeight() != 0 && getVideoWidth() != 0)
		{
			// Height over width: a 1280x720 video gives 0.5625. Before the size is known, either
			// dimension is 0 and the ratio is 1.
			return (double) getVideoHeight() / getVideoWidth();
		}

		return 1;
	}

	@Override
	public boolean isPlaying()
	{
		try
		{
			// The platform isPlaying throws IllegalStateException in invalid states, such as after
			// release. Here that case reads as not playing.
			return super.isPlaying();
		}
		catch (IllegalStateException e)
		{
			return false;
		}
	}

	public void setMuted(boolean flag)
	{
		VponLog.debug("VponMediaPlayer", "setMute(" + flag + ") invoked!!");

		muted = flag;

		// Muting sets both channels to 0, and unmuting sets both to full volume 1.
		if (muted)
		{
			// mute狀態
			setVolume(0, 0);
		}
		else
		{
			// 非mute狀態
			setVolume(1, 1);
		}
	}

	@Override
	public void start() throws IllegalStateException
	{
		VponLog.debug("VponMediaPlayer", "start invoked!!");
		VponLog.verbose("VponMediaPlayer", "start.isStarted(before) ? " + started);

		// Only the first start after construction or releasePlayer rewinds and mutes. Later
		// starts, such as resume, keep their position and mute state.
		if (!started)
		{
			seekTo(0);
			setMuted(true);
		}

		started = true;
		completed = false;

		// play
		super.start();
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		VponLog.debug("VponMediaPlayer", "setOnPreparedListener(" + listener + ") invoked!!");

		if (listener != null)
		{
			// Every registered listener is wrapped, and the wrapper's constructor also mutes the
			// player.
			super.setOnPreparedListener(new PreparedWrapper(listener));
		}
		else
		{
			super.setOnPreparedListener(null);
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		VponLog.debug("VponMediaPlayer", "setOnCompletionListener(" + listener + ") invoked!!");
		if (listener != null)
		{
			super.setOnCompletionListener(new CompletionWrapper(listener));
		}
		else
		{
			super.setOnCompletionListener(null);
		}
	}

	public void resume()
	{
		VponLog.debug("VponMediaPlayer", "resume invoked!!");

		// After completion resume does nothing, and restart is the way to play again.
		if (!completed)
		{
			start();
		}
	}

	public void restart()
	{
		// started is already true, so start keeps the current mute state after the rewind.
		pause();
		seekTo(0);
		start();
	}

	public void releasePlayer()
	{
		// The flags return to their field defaults before the native player is torn down.
		started = false;
		prepared = false;
		completed = false;
		muted = true;

		try
		{
			stop();
		}
		catch (IllegalStateException e)
		{
			// A player that is not prepared yet, e.g. still loading, cannot be stopped; reset and
			// release below free it all the same.
		}
		setSurface(null);
		// Null goes through the overrides above straight to the platform player, without a
		// wrapper.
		setOnPreparedListener(null);
		setOnCompletionListener(null);
		setOnErrorListener(null);
		setOnBufferingUpdateListener(null);
		reset();
		// After release the player cannot be used again.
		release();
	}

	public boolean checkCompleted()
	{
		VponLog.debug("VponMediaPlayer", "isCompleted.isStarted ? " + started);

		// A player that was never started never counts as completed.
		if (!started)
		{
			return false;
		}

		VponLog.verbose("VponMediaPlayer", "getCurrentPosition() : " + getCurrentPosition());
		VponLog.verbose("VponMediaPlayer", "getDuration() : " + getDuration());

		// 當前位置已達影片總長時視為播放完成
		if (getCurrentPosition() >= getDuration())
		{
			// For example, a position of 15000 with a duration of 15000 marks completion. The flag
			// then stays true until start clears it.
			completed = true;
		}

		return completed;
	}

	public boolean isPrepared()
	{
		return prepared;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public boolean isRepeat()
	{
		return repeat;
	}

	public void setRepeat(boolean repeat)
	{
		this.repeat = repeat;
	}

	public boolean isReady()
	{
		return ready;
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	public boolean isFullScreen()
	{
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen)
	{
		this.fullScreen = fullScreen;
	}

	public int getBufferingMode()
	{
		return bufferingMode;
	}

	public void setBufferingMode(int bufferingMode)
	{
		this.bufferingMode = bufferingMode;
	}

	public int getBufferingLevel()
	{
		return bufferingLevel;
	}

	public void setBufferingLevel(int bufferingLevel)
	{
		this.bufferingLevel = bufferingLevel;
	}

	public int getSeekPosition()
	{
		return seekPosition;
	}

	public void setSeekPosition(int seekPosition)
	{
		this.seekPosition = seekPosition;
	}

	// Nested

	public class PreparedWrapper implements OnPreparedListener
	{
		// Fields

		public final VideoPlayer owner = VideoPlayer.this;

		/**
		 * The listener to wrap.
		 */
		public OnPreparedListener listener;

		// Methods

		/**
		 * Constructor
		 */
		public PreparedWrapper(OnPreparedListener listener)
		{
			this.listener = listener;
			// Registering a prepared listener also mutes the player.
			setMuted(true);
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{
			VponLog.debug("InnerOnPreparedListener", "onPrepared invoked!!");

			owner.prepared = true;

			if (listener != null)
			{
				listener.onPrepared(mp);
			}
			else
			{
				VponLog.warn("InnerOnPreparedListener", "listener is null");
			}
		}
	}

	public class CompletionWrapper implements OnCompletionListener
	{
		// Fields

		public final VideoPlayer owner = VideoPlayer.this;

		/**
		 * The listener to wrap.
		 */
		public OnCompletionListener listener;

		// Methods

		/**
		 * Constructor
		 */
		public CompletionWrapper(OnCompletionListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			VponLog.debug("InnerOnCompletionListener", "onCompletion invoked!!");

			owner.completed = true;

			// Parking at the duration makes checkCompleted's comparison of position and duration
			// agree with the completed flag.
			mp.seekTo(mp.getDuration());

			if (listener != null)
			{
				listener.onCompletion(mp);
			}
			else
			{
				VponLog.warn("InnerOnCompletionListener", "listener is null");
			}
		}
	}
}
