package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class BufferPoolTest {

  @Test
  public void handsOutBuffersOfTheSizeClass() {
    BufferPool pool = new BufferPool(16, 256, 4096);
    assertEquals(16, pool.acquire(1).getCapacity());
    assertEquals(256, pool.acquire(17).getCapacity());
    assertEquals(4096, pool.acquire(4096).getCapacity());
  }

  @Test
  public void roundsOversizedRequestsUpToAPowerOfTwo() {
    BufferPool pool = new BufferPool(16, 256, 4096);
    assertEquals(8192, pool.acquire(4097).getCapacity());
    assertEquals(16384, pool.acquire(16384).getCapacity());
  }

  @Test
  public void aReleasedBufferIsHandedOutAgain() {
    BufferPool pool = new BufferPool(16, 256, 4096);
    Buffer small = pool.acquire(1);
    Buffer oversized = pool.acquire(5000);
    pool.release(small);
    pool.release(oversized);
    assertSame(small, pool.acquire(10));
    assertSame(oversized, pool.acquire(8000));
    assertNotSame(small, pool.acquire(10));
  }
}
