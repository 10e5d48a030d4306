import drawing.RandomUtil;
import drawing.SpriteSheetDrawer;

public class Globals {
  static RandomUtil randomUtil = new RandomUtil();
  // Its members are static and its constructor is package-private, so no instance is made here.
  static SpriteSheetDrawer spriteSheetDrawer;
}
