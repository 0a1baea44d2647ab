/*
 * A process-wide map from key to controller, so a separate Activity can find the controller that
 * should fill it. The map's methods are synchronized because registration and lookup can run on
 * different threads. The two static helpers only check types and build views; they do not touch
 * the map.
 */
package pelvarix;

import com.evrerio.view.VponVideoView;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 以key保存Controller, 讓Activity可以取得要顯示的Controller
 */
public final class ControllerStore
{
	/**
	 * Static, so entries live until removed; BaseAdController.release removes its own.
	 */
	public static final HashMap<String, BaseAdController> controllers = new HashMap<String, BaseAdController>();

	public static synchronized BaseAdController getController(String key)
	{
		// Null when nothing is registered under the key.
		return controllers.get(key);
	}

	public static synchronized void put(String key, BaseAdController controller)
	{
		controllers.put(key, controller);
	}

	public static synchronized void remove(BaseAdController controller)
	{
		Iterator<BaseAdController> iterator = controllers.values().iterator();
		while (iterator.hasNext())
		{
			// Compares by identity, removing every key that points at this controller.
			if (iterator.next() == controller)
			{
				iterator.remove();
			}
		}
	}

	public static VideoAdController getVideoController(BaseAdController controller)
	{
		// Null for any controller that is not a video controller.
		return (controller instanceof VideoAdController) ? (VideoAdController) controller : null;
	}

	/**
	 * 全螢幕的影音版面, 由InRead controller產生
	 */
	public static VponVideoView getVideoView(BaseAdController controller)
	{
		// Builds a new view on every call and returns null for any controller that is not InRead.
		return (controller instanceof InReadAdController) ? ((InReadAdController) controller).createFullScreenView() : null;
	}
}
