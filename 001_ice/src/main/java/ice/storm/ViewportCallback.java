package ice.storm;

import java.awt.Container;

/**
 * ViewportCallback is the interface implemented by applications so
 * that they can participate in the setup and teardown of a Viewport.
 *
 */
public
interface ViewportCallback
{
	/**
	 * Receives the StormBase the application works with.
	 */
	public
	void init(StormBase pool);

	/**
	 * Creates the top-level AWT container for the viewport.
	 */
	public
	Container createTopLevelContainer(Viewport view);

	/**
	 * Disposes the top-level AWT container of the viewport.
	 */
	public
	void disposeTopLevelContainer(Viewport view);

/**
* Message about a viewport.
* @param viewport The target viewport that this message refers to.
* @param command What needs to be taken care of.
* @param param1 First argument of the command.
* @param param2 Second argument of the command.
*/
void processViewportMessage(final Viewport viewport, final String command,
				final Object param1, final Object param2);

}
