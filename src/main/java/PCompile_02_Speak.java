/*
 * Runs a timed, self-narrating slide show as a Processing sketch. After one key press, a
 * millisecond clock steps an integer mode through a table of per-mode durations; each step speaks
 * the next even-numbered script line and changes what draw() renders. Modes show text cards, still
 * images, or particle simulations: circles pushed apart when they overlap, or line segments that
 * turn when they cross. Each simulation keeps its elements in arrays that its run method updates
 * and draws every frame. The Processing colour mode, random sequence and frameCount are shared, so
 * one mode's settings carry into the next. A header and footer bar with a progress line is drawn
 * over every frame, and drawing stops 900 seconds after the key press.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

import rita.RiSpeech;
import rita.RiString;

/**
 * Every simulation, timer and text card lives on the applet, so the inner classes share width,
 * height, random() and the current drawing style with it.
 */
public class PCompile_02_Speak extends PApplet {
  /**
   * Most recent script line wrapped for speech; nextLine() replaces it on every mode change.
   */
  RiString rt;

  RiSpeech speech;

  boolean runSpeech = false;
  int speechPlayHead = 0;
  String[] lines;

  /**
   * Current screen. 1000 is the pre-start lecture card; the first key press sets 0, and
   * checkTimer() then adds one per timed step up to 67.
   */
  int mode = 1000;

  /**
   * Latch that lets title() flip colorInvert only once while in mode 48 or 52; mode 49 re-arms it.
   */
  boolean colorOnce = false;

  /**
   * Seed reapplied by several init methods so that their layouts repeat on every run.
   */
  int SEED = 1;

  boolean start = false;
  /**
   * Clock state: startTime is millis() at the key press, now and ellapsed are refreshed only by
   * checkTimer(), runningTotal is the elapsed time in ms at which the current mode ends, and index
   * points into timers at the duration added last.
   */
  int startTime = 0;
  int now;
  int ellapsed;
  int runningTotal;
  int index;

  PFont fontSmall;
  PFont fontLarge;
  PFont fontHuge;

  String[] imageNames = {
    "p4_laboral_1.jpg","p4_reich_1.jpg","p4_reich_2.jpg","p4_object_1.png",
    "p4_object_2.png","p10_print_1.png","p10_print_2.png","p10_print_3.png",
    "ti_1.jpg","ti_2.jpg","p16_install.png","p18_0.jpg","p18_1.jpg",
    "p18_2.jpg","p18_3.jpg","p18_object_1.png","p18_object_2.jpg",
    "p18_pair_a.png","p18_pair_b.png","p18_pair_object.png",
    "compendium_1.png","_P04.png", "_P05.png", "_P06.png", "_P07.png",
    "_P08.png", "_P09.png", "_P10.png", "_P11.png", "_P12.png", "_P13.png",
    "_P14.png", "_P15.png", "_P16.png", "_P17.png", "_P18.png"
  };
  /**
   * Sized from imageNames, so imageNames must stay declared above this field; the draw() cases
   * address images by their position in that list.
   */
  PImage[] images = new PImage[imageNames.length];

  public void setup() {
    size(1024, 768);
    frameRate(30);
    noCursor();
    // Colour mode is set again below once mode is known; the whole sketch uses 0–1 ranges for
    // every colour channel.
    colorMode(HSB, 1.0f);

    fontSmall = loadFont("TheSansMono-Plain-16.vlw");
    fontLarge = loadFont("TheSansMono-Plain-26.vlw");
    fontHuge = loadFont("TheSansMono-Plain-36.vlw");
    textFont(fontSmall);
    textMode(SCREEN);

    // Mode 0 lasts timers[0] seconds. timers is declared further down, but field initializers run
    // before setup(), so the array is already filled here.
    runningTotal = timers[0]*1000;

    // Seeds the draws made by the first init methods below; initP04 and several later inits reseed
    // for themselves.
    randomSeed(SEED);
    smooth();
    // mode is still 1000 here, so RGB is chosen, and colour reads made during setup, such as the
    // channel reads in the LineP18C constructor, use RGB 0–1.
    if (mode == 0) colorMode(HSB, 1.0f);
    else colorMode(RGB, 1.0f);
    background(0);

    println("Process Compendium 2004-2007");
    println("A.B. Sample");
    println("http://artist.example\n");

    // Images load up front so mode changes do not stall on file reads; the printed index matches
    // the position used by the draw() cases.
    for (int i = 0; i < imageNames.length; i++) {
      images[i] = loadImage(imageNames[i]);
      println("Image " + nf(i, 2) + " loaded.");
    }

    // Script read by nextLine(); mode k speaks lines[2k], so reaching the final mode 67 needs at
    // least 135 lines.
    lines = loadStrings("script-2.txt");

    // Created here, before any key press can reach nextLine().
    speech = new RiSpeech(this);

    // Each init builds one simulation's element array so its mode can draw on the first frame;
    // some simulations rebuild again when they reach a higher level.
    initE01();
    initE03();
    initE05();

    // initP04, initP05, initP10, initP13 and initP18 reseed with SEED, so their layouts do not
    // depend on how many random numbers the earlier inits drew.
    initP04();
    initP04A();
    initP05();
    initP10();
    initP13();
    initP18();
    initP18S();
    initP18C();

    // initNA runs last and reseeds with seedNA, so the random sequence the running sketch draws
    // from starts at that seed.
    initN();
    initNA();
  }

  /**
   * Runs once per frame at 30 fps: advance the clock if started, render the current mode, then
   * overlay the title bars.
   */
  public void draw() {
    noCursor();
    // Before the key press the clock is frozen and mode stays 1000.
    if (start) checkTimer();
    // Mode map: 0 particle field, 1–7 text cards, 8–13 Element 1 levels 1–6, 14, 15 and 19
    // descriptions, 16–18 Element 3 levels 1–3, 20 Element 5, 21 summary of forms and behaviours,
    // 22–67 process simulations, descriptions and stills.
    switch(mode) {
    case 0:
      runStart();
      break;
    case 1:
      middleText(F1);
      break;
    case 2:
      middleText(B1);
      if (runSpeech) {
        runSpeech = false;
        speech.speak(rt);
      }
      break;
    case 3:
      middleText(B2);
      break;
    case 4:
      middleText(B3);
      break;
    case 5:
      middleText(B4);
      break;
    case 6:
      middleText(Element01);
      break;
    case 7:
      middleText(E01);
      break;
    case 8:
      // Levels are cumulative: each one adds a drawing layer, and levels 5 and 6 also rebuild the
      // array with more, smaller circles.
      runE01(1);
      break;
    case 9:
      runE01(2);
      break;
    case 10:
      runE01(3);
      break;
    case 11:
      runE01(4);
      break;
    case 12:
      runE01(5);
      break;
    case 13:
      runE01(6);
      break;
    case 14:
      topText(E01_Long);
      break;
    case 15:
      topText(E03_Long);
      break;
    case 16:
      // Level 1 uses the 30 segments built in setup; levels 2 and 3 each rebuild once with more,
      // shorter segments.
      runE03(1);
      break;
    case 17:
      runE03(2);
      break;
    case 18:
      runE03(3);
      break;
    case 19:
      fill(1);
      topText(E05_Long);
      break;
    case 20:
      runE05();
      break;
    case 21:
      // Lists every form and behaviour, then the element recipes E01–E05, on one screen in the
      // small font.
      topTextSmall("F1: " + F1 + "\n" + "F2: " + F2 + "\n\n" +
          "B1: " + B1 + "\n" +
          "B2: " + B2 + "\n" +
          "B3: " + B3 + "\n" +
          "B4: " + B4 + "\n" +
          "B5: " + B5 + "\n" +
          "B6: " + B6 + "\n" +
          "B7: " + B7 + "\n\n" +
          E01 + "\n" +
          E02 + "\n" +
          E03 + "\n" +
          E04 + "\n" +
          E05);
      break;
    case 22:
      runP04();
      break;
    case 23:
      topText("Process 4" + "\n\n" + P04);
      break;
    case 24:
      runP04A();
      break;
    case 25:
      // Stills keep the current colour mode; the image must match the 1024 × 768 window, as
      // Processing's background(PImage) requires.
      background(images[0]);
      break;
    case 26:
      // Replays recorded marks; runNA resets frameCount on its first frame, and later frame-based
      // modes inherit that count.
      runNA();
      break;
    case 27:
      background(images[1]);
      break;
    case 28:
      background(images[2]);
      break;
    case 29:
      background(images[3]);
      break;
    case 30:
      background(images[4]);
      break;
    case 31:
      runP10();
      break;
    case 32:
      topText("Process 10" + "\n\n" + P10);
      break;
    case 33:
      background(images[5]);
      break;
    case 34:
      background(images[6]);
      break;
    case 35:
      background(images[7]);
      break;
    case 36:
      background(images[8]);
      break;
    case 37:
      background(images[9]);
      break;
    case 38:
      // Process 18 quads accumulate on a black canvas that is cleared only on the first frame.
      runP18();
      break;
    case 39:
      topText("Process 18" + "\n\n" + P18);
      break;
    case 40:
      background(images[10]);
      break;
    case 41:
      // The left half accumulates quads in an off-screen buffer, and the right half shows the live
      // segments.
      runP18S();
      break;
    case 42:
      background(images[11]);
      break;
    case 43:
      background(images[12]);
      break;
    case 44:
      background(images[13]);
      break;
    case 45:
      background(images[14]);
      break;
    case 46:
      background(images[15]);
      break;
    case 47:
      background(images[16]);
      break;
    case 48:
      // Colour process on a white canvas; title() inverts its bars while modes 48–51 run.
      runP18C();
      break;
    case 49:
      background(images[17]);
      break;
    case 50:
      background(images[18]);
      break;
    case 51:
      background(images[19]);
      break;
    case 52:
      background(images[20]);
      break;
    case 53:
      // Modes 53–67 step backward through the list, from images[35] down to images[21].
      background(images[35]);
      break;
    case 54:
      background(images[34]);
      break;
    case 55:
      background(images[33]);
      break;
    case 56:
      background(images[32]);
      break;
    case 57:
      background(images[31]);
      break;
    case 58:
      background(images[30]);
      break;
    case 59:
      background(images[29]);
      break;
    case 60:
      background(images[28]);
      break;
    case 61:
      background(images[27]);
      break;
    case 62:
      background(images[26]);
      break;
    case 63:
      background(images[25]);
      break;
    case 64:
      background(images[24]);
      break;
    case 65:
      background(images[23]);
      break;
    case 66:
      background(images[22]);
      break;
    case 67:
      background(images[21]);
      break;
    case 1000:
      // Pre-start card; it runs until the first key press.
      runAutoLecture();
      break;
    }

    // Drawn last so that the bars sit above every mode's output.
    title();
  }

  /**
   * Whether the bars are drawn white with black text instead of black with white text.
   */
  boolean colorInvert = false;

  public void title() {
    // Worked case: entering 48 flips colorInvert to true, 49 re-arms the latch, and 52 flips it
    // back, so modes 48–51 get white bars and modes from 52 on get black ones.
    if (mode == 48 || mode == 52) {
      if (!colorOnce) {
        colorInvert = !colorInvert;
        colorOnce = true;
      }
    } 
    else if (mode == 49) {
      colorOnce = false;
    }

    textFont(fontSmall);
    fill(colorInvert ? 1 : 0);
    // The bars are 28 px tall and cover the right half, top and bottom, using rect's default
    // corner form.
    int h = 28;
    noStroke();
    rect(width/2, 0, width/2, h);
    rect(width/2, height-h, width/2, h);
    println(width);
    fill(colorInvert ? 0 : 1);
    text(PC + "         " + CEB, width/2+10, 18);
    textFont(fontSmall);
    // Elapsed whole seconds, zero-padded to three digits; before the key press now and startTime
    // are both 0, so this reads 000 and the countdown reads 900.
    text(nf(PApplet.parseInt((now - startTime) / 1000.0f), 3), width/2+10, height-8);
    // Seconds left until the 900 s stop applied in checkTimer().
    text(nf(900 - PApplet.parseInt((now - startTime) / 1000.0f), 3), width-40, height-8);
    stroke(colorInvert ? 0 : 1);
    // Maps elapsed ms onto the footer track: at 450 s on the 1024 px window, x = 562 + 0.5 × 412 =
    // 768, halfway between the ends at 562 and 974.
    float x = map(now - startTime, 0, 900 * 1000, width/2+50, width-50);
    line(x, height-8, x, height-h+8);
    line(width/2+50, height-h/2, width-50, height-h/2);
  }

  public void mousePressed() {
  }

  /**
   * Any key starts the show once; later presses are ignored because start stays true.
   */
  public void keyPressed() {
    if (!start) {
      start = true;
      // All timing is measured from this instant, not from sketch launch.
      startTime = millis();
      mode = 0;
      // The particle field of mode 0 is drawn in HSB; the previous mode 1000 ran in RGB.
      colorMode(HSB, 1.0f);
      println("");
      println("Start...");
      // Speaks lines[0] for mode 0; each later mode change speaks the next even-numbered line.
      nextLine();
    }
  }

  // Seconds per mode; the last entry keeps the final mode running
  int[] timers = {
    30, 6, 4, 4, 4, 4, 8, 5, 10, 10,
    5, 10, 15, 15, 10, 15, 15, 15, 15, 15,
    36, 14, 45, 25, 42, 17, 50, 12, 12, 8,
    10, 44, 18, 10, 5, 5, 10, 10, 40, 18,
    20, 40, 10, 15, 4, 4, 8, 5, 38, 10,
    7, 1, 20, 3, 3, 3, 3, 3, 3, 3,
    3, 3, 3, 3, 3, 3, 30, 1000000
  };

  /**
   * Called each frame once started. When elapsed time passes runningTotal, it moves to the next
   * mode, extends runningTotal by that mode's duration and speaks the mode's line.
   */
  public void checkTimer() {
    now = millis();
    ellapsed = now - startTime;
    // Worked case: runningTotal starts at 30 000, so after 30.001 s mode becomes 1 and
    // runningTotal becomes 36 000. Modes 0–66 add up to 897 s, so mode 67 begins three seconds
    // before the stop. At most one mode advances per frame.
    if (ellapsed > runningTotal) {
      // index stops at the last entry, whose huge duration means no further advance happens within
      // the run.
      if (index < timers.length - 1) index++;
      runningTotal += timers[index] * 1000;
      mode++;
      nextLine();
      println(mode);
    }
    // Freezes the show 900 s after the key press; draw() is no longer called, so the last frame
    // stays on screen.
    if (ellapsed > 900 * 1000) {
      noLoop();
    }
  }

  /**
   * Wraps the current script line, hands it to the speech library, then skips one line so that the
   * next call reads two lines further on.
   */
  public void nextLine() {
    rt = new RiString(this, lines[speechPlayHead]);
    speech.speak(rt);
    speechPlayHead += 2;
  }
  
  /**
   * Circles for Element 1; the init methods replace the array wholesale and reset displayNum.
   */
  E1[] elements = new E1[160];
  /**
   * Radius range for setSizeE01: the smallest circle gets E1offR and the largest approaches
   * E1maxR.
   */
  float E1maxR = 40;
  float E1offR = 10;
  /**
   * Once-only flags, so each level's rebuild happens on that level's first frame rather than every
   * frame.
   */
  boolean new5 = false;
  boolean new6 = false;
  boolean new7 = false;
  /**
   * How many circles are drawn; it grows by one per frame so circles appear one at a time.
   */
  int displayNum = 1;

  /**
   * Level 5 layout: 100 circles with radii from 10 up to just under 40.
   */
  public void initE01_5() {
    displayNum = 1;
    elements = new E1[100];
    E1maxR  = 40;
    E1offR = 10;
    for (int i = 0; i < elements.length; i++) {
      float radians = random(TWO_PI);
      // Radius rises linearly with index, so the later entries, which displayNum reveals last, are
      // the largest.
      elements[i] = new E1(width*random(1), height*random(1), setSizeE01((float) i / elements.length), i, elements);
    }
  }

  /**
   * Layout for levels 1–4, built in setup: 26 circles; with E1maxR 100 and E1offR 40, entry 13
   * gets a radius of 0.5 × 60 + 40 = 70.
   */
  public void initE01() {
    displayNum = 1;
    elements = new E1[26];
    E1maxR  = 100;
    E1offR = 40;
    for (int i = 0; i < elements.length; i++) {
      // This draw advances the random sequence, so removing it would shift every later position
      // and radius of the layout.
      float radians = random(TWO_PI);
      elements[i] = new E1(width*random(1), height*random(1), setSizeE01((float) i / elements.length), i, elements);
    }
  }

  public void initE01_7() {
    displayNum = 1;
    elements = new E1[100];
    E1maxR  = 60;
    E1offR = 40;
    for (int i = 0; i < elements.length; i++) {
      float radians = random(TWO_PI);
      elements[i] = new E1(width*random(1), height*random(1), setSizeE01((float) i / elements.length), i, elements);
    }
  }

  /**
   * Level 6 layout: 220 circles with radii from 5 up to just under 20.
   */
  public void initE01_6() {
    displayNum = 1;
    elements = new E1[220];
    E1maxR  = 20;
    E1offR = 5;
    for (int i = 0; i < elements.length; i++) {
      float radians = random(TWO_PI);
      elements[i] = new E1(width*random(1), height*random(1), setSizeE01((float) i / elements.length), i, elements);
    }
  }



  /**
   * Linear ramp t × (E1maxR − E1offR) + E1offR for t in [0, 1); it reads the current fields, so
   * callers set them first.
   */
  public float setSizeE01(float t) {
    return t * (E1maxR - E1offR) + E1offR;
  }

  /**
   * Draws first, then clears flags, then updates, so each frame shows the contact state computed
   * in the previous frame.
   */
  public void runE01(int level) {
    // Each rebuild happens at most once per level; returning to an earlier level would keep the
    // newer array.
    if (level == 5 && !new5) {
      initE01_5();
      new5 = true;
    } 
    else if (level == 6 && !new6) {
      initE01_6();
      new6 = true;
    } 
    else if (level == 7 && !new7) {
      initE01_7();
      new7 = true;
    }
    background(0);
    // Each rebuild resets this to 1, so a new layout fills in one circle per frame.
    if (displayNum < elements.length) displayNum++;
    // Only revealed circles are drawn, but the passes below move and collide every circle in the
    // array.
    for (int k = 0; k < displayNum; k++) {
      elements[k].drawNewPerimeter();
      if (level > 1) {
        elements[k].drawAngle();
        if (level > 2) {
          // drawRotation sets no stroke or fill of its own; it relies on the noFill and gray
          // stroke that drawAngle has just set.
          elements[k].drawRotation();
          if (level > 3) elements[k].drawVectors();
        }
      }
    }

    // Clear drawMe Boolean
    for (int k = 0; k < elements.length; k++) {
      elements[k].drawMe = false;
    }
    for (int k = 0; k < elements.length; k++) {
      // Clears the contact flag and the count of recorded contact angles before the two check
      // passes rebuild them.
      elements[k].setAllFalse();
    }

    // First pass moves the elements, second pass collects the contact angles
    for (int k = 0; k < elements.length; k++) {
      elements[k].check(0);
    }
    for (int k = 0; k < elements.length; k++) {
      elements[k].check(1);
    }
  }

  /**
   * Circle with a heading; x,y is both the drawn and the collision position, and newx,newy is the
   * target into which steps and pushes accumulate.
   */
  class E1 {
    float x, newx, y, newy;
    int id;
    float moveangle;
    E1[] others;
    float inc;
    float angle;
    float dotSize;
    float r, cellwidth;
    boolean hasOverlap;
    int over;
    float gray;
    boolean currentOver = false;
    /**
     * Room for twelve contact directions per frame; check(1) fills it and drawVectors reads it.
     */
    float[] angles = new float[12];
    int numAngles = 0;
    boolean drawMe = false;

    E1(float ix, float iy, float ir, int i, E1[] eIn) {
      newx = ix;
      x = newx;
      newy = iy; 
      y = newy; 
      setRadius(ir);
      id = i;
      moveangle = 0;
      others = eIn;
      // Distance each member of a touching pair is pushed per contact in check(0).
      inc = 0.8f;
      angle = random(TWO_PI);
      moveangle = 0.0f;
      dotSize = 2;
    }

    public float getCenterX() {
      return x;
    }

    public float getCenterY() {
      return y;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    /**
     * Pushes the target a distance d along angle a; the drawn position follows in the next
     * check(0).
     */
    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    public void setAllFalse() {
      currentOver = false;
      numAngles = 0;
    }

    /**
     * type 0 advances, clamps and pushes overlapping circles apart; type 1 only records contact
     * directions. Each call compares with higher-indexed circles only, so every pair is handled
     * once per pass and both sides are updated together.
     */
    public void check(int type) {
      if (type == 0) {
        // Unit step along the heading (Behavior 1), then a clamp so the whole circle stays on the
        // surface: with r = 40 on the 1024 width, newx stays within 40–984.
        newx += cos(angle);
        newy += sin(angle);
        if (newx < r) newx = r;
        if (newx > width-r) newx = width - r;
        if (newy < r) newy = r;
        if (newy > height-r) newy = height - r;

        // A divisor of 1 makes x jump straight to newx whenever the gap exceeds 0.1 px; smaller
        // gaps are left standing.
        float dx = newx - x;
        if (abs(dx) > 0.1f) {
          x += dx / 1.0f;
        }
        float dy = newy - y;
        if (abs(dy) > 0.1f) {
          y += dy / 1.0f;
        }
      }
      over = 0;
      // The loop variable shadows the field id; starting at this.id and skipping it is the same as
      // starting at this.id + 1.
      for (int id = this.id; id < others.length; id++) {
        if (id != this.id) {

          // Check for circle-on-circle overlap
          float dx, dy;
          float reach, touch;
          dx = others[id].getCenterX() - getCenterX();
          dy = others[id].getCenterY() - getCenterY();
          // reach adds a 1 px margin to the touching distance, so over also counts circles that
          // are just apart.
          reach = others[id].cellwidth/2 + cellwidth/2 + 1;
          touch = others[id].cellwidth/2 + cellwidth/2;

          float distSq = (dx*dx + dy*dy);
          // Squared distances avoid a square root; touching means the centres are closer than the
          // sum of the radii.
          if (distSq < touch*touch) {
            others[id].drawMe = true;
            drawMe = true;

            float moveAngle = atan2(dy, dx);
            // atan2 returns exactly 0 for a neighbour level to the right or for coincident
            // centres; a random angle in [0, 1) rad varies the push direction in those cases.
            if (moveAngle == 0) {
              moveAngle = random(1);
            }

            // Direction from the neighbour to this circle, the way this circle is pushed; the
            // neighbour stores the opposite direction.
            float moveAngle2 = atan2(y-others[id].y, x-others[id].x);

            if (type == 0) {
              // Equal and opposite pushes of 0.8 px, plus a 0.01 rad turn for both circles
              // (Behavior 3).
              others[id].move(moveAngle, inc);
              move(moveAngle + PI, inc);
              angle += 0.01f;
              others[id].angle += 0.01f;
              currentOver = true;
              others[id].currentOver = true;
            } 
            else {
              numAngles++;
              others[id].numAngles++;
              // numAngles is incremented before the store, so the first contact goes to slot 0.
              angles[numAngles-1] = moveAngle2;
              others[id].angles[others[id].numAngles-1] = moveAngle2 + PI;
            }
            float d = dist(x, y, others[id].x, others[id].y);
            gray = d / 60.0f*(d / 60.0f)*(d / 60.0f);
            gray = map(d, E1offR + E1offR, E1maxR + E1maxR, 0, 1);
          } 
          else {
            hasOverlap = false;
          }
          if (distSq < reach*reach) {
            over++;
            if (over > 3) over = 3;
          }
        }
      }
    }

    public void drawPerimeter() {
      stroke(1);
      noFill();
      ellipse(x, y, r*2, r*2);
    }

    public void drawNewPerimeter() {
      stroke(1);
      noFill();
      ellipse(x, y, r*2, r*2);
    }

    /**
     * Heading arrow: the shaft runs from the centre to r − dotSize, and the head scales with
     * diameter, so a 40 px circle gets a 4 px head and a 200 px one a 20 px head.
     */
    public void drawAngle() {
      noFill();
      stroke(0.75f);
      pushMatrix();
      translate(x, y);
      rotate(angle);
      line(0, 0, r-dotSize, 0);

      float scl = map(r*2, 10, 40, 0.25f, 1.0f);

      line(r-dotSize, 0, r-dotSize-4*scl, -4*scl);
      line(r-dotSize, 0, r-dotSize-4*scl, 4*scl);
      popMatrix();
    }

    /**
     * Quarter arc of radius r/2, from the perpendicular round to the rear of the heading, with an
     * arrowhead at its end; drawn only for circles that were pushed in the last check(0).
     */
    public void drawRotation() {
      pushMatrix();
      translate(x, y);
      rotate(angle);
      if (currentOver) {
        arc(0, 0, r, r, HALF_PI, PI);
        float scl = map(r*2, 10, 40, 0.25f, 1.0f);
        translate(-r/2, 0);
        rotate(radians(-10));
        line(0, 0, -4*scl, 4*scl);
        line(0, 0, 4*scl, 4*scl);
      }
      popMatrix();
    }

    /**
     * One short arrow of length r/4 per recorded contact, pointing the way that contact pushes
     * this circle.
     */
    public void drawVectors() {
      if (numAngles > 0) {
        for (int i = 0; i < numAngles; i++) {
          pushMatrix();
          translate(x, y);
          rotate(angles[i]);
          float offset = r*.25f;
          line(0, 0, offset, 0);
          float scl = map(r*2, 10, 40, 0.25f, 1.0f);
          line(offset, 0, offset-1*scl, -1*scl);
          line(offset, 0, offset-1*scl, 1*scl);
          popMatrix();
        }
      }
    }

    public void drawCenter() {
      stroke(1.0f);
      point(x, y);
    }
  }

  /**
   * Line segments for Element 3; the init methods replace the array and reset displayNumE03 to 1.
   */
  E03[] elementsE03 = new E03[240];
  boolean E03machine = true;
  boolean new2 = false;
  boolean new3 = false;
  boolean new4 = false;
  int displayNumE03 = 1;

  /**
   * Level 1: 30 segments, half-lengths 50–100, speeds 0.8–1.2 px per frame.
   */
  public void initE03 () {
    elementsE03 = new E03[30];
    displayNumE03 = 1;
    for (int i = 0; i < elementsE03.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      elementsE03[i] = new E03(nx, ny, na, elementsE03, i, random(50, 100), random(0.8f, 1.2f));
    }
  }

  /**
   * Level 2: 260 segments, half-lengths 30–50, speeds 0.2–1.0.
   */
  public void initE03_2 () {
    elementsE03 = new E03[260];
    displayNumE03 = 1;
    for (int i = 0; i < elementsE03.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      elementsE03[i] = new E03(nx, ny, na, elementsE03, i, random(30, 50), random(0.2f, 1.0f));
    }
  }

  /**
   * Level 3: 340 short, fast segments, half-lengths 10–30, speeds 2–4.
   */
  public void initE03_3 () {
    elementsE03 = new E03[340];
    displayNumE03 = 1;
    for (int i = 0; i < elementsE03.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      elementsE03[i] = new E03(nx, ny, na, elementsE03, i, random(10, 30), random(2, 4));
    }
  }

  public void initE03_4 () {
    elementsE03 = new E03[240];
    displayNumE03 = 1;
    for (int i = 0; i < elementsE03.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      elementsE03[i] = new E03(nx, ny, na, elementsE03, i, random(10, 30), random(2, 4));
    }
  }

  /**
   * Grows the visible count by one per frame and rebuilds once on the first frame of levels 2 and
   * 3. It then clears flags and checks, moves and draws only the visible segments.
   */
  public void runE03(int level) {
    if (displayNumE03 < elementsE03.length) displayNumE03++;

    if (level == 2 && !new2) {
      initE03_2();
      new2 = true;
    } 
    else if (level == 3 && !new3) {
      initE03_3();
      new3 = true;
    } 
    else if (level == 4 && !new4) {
      initE03_4();
      new4 = true;
    }

    background(0);
    // Flags are cleared for all visible segments before any check, because a check also sets the
    // flag of the segment it crosses.
    for (int k = 0; k < displayNumE03; k++) {
      elementsE03[k].setFalse();
    }
    for (int k = 0; k < displayNumE03; k++) {
      // check runs before move. A segment not yet moved still has all endpoints at 0, which makes
      // delta 0, so new and hidden segments never register a crossing.
      elementsE03[k].check(E03machine);
      elementsE03[k].move();
      if (E03machine) elementsE03[k].display();
    }
    for (int k = 0; k < displayNumE03; k++) {
      elementsE03[k].drawArrow();
      elementsE03[k].drawRotate();
    }
  }

  /**
   * Segment of half-length size centred on x,y; x1,y1 is the leading end along the heading and
   * x2,y2 the trailing end.
   */
  class E03 {
    float x1, y1;
    float x2, y2;
    float x, y;
    E03 [] others;
    int id;
    float angle;
    float speed;
    float size;
    float gray;
    boolean over;
    float alpha;

    E03(float sx, float sy, float sa, E03[] eIn, int i, float size, float speed) {
      x = sx;
      y = sy;
      angle = sa;
      others = eIn;
      id = i;
      this.speed = speed;
      this.size = size;
      alpha = 0;
      if (id % 5 == 0) {
        gray = 0;
      } 
      else {
        gray = 255;
      }
    }

    /**
     * Advances the centre, rebuilds both endpoints, then wraps (Behavior 5): with size 50 on the
     * 1024 width, a centre past 1074 reappears at −50, wholly off the left edge. The endpoints are
     * rebuilt before the wrap, so after a wrap they lag the centre until the next move.
     */
    public void move() {
      x += cos(angle) * speed;
      y += sin(angle) * speed;
      x1 = x + cos(angle) * size;
      x2 = x + cos(angle + PI) * size;
      y1 = y + sin(angle) * size;
      y2 = y + sin(angle + PI) * size;

      if (x - size > width) x = -size;
      if (x + size < 0) x = width + size;
      if (y - size > height) y = -size;
      if (y + size < 0) y = height + size;
    }

    /**
     * Arrowhead just past the leading end, 5 px back and 5 px to each side.
     */
    public void drawArrow() {
      stroke(0.75f);
      pushMatrix();
      translate(x, y);
      rotate(angle);
      line(size + 0.5f, 0, size - 5, -5);
      line(size + 0.5f, 0, size - 5, 5);
      popMatrix();
    }

    /**
     * Arc of diameter size spanning 45° either side of the heading, with a head at one end scaled
     * by scl: 0.6 at size 30, 1.0 at size 50.
     */
    public void drawRotate() {
      noFill();
      if (over) {
        stroke(0.75f);
        pushMatrix();
        translate(x, y);
        rotate(angle);
        arc(0, 0, size, size, 7*PI/4, 9*PI/4);
        rotate(PI/4);
        float scl = map(size, 30, 50, 0.6f, 1.0f);
        line(size/2, 0, size/2-5*scl, -5*scl);
        line(size/2, 0, size/2+5*scl, -5*scl);
        popMatrix();
      }
    }

    public void setFalse() {
      over = false;
    }

    /**
     * Tests this segment against every higher-indexed one, so each pair is tested once per frame;
     * on a crossing, both segments get over set and turn 0.01 rad (Behavior 3).
     */
    public void check(boolean machine) {
      // Check for line-on-line overlap and rotate
      for (int i = id+1; i < (others.length); i++) {
        // Each segment becomes the line a·x + b·y = c through its endpoints; delta is the
        // determinant of the pair, zero when the lines are parallel or a segment has zero length.
        float a1 = y2-y1;
        float b1 = x1-x2;
        float c1 = a1*x1+b1*y1;
        float a2 = others[i].y2-others[i].y1;
        float b2 = others[i].x1-others[i].x2;
        float c2 = a2*others[i].x1+b2*others[i].y1;
        float delta = a1*b2 - a2*b1;
        if (delta != 0) {
          // Intersection must lie within both segments
          float ix = (b2*c1 - b1*c2) / delta;
          float iy = (a1*c2 - a2*c1) / delta;
          // Bounds are strict on both axes, so a segment lying exactly horizontal or vertical,
          // whose min equals its max on one axis, never registers a crossing.
          if (ix > min(x1, x2) && ix < max(x1, x2) && ix > min(others[i].x1, others[i].x2) && ix < max(others[i].x1, others[i].x2) && iy > min(y1, y2) && iy < max(y1, y2) && iy > min(others[i].y1, others[i].y2) && iy < max(others[i].y1, others[i].y2)) {
            over = true;
            others[i].over = true;
            // alpha climbs 5 per crossing up to 255 and falls 5 per call when no crossing is
            // flagged.
            if (alpha < 255) alpha += 5;
            if (machine) fill(0, 204.0f);
            angle += 0.01f;
            others[i].angle += 0.01f;
          }
        }
      }
      if (!over) {
        if (alpha > 0) {
          alpha -= 5;
        }
      }
      noStroke();
      if (!machine) fill(gray, alpha);
    }

    public void display() {
      stroke(1);
      line(x1, y1, x2, y2);
    }
  }

  /**
   * Element 5 segments, all built once in setup; displayNumE05 reveals one more per frame.
   */
  E05[] elementsE05 = new E05[220];
  boolean E05machine = true;
  int displayNumE05 = 1;

  public void initE05 () {
    for (int i = 0; i < elementsE05.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      elementsE05[i] = new E05(nx, ny, na, elementsE05, i);
    }
  }

  /**
   * Draws the state left by the previous frame's check, then clears the contact records and
   * recomputes them; the arrows and arcs on screen therefore trail the motion by one frame.
   */
  public void runE05() {
    background(0);
    if (displayNumE05 < elementsE05.length) displayNumE05++;
    for (int i = 0; i < displayNumE05; i++)
      elementsE05[i].setFalse();
    for (int i = 0; i < displayNumE05; i++)
      elementsE05[i].display();
    for (int i = 0; i < displayNumE05; i++) {
      elementsE05[i].drawArrow();
      elementsE05[i].drawRotate();
      elementsE05[i].drawVectors();
    }
    for (int i = 0; i < displayNumE05; i++)
      elementsE05[i].setAllFalse();
    for (int i = 0; i < displayNumE05; i++) {
      elementsE05[i].check(E05machine);
      elementsE05[i].move();
    }
  }

  /**
   * Segment like E03 that also wanders (Behavior 7) and re-aims toward segments it crosses
   * (Behavior 6).
   */
  class E05 {
    float x1, y1;
    float x2, y2;
    float x, y;
    E05 [] others;
    int id;
    float angle;
    float speed;
    float size;
    float gray;
    boolean over;
    boolean currentOver = false;
    /**
     * Sized to the whole population, so even a segment crossing every other one has room for its
     * contact angles; this initializer reads elementsE05, which must already hold the array when
     * an E05 is built.
     */
    float[] angles = new float[elementsE05.length];
    int numAngles = 0;
    float alpha;

    E05(float sx, float sy, float sa, E05[] eIn, int i) {
      x = sx;
      y = sy;
      angle = sa;
      others = eIn;
      id = i;
      speed = 1.5f;
      size = random(30, 50);
      alpha = 0;
      if (id % 5 == 0) {
        gray = 0;
      } 
      else {
        gray = 255;
      }
    }

    public void setAllFalse() {
      currentOver = false;
      numAngles = 0;
    }

    /**
     * Random turn of up to ±0.03 rad per frame before stepping 1.5 px, then endpoints and wrap as
     * in E03.
     */
    public void move() {
      angle += random(-0.03f, 0.03f);
      x += cos(angle) * speed;
      y += sin(angle) * speed;
      x1 = x + cos(angle) * size;
      x2 = x + cos(angle + PI) * size;
      y1 = y + sin(angle) * size;
      y2 = y + sin(angle + PI) * size;
      if (x - size > width) x = -size;
      if (x + size < 0) x = width + size;
      if (y - size > height) y = -size;
      if (y + size < 0) y = height + size;
    }

    public void drawArrow() {
      stroke(0.75f);
      pushMatrix();
      translate(x, y);
      rotate(angle);
      line(size + 0.5f, 0, size - 5, -5);
      line(size + 0.5f, 0, size - 5, 5);
      popMatrix();
    }

    public void drawRotate() {
      noFill();
      stroke(0.75f);
      if (over) {
        pushMatrix();
        translate(x, y);
        rotate(angle);
        arc(0, 0, size, size, 7*PI/4, 9*PI/4);
        rotate(PI/4);
        float scl = map(size, 30, 50, 0.6f, 1.0f);
        line(size/2, 0, size/2-5*scl, -5*scl);
        line(size/2, 0, size/2+5*scl, -5*scl);
        popMatrix();
      }
    }

    public void setFalse() {
      over = false;
    }

    /**
     * On each crossing with a higher-indexed segment, both segments are re-aimed and their new
     * headings recorded for drawVectors.
     */
    public void check(boolean drawLine) {
      // Check for line-on-line overlap and rotate
      for (int i = id+1; i < others.length; i++) {
        float a1 = y2-y1;
        float b1 = x1-x2;
        float c1 = a1*x1+b1*y1;
        float a2 = others[i].y2-others[i].y1;
        float b2 = others[i].x1-others[i].x2;
        float c2 = a2*others[i].x1+b2*others[i].y1;
        float delta = a1*b2 - a2*b1;
        if (delta != 0) {
          float ix = (b2*c1 - b1*c2) / delta;
          float iy = (a1*c2 - a2*c1) / delta;
          if (ix > min(x1, x2) && ix < max(x1, x2) && ix > min(others[i].x1, others[i].x2) && ix < max(others[i].x1, others[i].x2) && iy > min(y1, y2) && iy < max(y1, y2) && iy > min(others[i].y1, others[i].y2) && iy < max(others[i].y1, others[i].y2)) {
            others[i].over = true;
            currentOver = true;
            others[i].currentOver = true;
            if (alpha < 255) alpha += 5;

            // One shared jitter of up to ±0.005 rad, applied to both new headings.
            float tweak = random(-0.005f, 0.005f);

            // Orient both lines toward a point slightly closer to their shared midpoint
            float weight = 0.1f;
            // Worked case: with first endpoints at (0,0) and (100,0), the midpoint is (50,0);
            // weight 0.1 puts this segment's target at (5,0) and the other's at (95,0). Each
            // heading becomes the direction from that segment's own centre to its target.
            float cx = (x1 + others[i].x1)/2;
            float cy = (y1 + others[i].y1)/2;
            float cc1 =  (1.0f - weight) * x1 + weight * cx;
            float cc2 =  (1.0f - weight) * others[i].x1 + weight * cx;
            float cd1 =  (1.0f - weight) * y1 + weight * cy;
            float cd2 =  (1.0f - weight) * others[i].y1 + weight * cy;
            float angle1 = atan2(cd1 - y, cc1 - x);
            float angle2 = atan2(cd2 - others[i].y, cc2 - others[i].x);

            numAngles++;
            others[i].numAngles++;
            angles[numAngles-1] = angle1;
            others[i].angles[others[i].numAngles-1] = angle2;

            // Headings are overwritten, not blended, so the last crossing processed in a frame
            // decides a segment's direction.
            angle = angle1 + tweak;
            others[i].angle = angle2 + tweak;
          }
        }
      }
    }

    public void display() {
      stroke(1);
      line(x1, y1, x2, y2);
    }

    /**
     * Arc at the current heading whose arrowhead side shows the sign of the summed contact angles.
     * For angles 1.0 and −0.4 the sum is 0.6 > 0, so the head is at the +45° end; a sum of zero or
     * less puts a flipped head at the −45° end.
     */
    public void drawVectors() {
      stroke(0.75f);
      float cumAngle = +0;
      if (numAngles > 0) {
        for (int i = 0; i < numAngles; i++) {
          cumAngle += angles[i];
        }

        noFill();
        pushMatrix();
        translate(x, y);
        rotate(angle);
        arc(0, 0, size, size, 7*PI/4, 9*PI/4);
        if (cumAngle > 0) {
          rotate(PI/4);
          float scl = map(size, 30, 50, 0.6f, 1.0f);
          line(size/2, 0, size/2-5*scl, -5*scl);
          line(size/2, 0, size/2+5*scl, -5*scl);
        } 
        else {
          rotate(-PI/4);
          float scl = map(size, 30, 50, 0.6f, 1.0f);
          line(size/2, 0, size/2-5*scl, +5*scl);
          line(size/2, 0, size/2+5*scl, +5*scl);
        }
        popMatrix();
      }
      stroke(0);
    }
  }

  /**
   * 900 particles for the start and lecture screens, all beginning at the origin of the centred
   * coordinate system.
   */
  N_E1[] elementsN = new N_E1[900];
  /**
   * Opacity of dots and links; it rises 0.0008 per frame to 1, which takes about 1250 frames, or
   * 42 s at 30 fps.
   */
  float alphaLevel = 0;
  /**
   * Speed of the pull toward the centre; it is 0.01 except just after the periodic boost to 0.1.
   */
  float moveInRate = 0.01f;
  int countN = 0;
  int topVal = 0;
  int leftVal = 0;
  int rightVal = 0;
  /**
   * Set when runN sees frame 102 and never cleared; from then on particles stop stepping along
   * their headings and drift inward.
   */
  boolean stopN = false;
  /**
   * 1 makes check draw a line between each touching pair.
   */
  int modeN = 1;
  boolean Nmachine = true;
  ESystemNA esNA;

  public void initN() {
    for (int i = 0; i < elementsN.length; i++) {
      float angle = random(1)*TWO_PI;
      float nc = random(1);
      elementsN[i] = new N_E1(0, 0, setSizeN((float)i/elementsN.length), i, elementsN, nc);
    }
  }

  /**
   * Ignores t: random(1)^5 × 32 + 6 gives radii from 6 to 38, skewed small; a draw of 0.5 gives
   * 0.03125 × 32 + 6 = 7.
   */
  public float setSizeN(float t) {
    return pow(random(1), 5) * 32 + 6;
  }

  /**
   * Each frame fades the last one with 10% black, rotates the field slightly, draws every
   * particle, then updates them all.
   */
  public void runN() {
    if (alphaLevel < 1) {
      alphaLevel += 0.0008f;
    }
    noCursor();

    // After a boost to 0.1, steps of 0.001 bring moveInRate back to about 0.01 within roughly 90
    // frames.
    if (moveInRate > 0.01f) {
      moveInRate -= 0.001f;
    }

    noCursor();

    pushMatrix();
    noStroke();
    // Translucent black over the whole window leaves fading trails instead of clearing.
    fill(0, 0.1f);
    rect(0, 0, width, height);
    translate(width/2, height/2);
    
    // Slow spin of frameCount/6000 rad; a full turn takes about 37 700 frames, around 21 minutes
    // at 30 fps.
    rotate(frameCount/6000.0f);
    
    if (frameCount == 102) {
      stopN = true;
    }

    for (int i = 0; i < elementsN.length; i++) {
      elementsN[i].drawPerimeter();
    }

    for (int i = 0; i < elementsN.length; i++) {
      if (modeN == 1) {
        elementsN[i].check(1);
      } 
      else {
        elementsN[i].check(0);
      }
    }
    popMatrix();
    countN++;
    if (countN >= elementsN.length) countN = 0;
    noStroke();
    fill(0);
    // Every 1440 frames, 48 s at 30 fps, the inward pull is briefly raised tenfold.
    if (frameCount % 1440 == 0) {
      moveInRate = 0.1f;
    }
  }

  /**
   * Particle whose collision position is the target newx,newy and whose drawn position x,y eases
   * toward it by 1/40 of the gap each frame.
   */
  class N_E1 {
    float x, y, newx, newy, red, green, blue;
    float cellwidth;
    float r;
    float inc;
    int id;
    float angle;
    float moveangle;
    int over;
    float ox, oy;
    boolean hasOverlap;
    int speed;
    int dotSize;
    float c;
    boolean madness = false;
    int madnessCounter = 0;
    float oldx, oldy;

    N_E1[] others;

    N_E1(float ix, float iy, float ir, int i, N_E1[] eIn, float c) {
      newx = ix;
      x = newx;
      newy = iy; 
      y = newy; 
      ox = newx;
      oy = newy;
      setRadius(ir);
      id = i;
      others = eIn;
      inc = 1.0f;
      angle = moveangle = random(TWO_PI);
      dotSize = 2;
      this.c = c;
      // Element 100 starts with madness set; check passes the flag on to another particle.
      if (id == 100) {
        madness = true;
      }
    }

    public float getCenterX() {
      return newx;
    }

    public float getCenterY() {
      return newy;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    /**
     * Handles the madness hand-off, the forward step or inward pull, the eased position, and
     * collisions with higher-indexed particles; type 1 also draws a line for each touching pair.
     */
    public void check(int type) {
      // Once the "mad" element reaches the center, pass the state to a random element
      if (madness) {
        madnessCounter++;
        float thisDist = dist(getCenterX(), getCenterY(), 0, 0);
        if (thisDist < 15) {
          madness = false;
          // The new holder may be this particle again. Its counter starts between −2000 and −500,
          // so it is still pulled inward for that many calls before the pull stops for it.
          int i = PApplet.parseInt(random(others.length));
          others[i].madness = true;
          others[i].madnessCounter = PApplet.parseInt(random(-2000, -500));
        }
      }
      
      // Before frame 102, one unit step along the heading; afterwards, a step of moveInRate
      // straight toward the origin.
      if (!stopN) {
        newx += cos(angle);
        newy += sin(angle);
      } 
      else {
        // Pull toward the center
        float thisAngle = atan2(getCenterY(), getCenterX());
        float newAngle = thisAngle + PI;
        // A madness holder whose counter has passed zero is exempt from the pull and moves only
        // when pushed.
        if (madness && madnessCounter > 0) {
          // Do nothing
        } 
        else {
          newx += cos(newAngle) * moveInRate;
          newy += sin(newAngle) * moveInRate;
        }
      }

      if (madness && madnessCounter > 0) {
      }

      // More than half the window height (384 px) from its start, the heading curls by 0.001 rad
      // per call.
      float distFromStart = dist(ox, oy, newx, newy);
      if (distFromStart > height * 0.5f) {
        angle += 0.001f;
      }

      // Easing: a 40 px gap closes by 1 px this frame, so drawn positions glide toward the
      // collision positions.
      float dx = newx - x;
      if (abs(dx) > 0.1f) {
        x += dx/40.0f;
      }
      float dy = newy - y;
      if (abs(dy) > 0.1f) {
        y += dy/40.0f;
      }

      over = 0;
      // Scans higher-indexed particles only, so each pair is resolved once per frame.
      for (int id = this.id+1; id < elementsN.length; id++) {
        float dx2, dy2;
        float reach, touch;
        dx2 = others[id].getCenterX() - getCenterX();
        dy2 = others[id].getCenterY() - getCenterY();
        reach = others[id].cellwidth/2 + cellwidth/2 + 1;
        touch = others[id].cellwidth/2 + cellwidth/2;

        float distSq = (dx2*dx2 + dy2*dy2);

        // The +2 widens the touching test slightly beyond the sum of the radii.
        if (distSq < touch*touch + 2) {
          float moveAngle = atan2(dy2, dx2);
          if (moveAngle == 0) {
            moveAngle = random(1);
          }

          // Push apart 4 px each, draw the link, then pull back 0.5 px: a net separation of 3.5 px
          // per contact per frame.
          others[id].move(moveAngle, inc * 4);
          move(moveAngle + PI, inc * 4);

          if (type == 1) {
            stroke(1, alphaLevel);
            line(x, y, others[id].x, others[id].y);
          }

          others[id].move(moveAngle, -inc/2);
          move(moveAngle + PI, -inc/2);
        } 
        else {
          hasOverlap = false;
        }
        if (distSq < reach*reach) {
          over++;
          if (over > 3) over = 3;
        }
      }
      // Crowded particles turn by over × (1 − r/70)/36 rad, so r = 6 with three neighbours turns
      // about 0.076 rad; larger radii turn less.
      if (over > 0) {
        float amt = over*((1.0f - r/70)/36);
        angle += amt;
      }
      oldx = newx;
      oldy = newy;
    }

    public void drawPerimeter() {
      noStroke();
      // Colour and dot size follow cos(heading), with diameters from 1 to 9 px. The channels read
      // as RGB in mode 1000 and as HSB once a key press has set HSB; there the middle 0 makes each
      // dot a gray.
      fill(map(cos(angle), -1,1, 0.3f, 0.4f), 0.0f, map(cos(angle), -1,1, 0,0.5f), alphaLevel);
      float scl = map(cos(angle), -1,1, 1, 9);
      ellipse(x, y, scl, scl);
      fill(0);
    }

    public void drawAngle() {
    }

    public void drawCenter() {
    }
  }

  /**
   * First-frame flag for runNA's canvas reset.
   */
  boolean firstTimeNA = false;
  /**
   * Number of recorded mark files, positions-0.txt to positions-12.txt.
   */
  int numMarks = 13;
  /**
   * numNA must be declared before marks, whose length it sets.
   */
  int[] numNA = new int[numMarks];
  Mark[] marks = new Mark[numNA.length];
  int markNumber = 0;
  int pmarkNumber = 0;
  /**
   * The radius of new particles eases toward targetspeedNA, which each replayed record updates.
   */
  float targetspeedNA;
  float speedNA;
  float pspeedNA;
  float startspeedNA = 4.0f;
  long currentFrameNA;
  boolean onlyAddOneNA = true;
  /**
   * Wipe state: wipeNA runs the fade, wipeNACount counts its frames, and lastCountNA holds
   * millis() from when the last wipe ended.
   */
  boolean wipeNA = false;
  long wipeNACount = 0;
  long lastCountNA = 0;
  PImage colorsNA;
  int idNA;
  int seedNA = 0;
  int currentNA = 0;

  /**
   * Loads the colour table before creating the particle system, because every new particle samples
   * a pixel from it, then builds one Mark per file.
   */
  public void initNA() {
    colorsNA = loadImage("colors3.jpg");
    esNA = new ESystemNA(1);
    targetspeedNA = startspeedNA;
    for (int i = 0; i < numMarks; i++) {
      numNA[i] = i;
    }
    // Chooses the first mark to replay; this draw happens before the reseed below.
    markNumber = PApplet.parseInt(random(numNA.length));
    idNA = numNA[0];
    randomSeed(seedNA);
    for (int i = 0; i < numNA.length; i++) {
      marks[i] = new Mark(numNA[i]);
    }
  }

  /**
   * Each frame: update the particles, ease the radius, replay any records due on this frame, and
   * run the periodic gray wipe.
   */
  public void runNA() {
    if (!firstTimeNA) {
      colorMode(HSB, 1.0f);
      background(0.5f);
      firstTimeNA = true;
      // Resetting frameCount aligns it with the frame numbers stored in the mark files.
      frameCount = 0;
    }
    esNA.run();
    // 5% easing: starting from 0 toward a target of 4, the value is 0.2 after one frame and about
    // 2.4 after 18.
    speedNA += (targetspeedNA - speedNA) * 0.05f;
    onlyAddOneNA = true;

    // Replay the recorded positions of the current mark frame by frame
    if (frameCount == marks[markNumber].framesNA[currentNA]) {
      // Adds every record stamped with the current frame; the records must be in frame order so
      // that each stamp is met as frameCount counts up.
      while (frameCount == marks[markNumber].framesNA[currentNA]) {
        // The recorded position becomes a new particle whose radius is the current eased speedNA,
        // so faster recorded strokes make larger particles.
        esNA.addE1NA(marks[markNumber].x[currentNA], marks[markNumber].y[currentNA]);
        targetspeedNA = marks[markNumber].speed[currentNA];
        if (currentNA < marks[markNumber].x.length - 1) {
          currentNA++;
        } 
        else {
          // At the end of a mark: restart frameCount and the record index, drop the radius to 0,
          // and pick another mark at random, possibly the same one.
          frameCount = 0;
          currentNA = 0;
          speedNA = 0;
          targetspeedNA = startspeedNA;
          markNumber = PApplet.parseInt(random(numNA.length));
        }
      }
    }

    // Periodically fade the canvas back to gray
    int wipeLength = 170;
    // A wipe lasts 170 frames, its gray overlay growing from alpha 0 to 0.6 so the canvas is
    // steadily covered.
    if (wipeNA) {
      noStroke();
      fill(0.5f, map(wipeNACount, 0, wipeLength, 0, 0.6f));
      rect(0, 0, width, height);
      noFill();
      stroke(0.0f);
      wipeNACount++;
      if (wipeNACount >= wipeLength) {
        wipeNA = false;
        wipeNACount = 0;
        lastCountNA = millis();
      }
    }
    // lastCountNA is 0 until a wipe ends, and mode 26 begins 394 s after the key press, so a wipe
    // starts right after the first replay frame; later wipes start 45 s after the previous one
    // finished.
    if (millis() > lastCountNA + 45000) {
      wipeNA = true;
    }
    pspeedNA = speedNA;
  }

  /**
   * One recorded gesture: six tab-separated fields per line, namely frame, x, y, previous x,
   * previous y and speed.
   */
  class Mark {
    String[] linesNA;
    int[] x, y;
    int[] px, py;
    int[] framesNA;
    float[] speed;

    Mark(int n) {
      linesNA = loadStrings("positions-" + n + ".txt");
      x = new int[linesNA.length];
      y = new int[linesNA.length];
      px = new int[linesNA.length];
      py = new int[linesNA.length];
      speed = new float[linesNA.length];
      framesNA = new int[linesNA.length];
      for (int i = 0; i < linesNA.length; i++) {
        String[] pieces = split(linesNA[i], '\t');
        // A line without exactly six fields leaves zeros in every array at that index.
        if (pieces.length == 6) {
          framesNA[i] = PApplet.parseInt(pieces[0]);
          x[i] = PApplet.parseInt(pieces[1]);
          y[i] = PApplet.parseInt(pieces[2]);
          px[i] = PApplet.parseInt(pieces[3]);
          py[i] = PApplet.parseInt(pieces[4]);
          speed[i] = PApplet.parseFloat(pieces[5]);
        }
      }
    }
  }

  /**
   * List of live particles; run() visits them in reverse index order, so removing one does not
   * skip the next.
   */
  class ESystemNA {
    ArrayList elements = new ArrayList();

    /**
     * Starts with num particles at the mouse position with radius 20; built during setup.
     */
    ESystemNA(int num) {
      for (int i = 0; i < num; i++) {
        elements.add(new E1NA(mouseX, mouseY, 20));
      }
    }

    public void run() {
      for (int i = elements.size()-1; i >= 0; i--) {
        E1NA e = (E1NA) elements.get(i);
        // check gets the particle's own index; its neighbour scan starts just after it.
        e.check(i);
        // dead() also advances each particle's age, so it must be called exactly once per frame
        // per particle.
        if (e.dead()) {
          elements.remove(i);
        }
      }
    }

    /**
     * The overloads add a particle at the mouse, at a given point, or an existing one; the first
     * two use the eased speedNA as the radius.
     */
    public void addE1NA() {
      elements.add(new E1NA(mouseX, mouseY, speedNA));
    }

    public void addE1NA(float x, float y) {
      elements.add(new E1NA(x, y, speedNA));
    }

    public void addE1NA(E1NA e) {
      elements.add(e);
    }

    public boolean dead() {
      if (elements.isEmpty()) {
        return true;
      }
      return false;
    }
  }

  /**
   * Replay particle: it moves only when overlap pushes it, and draws a faint tinted line to every
   * particle it touches.
   */
  class E1NA {
    float x, y, newx, newy, px, py, red, green, blue;
    float cellwidth;
    float r;
    float inc;
    int id;
    float angle;
    float moveangle;
    int over;
    float ox, oy;
    boolean hasOverlap;
    int speed;
    int dotSize;
    int myColor;
    int timer;
    float h, s, b;

    E1NA(float ix, float iy, float ir) {
      newx = ix;
      x = newx;
      newy = iy;
      y = newy;
      ox = newx;
      oy = newy;
      setRadius(ir);
      inc = 0.4f;
      // Heading from the last mouse movement turned 90°; with a still mouse, atan2(0, 0) is 0,
      // giving HALF_PI.
      angle = moveangle = atan2(pmouseY - mouseY, pmouseX - mouseX) + HALF_PI;
      dotSize = 1;
      // Samples a random pixel from the colour table and keeps its hue, saturation and brightness
      // in the 0–1 range of the current colour mode.
      myColor = colorsNA.pixels[PApplet.parseInt(random(colorsNA.pixels.length - 1))];
      timer = 0;
      h = hue(myColor);
      s = saturation(myColor);
      b = brightness(myColor);
    }

    public float getCenterX() {
      return newx;
    }

    public float getCenterY() {
      return newy;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    // Dead when off the surface or after 500 checks
    public boolean dead() {
      // 500 frames is about 16.7 s at 30 fps.
      timer++;
      if (x < -r || x > width + r || y < -r || y > height + r) {
        return true;
      }
      if (timer > 500) {
        return true;
      }
      return false;
    }

    /**
     * Only eases the drawn position toward the target and resolves overlaps; there is no step
     * along the heading, so the target changes only through pushes.
     */
    public void check(int start) {
      float dx = newx - x;
      if (abs(dx) > 0.1f) {
        x += dx/40.0f;
      }
      float dy = newy - y;
      if (abs(dy) > 0.1f) {
        y += dy/40.0f;
      }

      over = 0;
      for (int j = start+1; j < esNA.elements.size(); j++) {
        E1NA other = (E1NA) esNA.elements.get(j);
        float dx2 = other.getCenterX() - getCenterX();
        float dy2 = other.getCenterY() - getCenterY();
        float touch = other.cellwidth/2 + cellwidth/2;
        if (dx2*dx2 + dy2*dy2 < touch*touch) {
          float moveAngle = atan2(dy2, dx2);
          other.move(moveAngle, inc);
          move(moveAngle + PI, inc);
          // Saturation factor from the link length: (d − 21)/20 gives 0 at 21 px and 1 at 41 px.
          red = (dist(x, y, other.x, other.y) - 21) / 20;
          noFill();
          smooth();
          beginShape();
          // Drawn in the HSB mode runNA sets, at alpha 0.08, so repeated links build up slowly.
          stroke(h, s * red, b, 0.08f);
          vertex(x, y);
          vertex(other.x, other.y);
          endShape();
        } 
        else {
          hasOverlap = false;
        }
      }
    }

    public void drawPerimeter() {
      noFill();
      stroke(0.0f, 0.01f);
      ellipse(x, y, r+r, r+r);
    }

    public void drawAngle() {
      noStroke();
      fill(0.0f, 0.01f);
      ellipse(x+cos(angle)*(r-dotSize), y+sin(angle)*(r-dotSize), dotSize, dotSize);
    }

    public void drawCenter() {
      noStroke();
      fill(1.0f, 0.3f);
      rect(x, y, dotSize, dotSize);
    }
  }

  /**
   * Process 4 circles; P04countUp activates one more per frame, and countP04 is the next one to
   * relocate.
   */
  P04_E1[] elementsP04 = new P04_E1[300];
  int countP04 = 0;
  int P04countUp = 1;
  boolean firstTime = false;

  /**
   * Reseeded so the Process 4 layout repeats; radii rise with index from 10 to just under 70.
   */
  public void initP04() {
    randomSeed(SEED);
    for (int i = 0; i < elementsP04.length; i++) {
      float radians = random(TWO_PI);
      elementsP04[i] = new P04_E1(width*random(1), height*random(1), setSizeP04((float) i / elementsP04.length), i, elementsP04);
    }
  }

  public float setSizeP04(float t) {
    return t * 60 + 10;
  }

  /**
   * The canvas is cleared only once, so the faint lines accumulate over the mode.
   */
  public void runP04() {
    if (!firstTime) {
      background(0);
      firstTime = true;
    }
    // Only active circles run check, but each check compares against the full array, so the
    // targets of inactive circles can still be pushed.
    if (P04countUp < elementsP04.length) P04countUp++;
    for (int i = 0; i < P04countUp; i++) {
      elementsP04[i].check(1);
    }

    // Every other frame, move one element to a random position
    if (frameCount % 2 == 0) {
      // Sets the drawn and target positions together, so the circle jumps instead of easing; one
      // relocation every 2 frames cycles all 300 in 600 frames, 20 s at 30 fps.
      elementsP04[countP04].x = elementsP04[countP04].newx = random(1)*width;
      elementsP04[countP04].y = elementsP04[countP04].newy = random(1)*height;
      countP04++;
      if (countP04 >= elementsP04.length) countP04 = 0;
    }
  }

  /**
   * Circle that both collides and draws: x,y is the collision and drawn position, and newx,newy is
   * the target it eases toward at 1/40 of the gap per frame.
   */
  class P04_E1 {
    float x, newx, y, newy;
    int id;
    float moveangle;
    P04_E1[] others;
    float inc;
    float angle;
    float dotSize;
    float r, cellwidth;
    boolean hasOverlap;
    int over;
    float gray;

    P04_E1(float ix, float iy, float ir, int i, P04_E1[] eIn) {
      newx = ix;
      x = newx;
      newy = iy; 
      y = newy; 
      setRadius(ir);
      id = i;
      moveangle = 0;
      others = eIn;
      inc = 1.0f;
      angle = 0;
      moveangle = 0.0f;
      dotSize = 6;
    }

    public float getCenterX() {
      return x;
    }

    public float getCenterY() {
      return y;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    /**
     * Steps along the heading, keeps the centre within r/2 outside the edges, eases, pushes
     * touching higher-indexed circles apart and strokes a line between them; crowding turns the
     * heading.
     */
    public void check(int pass) {
      newx += cos(angle);
      newy += sin(angle);

      // The clamp lets a circle overhang an edge by up to half its radius: with r = 40, newx stays
      // between −20 and width + 20.
      if (newx < -r/2) newx = -r/2;
      if (newx > width+r/2) newx = width + r/2;
      if (newy < -r/2) newy = -r/2;
      if (newy > height+r/2) newy = height + r/2;
      float dx = newx - x;
      if (abs(dx) > 0.1f) {
        x += dx/40.0f;
      }
      float dy = newy - y;
      if (abs(dy) > 0.1f) {
        y += dy/40.0f;
      }

      over = 0;
      for (int id = this.id; id < others.length; id++) {
        if (id != this.id) {

          // Check for circle-on-circle overlap
          float dx2 = others[id].getCenterX() - getCenterX();
          float dy2 = others[id].getCenterY() - getCenterY();
          float reach = others[id].cellwidth/2 + cellwidth/2 + 1;
          float touch = others[id].cellwidth/2 + cellwidth/2;

          float distSq = (dx2*dx2 + dy2*dy2);
          if (distSq < touch*touch) {
            float moveAngle = atan2(dy2, dx2);
            if (moveAngle == 0) {
              moveAngle = random(1);
            }

            others[id].move(moveAngle, inc);
            move(moveAngle + PI, inc);

            float d = dist(x, y, others[id].x, others[id].y);
            // Line value (d/100)³: 50 px gives 0.125 and 100 px gives 1; links between 100 and 150
            // px are also drawn, at the top of the range.
            gray = d / 100.0f*(d / 100.0f)*(d / 100.0f);

            if (pass == 1) {
              if (d < 150) {
                stroke(gray, 0.1f);
                line(x, y, others[id].x, others[id].y);
              }
            } 
            else {
              if (d < 150) {
                stroke(255, 0.1f);
                line(x, y, others[id].x, others[id].y);
              }
            }
          } 
          else {
            hasOverlap = false;
          }
          if (distSq < reach*reach) {
            over++;
            if (over > 3) over = 3;
          }
        }
      }
      if (over > 0) {
        // Turn rate over × (1 − r/70)/6: r = 10 with three neighbours turns about 0.43 rad per
        // frame, r = 70 not at all, and larger circles the other way.
        float amt = over*((1.0f - r/70)/6);
        angle += amt;
      }
    }

    public void drawPerimeter() {
      stroke(0);
      noFill();
      ellipse(x, y, r*2, r*2);
    }

    public void drawAngle() {
      noStroke();
      fill(0);
      ellipse(x+cos(angle)*(r-dotSize), y+sin(angle)*(r-dotSize), dotSize, dotSize);
    }

    public void drawCenter() {
      stroke(0);
      point(x, y);
    }
  }

  /**
   * Alternative Process 4 set; mode04ALT selects the drawing pass, and count04ALT is the next
   * circle to relocate.
   */
  E104ALT[] elements04ALT = new E104ALT[300];
  int mode04ALT = 1;
  int count04ALT = 0;
  boolean firstTimeP04ALT = false;

  /**
   * 300 circles with radii from 10 to just under 50, without a reseed.
   */
  public void initP04A() {
    for (int i = 0; i < elements04ALT.length; i++) {
      float radians = random(TWO_PI);
      elements04ALT[i] = new E104ALT(width*random(1), height*random(1), setSize04ALT((float) i / elements04ALT.length), i, elements04ALT);
    }
  }

  public float setSize04ALT(float t) {
    return t * 40 + 10;
  }

  public void runP04A() {
    if (!firstTimeP04ALT) {
      background(0);
      firstTimeP04ALT = true;
    }

    if (mode04ALT == 2) {
      background(0.5f);
      for (int i = 0; i < elements04ALT.length; i++) {
        elements04ALT[i].check(1);
        elements04ALT[i].drawPerimeter();
        elements04ALT[i].drawAngle();
        elements04ALT[i].drawCenter();
      }
    }

    for (int i = 0; i < elements04ALT.length; i++) {
      if (mode04ALT == 1) {
        elements04ALT[i].check(1);
      } 
      else {
        elements04ALT[i].check(0);
      }
    }


    // Every 4th frame one circle jumps to a random spot; all 300 are cycled in 1200 frames, 40 s
    // at 30 fps.
    if (frameCount % 4 == 0) {
      for (int i = 0; i < 1; i++) {
        elements04ALT[count04ALT].x = elements04ALT[count04ALT].newx = random(1)*width;
        elements04ALT[count04ALT].y = elements04ALT[count04ALT].newy = random(1)*height;
        count04ALT++;
        if (count04ALT >= elements04ALT.length) count04ALT = 0;
      }
    }
  }

  /**
   * Like P04_E1, but with a 1.5 px push and a scan over every other circle, so each member of a
   * touching pair is pushed twice per frame, once from each side's check.
   */
  class E104ALT {
    float x, newx, y, newy;
    /**
     * id is a float; the j != id test still excludes this circle because small indices convert
     * exactly.
     */
    float id;
    float moveangle;
    E104ALT[] others;
    float inc;
    float angle;
    float dotSize;
    float r, cellwidth;
    boolean hasOverlap;
    int over;
    float gray;

    E104ALT(float ix, float iy, float ir, int i, E104ALT[] eIn) {
      newx = ix;
      x = newx;
      newy = iy; 
      y = newy; 
      setRadius(ir);
      id = i;
      moveangle = 0;
      others = eIn;
      inc = 1.5f;
      angle = 0;
      moveangle = 0.0f;
      dotSize = 6;
    }

    public float getCenterX() {
      return x;
    }

    public float getCenterY() {
      return y;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    public void check(int pass) {
      newx += cos(angle);
      newy += sin(angle);
      if (newx < -r/2) newx = -r/2;
      if (newx > width+r/2) newx = width + r/2;
      if (newy < -r/2) newy = -r/2;
      if (newy > height+r/2) newy = height + r/2;

      float dx = newx - x;
      if (abs(dx) > 0.1f) {
        x += dx/40.0f;
      }
      float dy = newy - y;
      if (abs(dy) > 0.1f) {
        y += dy/40.0f;
      }

      over = 0;
      for (int j = 0; j < others.length; j++) {
        if (j != id) {
          float dx2 = others[j].getCenterX() - getCenterX();
          float dy2 = others[j].getCenterY() - getCenterY();
          float reach = others[j].cellwidth/2 + cellwidth/2 + 1;
          float touch = others[j].cellwidth/2 + cellwidth/2;

          float distSq = (dx2*dx2 + dy2*dy2);
          if (distSq < touch*touch) {
            float moveAngle = atan2(dy2, dx2);
            if (moveAngle == 0) {
              moveAngle = random(1);
            }
            others[j].move(moveAngle, inc);
            move(moveAngle + PI, inc);

            float d = dist(x, y, others[j].x, others[j].y);
            // Value (d/70)³ clamped to 1, then squared: d = 35 gives 0.125, then 0.0156, so only
            // links near 70 px show up light.
            gray = d / 70.0f*(d / 70.0f)*(d / 70.0f);
            if (gray > 1) {
              gray = 1;
            }
            gray = pow(gray, 2);

            if (pass == 1) {
              if (d < 70) {
                stroke(gray, 0.06f);
                line(x, y, others[j].x, others[j].y);
              }
            } 
            else {
              if (d < 70) {
                stroke(255, 0.05f);
                line(x, y, others[j].x, others[j].y);
              }
            }
          } 
          else {
            hasOverlap = false;
          }

          if (distSq < reach*reach) {
            over++;
            if (over > 3) over = 3;
          }
        }
      }
      if (over > 0) {
        float amt = over*((1.0f - r/70)/6);
        angle += amt;
      }
    }

    public void drawPerimeter() {
      stroke(0);
      noFill();
      ellipse(x, y, r*2, r*2);
    }

    public void drawAngle() {
      noStroke();
      fill(0);
      ellipse(x+cos(angle)*(r-dotSize), y+sin(angle)*(r-dotSize), dotSize, dotSize);
    }

    public void drawCenter() {
      stroke(0);
      point(x, y);
    }
  }

  /**
   * Process 5 circles; P05countUp reveals one more per frame.
   */
  P05_E1[] elementsP05 = new P05_E1[400];
  boolean firstTimeP05 = false;
  int P05countUp = 1;

  public void initP05() {
    randomSeed(SEED);
    for (int i = 0; i < elementsP05.length; i++) {
      float radians = random(TWO_PI);
      elementsP05[i] = new P05_E1(width*random(1), height*random(1), setSizeP05((float) i / elementsP05.length), i, elementsP05);
    }
  }

  public float setSizeP05(float t) {
    return t * 60 + 10;
  }

  /**
   * Draws perimeters and centre marks each frame without clearing, checks the revealed circles,
   * then makes one random circle jump to a random position.
   */
  public void runP05() {
    if (!firstTimeP05) {
      background(0);
      firstTimeP05 = true;
    }

    if (P05countUp < elementsP05.length) P05countUp++;

    for (int i = 0; i < P05countUp; i++) {
      elementsP05[i].drawPerimeter();
      elementsP05[i].drawCenter();
    }

    for (int i = 0; i < P05countUp; i++) {
      elementsP05[i].check(0);
    }

    // Move one random element to a random position
    int rand = PApplet.parseInt(random(1)*elementsP05.length);
    elementsP05[rand].x = elementsP05[rand].newx = random(1)*width;
    elementsP05[rand].y = elementsP05[rand].newy = random(1)*height;
  }

  class P05_E1 {
    float x, newx, y, newy;
    int id;
    float moveangle;
    P05_E1[] others;
    float inc;
    float angle;
    float dotSize;
    float r, cellwidth;
    boolean hasOverlap;
    int over;
    float gray;

    P05_E1(float ix, float iy, float ir, int i, P05_E1[] eIn) {
      newx = ix;
      x = newx;
      newy = iy; 
      y = newy; 
      setRadius(ir);
      id = i;
      moveangle = (TWO_PI/eIn.length) * id - PI;
      others = eIn;
      inc = 1.0f;
      angle = 0;
      moveangle = 0.0f;
      dotSize = 2;
    }

    public float getCenterX() {
      return x;
    }

    public float getCenterY() {
      return y;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    public void check(int pass) {
      newx += cos(angle);
      newy += sin(angle);
      if (newx < -r/2) newx = -r/2;
      if (newx > width+r/2) newx = width + r/2;
      if (newy < -r/2) newy = -r/2;
      if (newy > height+r/2) newy = height + r/2;
      float dx = newx - x;
      if (abs(dx) > 0.1f) {
        x += dx/40.0f;
      }
      float dy = newy - y;
      if (abs(dy) > 0.1f) {
        y += dy/40.0f;
      }

      over = 0;
      for (int id = this.id; id < others.length; id++) {
        if (id != this.id) {
          float dx2 = others[id].getCenterX() - getCenterX();
          float dy2 = others[id].getCenterY() - getCenterY();
          float reach = others[id].cellwidth/2 + cellwidth/2 + 1;
          float touch = others[id].cellwidth/2 + cellwidth/2;

          float distSq = (dx2*dx2 + dy2*dy2);
          if (distSq < touch*touch) {
            float moveAngle = atan2(dy2, dx2);
            if (moveAngle == 0) {
              moveAngle = random(1);
            }

            others[id].move(moveAngle, inc);
            move(moveAngle + PI, inc);

            float d = dist(x, y, others[id].x, others[id].y);
            gray = d / 70.0f*(d / 70.0f)*(d / 70.0f);

            // Only short links, under 30 px, get a line, in the dark (d/70)³ value; d = 30 gives
            // about 0.08.
            if (d < 30) {
              stroke(gray, 0.05f);
              line(x, y, others[id].x, others[id].y);
            }
          } 
          else {
            hasOverlap = false;
          }

          if (distSq < reach*reach) {
            over++;
            if (over > 3) over = 3;
          }
        }
      }
      if (over > 0) {
        float amt = over*((1.0f - r/70)/6);
        angle += amt;
      }
    }

    public void drawAltPerimeter() {
      noFill();
      stroke(0);
      ellipse(x, y, r*2, r*2);
    }

    public void drawPerimeter() {
      noFill();
      stroke(0, 0.05f);
      ellipse(x, y, r*2, r*2);
    }

    public void drawAngle() {
      noStroke();
      fill(0);
      ellipse(x+cos(angle)*(r-dotSize), y+sin(angle)*(r-dotSize), dotSize, dotSize);
    }

    /**
     * Four pixels around the centre form a small white cross.
     */
    public void drawCenter() {
      noFill();
      stroke(1);
      point(x-1, y);
      point(x+1, y);
      point(x, y-1);
      point(x, y+1);
    }

    public void drawAltCenter() {
      stroke(1);
      point(x, y);
    }
  }

  /**
   * Process 10 circles, all starting at the window centre; countP10 is the next one to be sent
   * back.
   */
  P10_E1[] elementsP10 = new P10_E1[600];
  int countP10 = 0;
  boolean firstTimeP10 = false;
  int P10countUp = 1;

  /**
   * Reseeded; three layers of 200 circles share the same size ramp, and each keeps the centre as
   * its origin.
   */
  public void initP10() {
    randomSeed(SEED);
    for (int i = 0; i < elementsP10.length; i++) {
      float radians = random(1)*TWO_PI;
      float ox = width/2;
      float oy = height/2;
      // Three layers of growing sizes, all starting at the center
      if (i < elementsP10.length/3.0f) {
        elementsP10[i] = new P10_E1(ox, oy, setSizeP10((float) i / elementsP10.length), i, elementsP10);
      } 
      else if (i < elementsP10.length/3.0f*2.0f) {
        // The second and third layers subtract 200 and 400, so index i = 300 gets the same size as
        // i = 100.
        int index = PApplet.parseInt(i - elementsP10.length/3.0f);
        elementsP10[i] = new P10_E1(ox, oy, setSizeP10((float) index / elementsP10.length), i, elementsP10);
      } 
      else {
        float size = i - elementsP10.length/3.0f*2.0f;
        elementsP10[i] = new P10_E1(ox, oy, setSizeP10(size / elementsP10.length), i, elementsP10);
      }
    }
  }

  /**
   * Radius t² × 400 + 40 with t below 1/3: t = 1/6 gives about 51, and the largest is about 84.
   */
  public float setSizeP10(float t) {
    return pow(t, 2) * 400 + 40;
  }

  /**
   * Switches to RGB and clears once; after that the lines accumulate.
   */
  public void runP10() {
    if (!firstTimeP10) {
      colorMode(RGB, 1.0f);
      background(0);
      firstTimeP10 = true;
    }

    for (int i = 0; i < elementsP10.length; i++) {
      elementsP10[i].check(1);
    }

    // Return one element per frame to its origin
    elementsP10[countP10].x = elementsP10[countP10].newx = elementsP10[countP10].ox;
    elementsP10[countP10].y = elementsP10[countP10].newy = elementsP10[countP10].oy;
    countP10++;
    if (countP10 >= elementsP10.length) countP10 = 0;
  }

  /**
   * Circle whose collision position is the target newx,newy and whose drawn position eases toward
   * it; it goes back to its origin when it strays too far or when runP10 recalls it.
   */
  class P10_E1 {
    float x, y, newx, newy, red, green, blue;
    float cellwidth;
    float r;
    float inc;
    int id;
    float angle;
    float moveangle;
    int over;
    float ox, oy;
    boolean hasOverlap;
    int speed;
    int dotSize;

    P10_E1[] others;

    P10_E1(float ix, float iy, float ir, int i, P10_E1[] eIn) {
      newx = ix;
      x = newx;
      newy = iy; 
      y = newy; 
      ox = newx;
      oy = newy;
      setRadius(ir);
      id = i;
      others = eIn;
      inc = 1.0f;
      angle = moveangle = random(TWO_PI);
      dotSize = 2;
    }

    public float getCenterX() {
      return newx;
    }

    public float getCenterY() {
      return newy;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    public void check(int pass) {
      newx += cos(angle);
      newy += sin(angle);

      // Return to the origin after moving too far away
      float distFromOrigin = dist(ox, oy, newx, newy);
      // The limit is 1.5 × height, 1152 px on the 768 px window; the circle restarts at its origin
      // with a new random heading.
      if (distFromOrigin > height * 1.5f) {
        newx = x = ox;
        newy = y = oy;
        angle = moveangle = random(TWO_PI);
      }

      float dx = newx - x;
      if (abs(dx) > 0.1f) {
        x += dx/40.0f;
      }
      float dy = newy - y;
      if (abs(dy) > 0.1f) {
        y += dy/40.0f;
      }

      over = 0;
      // Scans all 600 circles, so each pair is resolved from both sides every frame.
      for (int id = 0; id < elementsP10.length; id++) {
        if (id != this.id) {
          float dx2 = others[id].getCenterX() - getCenterX();
          float dy2 = others[id].getCenterY() - getCenterY();
          float reach = others[id].cellwidth/2 + cellwidth/2 + 1;
          float touch = others[id].cellwidth/2 + cellwidth/2;

          float distSq = (dx2*dx2 + dy2*dy2);
          if (distSq < touch*touch) {
            float moveAngle = atan2(dy2, dx2);
            if (moveAngle == 0) {
              // A neighbour level to the right or a coincident centre gets a random push direction
              // over the full circle.
              moveAngle = random(TWO_PI);
            }

            others[id].move(moveAngle, inc);
            move(moveAngle + PI, inc);

            float d = dist(x, y, others[id].x, others[id].y);

            float scl = 100.0f;
            float gray = d / (scl) * (d / (scl)) * (d / (scl));
            blue = gray;
            green = gray;
            red = gray;

            if (red > 1) red = 1;
            // Line value: (d/100)³ capped at 1, then cubed again; d = 50 gives 0.125, then about
            // 0.002, so nearly all links stay dark.
            red = pow(red, 3);
            green = 1 - green;
            blue = 1 - blue;

            if (pass == 1) {
              if (d < 100) {
                stroke(red, 0.1f);
                line(x, y, others[id].x, others[id].y);
              }
            } 
            else {
              if (d < 100) {
                stroke(1.0f);
                line(x, y, others[id].x, others[id].y);
              }
            }
          } 
          else {
            hasOverlap = false;
          }
          if (distSq < reach*reach) {
            over++;
            if (over > 3) over = 3;
          }
        }
      }
      if (over > 0) {
        float amt = over*((1.0f - r/70)/6);
        angle += amt;
      }
    }

    public void drawPerimeter() {
      noFill();
      stroke(0);
      ellipse(x, y, r+r, r+r);
    }

    public void drawAngle() {
      noStroke();
      fill(0);
      ellipse(x+cos(angle)*(r-dotSize), y+sin(angle)*(r-dotSize), dotSize, dotSize);
    }

    public void drawCenter() {
      fill(0);
      point(x, y);
    }
  }

  /**
   * Process 13 circles along the horizontal centre line; numberToDrawP13 activates one more per
   * frame.
   */
  P13_E1[] elementsP13 = new P13_E1[800];
  int countP13 = 0;
  int numberToDrawP13 = 1;

  /**
   * Reseeded; each circle takes a random x on the middle row as its origin, with three layers of
   * sizes as in Process 10.
   */
  public void initP13() {
    randomSeed(SEED);
    for (int i = 0; i < elementsP13.length; i++) {
      float radians = random(1)*TWO_PI;
      float ox = random(0, width);
      float cy = height/2;
      // Three layers of growing sizes along the horizontal center line
      if (i < elementsP13.length/3.0f) {
        elementsP13[i] = new P13_E1(ox, cy, setSizeP13((float) i / elementsP13.length), i, elementsP13);
      } 
      else if (i < elementsP13.length/3.0f*2.0f) {
        int index = PApplet.parseInt(i - elementsP13.length/3.0f);
        elementsP13[i] = new P13_E1(ox, cy, setSizeP13((float) index / elementsP13.length), i, elementsP13);
      } 
      else {
        float size = i - elementsP13.length/3.0f*2.0f;
        elementsP13[i] = new P13_E1(ox, cy, setSizeP13(size / elementsP13.length), i, elementsP13);
      }
    }
  }

  /**
   * Radius t² × 300 + 10 with t below 1/3, so from 10 to about 43.
   */
  public float setSizeP13(float t) {
    return pow(t, 2) * 300 + 10;
  }

  /**
   * Advances and checks the active circles; every 4th frame one circle returns to its origin,
   * cycling all 800 in 3200 frames.
   */
  public void runP13() {
    if (numberToDrawP13 < elementsP13.length) numberToDrawP13++;

    for (int i = 0; i < numberToDrawP13; i++) {
      elementsP13[i].check(1);
    }

    // Every fourth frame, return one element to its origin
    if (frameCount % 4 == 0) {
      elementsP13[countP13].x = elementsP13[countP13].newx = elementsP13[countP13].ox;
      elementsP13[countP13].y = elementsP13[countP13].newy = elementsP13[countP13].oy;
      countP13++;
      if (countP13 >= elementsP13.length) countP13 = 0;
    }
  }

  class P13_E1 {
    float x, y, newx, newy, red, green, blue;
    float cellwidth;
    float r;
    float inc;
    int id;
    float angle;
    float moveangle;
    int over;
    float ox, oy;
    boolean hasOverlap;
    int speed;
    int dotSize;

    P13_E1[] others;

    P13_E1(float ix, float iy, float ir, int i, P13_E1[] eIn) {
      newx = ix;
      x = newx;
      newy = iy; 
      y = newy; 
      ox = newx;
      oy = newy;
      setRadius(ir);
      id = i;
      others = eIn;
      inc = 1.0f;
      angle = moveangle = random(TWO_PI);
      dotSize = 2;
    }

    public float getCenterX() {
      return newx;
    }

    public float getCenterY() {
      return newy;
    }

    public void setRadius(float ir) {
      r = ir;
      cellwidth = r*2;
    }

    public void move(float a, float d) {
      newx += cos(a) * d;
      newy += sin(a) * d;
      hasOverlap = true;
    }

    public void check(int pass) {
      newx += cos(angle);
      newy += sin(angle);

      // Return to the origin after moving too far away
      float distFromOrigin = dist(ox, oy, newx, newy);
      if (distFromOrigin > height * 1.5f) {
        newx = x = ox;
        newy = y = oy;
        angle = moveangle = random(1) * TWO_PI;
      }

      float dx = newx - x;
      if (abs(dx) > 0.1f) {
        x += dx/40.0f;
      }
      float dy = newy - y;
      if (abs(dy) > 0.1f) {
        y += dy/40.0f;
      }

      over = 0;
      for (int id = 0; id < elementsP13.length; id++) {
        if (id != this.id) {
          float dx2 = others[id].getCenterX() - getCenterX();
          float dy2 = others[id].getCenterY() - getCenterY();
          float reach = others[id].cellwidth/2 + cellwidth/2 + 1;
          float touch = others[id].cellwidth/2 + cellwidth/2;

          float distSq = (dx2*dx2 + dy2*dy2);
          if (distSq < touch*touch) {
            float moveAngle = atan2(dy2, dx2);
            if (moveAngle == 0) {
              moveAngle = random(1);
            }

            others[id].move(moveAngle, inc);
            move(moveAngle + PI, inc);

            float d = dist(x, y, others[id].x, others[id].y);

            float gray = d / 70.0f*(d / 70.0f)*(d / 70.0f);
            blue = gray;
            green = gray;
            red = gray;

            red = 1 - red;
            green = 1 - green;
            blue = 1 - blue;

            int thisDist = 80;
            // map(d, 20, 80, 0, 1): a 50 px link gets 0.5, and links under 20 px map below 0.
            float c = map(d, 20, thisDist, 0, 1);
            if (pass == 1) {
              if (d < thisDist) {
                beginShape(LINE);
                stroke(c, 0.1f);
                vertex(x, y);
                vertex(others[id].x, others[id].y);
                endShape();
              }
            } 
            else {
              if (d < 100) {
                stroke(1.0f);
                line(x, y, others[id].x, others[id].y);
              }
            }
          } 
          else {
            hasOverlap = false;
          }
          if (distSq < reach*reach) {
            over++;
            if (over > 3) over = 3;
          }
        }
      }
      if (over > 0) {
        float amt = over*((1.0f - r/70)/6);
        angle += amt;
      }
    }

    public void drawPerimeter() {
      noFill();
      stroke(0);
      ellipse(x, y, r+r, r+r);
    }

    public void drawAngle() {
      noStroke();
      fill(0);
      ellipse(x+cos(angle)*(r-dotSize), y+sin(angle)*(r-dotSize), dotSize, dotSize);
    }

    public void drawCenter() {
      fill(0);
      point(x, y);
    }
  }

  /**
   * Process 18 segments, built once in setup.
   */
  P18_Line[] linesP18 = new P18_Line[300];
  boolean firstTimeP18 = false;

  /**
   * Reseeded; 300 segments at random positions and headings.
   */
  public void initP18() {
    randomSeed(SEED);
    for (int i = 0; i < linesP18.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      linesP18[i] = new P18_Line(nx, ny, na, linesP18, i, color(0));
    }
  }

  /**
   * Clears once in RGB. Each frame every segment checks crossings with higher-indexed ones and
   * moves, and the quads drawn on crossings pile up on the canvas.
   */
  public void runP18() {
    if (!firstTimeP18) {
      colorMode(RGB, 1.0f);
      background(0);
      firstTimeP18 = true;
    }
    for (int i = 0; i < linesP18.length; i++) {
      linesP18[i].check();
      linesP18[i].move();
    }
  }

  /**
   * Segment of half-length size; on each crossing it re-aims toward its partner and paints the
   * quadrilateral spanned by both segments' endpoints.
   */
  class P18_Line {
    float x1, y1;
    float x2, y2;
    float x, y;
    P18_Line [] others;
    int id;
    float angle;
    float speed;
    float size;
    float gray;
    int c;
    /**
     * alpha climbs by alphaIncrease per crossing up to alphaMax and is divided by 255 when used as
     * fill opacity.
     */
    float alphaIncrease = 0.05f;
    int alphaMax = 255;
    /**
     * Largest random turn per frame in move (Behavior 7).
     */
    float angleVariance = 0.08f;
    /**
     * Fraction of the way each segment's aim point moves toward the shared midpoint when
     * re-aiming.
     */
    float delta = 0.025f;
    float alpha;
    float amt;

    P18_Line(float sx, float sy, float sa, P18_Line[] eIn, int i, int c) {
      amt = random(0.0001f, 0.01f);
      x = sx;
      y = sy;
      angle = sa;
      others = eIn;
      id = i;
      speed = 0.8f;
      size = random(20, 44);
      alpha = 0;
      // Cubing a uniform draw skews gray toward 0, and every twentieth segment gets exactly 0; the
      // quad is filled with 1 − gray, so most quads are light.
      gray = pow(random(0, 1), 3);
      if (id % 20 == 0) {
        gray = 0.0f;
      }
      this.c = c;
      if (random(1) > 0.5f) amt = -amt;
    }

    /**
     * Steps forward, wraps with one extra step past the far edge, turns randomly, then rebuilds
     * the endpoints. Worked wrap: with size 30 on the 1024 width, a centre past 1054 restarts at
     * −30 plus one step.
     */
    public void move() {
      x += cos(angle) * speed;
      y += sin(angle) * speed;
      if (x - size > width) {
        x = -size;
        x += cos(angle) * speed;
      }
      if (x + size < 0) {
        x = width + size;
        x += cos(angle) * speed;
      }
      if (y - size > height) {
        y = -size;
        y += sin(angle) * speed;
      }
      if (y + size < 0) {
        y = height + size;
        y += sin(angle) * speed;
      }
      angle += random(-angleVariance, angleVariance);
      x1 = x + cos(angle) * size;
      x2 = x + cos(angle + PI) * size;
      y1 = y + sin(angle) * size;
      y2 = y + sin(angle + PI) * size;
    }

    /**
     * Before the first move all endpoints are 0, which makes delta 0, so no crossing is reported
     * on the first frame.
     */
    public void check() {
      boolean over = false;
      // Check for line-on-line overlap and rotate
      for (int i = id+1; i < (others.length); i++) {
        float a1 = y2-y1;
        float b1 = x1-x2;
        float c1 = a1*x1+b1*y1;
        float a2 = others[i].y2-others[i].y1;
        float b2 = others[i].x1-others[i].x2;
        float c2 = a2*others[i].x1+b2*others[i].y1;
        float delta = a1*b2 - a2*b1;
        // Prevent no intersection
        if (delta != 0) {
          float ix = (b2*c1 - b1*c2) / delta;
          float iy = (a1*c2 - a2*c1) / delta;
          // Prevent intersection outside segment
          if (ix > min(x1, x2) && ix < max(x1, x2) && ix > min(others[i].x1, others[i].x2) && ix < max(others[i].x1, others[i].x2) && iy > min(y1, y2) && iy < max(y1, y2) && iy > min(others[i].y1, others[i].y2) && iy < max(others[i].y1, others[i].y2)) {
            over = true;
            // At 0.05 per crossing, 20 crossings give alpha 1, a fill opacity of 1/255.
            if (alpha < alphaMax) alpha += alphaIncrease;

            float tweak = 0.0f;

            float cx = (x1 + others[i].x1)/2;
            float cy = (y1 + others[i].y1)/2;
            // Worked case: with first endpoints at (0,0) and (100,0) and delta 0.025, this segment
            // aims at (1.25,0) and the other at (98.75,0), each from its own centre.
            float cc1 =  (1.0f - this.delta) * x1 + this.delta * cx;
            float cc2 =  (1.0f - this.delta) * others[i].x1 + this.delta * cx;
            float cd1 =  (1.0f - this.delta) * y1 + this.delta * cy;
            float cd2 =  (1.0f - this.delta) * others[i].y1 + this.delta * cy;
            angle = atan2(cd1 - y, cc1 - x) + tweak;
            others[i].angle = atan2(cd2 - others[i].y, cc2 - others[i].x) + tweak;

            // Draw the quad
            noStroke();
            fill(1.0f - gray, alpha/255.0f);
            quad(x1, y1, x2, y2, others[i].x1, others[i].y1, others[i].x2, others[i].y2);
          }
        }
      }
      // A segment that crossed nothing in its own scan has any positive alpha set to exactly 10.
      if (!over) {
        if (alpha > 0) {
          alpha = 10;
        }
      }
      noStroke();
      fill(gray, alpha);
    }

    public void display() {
      stroke(102);
      line(width + x1, y1, width + x2, y2);
    }
  }

  /**
   * Two independent layers of 180 segments; each segment tests crossings only within its own
   * layer.
   */
  LineP18C[] layer1 = new LineP18C[180];
  LineP18C[] layer2 = new LineP18C[180];
  /**
   * Colour table sampled by index: segment i of either layer takes pixel i, so the image must hold
   * at least 180 pixels.
   */
  PImage colorsP18C;
  boolean firstTimeP18C = false;

  /**
   * Built in setup while the colour mode is RGB 0–1, so the channels read in the constructor match
   * the RGB 0–1 mode that runP18C draws in.
   */
  public void initP18C() {
    colorsP18C = loadImage("colors10.jpg");
    for (int i = 0; i < layer1.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      layer1[i] = new LineP18C(nx, ny, na, layer1, i);
    }

    for (int i = 0; i < layer2.length; i++) {
      float nx = random(width);
      float ny = random(height);
      float na = random(TWO_PI);
      layer2[i] = new LineP18C(nx, ny, na, layer2, i);
    }
  }

  /**
   * Opens on white and never clears, so the faint coloured quads build up.
   */
  public void runP18C() {
    if (!firstTimeP18C) {
      colorMode(RGB, 1.0f);
      background(1.0f);
      firstTimeP18C = true;
    }

    for (int i = 0; i < layer1.length; i++) {
      layer1[i].check();
      layer1[i].move();
    }

    for (int i = 0; i < layer2.length; i++) {
      layer2[i].check();
      layer2[i].move();
    }
  }

  class LineP18C {
    float x1, y1;
    float x2, y2;
    float x, y;
    LineP18C [] others;
    int id;
    float angle;
    float speed;
    float size;
    int myColor;
    float red, green, blue;
    int c;
    float delta = 0.025f;
    float alpha;
    float amt;

    LineP18C(float sx, float sy, float sa, LineP18C[] eIn, int i) {
      amt = random(0.0001f, 0.005f);
      x = sx;
      y = sy;
      angle = sa;
      others = eIn;
      id = i;
      speed = 0.4f;
      size = random(20, 60);
      alpha = 0;
      myColor = colorsP18C.pixels[id];
      red = red(myColor);
      green = green(myColor);
      blue = blue(myColor);
      if (random(1) > 0.5f) amt = -amt;
    }

    /**
     * Respawns at a random place and heading with a new half-length of 20–80, wider than the 20–60
     * given at construction.
     */
    public void reset() {
      x = random(width);
      y = random(height);
      size = random(20, 80);
      angle = random(TWO_PI);
    }

    /**
     * A full exit past any edge triggers reset() instead of a wrap; the endpoints are rebuilt
     * afterwards, so a respawned segment is consistent at once.
     */
    public void move() {
      x += cos(angle) * speed;
      y += sin(angle) * speed;
      if (x - size > width) reset();
      if (x + size < 0) reset();
      if (y - size > height) reset();
      if (y + size < 0) reset();
      x1 = x + cos(angle) * size;
      x2 = x + cos(angle + PI) * size;
      y1 = y + sin(angle) * size;
      y2 = y + sin(angle + PI) * size;
    }

    public void check() {
      boolean over = false;
      // Check for line-on-line overlap and rotate
      for (int i = id+1; i < (others.length); i++) {
        float a1 = y2-y1;
        float b1 = x1-x2;
        float c1 = a1*x1+b1*y1;
        float a2 = others[i].y2-others[i].y1;
        float b2 = others[i].x1-others[i].x2;
        float c2 = a2*others[i].x1+b2*others[i].y1;
        float delta = a1*b2 - a2*b1;
        // Prevent no intersection
        if (delta != 0) {
          float ix = (b2*c1 - b1*c2) / delta;
          float iy = (a1*c2 - a2*c1) / delta;
          // Prevent intersection outside segment
          if (ix > min(x1, x2) && ix < max(x1, x2) && ix > min(others[i].x1, others[i].x2) && ix < max(others[i].x1, others[i].x2) && iy > min(y1, y2) && iy < max(y1, y2) && iy > min(others[i].y1, others[i].y2) && iy < max(others[i].y1, others[i].y2)) {
            over = true;
            if (alpha < 255) alpha += 0.05f;

            // Shared random jitter of up to ±0.05 rad for both new headings.
            float tweak = random(-0.05f, 0.05f);

            float cx = (x1 + others[i].x1)/2;
            float cy = (y1 + others[i].y1)/2;
            float cc1 =  (1.0f - this.delta) * x1 + this.delta * cx;
            float cc2 =  (1.0f - this.delta) * others[i].x1 + this.delta * cx;
            float cd1 =  (1.0f - this.delta) * y1 + this.delta * cy;
            float cd2 =  (1.0f - this.delta) * others[i].y1 + this.delta * cy;
            angle = atan2(cd1 - y, cc1 - x) + tweak;
            others[i].angle = atan2(cd2 - others[i].y, cc2 - others[i].x) + tweak;

            // Draw the quad
            noStroke();
            // Quads use the segment's sampled colour at a fixed 0.05 opacity; alpha does not
            // affect them.
            fill(red, green, blue, 0.05f);
            quad(x1, y1, x2, y2, others[i].x1, others[i].y1, others[i].x2, others[i].y2);
          }
        }
      }
      if (!over) {
        if (alpha > 0) {
          alpha = 10;
        }
      }
    }
  }

  /**
   * Segments confined to the left half; their quads go into the off-screen buffer and their lines
   * to the right half.
   */
  Line18Split[] lines18S = new Line18Split[200];
  boolean firstTimeP18S = false;

  /**
   * Half-width buffer created on the first frame of runP18S; it keeps the accumulated quads while
   * the main canvas is cleared every frame.
   */
  PGraphics pg18S;
  /**
   * When true, each segment is also drawn as a line on the right half of the window.
   */
  boolean machine18S = true;
  boolean switchApps18S = false;
  float fade18S = 0.0f;

  /**
   * Current quad style, 1–3; style 3 fills with inverted gray.
   */
  int mode18S = 3;
  int numberOfModes18S = 3;
  /**
   * Multiplier on quad opacity, used while fading back in after a style change.
   */
  float fadeIn18S = 1.0f;
  int FORWARD18S = 0;
  int BACKWARD18S = 1;
  int SAME18S = 2;
  int direction18S = FORWARD18S;
  int countdirection18S = 1;

  /**
   * Positions fall in the left half only, matching the half-width buffer.
   */
  public void initP18S() {
    for (int i = 0; i < lines18S.length; i++) {
      float nx = random(width/2);
      float ny = random(height);
      float na = random(TWO_PI);
      lines18S[i] = new Line18Split(nx, ny, na, lines18S, i, color(0));
    }
  }

  /**
   * Clears the window, updates every segment into the buffer, shows the buffer on the left, and
   * draws the live segments on the right.
   */
  public void runP18S() {
    background(0);
    if (!firstTimeP18S) {
      colorMode(RGB, 1.0f);
      pg18S = createGraphics(width/2, height, JAVA2D);
      pg18S.beginDraw();
      pg18S.colorMode(RGB, 1.0f);
      pg18S.background(0);
      pg18S.endDraw();
      firstTimeP18S = true;
    }

    pg18S.beginDraw();
    pg18S.smooth();
    for (int i = 0; i < lines18S.length; i++) {
      lines18S[i].check();
      lines18S[i].move();
      if (machine18S) {
        lines18S[i].display();
      }
    }
    pg18S.endDraw();
    image(pg18S, 0, 0);
    if (switchApps18S) {
      // Fade out, switch mode, then fade back in
      fade18S += 4*countdirection18S;
      if (countdirection18S == 1) {
        fill(0, fade18S);
        rect(0, 0, width, height);
      }
      if (countdirection18S == -1 && fadeIn18S < 1.0f) {
        fadeIn18S += 0.01568f;
      }
      if ((fade18S >= 255.0f)&&(countdirection18S == 1)) {
        countdirection18S=-1;
        fadeIn18S = 0.0f;
        if (direction18S==FORWARD18S) {
          mode18S ++;
        } else if (direction18S ==BACKWARD18S) {
          mode18S --;
        }
        if (mode18S>numberOfModes18S)mode18S = 1;
        if (mode18S<1) mode18S = numberOfModes18S;

        // Each style re-rolls the half-lengths and amt; background(0) here clears the main window,
        // not the buffer.
        if (mode18S==1) {
          background(0);
          for (int i = 0; i < lines18S.length; i++) {
            lines18S[i].size = random(10, 24);
            float amt = random(0.0001f, 0.01f);
            if (random(1) > 0.5f) amt = -amt;
            lines18S[i].amt = amt;
          }
        } else if (mode18S==2) {
          background(0);
          for (int i = 0; i < lines18S.length; i++) {
            lines18S[i].size = random(10, 30);
            lines18S[i].amt = 0.02f;
          }
        }else if (mode18S==3) {
          background(0);
          for (int i = 0; i < lines18S.length; i++) {
            lines18S[i].size = random(10, 30);
            float amt = random(0.0001f, 0.03f);
            if (random(1) > 0.5f) amt = -amt;
            lines18S[i].amt = amt;
          }
        }
      } 
      if (fade18S <= 0.0f) {
        switchApps18S = false;
        fade18S = 0.0f;
        countdirection18S=1;
        fadeIn18S = 1.0f;
      }
    }
  }

  /**
   * Segment in left-half coordinates; gray is on a 0–255 scale and is divided by 255 when filling
   * the buffer.
   */
  class Line18Split {
    float x1, y1;
    float x2, y2;
    float x, y;
    Line18Split [] others;
    int id;
    float angle;
    float speed;
    float size;
    float gray;
    int c;
    float delta = 0.025f;
    float alpha;
    float amt;

    Line18Split(float sx, float sy, float sa, Line18Split[] eIn, int i, int c) {
      amt = random(0.0001f, 0.01f);
      x = sx;
      y = sy;
      angle = sa;
      others = eIn;
      id = i;
      speed = 0.8f;
      size = random(20, 44);
      alpha = 0;
      // Every tenth segment has gray 0, which gives white quads in style 3 and black ones
      // otherwise.
      gray = pow(random(0, 1), 3)*255;
      if (id % 10 == 0) {
        gray = 0.0f;
      }
      this.c = c;

      if (random(1) > 0.5f) amt = -amt;
    }

    /**
     * Wraps against width/2 instead of width, keeping centres within the left half plus one
     * half-length.
     */
    public void move() {
      x += cos(angle) * speed;
      y += sin(angle) * speed;
      if (x - size > width/2) {
        x = -size;
        x += cos(angle) * speed;
      }
      if (x + size < 0) {
        x = width/2 + size;
        x += cos(angle) * speed;
      }
      if (y - size > height) {
        y = -size;
        y += sin(angle) * speed;
      }
      if (y + size < 0) {
        y = height + size;
        y += sin(angle) * speed;
      }
      angle += random(-0.08f, 0.08f);
      x1 = x + cos(angle) * size;
      x2 = x + cos(angle + PI) * size;
      y1 = y + sin(angle) * size;
      y2 = y + sin(angle + PI) * size;
    }

    public void check() {
      boolean over = false;
      // Check for line-on-line overlap and rotate
      for (int i = id+1; i < (others.length); i++) {
        float a1 = y2-y1;
        float b1 = x1-x2;
        float c1 = a1*x1+b1*y1;
        float a2 = others[i].y2-others[i].y1;
        float b2 = others[i].x1-others[i].x2;
        float c2 = a2*others[i].x1+b2*others[i].y1;
        float delta = a1*b2 - a2*b1;
        // Prevent no intersection
        if (delta != 0) {
          float ix = (b2*c1 - b1*c2) / delta;
          float iy = (a1*c2 - a2*c1) / delta;
          // Prevent intersection outside segment
          if (ix > min(x1, x2) && ix < max(x1, x2) && ix > min(others[i].x1, others[i].x2) && ix < max(others[i].x1, others[i].x2) && iy > min(y1, y2) && iy < max(y1, y2) && iy > min(others[i].y1, others[i].y2) && iy < max(others[i].y1, others[i].y2)) {
            over = true;
            if (alpha < 255) alpha += 0.05f;

            float tweak = 0.0f;

            float cx = (x1 + others[i].x1)/2;
            float cy = (y1 + others[i].y1)/2;
            float cc1 =  (1.0f - this.delta) * x1 + this.delta * cx;
            float cc2 =  (1.0f - this.delta) * others[i].x1 + this.delta * cx;
            float cd1 =  (1.0f - this.delta) * y1 + this.delta * cy;
            float cd2 =  (1.0f - this.delta) * others[i].y1 + this.delta * cy;
            angle = atan2(cd1 - y, cc1 - x) + tweak;
            others[i].angle = atan2(cd2 - others[i].y, cc2 - others[i].x) + tweak;

            if (!machine18S) {
              noStroke();
              if (mode18S==3)pg18S.fill((255-gray)/255f, alpha*fadeIn18S/255.0f);
              else pg18S.fill(gray/255f, alpha*fadeIn18S/255.0f);
            }else{
              noStroke();
              fill(1, 0.8f); 
            }
            // Draw the quad into the offscreen half
            pg18S.noStroke();
            // Style 3 inverts the gray; opacity is alpha scaled by fadeIn18S, then divided by 255.
            if (mode18S==3)pg18S.fill((255-gray)/255f, alpha*fadeIn18S/255.0f);
            else pg18S.fill(gray/255f, alpha*fadeIn18S/255.0f);
            pg18S.quad(x1, y1, x2, y2, others[i].x1, others[i].y1, others[i].x2, others[i].y2);
          }
        }
      }
      if (!over) {
        if (alpha > 0) {
          alpha = 10;
        }
      }
      noStroke();
      fill(gray, alpha);
    }

    /**
     * Shifted by width/2 so the live segments appear on the right half beside their buffered
     * quads.
     */
    public void display() {
      stroke(0.6f);
      line(width/2+x1, y1, width/2+x2, y2);
    }
  }

  /**
   * Runs the particle field so that its state is ready when mode 0 begins, then hides it: the
   * opaque black rectangle covers everything drawn before it, leaving only the lecture text.
   */
  public void runAutoLecture() {
    runN();
    stroke(1);
    line(0, 0, width, height);
    line(width, 0, 0, height);
    noStroke();
    fill(0);
    rect(0, 0, width, height);
    fill(1);
    textFont(fontLarge);
    // Text wraps inside a box 100 px in from the left and 200 px from the top.
    text(autoLectureText, 100, 200, width-200, height-100);
  }

  /**
   * Mode 0 shows the same particle field, now visible and drawn in HSB.
   */
  public void runStart() {
    runN();
  }

  /**
   * Large card; it switches to RGB, which the following modes inherit.
   */
  public void middleText(String t) {
    colorMode(RGB, 1.0f);
    background(0);
    fill(1);
    textFont(fontHuge);
    text(t, width*0.15f, height/2-80, width*0.8f, height/2);
  }

  /**
   * Description page in the large font, boxed from a quarter of the way down the window.
   */
  public void topText(String t) {
    background(0);
    fill(1);
    textFont(fontLarge);
    text(t, width*0.15f, height*0.25f, width*0.7f, height*0.75f);
  }

  public void topTextSmall(String t) {
    background(0);
    fill(1);
    textFont(fontSmall);
    text(t, width*0.15f, height*0.25f, width*0.7f, height/2);
  }

  public void middleTextSmall(String t) {
    background(0);
    textFont(fontLarge);
    text(t, width*0.15f, height/2-80, width*0.7f, height/2);
  }
  
  
  public void runF1() {
    middleText(F1);
  }

  String autoLectureText = "This is a fifteen minute self-running lecture without a pause button. It was originally read aloud during the Map Marathon at the Royal Geographical Society on 17 October 2010. The event was sponsored by the Example Gallery and curated by Jordan Sample. Please turn on your sound and get comfortable. I apologize in advance for the imprudent robot voice. Press your space bar to start.";


  /**
   * Description shown in mode 39.
   */
  String P18 = "A rectangular surface filled with instances of Element 5, each " + 
    "with a different size and gray value. Draw a quadrilateral connecting the " + 
    "endpoints of each pair of Elements that are touching. Increase the opacity " + 
    "of the quadrilateral while the Elements are touching and decrease while " + 
    "they are not.";

  String P17 = "A rectangular surface filled with instances of Element 5, each " + 
    "with a different size and gray value. Draw a transparent circle at the " +
    "midpoint of each Element. Increase a circle\u2019s size and opacity while its " + 
    "Element is touching another Element and decrease while it is not.";

  String P16 = "A rectangular surface filled with instances of Element 3, each " + 
    "with a different size and gray value. Draw a tiny, transparent circle at " + 
    "the midpoint of each Element. Increase a circle\u2019s size and opacity " + 
    "while its Element is touching another Element and decrease while it is not.";

  String P15 = "A rectangular surface filled with instances of Element 3, each " + 
    "with a different size and gray value. Draw a small, transparent circle at " + 
    "the midpoint of each Element. Increase the circle\u2019s opacity while its Element " + 
    "is touching another Element and decrease while it is not.";

  String P13 = "Bisect a rectangular surface and define the dividing " + 
    "line as the origin for a large group of Element 1. When each Element " + 
    "moves beyond the surface, move its position back to the origin. Draw a line " + 
    "from the centers of Elements that are touching. Set the value of the shortest " + 
    "possible line to black and the longest to white, with varying grays representing values " + 
    "in between.";

  /**
   * Description shown in mode 32.
   */
  String P10 = "Position a circle at the center of a rectangular surface. Set the center of " +
    "the circle as the origin for a large group of Element 1. When an Element moves beyond the " +
    "edge of its circle, return to the origin. Draw a line from the centers of Elements that are " +
    "touching. Set the value of the shortest possible line to black and the longest to white, " +
  "with varying grays representing values in between.";

  String P06 = "Position three large circles on a rectangular surface. Set the center of each " +
    "circle as the origin for a large group of Element 1. When an Element moves beyond the " +
    "edge of its circle, return to the origin. Draw a line from the centers of Elements that are " +
    "touching. Set the value of the shortest possible line to black and the longest to white, " +
  "with varying grays representing values in between.";

  String P05 = "A rectangular surface filled with varying sizes of Element 1. " + 
    "Draw the perimeter of each Element as a black line and the center " + 
    "as a white dot. Draw a gray line from the centers of Elements that " + 
    "are touching.";

  /**
   * Description shown in mode 23.
   */
  String P04 = "A rectangular surface filled with varying sizes of " + 
    "Element 1. Draw a line from the centers of Elements that are touching. " + 
    "Set the value of the shortest possible line to black and the longest " + 
    "to white, with varying grays representing values in between.";

  /**
   * Element recipes listed in mode 21; E01 is also the card for mode 7.
   */
  String E01 = "E1: F1 + B1 + B2 + B3 + B4";

  String E02 = "E2: F1 + B1 + B5";
  String E03 = "E3: F2 + B1 + B3 + B5";
  String E04 = "E4: F1 + B1 + B2 + B3";
  String E05 = "E5: F2 + B1 + B5 + B6 + B7";

  /**
   * Card for mode 6.
   */
  String Element01 = "Element 1: \nForm 1 + Behavior 1 + Behavior 2 +\nBehavior 3 + Behavior 4";

  /**
   * Form and behaviour names for the cards and the mode 21 summary; the W variants below add line
   * breaks for the description pages.
   */
  String F1 = "Circle";
  String F2 = "Line";

  String B1 = "Move in a straight line";
  String B2 = "Constrain to surface ";
  String B3 = "Change direction while touching another Element";
  String B4 = "Move away from an overlapping Element";
  String B5 = "Enter from the opposite edge after moving off the surface";
  String B6 = "Orient toward the direction of an Element that is touching";
  String B7 = "Deviate from the current direction";

  String F1W = "Circle";
  String F2W = "Line";
  String B1W = "Move in a straight line";
  String B2W = "Constrain to surface ";
  String B3W = "Change direction while touching\n    another Element";
  String B4W = "Move away from an overlapping Element";
  String B5W = "Enter from the opposite edge after\n    moving off the surface";
  String B6W = "Orient toward the direction of an\n    Element that is touching";
  String B7W = "Deviate from the current direction";


  /**
   * Description page for mode 14; the two below serve modes 15 and 19.
   */
  String E01_Long = "Element 1\n\n" + "F1: " + F1W + "\n" + 
    "B1: " + B1W + "\n" +
    "B2: " + B2W + "\n" +
    "B3: " + B3W + "\n" +
    "B4: " + B4W;

  String E03_Long = "Element 3\n\n" + "F2: " + F2W + "\n" + 
    "B1: " + B1W + "\n" + 
    "B3: " + B3W + "\n" +
    "B5: " + B5W;

  String E05_Long = "Element 5\n\n" + "F2: " + F2W + "\n" + 
    "B1: " + B1W + "\n" + 
    "B5: " + B5W + "\n" +  
    "B6: " + B6W + "\n" +  
    "B7: " + B7W;

  /**
   * Title text in the top bar; CEB is drawn after it.
   */
  String PC = "Process Compendium 2004\u20142010";

  String CEB = "A.B. SAMPLE";

  /**
   * Launches full screen on black with the stop button hidden.
   */
  public static void main(String[] args) {
    PApplet.main(new String[] { "--present", "--bgcolor=#000000", "--hide-stop", "PCompile_02_Speak" });
  }
}
