package Core;

import unnamed.CommandHandler;

/**
 * Holds the current screen and switches between them. A switch asked from any thread (the
 * network reader included) happens at the start of the next frame, on the loop's thread.
 */
public final class ScreenManager {

	public Screen displayable;
	private short screenId = -1;
	private short pending = -1;

	public int getScreenId() {
		return screenId;
	}

	/** now = true switches at once (the caller must be the loop's thread); false at the next frame. */
	public synchronized void navigate(short id, boolean now) {
		pending = id;
		if (now) {
			tick();
		}
	}

	/** Called by the loop before each frame. */
	public void tick() {
		short id;
		synchronized (this) {
			id = pending;
			pending = -1;
		}
		if (id < 0) {
			return;
		}
		// Messages from the server are handled under the same lock, so none sees a screen that
		// is built but not yet initialised.
		synchronized (ScreenManager.class) {
			Screen next = CommandHandler.createByType(id);
			if (next == null) {
				return;
			}
			if (displayable != null) {
				displayable.release();
			}
			if (App.canvas != null) {
				App.canvas.clearKeys();
			}
			screenId = id;
			displayable = next;
			next.init();
		}
	}
}
