/*
 * Turns player callbacks into ad reporting. Each PlaybackListener method calls track with a fixed
 * event name. track fires the ad's trackings stored under that name and, once a MediaEvents
 * receiver has been set, forwards the same name to it. The fullscreen callback also toggles the
 * controller's full screen according to its fullScreenOpen flag. Values such as progress time,
 * volume levels and buffer percent are not passed on.
 */
package pelvarix;

import java.util.List;

/**
 * 把播放器事件轉給影音廣告的tracking與OM media events
 */
public class ViewershipListener implements PlaybackListener
{
	public final InReadAdController controller;

	public final VideoAdData adData;

	public AdViewController.MediaEvents mediaEvents = null;

	public ViewershipListener(InReadAdController controller, VideoAdData adData)
	{
		this.controller = controller;
		this.adData = adData;
	}

	public void setMediaEvents(AdViewController.MediaEvents mediaEvents)
	{
		this.mediaEvents = mediaEvents;
	}

	/**
	 * 發送該事件的tracking, 並通知media events
	 */
	public void track(String event)
	{
		VponLog.debug("ViewershipListener", "event : " + event);

		// An event name with no entry in eventTrackings fires no tracking, but it still reaches
		// mediaEvents.
		List<TrackingInfo> trackings = adData.eventTrackings.get(event);
		if (trackings != null)
		{
			controller.fireTracking(trackings);
		}

		// mediaEvents stays null until setMediaEvents is called, so events before that only fire
		// trackings.
		if (mediaEvents != null)
		{
			mediaEvents.fireMediaEvent(event);
		}
	}

	@Override
	public void onPlay()
	{
		track("play");
	}

	@Override
	public void onStop()
	{
		track("stop");
	}

	@Override
	public void onReplay()
	{
		track("replay");
	}

	@Override
	public void onSeek()
	{
		track("seek");
	}

	@Override
	public void onMute()
	{
		track("mute");
	}

	@Override
	public void onUnmute()
	{
		track("unmute");
	}

	@Override
	public void onComplete()
	{
		track("complete");
	}

	@Override
	public void onReady()
	{
		track("ready");
	}

	@Override
	public void onPause()
	{
		track("pause");
	}

	@Override
	public void onProgress(double time)
	{
		track("progress");
	}

	@Override
	public void onResume()
	{
		track("resume");
	}

	/**
	 * 點擊影片: 開啟或關閉全螢幕
	 */
	@Override
	public void onFullScreen()
	{
		// The tracking is sent before the toggle, so it reports the tap whichever way full screen
		// then goes.
		track("fullscreen");

		if (controller.fullScreenOpen)
		{
			controller.closeFullScreen();
		}
		else
		{
			controller.openFullScreen();
		}
	}

	@Override
	public void onClose()
	{
		track("close");
	}

	@Override
	public void onVolume(float left, float right)
	{
		track("volume");
	}

	@Override
	public void onBuffer(int percent)
	{
		track("buffer");
	}

	@Override
	public void onBufferEnd()
	{
		track("bufferEnd");
	}

	@Override
	public void onSkip()
	{
		track("skip");
	}

	@Override
	public void onError()
	{
		track("error");
	}
}
