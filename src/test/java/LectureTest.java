/*
 * Each test gets a new sketch from Lecture.launch() and closes it afterwards. A test drives the
 * sketch by pressing a key, by moving startTime back to fake elapsed time, or by setting mode
 * directly, and then checks fields and pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3, 5 to 10 of the lecture, each on a freshly started sketch. */
public class LectureTest {
  Lecture s;

  @Before
  public void start() {
    s = Lecture.launch();
  }

  @After
  public void close() {
    s.close();
  }

  @Test
  public void aKeyStartsTheLectureOnce() {
    assertEquals(1000, s.mode);
    s.pressKey();
    assertEquals(0, s.mode);
    assertTrue(s.start);
    assertEquals(2, s.speechPlayHead);
    assertEquals(s.lines[0], s.rt.text());
    int startTime = s.startTime;
    // A second press a few frames later must leave startTime and speechPlayHead as they were.
    s.step(3);
    s.pressKey();
    assertEquals(0, s.mode);
    assertEquals(startTime, s.startTime);
    assertEquals(2, s.speechPlayHead);
  }

  @Test
  public void modesFollowTheTimersAndTheLectureHaltsAt900Seconds() throws Exception {
    assertEquals(68, s.timers.length);
    // Only the first 67 of the 68 timers are summed.
    assertEquals(897, Arrays.stream(s.timers, 0, 67).sum());
    s.pressKey();
    s.step(1);
    assertEquals(0, s.mode);
    // Moving startTime back by 30,001 ms makes the next frame see just over 30 seconds elapsed,
    // which moves the sketch from mode 0 to mode 1.
    s.startTime -= 30_001;
    s.step(1);
    assertEquals(1, s.mode);
    assertEquals(s.lines[2], s.rt.text());
    assertEquals(36_000, s.runningTotal);

    s.startTime -= 900_000;
    // The sketch loops again after 900 more seconds have been faked; the first frame drawn must
    // stop it, and the unchanged frameCount after half a second shows it stays stopped.
    s.loop();
    s.await();
    assertTrue(s.halted());
    int frames = s.frameCount;
    Thread.sleep(500);
    assertEquals(frames, s.frameCount);
  }

  @Test
  public void cardsPutWhiteTextOnBlack() {
    for (int mode : new int[] { 1, 14, 21 }) {
      s.show(mode, 1);
      // Text must light the middle-left box while the upper-left box stays fully black.
      assertTrue("mode " + mode, Lecture.lightPixels(s, 150, 190, 512, 420) > 100);
      assertEquals("mode " + mode, 0, Lecture.lightPixels(s, 0, 0, 512, 150));
    }
  }

  @Test
  public void elementDemosAnimate() {
    // Modes 8 to 12 leave 100 entries in elements, and mode 13 then leaves 220. Likewise
    // elementsE03 holds 260 after modes 16 and 17, and 340 after mode 18.
    assertAnimates(8, 9, 10, 11, 12);
    assertEquals(100, s.elements.length);
    assertAnimates(13);
    assertEquals(220, s.elements.length);
    assertAnimates(16, 17);
    assertEquals(260, s.elementsE03.length);
    assertAnimates(18);
    assertEquals(340, s.elementsE03.length);
    assertAnimates(20);
  }

  @Test
  public void processSimulationsAnimate() {
    assertAnimates(22, 24, 31, 38, 41, 48);
  }

  @Test
  public void recordedMarksReplayAsParticles() {
    PCompile_02_Speak.Mark mark = s.marks[s.markNumber];
    int rows = 0;
    s.show(26, 1);
    int[] before = s.screen();
    s.step(30);
    // The first visit restarts frameCount, so rows up to frame 30 have been added.
    while (rows < mark.framesNA.length && mark.framesNA[rows] <= 30) rows++;
    assertEquals(1 + rows, s.esNA.elements.size());
    // Links show once the particles, whose radius eases up from 0, grow enough to touch.
    s.step(60);
    assertFalse(Arrays.equals(before, s.screen()));
  }

  @Test
  public void slidesShowTheirImages() {
    // Pairs of mode and the index of the image that mode must show.
    int[] slides = {
      25, 0, 27, 1, 28, 2, 29, 3, 30, 4, 33, 5, 34, 6, 35, 7, 36, 8, 37, 9, 40, 10,
      42, 11, 43, 12, 44, 13, 45, 14, 46, 15, 47, 16, 49, 17, 50, 18, 51, 19, 52, 20
    };
    for (int k = 0; k < s.images.length; k++) {
      // Each image becomes a flat fill of colour k + 1, so one pixel read back names the image on
      // screen; for example, image 5 reads as 6.
      s.images[k] = s.createImage(1024, 768, Lecture.RGB);
      Arrays.fill(s.images[k].pixels, 0xff000000 | (k + 1));
    }
    for (int i = 0; i < slides.length; i += 2) assertSlide(slides[i], slides[i + 1]);
    // Modes 53 to 67 show images 35 down to 21.
    for (int mode = 53; mode <= 67; mode++) assertSlide(mode, 88 - mode);
  }

  @Test
  public void titleBarsInvertFromMode48ToMode52() {
    // Pairs of mode and whether the top-right corner must be fully light (1) or not (0).
    int[] top = { 47, 0, 48, 1, 49, 1, 50, 1, 51, 1, 52, 0, 53, 0 };
    for (int i = 0; i < top.length; i += 2) {
      s.show(top[i], 1);
      // The 4 by 4 box has 16 pixels, so dividing by 16 gives 1 only when all of them are light;
      // for example, 10 light pixels give 0.
      assertEquals("mode " + top[i], top[i + 1], Lecture.lightPixels(s, 1020, 0, 1024, 4) / 16);
    }
  }

  void assertSlide(int mode, int image) {
    s.show(mode, 1);
    // Masking off the alpha byte leaves image + 1, the fill colour set above.
    assertEquals("mode " + mode, image + 1, s.get(10, 400) & 0xffffff);
  }

  /** Each mode draws a few frames without an exception, and they change the window. */
  void assertAnimates(int... modes) {
    for (int mode : modes) {
      s.show(mode, 1);
      int[] before = s.screen();
      s.step(30);
      // After 30 more frames the window must differ from the snapshot taken after the first.
      assertFalse("mode " + mode, Arrays.equals(before, s.screen()));
    }
  }
}
