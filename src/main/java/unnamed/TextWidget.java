/*
 * A text block drawn in a sprite group, sized either to its own text or, when spriteId is above
 * -1, to a background sprite. update() breaks the text into lines to find the widest line and the
 * line count, and layout() sizes the widget. Painting draws the sprite behind, then the text
 * clipped to the area set by setBounds. A widget without a sprite breaks its text at
 * LayoutConfig.originX both when measuring and when painting, so its size matches what is drawn.
 */
package unnamed;

public class TextWidget extends SpriteGroup
{
    public String text;
    public int widestLine;
    public int spriteId;
    public int font;
    public int alignment;
    public int lineHeight;
    public int textX;
    public int textY;
    public int textWidth;
    public int viewHeight;

    public TextWidget( String text, int font, int textAnchor, int spriteId, int align )
    {
        super( align );
        this.text = text;
        this.font = font;
        this.alignment = textAnchor;
        this.spriteId = spriteId;
        this.lineHeight = BitmapFont.getFontHeight( font );
    }

    /**
     * Re-measures at once. For a sprite-backed widget only widestLine changes; its size stays the
     * sprite's.
     */
    public void setText( String s )
    {
        text = s;
        resetScroll();
        update();
    }

    public void resetScroll()
    {
    }

    public void setBounds( int x, int y, int w, int h )
    {
        textX = x;
        textY = y;
        textWidth = w;
        viewHeight = h;
    }

    // number of lines of the text broken at maxWidth; widestLine gets the widest line
    private int countLines( int maxWidth )
    {
        int lines = 0;
        widestLine = 0;

        // Each pass counts one line. breakLine gives the line's end, the line is measured
        // upper-cased, and skipSeparators moves past the spaces and one line feed after it. Empty
        // text gives 0 lines and widestLine 0.
        for ( int i = 0; i < text.length(); lines++ )
        {
            int end = BitmapFont.breakLine( text, i, font, maxWidth );
            widestLine = Math.max( widestLine, BitmapFont.stringWidth( font, text.substring( i, end ).toUpperCase() ) );
            i = StringTable.skipSeparators( text, end );
        }

        return lines;
    }

    public void update()
    {
        int lines = countLines( LayoutConfig.originX );

        if ( spriteId < 0 )
        {
            setSize( widestLine, lines * lineHeight );
            setBounds( 0, 0, width, height );
        }
    }

    public void layout()
    {
        // The sprite's size is set before update(), which leaves the size of a sprite-backed
        // widget alone.
        if ( spriteId > -1 )
        {
            setSize( BitmapFont.getSpriteX( spriteId ), BitmapFont.getSpriteY( spriteId ) );
            setBounds( 0, 0, width, height );
        }

        update();
    }

    public void onInit()
    {
        super.onInit();
        layout();
    }

    public void load( int i )
    {
        // The sprite image is requested before the group loads and released before the group
        // releases.
        if ( spriteId > -1 )
            BitmapFont.requestImage( spriteId );

        super.load( i );
    }

    public void release()
    {
        if ( spriteId > -1 )
            BitmapFont.releaseImage( spriteId );

        super.release();
    }

    public void onPaint( BitmapFont g )
    {
        g.setFontIndex( font );
        super.onPaint( g );
    }

    public void paintContent( BitmapFont g )
    {
        paint( g );
    }

    // what lies behind the text
    public void paint( BitmapFont g )
    {
        if ( spriteId > -1 )
            g.drawSprite( spriteId, 0, 0, 20 );
    }

    public void paintOverlay( BitmapFont g )
    {
        // The caller's clip is saved and restored so the text clip does not carry into later
        // painting.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setFontIndex( font );
        g.setClip( textX, textY, textWidth, viewHeight );
        paintLines( g );
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }

    // the text, broken into lines across the text area (a widget sized to its text breaks it as update() did)
    public void paintLines( BitmapFont g )
    {
        int maxWidth = spriteId < 0 ? LayoutConfig.originX : textWidth;

        // A non-positive width gives nothing to break against, so nothing is drawn.
        if ( maxWidth <= 0 )
            return;

        int x = textX;

        // Bit 1 of alignment centres x in the text area; bit 8 moves it to the right edge.
        if ( ( alignment & 1 ) != 0 )
            x += textWidth >> 1;
        else if ( ( alignment & 8 ) != 0 )
            x += textWidth;

        int y = textY;
        int measured = widestLine;

        // Bit 2 centres vertically. With viewHeight 60, three lines and lineHeight 10, y moves
        // down by (60 - 20) >> 1 = 20.
        if ( ( alignment & 2 ) != 0 )
            y += ( viewHeight - ( countLines( maxWidth ) - 1 ) * lineHeight ) >> 1;

        // countLines overwrote widestLine with the width at maxWidth, so the earlier measurement
        // is put back.
        widestLine = measured;

        ScreenUtils.drawWrappedText( g, text, font, maxWidth, x, y, alignment );
    }
}
