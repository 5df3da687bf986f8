/*
 * Declares the event callbacks an implementer receives for replies, commands, connection changes,
 * logs, flags, file status and transfer progress; it extends Handler, so implementers must also
 * meet that type.
 */
package BrateVia;

/**
 * Listens to Data Interface events.
 */
public interface TransferListener extends Handler
{
  public void onReply(int code, String message);
  public void onCommand(String command, int code, String message);
  public void onConnected(int code, String message);
  public void onStatus(int status);
  public void onDisconnected(int code, String message);
  public void onMessage(String name, String value);
  public void onLog(int level, String message, String category);
  public void onFlags(String name, boolean[] flags);
  /**
   * Carries the command, its reply and detail text as strings, plus a flag marking a single-line
   * reply.
   */
  public void onCommandReply(String cmd_code, String cmd_params, String reply_code,
                String reply_message, String detail_message, boolean is_single_line);
  public void onTransferStart(int type);
  public void onFileStatus(String fileName, int code, String message);
  /**
   * Passes a direction, offset, length and byte array together.
   */
  public void onProgress(int dir, long offset, int length, byte[] data);
}
