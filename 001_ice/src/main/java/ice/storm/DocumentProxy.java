package ice.storm;

/**
 * The class whose instance is used as the <code>document</code> dynamic
 * object of a <code>viewport</code>.
 * <p> Overriding setDynamicValue() and getDynamicValue() makes the
 * <code>frames</code> and <code>location</code> properties refer to those of
 * the viewport's window object.
 * @see DynamicObject
 */
public class DocumentProxy extends DynamicObject {
    Viewport viewport;

    /**
     * Switching on the length first avoids string comparisons for names of any other length. Only
     * "frames" and "location" are redirected.
     */
    final boolean isWindowProperty(String name) {
        switch (name.length()) {
            case 6:
                if (name.equals("frames")) {
                    return true;
                }
                break;
            case 8:
                if (name.equals("location")) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Assigning document.location or document.frames acts on the viewport's window object. The
     * viewport must be set before either name is used.
     */
    public int setDynamicValue(String name, Object value, DynEnv env) {
        if (isWindowProperty(name)) {
            return viewport.getWindowObj().setDynamicValue(name, value, env);
        }
        else {
            return super.setDynamicValue(name, value, env);
        }
    }

    public Object getDynamicValue(String name, DynEnv env) {
        if (isWindowProperty(name)) {
            return viewport.getWindowObj().getDynamicValue(name, env);
        }
        else {
            return super.getDynamicValue(name, env);
        }
    }

    /**
     * Points the dynamic scope back to our owner <code>viewport</code>.
     * @return The owner <code>Viewport</code>, or null if none is set.
     */
    public Object getDynamicScopeParent() {
        return viewport;
    }


    public DocumentProxy(Viewport viewport) {
        this.viewport = viewport;
    }




}
