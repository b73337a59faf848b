/*
 * A panel widget that draws a background sprite with a "count:selected" label, an icon, and up to
 * ten marker sprites arranged in rows of one, two, three and four. Each marker is drawn only when
 * its bit in mask is set. Marker positions come from a static offset table built once, when the
 * class loads, from sprite metadata. Mode 2 draws no background and keeps its inherited size.
 * Other modes size the panel from sprite 240 and park it just above the top edge, and any non-zero
 * mode also requests images 244 and 245.
 */
package unnamed;

public final class HudPanel extends SpriteWidget {
   public int anchorX;
   public int anchorY;
   public int barY;
   public int barX;
   public int selected;
   public int count;
   public short mask;
   /**
    * Ten x/y pairs, one per marker; the marker for bit b uses offsets[2b] and offsets[2b + 1].
    */
   public static int[] offsets;

   public byte mode;


	public HudPanel( byte type )
	{
      super( 242, 0x14 );
      this.anchorX = this.anchorY = this.barY = this.barX = 1;
      this.selected = 0;
      this.count = 0;
      // 1023 sets the ten low bits, so all ten markers are drawn until mask is changed.
      this.mask = 1023;
		this.mode = type;
	}

	public final void load( int e	)
	{
		super.load( e );
		BitmapFont.requestImage( 240 );
		BitmapFont.requestImage( 241 );
		if( this.mode != 0 )
		{
			BitmapFont.requestImage( 244 );
			BitmapFont.requestImage( 245 );
		}
	}
      
    public final void onInit()
    {
        super.onInit();
        
        this.anchorX = BitmapFont.getSpriteX( 240 );
        this.anchorY = BitmapFont.getSpriteY( 240 );
        this.barX = BitmapFont.getSpriteY( 241 );
        
        if ( this.mode != 2 )
        {
            // The bar row sits one below the anchor sprite's Y value, and the panel's height adds
            // the icon's Y extent below that row.
            this.barY = 1 + this.anchorY;
            setSize( this.anchorX, this.barY + this.iconY );
            setHome( 0, 0 );
            // Starts exactly its own height above the top edge, so a later move home slides it
            // down into view.
            setPos( 0, -this.height );
        }
    }
    
    public final void paintContent( BitmapFont g )
    {
        if ( this.mode != 2 )
            paintBackground( g );
        
        paintIcon( g );
        
        // These coordinates match where paintIcon puts the icon. In non-mode-2 layouts the icon is
        // at x = width - iconX/2 - 6 and y = barY, so the marker cluster is centred over the icon.
        int i = this.width - ( this.iconX >> 1 );
        int j = 1 + ( this.barX >> 1 );
        
        if ( this.mode != 2 )
        {
            j += this.barY;
            i -= 6;
        }
        
        paintOffsets( g, i, j );
    }
    
    public final void setSelected( int i )
    {
        // -1 is stored as 0.
        this.selected = ( i == -1 ? 0 : i );
    }
    
    public final void setCount( int i )
    {
        // Stored one higher than the argument, so setCount(0) displays 1.
        this.count = 1 + i;
    }
    
    public final void paintBackground( BitmapFont g )
    {
        g.drawSprite( 0xf0, 0, 0, 0x14 );
        paintText( g );
    }
    
    public final void paintText( BitmapFont g )
    {
        // For example, count 3 and selected 2 draw "3:2", right of the anchor width and halfway
        // down the anchor height from minY.
        g.drawText( new StringBuffer().append( Integer.toString( this.count ) ).append( ":" ).append( Integer.toString( this.selected ) ).toString(), this.anchorX - 1, minY + ( this.anchorY >> 1 ), 0xa );
    }
    
    public final void paintIcon( BitmapFont g )
    {
        if ( this.mode == 2 )
        {
            g.drawSprite( this.imageId, 0, 0, 0x14 );
            return;
        } else
        {
            g.drawSprite( this.imageId, width - ( this.iconX >> 1 ) - 6, this.barY, 0x11 );
            return;
        }
    }
    
    public final void paintOffsets( BitmapFont g, int i, int j )
    {
        // Only bits 0 to 9 are checked; higher bits of mask are never drawn.
        for ( short word0 = 0; word0 < 10; word0++ )
        {
            if ( !isFlagSet( (short)word0 ) )
                continue;
            
            int k = word0 << 1;
            g.drawSprite( 241, i + offsets[ k ], j + offsets[ k + 1 ], 3 );
        }
    }
    
    public final boolean isFlagSet( short word0 )
    {
        return ( mask & ( 1 << word0 ) ) != 0;
    }
    
    /**
     * i and j are the spare width and height of sprite 242 over sprite 241, less fixed margins of
     * 6 and 3, and k is half of i. With i = 60 and j = 30, this gives one marker at (0,30); two at
     * (-10,20) and (10,20); three at (-20,10), (0,10) and (20,10); and four at (-30,0), (-10,0),
     * (10,0) and (30,0).
     */
    static 
    {
        offsets = new int[20];
        int i = BitmapFont.getSpriteX( 242 ) - BitmapFont.getSpriteX( 241 ) - 6;
        int j = BitmapFont.getSpriteY( 242 ) - BitmapFont.getSpriteY( 241 ) - 3;
        int k = i >> 1;
        offsets[0] = 0;
        offsets[1] = j;
        offsets[2] = ( i / 3 ) - k;
        offsets[3] = ( j << 1 ) / 3;
        offsets[4] = ( ( i << 1 ) / 3 ) - k;
        offsets[5] = ( j << 1 ) / 3;
        offsets[6] = ( i / 6 ) - k;
        offsets[7] = j / 3;
        offsets[8] = 0;
        offsets[9] = j / 3;
        offsets[10] = ( 5 * i / 6 ) - k;
        offsets[11] = j / 3;
        offsets[12] = -k;
        offsets[13] = 0;
        offsets[14] = ( i / 3 ) - k;
        offsets[15] = 0;
        offsets[16] = ( i << 1 ) / 3 - k;
        offsets[17] = 0;
        offsets[18] = k;
        offsets[19] = 0;
    }
}
