/*
 * A text box that wraps its text into lines and keeps each line's start and end index, then draws
 * the lines shifted by scrollY. Up and down keys (4 and 8) scroll two lines at once, and update
 * keeps scrolling while the key is held until an end is reached. When the framed flag is set, it
 * paints a filled box with tiled border sprites and pads the text area. Its height is the line
 * count times lineHeight plus 34, capped at maxHeight. Any text change goes through setText and
 * then refreshLayout.
 */
package unnamed;

public final class ScrollingMenu extends TextWidget
{
    public Indicator cursor;
    private int lineStep;
    private int spacing;
    private int maxWidth;
    private int maxHeight;
    private int lineCount;
    public int scrollY;
    private int scrollDir;
    /**
     * Pairs of [start, end) indices into text, two entries per line; null when there are no lines.
     */
    private int[] lineStarts;
    private boolean wrap;
    
    /**
     * With flag false, spriteId becomes -1, which makes paintContent skip the box and border. A
     * cursor Indicator is added only when l is not CharacterProgress.INVALID_ID.
     */
    public ScrollingMenu( String s, int i, int j, int k, int l, boolean flag )
    {
        super( s, i, j, 56, k );
        cursor = null;
        spacing = 1;
        maxWidth = LayoutConfig.originX;
        maxHeight = LayoutConfig.originY - 60;
        lineCount = 0;
        scrollDir = 0;
        lineStarts = null;
        wrap = true;
        wrap = flag;
        
        if ( !flag )
            spriteId = -1;
        
        if ( l != CharacterProgress.INVALID_ID )
        {
            cursor = new Indicator( 36, l );
            // setPos resets dest, so home and dest are set after it; all three end at (5,5).
            cursor.setPos( 5, 5 );
            cursor.setHome( 5, 5 );
            cursor.setDest( 5, 5 );
            addChild( cursor );
        }
    }
    
    public final void setMaxSize( int i, int j )
    {
        System.out.println( new StringBuffer().append( "maxWidth = " ).append( i ).append( ", maxHeight = " ).append( j ).toString() );
        maxWidth = i;
        maxHeight = j;
    }
    
    private void allocLines( int i )
    {
        if ( i > 0 )
        {
            lineStarts = new int[i];
            return;
        } else
        {
            lineStarts = null;
            return;
        }
    }
    
    public final void setText( String s )
    {
        super.setText( s );
        refreshLayout();
    }
    
    public final void setCursorFrame( int i )
    {
        if ( cursor != null )
            cursor.setFrame( i );
    }
    
    /**
     * Two passes: the first counts lines, the second fills the array. Example: if only one word
     * fits per line, "AB CD" gives [0,2,3,5]. An empty string gives no lines and a null array.
     */
    private void splitLines( String s )
    {
        lineCount = 0;
        
        for ( int i = 0; i < s.length(); )
        {
            i = BitmapFont.breakLine( s, i, font, textWidth );
            i = StringTable.skipSeparators( s, i );
            lineCount++;
        }
        
        allocLines( lineCount << 1 );
        
        for ( int j = 0, k = 0; k < s.length(); )
        {
            lineStarts[j] = k;
            lineStarts[++j] = BitmapFont.breakLine( s, k, font, textWidth );
            k = StringTable.skipSeparators( s, lineStarts[j] );
            j++;
        }
    }
    
    public final void load( int i )
    {
        super.load( i );
        BitmapFont.requestImage( 0x3a );
        BitmapFont.requestImage( 0x39 );
    }
    
    public final void onInit()
    {
        super.onInit();
        lineStep = BitmapFont.getSpriteX( 0x3a );
        spacing = BitmapFont.getSpriteY( 0x3a );
        BitmapFont.getSpriteY( 0x39 );
        refreshLayout();
    }
    
    public final void release()
    {
        super.release();
        BitmapFont.releaseImage( 0x3a );
        BitmapFont.releaseImage( 0x39 );
        allocLines( 0 );
    }
    
    /**
     * Width is set to maxWidth and padded first, so the text width used for wrapping reflects the
     * new width. Example: 5 lines of 12 in a framed box give 60 + 34 = 94, reduced to maxHeight if
     * larger.
     */
    public final void refreshLayout()
    {
        if ( maxWidth <= 0 )
            setMaxSize( LayoutConfig.originX, LayoutConfig.originY );
        
        setSize( maxWidth, height );
        applyPadding();
        splitLines( text );
        int i = lineHeight * lineCount + ( wrap ? 34 : 0 );
        
        if ( i > maxHeight )
            i = maxHeight;
        
        setSize( width, i );
        applyPadding();
    }

    /**
     * The 34 added in refreshLayout is the 17 top and 17 bottom inset used here.
     */
    private void applyPadding() {
      if (this.wrap)
        super.setBounds(6, 17, this.width - 6 - 6, this.height - 17 - 17);
      else
        super.setBounds(0, 0, this.width, this.height);
    }

    public final void paintContent(BitmapFont g)
    {
      if (this.spriteId != -1) {
        g.background = 0;
        g.drawFlags = 1;
        g.drawBox(0, 0, this.width, this.height);
        paintBorder(g);
      }
      paintArrows(g);
    }

    /**
     * Tiles sprites every lineStep along each edge; anchors 20, 24 and 36 are TOP|LEFT, TOP|RIGHT
     * and BOTTOM|LEFT.
     */
    public final void paintBorder(BitmapFont g) {
      for (int y = 0; y < this.height; y += this.lineStep) {
        g.drawSprite(57, 0, y, 20);
        g.drawSprite(57, this.width, y, 24);
      }
      for (int x = 0; x < this.width; x += this.lineStep) {
        g.drawSprite(58, x, 0, 20);
        g.drawSprite(58, x, this.height, 36);
      }
    }
    
    public final void paintLines( BitmapFont g )
    {
        if ( lineStarts == null )
            return;
        
        int i = textX;
        
        if ( ( alignment & 1 ) != 0 )
            i += textWidth >> 1;
        else
        if ( ( alignment & 8 ) != 0 )
            i += textWidth;
        
        // Lines above textY are skipped, and the loop stops once a line would start two line
        // heights below the visible area.
        int j = scrollY + textY;
        int k = 0;
        
        do
        {
            // Stops before reading past the last full start/end pair.
            if ( k >= lineStarts.length - 1 )
                break;
            
            AppController.checkpoint();
            int l = lineStarts[k];
            int i1 = lineStarts[++k];
            k++;
            
            if ( j >= viewHeight + textY + ( lineHeight << 1 ) )
                break;
            
            if ( j >= textY )
                g.drawText( text.substring( l, i1 ), i, j, alignment );
            
            j += lineHeight;
        } while ( true );
    }
    
    public final void resetScroll()
    {
        super.resetScroll();
        scrollDir = 0;
    }
    
    public final void paintArrows( BitmapFont g )
    {
        // The up string goes above the text area and the down string below it, both centred on the
        // text width.
        int i = ( textWidth >> 1 ) + textX;
        int j = ( textY - spacing ) >> 1;
        
        if ( canScrollUp() )
            g.drawText( StringTable.get( 2 ), i, spacing + j, 3 );
        
        if ( canScrollDown() )
            g.drawText( StringTable.get( 3 ), i, textY + viewHeight + j, 3 );
    }
    
    public final void scroll( int i )
    {
        scrollY += i;
    }
    
    /**
     * scrollY starts at 0 and goes negative as the text moves up, so any negative value means
     * there is text above.
     */
    public final boolean canScrollUp()
    {
        return scrollY < 0;
    }
    
    public final boolean canScrollDown()
    {
        // Example: 10 lines of 12 is 120; with scrollY -24 that leaves 96, which is more than a
        // viewHeight of 80, so down is still possible.
        return lineHeight * lineCount + scrollY > viewHeight;
    }
    
    /**
     * Scrolls two lines immediately and records a direction so update continues. It returns true
     * for every key, so this widget consumes all key presses.
     */
    public final boolean handleKey( int i )
    {
        if ( i == 4 && canScrollUp() )
        {
            scrollDir = 1;
            scroll( scrollDir * lineHeight * 2 );
        } else
        if ( i == 8 && canScrollDown() )
        {
            scrollDir = -1;
            scroll( scrollDir * lineHeight * 2 );
        } else
        {
            scrollDir = 0;
        }
        
        return true;
    }
    
    public final boolean releaseKey( int i )
    {
        if ( i == 4 || i == 8 )
            scrollDir = 0;
        
        return true;
    }
    
    /**
     * While a direction is held, each update scrolls another two lines, not scaled by i, and stops
     * once that direction's end is reached.
     */
    public final void update( int i )
    {
        super.update( i );
        
        if ( scrollDir == -1 && !canScrollDown() )
            scrollDir = 0;
        else
        if ( scrollDir == 1 && !canScrollUp() )
            scrollDir = 0;
        
        if ( scrollDir != 0 )
            scroll( scrollDir * lineHeight * 2 );
    }
}
