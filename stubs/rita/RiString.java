// Stand-in for RiTa's RiString: only what the sketch calls. It keeps the text to be spoken.
package rita;

public class RiString {
  private final String text;

  public RiString(Object parent, String text) {
    this.text = text;
  }

  public String text() {
    return text;
  }
}
