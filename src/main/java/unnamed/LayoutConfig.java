package unnamed;

public final class LayoutConfig {
   public static int screenWidth = KeyCodes.screenWidth;
   public static int screenHeight = KeyCodes.screenHeight;
   public static final int[] insets;
   public static final int[] positions;
   public static final int[] segmentLengths;
   public static final int scale;
   public static final int scaledStep;
   public static int centerX;
   public static int centerY;

   static {
      insets = new int[]{FixedMath.toFixed(20), FixedMath.toFixed(56), FixedMath.toFixed(20), FixedMath.toFixed(28), FixedMath.toFixed(20), FixedMath.toFixed(0)};
      positions = new int[]{FixedMath.toFixed(0), FixedMath.toFixed(64), FixedMath.toFixed(55), FixedMath.toFixed(40), FixedMath.toFixed(24), FixedMath.toFixed(1)};
      int[] stepTable = new int[]{5, 32, 60, 88, 115, 143, 171};
      segmentLengths = new int[]{18, 13, 20, 13, 19, 13, 25, 32, 16, 12, 23, 28};
      scale = FixedMath.multiply(64799106, 61032);
      scaledStep = FixedMath.multiply(39511650, scale);
      // Half of the screen size.
      centerX = KeyCodes.screenWidth >> 1;
      centerY = KeyCodes.screenHeight >> 1;
   }
}
