package BrateVia;

/** A byte buffer handed out by a {@link BufferPool}. */
public class Buffer {

  private final byte[] data;
  private final BufferPool pool;

  Buffer (int capacity, BufferPool pool) {
    this.data = new byte[capacity];
    this.pool = pool;
  }

  public int getCapacity() {
    return this.data.length;
  }
}
