/*
 * Test subclass that drives the sketch one frame at a time. setup() turns looping off. step()
 * requests a frame with redraw() and blocks on a semaphore that handleDraw() releases only after
 * draw() has run. draw() catches anything it throws so await() can rethrow it on the test thread.
 */
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import processing.core.PApplet;

/**
 * Test helper: the sketch started through PApplet.runSketch, as main() starts it, that draws one
 * frame per step() and hands back any exception draw() throws.
 */
class Lecture extends PCompile_02_Speak {
  /**
   * Starts with no permits and gains one per frame that ran draw(), so each await() matches
   * exactly one frame.
   */
  final Semaphore drawn = new Semaphore(0);
  volatile Throwable failure;
  boolean drew;

  static Lecture launch() {
    Lecture sketch = new Lecture();
    PApplet.runSketch(new String[] { "PCompile_02_Speak" }, sketch);
    // Blocks until a first frame with draw() has completed, so setup() is done before any test
    // reads the fields.
    sketch.step(1);
    return sketch;
  }

  public void setup() {
    super.setup();
    // Without this the sketch would keep drawing on its own, and frames would no longer match
    // step() calls.
    noLoop();
  }

  public void draw() {
    drew = true;
    try {
      super.draw();
    } catch (Throwable t) {
      // The exception is kept for await() instead of being allowed to end the animation thread.
      failure = t;
    }
  }

  /** A frame counts once handleDraw() is through, as it clears the redraw request at its end. */
  public void handleDraw() {
    // Reset before each frame, so a frame in which draw() does not run releases no permit.
    drew = false;
    super.handleDraw();
    if (drew) drawn.release();
  }

  /** Draws n frames, one at a time. */
  void step(int n) {
    for (int i = 0; i < n; i++) {
      redraw();
      // Waiting after each redraw() keeps the requests from merging into a single frame.
      await();
    }
  }

  void await() {
    try {
      assertTrue("no frame drawn", drawn.tryAcquire(60, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    // failure is never cleared, so once draw() has thrown, every later await() fails as well.
    if (failure != null) throw new AssertionError("draw() failed in mode " + mode, failure);
  }

  /** Enters mode m directly and draws n frames in it. */
  void show(int m, int n) {
    mode = m;
    step(n);
  }

  void pressKey() {
    dispatchEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
  }

  int[] screen() {
    loadPixels();
    // The copy is a snapshot that later frames cannot change.
    return pixels.clone();
  }

  boolean halted() {
    // Since setup() turns looping off, this only becomes false once a test has called loop().
    return !looping;
  }

  /** Pixels of a sketch's window, in the box, that are brighter than mid-gray. */
  static int lightPixels(PApplet sketch, int x0, int y0, int x1, int y1) {
    sketch.loadPixels();
    int n = 0;
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        // Only the lowest byte, blue, is compared, so white (255) counts while pure red or green
        // counts as dark.
        if ((sketch.pixels[y * sketch.width + x] & 0xff) > 128) n++;
      }
    }
    return n;
  }

  void close() {
    dispose();
    if (frame != null) frame.dispose();
  }
}
