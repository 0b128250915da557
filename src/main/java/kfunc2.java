/*
 * An applet with three buttons that send fraction tokens to keyinb2 input boxes on the same page:
 * と sends "|", 分の sends "_" and . sends ".". init reads the FontSize parameter before building the
 * buttons in that size. rcvIdnum hands out increasing numbers, which a box requests when it gains
 * focus. sndMsg2 offers each token together with the latest number to every keyinb2.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

public class kfunc2 extends Applet {
  Applet ap = null;
  keyinb2 keyInb;
  /**
   * The last number handed out, and the value sndMsg2 sends with each token; it is 0 until
   * rcvIdnum is first called.
   */
  int idnum = 0;
  int FontSize;
  private Panel panel1;
  private Button button00;
  private Button button_P;
  private Button button_D;

  //Construct the applet
  public kfunc2() {
  }
  //Initialize the applet
  public void init() {
    setCaiPermission(0);
    initComponents();
  }

  private void initComponents() {
    panel1 = new Panel();
    button00 = new Button();
    button_P = new Button();
    button_D = new Button();
    this.setLayout(new GridBagLayout());
    this.setBackground(Color.lightGray);
    // With one row set, GridLayout derives the column count from the number of components, so the
    // three buttons sit side by side and the FontSize argument has no effect.
    panel1.setLayout(new GridLayout(1, FontSize));
    panel1.setFont(new Font("Dialog", Font.PLAIN, FontSize));
    panel1.setBackground(Color.lightGray);
    panel1.setForeground(Color.black);

    // Fonts use FontSize as setCaiPermission(0) computed it in init.
    button_P.setFont(new Font("Dialog", Font.PLAIN, FontSize));
    button_P.setLabel("と");
    button_P.setName("button_P");
    button_P.setBackground(Color.lightGray);
    button_P.setForeground(Color.black);
    button_P.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_PActionPerformed(e);
      }
    });
    panel1.add(button_P);

    button00.setFont(new Font("Dialog", Font.PLAIN, FontSize));
    button00.setLabel("分の");
    button00.setName("button00");
    button00.setBackground(Color.lightGray);
    button00.setForeground(Color.black);
    button00.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button00ActionPerformed(e);
      }
    });
    panel1.add(button00);

    button_D.setFont(new Font("Dialog", Font.PLAIN, FontSize));
    button_D.setLabel(".");
    button_D.setName("button_D");
    button_D.setBackground(Color.lightGray);
    button_D.setForeground(Color.black);
    button_D.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_DActionPerformed(e);
      }
    });
    panel1.add(button_D);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.fill = GridBagConstraints.BOTH;
    // The single panel fills the applet with a 5-pixel margin on three sides and 10 at the bottom;
    // nonzero weights let it take any extra space.
    constraints.insets = new Insets(5, 5, 10, 5);
    constraints.weightx = 5;
    constraints.weighty = 6;
    this.add(panel1, constraints);
  }

  private void button00ActionPerformed(ActionEvent e) {
    // These buttons send the same markers as keyinb2's F12/Up and F11/Down keys and its '.' key.
    sndMsg2("_");
  }

  private void button_PActionPerformed(ActionEvent e) {
    sndMsg2("|");
  }

  private void button_DActionPerformed(ActionEvent e) {
    sndMsg2(".");
  }

  //Applet番号の取得
  public int rcvIdnum(){
    // Pre-increment: the first caller gets 1, and the stored value always equals the number handed
    // out last.
    return ++idnum;
  }

  //演算子の送信
  public void sndMsg2(String msg){
    // Non-keyinb2 applets fail the cast and are skipped. Every keyinb2 is offered the token and
    // stores it only if its idnum equals this counter.
    Enumeration en;
    en = getAppletContext().getApplets();
    Applet ap;
    if(en != null){
      while(en.hasMoreElements()){
        // Every applet on the page is visited, this one included.
        ap = (Applet)en.nextElement();
        try{
          keyinb2 box = (keyinb2)ap;
          box.sndMsg(idnum, msg);
        }catch(Exception e){
        }
      }
    }
  }

  public void setCaiPermission(int x){
    // 答えを入力できる許可がでたとき(0)
    if (x == 0) {
      String s;
      s = this.getParameter("FontSize");
      if ( s != null) {
        FontSize = Integer.parseInt(s);
        // Example: 12 becomes 12*96/72 = 16; without the parameter, 21 is used unscaled.
        FontSize = FontSize * 96/72;
      } else {
        FontSize = 21;
      }
    }
  }

  // CAIからの返答
  public void setCaiValue(int n, String S){}
}
