package ice.storm;

/**
 * Storm data that holds resources. StormBase.dispose calls disposeResources on each such entry.
 */
public interface ResourceOwner
{
    void disposeResources();
}
