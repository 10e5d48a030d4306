/*
 * Repaints the whole screen area of the given canvas every delayMs milliseconds while paused is 0;
 * an interrupt during the sleep ends the loop and the thread.
 */
import javax.microedition.lcdui.Canvas;

public class RepaintThread implements Runnable {
  Canvas cvs;  //设备普通显示区域对应的Canvas对象或游戏画布对应的GameCanvas对象。
  int paused = 0;
  int delayMs = 0;

  public RepaintThread(Canvas canvas)
  {
    cvs = canvas;
  }

  public void run()
  {
    while (true) {
      if (paused == 0)
      {
        try
        {
          Thread.sleep(delayMs);
        }
        catch (Exception e)
        {
          break;
        }
        cvs.repaint(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      }
    }
  }
}
