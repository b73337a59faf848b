/*
 * Draws sprites and text onto a MIDP Graphics target, using an image cache limited by a pixel
 * budget and tables read by load. A sprite id goes through spriteMap into one index space: plain
 * images first, then frames (regions of an image with offsets and a size), then transformed
 * sprites that point at an image or frame with a flip or rotation. resolveIndex follows that chain
 * down to an image index. ensureLoaded decodes images on demand and keeps each one in a per-image
 * chain and in one LRU list, evicting from the least recently used end when memory runs out or the
 * budget is exceeded. Text uses either a system Font or a bitmap font whose glyphs are regions of
 * a sprite sheet, selected through setFontIndex. load must run before any other static call, and
 * bind must supply a Graphics before any instance drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
   // Cache entries are Object[6]: [0] LRU prev, [1] LRU next, [2] image,
   // [3] variant (Integer), [4] next in image slot, [5] prev in image slot.
   private static Object[] imageSlots;
   private Image targetImage;
   private Graphics graphics;
   /**
    * Colors are ints passed straight to Graphics.setColor; drawBox reads the two low bits of
    * drawFlags.
    */
   public int foreground;
   public int background;
   public int drawFlags;
   private int variant = -1;
   private static Font[] fonts;
   private static int[] imageResourceIds;
   private static short[] imageSizes;
   private static short[] fontHeightAdjust;
   private static short[] fontBaselines;
   private static int[] fontColors;
   /**
    * Active font index for drawing and measuring text; bitmapFontIndex is its offset past the
    * system fonts and is negative while a system font is active.
    */
   private static int currentFont;
   private static int bitmapFontIndex = -1;
   /**
    * One table per bitmap font of (char, source offset, width) triples sorted by char, searched by
    * searchGlyph.
    */
   private static short[][] glyphTables;
   /**
    * Eight shorts per bitmap font: [0] sprite id of the glyph sheet, [2] line height, [3] spacing
    * after each glyph, [4] extra height, [5] advance for a missing glyph, [6] band factor, [7]
    * baseline.
    */
   private static short[] bitmapFontMetrics;
   /**
    * Two bytes per font index above fonts.length: the bitmap font row used in glyphTables and
    * bitmapFontMetrics, and a factor that picks the band of the glyph sheet to draw from.
    */
   private static byte[] bitmapFontMap;
   /**
    * Maps the transform code stored in spriteRefs to a MIDP Sprite transform constant; the table
    * holds no 0, so drawSprite treats transform 0 as a plain image or frame.
    */
   private static final int[] transforms = new int[]{3, 6, 5, 2, 7, 1, 4};
   /**
    * Two ints per transformed sprite: an index into transforms, then the image or frame index it
    * refers to.
    */
   private static int[] spriteRefs;
   private static int transformedBase;
   /**
    * Six shorts per transformed sprite, filled in by prepareSprite: [0],[1] source region size,
    * [2],[3] drawn width and height, [4],[5] draw offsets; a 0 in [0] marks an entry that has not
    * been prepared yet.
    */
   private static short[] transformedData;
   /**
    * Nine shorts per frame: [0] image index, [1] to [4] source region x, y, width and height,
    * [5],[6] offsets subtracted from the draw position, [7],[8] sprite width and height.
    */
   private static short[] frameData;
   /**
    * Frame numbering starts here, right after the images; transformedBase follows the last frame.
    */
   private static int frameBase;
   /**
    * Maps a sprite id to an index below frameBase (whole image), below transformedBase (frame), or
    * at or above it (transformed sprite).
    */
   private static short[] spriteMap;
   /**
    * Sentinels of the LRU list: entries right after lruHead are the most recently used, and
    * lruTail[0] is the least recently used.
    */
   private static Object[] lruHead;
   private static Object[] lruTail;
   // Cache budget and usage, counted in pixels.
   private static int memoryBudget = 5242880;
   private static int memoryUsed = 0;

   public static final void requestImage(int slot) {
      lockImage(slot, -1);
   }

   /**
    * ensureLoaded must come first, because prepareSprite reads the image through peekImage, which
    * only looks in the cache.
    */
   public static final void lockImage(int imageIndex, int oldImageIndex) {
      int resolved;
      ensureLoaded(resolved = resolveIndex(imageIndex), imageIndex, oldImageIndex);
      prepareSprite(imageIndex, resolved, oldImageIndex);
   }

   /**
    * Passing -2 matches any variant, so every cached entry of the sprite's image is evicted.
    */
   public static final void releaseImage(int slot) {
      releaseImageSlot(slot, -2);
   }

   /**
    * force is handed to evictImage as the variant to match: -2 removes all entries of the image,
    * and any other value removes at most one.
    */
   public static final void releaseImageSlot(int imageIndex, int force) {
      if(imageIndex < 0) {
         return;
      }

      evictImage(resolveIndex(imageIndex), force, 0);
   }

   /**
    * anchor uses MIDP Graphics anchor bits. A whole image is drawn with the anchor passed through;
    * a frame is aligned here against the sprite's width and height and then drawn top-left.
    * Example: frame offsets (4, 10), width 32, anchor 17 (HCENTER|TOP) at (100, 50) give drawX 96
    * and drawY 40, and alignX turns 96 into 96 - 16 = 80.
    */
   public final void drawSprite(int spriteId, int x, int y, int anchor) {
      int transform = 0;
      int imageIdx = resolveIndex(spriteId);
      short spriteIdx = spriteMap[spriteId];
      Object imageObj = ensureLoaded(imageIdx, spriteId, this.variant);
      // Fills in the size and offsets of a transformed sprite on its first draw.
      prepareSprite(spriteId, imageIdx, this.variant);
      int dataIdx;
      // A non-negative dataIdx means a transformed sprite, whose stored code is turned into a
      // Sprite transform constant.
      if((dataIdx = spriteIdx - transformedBase) >= 0) {
         transform = transforms[spriteRefs[dataIdx << 1]];
      }

      // A transformed sprite takes its frame from its reference, any other sprite from its own
      // index; a negative frameIdx means the target is a whole image.
      int frameIdx = dataIdx >= 0?spriteRefs[(dataIdx << 1) + 1] - frameBase:spriteIdx - frameBase;
      Image total = (Image)imageObj;
      if(frameIdx < 0) {
         if(transform == 0) {
            this.graphics.drawImage(total, x, y, anchor);
         } else {
            // A transformed whole image is drawn as a region covering the full image, with the
            // caller's anchor.
            this.graphics.drawRegion(total, 0, 0, total.getWidth(), total.getHeight(), transform, x, y, anchor);
         }
      } else {
         int frameOffset = frameIdx * 9;
         int width = getSpriteX(spriteId);
         int height = getSpriteY(spriteId);
         // Transformed frames use the offsets that prepareSprite already remapped for the flip or
         // rotation.
         int drawX = x - (transform == 0?frameData[frameOffset + 5]:transformedData[(dataIdx * 6) + 4]);
         int drawY = y - (transform == 0?frameData[frameOffset + 6]:transformedData[(dataIdx * 6) + 5]);
         this.drawImageRegion(total, frameData[frameOffset + 1], frameData[frameOffset + 2], frameData[frameOffset + 3], frameData[frameOffset + 4], transform, alignX(drawX, width, anchor), alignY(drawY, height, anchor));
      }
   }

   private void drawImageRegion(Image img, int r1, int g1, int b1, int a1, int transform, int x, int y) {
      // 20 is TOP|LEFT, so x and y are the top-left corner of the region after alignment.
      this.graphics.drawRegion(img, r1, g1, b1, a1, transform, x, y, 20);
   }

   public final int getWidth2() {
      // Falls back to the screen size when no target image is set.
      return this.targetImage != null?this.targetImage.getWidth():Browser.getScreenWidth();
   }

   /**
    * lookupId makes sure the image is cached and any transformed entry is prepared, so the size
    * tables hold real values. The width comes from transformed [2], frame [7], or the decoded
    * image width.
    */
   public static final int getSpriteX(int slot) {
      lookupId(slot);
      short spriteIdx;
      if((spriteIdx = spriteMap[slot]) >= transformedBase) {
         return transformedData[(spriteIdx - transformedBase) * 6 + 2];
      } else {
         return spriteIdx >= frameBase?frameData[(spriteIdx - frameBase) * 9 + 7]:imageSizes[spriteIdx << 1];
      }
   }

   public final int getHeight2() {
      return this.targetImage != null?this.targetImage.getHeight():Browser.getScreenHeight();
   }

   /**
    * Same lookup as getSpriteX, reading the height fields instead: transformed [3], frame [8], or
    * the second imageSizes entry.
    */
   public static final int getSpriteY(int imageIndex) {
      lookupId(imageIndex);
      short spriteIdx;
      if((spriteIdx = spriteMap[imageIndex]) >= transformedBase) {
         return transformedData[(spriteIdx - transformedBase) * 6 + 3];
      } else {
         return spriteIdx >= frameBase?frameData[(spriteIdx - frameBase) * 9 + 8]:imageSizes[spriteIdx * 2 + 1];
      }
   }

   /**
    * anchor is used as the x coordinate and flags as the MIDP anchor bits, and the text is
    * uppercased before it is measured and drawn. System fonts are drawn with anchor 0 after x and
    * y have been aligned here; bitmap fonts go through drawRun.
    */
   public final void drawText(String str, int anchor, int y, int flags) {
      if(str == null) {
         return;
      }

      str = str.toUpperCase();
      int adjustedY = anchorY(y, flags, currentFont);
      if(bitmapFontIndex < 0) {
         int drawColor;
         // A negative configured font color means the current foreground is used.
         if((drawColor = fontColors[currentFont]) < 0) {
            drawColor = this.foreground;
         }

         this.graphics.setColor(drawColor);
         int drawX;
         // With LEFT (4) set, x is kept; otherwise RIGHT or HCENTER shift it by the measured
         // width.
         if((flags & 4) == 4) {
            drawX = anchor;
         } else {
            drawX = alignX(anchor, stringWidth(currentFont, str), flags);
         }

         this.graphics.drawString(str, drawX, adjustedY, 0);
      } else {
         this.drawRun(str, 0, str.length(), anchor, adjustedY, flags);
      }
   }

   /**
    * Draws length characters of str starting at index anchor, at x with flags as y and
    * adjustedFlags as the anchor bits; a non-positive length or a null string draws nothing.
    */
   public final void drawTextRange(String str, int anchor, int length, int x, int flags, int adjustedFlags) {
      if(length <= 0 || str == null) {
         return;
      }

      str = str.toUpperCase();
      int adjustedY = anchorY(flags, adjustedFlags, currentFont);
      if(bitmapFontIndex < 0) {
         int drawColor;
         if((drawColor = fontColors[currentFont]) < 0) {
            drawColor = this.foreground;
         }

         this.graphics.setColor(drawColor);
         int drawX;
         if((adjustedFlags & 4) == 4) {
            drawX = x;
         } else {
            drawX = alignX(x, stringWidthRange(currentFont, str, anchor, length), adjustedFlags);
         }

         this.graphics.drawSubstring(str, anchor, length, drawX, adjustedY, 0);
      } else {
         this.drawRun(str, anchor, length, x, adjustedY, adjustedFlags);
      }
   }

   public final void drawBox(int x, int y, int width, int height) {
      // Bit 1 fills with the background color and bit 2 outlines with the foreground color; bind
      // sets only bit 2.
      if((this.drawFlags & 1) != 0) {
         this.graphics.setColor(this.background);
         this.graphics.fillRect(x, y, width, height);
      }

      if((this.drawFlags & 2) != 0) {
         this.graphics.setColor(this.foreground);
         // MIDP drawRect covers width+1 by height+1 pixels, so 1 is taken off each to keep the
         // outline inside the same area as the fill.
         this.graphics.drawRect(x, y, width - 1, height - 1);
      }

   }

   public final void fillRect(int x, int y, int width, int height) {
      this.graphics.setColor(this.foreground);
      this.graphics.fillRect(x, y, width, height);
   }

   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   public final int getClipX() {
      return this.graphics.getClipX();
   }

   public final int getClipY() {
      return this.graphics.getClipY();
   }

   public final int getClipWidth() {
      return this.graphics.getClipWidth();
   }

   public final int getClipHeight() {
      return this.graphics.getClipHeight();
   }

   /**
    * Below fonts.length the index selects a system Font, which is set on the Graphics; higher
    * indices select bitmap font index - fonts.length and leave the Graphics font unchanged.
    */
   public final void setFontIndex(int index) {
      currentFont = index;
      if((bitmapFontIndex = index - fonts.length) < 0) {
         this.graphics.setFont(fonts[index]);
      }

   }

   public final void translate(int x, int y) {
      this.graphics.translate(x, y);
   }

   public final int getTranslateX() {
      return this.graphics.getTranslateX();
   }

   /**
    * For a bitmap font this is the glyph's own width, or the missing-glyph advance [5] when the
    * char has no glyph; spacing is not included.
    */
   public static final int charWidth2(int font, char ch) {
      if(font < fonts.length) {
         return fonts[font].charWidth(ch);
      } else {
         int mapIdx = (font - fonts.length) * 2;
         short[] glyphs;
         int glyphPos;
         return (glyphPos = searchGlyph(glyphs = glyphTables[bitmapFontMap[mapIdx]], ch)) >= 0?glyphs[glyphPos + 2]:bitmapFontMetrics[(bitmapFontMap[mapIdx] * 8) + 5];
      }
   }

   /**
    * For bitmap fonts, spacing is added after every char and the last one is removed. Example:
    * widths 5, 6, 5 with spacing 1 give 5+1+6+1+5+1-1 = 18. A count of 0 gives -spacing.
    */
   public static final int stringWidthRange(int font, String str, int start, int count) {
      if(font < fonts.length) {
         return fonts[font].substringWidth(str, start, count);
      } else {
         int total = 0;
         int spacing = getFontLeading(font);

         for(int pos = start; pos < start + count; ++pos) {
            total += charWidth2(font, str.charAt(pos)) + spacing;
         }

         return total - spacing;
      }
   }

   public static final int stringWidth(int font, String str) {
      return stringWidthRange(font, str, 0, str.length());
   }

   /**
    * Returns the index where the line that starts at offset should end so that its width stays
    * within maxWidth. Break points are spaces (chars up to 32), the point just after '@', or every
    * char when ResourceStore.isExternal() is true. A CR or LF ends the line at once. A word wider
    * than the line is cut before the first char that overflows.
    */
   public static final int breakLine(String text, int offset, int font, int maxWidth) {
      Browser.enterSection();
      int length = text.length();
      boolean inSpace = false;
      boolean seenWord = false;
      boolean canBreak = false;
      int wordStart = offset;
      int breakAt = offset;
      int pos = offset;
      boolean breakAnywhere = ResourceStore.isExternal();
      boolean afterAt = false;
      int spacing = font >= fonts.length?getFontLeading(font):0;
      // Starting at -spacing cancels the spacing added with the first char, which matches
      // stringWidthRange.
      int width = -spacing;

      while(pos != length) {
         char ch;
         // At a line end, the line end itself is returned, unless trailing spaces have already set
         // an earlier break.
         if((ch = text.charAt(pos)) == '\r' || ch == '\n') {
            if(!inSpace) {
               breakAt = pos;
            }

            return breakAt;
         }

         width += charWidth2(font, ch) + spacing;
         boolean isSpace;
         if((isSpace = ((ch & '\uffff') <= 32)) || breakAnywhere || afterAt) {
            if(seenWord) {
               canBreak = true;
            }

            // In a run of spaces after a word, breakAt stays at the first space, so trailing
            // spaces fall outside the line.
            if(!inSpace || !canBreak) {
               breakAt = pos;
            }

            inSpace = true;
         }

         if(!isSpace) {
            if(inSpace) {
               wordStart = pos;
            }

            // Until a break point follows a word, breakAt tracks every char, which is how an
            // over-long word gets cut where it overflows.
            if(!canBreak) {
               breakAt = pos;
            }

            // Example with width 1 per char and maxWidth 3: in "AB CD" the space at 2 sets breakAt
            // to 2, then 'C' raises the width to 4 and the loop stops, returning 2.
            if(width > maxWidth) {
               if(canBreak) {
                  pos = wordStart;
               }
               break;
            }

            inSpace = false;
            seenWord = true;
         }

         afterAt = ch == '@';
         ++pos;
      }

      // Reaching the end on a non-space means the whole rest of the text fits.
      if(pos == length && !inSpace) {
         breakAt = pos;
      }

      Browser.leaveSection();
      return breakAt;
   }

   /**
    * System fonts return the Font height plus the per-font adjustment; bitmap fonts return metrics
    * [4] plus the line height [2].
    */
   public static final int getFontHeight(int font) {
      return font < fonts.length?fonts[font].getHeight() + fontHeightAdjust[font]:bitmapFontMetrics[(font = bitmapFontMap[(font - fonts.length) * 2] * 8) + 4] + bitmapFontMetrics[font + 2];
   }

   /**
    * A transformed sprite is first replaced by the index it refers to (one step only), then a
    * frame is replaced by its image index [0].
    */
   public static final int resolveIndex(int idx) {
      if((idx = spriteMap[idx]) >= transformedBase) {
         idx = spriteRefs[(idx - transformedBase << 1) + 1];
      }

      return idx >= frameBase?frameData[(idx - frameBase) * 9 + 0]:idx;
   }

   /**
    * Spacing between glyphs: 0 for system fonts, metrics [3] for bitmap fonts.
    */
   public static final int getFontLeading(int _font) {
      return _font - fonts.length < 0?0:bitmapFontMetrics[(bitmapFontMap[(_font - fonts.length) * 2] * 8) + 3];
   }

   /**
    * Points drawing at a new Graphics and resets the colors to 0, drawFlags to outline only and
    * variant to -1.
    */
   public final void bind(Graphics target) {
      this.graphics = target;
      this.foreground = 0;
      this.background = 0;
      this.drawFlags = 2;
      this.variant = -1;
   }

   /**
    * Reads the stream in a fixed order: budget int, sprite map, image resource ids, frames,
    * transformed references, system fonts, bitmap fonts with their glyph tables, then the font
    * map.
    */
   public static final void load(DataInputStream fis) throws IOException {
      Browser.enterSection();
      // The value from the stream replaces the default budget.
      memoryBudget = fis.readInt();
      int spriteCount;
      spriteMap = new short[spriteCount = fis.readUnsignedShort()];

      for(int idx = 0; idx < spriteCount; ++idx) {
         spriteMap[idx] = fis.readShort();
      }

      int imageCount;
      imageSlots = new Object[imageCount = fis.readUnsignedShort()];
      imageResourceIds = new int[imageCount];

      for(int idx = 0; idx < imageCount; ++idx) {
         imageSlots[idx] = new Object[6];
         imageResourceIds[idx] = fis.readUnsignedShort();
      }

      // Frames are numbered right after the images, so any index below frameBase is an image.
      frameBase = imageCount;
      int frameCount;
      frameData = new short[(frameCount = fis.readUnsignedShort()) * 9];

      for(int idx = 0; idx < frameCount * 9; ++idx) {
         frameData[idx] = fis.readShort();
      }

      // Linking the two sentinels to each other makes the LRU list empty; pollFree treats
      // lruTail[0] == lruHead as empty.
      lruHead = new Object[6];
      lruTail = new Object[6];
      lruTail[0] = lruHead;
      lruHead[1] = lruTail;
      // Sizes stay 0 until decodeImage fills them in.
      imageSizes = new short[imageResourceIds.length << 1];
      transformedBase = frameBase + frameCount;
      int transformedCount;
      // A newly allocated transformedData is all zero, which marks every transformed sprite as not
      // yet prepared.
      transformedData = new short[(transformedCount = fis.readUnsignedShort()) * 6];
      spriteRefs = new int[transformedCount << 1];
      int pos = 0;

      while(pos < transformedCount << 1) {
         spriteRefs[pos++] = fis.readUnsignedByte();
         spriteRefs[pos++] = fis.readUnsignedShort();
      }

      int fontCount;
      fonts = new Font[fontCount = fis.readUnsignedShort()];
      fontHeightAdjust = new short[fontCount];
      fontBaselines = new short[fontCount];
      fontColors = new int[fontCount];

      for(int idx = 0; idx < fontCount; ++idx) {
         byte face = fis.readByte();
         byte style = fis.readByte();
         byte size = fis.readByte();
         // The face, style and size bytes go straight to Font.getFont.
         fonts[idx] = Font.getFont(face, style, size);
         fontHeightAdjust[idx] = fis.readShort();
         fontBaselines[idx] = fis.readShort();
         fontColors[idx] = fis.readInt();
      }

      int bitmapFontCount;
      glyphTables = new short[bitmapFontCount = fis.readUnsignedShort()][];
      bitmapFontMetrics = new short[bitmapFontCount * 8];

      for(int fontIdx = 0; fontIdx < bitmapFontCount; ++fontIdx) {
         for(int field = 0; field < 8; ++field) {
            bitmapFontMetrics[(fontIdx * 8) + field] = fis.readShort();
         }

         glyphTables[fontIdx] = new short[fis.readUnsignedShort()];

         for(int glyph = 0; glyph < glyphTables[fontIdx].length; ++glyph) {
            glyphTables[fontIdx][glyph] = fis.readShort();
         }
      }

      bitmapFontMap = new byte[fis.readUnsignedShort()];
      fis.readFully(bitmapFontMap);
      Browser.leaveSection();
   }

   /**
    * Removes the image's entries that match variant match from both lists and subtracts their
    * pixels; with -2 it repeats until no entry is left, otherwise it removes at most one.
    */
   private static final void evictImage(int imageIndex, int match, int mode) {
      Browser.enterSection();
      if(mode != 0) {
         return;
      }

      Object[] entry;
      do {
         if((entry = findEntry(imageIndex, match)) == null) {
            return;
         }

         removeEntry(entry);
         unlink(entry);
         subtractMemory(entry);
      } while(entry != null && match == -2);

      Browser.leaveSection();
   }

   /**
    * Returns the cached image for imageIdx and moves its entry to the front of the LRU list, or
    * else decodes the image. On OutOfMemoryError it frees the least recently used entry and
    * retries, until decoding succeeds or the LRU list is empty. A new entry gets variant -1 and
    * joins both the image's chain and the front of the LRU list.
    */
   private static Object ensureLoaded(int imageIdx, int _oldIdx, int newIdx) {
      Browser.enterSection();
      Object[] immutable;
      if((immutable = findEntry(imageIdx, -1)) != null && immutable[2] != null) {
         unlink(immutable);
         linkHead(immutable);
      } else {
         Object decodedImage = null;

         try {
            decodedImage = decodeImage(imageIdx, _oldIdx, -1, true);
         } catch (OutOfMemoryError e) {
            boolean exhausted;
            do {
               if(!(exhausted = (immutable = pollFree()) == null)) {
                  // The freed entry's pixels are subtracted before the retry, so memoryUsed
                  // matches what is still cached.
                  subtractMemory(immutable);
               }

               try {
                  decodedImage = decodeImage(imageIdx, _oldIdx, -1, true);
               } catch (Throwable t) {
               }
            } while(!exhausted && decodedImage == null);
         } catch (Throwable t) {
         }

         if(decodedImage != null) {
            (immutable = new Object[6])[2] = decodedImage;
            immutable[3] = new Integer(-1);
            insertAfter((Object[])imageSlots[imageIdx], immutable);
            linkHead(immutable);

            Object[] victim;
            // Example: with a budget of 100000 and 90000 in use, a 100×100 image brings usage to
            // exactly 100000, which is not over, so nothing is evicted.
            while(memoryUsed > memoryBudget && (victim = pollFree()) != null) {
               subtractMemory(victim);
            }
         }
      }

      Browser.leaveSection();
      return immutable[2];
   }

   /**
    * A cache lookup only: returns the variant -1 image or null, without decoding and without
    * changing LRU order.
    */
   private static Object peekImage(int imageIdx, int oldIdx) {
      Object[] entry;
      return (entry = findEntry(imageIdx, -1)) != null?entry[2]:null;
   }

   /**
    * Reads the resource bytes and evicts every cached entry of the image that a non-negative
    * oldIdx resolves to. It then creates the Image, records its size in imageSizes, and adds width
    * × height to memoryUsed when useFilter is true (a 64×32 image adds 2048).
    */
   private static Object decodeImage(int idx, int oldIdx, int filter, boolean useFilter) throws Throwable {
      Browser.enterSection();
      Object decoded = null;
      Object imagesOrNull = null;
      Object pending = null;
      int resourceId = imageResourceIds[idx];
      int attempt = 0;
      byte[] rawData = ResourceStore.readResourceBytes(resourceId);
      releaseImage(oldIdx);
      Object finalMaybe = null;
      Image img = Image.createImage(rawData, 0, rawData.length);
      imageSizes[idx << 1] = (short)img.getWidth();
      imageSizes[idx * 2 + 1] = (short)img.getHeight();
      if(img != null && useFilter) {
         memoryUsed += (img.getWidth() * img.getHeight());
      }

      Browser.leaveSection();
      return img;
   }

   // Binary search over (char, offset, width) triples; returns the triple's index or -1.
   private static int searchGlyph(short[] data, char ch) {
      int left = 0;
      int right = data.length / 3 - 1;
      int mid;
      int pos;

      // The loop stops on a match or when left meets right, and the last probe is checked after
      // the loop. Example: chars A, B, C, looking for C: the probe at 3 finds B, left becomes 2,
      // the probe moves to 6, the loop ends and 6 is returned. An empty table gives pos -3 and a
      // result of -1.
      for(pos = (mid = 0 + right >> 1) * 3; left < right && data[pos] != ch; pos = (mid = left + right >> 1) * 3) {
         if(data[pos] > ch) {
            right = mid - 1;
         } else {
            left = mid + 1;
         }
      }

      return pos >= 0 && pos < data.length && data[pos] == ch?pos:-1;
   }

   /**
    * Draws one glyph from the font's sheet and returns the x advance including spacing; a char
    * without a glyph draws nothing and returns the missing-glyph advance. The sheet is loaded
    * through ensureLoaded, using metrics [0] as a sprite id.
    */
   private int drawChar(char ch, int x, int y) {
      int mapIdx = bitmapFontIndex * 2;
      short spriteId;
      int imageIdx;
      Object imageObj = ensureLoaded(imageIdx = resolveIndex(spriteId = bitmapFontMetrics[bitmapFontMap[mapIdx] * 8 + 0]), spriteId, this.variant);
      short lineHeight;
      // Vertical start of this font's band on the sheet: line height × map factor × metrics [6].
      int rowOffset = (lineHeight = bitmapFontMetrics[bitmapFontMap[mapIdx] * 8 + 2]) * bitmapFontMap[mapIdx + 1] * bitmapFontMetrics[bitmapFontMap[mapIdx] * 8 + 6];
      short[] glyphs = glyphTables[bitmapFontMap[mapIdx]];
      int spacing = getFontLeading(currentFont);
      short sheetWidth = imageSizes[imageIdx << 1];
      int glyphPos;
      if(-1 != (glyphPos = searchGlyph(glyphs, ch))) {
         short glyphWidth = glyphs[glyphPos + 2];
         short srcOffset;
         // Glyph offsets run row by row across the sheet. Example: sheet width 128 and offset 300
         // give row 2, x = 300 % 128 = 44, and y = rowOffset + 2 × lineHeight.
         int row = (srcOffset = glyphs[glyphPos + 1]) / sheetWidth;
         this.graphics.drawRegion((Image)imageObj, row == 0?(int)srcOffset:srcOffset % sheetWidth, rowOffset + row * lineHeight, glyphWidth, lineHeight, 0, x, y, 0);
         return glyphWidth + spacing;
      } else {
         return bitmapFontMetrics[bitmapFontMap[mapIdx] * 8 + 5] + spacing;
      }
   }

   /**
    * Aligns x once for the whole run unless LEFT is set, then draws each glyph at x plus the
    * advances so far; maxWidth holds that running advance, and flags is used as y.
    */
   private void drawRun(String str, int anchor, int length, int x, int flags, int adjustedFlags) {
      int maxWidth = 0;
      if((adjustedFlags & 4) != 4) {
         x = alignX(x, stringWidthRange(currentFont, str, anchor, length), adjustedFlags);
      }

      int endOffset = anchor + length;

      for(int pos = anchor; pos < endOffset; ++pos) {
         maxWidth += this.drawChar(str.charAt(pos), x + maxWidth, flags);
      }

   }

   /**
    * RIGHT (8) is checked first and moves x left by the full width, HCENTER (1) moves it by half,
    * and anything else keeps x. Example: x 100 with width 30 and HCENTER gives 85.
    */
   private static int alignX(int originalX, int offset, int flags) {
      return (flags & 8) == 8?originalX - offset:((flags & 1) == 1?originalX - offset / 2:originalX);
   }

   /**
    * BOTTOM (32) moves y up by the full height, VCENTER (2) or BASELINE (64) move it by half, and
    * otherwise y stays.
    */
   private static final int alignY(int originalY, int offset, int flags) {
      return (flags & 32) == 32?originalY - offset:((flags & 2) != 2 && (flags & 64) != 64?originalY:originalY - offset / 2);
   }

   /**
    * BASELINE puts the font's baseline at y, using fontBaselines or metrics [7]; other anchors
    * align against the full font height.
    */
   private static final int anchorY(int y, int flags, int font) {
      if((flags & 64) == 64) {
         return font < fonts.length?y - fontBaselines[font]:y - bitmapFontMetrics[(bitmapFontMap[(font - fonts.length) * 2] * 8) + 7];
      } else {
         return alignY(y, getFontHeight(font), flags);
      }
   }

   // Fills in the cached size and offsets of a transformed sprite on first use.
   private static final void prepareSprite(int spriteId, int imageIdx, int oldIdx) {
      short spriteIdx;
      int dataIdx;
      // Only runs for transformed sprites whose entry [0] is still 0.
      int base = (dataIdx = (spriteIdx = spriteMap[spriteId]) - transformedBase) * 6;
      if(dataIdx >= 0 && transformedData[base + 0] == 0) {
         Image image;
         // The image must already be cached, because peekImage does not load it.
         int width = (image = (Image)peekImage(imageIdx, oldIdx)).getWidth();
         int height = image.getHeight();
         int transform = transforms[spriteRefs[(dataIdx << 1) + 0]];
         int frameIdx;
         int frameOffset = (frameIdx = spriteRefs[(dataIdx << 1) + 1] - frameBase) * 9;
         // A whole image takes its full size and zero offsets; a frame takes its region, size and
         // offsets.
         transformedData[base + 2] = (short)(frameIdx < 0?width:(int)frameData[frameOffset + 7]);
         transformedData[base + 3] = (short)(frameIdx < 0?height:(int)frameData[frameOffset + 8]);
         transformedData[base + 0] = (short)(frameIdx < 0?width:(int)frameData[frameOffset + 3]);
         transformedData[base + 1] = (short)(frameIdx < 0?height:(int)frameData[frameOffset + 4]);
         transformedData[base + 4] = frameIdx < 0?(short)0:frameData[frameOffset + 5];
         transformedData[base + 5] = frameIdx < 0?(short)0:frameData[frameOffset + 6];
         if(frameIdx >= 0) {
            // Offsets are remapped per Sprite transform. Example for case 2 with width 32, region
            // width 20 and x offset 4: the new x offset is -(32 - 20 + 4) = -16.
            switch(transform) {
            case 1:
               transformedData[base + 5] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
               break;
            case 2:
               transformedData[base + 4] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
               break;
            case 3:
               transformedData[base + 4] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
               transformedData[base + 5] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
               break;
            case 4:
               transformedData[base + 4] = frameData[frameOffset + 6];
               transformedData[base + 5] = frameData[frameOffset + 5];
               break;
            case 5:
               transformedData[base + 4] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
               transformedData[base + 5] = frameData[frameOffset + 5];
               break;
            case 6:
               transformedData[base + 4] = frameData[frameOffset + 6];
               transformedData[base + 5] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
               break;
            case 7:
               transformedData[base + 4] = (short)-(frameData[frameOffset + 8] - frameData[frameOffset + 4] - -frameData[frameOffset + 6]);
               transformedData[base + 5] = (short)-(frameData[frameOffset + 7] - frameData[frameOffset + 3] - -frameData[frameOffset + 5]);
               break;
            default:
               break;
            }
         }

         // Transforms 4 to 7 rotate by 90 or 270 degrees, so the widths and heights are swapped.
         if(transform == 5 || transform == 6 || transform == 7 || transform == 4) {
            short swap = transformedData[base + 0];
            transformedData[base + 0] = transformedData[base + 1];
            transformedData[base + 1] = swap;
            swap = transformedData[base + 2];
            transformedData[base + 2] = transformedData[base + 3];
            transformedData[base + 3] = swap;
         }

      }
   }

   /**
    * Inserts the entry right after lruHead, which makes it the most recently used.
    */
   private static final void linkHead(Object[] image) {
      if(image == null) {
         return;
      }

      Object[] head;
      Object[] first = (Object[])(head = lruHead)[1];
      image[1] = first;
      first[0] = image;
      head[1] = image;
      image[0] = head;
   }

   /**
    * Removes the entry from the LRU list only; its own prev and next links are left as they were.
    */
   private static final void unlink(Object[] image) {
      if(image == null) {
         return;
      }

      Object[] prev = (Object[])image[0];
      Object[] next = (Object[])image[1];
      prev[1] = next;
      next[0] = prev;
   }

   /**
    * Inserts entry right after head in the image's chain, linking through [4] and [5].
    */
   private static final void insertAfter(Object[] head, Object[] entry) {
      if(entry == null) {
         return;
      }

      Object[] next = head[4] != null?(Object[])head[4]:null;
      entry[4] = next;
      if(next != null) {
         next[5] = entry;
      }

      head[4] = entry;
      entry[5] = head;
   }

   /**
    * Removes the entry from the image's chain only, relying on its prev link [5] set by
    * insertAfter.
    */
   private static final void removeEntry(Object[] entry) {
      if(entry == null) {
         return;
      }

      Object[] next = entry[4] != null?(Object[])entry[4]:null;
      Object[] prev = (Object[])entry[5];
      if(next != null) {
         next[5] = prev;
      }

      prev[4] = next;
   }

   // Removes and returns the least recently used entry.
   private static final Object[] pollFree() {
      // The entry also leaves its image chain, but memoryUsed is unchanged; callers subtract it.
      Object block = lruTail[0];
      if(block == lruHead) {
         return null;
      } else {
         Object[] back;
         unlink(back = (Object[])block);
         removeEntry(back);
         return back;
      }
   }

   // A match of -2 accepts any variant.
   private static final Object[] findEntry(int imageIndex, int _imageIndex) {
      Object[] slot;
      // The walk starts at the slot sentinel, whose null variant never matches.
      if((slot = (Object[])imageSlots[imageIndex])[4] != null) {
         Object next;
         for(; slot != null; slot = (next = slot[4]) != null?(Object[])next:null) {
            Object key;
            if((key = slot[3]) != null && (((Integer)key).intValue() == _imageIndex || _imageIndex == -2)) {
               return slot;
            }
         }
      }

      return null;
   }

   /**
    * The pixel count equals what decodeImage added, so the two totals cancel.
    */
   private static final void subtractMemory(Object[] slot) {
      Image image = (Image)slot[2];
      memoryUsed -= (image.getWidth() * image.getHeight());
   }

   /**
    * Takes the variant of any cached entry of the sprite's image (-1 if there is none), locks the
    * sprite with it, and returns that variant.
    */
   private static final int lookupId(int srcId) {
      int imageIx = -1;
      Object[] block;
      if((block = findEntry(resolveIndex(srcId), -2)) != null) {
         imageIx = ((Integer)block[3]).intValue();
      }

      lockImage(srcId, imageIx);
      return imageIx;
   }
}
