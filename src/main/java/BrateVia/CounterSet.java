/*
 * Groups seven separate output buffers with an integer mode. The constructor creates every buffer,
 * clears them all through resetAll, and then sets the mode to 2; callers can read or replace the
 * mode afterwards.
 */
package BrateVia;

public class CounterSet extends CloneableObject {

  // Instance Variables

  private OutputBuffer  readStats;
  private OutputBuffer  writeStats;
  private OutputBuffer  requestStats;
  private OutputBuffer  errorStats;
  private OutputBuffer  timingStats;
  private OutputBuffer  retryStats;
  private OutputBuffer  cacheStats;
  
  private int mode;


  // Constructor

  public CounterSet () {

    readStats = new OutputBuffer();
    writeStats = new OutputBuffer();
    requestStats = new OutputBuffer();
    errorStats = new OutputBuffer();
    timingStats = new OutputBuffer();
    retryStats = new OutputBuffer();
    cacheStats = new OutputBuffer();

    this.resetAll();
    mode = 2;
  }


  // Methods

  public int getMode() {
    return this.mode;
  }


  public void setMode (int newMode) {
    this.mode = newMode;
  }


  /**
   * Clears only the seven buffers and leaves the mode unchanged.
   */
  public void resetAll () {

    this.readStats.reset();
    this.writeStats.reset();
    this.requestStats.reset();
    this.errorStats.reset();
    this.timingStats.reset();
    this.retryStats.reset();
    this.cacheStats.reset();
  }


  @Override
  public Object clone() throws CloneNotSupportedException {
    // Delegates to the parent's clone, so the copy's buffers follow that implementation.
    return super.clone();
  }
}
