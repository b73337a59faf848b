package unnamed;

// Key codes of the phone (MicroEmulator's softkeys are -6 left, -7 right).
// AppSettings applies the JAD's Glu-Left/Right/Back-Key-Code and Glu-Softkey-Reverse to
// leftKeyCode/rightKeyCode; Framework.startApp then copies them to the keys below.
public final class KeyCodes {
    public static int leftKeyCode = -6;
    public static int rightKeyCode = -7;
    public static int backKeyCode = -8;
    public static int confirm = -6;   // left softkey: FormPanel maps it to 512
    public static int cancel = -7;    // right softkey: FormPanel maps it to 256
    public static int selectKey = -7; // right softkey: ScreenUtils.keyToCode maps it to 256 (back)
    public static int menuKey = -6;   // the softkey under the MENU label: AppController.update presses it
    public static int keyboardType = 0; // 40 puts the softkey label on the right
    // Screen size: Browser sets it from the canvas before LayoutConfig is loaded
    // (176 x 220 is MicroEmulator's default device).
    public static int screenWidth = 176;
    public static int screenHeight = 220;
}
