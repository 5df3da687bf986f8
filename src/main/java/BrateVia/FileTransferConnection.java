/*
 * Moves a byte buffer or a local file over one data connection in either direction, with optional
 * compression, and reports progress, status, messages and errors to a TransferCallback.
 * startTransfer picks the side: a sender listens for the peer, a receiver opens the connection
 * itself, and both start a worker thread running runTransfer. The state field is shared by
 * callers, the connection callbacks (onAccept, onConnect, onData, onDisconnect) and the worker.
 * prepareSend and markReadyToReceive may run before or after the connection is up, so they and
 * onConnect each promote the state under transitionLock into SENDING_READY or RECEIVING_READY. The
 * worker does the sending, while received data is written in onData; the transfer paths end in
 * destroyConnection, and the worker finally resets the state to IDLE.
 */
package BrateVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Data connection that sends or receives data and files.
 */
class FileTransferConnection extends BaseConnection
{  
  /** Listener to report status */
  private TransferCallback listener = null;

  /** Data to send */
  private byte[] pendingData = null;

  /** LocalFile object */
  private InputStream localInput = null;
  /**
   * Destination for received data; onData writes each chunk to it, and it is closed and cleared on
   * a write error, in onDisconnect, or by destroyConnection.
   */
  private OutputStream localOutput = null;
  
  /** Transfer type: sending or receiving */
  private boolean isSender = true;

  /**
   * When true, compressor holds a Compressor; sent data is compressed and received data
   * decompressed.
   */
  private boolean modeZEnabled = false;
  /**
   * Mapped to the Compressor level as (int)(level / 9.0 * 6.0), so the default 7 gives (int)4.67 =
   * 4 and 9 gives 6.
   */
  private int modeZLevel = 7;
  /**
   * Non-null only while ModeZ is on; onDisconnect closes and clears it, so a later transfer needs
   * setModeZEnabled(true) again.
   */
  private Compressor compressor = null;
  
  /**
   * Thread running runTransfer; cleared when that loop ends or when startTransfer fails.
   */
  private Thread worker = null;
  
  /* connection status */
  private static final int STATUS_IDLE = 0; //not connected
  private static final int STATUS_CONNECTING = 1; //connecting
  private static final int STATUS_CONNECTED = 2; //connected
  private static final int STATUS_READY = 3; //ready for send/receive data
  private static final int STATUS_SENDING = 4; //prepare for sending data
  private static final int STATUS_SENDING_READY = 5; //connected and ready to send
  private static final int STATUS_RECEIVING = 6; //prepare for receiving data  
  private static final int STATUS_RECEIVING_READY = 7; //connected and receiving
  private static final int STATUS_DESTROYED = 8; //destroyed
  
  /**
   * Moves from IDLE to CONNECTING in startTransfer, to CONNECTED on accept, to READY or a
   * SENDING/RECEIVING state on connect, then to DESTROYED, and back to IDLE when the worker exits.
   */
  private int state = STATUS_IDLE;
  /**
   * Guards the read-then-promote steps in prepareSend, markReadyToReceive and onConnect, so a
   * request made while the connection comes up is not overwritten.
   */
  private final Object transitionLock = new Object();
  /**
   * Offset reported with progress: uncompressed bytes read when sending, decompressed bytes
   * written when receiving; runTransfer seeds it from resumeOffset.
   */
  private long bytesSent = 0;
  /**
   * Only used to seed bytesSent; reset to 0 when the worker exits.
   */
  private long resumeOffset = 0;
  
  /**
   * Last error of the transfer, 0 meaning none; passed to reportError and notifyStatus.
   */
  private int errorCode = 0;
  private String errorMessage = "";
  
  /**
   * @param cb listener that receives the status of this connection.
   */
  public FileTransferConnection(TransferCallback cb, Object data)
  {
    super(data);
    
    listener = cb;
    // Line mode off and no terminator keep the connection in binary mode; the 65536 buffer also
    // sizes the worker's file read chunks.
    setLineMode(false);
    setTerminator(noData);
    setBufferSize(65536);
  }
  
  public void setModeZEnabled(boolean isZip)
  {
    modeZEnabled = isZip;
    if (modeZEnabled)
    {
      compressor = new Compressor();
      compressor.setLevel((int)(modeZLevel / 9.0 * 6.0));
      // Binary mode is set again, as in the constructor, for the compressed stream.
      setLineMode(false);
      setTerminator(noData);
    }
    else
    {
      if (compressor != null)
      {
        compressor.close();
        compressor = null;
      }
    }
  }
  
  public int getModeZLevel()
  {
    return modeZLevel;
  }
  
  public void setModeZLevel(int level)
  {
    modeZLevel = level;
    // Applies at once if compression is active; otherwise the level is used when
    // setModeZEnabled(true) next creates the compressor.
    if (compressor != null)
      compressor.setLevel((int)(modeZLevel / 9.0 * 6.0));
  }
  
  public long getResumeOffset()
  {
    return resumeOffset;
  }
  
  public void setResumeOffset(long offset)
  {
    resumeOffset = offset;
  }
  
  public void startTransfer(boolean sender)
  {
    isSender = sender;
    // Set before the thread starts, so the worker sees CONNECTING and waits in its default branch
    // until onConnect.
    state = STATUS_CONNECTING;
    
    try
    {
      // The thread is created first but started only after listening or opening succeeds; if those
      // throw EdiException it is dropped unstarted.
      worker = AbstractRandom.newThread(new Runnable()
      {
        public void run()
        {
          runTransfer();
        }
      });
      worker.setDaemon(daemon);
      
      if (isSender)
      {
        // Reading stays off until startReceiving turns it on.
        setReading(false);
        setListening(true);
      }
      else
      {
        setReading(false);
        open(true, false);
      }

      worker.start();
    }
    catch (EdiException e)
    {
      worker = null;
      throw e;
    }
  }

  /** Prepares this connection to send data. */
  public void prepareSend(byte[] data)
  {
    // Stored before the state change, so once the worker sees SENDING_READY the data is already in
    // place.
    pendingData = data;
    
    synchronized (transitionLock)
    {
      // If the connection is not up yet, SENDING records the request and onConnect later promotes
      // it to SENDING_READY.
      if (state != STATUS_READY)
        state = STATUS_SENDING;
      else
        state = STATUS_SENDING_READY;
    }
  }
  
  public void markReadyToReceive()
  {
    synchronized (transitionLock)
    {
      if (state != STATUS_READY)
        state = STATUS_RECEIVING;
      else
        state = STATUS_RECEIVING_READY;
    }

    // When the state was only set to RECEIVING, onConnect calls startReceiving instead.
    if (state == STATUS_RECEIVING_READY)
    {
      startReceiving();
    }
  }
  
  /** 
   * Notifies listener the File Transfer has started
   * @param type 0 = receiving, 1 = sending
   */
  public void notifyStart(int type)
  {
    if (listener != null)
      listener.onTransferStart(type);
  }
  
  /**
   * Disconnects this connection by immediately closing the data input stream and data output stream.
   */
  public void destroyConnection()
  {
    // A null listener marks an already destroyed connection, so repeated calls from the worker,
    // onData and onDisconnect do nothing.
    if (listener != null)
    {
    logDebug("Destroying the DI immediately. Closing input and output stream.");
    
    if (isListening())
    {
      setListening(false);
      logDebug("Destroying the DI immediately. Stop listening for DI.");
    }
    // Clearing the listener also silences all later notify and report calls and makes the worker
    // loop exit.
    listener = null;
    state = STATUS_DESTROYED;
    
    setActive(false);
    
    if (localInput != null)
    {
      try
      {
        localInput.close();
      }
      catch (Exception e) {}
      finally
      {
        localInput = null;
      }
    }
    
    if (localOutput != null)
    {
      try
      {
        localOutput.close();
      }
      catch (Exception e){}
      finally
      {
        localOutput = null;
      }
    }
    }
  }  
  
  /**
   * Checks if this connection is idle.
   * 
   * @return true if the connection is idle.
   */
  public boolean isIdle()
  {
    return (state == STATUS_IDLE);
  }
  
  /**
   * Checks if this connection is connected.
   * 
   * @return true if the connection is established.
   */
  public boolean isConnected()
  {
    // The SENDING and RECEIVING states return false even though the socket is up.
    return (state == STATUS_READY || 
            state == STATUS_CONNECTED);
  }
  
  /**
   * Checks if this connection is ready to send.
   * @return true if the connection is ready to send.
   */
  public boolean isSending()
  {
    return (state == STATUS_SENDING_READY);
  }

  public void setLocalInput(InputStream i)
  {
    localInput = i;
  }
  
  public void setLocalOutput(OutputStream o)
  {
    localOutput = o;
  }

  public void setLastError(EdiException e)
  {
    super.setLastError(e);

    // A cleared error wakes threads waiting on stateLock and then waits briefly on it, giving them
    // a chance to run.
    if (e == null)
    {
      synchronized (stateLock)
      {
        SocketUtils.wake(stateLock);
        SocketUtils.waitOn(stateLock, 1);
      }
    }
  }
  
  /** Reports an error. */
  public void reportException(Exception e)
  {
    if (e != null)
    {
      if (listener != null)
        listener.reportException(e);
    }
  }
  
  /** Returns true if the connection is not open. */
  protected boolean isClosed()
  {
    return !isOpen();
  }
  
  /** Registers client socket connection for this request connection. */
  protected boolean registerSocket(Socket sock)
  {
    logDebug("Begin registerSocket");
    
    String remoteAddr = SocketUtils.getRemoteAddress(sock);
    String allowIPs = listener.getAllowedAddress();
    // The listener's host address replaces the peer's only when the peer matches the allowed
    // address, differs from the host address, and the listener asks for it; otherwise the socket's
    // own address is kept.
    if (remoteAddr.equals(allowIPs) && !remoteAddr.equals(listener.getHostAddress())
            && listener.useHostAddress())
    {
      setRemoteAddress(listener.getHostAddress());
    }
    else
    {
      setRemoteAddress(remoteAddr);
    }
    
    setRemotePort(SocketUtils.getRemotePort(sock));
    setBlocking(false);

    setSocket(sock);
    
    open(true, false);       
    
    logDebug("End registerSocket");

    return true;
  }

  /** Notifies that an accept() has been performed. */
  protected void onAccept(Object info)
  {
    // Accepted but not yet connected; onConnect moves the state on.
    state = STATUS_CONNECTED;
  }

  public void onConnect(int errCode, String errMsg)
  {
    if (errCode == 0)
    {
      synchronized (transitionLock)
      {
        // Promotes a send or receive request made before the connection came up; with no request
        // the state becomes READY for a later prepareSend or markReadyToReceive.
        if (state == STATUS_RECEIVING)
        {
          state = STATUS_RECEIVING_READY;
        }
        else if (state == STATUS_SENDING)
        {
          state = STATUS_SENDING_READY;
        }
        else
        {
          state = STATUS_READY;
        }
      }

      logVerbose("DI connected.");

      // Auto start receiving if in the receiving mode.
      if (state == STATUS_RECEIVING_READY)
      {
        startReceiving();
      }

      // Notify a thread waiting state to finish.
      synchronized (stateLock)
      {
        // Wakes threads waiting on stateLock, such as the worker, so they re-check the new state.
        SocketUtils.wake(stateLock);
      }
    }
    else
    {
      logVerbose("DI failed to connect. " + errMsg);
      
      // Failure goes straight to DESTROYED, which ends the worker loop; its exit path then calls
      // destroyConnection.
      state = STATUS_DESTROYED;
    }
  }
  
  public void onDisconnect(int errCode, String errMsg)
  {
    if (compressor != null)
    {
      compressor.close();
      compressor = null;
    }
    
    // Only a receiver finishes here: the output is closed and the final status is reported with
    // type 0 and any stored error.
    if (state == STATUS_RECEIVING_READY)
    {
      try
      {
        if (localOutput != null)
        {
          localOutput.close();
        }
      }
      catch (IOException e)
      {
        reportError(305, "Filed to close receiving file stream.");
      }
      finally
      {
        localOutput = null;
      }
      notifyStatus(0, errorCode, errorMessage);
    }
    
    // Set before destroyConnection so the worker leaves on its next check.
    state = STATUS_DESTROYED;

    logVerbose("DI disconnected.");
    
    destroyConnection();

    // Notify a thread waiting state to finish.
    synchronized (stateLock)
    {
      SocketUtils.wake(stateLock);
    }
  }

  public void onData(byte[] data, boolean first)
  {
    // Data arriving in any other state is dropped.
    if (state == STATUS_RECEIVING_READY)
    {
      if (compressor != null)
        data = compressor.decompress(data, 0, data.length);
      
      // Counts decompressed bytes; e.g. with resumeOffset 1000 and a 500-byte chunk the reported
      // offset is 1500.
      bytesSent += data.length;
      try
      {
        localOutput.write(data, 0, data.length);
        notifyData(0, bytesSent, data);
      }
      catch (IOException e)
      {
        String err_msg = "Can't write to LocalFile: " + EdiException.describe(e);
        // A nonzero code makes the finally block close the stream, report status and destroy the
        // connection.
        errorCode = 206;
        errorMessage = "Error on receiving data: " + err_msg;
        
        reportError(errorCode, errorMessage);
        return;
      }
      finally
      {
        // Runs even after the return above, and acts whenever errorCode is nonzero.
        if (errorCode != 0)
        {
          try
          {
            localOutput.close();
          }
          catch (IOException e)
          {
            reportError(305, "Filed to close receiving file stream.");
          }
          finally
          {
            localOutput = null;
          }

          notifyStatus(0, errorCode, errorMessage);
          
          destroyConnection();
        }
      }
    }
  }
  
  /** Reports an error. */
  public void reportError(int errCode, String errMsg)
  {
    if (listener != null)
      listener.onError(this, errCode, errMsg);
  }
  
  public void setPort(int port)
  {
    super.setPort(port);

    if (listener != null)
      listener.onPort(this, port);
  }

  public void setSessionId(String sessionId)
  {
    if (listener != null)
      listener.onSession(this, sessionId);
  }

  public void notifyMessage(int errCode, String errMsg, String additionalErrorMsg)
  {
    if (listener != null)
      listener.onMessage(this, errCode, errMsg, additionalErrorMsg);
  }

  public void notifyData(int dir, long offset, byte[] data)
  {
    if (listener != null)
      listener.onProgress(dir, offset, data);
  }
  
  public void notifyStatus(int type, int status, String errorMessage)
  {
    if (listener != null)
      listener.onStatus(type, status, errorMessage);
  }
  
  private void logVerbose(String message)
  {
    notifyMessage(2, message, "Verb");
  }

  private void logDebug(String message)
  {
    notifyMessage(3, message, "Debug");
  }

  // Declares the readiness for receiving data on this connection.
  private void startReceiving()
  {
    logVerbose("DI starting to receive data.");
    
    if (compressor != null)
    {
      logDebug("DI ModeZ enabled for receiving file. ModeZLevel = " + getModeZLevel());
    }
    
    // The listener hears of the start before reading is enabled, so no progress arrives first.
    notifyStart(0);
    
    setReading(true);
  }

  // Worker body: performs the (sending or receiving) file transfer.
  private void runTransfer()
  {
    // The whole loop holds stateLock; the wake calls in onConnect, onDisconnect and setLastError
    // target threads waiting on it.
    synchronized (stateLock)
    {
      logDebug("DI starting connection...");
    
      // resume offset support
      if (resumeOffset > 0)
      {
        // Progress continues from the resume point: resumeOffset 1000 and a first 4096-byte chunk
        // report 5096.
        bytesSent = resumeOffset;
      }
      
      int byteread = 0, i = 0;
      byte[] data = null;
      boolean running = true;

      while (running)
      {
        switch (state)
        {
        // Pending data takes priority over a local file; with neither set, the worker sleeps and
        // checks again.
        case STATUS_SENDING_READY:
          if (pendingData != null)
          {
            // Send the pending data
            try
            {
              logVerbose("DI starting to send data. data is " + pendingData.length + " bytes");
              logDebug("DI send data:\r\n" + MathUtils.toHex(pendingData));
              
              // Compressed output goes out in two writes: the compressed block, then what finish()
              // flushes.
              if (compressor != null)
              {
                logDebug("DI ModeZ enabled for sending data. ModeZLevel = " + getModeZLevel());                
                byte[] sendData = compressor.compress(pendingData, 0, pendingData.length);
                write(sendData, 0, sendData.length, 3);
                sendData = compressor.finish();
                write(sendData, 0, sendData.length, 3);
              }
              else
                write(pendingData, 0, pendingData.length,
                        3);
              
              logDebug("DI finished sending data.");
            }
            catch (Exception e)
            {
              errorCode = 204;
              errorMessage = "Error on sending data: " + EdiException.describe(e);
              
              reportError(errorCode, errorMessage);
            }
            finally
            {
              pendingData = null;
              // A buffer is sent once; destroying the connection afterwards ends the loop.
              destroyConnection();
            }
          }
          // Send the local file
          else if (localInput != null)
          {
            try
            {
              errorCode = 0;
              errorMessage = "";
              
              // Falls back to 65536 bytes when the buffer size is zero.
              data = new byte[getBufferSize() == 0 ? 65536 : getBufferSize()];   
              byteread = 0;
  
              notifyStart(1);
              logVerbose("DI starting to send file.");
              if (compressor != null)
              {
                logDebug("DI ModeZ enabled for sending file. ModeZLevel = " + getModeZLevel());         
              }   
              // Stops at end of stream (read returns -1 or 0), when destroyConnection has cleared
              // localInput, or when the connection closes.
              while (localInput != null && (byteread = localInput.read(data, 0, data.length)) > 0 &&
                      isOpen())
              {
                if (compressor != null)
                {
                  byte[] sendData = compressor.compress(data, 0, byteread); 
                  write(sendData, 0, sendData.length, 3);
                }
                else
                  write(data, 0, byteread, 3);
                // Counts bytes read from the file, not compressed bytes sent.
                bytesSent += byteread;
                notifyData(1, bytesSent, noData);
              }
              // finish() emits what the compressor still holds after the last chunk.
              if (compressor != null)
              {
                byte[] sendData = compressor.finish();
                write(sendData, 0, sendData.length, 3);
              }
            }
            catch (EdiException ex)
            {
              // Keeps an earlier error code if one was already set.
              if (errorCode == 0)
              {
                errorCode = ex.getCode();
                errorMessage = ex.getMessage();
              }
            }
            catch (IOException e)
            {
              errorCode = 303;
              errorMessage = "Could not read LocalFile: " +
                              EdiException.describe(e);
            }
            catch (Exception e)
            {
              errorCode = 204;
              errorMessage = "Could not read LocalFile: " +
                              EdiException.describe(e);
            }
            finally
            {
              if (errorCode != 0)
              {
                reportError(errorCode, errorMessage);
              }
              logVerbose("DI finished sending file." + (errorCode == 0 ? "" : "Error: " + errorMessage));
              try
              {
                if (localInput != null)
                {
                  localInput.close();
                }
              }
              catch (IOException e)
              {
                reportError(305, "Failed to close sending file stream.");
              }
              
              localInput = null;
  
              // Type 1 reports the end of a send, with status 0 on success.
              notifyStatus(1, errorCode, errorMessage);
              destroyConnection();
            }            
          }
          else
          {
            sleep();
          }
          break;
        case STATUS_RECEIVING_READY:
          // Receiving is driven by onData; the worker only waits until onDisconnect or an error
          // changes the state.
          while (state == STATUS_RECEIVING_READY)
          {
            sleep();
          }
          break;
        case STATUS_DESTROYED:
          running = false;
          break;
        default:
          sleep();
          break;
        }

        // Also exits when the listener is cleared or reports inactive.
        if (!running || state == STATUS_DESTROYED || listener == null || !listener.isActive())
          break;
      }      
      
      // Leaving without DESTROYED means the loop ended because the listener went inactive,
      // recorded as error 211.
      if (state != STATUS_DESTROYED)
      {
        errorCode = 211;
        errorMessage = "PI disconnected";
      }
      
      logVerbose("DI exit."); 

      destroyConnection();
      worker = null;
      // Resets to IDLE so isIdle reports true once the worker has ended.
      state = STATUS_IDLE;
      resumeOffset = 0;
    }
  }
}
