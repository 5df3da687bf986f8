package BrateVia;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketConnectionTest {

  static class Events implements SocketEventHandler {
    /**
     * Events arrive on the connection's own thread while the test reads the list.
     */
    final List<String> seen = new CopyOnWriteArrayList<String>();
    final CountDownLatch closed = new CountDownLatch(1);

    public void onError(Object owner, int code, String message) { seen.add("error " + owner); }
    public void onFlush(String owner) { seen.add("flush " + owner); }
    public void onData(Object owner, byte[] data, boolean isServer) { seen.add("data " + owner + " " + new String(data)); }
    public void onWarning(Object owner, int code, String message) { seen.add("warning " + owner + " " + code); }
    public void onStatus(Object owner, int code, String message) {
      seen.add("status " + owner + " " + code);
      // Status 0 is the close, and the latch lets the test wait for it; status 1 is reported on
      // start.
      if (code == 0)
        closed.countDown();
    }
    public void onBinary(String owner, byte[] data, String name, String fileName, String type, boolean[] flags) {}
    public void onString(String owner, String text) { seen.add("string " + owner + " " + text); }
    public void onMulti(String owner, String text, String binaryName, int[] binary, String[] textNames, String[] textValues, String[] streamNames) {}
  }

  @Test
  public void forwardsSocketEventsToItsHandler() throws Exception {
    // Port 0 takes any free port, bound to loopback only.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      Events events = new Events();
      SocketConnection conn = new SocketConnection(events, new Socket("127.0.0.1", server.getLocalPort()), null, "c1");
      // The client socket already connected, so accept takes it from the backlog.
      try (Socket peer = server.accept()) {
        conn.start();
        conn.send("ping".getBytes());
        assertEquals('p', peer.getInputStream().read());
        OutputStream out = peer.getOutputStream();
        out.write("hello".getBytes());
        out.flush();
        // Polls until the data event arrives, with no timeout of its own.
        while (!events.seen.contains("data c1 hello"))
          Thread.sleep(5);
        assertTrue(conn.isActive());
      }
      // Closing the peer at the end of the try is what makes the connection report status 0.
      assertTrue(events.closed.await(10, TimeUnit.SECONDS));
      assertFalse(conn.isActive());
      // After the close, sendString and sendWarning still reach the handler as events.
      conn.sendString("s");
      conn.sendWarning(7, "w");
      assertEquals(List.of("status c1 1", "flush c1", "data c1 hello", "status c1 0", "string c1 s", "warning c1 7"), events.seen);
    }
  }
}
