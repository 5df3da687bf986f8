package BrateVia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

public class FileTransferConnectionTest {

  static class Events implements TransferCallback {
    /**
     * Released by the "DI connected." message, once the peer has connected.
     */
    final CountDownLatch connected = new CountDownLatch(1);
    final CountDownLatch done = new CountDownLatch(1);
    volatile int port;
    /**
     * Stays -1 until a type-0 status arrives; the test expects 0.
     */
    volatile int status = -1;

    public void onTransferStart(int type) {}
    public void onProgress(int dir, long offset, byte[] data) {}
    public void onStatus(int type, int status, String message) {
      if (type == 0) {
        this.status = status;
        done.countDown();
      }
    }
    public void onError(FileTransferConnection conn, int code, String message) {}
    public void onMessage(FileTransferConnection conn, int level, String message, String category) {
      if (message.equals("DI connected."))
        connected.countDown();
    }
    /**
     * Set when the listening side reports its port.
     */
    public void onPort(FileTransferConnection conn, int port) { this.port = port; }
    public void onSession(FileTransferConnection conn, String sessionId) {}
    public void reportException(Exception e) {}
    public String getAllowedAddress() { return null; }
    public String getHostAddress() { return null; }
    public boolean useHostAddress() { return false; }
    public boolean isActive() { return true; }
  }

  /**
   * Sends data over loopback from a listening connection to one that connects; returns what was received.
   * queued: the data is given to prepareSend before the peer connects, else sent as a file once connected.
   */
  private static byte[] transfer(byte[] data, boolean zipSend, boolean zipReceive, boolean queued) throws Exception {
    Events sendEvents = new Events(), receiveEvents = new Events();
    FileTransferConnection sender = new FileTransferConnection(sendEvents, null);
    sender.setLocalAddress("127.0.0.1");
    sender.setModeZEnabled(zipSend);
    if (!queued)
      sender.setLocalInput(new ByteArrayInputStream(data));
    // The sender listens. The receiver reads sendEvents.port right after this, so the port must
    // already be reported when startTransfer returns.
    sender.startTransfer(true);
    if (queued)
      sender.prepareSend(data);

    ByteArrayOutputStream received = new ByteArrayOutputStream();
    FileTransferConnection receiver = new FileTransferConnection(receiveEvents, null);
    receiver.setModeZEnabled(zipReceive);
    receiver.setLocalOutput(received);
    receiver.setRemoteAddress("127.0.0.1");
    receiver.setRemotePort(sendEvents.port);
    receiver.startTransfer(false);
    receiver.markReadyToReceive();

    if (!queued) {
      assertTrue(sendEvents.connected.await(10, TimeUnit.SECONDS));
      // The input set earlier is sent only after the connection exists.
      sender.prepareSend(null);
    }
    // Ten seconds keeps a stalled transfer from hanging the test.
    assertTrue(receiveEvents.done.await(10, TimeUnit.SECONDS));
    assertEquals(0, receiveEvents.status);
    return received.toByteArray();
  }

  private static byte[] sample() {
    StringBuilder sb = new StringBuilder();
    // This builds 228,890 bytes of repetitive text: 10 lines of 8 bytes, 90 of 9, 900 of 10, 9000
    // of 11 and 10000 of 12. That spans many buffers and compresses well.
    for (int i = 0; i < 20000; i++)
      sb.append("line ").append(i).append("\r\n");
    return sb.toString().getBytes();
  }

  @Test
  public void transfersAFile() throws Exception {
    byte[] data = sample();
    assertArrayEquals(data, transfer(data, false, false, false));
  }

  @Test
  public void sendsDataQueuedBeforeThePeerConnects() throws Exception {
    byte[] data = sample();
    assertArrayEquals(data, transfer(data, false, false, true));
  }

  @Test
  public void modeZSendsCompressedData() throws Exception {
    byte[] data = sample();
    // Only the sender uses mode Z, so the receiver stores the compressed stream as it arrived.
    byte[] wire = transfer(data, true, false, false);
    assertTrue(wire.length < data.length / 2);
    // That stream is zlib data, so InflaterInputStream recovers the original bytes.
    assertArrayEquals(data, new InflaterInputStream(new ByteArrayInputStream(wire)).readAllBytes());
  }

  @Test
  public void transfersAFileInModeZ() throws Exception {
    byte[] data = sample();
    assertArrayEquals(data, transfer(data, true, true, false));
  }
}
