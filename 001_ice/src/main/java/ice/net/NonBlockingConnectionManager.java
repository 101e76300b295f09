package ice.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class NonBlockingConnectionManager
  extends ConnectionManager
{
  /**
   * This field is per instance, so each manager keeps its own timeout.
   */
  private int timeoutMillis = -1;


protected Socket createSocket(InetAddress targetAddr, int port)
    throws IOException
  {
    SocketStore store = new SocketStore();
    CreateSocketThread createSocketThread = new CreateSocketThread();
    createSocketThread.setValues(store, targetAddr, port);
    createSocketThread.start();
    try
    {
      // Always waits the full timeout, even when the socket is ready sooner. An interrupt ends the
      // wait early.
      Thread.currentThread().sleep(timeoutMillis);
    }
    catch (InterruptedException e)
    {
      // go on and check whether the socket was created
    }

    // On timeout the connecting thread keeps running, and any socket it opens later is closed
    // instead of returned.
    synchronized (store)
    {
      if (!store.done)
      {
        store.abandoned = true;
        throw new IOException("Socket creation timed out!" + targetAddr + port);

      }
    }

    if (store.exception != null)
      throw store.exception;

    // apply the session's socket settings

    store.theSocket.setSoTimeout(super.session.soTimeout);
    // When Nagle is enabled, TCP_NODELAY is off.
    store.theSocket.setTcpNoDelay(!super.session.enableNagle);

    return store.theSocket;

  }

  /**
   * Simple class for passing a socket across different threads.
   */
  private class SocketStore
    {
      public boolean done;
      public boolean abandoned;
      public Socket theSocket;
      public IOException exception;

      private SocketStore()
      {
        this.done = false;
        this.exception = null;
      }
    }


private class CreateSocketThread
    extends Thread
  {

    private SocketStore store;
    private InetAddress address;
    private int port;

    private CreateSocketThread()
    {
      super();
      this.store = null;
      this.address = null;
      this.port = -1;
    }

    public void run()
    {
      try
      {

        store.theSocket = new Socket(address, port);
      }

      catch (IOException e)
      {
        store.exception = e;
      }

      synchronized (store)
      {
        store.done = true;
        if (store.abandoned && store.theSocket != null)
        {
          try
          {
            store.theSocket.close();
          }
          catch (IOException e)
          {
            // nothing left to do with this socket
          }
        }
      }

    }

    public void setValues(SocketStore socket, InetAddress address, int port)
    {
      this.store = socket;
      this.address = address;
      this.port = port;
    }

  }

  public NonBlockingConnectionManager(int timeoutInMilliSeconds, HttpSession session)
  {

    super(session);
    this.timeoutMillis = timeoutInMilliSeconds;
  }

}
