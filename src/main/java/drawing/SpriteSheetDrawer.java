package drawing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheetDrawer {

  SpriteSheetDrawer() {}

  public static void drawImage(Graphics graphics, Image image, int x, int y) {
    graphics.drawImage(image, x, y, 0);
  }

  // Draws one frame of a horizontal sprite strip by clipping to the frame, then restores the full-screen clip
  public static void drawFrame(Graphics graphics, Image image, int x, int y, int index, int spriteWidth, int spriteHeight) {
    graphics.setClip(x, y, spriteWidth, spriteHeight);
    // Shifting the strip left by index frames puts that frame under the clip; index 2, width 8
    // draws at x - 16.
    graphics.drawImage(image, x - (index * spriteWidth), y, 0);
    graphics.setClip(0, 0, 128, 128);
  }

  // Draws the number zero-padded to digitCount digits, one digit frame per position
  public static void drawNumber(Graphics graphics, Image image, int number, int x, int y, int horizontalPadding, int digitCount, int startFrameIndex, int spriteWidth, int spriteHeight) {
    if (digitCount < 0) 
      return;
    
    String textNumber = "" + number;

    String zero = "";
    // 7 with digitCount 3 becomes "007".
    for (int i = textNumber.length(); i < digitCount; i++) {
      zero += '0';
    }
    
    textNumber = zero + number;
    for (int i = 0; i < digitCount; i++) {
      // Only the first digitCount characters are drawn, so longer numbers lose trailing digits;
      // negative numbers make parseInt throw.
      drawFrame(graphics, image, x + i * horizontalPadding, y, startFrameIndex + Integer.parseInt("" + textNumber.charAt(i)), spriteWidth, spriteHeight);
    }
  }
}
