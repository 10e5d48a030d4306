import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BeautyMJ
  extends MIDlet
{
  private Display disp = Display.getDisplay(this);
  GameCanvas canvas;
  
  /*<-----START----->*/
  public void startApp()
  {
    // The canvas is built on the first start only, so a resume after pause goes on with the same game.
    if (canvas == null) {
      canvas = new GameCanvas(this);
    }
    disp.setCurrent(canvas);
  }
  
  /*<-----PAUSE----->*/
  public void pauseApp() {}
  
  /*<-----~EXIT----->*/
  public void destroyApp(boolean unconditional)
  {
    disp.setCurrent(null);
    notifyDestroyed();
  }
}
