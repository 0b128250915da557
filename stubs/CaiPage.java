/*
 * Stand-in for the courseware page in a Java-enabled browser and its script; not part of the
 * product. It is the page's AppletContext and each applet's AppletStub, places and starts the
 * applets like a browser, and makes the page script's calls.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("removal")
public class CaiPage extends Frame implements AppletContext, AppletStub {
  final String fontSize;
  final Map<String, Applet> applets = new LinkedHashMap<>();

  public static void main(String[] args) {
    // On the event thread, so that no paint reaches a box before its init has made its buffer.
    EventQueue.invokeLater(() -> new CaiPage(args.length > 0 ? args[0] : null));
  }

  public CaiPage(String fontSize) {
    super("CAI");
    this.fontSize = fontSize;
    setLayout(new FlowLayout());
    place("aplt_1", new kfunc2(), 300, 80);
    place("box1", new keyinb2(), 200, 100);
    place("box2", new keyinb2(), 200, 100);
    Button mark = new Button("採点");
    mark.addActionListener(e -> mark());
    add(mark);
    Button retry = new Button("やり直し");
    retry.addActionListener(e -> permit(0));
    add(retry);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    pack();
    setVisible(true);
    for (Applet a : applets.values()) {
      a.init();
      a.start();
    }
    permit(0);
  }

  void place(String name, Applet a, int width, int height) {
    a.setStub(this);
    a.setPreferredSize(new Dimension(width, height));
    applets.put(name, a);
    add(a);
  }

  // The page script: opens input (0) or closes it for marking (1) on every applet.
  void permit(int x) {
    for (Applet a : applets.values()) {
      if (a instanceof kfunc2) ((kfunc2) a).setCaiPermission(x);
      else ((keyinb2) a).setCaiPermission(x);
    }
  }

  void mark() {
    applets.forEach((name, a) -> {
      if (a instanceof keyinb2) System.out.println(name + ": " + ((keyinb2) a).getCaiAnswer());
    });
    permit(1);
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return null; }
  public URL getCodeBase() { return null; }
  public String getParameter(String name) { return "FontSize".equals(name) ? fontSize : null; }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  // AppletContext
  public Applet getApplet(String name) { return applets.get(name); }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(applets.values()); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return null; }
  public void showDocument(URL url) {}
  public void showDocument(URL url, String target) {}
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
