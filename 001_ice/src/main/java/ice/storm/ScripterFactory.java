package ice.storm;

import java.util.Enumeration;

/**
 * Creates the scripter of a script language, looked up by one of its names.
 */
public interface ScripterFactory
{
    ScripterInfo getScripterInfo(String language);

    Scripter createScripter(String language);

    /**
     * Enumerates ScripterInfo entries.
     */
    Enumeration getAllScripterInfos();
}
