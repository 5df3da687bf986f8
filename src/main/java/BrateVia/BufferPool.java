package BrateVia;

import java.util.ArrayList;
import java.util.List;

public class BufferPool {

  // Instance Variables

  private final Object lock = new Object();

  // The capacity for each type of buffer.
  private final int smallSize;
  private final int mediumSize;
  private final int largeSize;

  // The pools of pre-allocated buffer objects.
  private SimpleQueue<Buffer> smallPool;
  private SimpleQueue<Buffer> mediumPool;
  private SimpleQueue<Buffer> largePool;
  private List<Buffer> oversizedPool;

  private long allocatedBytes;


  // Constructors

  public BufferPool (int smallSize, int mediumSize, int largeSize) {

    this.smallPool = new SimpleQueue<Buffer>();
    this.mediumPool = new SimpleQueue<Buffer>();
    this.largePool = new SimpleQueue<Buffer>();
    this.oversizedPool = new ArrayList<Buffer>();

    this.allocatedBytes = 0;

    this.smallSize = smallSize;
    this.mediumSize = mediumSize;
    this.largeSize = largeSize;
  }


  // Methods

  public Buffer acquire (int requestedSize) {

    if (requestedSize <= smallSize) {
      return acquireSmall();
    }

    if (requestedSize <= mediumSize) {
      return acquireMedium();
    }

    if (requestedSize <= largeSize) {
      return acquireLarge();
    }

    return acquireOversized(requestedSize);
  }


  private Buffer acquireSmall() {

    synchronized(this.lock) {

      if (this.smallPool.size() > 0) {
        return this.smallPool.poll();
      }
      else {
        this.allocatedBytes += this.smallSize;
        return new Buffer(this.smallSize, this);
      }
    }
  }


  private Buffer acquireMedium() {

    synchronized(this.lock) {

      if (this.mediumPool.size() > 0) {
        return this.mediumPool.poll();
      }
      else {
        this.allocatedBytes += this.mediumSize;
        return new Buffer(this.mediumSize, this);
      }
    }
  }


  private Buffer acquireLarge() {

    synchronized(this.lock) {

      if (this.largePool.size() > 0) {
        return this.largePool.poll();
      }
      else {
        this.allocatedBytes += this.largeSize;
        return new Buffer(this.largeSize, this);
      }
    }
  }


  private Buffer acquireOversized (int requestedSize) {

    synchronized(this.lock) {

      for (int index = 0; index < this.oversizedPool.size(); index++) {

        // Get the queued buffer.
        Buffer buffer = this.oversizedPool.get(index);

        // If the requested capacity is <= this buffer's capacity, return the buffer. This may not be the tightest fit, maybe there's
        // a smaller buffer that is queued later, however it does visit the buffers in sequence and we assume the list is short.
        if (requestedSize <= buffer.getCapacity()) {

          // Remove the buffer from the queue and return the buffer.
          this.oversizedPool.remove(index);
          return buffer;
        }
      }

      // Need to create a new oversize buffer. Round up to the next power of 2.
      int capacity = roundUpToPowerOfTwo(requestedSize);

      this.allocatedBytes += capacity;

      return new Buffer(capacity, this);
    }
  }


  // Queues a buffer that is no longer used, to be handed out again by acquire.
  public void release (Buffer buffer) {

    synchronized(this.lock) {

      int capacity = buffer.getCapacity();

      if (capacity == this.smallSize) {
        this.smallPool.add(buffer);
      }
      else if (capacity == this.mediumSize) {
        this.mediumPool.add(buffer);
      }
      else if (capacity == this.largeSize) {
        this.largePool.add(buffer);
      }
      else {
        this.oversizedPool.add(buffer);
      }
    }
  }


  private int roundUpToPowerOfTwo (int value) {

    value--;
    value |= value >> 1;
    value |= value >> 2;
    value |= value >> 4;
    value |= value >> 8;
    value |= value >> 16;
    value++;

    return value;
  }
}
