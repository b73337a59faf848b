/*
 * Tree of movable sprites. Each group keeps a Vector of children and a parent link that addChild
 * sets. update, moveHome and moveDest run the group's own movement first and then pass the call to
 * every child. load, onInit, release and onHide only pass the call on. isFinished is true only if
 * the group and every child have finished; isMoving and isVisible are true if the group or any
 * child is. onPaint shifts the drawing origin by minX and minY, so children draw relative to their
 * parent, and then shifts it back.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class SpriteGroup extends MovingSprite
{
    public SpriteGroup parent;
    public Vector children;
    
    public SpriteGroup(final int n) {
        super(n);
        this.parent = null;
        this.children = new Vector();
    }
    
    public final int toScreenX(final int n) {
        // Adds the parent's position on screen, found by recursion. A parent at minX 10 under a
        // root at minX 5 turns n into n + 15.
        return n + ((this.parent != null) ? this.parent.toScreenX(this.parent.minX) : 0);
    }
    
    public final int toScreenY(final int n) {
        return n + ((this.parent != null) ? this.parent.toScreenY(this.parent.minY) : 0);
    }
    
    public final void addChild(final SpriteGroup spriteGroup) {
        this.children.addElement(spriteGroup);
        spriteGroup.parent = this;
    }
    
    public void update(final int n) {
        super.update(n);
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            final SpriteGroup spriteGroup = elements.nextElement();
            spriteGroup.update(n);
        }
    }
    
    public final int getContentHeight() {
        // Sums only the children's heights, not this group's own; it is 0 with no children.
        int n = 0;
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            n += elements.nextElement().height;
        }
        return n;
    }
    
    public final boolean isFinished() {
        boolean b = super.isFinished();
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            // &= does not short-circuit, so every child's isFinished is still evaluated after one
            // returns false.
            b &= elements.nextElement().isFinished();
        }
        return b;
    }
    
    public final boolean isMoving() {
        boolean b = super.isMoving();
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            b |= elements.nextElement().isMoving();
        }
        return b;
    }
    
    public void moveHome(final int n) {
        super.moveHome(n);
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            final SpriteGroup spriteGroup = elements.nextElement();
            spriteGroup.moveHome(n);
        }
    }
    
    public final void moveDest(final int n) {
        super.moveDest(n);
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            final SpriteGroup spriteGroup = elements.nextElement();
            spriteGroup.moveDest(n);
        }
    }
    
    public void onPaint(final BitmapFont bitmapFont) {
        AppController.checkpoint();
        // Content and children draw in this group's frame. The matching negative translate at the
        // end restores the origin for the next sibling.
        bitmapFont.translate(this.minX, this.minY);
        this.paintContent(bitmapFont);
        AppController.checkpoint();
        final Enumeration<SpriteGroup> elements = this.children.elements();
        while (elements.hasMoreElements()) {
            AppController.checkpoint();
            elements.nextElement().onPaint(bitmapFont);
        }
        AppController.checkpoint();
        this.paintOverlay(bitmapFont);
        AppController.checkpoint();
        bitmapFont.translate(-this.minX, -this.minY);
    }
    
    /**
     * An empty hook for subclasses. It draws beneath the children, while paintOverlay draws on top
     * of them.
     */
    public void paintContent(final BitmapFont bitmapFont) {
    }
    
    public void paintOverlay(final BitmapFont bitmapFont) {
    }
    
    /**
     * Unlike update, this and the lifecycle methods below make no super call and only recurse into
     * the children.
     */
    public void load(final int n) {
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            final SpriteGroup spriteGroup = elements.nextElement();
            spriteGroup.load(n);
        }
    }
    
    public void onInit() {
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            final SpriteGroup spriteGroup = elements.nextElement();
            spriteGroup.onInit();
        }
    }
    
    public void release() {
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            final SpriteGroup spriteGroup = elements.nextElement();
            spriteGroup.release();
        }
    }
    
    public void onHide() {
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            final SpriteGroup spriteGroup = elements.nextElement();
            spriteGroup.onHide();
        }
    }
    
    public final boolean isVisible() {
        boolean b = super.isVisible();
        final Enumeration<SpriteGroup> elements = (Enumeration<SpriteGroup>)this.children.elements();
        while (elements.hasMoreElements()) {
            b |= elements.nextElement().isVisible();
        }
        return b;
    }
}
