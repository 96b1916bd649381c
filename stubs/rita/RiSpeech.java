// Stand-in for RiTa's RiSpeech: only what the sketch calls. It speaks through Debian's espeak-ng.
package rita;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RiSpeech {
  public RiSpeech(Object parent) {
  }

  /** Starts espeak-ng on the text and returns at once, while it speaks. */
  public void speak(RiString s) {
    try {
      Process p = new ProcessBuilder("espeak-ng", "--stdin").inheritIO()
          .redirectInput(ProcessBuilder.Redirect.PIPE).start();
      try (OutputStream in = p.getOutputStream()) {
        in.write(s.text().getBytes(StandardCharsets.UTF_8));
      }
    } catch (IOException e) {
      System.err.println("RiSpeech: cannot start espeak-ng: " + e.getMessage());
    }
  }
}
