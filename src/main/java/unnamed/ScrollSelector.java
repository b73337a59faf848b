/*
 * Horizontal chooser that shows one item at a time with previous and next arrows. `items` and
 * `enabledFlags` are parallel vectors indexed by `selectedIndex`. The item label is created lazily
 * on the first `addItem`, and it shows either the selected text or string 69 for a disabled item.
 * `handleKey` moves the selection on codes 1 and 2, and during language choice it also speaks the
 * matching select label.
 */
package unnamed;

import java.util.Vector;

public final class ScrollSelector extends SpriteGroup {
    // Fields
    public Vector items;
    public int selectedIndex;
    public Vector enabledFlags; // Boolean
    public TextWidget itemLabel;
    public TextWidget titleLabel;

    public ScrollSelector(String title) {
        super(3);
        items = null;
        selectedIndex = 0;
        enabledFlags = null;
        itemLabel = null;
        titleLabel = null;
        if (title != null && title.length() > 0) {
            titleLabel = new TextWidget(title, 1, 3, -1, 36);
            addChild(titleLabel);
        }
    }

    /**
     * Selection starts at -1 so the label is not updated until the first item is added, after
     * which `addItem` selects index 0.
     */
    private void initItems(String initialValue) {
        items = new Vector();
        enabledFlags = new Vector();
        setSelectedIndex(-1);
        itemLabel = new TextWidget(initialValue, 1, 3, 45, 33);
        addChild(itemLabel);
    }

    /**
     * An index of -1 or one set before any item exists only stores the value; the label is left
     * untouched.
     */
    public final void setSelectedIndex(int i) {
        selectedIndex = i;
        if (selectedIndex != -1 && items != null && itemLabel != null) {
            String display;
            if (isItemEnabled(selectedIndex)) {
                display = (String)items.elementAt(selectedIndex);
            } else {
                display = StringTable.get(69);
            }
            itemLabel.setText(display);
        }
    }

    public final void addItem(String item) {
        if (items == null) {
            initItems(item);
        }
        items.addElement(item);
        enabledFlags.addElement(new Boolean(true));
        if (items.size() == 1) {
            setSelectedIndex(0);
        }
    }

    /**
     * `titleLabel` exists only when the constructor got a non-empty title.
     */
    public final void setTitle(String t) { titleLabel.setText(t); }

    public final void disableItem(int idx) {
        if (enabledFlags != null) {
            if (idx >= 0 && idx < enabledFlags.size()) {
                enabledFlags.setElementAt(new Boolean(false), idx);
            }
        }
    }

    /**
     * Returns false before any item is added; an index outside the list throws from `elementAt`.
     */
    public final boolean isItemEnabled(int idx) {
        if (enabledFlags != null) {
            return ((Boolean)enabledFlags.elementAt(idx)).booleanValue();
        }
        return false;
    }

    public final void layout() {
        int width = 0;
        int height = 0;
        if (itemLabel != null) {
            // Insets the text area by 22 on each side and 5 top and bottom; for example, a 200 by
            // 40 label gets bounds (22, 5, 156, 30).
            itemLabel.setBounds(22, 5, itemLabel.width - 22 - 22, itemLabel.height - 5 - 5);
            itemLabel.setHome(0, 0 + AppSettings.menuOptionOffsetY);
            height = itemLabel.height;
            width = itemLabel.width;
            // Destination and current position are set to the same y, derived from the bottom edge
            // and the group's screen top, away from the home position.
            int yPos = LayoutConfig.originY + height - toScreenY(minY);
            itemLabel.setDest(0, yPos);
            itemLabel.setPos(0, yPos);
        }
        if (titleLabel != null) {
            // Without an item label the title sits 5 in from the left edge; otherwise it sits half
            // the item width to the left. It starts a full title width beyond the left of centre.
            int xPos = width != 0 ? -(width >> 1) : -toScreenX(minX) + 5;
            int yPos2 = -height + AppSettings.menuOptionOffsetY;
            titleLabel.setHome(xPos, yPos2);
            titleLabel.setDest(-LayoutConfig.centerX - titleLabel.width, yPos2);
            titleLabel.setPos(-LayoutConfig.centerX - titleLabel.width, yPos2);
        }
    }

    public final void paintOverlay(BitmapFont g) {
        if (itemLabel != null) {
            int center = itemLabel.minY + (itemLabel.height >> 1);
            if (canGoPrevious()) {
                g.drawText(StringTable.get(0), itemLabel.minX + 10, center, 6);
            }
            if (canGoNext()) {
                g.drawText(StringTable.get(1), itemLabel.minX + itemLabel.width - 10, center, 10);
            }
        }
    }

    /**
     * Code 1 steps back and code 2 steps forward, only within the list. The key is always reported
     * unhandled, so the caller still processes it.
     */
    public final boolean handleKey(int key) {
        if (key == 1 && canGoPrevious()) {
            setSelectedIndex(--selectedIndex);
        } else if (key == 2 && canGoNext()) {
            setSelectedIndex(++selectedIndex);
        }
        // The selected index also indexes `selectLabels`, so during language choice it must stay
        // within its seven entries.
        if (AppController.choosingLanguage) {
            Form.speak(LanguageMenu.selectLabels[selectedIndex]);
        }
        return false;
    }

    public final boolean canGoPrevious() {
        if (selectedIndex > 0) return true;
        return false;
    }

    public final boolean canGoNext() {
        if (items != null) {
            if (selectedIndex < items.size() - 1) return true;
            return false;
        }
        return false;
    }
}
