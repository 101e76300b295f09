package ice.storm;

import java.net.URL;

/**
 * Creates the class loaders for pilot and scripter code bases and for pilots' own code.
 */
public interface URLClassLoaderFactory
{
    ClassLoader createURLClassLoader(URL[] codeBaseURLs);
}
