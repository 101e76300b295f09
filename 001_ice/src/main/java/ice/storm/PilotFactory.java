package ice.storm;

import java.util.Enumeration;

/**
 * Creates the pilot that shows a content. StormBase asks it for a pilot for each load.
 */
public interface PilotFactory
{
    Pilot createPilot(ContentLoader loader);

    Pilot createPilot(String contentType);

    /**
     * Whether the pilot can also show the content of the loader, or the given type if non-null.
     */
    boolean isContentTypeSupported(Pilot pilot, ContentLoader loader, String contentType);

    /**
     * Enumerates PilotInfo entries.
     */
    Enumeration getAllPilotInfos();
}
