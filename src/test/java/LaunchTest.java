/*
 * Starts the sketch through its own main(), finds it among the open windows, lets it draw a few
 * frames, then freezes it and checks the window size, the loaded images, fonts, text lines and
 * marks, and where light pixels fall. Every field check rests on setup() having finished before
 * frame 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;

import org.junit.Test;

/** Job 1: main() opens the presentation window with the intro card and everything setup() loads. */
public class LaunchTest {
  @Test
  public void mainShowsTheIntroCardWithAllDataLoaded() throws Exception {
    // main() returns while the sketch keeps drawing on its own thread, so the instance has to be
    // found by scanning the AWT frames.
    PCompile_02_Speak.main(new String[0]);
    PCompile_02_Speak sketch = null;
    for (Frame frame : Frame.getFrames()) {
      for (Component c : ((JFrame) frame).getContentPane().getComponents()) {
        // The exact class comparison skips subclasses such as Lecture, so only a sketch started by
        // main() is picked.
        if (c.getClass() == PCompile_02_Speak.class) sketch = (PCompile_02_Speak) c;
      }
    }
    assertNotNull("no sketch in a window", sketch);
    while (sketch.frameCount < 3) Thread.sleep(20);
    // noLoop() stops new frames, and the pause lets any frame still being drawn finish, so the
    // pixel counts below read a settled window.
    sketch.noLoop();
    Thread.sleep(200);

    assertEquals(1000, sketch.mode);
    assertEquals(1024, sketch.width);
    assertEquals(768, sketch.height);
    for (int i = 0; i < 36; i++) {
      assertEquals("image " + i, 1024, sketch.images[i].width);
      assertEquals("image " + i, 768, sketch.images[i].height);
    }
    assertEquals(16, sketch.fontSmall.getSize());
    assertEquals(26, sketch.fontLarge.getSize());
    assertEquals(36, sketch.fontHuge.getSize());
    assertTrue(sketch.lines.length >= 135);
    assertEquals(13, sketch.marks.length);
    for (PCompile_02_Speak.Mark mark : sketch.marks) assertTrue(mark.x.length > 0);
    // The intro text on the left, the title text in the bars on the right, black between them.
    assertTrue(Lecture.lightPixels(sketch, 100, 200, 500, 400) > 500);
    assertTrue(Lecture.lightPixels(sketch, 512, 0, 1024, 28) > 50);
    assertTrue(Lecture.lightPixels(sketch, 512, 740, 1024, 768) > 50);
    // The upper-left box must hold no pixel brighter than mid-gray at all.
    assertEquals(0, Lecture.lightPixels(sketch, 0, 0, 512, 150));
    // Both the sketch and its window are disposed, so the window does not stay open after the
    // test.
    sketch.dispose();
    sketch.frame.dispose();
  }
}
