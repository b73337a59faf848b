package unnamed;

public final class LayoutConfig {
   public static int originX = KeyCodes.screenWidth;
   public static int originY = KeyCodes.screenHeight;
   public static final int[] offsetsA;
   public static final int[] offsetsB;
   public static final int[] segmentLengths;
   public static final int keyA;
   public static final int keyB;
   public static int centerX;
   public static int centerY;

   static {
      offsetsA = new int[]{FixedMath.toFixed(20), FixedMath.toFixed(56), FixedMath.toFixed(20), FixedMath.toFixed(28), FixedMath.toFixed(20), FixedMath.toFixed(0)};
      offsetsB = new int[]{FixedMath.toFixed(0), FixedMath.toFixed(64), FixedMath.toFixed(55), FixedMath.toFixed(40), FixedMath.toFixed(24), FixedMath.toFixed(1)};
      int[] stepTable = new int[]{5, 32, 60, 88, 115, 143, 171};
      segmentLengths = new int[]{18, 13, 20, 13, 19, 13, 25, 32, 16, 12, 23, 28};
      keyA = FixedMath.multiply(64799106, 61032);
      keyB = FixedMath.divide(39511650, keyA);
      // Half of the screen size.
      centerX = KeyCodes.screenWidth >> 1;
      centerY = KeyCodes.screenHeight >> 1;
   }
}
