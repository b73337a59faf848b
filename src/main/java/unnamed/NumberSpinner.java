/*
 * Draws a horizontally scrolling strip: a title, a row of numbered cells, the entries of a Bracket
 * above them and a totals row. Mode 3 adds a second Bracket row and a footer. onInit sets cell
 * width, font height and widget size, and the first two go into static fields, so the last spinner
 * initialised sets them for all. Keys 1 and 2 set a scroll direction that update keeps applying
 * each frame until the key is released or the widget hides. Every paint method works out the first
 * visible cell and its pixel offset from scrollOffset and cellWidth.
 */
package unnamed;

public final class NumberSpinner extends SpriteWidget {

    /**
     * getMaxScroll, paintNumbers and paintTicks read its lastIndex, so it must be non-null before
     * scrolling or painting.
     */
    public Bracket primaryRow = null;
    public Bracket secondaryRow = null;
    /**
     * Mode 2 uses cells 1.5 widths wide, mode 3 adds a second row and footer, mode 1 draws one
     * entry per cell, and modes 0 and 3 widen the last cell by half.
     */
    public byte mode;
    /**
     * Static, so it is shared by every instance and rewritten by each onInit.
     */
    public static int cellWidth = 1;
    public static int baseValue = 1;
    public static int topY = 1;
    public int rowHeight = 1;
    /**
     * The held scroll direction, -1, 0 or 1, which update applies each frame.
     */
    public int direction = 0;
    /**
     * Pixels scrolled from the left edge of cell 0, kept within 0 to getMaxScroll by scroll.
     */
    public int scrollOffset = 0;
    public String title;
    public String footer;

    public NumberSpinner(byte mode) {
        super(238, 36);
        this.mode = mode;
    }

    public final void onHide() {
        super.onHide();
        // Stops any held scroll so it does not resume when the widget shows again.
        direction = 0;
    }

    public final void onInit() {
        super.onInit();
        if (mode == 2) {
            // For example, width 20 gives cellWidth 30.
            cellWidth = width * 3 >> 1;
        } else {
            cellWidth = width;
        }
        topY = BitmapFont.getFontHeight(baseValue);
        rowHeight = topY + 5;
        if (mode == 3) {
            // Mode 3 is taller than the other modes by one topY plus one iconY, which holds its
            // second row and footer.
            setSize(LayoutConfig.originX, topY + iconY * 2 + rowHeight + topY);
            return;
        }
        setSize(LayoutConfig.originX, iconY + rowHeight + topY);
    }

    /**
     * A press jumps 10 pixels at once and sets direction so update keeps scrolling while the key
     * is held. If that way is already at its limit, the key is reported unhandled.
     */
    public final boolean handleKey(int key) {
        boolean handled = true;
        if (key == 1 && canScrollBack()) {
            direction = -1;
            scroll(direction * 10);
        } else if (key == 2 && canScrollForward()) {
            direction = 1;
            scroll(direction * 10);
        } else {
            handled = false;
        }
        return handled;
    }

    public final boolean handleKeyRelease(int key) {
        boolean handled = true;
        if (key == 1 || key == 2) {
            direction = 0;
        } else {
            handled = false;
        }
        return handled;
    }

    public final void scroll(int delta) {
        scrollOffset += delta;
        int maxScroll = getMaxScroll();
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    public final void update(int delta) {
        super.update(delta);
        if (!isVisible()) {
            return;
        }
        if (direction != 0) {
            // Speed is delta / 10 pixels per call: delta 33 moves 3 pixels. Java division
            // truncates toward zero, so backward gives -3, not -4.
            scroll(direction * delta / 10);
        }
    }

    public final int getRemainder() {
        int total;
        int rest;
        int result;
        // Returns the change that would put the left edge of cell maxIndex at centerX. For
        // example, maxIndex 10, cellWidth 30, centerX 120 and offset 50 give 130, which moves the
        // offset to 180.
        return result = ((total = primaryRow.maxIndex * cellWidth) - (rest = scrollOffset)) - LayoutConfig.centerX;
    }

    public final int getMaxScroll() {
        // Modes 0 and 3 add half a cell for the widened last cell, modes 1 and 2 do not, and any
        // other mode cannot scroll.
        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                int screenW = LayoutConfig.originX;
                return Math.max(primaryRow.lastIndex * cellWidth - screenW, 0);
            } else if (mode == 3) {
                int cw = cellWidth;
                int screenW = LayoutConfig.originX;
                int diff;
                int total;
                return Math.max((total = (diff = primaryRow.lastIndex * cw - screenW) + (cellWidth >> 1)), 0);
            } else {
                return 0;
            }
        }
        int cw = cellWidth;
        int screenW = LayoutConfig.originX;
        // For example, lastIndex 10, cellWidth 30 and screen width 240 give 60, plus 15 in mode 0,
        // so 75; a strip narrower than the screen gives 0.
        int diff = primaryRow.lastIndex * cw - screenW;
        if (mode == 0) {
            diff += cellWidth >> 1;
        }
        return Math.max(diff, 0);
    }

    public final boolean canScrollBack() {
        if (scrollOffset <= 0) {
            return false;
        }
        return true;
    }

    public final boolean canScrollForward() {
        if (scrollOffset >= getMaxScroll()) {
            return false;
        }
        return true;
    }

    public final void paintContent(BitmapFont g) {
        paintTitle(g);
        if (mode == 3) {
            paintFooter(g);
        }
        paintTicks(g);
        paintFrame(g);
        paintNumbers(g);
        paintSeries(g, primaryRow, topY);
        if (mode == 3) {
            paintSeries(g, secondaryRow, topY + iconY + rowHeight);
        }
    }

    public final void paintFrame(BitmapFont g) {
        g.foreground = 0xFF0000;
        g.background = 0xFF0000;
        g.drawFlags = 3;
        g.drawBox(0, topY + iconY, LayoutConfig.originX, rowHeight);
    }

    public final void paintNumbers(BitmapFont g) {
        int cw = cellWidth;
        int xStart = 0;
        final int firstIndex;
        // Labels start at 1: the cell under pixel 0 is scrollOffset / cw, and the remainder shifts
        // every label left.
        firstIndex = scrollOffset / cw;
        int offset = scrollOffset % cw;
        int cellIndex = 0;
        int xPos = 0;
        int textY = topY + iconY + (rowHeight >> 1);
        // The clip keeps labels out of the 5-pixel left margin, where string 0 appears when
        // scrolling back is possible.
        g.setClip(5, textY - (rowHeight >> 1), LayoutConfig.originX - 5, rowHeight);
        while ((xPos = -offset + cellIndex * cw + (cw >> 1)) < LayoutConfig.originX) {
            int number = firstIndex + cellIndex + 1;
            // In modes 0, 1 and 3 numbering ends at lastIndex, shifted right by a quarter cell.
            // That shift centres it in the 1.5-wide last cell that modes 0 and 3 draw. Mode 2
            // numbers cells up to the screen edge.
            if ((mode == 0 || mode == 3 || mode == 1) && number == primaryRow.lastIndex) {
                g.drawText(Integer.toString(number), xPos + (cw >> 2), textY, 3);
                break;
            }
            g.drawText(Integer.toString(number), xPos, textY, 3);
            cellIndex++;
        }
        // Restores the full-screen clip before the edge strings are drawn.
        g.setClip(0, 0, LayoutConfig.originX, LayoutConfig.originY);
        if (canScrollBack()) {
            g.drawText(StringTable.get(0), 5, textY, 3);
        }
        if (canScrollForward()) {
            g.drawText(StringTable.get(1), LayoutConfig.originX - 5, textY, 3);
        }
    }

    public final void paintTicks(BitmapFont g) {
        int cw = cellWidth;
        int xPos = 0;
        final int firstIndex;
        firstIndex = scrollOffset / cw;
        int offset = scrollOffset % cw;
        int cellIndex = 0;
        int xPos3 = 0;
        int rowTop;
        int textY = (rowTop = topY) + iconY + rowHeight;
        int x = -offset;
        while (x < LayoutConfig.originX) {
            // In modes 0 and 3, cell lastIndex - 1 is drawn 1.5 cells wide. With cw 30 and that
            // cell at x 60, an extra sprite goes at 90, x becomes 75 and then 105, so the next
            // cell starts 45 pixels on.
            boolean highlight = (mode == 0 || mode == 3) && firstIndex + cellIndex == primaryRow.lastIndex - 1;
            g.drawSprite(imageId, x, rowTop, 20);
            if (mode == 3) {
                g.drawSprite(imageId, x, textY, 20);
            } else if (mode == 2) {
                // Mode 2 cells are 1.5 sprite widths wide, so sprite 239 is drawn right after the
                // base sprite.
                g.drawSprite(239, x + width, rowTop, 20);
            }
            if (highlight) {
                int next = x + cw;
                g.drawSprite(239, next, rowTop, 20);
                if (mode == 3) {
                    g.drawSprite(239, next, textY, 20);
                }
                x = next - (cw >> 1);
            }
            x += cw;
            cellIndex++;
        }
    }

    public final void paintSeries(BitmapFont g, Bracket bracket, int y) {
        int cw = cellWidth;
        int xPos2 = 0;
        int headerHeight = this.iconY;
        int xPos3 = 0;
        int firstIndex = scrollOffset / cw;
        int offset;
        offset = scrollOffset % cw;
        int index = firstIndex;
        // Each cell is split into getSpan() equal slots, one per entry; mode 1 always uses two.
        // With cw 30 and span 2, step is 15, so at offset 0 cell 0 has entries at 7 and 22 and the
        // next cell starts at 37.
        int step = cw / bracket.getSpan();
        if (this.mode == 1) {
            step = cw >> 1;
        }
        int x = -offset + (step >> 1);
        int textY = y + (headerHeight >> 2) - (topY >> 1);
        int next = 0;
        // Stops at the screen edge, past maxIndex, or at the first index whose first value is -1;
        // the totals row below is still drawn.
        for (int maxIndex = bracket.maxIndex; x < LayoutConfig.originX && index <= maxIndex; index++, x = next + step) {
            int current = bracket.getValue(index, 0);
            // Mode 1 draws one string per cell, in its second slot: string 17 for 0 and string 18
            // for any other value.
            if (this.mode == 1) {
                next = x + step;
                if (current == -1) {
                    break;
                }
                g.drawText(StringTable.get(current == 0 ? 17 : 18), next, textY, 17);
            } else {
                int second = bracket.getValue(index, 1);
                int third = bracket.getValue(index, 2);
                if (current == -1) {
                    break;
                }
                // A 10 on any cell but the last is drawn alone in the cell's last slot, and the
                // rest of that cell is skipped. On the last cell it takes the first slot and more
                // entries follow.
                if (current == 10) {
                    if (index + 1 != bracket.lastIndex) {
                        next = x + step * (bracket.getSpan() - 1);
                        g.drawText(StringTable.get(18), next, textY, 17);
                        continue;
                    }
                    g.drawText(StringTable.get(18), x, textY, 17);
                } else if (current == 0) {
                    g.drawText(StringTable.get(17), x, textY, 17);
                } else {
                    g.drawText(Integer.toString(current), x, textY, 17);
                }
                if ((next = x + step) > LayoutConfig.originX || second == -1) {
                    break;
                }
                String text;
                // For the second entry, 0 shows string 17, 10 after 10 shows string 18, a pair
                // summing to 10 shows string 16, and anything else shows the number.
                if (second == 0) {
                    text = StringTable.get(17);
                } else if (current == 10 && second == 10) {
                    text = StringTable.get(18);
                } else if (current + second == 10) {
                    text = StringTable.get(16);
                } else {
                    text = Integer.toString(second);
                }
                g.drawText(text, next, textY, 17);
                // Mode 2 always reserves a third slot per cell, even when third is negative.
                if (this.mode == 2 || third >= 0) {
                    next += step;
                }
                if (third >= 0) {
                    if (next > LayoutConfig.originX) {
                        break;
                    }
                    String thirdText;
                    if (third == 0) {
                        thirdText = StringTable.get(17);
                    } else if (index + 1 == bracket.lastIndex) {
                        if (bracket.isStrike()) {
                            thirdText = StringTable.get(18);
                        } else if (bracket.isSpare()) {
                            thirdText = StringTable.get(16);
                        } else {
                            thirdText = Integer.toString(third);
                        }
                    } else {
                        thirdText = Integer.toString(third);
                    }
                    g.drawText(thirdText, next, textY, 17);
                }
            }
        }
        int cellIndex = firstIndex;
        // totals row in the widget's own coordinates, as the rows above (onPaint has moved to its position)
        int xPos = -offset + (cw >> 1);
        // Totals sit half a header height below the entry text, one per cell starting at
        // firstIndex.
        int labelY = textY + (headerHeight >> 1);
        for (; xPos < LayoutConfig.originX; xPos += cw) {
            if (cellIndex > bracket.maxIndex) {
                return;
            }
            int cellValue;
            if ((cellValue = bracket.getValue(cellIndex)) == -1) {
                break;
            }
            // The quarter-cell shift centres the total in the widened last cell, matching
            // paintNumbers.
            if (cellIndex == bracket.lastIndex - 1 && (this.mode == 0 || this.mode == 3)) {
                xPos += cw >> 2;
            }
            g.drawText(Integer.toString(cellValue), xPos, labelY, 17);
            cellIndex++;
        }
    }

    public final void paintTitle(BitmapFont g) {
        g.drawText(title, 5, 0, 20);
    }

    public final void paintFooter(BitmapFont g) {
        g.drawText(footer, 5, height, 36);
    }

    public final void moveHome(int delta) {
        // Moves so that cell maxIndex starts at the screen centre, clamped by scroll, before the
        // base class handles the move.
        scroll(getRemainder());
        super.moveHome(delta);
    }
}
