package BrateVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Connection base: opens a socket to the remote address or listens for one, then reads it
 * on its own thread and hands the data to onData() (whole lines in line mode).
 */
abstract class BaseConnection
{
  protected static final byte[] noData = new byte[0];

  /** Lock on which the state changes are signalled. */
  protected final Object stateLock = new Object();
  protected boolean daemon = true;

  private final Object ioLock = new Object();
  protected final Object userData;

  private Socket socket = null;
  private ServerSocket server = null;
  private OutputStream output = null;
  private String localAddress = null;
  private String remoteAddress = null;
  private int remotePort = 0;
  private int port = 0;

  private boolean lineMode = true;
  private byte[] terminator = {13, 10};
  private int bufferSize = 0;
  private boolean blocking = true;
  private volatile boolean reading = true;
  private volatile boolean active = false;
  private EdiException lastError = null;

  protected BaseConnection(Object data)
  {
    userData = data;
  }

  /** Connection established (errCode 0) or failed. */
  protected abstract void onConnect(int errCode, String errMsg);
  protected abstract void onDisconnect(int errCode, String errMsg);
  protected abstract void onData(byte[] data, boolean first);

  /** Called once the socket listens for the connection to accept (before setListening returns), ahead of its onConnect. */
  protected void onAccept(Object info)
  {
  }

  /** Takes over a socket accepted while listening; false rejects it. */
  protected boolean registerSocket(Socket sock)
  {
    setSocket(sock);
    open(true, reading);
    return true;
  }

  public void setLineMode(boolean on) { lineMode = on; }
  public void setTerminator(byte[] t) { terminator = t; }
  public void setBufferSize(int size) { bufferSize = size; }
  public int getBufferSize() { return bufferSize; }
  /** Non-blocking: reads give up after a short time so the reader can notice changes. */
  public void setBlocking(boolean on) { blocking = on; }
  public void setLocalAddress(String address) { localAddress = address; }
  public void setRemoteAddress(String address) { remoteAddress = address; }
  public void setRemotePort(int p) { remotePort = p; }
  public void setPort(int p) { port = p; }
  public void setSocket(Socket sock) { socket = sock; }
  public void setLastError(EdiException e) { lastError = e; }
  public boolean isListening() { return server != null; }
  public boolean isOpen() { return active && output != null; }

  /** Starts or pauses the delivery of incoming data. */
  public void setReading(boolean on)
  {
    synchronized (ioLock)
    {
      reading = on;
      SocketUtils.wake(ioLock);
    }
  }

  /** Listens on the local address and port (0: any free port, reported through setPort) for one connection. */
  public void setListening(boolean on)
  {
    if (!on)
    {
      closeServer();
      return;
    }
    if (server != null)
      return;
    try
    {
      server = new ServerSocket(port, 1, localAddress == null ? null : InetAddress.getByName(localAddress));
    }
    catch (IOException e)
    {
      throw SocketUtils.fromIOException(e);
    }
    active = true;
    setPort(server.getLocalPort());
    onAccept(server);
    final ServerSocket srv = server;
    start(new Runnable() { public void run() { acceptOne(srv); } });
  }

  /**
   * Opens the connection: connects to the remote address unless a socket is set, then starts reading.
   * @param notify report the outcome through onConnect
   * @param read deliver incoming data at once (else after setReading(true))
   */
  protected void open(boolean notify, boolean read)
  {
    try
    {
      if (socket == null)
      {
        Socket s = new Socket();
        if (localAddress != null)
          s.bind(new InetSocketAddress(localAddress, 0));
        socket = s;
        s.connect(new InetSocketAddress(remoteAddress, remotePort));
      }
      socket.setSoTimeout(blocking ? 0 : 100);
      output = socket.getOutputStream();
    }
    catch (IOException e)
    {
      EdiException err = SocketUtils.fromIOException(e);
      closeSocket();
      setLastError(err);
      if (notify)
        onConnect(err.getCode(), err.getMessage());
      throw err;
    }
    active = true;
    reading = read;
    final Socket s = socket;
    start(new Runnable() { public void run() { readAll(s); } });
    setLastError(null);
    if (notify)
      onConnect(0, "");
  }

  /** setActive(false) closes the connection and stops listening. */
  public void setActive(boolean on)
  {
    active = on;
    if (!on)
    {
      closeServer();
      closeSocket();
      synchronized (ioLock)
      {
        SocketUtils.wake(ioLock);
      }
    }
  }

  /** Writes data, waiting up to timeout seconds for the connection to be open. */
  protected void write(byte[] b, int off, int len, int timeout)
  {
    long end = System.currentTimeMillis() + timeout * 1000L;
    synchronized (stateLock)
    {
      while (!isOpen() && System.currentTimeMillis() < end)
        SocketUtils.waitOn(stateLock, 50);
    }
    OutputStream out = output;
    if (!isOpen() || out == null)
      throw new EdiException(301, "Connection is not open.");
    try
    {
      out.write(b, off, len);
      out.flush();
    }
    catch (IOException e)
    {
      throw SocketUtils.fromIOException(e);
    }
  }

  /** Waits a little for a state change. */
  protected void sleep()
  {
    synchronized (stateLock)
    {
      SocketUtils.waitOn(stateLock, 50);
    }
  }

  private void start(Runnable task)
  {
    Thread t = AbstractRandom.newThread(task);
    t.setDaemon(daemon);
    t.start();
  }

  private void acceptOne(ServerSocket srv)
  {
    try
    {
      Socket sock = srv.accept();
      closeServer();
      if (!registerSocket(sock))
        sock.close();
    }
    catch (IOException e)
    {
      if (server == srv)
      {
        closeServer();
        EdiException err = SocketUtils.fromIOException(e);
        setLastError(err);
        onConnect(err.getCode(), err.getMessage());
      }
    }
    catch (EdiException e)
    {
      // already reported through onConnect by open()
    }
  }

  private void readAll(Socket s)
  {
    byte[] buf = new byte[bufferSize > 0 ? bufferSize : 65536];
    OutputBuffer line = new OutputBuffer();
    boolean first = true;
    int matched = 0;
    try
    {
      InputStream in = s.getInputStream();
      while (active)
      {
        synchronized (ioLock)
        {
          if (!reading)
          {
            SocketUtils.waitOn(ioLock, 100);
            continue;
          }
        }
        int n;
        try
        {
          n = in.read(buf);
        }
        catch (SocketTimeoutException e)
        {
          continue;
        }
        if (n < 0)
          break;
        if (!lineMode || terminator.length == 0)
        {
          onData(Arrays.copyOf(buf, n), first);
          first = false;
          continue;
        }
        for (int i = 0; i < n; i++)
        {
          line.append(buf, i, 1);
          matched = buf[i] == terminator[matched] ? matched + 1 : (buf[i] == terminator[0] ? 1 : 0);
          if (matched == terminator.length)
          {
            onData(line.subArray(0, line.length() - matched), first);
            first = false;
            line.clear();
            matched = 0;
          }
        }
      }
      if (line.length() > 0)
        onData(line.getBytes(), first);
      if (active)
      {
        closeSocket();
        onDisconnect(0, "");
      }
    }
    catch (IOException e)
    {
      if (active)
        fail(SocketUtils.fromIOException(e));
    }
    catch (EdiException e)
    {
      fail(e);
    }
  }

  private void fail(EdiException e)
  {
    closeSocket();
    setLastError(e);
    onDisconnect(e.getCode(), e.getMessage());
  }

  private void closeServer()
  {
    ServerSocket srv = server;
    server = null;
    try
    {
      if (srv != null)
        srv.close();
    }
    catch (IOException e) {}
  }

  private void closeSocket()
  {
    Socket s = socket;
    socket = null;
    output = null;
    try
    {
      if (s != null)
        s.close();
    }
    catch (IOException e) {}
  }
}
