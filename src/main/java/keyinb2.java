/*
 * An applet input box that collects answer tokens (digits, '.', '+', '-', a "|" marker and a "_"
 * marker) from key presses or sndMsg calls. It redraws them about every 100 ms into an off-screen
 * image as full-width characters, laid out as a fraction with an optional whole part.
 * setCaiPermission(0) must run first: it clears the tokens, enables input and sets the font
 * metrics that paint relies on. A nonzero value or a getCaiAnswer call disables input again, and
 * getCaiAnswer returns the tokens joined into one string. On focus gain the box takes a number
 * from a companion kfunc2 applet, and sndMsg accepts a token only when its number argument
 * matches.
 */
import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

public class keyinb2 extends Applet implements Runnable {

  boolean isStandalone = false;
  /**
   * Number of valid tokens at the front of strMsg; entries past it are ignored, which is how
   * delMsg deletes.
   */
  int   nCount;
  int   mode;
  /**
   * Token buffer of one-character strings with room for 32; addMsg and sndMsg add nothing once it
   * is full.
   */
  String strMsg[] = new String[32];
  String answer;
  /**
   * FontSize and the metrics below stay zero until setCaiPermission(0) fills them; paint places
   * every glyph, the bar and the cursor from them.
   */
  int FontSize;
  int charWidth, HalfSize, PadD, smashFont;

  //実重連動
  Applet ap = null;
  /**
   * Companion applet located by Idnum; it supplies this box's id number.
   */
  kfunc2 kFunc;
  /**
   * Number received on the last focus gain; sndMsg stores a token only when its first argument
   * equals it.
   */
  int idnum = 0;

  //CAI制御用
  boolean ansflag = false;

  // 入力表現！
  boolean active = false; // このObjectがアクティブ状態かを調べる
  /**
   * Counts paints while active with input allowed; the cursor shows for counts 1 to 6 of every
   * 15-paint cycle.
   */
  int blinkCount = 0;

  //Graphic処理用変数
  Dimension d;
  volatile Thread kicker = null;
  /**
   * Off-screen image sized once at init; paint draws everything here, then copies it to the screen
   * with a single drawImage.
   */
  Image offs;
  Graphics grf;

  //Construct the applet
  public keyinb2() {
  }
  //Initialize the applet
  public void init() {
    try {
      // Exceptions from setup are discarded, so init always returns normally.
      jbInit();
    }
    catch(Exception e) {
    }
  }
  //Component initialization
  private void jbInit() throws Exception{
    //Applet初期化
    d = getSize(); //Appletの画面サイズを獲得

    //Buffereg Graphicを作成。これのイメージに描いて、後で表示させる。
    offs = createImage(d.width, d.height);
    grf = offs.getGraphics();

    //入力表示を初期化
    for(int i = 0; i < strMsg.length;i++) strMsg[i] = "";


    // These masks make AWT deliver key and focus events to processKeyEvent and processFocusEvent
    // without any listeners being registered.
    enableEvents(AWTEvent.KEY_EVENT_MASK); //?押されたことを認識させる
    enableEvents(AWTEvent.FOCUS_EVENT_MASK); //?このアプレットにフォーカスを集中させる
    requestFocus();

    nCount = 0;
    mode = 0;
  }
  //Repaint loop
  public void run(){
    // Priority 2 is below the normal 5, so this redraw thread yields to others.
    Thread.currentThread().setPriority(2);
    // stop() clears kicker and start() may replace it; either ends this loop after the current sleep.
    while(kicker == Thread.currentThread()){
      repaint();
      try {
        // About ten repaints a second; this pace also drives the cursor blink count.
        kicker.sleep(100);
      }
      catch (InterruptedException e) {}
    }
  }
  //Start the applet
  public void start(){
    // Only one redraw thread runs at a time; calling start again while one is alive does nothing.
    if(kicker == null) {
      kicker = new Thread(this);
      kicker.start();
    }
  }
  //Stop the applet
  public void stop(){
    if(kicker != null) {
      kicker = null;
    }
  }
  //Destroy the applet
  public void destroy(){
  }
  //Get Applet information
  public String getAppletInfo(){
    return "Applet Information";
  }
  //Get Parameter Info
  public String[][] getParameterInfo(){
    return null;
  }
  //Paint the applet
  public void update(Graphics g) {
    // Calling paint directly skips the default background clear, since paint refills the whole
    // buffer itself.
    paint(g);
  }

  public void paint(Graphics g){
    // First pass: DivBar becomes the token count before the first "|", and EndPosi the count from
    // there up to the first "_" (the group drawn under the bar). The loop stops at "_".
    int StartPosi=0;
    int EndPosi=0;
    int DivBar=0;
    boolean isDivBar=false;
    boolean isSpecial=false;
    boolean is_ika=false;

    grf.setColor(Color.white); //使うバッファグラフィックに白で塗る
    grf.fillRect(0,0,d.width,d.height); //使うバッファグラフィックの全部に白で塗る

    //枠を書く
    grf.setColor(Color.black);
    grf.drawRect(0,0,d.width-1,d.height-1);

    int Y = (d.height / 2) + FontSize;

    Font fontF = new Font("Dialog",Font.PLAIN,FontSize);
    grf.setFont(fontF);
    grf.setColor(Color.black);

    for (int i = 0; i < nCount; i++) {
      if (strMsg[i].substring(0,1) == "_") {
        isSpecial = true;
        break;
      } else if (strMsg[i].substring(0,1) == "|" && isSpecial == false) {
        DivBar = DivBar + EndPosi;
        StartPosi = 0; //"|"より前の文字分ずらす
        EndPosi = 0;   //先頭を座標0とし、文章の長さを数える
        isDivBar = true;
        isSpecial = true;
      } else {
        StartPosi++;
        EndPosi++;
      }
    }

    // StartPosi becomes the count of tokens after "_". Example: tokens 3 _ 4 give EndPosi 1 and
    // StartPosi 3-1-1 = 1.
    if (isSpecial == true) {
      if (isDivBar == true) {
        StartPosi = (nCount - EndPosi - 1) - (DivBar) - 1;
        Y = (d.height / 2) + PadD;
      } else {
        StartPosi = nCount - EndPosi - 1;
        Y = (d.height / 2) + FontSize;
      }
    } else {
      StartPosi = 0; Y = (d.height / 2) + PadD;
    }
    // With a "|", drawing starts at the left pad so the whole part comes first; otherwise X is
    // recomputed next.
    int X = PadD - smashFont;

    if (isDivBar == false){
      // A lower group is centred under a longer upper group by half the width difference. Example
      // with defaults (charWidth 15, HalfSize 10): tokens 5 _ 1 2 give StartPosi 2 and EndPosi 1,
      // so X = 15/2 + 10 = 17.
      if (StartPosi > EndPosi) X = ((StartPosi - EndPosi) * charWidth) / 2 + HalfSize;
      else X = HalfSize;
    }

    for (int i = 0; i < nCount; i++) {
      // At the first "|" the pen jumps past the whole part and drops below the bar; any later "|"
      // is drawn as と.
      if (strMsg[i] == "|") {
        if (isDivBar == true) {
          if (isSpecial == true) {
            if (StartPosi > EndPosi) X = HalfSize + (DivBar) * charWidth + ((StartPosi - EndPosi) * charWidth) / 2;
            else X = HalfSize + (DivBar) * charWidth;
            Y = (d.height / 2) + FontSize;
          }//end if
          isDivBar = false;

        } else {
          grf.drawString("と", X, Y); X += (FontSize  * 90) /100;
        }
      } else if (strMsg[i] == "_") {
         // At the first "_" the pen returns to the left of the fraction and rises above the bar
         // for the upper group, shifting right when the lower group is longer; later "_" tokens
         // are drawn as 分の.
         if(is_ika == false){
          if (StartPosi > EndPosi) X = HalfSize + (DivBar) * charWidth;
          else X = HalfSize + (DivBar) * charWidth + ((EndPosi - StartPosi) * charWidth) / 2;
          Y = (d.height / 2) - smashFont;
          is_ika = true;
        } else {grf.drawString("分", X, Y); grf.drawString("の", X + (FontSize - smashFont), Y); X += FontSize * 2 - smashFont;}

      } else if (strMsg[i].substring(0,1) == "0") {
        grf.drawString("０", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "1") {
        grf.drawString("１", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "2") {
        grf.drawString("２", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "3") {
        grf.drawString("３", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "4"){
        grf.drawString("４", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "5") {
        grf.drawString("５", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "6") {
        grf.drawString("６", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "7") {
        grf.drawString("７", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "8") {
        grf.drawString("８", X, Y); X += charWidth ;
      } else if (strMsg[i].substring(0,1) == "9") {
        grf.drawString("９", X, Y);  X += charWidth ;
      } else if (strMsg[i].substring(0,1) == ".") {
        grf.drawString("．", X, Y); X += charWidth;
      } else if (strMsg[i].substring(0,1) == "+") {
        grf.drawString("＋", X, Y); X += charWidth;
      } else if (strMsg[i].substring(0,1) == "-") {
        grf.drawString("－", X, Y); X += charWidth;
      }
    }
    // The bar spans the lower group, or one charWidth if that group is empty; when the upper group
    // is longer it reaches the pen end plus FontSize/7. In the 5 _ 1 2 example it runs from 6 to
    // 40 + 3 = 43.
    if (isDivBar == true || isSpecial == true){
      int E;
      if (EndPosi == 0) E = PadD - smashFont + (DivBar * charWidth) + (charWidth);
      else E = PadD - smashFont + (DivBar * charWidth) + (EndPosi * charWidth);
      if (StartPosi > EndPosi) E = X;
      grf.drawLine(PadD - smashFont + (DivBar * charWidth),d.height / 2 + 1,E + (FontSize / 7),d.height / 2 + 1);
    }


   // 点滅カーソル
   if (active == true && ansflag == true) {           // このオブジェクトがアクティブ状態の時は、
      blinkCount++;
      if (blinkCount < 7) {                         // パルス幅分だけ表示
         // The cursor is a vertical line just left of the pen, 2*PadD tall, ending one pixel above
         // the baseline.
         grf.drawLine(X-1,Y-1,X-1,Y-(PadD+PadD));
      }
      if (blinkCount > 14) blinkCount = 0;
   }

	//Buffered Graphic に描いたイメージを表示させる
    g.drawImage(offs,0,0,this);
  }

  // アプレット内のフォーカスが変わった事を受け取る
  public void processFocusEvent(FocusEvent e) {
    switch (e.getID()) {
      case FocusEvent.FOCUS_GAINED:
        active = true;
        // Each focus gain draws a fresh number, so the most recently focused box holds the
        // companion's current counter.
        idnum = Idnum(); //---- アプレットのID管理追加 ----
        repaint();
        break;
      case FocusEvent.FOCUS_LOST:
        active = false;
        repaint();
        break;
    }
    super.processFocusEvent(e);
  }

  //キーが押されたことを受け取る
  public void processKeyEvent(KeyEvent e) {
    // 入力が許可されていなかったら親クラスに戻す
    if (ansflag == false) {
        // With input off, every key event goes straight to the superclass.
        super.processKeyEvent(e);
    } else {

    int keyCode = e.getKeyCode(); //どのキーが押されたか?ASCIIコード:KeyEventを代入
    char KeyChar = e.getKeyChar();

  // キーが押された?
    if (e.getID() == KeyEvent.KEY_PRESSED) {
      if (keyCode == KeyEvent.VK_BACK_SPACE) {
// <-←これが BackSpace キー
        delMsg("");
      }else if (keyCode == KeyEvent.VK_ENTER) {
// <-←これが Enter キー
        nextFocus();
        // Enter and Tab move focus onward and are also passed to the superclass.
        super.processKeyEvent(e);
      } else if (keyCode == KeyEvent.VK_TAB) {
        nextFocus();
        // forward tab is pressed
        super.processKeyEvent(e);
      } else if (keyCode == KeyEvent.VK_F12) {
        // F12 and Up add the "_" marker, F11 and Down add "|"; Backspace and Left remove the last
        // token.
        addMsg("_");
      } else if (keyCode == KeyEvent.VK_F11) {
        addMsg("|");
      } else if (keyCode == KeyEvent.VK_LEFT) {
        delMsg("");
      } else if (keyCode == KeyEvent.VK_UP) {
        addMsg("_");
      } else if (keyCode == KeyEvent.VK_DOWN) {
        addMsg("|");
      } else if (KeyChar > '/' && KeyChar < 'H') {
        if (KeyChar=='0') addMsg("0");
        else if (KeyChar=='1') addMsg("1");
        else if (KeyChar=='2') addMsg("2");
        else if (KeyChar=='3') addMsg("3");
        else if (KeyChar=='4') addMsg("4");
        else if (KeyChar=='5') addMsg("5");
        else if (KeyChar=='6') addMsg("6");
        else if (KeyChar=='7') addMsg("7");
        else if (KeyChar=='8') addMsg("8");
        else if (KeyChar=='9') addMsg("9");
      } else if (KeyChar == '+') {
        addMsg("+");

      } else if (KeyChar == '-') {
        addMsg("-");
      } else if (KeyChar == '.') {
        addMsg(".");
      }
    }
  }
}
  //---- アプレットのID管理追加 ----
  //番号取得
  public int Idnum(){
    // Looks up the companion under either of two applet names and caches it in ap; while neither
    // is found, 0 is returned and the lookup is retried on the next call.
    int id = 0;
    if(ap == null){
      ap = getAppletContext().getApplet("aplt_1");
      if(ap == null)
        ap = getAppletContext().getApplet("m_11_2");
      if(ap != null)
        kFunc = (kfunc2)ap;
    }
    if(ap != null)
      id = kFunc.rcvIdnum();
    return id;
  }
  //---- アプレットのID管理追加 ----

  //受け取ったmsgを記録する
  public void sndMsg(int n, String msg){
    if(idnum == n && ansflag == true){
      // Tokens are taken only while input is permitted, as keys are. Tokens past 32 are dropped,
      // but focus and repaint still happen.
      if (nCount < strMsg.length) strMsg[nCount++] = msg;
      requestFocus();
      repaint();
    }
  }

  // 文字列の記録
  public void addMsg(String S) { if (nCount < strMsg.length) strMsg[nCount++] = S; }

  // 文字列の削除
  public void delMsg(String S) { if(nCount>0) nCount--; }

  // ここで初期化
  public void setCaiPermission(int x){
    // 答えを入力できる許可がでたとき(0)
    if (x==0) {
      // Clearing the count and buffer starts a fresh answer each time permission is granted.
      nCount = 0;
      for(int i = 0; i < strMsg.length; i++) strMsg[i] = "";
      ansflag = true;

      String s;
      s = this.getParameter("FontSize");
      if ( s != null) {
        // Example: a parameter of 12 gives 12*96/72 = 16, then charWidth 12, HalfSize 8, PadD 6
        // and smashFont 1. The defaults follow the same formulas applied to 21. A non-numeric
        // parameter makes parseInt throw.
        FontSize = Integer.parseInt(s) * 96/72;
        charWidth = FontSize * 75/100;
        HalfSize = FontSize / 2;
        PadD = FontSize * 2/5;
        smashFont = FontSize/10;
      } else {
        FontSize = 21;
        charWidth = 15;
        HalfSize = 10;
        PadD = 8;
        smashFont = 2;
      }
      this.requestFocus();
      repaint();

    // 採点の許可がでたとき(1)
    }else{
      // Any other value ends input, hands focus onward and repaints without the cursor.
      ansflag = false;
      nextFocus();
      repaint();
    }
  }

  // 記録した文字列を返す
  public String getCaiAnswer() {
    // Reading the answer also ends input.
    ansflag = false;
    nextFocus();

    answer = "";
    for (int i = 0; i < nCount; i++) {
      // Tokens are single characters, so the answer lists them in entry order, e.g. "3_4" for
      // tokens 3, _, 4.
      answer = answer + strMsg[i].substring(0,1);
    }
    return answer;
  }

  /**
   * Accepts a value and does nothing with it.
   */
  public void setCaiValue(int n, String S){
  }
}
