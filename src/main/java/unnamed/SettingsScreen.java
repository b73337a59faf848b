/*
 * A selection screen with seven entries built from string table ids. A title panel drops in from
 * above while a portrait slides in from the right, and a content sprite under the panel shows an
 * icon and a description for the highlighted entry. Entries that CharacterProgress reports as
 * locked are disabled. Navigation keys refresh the icon and description, and the select key on an
 * enabled entry passes its index to AppController.setLevel, starts the game and slides the screen
 * out.
 */
package unnamed;

public final class SettingsScreen extends Form
{
    private SpriteWidget title;
    private TextWidget panel;
    private SpriteWidget content;
    private SpriteWidget iconSlot;
    private ScrollingMenu menuList;
    
    public SettingsScreen( GameScreen gamescreen )
    {
        super( null, gamescreen );
        title = null;
        panel = null;
        content = null;
        iconSlot = null;
        menuList = null;
        panel = new TextWidget( StringTable.get( 53 ), 1, 0x14, 48, 20 );
        addChild( panel );
        title = new SpriteWidget( CharacterProgress.getPortraitId( CharacterProgress.FIRST_ID ), 0x11 );
        addChild( title );
        content = new SpriteWidget( 49, 0x14 );
        iconSlot = new SpriteWidget( 37, 0x11 );
        // false means no frame and INVALID_ID means no cursor, so this is a plain description
        // text.
        menuList = new ScrollingMenu( StringTable.get( 28 ), 1, 0x11, 0x14, CharacterProgress.INVALID_ID, false );
        content.addChild( iconSlot );
        content.addChild( menuList );
        panel.addChild( content );
        menu.addItem( StringTable.get( 88 ) );
        menu.addItem( StringTable.get( 90 ) );
        menu.addItem( StringTable.get( 92 ) );
        menu.addItem( StringTable.get( 94 ) );
        menu.addItem( StringTable.get( 96 ) );
        menu.addItem( StringTable.get( 98 ) );
        menu.addItem( StringTable.get( 100 ) );
        
        // The seven indices match the seven items added above.
        for ( int i = 0; i < 7; i++ )
            if ( CharacterProgress.isItemLocked( i ) )
                menu.disableItem( i );
        
        menu.setSelectedIndex( 0 );
        setSelection( 0 );
    }
    
    public final void layout()
    {
        slideOut( 0 );
        super.layout();
        int i = panel.height;
        panel.setHome( 0, 0 );
        // Home is (0,0) and the start point sits above the top by the panel's height plus the
        // content's, so slideIn brings both down together.
        panel.setPos( 0, -i - content.height );
        panel.setBounds( 5 + AppSettings.nokiaGOffset, 5, panel.width, panel.height );
        content.placeAt( 0, i );
        int j = 0;
        iconSlot.placeAt( content.width >> 1, 5 );
        // Example: an icon 30 high puts the description at 5 + 30 + 5 = 40.
        j = 5 + ( iconSlot.height + 5 );
        menuList.placeAt( 0, j );
        menuList.setMaxSize( content.width, content.height );
        menuList.refreshLayout();
        // When a profile exists, the portrait is swapped for its current one and reloaded before
        // its size is used below.
        CharacterProgress characterprogress = AppController.getProfile();
        
        if ( null != characterprogress )
        {
            title.imageId = characterprogress.getCurrentPortraitId();
            title.load( 100 );
            title.onInit();
            title.updateBounds();
        }
        
        int k = content.width;
        int l = LayoutConfig.originX + title.width;
        int i1 = i;
        // Since - binds tighter than >>, this is originX minus half the spare width. With originX
        // 240 and content width 200, the result is 220, the right edge of the centred content.
        int j1 = LayoutConfig.originX - ( LayoutConfig.originX - k >> 1 );
        title.setHome( j1, i1 );
        title.setPos( l, i1 );
        slideIn( 450 );
    }
    
    /**
     * Acts only if the parent did not handle the key. Key 512 returns whether the chosen item is
     * enabled. Keys 1 and 2 only resync the icon and text to the index already moved by the
     * parent, and return false.
     */
    public final boolean onKeyPressed( int i )
    {
        boolean flag = super.onKeyPressed( i );
        
        if ( !flag )
            if ( i == 512 )
            {
                selectedItem = menu.selectedIndex;
                
                if ( flag = menu.isItemEnabled( selectedItem ) )
                {
                    AppController.setLevel( selectedItem );
                    AppController.startGame();
                    slideOut( 450 );
                }
            } else
            if ( i == 1 || i == 2 )
            {
                selectedItem = menu.selectedIndex;
                setSelection( selectedItem );
            }
        
        return flag;
    }
    
    /**
     * Indices 0 to 6 map to odd ids 87 to 99; any other index gives id 28, the text the
     * description starts with.
     */
    public static final String labelFor( int i )
    {
        switch ( i )
        {
        case 0:
            return StringTable.get( 87 );
            
        case 1:
            return StringTable.get( 89 );
            
        case 2:
            return StringTable.get( 91 );
            
        case 3:
            return StringTable.get( 93 );
            
        case 4:
            return StringTable.get( 95 );
            
        case 5:
            return StringTable.get( 97 );
            
        case 6:
            return StringTable.get( 99 );
        }
        
        return StringTable.get( 28 );
    }
    
    /**
     * Icon ids do not follow the index order (3 uses 42, 5 uses 40). An index outside 0 to 6 keeps
     * the old icon but still resets the text.
     */
    public final void setSelection( int i )
    {
        switch ( i )
        {
        case 0:
            iconSlot.imageId = 37;
            break;
            
        case 2:
            iconSlot.imageId = 39;
            break;
            
        case 1:
            iconSlot.imageId = 38;
            break;
            
        case 3:
            iconSlot.imageId = 42;
            break;
            
        case 4:
            iconSlot.imageId = 41;
            break;
            
        case 5:
            iconSlot.imageId = 40;
            break;
            
        case 6:
            iconSlot.imageId = 43;
            break;
        }
        menuList.setText( labelFor( i ) );
    }
}
