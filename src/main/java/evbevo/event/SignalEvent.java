package evbevo.event;

import java.util.EventObject;

/**
*		Event broadcast by a source (e.g. an ode solver) to its SignalListeners.
*		The ID tells the kind of signal; an ode solver sends 2 after each step.
*/
public class SignalEvent extends EventObject {
	private int id;

	/**
	 * The source must not be null, since EventObject rejects a null source.
	 */
	public SignalEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
