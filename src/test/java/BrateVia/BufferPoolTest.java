package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class BufferPoolTest {

  @Test
  public void handsOutBuffersOfTheSizeClass() {
    // A request goes to the smallest class that holds it, so 17 bytes get a 256-byte buffer.
    BufferPool pool = new BufferPool(16, 256, 4096);
    assertEquals(16, pool.acquire(1).getCapacity());
    assertEquals(256, pool.acquire(17).getCapacity());
    assertEquals(4096, pool.acquire(4096).getCapacity());
  }

  @Test
  public void roundsOversizedRequestsUpToAPowerOfTwo() {
    BufferPool pool = new BufferPool(16, 256, 4096);
    // Past the largest class the size rounds up to a power of two: 4097 gives 8192, and 16384
    // stays as it is.
    assertEquals(8192, pool.acquire(4097).getCapacity());
    assertEquals(16384, pool.acquire(16384).getCapacity());
  }
}
