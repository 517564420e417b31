package evbevo.event;

import java.util.EventListener;

/**
*		Receives the SignalEvents broadcast by a source it was added to.
*/
public interface SignalListener extends EventListener {
	/**
	 * Called on the source's thread, e.g. the solver thread after each step.
	 */
	void signalBroadcast(SignalEvent e);
}
