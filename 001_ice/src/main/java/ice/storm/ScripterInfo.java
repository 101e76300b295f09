package ice.storm;

import java.net.URL;

/**
 * Descriptor of a scripter class and the language names it answers to. The constructor enables
 * it; loaded starts false.
 */
public class ScripterInfo
{
    String author;
    String[] names;
    URL[] codeBaseURLs;
    String className;
    String description;
    String version;
    String name;

    ClassLoader classLoader;
    boolean loaded = false;
    boolean enabled;

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public ScripterInfo()
    {
        enabled = true;
    }
}
