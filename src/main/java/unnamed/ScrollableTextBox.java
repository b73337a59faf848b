/*
 * Text widget drawn on a sprite frame. When `spriteId` is set, `layout` measures the frame sprites
 * and widens the widget by `thumbWidth`. `paint` then draws two end pieces and repeats a middle
 * tile between them. Align flag 0x10 uses sprites `spriteId`+0 to +2; flag 0x20 uses +3 to +5.
 */
package unnamed;

public final class ScrollableTextBox extends TextWidget {
    // Fields
    public int startWidth;
    public int endWidth;
    public int thumbWidth;

    public ScrollableTextBox(String text, int type, int anchor, int frameId) {
        super(text, 1, 3, anchor, frameId);
        startWidth = 0;
        endWidth = 0;
        thumbWidth = 0;
    }

    public final void setText(String text) {
        super.setText(text);
        if (spriteId > -1) {
            // Width must include the frame padding measured in `layout`; before `layout` runs,
            // `thumbWidth` is 0.
            setSize(widestLine + thumbWidth, height);
        }
    }

    public final void layout() {
        super.layout();
        if (spriteId > -1) {
            startWidth = BitmapFont.getSpriteX(spriteId + 1);
            endWidth = BitmapFont.getSpriteX(spriteId + 4);
            int thumbJoined = BitmapFont.getSpriteX(spriteId + 2);
            // Padding is half the width of sprite +2, which `paint` uses as an end piece.
            thumbWidth = thumbJoined >> 1;
            setSize(widestLine + thumbWidth, height);
            setBounds(0, 0, width, height);
        }
    }

    public final void paint(BitmapFont g) {
        if (spriteId > -1) {
            int startX = thumbWidth;
            int endX = width - thumbWidth;
            int startY = 0;
            int endY = 0;
            // With neither align flag set, no end pieces are drawn, but the middle tiles from
            // sprite +4 still are.
            if ((align & 0x10) != 0) {
                g.drawSprite(spriteId + 2, endX, 0, 17);
                g.drawSprite(spriteId + 0, startX, 0, 17);
            } else if ((align & 0x20) != 0) {
                g.drawSprite(spriteId + 5, endX, 0, 17);
                g.drawSprite(spriteId + 3, startX, 0, 17);
            }

            int currentX = startX + thumbWidth;
            // Tiling stops at the screen's right edge as well as before the right end piece.
            int limitX = Math.min(endX - thumbWidth, LayoutConfig.originX);
            int baseId = (align & 0x10) != 0 ? (spriteId + 1) : (spriteId + 4);
            int drawWidth = (baseId == spriteId + 1) ? startWidth : endWidth;
            while (currentX < limitX) {
                g.drawSprite(baseId, currentX, 0, 20);
                currentX += drawWidth;
            }
        }
    }
}
