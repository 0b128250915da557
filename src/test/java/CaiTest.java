/*
 * Exercises the keypad applet and the two answer boxes on a fresh CaiPage, built with FontSize
 * "12", by sending synthetic key, focus and action events and then reading each box's answer
 * string or its painted pixels. Every helper that touches a component runs on the AWT event thread
 * through onEventThread, and then settles, so that focus changes caused by a dispatch have
 * finished before the test asserts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the applets on the courseware page stand-in, as the pupil and the page script do. */
@SuppressWarnings("removal")
class CaiTest {
  CaiPage page;
  kfunc2 keypad;
  keyinb2 box1, box2;

  @BeforeEach
  void open() throws Exception {
    EventQueue.invokeAndWait(() -> page = new CaiPage("12"));
    keypad = (kfunc2) page.getApplet("aplt_1");
    box1 = (keyinb2) page.getApplet("box1");
    box2 = (keyinb2) page.getApplet("box2");
    // Waits at most 100 rounds of 20 ms for the frame to gain focus, and goes on even if it never
    // does.
    for (int i = 0; i < 100 && !page.isFocused(); i++) Thread.sleep(20);
    settle();
  }

  @AfterEach
  void close() throws Exception {
    EventQueue.invokeAndWait(page::dispose);
  }

  // Real focus events follow requestFocus and nextFocus on the event thread; wait them out.
  void settle() throws Exception {
    // Each empty invokeAndWait lets the queued events run, and the sleep before it lets follow-up
    // focus events be queued first.
    for (int i = 0; i < 5; i++) {
      Thread.sleep(20);
      EventQueue.invokeAndWait(() -> {});
    }
  }

  void onEventThread(Runnable r) throws Exception {
    EventQueue.invokeAndWait(r);
    settle();
  }

  void keys(keyinb2 box, int... codes) throws Exception {
    onEventThread(() -> {
      for (int code : codes) {
        // Only digits carry a character, so arrow and backspace keys can be told apart only by key
        // code. Only KEY_PRESSED is sent, with no KEY_TYPED.
        char c = code >= '0' && code <= '9' ? (char) code : KeyEvent.CHAR_UNDEFINED;
        box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_PRESSED, 0, 0, code, c));
      }
    });
  }

  void focus(keyinb2 box) throws Exception {
    onEventThread(() -> box.dispatchEvent(new FocusEvent(box, FocusEvent.FOCUS_GAINED)));
  }

  void press(String label) throws Exception {
    // Assumes the keypad's first child is a panel holding only Buttons; anything else fails the
    // cast.
    Container panel = (Container) keypad.getComponent(0);
    for (Component c : panel.getComponents()) {
      Button b = (Button) c;
      // Every button with this label fires, and an unknown label does nothing.
      if (b.getLabel().equals(label))
        onEventThread(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
    }
  }

  @Test
  void keyboardEntersMixedNumberUntilAnswerIsRead() throws Exception {
    // The backspace removes the '9', so the answer expected is 2, then the '|' token, 4, the '_'
    // token, then 3.
    keys(box1, '2', KeyEvent.VK_DOWN, '4', KeyEvent.VK_UP, '3', '9', KeyEvent.VK_BACK_SPACE);
    assertEquals("2|4_3", box1.getCaiAnswer());
    // Once the answer has been read, the '5' is expected to be ignored until the page reopens
    // input.
    keys(box1, '5');
    assertEquals("2|4_3", box1.getCaiAnswer());

    // The box holds 32 tokens and drops the rest.
    onEventThread(() -> page.permit(0));
    // Forty presses against a 32-token limit, so eight should be lost.
    int[] ones = new int[40];
    Arrays.fill(ones, '1');
    keys(box2, ones);
    assertEquals("1".repeat(32), box2.getCaiAnswer());
  }

  @Test
  void keypadSendsTokenToLastFocusedBox() throws Exception {
    focus(box1);
    press("と");
    focus(box2);
    press("分の");
    assertEquals("|", box1.getCaiAnswer());
    assertEquals("_", box2.getCaiAnswer());
  }

  @Test
  void keypadLabelsUseFontSizeParameter() {
    for (Component b : ((Container) keypad.getComponent(0)).getComponents())
      assertEquals(16, b.getFont().getSize());
  }

  // Longest run of black pixels in the row where keyinb2 draws a fraction bar, inside the frame.
  int barRun(keyinb2 box) throws Exception {
    int w = box.getWidth(), h = box.getHeight();
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    EventQueue.invokeAndWait(() -> box.paint(img.getGraphics()));
    int run = 0, longest = 0;
    for (int x = 1; x < w - 1; x++) {
      // Masks off the top byte, so only pure black extends the run, and any other pixel resets it
      // to zero.
      run = (img.getRGB(x, h / 2 + 1) & 0xffffff) == 0 ? run + 1 : 0;
      longest = Math.max(longest, run);
    }
    return longest;
  }

  @Test
  void fractionIsDrawnOverABar() throws Exception {
    keys(box1, '4', KeyEvent.VK_UP, '3');
    keys(box2, '1', '2');
    assertTrue(barRun(box1) >= 12, "fraction bar");
    assertTrue(barRun(box2) < 6, "no bar under a whole number");
  }

  @Test
  void openingInputEmptiesTheBox() throws Exception {
    keys(box1, '5');
    onEventThread(() -> page.permit(0));
    assertEquals("", box1.getCaiAnswer());
  }
}
