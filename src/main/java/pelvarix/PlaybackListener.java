package pelvarix;

/**
 * <b>PlaybackListener</b><br>
 * 與播放器連動所需要的方法的Listener介面
 */
public interface PlaybackListener
{
	// Methods

	/**
	 * 播放
	 */
	void onPlay();

	/**
	 * 停止
	 */
	void onStop();

	/**
	 * 重新播放
	 */
	void onReplay();

	/**
	 * 跳到
	 */
	void onSeek();

	/**
	 * 操作mute狀態, on->off
	 */
	void onMute();

	/**
	 * 操作mute狀態, off->on
	 */
	void onUnmute();

	/**
	 * 影片播放結束或者stop被觸發, 不須設定mute狀態
	 */
	void onComplete();

	/**
	 * init時, data load成功; 或者start時, data的分析已完成, 並且data buffered也載入完成<br>
	 * 甚至當使用者跳到某個位置(seek), 位置當中的資料量已被buffered完全而不需要繼續poll data時
	 */
	void onReady();

	/**
	 * 暫停
	 */
	void onPause();

	/**
	 * 播放中
	 */
	void onProgress(double time);

	/**
	 * 繼續播放
	 */
	void onResume();

	/**
	 * full screen mode
	 */
	void onFullScreen();

	/**
	 * close
	 */
	void onClose();

	/**
	 * 操作volume狀態, 這邊僅為data, on和off狀態的通知仍須透過onMute, onUnmute
	 * 
	 * @param left 左聲道音量
	 * @param right 右聲道音量
	 */
	void onVolume(float left, float right);

	/**
	 * 緩衝
	 */
	void onBuffer(int percent);

	/**
	 * 結束緩衝
	 */
	void onBufferEnd();

	/**
	 * 跳過
	 */
	void onSkip();

	/**
	 * error
	 */
	void onError();
}
