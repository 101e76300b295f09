/*
 * Runs one content loader on a daemon thread named "Loader for " plus the viewport id, passing the
 * loader to viewport.runLoader. createLoader builds the thread inside a privileged block. cancel
 * only sets a volatile flag that isCancelled reports; run does not check this flag itself.
 */
package ice.storm;

import ice.util.alg.IThread;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

final class LoaderThread extends IThread {
  private ContentLoader loader;
  private Viewport viewport;
  private volatile boolean cancelled;

  public void run() {
    viewport.runLoader(loader);
  }

  void cancel() {
    cancelled = true;
  }

  boolean isCancelled() {
    return cancelled;
  }

  static LoaderThread createLoader(final Viewport viewport,
      final ContentLoader loader) {
    return (LoaderThread) SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        return new LoaderThread(viewport, loader);
      }
    });
  }

  LoaderThread(Viewport viewport, ContentLoader loader) {
    super("Loader for " + viewport.getId());
    this.viewport = viewport;
    this.loader = loader;
    // Because it is a daemon thread, a loader still running does not keep the JVM alive.
    setDaemon(true);
  }
}
