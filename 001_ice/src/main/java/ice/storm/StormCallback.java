package ice.storm;

import java.awt.Container;

/**
 * The older application callback. StormBase.setCallback adapts it to ViewportCallback and
 * ScripterCallback.
 */
public interface StormCallback
{
    void init(StormBase storm);

    void message(Viewport viewport, String message);

    boolean confirm(Viewport viewport, String message);

    String prompt(Viewport viewport, String message, String defaultValue);

    Container createTopLevelContainer(Viewport viewport);

    void disposeTopLevelContainer(Viewport viewport);
}
