/*
 * Holds layout values computed once when the class loads: two six-entry tables converted with
 * FixedMath.toFixed, a table of twelve plain integer lengths, two values derived with FixedMath
 * multiply and divide, and origin and center coordinates read from the KeyCodes screen size.
 */
package unnamed;

public final class LayoutConfig {
   /**
    * Field initializers run before the static block, so the origin takes the full screen size as
    * it is when the class loads.
    */
   public static int originX = KeyCodes.screenWidth;
   public static int originY = KeyCodes.screenHeight;
   public static final int[] powerCurve;
   public static final int[] hookArc;
   public static final int[] segmentLengths;
   public static final int focalLength;
   public static final int eyeHeight;
   public static int centerX;
   public static int centerY;

   static {
      powerCurve = new int[]{FixedMath.toFixed(20), FixedMath.toFixed(56), FixedMath.toFixed(20), FixedMath.toFixed(28), FixedMath.toFixed(20), FixedMath.toFixed(0)};
      hookArc = new int[]{FixedMath.toFixed(0), FixedMath.toFixed(64), FixedMath.toFixed(55), FixedMath.toFixed(40), FixedMath.toFixed(24), FixedMath.toFixed(1)};
      int[] stepTable = new int[]{5, 32, 60, 88, 115, 143, 171};
      segmentLengths = new int[]{18, 13, 20, 13, 19, 13, 25, 32, 16, 12, 23, 28};
      focalLength = FixedMath.multiply(64799106, 61032);
      // eyeHeight divides by focalLength, so focalLength has to be assigned first in this block.
      eyeHeight = FixedMath.divide(39511650, focalLength);
      // Half of the screen size.
      centerX = KeyCodes.screenWidth >> 1;
      centerY = KeyCodes.screenHeight >> 1;
   }
}
