import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BeautyMJ
  extends MIDlet
{
  private Display disp = Display.getDisplay(this);
  
  /*<-----START----->*/
  public void startApp()
  {
    // A new canvas is built on every start, so a resume after pause also begins on a fresh canvas.
    disp.setCurrent(new GameCanvas(this));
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
