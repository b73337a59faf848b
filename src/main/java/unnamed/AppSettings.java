/*
 * Reads the application descriptor's properties into public static fields that other classes read,
 * and also writes key codes, a cheat flag and a request mode into fields of other classes.
 * loadSettings(false) reads every property. loadSettings(true) skips the first block (version,
 * cheats, offsets and key codes) and re-reads only the later layout, timing, key-translation,
 * sound and upsell values. Each value comes through getProperty, which trims it or falls back to
 * the given default. Numeric values are parsed without a guard, so a malformed number throws
 * NumberFormatException out of loadSettings and the later fields keep their earlier values; only
 * the key-translation list is protected by a catch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import portinglib.Framework;

public final class AppSettings
{
	public static boolean		ignoreNotify			= false;
	public static String		version;
	public static boolean		reverseSoftkeys			= false;
	public static int			canvasVariance			= 0;
	public static int			replayOffsetY			= 0;
	public static int			nokiaGOffset			= 0;
	public static int			menuOptionOffsetY		= 0;
	public static int			inscriptionOffsetX		= 0;
	public static int			cupOffsetY				= 0;
	public static int			leftKeyOffset			= 0;
	public static int			rightKeyOffset			= 0;
	public static int			idleThreshold			= 0;
	public static boolean		useDoubleBuffer;
	public static Image			screenImage				= null;
	public static Graphics		graphics				= null;
	public static String		forceOrientation;
	public static boolean		cheatsEnabled;
	/**
	 * Both delays start at these values and are overwritten on every loadSettings call, whichever
	 * block runs.
	 */
	public static long			minDelay				= 20L;
	public static long			refreshDelay			= 50L;
	public static boolean		noSound					= false;
	public static boolean		soundLoop				= true;
	public static int			soundVolume				= 0;

	public static String		upsellUrl;
	public static String		wapType;

	/**
	 * Stays null until a property holds an even count of integers; a bad list leaves the previous
	 * array in place.
	 */
	public static int[]			keyTranslation;
	public static boolean		unusedFlag				= false;
	public static boolean		upsellEnabled			= false;
	public static int			unusedCounter			= 0;

	public AppSettings()
	{
	}

	public static final void loadSettings( boolean onlyDynamic )
	{
		if( !onlyDynamic )
		{
			version = getProperty( "MIDlet-Version", "1.0.0" );

			ignoreNotify = StringUtil.parseBoolean( getProperty( "Glu-Ignore-Notify", "false" ) );

			// The default here is null rather than a string, so a missing key passes null straight
			// to parseBoolean.
			cheatsEnabled = StringUtil.parseBoolean( getProperty( "Glu-Cheats-Enable", null ) );

			// This only ever switches the screen-side cheat flag on; a later load with cheats off
			// does not clear it.
			if( cheatsEnabled )
				ScreenUtils.cheatEnabled = true;

			nokiaGOffset = Integer.parseInt( getProperty( "Glu-Nokia-G-Offset", "0" ) );
			replayOffsetY = Integer.parseInt( getProperty( "Glu-replayText-Y-Offset", "0" ) );
			int customVolumeLevel = Integer.parseInt( getProperty( "Glu-Custom-VolumeLevel", "0" ) );

			// One local holds each of the five optional values in turn; each target is assigned
			// only when its key is present, so absent keys keep the current offsets and key codes.
			String leftKeyCodeStr = getProperty( "Glu-Left-Key-Offset", null );
			if( leftKeyCodeStr != null )
				leftKeyOffset = Integer.parseInt( leftKeyCodeStr );

			leftKeyCodeStr = getProperty( "Glu-Right-Key-Offset", null );
			if( leftKeyCodeStr != null )
				rightKeyOffset = Integer.parseInt( leftKeyCodeStr );

			leftKeyCodeStr = getProperty( "Glu-Left-Key-Code", null );
			if( leftKeyCodeStr != null )
				KeyCodes.leftKeyCode = Integer.parseInt( leftKeyCodeStr );

			leftKeyCodeStr = getProperty( "Glu-Right-Key-Code", null );
			if( leftKeyCodeStr != null )
				KeyCodes.rightKeyCode = Integer.parseInt( leftKeyCodeStr );

			leftKeyCodeStr = getProperty( "Glu-Back-Key-Code", null );
			if( leftKeyCodeStr != null )
				KeyCodes.backKeyCode = Integer.parseInt( leftKeyCodeStr );

			reverseSoftkeys = StringUtil.parseBoolean( getProperty( "Glu-Softkey-Reverse", "false" ) );
			// The swap runs after the key codes are read, so it applies to configured codes. If
			// the key-code properties are absent, a second full load swaps the already swapped
			// pair back.
			if( reverseSoftkeys )
			{
				int temp = KeyCodes.leftKeyCode;
				KeyCodes.leftKeyCode = KeyCodes.rightKeyCode;
				KeyCodes.rightKeyCode = temp;
			}

			String screenMode = getProperty( "Glu-Screen-Mode", null );

			boolean MRCEnabled = StringUtil.parseBoolean( getProperty( "Glu-Mrc-Enabled", "false" ) );
			int gameId = Integer.parseInt( getProperty( "Glu-Mrc-Game-Id", "0" ) );
			byte carriedId = Byte.parseByte( getProperty( "CarrierId", "0" ) );

			String carrierDeviceId = getProperty( "CarrierDeviceId", null );
			String mrcServer = getProperty( "MRC-Server", null );

			int mrcCheckFrequency = Integer.parseInt( getProperty( "Glu-Mrc-Check-Frequency", "10" ) );
			String mrcUrlAppend = getProperty( "Glu-MRC-URL-Append", null );
		}

		// Everything from here on is read on every call, including the onlyDynamic reload.
		idleThreshold = Integer.parseInt( getProperty( "Glu-Idle-Threshold", "0" ) );
		canvasVariance = Integer.parseInt( getProperty( "Glu-Canvas-Variance", "0" ) );
		menuOptionOffsetY = Integer.parseInt( getProperty( "Glu-Menu-Option-Offset-Y", "0" ) );
		int sideDeltaY = Integer.parseInt( getProperty( "Glu-Side-Lane-Border-Offset-Y", "0" ) );
		inscriptionOffsetX = Integer.parseInt( getProperty( "Glu-Inscription-Offset-X", "0" ) );

		int forceLandscapeWidth = Integer.parseInt( getProperty( "Glu-Force-Landscape-Width", "0" ) );
		int forceLandscapeHeight = Integer.parseInt( getProperty( "Glu-Force-Landscape-Height", "0" ) );
		int forcePortraitWidth = Integer.parseInt( getProperty( "Glu-Force-Portrait-Width", "0" ) );
		int forcePortraitHeight = Integer.parseInt( getProperty( "Glu-Force-Portrait-Height", "0" ) );
		int forceSizeChangedWidth = Integer.parseInt( getProperty( "Glu-Force-SizeChanged-Width", "0" ) );
		int forceSizeChangedHeight = Integer.parseInt( getProperty( "Glu-Force-SizeChanged-Height", "0" ) );

		inscriptionOffsetX = Integer.parseInt( getProperty( "Glu-Inscription-Offset-X", "0" ) );
		cupOffsetY = Integer.parseInt( getProperty( "Glu-Cup-OffsetY", "3" ) );

		boolean setThreadYield = StringUtil.parseBoolean( getProperty( "Glu-Set-Thread-Yield", "true" ) );

		minDelay = Long.parseLong( getProperty( "Glu-Minimum-Delay", String.valueOf( 20L ) ) );
		// A stored 0 and a missing key both end as 50, so this delay can never be configured to
		// zero.
		refreshDelay = Long.parseLong( getProperty( "Glu-Refresh-Delay", String.valueOf( 0 ) ) );
		if( refreshDelay == 0 )
			refreshDelay = 50;

		useDoubleBuffer = StringUtil.parseBoolean( getProperty( "Glu-Use-Double-Buffer", "false" ) );

		forceOrientation = getProperty( "Glu-Force-Orientation", null );

		nokiaGOffset = Integer.parseInt( getProperty( "Glu-Nokia-G-Offset", "0" ) );

		// Expects integers separated by single spaces. For example, a value of four numbers gives
		// a four-entry array. An odd count is ignored, and a non-numeric token throws inside the
		// try, leaving keyTranslation unchanged.
		String keys = getProperty( "Glu-Key-Trans", null );
		if( keys != null && !keys.equals( "" ) )
		{
			try
			{
				String[] tmpKeys = StringUtil.split( keys, ' ' );
				if( ( tmpKeys.length & 1 ) == 0 )
				{
					int[] parsedKeys = new int[tmpKeys.length];
					for( int idx = 0; idx < parsedKeys.length; idx++ )
					{
						parsedKeys[idx] = Integer.parseInt( tmpKeys[idx] );
					}
					keyTranslation = parsedKeys;
				}
			}
			catch( Exception e )
			{
			}
		}

		noSound = StringUtil.parseBoolean( getProperty( "Glu-No-Sound", "false" ) );
		// With sound disabled, soundLoop and soundVolume are not read, so they keep their earlier
		// values.
		if( !noSound )
		{
			boolean sndCPET = StringUtil.parseBoolean( getProperty( "Glu-Sound-CPET", "false" ) );
			boolean sndPrefetch = StringUtil.parseBoolean( getProperty( "Glu-Sound-Prefetch", "false" ) );
			boolean sndRealize = StringUtil.parseBoolean( getProperty( "Glu-Sound-Realize", "false" ) );
			boolean sndClose = StringUtil.parseBoolean( getProperty( "Glu-Sound-Close", "false" ) );
			boolean sndDeallocate = StringUtil.parseBoolean( getProperty( "Glu-Sound-Deallocate", "false" ) );

			soundLoop = StringUtil.parseBoolean( getProperty( "Glu-Sound-Support-Loop", "true" ) );
			boolean sndTimeSet = StringUtil.parseBoolean( getProperty( "Glu-Sound-Set-Media-Time", "false" ) );
			soundVolume = Integer.parseInt( getProperty( "Glu-Sound-Volume-Init", "0" ) );
		}

		boolean disableServiceRepaints = StringUtil.parseBoolean( getProperty( "Glu-Disable-Service-Repaints", "false" ) );
		int ignoreKeyTime = Integer.parseInt( getProperty( "Glu-Set-Time-Ignore-Key-Buffer", "0" ) );

		Browser.platReqMode = Integer.parseInt( getProperty( "Glu-PlatReq-Mode", "0" ) );

		wapType = getProperty( "Glu-Wap-Type", "0" );
		// The upsell fields are read only when the type is exactly "2"; any other type leaves
		// upsellEnabled and upsellUrl as they were.
		if( wapType.equals( "2" ) )
		{
			upsellEnabled = StringUtil.parseBoolean( getProperty( "Glu-Upsell-Enabled", "false" ) );
			upsellUrl = getProperty( "Glu-Upsell-URL", null );
		}
	}

	/**
	 * A missing key returns defaultValue untouched, which may be null. A present but blank value
	 * returns an empty string, not the default, and parseInt then rejects it.
	 */
	public static final String getProperty( String key, String defaultValue )
	{
		String value = Framework.instance.getAppProperty( key );
		return value != null ? value.trim() : defaultValue;
	}
}
