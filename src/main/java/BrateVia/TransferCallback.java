package BrateVia;

/**
 * The control side of a {@link FileTransferConnection}: receives its status, progress,
 * messages and errors, and tells it the addresses to use.
 */
interface TransferCallback
{
  /** @param type 0 = receiving, 1 = sending */
  public void onTransferStart(int type);
  public void onProgress(int dir, long offset, byte[] data);
  /** End of a transfer: type as in onTransferStart, status 0 or an error code. */
  public void onStatus(int type, int status, String message);
  public void onError(FileTransferConnection conn, int code, String message);
  public void onMessage(FileTransferConnection conn, int level, String message, String category);
  public void onPort(FileTransferConnection conn, int port);
  public void onSession(FileTransferConnection conn, String sessionId);
  public void reportException(Exception e);
  /** Address whose data connections are redirected to the host address when useHostAddress(). */
  public String getAllowedAddress();
  public String getHostAddress();
  public boolean useHostAddress();
  /** False once the control connection is gone. */
  public boolean isActive();
}
