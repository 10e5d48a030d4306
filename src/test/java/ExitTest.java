import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In its own JVM: once the MIDlet is destroyed the host moves on to its launcher. */
public class ExitTest extends Phone {
  @Test
  public void exitFromTheMainMenuDestroysTheMidlet() throws Exception {
    start();
    press(FIRE);
    press(UP);
    press(FIRE);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}
