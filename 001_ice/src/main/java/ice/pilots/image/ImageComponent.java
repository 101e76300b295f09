package ice.pilots.image;

/**
 * Capacity for creating ImageComponent and updating it.
 */
public interface ImageComponent {

	/**
	 * Used by the ThePilot to tell the Component when the image changes.
	 */
	void updateYourself();

	/**
	 * Initialize the component, using the pilot
	 */
	void init(ThePilot pilot);

}
