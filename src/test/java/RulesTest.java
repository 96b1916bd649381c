/*
 * One sketch, launched before all tests and closed after them, serves every test. Because it only
 * draws on redraw() and no test here asks for a frame, the tests build its inner classes with
 * s.new and call their methods on the test thread without draw() running at the same time. They
 * cover E03's crossing check, reading mark files, E1NA death and removal, and checkTimer at the
 * last timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on one started sketch. */
public class RulesTest {
  static Lecture s;

  @BeforeClass
  public static void start() {
    s = Lecture.launch();
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void linesAreMarkedOnlyWhereTheSegmentsCross() {
    // Two diagonals of a square cross; parallel segments and segments far apart do not.
    assertTrue(crosses(new float[] { 0, 0, 10, 10 }, new float[] { 0, 10, 10, 0 }));
    assertFalse(crosses(new float[] { 0, 0, 10, 10 }, new float[] { 0, 1, 10, 11 }));
    assertFalse(crosses(new float[] { 0, 0, 10, 10 }, new float[] { 20, 30, 30, 20 }));
  }

  @Test
  public void markLinesWithoutSixFieldsStayZero() throws Exception {
    File dir = Files.createTempDirectory("marks").toFile();
    new File(dir, "data").mkdir();
    // The first line has six tab-separated fields and the second only three.
    Files.write(new File(dir, "data/positions-0.txt").toPath(), "3\t40\t50\t41\t51\t6.5\n9\t8\t7\n".getBytes());
    String path = s.sketchPath;
    // The Mark constructor reads data/positions-0.txt under sketchPath, so this points it at the
    // temporary folder; the old path is restored at once because the sketch is shared by all
    // tests.
    s.sketchPath = dir.getPath();
    PCompile_02_Speak.Mark mark = s.new Mark(0);
    s.sketchPath = path;
    // Field 1 goes to framesNA, 2 to x, 5 to py and 6 to speed.
    assertEquals(3, mark.framesNA[0]);
    assertEquals(40, mark.x[0]);
    assertEquals(51, mark.py[0]);
    assertEquals(6.5f, mark.speed[0], 0);
    // The three-field line leaves entry 1 at zero.
    assertEquals(0, mark.framesNA[1]);
    assertEquals(0, mark.x[1]);
    assertEquals(0, mark.speed[1], 0);
  }

  @Test
  public void particlesDieOffTheSurfaceOrAfter500ChecksAndAreRemoved() {
    // A position at x -30 or y 800 is off the surface, so dead() is true on the first call.
    assertTrue(s.new E1NA(-30, 100, 20).dead());
    assertTrue(s.new E1NA(100, 800, 20).dead());
    PCompile_02_Speak.E1NA old = s.new E1NA(100, 100, 2);
    for (int i = 0; i < 500; i++) assertFalse(old.dead());
    // Each dead() call counts, so the 501st call is the first to return true.
    assertTrue(old.dead());

    PCompile_02_Speak.E1NA young = s.new E1NA(300, 300, 2);
    s.esNA.elements.clear();
    s.esNA.addE1NA(young);
    s.esNA.addE1NA(s.new E1NA(-30, 100, 20));
    s.esNA.addE1NA(old);
    // run() removes both the off-surface particle and the aged one, leaving young as the only
    // entry.
    s.esNA.run();
    assertEquals(1, s.esNA.elements.size());
    assertEquals(young, s.esNA.elements.get(0));
  }

  @Test
  public void checkTimerKeepsIndexAtTheLastEntry() {
    s.index = s.timers.length - 1;
    s.mode = 67;
    s.speechPlayHead = 134;
    s.runningTotal = 0;
    s.startTime = s.millis() - 1000;
    // At the last entry, index stays at 67 rather than running past the 68-entry array, while mode
    // still advances to 68.
    s.checkTimer();
    assertEquals(67, s.index);
    assertEquals(68, s.mode);
    assertEquals(1_000_000_000, s.runningTotal);
  }

  /** Runs E03's check on two segments given as x1, y1, x2, y2 and says whether both are marked. */
  boolean crosses(float[] a, float[] b) {
    // Both E03 objects get the same array and their own position in it, so a check on one can find
    // the other.
    PCompile_02_Speak.E03[] pair = new PCompile_02_Speak.E03[2];
    float[][] ends = { a, b };
    for (int i = 0; i < 2; i++) {
      pair[i] = s.new E03(0, 0, 0, pair, i, 10, 1);
      pair[i].x1 = ends[i][0];
      pair[i].y1 = ends[i][1];
      pair[i].x2 = ends[i][2];
      pair[i].y2 = ends[i][3];
    }
    // check(true) runs only on pair[0]; the equality assertion shows it marks both segments the
    // same way.
    pair[0].check(true);
    assertEquals(pair[0].over, pair[1].over);
    return pair[0].over;
  }
}
