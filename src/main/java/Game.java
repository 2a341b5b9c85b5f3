import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class Game extends FullCanvas implements Runnable {
	
	public final static boolean DEBUG_KUJU = false; 

	public static MIDlet m_Parent;
	private static boolean m_readyToPaint;
	private static Thread m_gameThread;
	private static int[] runpingpong = {0, 1, 2, 1};
	private static byte[] m_keyMap;
	public static int m_joystick;
	private static byte[] m_tempDataBuff;
	public static SmallMenuSystem m_menuSystem;
	public static int m_LastTime;
	private static String[] m_soundFiles = {"whistle1", "whistle2", "crowd", "greatsave", "foul", "injury"};
	private static String[] m_musicFiles = {"music"};
	public static DDLSound m_soundInst;
	public static boolean returnedFromInterrupt;
	public static boolean m_firstTimeLoad;
    public static boolean m_stopSoundUntillKeypress = false;
	public static boolean m_goIntoPause = false;
	public static int m_LoadSection;
	private static int m_gameTimer;
	private static int m_gameState;
	private static int m_gameLoadTimer;
	public static int m_masterState;
	public static int m_masterNextState;
	public static int m_masterPrevState;
	private static int m_gameNextState;
	private static int m_gameNextTState;
	public static byte[] m_matchResults;
	public static byte hintToDisplay;
	public static int[] m_hintTab = {13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3};
	public static byte currentStadium;
	private static Image[] m_logoImages;
	private static int m_RedCardedTimer;
	private static boolean buttonThroughAvailable;
	private static byte[] map;
	private static byte[] tileData;
	private static byte[] tilePals;
	private static Image tiles;
	private static Image plr1Image;
	private static Image plr2Image;
	private static byte[] plrImageOffset;
	private static byte[] teamCols;
	public static Image actionReplay_Spr;
	public static byte actionReplaySprFrame;
	private static Image m_goalTargetSpr;
	private static Image goalImage;
	private static Image ball_spr;
	private static Image marker_spr;
	private static Image menuCheckImage;
	private static byte[] goalOffsets;
	private static byte[] markerImageOffset;
	private static byte[] arrow_offsets;
	private static byte[] menuCheckImageOffsets;
    private static boolean matchInPenalties;
	private static int m_goalieActionInPenalties = -1;
	private static int matchPenCount;
	public static int penNumPlayers;
	private static int[] tempStore;
	private static byte[] playerStateTable;
	private static byte[] playerDiveFrames = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
    private static int[] goalYPositions = {216, 232, 56, 68};
	private static int[] cornerflagpositionsX = {66, 451, 703, 1090};
	private static int[] cornerflagpositionsY = {176, 272, 16, 112};
	private static Image cornerflag_Spr;
	private static byte cornerflagAnimFrame;
	private static boolean gameForceHumanPlayerSelect;
	private static int PenaltyXAim;
	private static int PenaltyYAim;
	private static int[] Pentaker = {10, 10};
	private static byte[] penresults = new byte[10];
	private static short[] goalPitchPos = {213, 197, 212, 195, 867, 27, 867, 26};
	private static int[] theBall;
	private static byte m_goalieTouchedBall;
	private static int oldballx;
	private static int oldbally;
	private static int ballRollDirection;
	private static int[][] playerMain;
	public static int[][] theTeams;
	public static int[][][] thePlayers;
    private static byte[][] formationX;
	private static byte[][] formationY;
	private static byte[][] comfortGrid;
    private static int[][] comfortGridIdxs;
	private static int[] radialPlayerIdxs;
	private static byte[] radials;
	private static int[] radialPassPlayerIdxs;
	private static byte[] radialsPass;
	private static int nPossesion;
	private static boolean canChangePlayer;
	private static byte[] radialLineX;
	private static byte[] radialLineY;
	private static byte[] spriteSortTable;
	public static byte nWeatherConditions;
	public static boolean weatherReady;
	private static short[] actionReplayBuffer;
	private static int actionReplayOffset;
	private static int actionReplayStart;
	private static int actionReplayEnd;
	private static byte actionReplayFlag;
	public static byte[] tempDataBuff;
	private static int recievePlayer;
	private static int shortPassTarget;
	private static int longPassTarget;
	private static int crosstoPlayer;
	private static boolean throughballavailable;
	private static boolean shortPassTargetAheadOfPlayer;
	private static int updatePlayer;
	private static int markerlongPassXpos;
	private static int markerlongPassYpos;
	private static int markerlongPassDir;
	private static int markershortPassXpos;
	private static int markershortPassYpos;
	private static int markershortPassDir;
	private static int markerHumanControlPlayerXpos;
	private static int markerHumanControlPlayerYpos;
	private static int markerHumanControlPlayerDir;
	private static int moveBitArray;
	private static int gameCollectTimer;
	private static int gameCollectID;
	private static int selectHumanDefenceTimer;
	private static int scrollPosX;
	private static int scrollPosZ;
	private static int scrollOffsetX;
	private static int scrollOffsetY;
	private static int controlWait;
	private static int controlDir;
	private static int markerPlr;
	private static int touchLineStore;
	private static int sentOffPlayer;
	private static int sentOffTeam;
	private static boolean canCollectBall;
	private static boolean canShoot;
	private static boolean canPass;
	private static int radialConcern;
	private static byte[] radialConcernLevels = {50, 50, 30, 10, 10, 10, 30, 50};
	private static long randseed = -739132197L;
	private static int gameDoneSetup;
	private static int gameBallInPlay;
	private static int nLastTouchPlayer;
	private static int nLastTouchPlayerNum;
	private static int nScoredPlayerNum;
	private static int matchTimer;
	private static int matchTimerCount;
	public static int matchTimerMinute;
	private static int matchPeriod;
	private static int matchHalf;
	private static int matchType;
	private static int matchHomeTeam;
	private static int matchShowScore;
	public static boolean matchNewHalf;
	public static boolean matchOntoPitch;
	public static int shotPower;
	public static int passPower;
	private static boolean shootingSettingPower;
	private static boolean shootingTriggered;
	private static boolean passingSettingPower;
	private static boolean passingTriggered;
	private static boolean refereeOn;
	private static int refereeTimer;
	private static int setPeiceTarget;
	private static int setPeiceTimer;
	private static int goalieJumpHeight;
	private static byte goalieDiveDirection;
	private static boolean showScores;
	private static boolean ballfree;
	private static int crossImageCounter;
	private static int crossImageTimer;
	private static Image m_HUDScoreImageBG;
	private static Image m_HUDPowerfillImageBG;
	private static Image m_HUDPlayerNameBG;
	private static Image m_HUDScoreImage;
	private static Image m_HUDPowerfillImage;
	private static byte[] m_HUDScoreImageOffsets;
	public static boolean BeenInPausePleaseResetTimerFlag;
	public static boolean displayFullLoadbar = false;
	private static int[] sintab;
	private static byte[] atantab;
	private static byte[] humanControl = {0, 5, 1, 0, 7,  6, 0, 0,  3, 4, 2, 0,  0, 0, 0, 0};
	public static boolean m_demoVersion;
	public static boolean m_calculated = false;
	public static boolean m_demoWarningDisplayed = true;
	public static int m_NumberOfTimesOpened;
    private static int TeamColorIndex[] =
        {
            0, 15856373, 1315607, 15790285, 15790208, 
            15920957, 15789888, 15851318, 15385923, 13412399, 
            15839278, 15782537, 15968593, 14581563, 14904367, 
            12930071, 14503488, 12859689, 9836332, 15612977, 
            14428714, 12393527, 11868983, 14299464, 11545667, 
            9835048, 10229582, 15133421, 16700892, 16626108, 
            16017543, 12148888, 7619979, 6702216, 14207941, 
            12889234, 12884368, 11044210, 11095639, 10502218, 
            9910593, 10414789, 6339716, 104873, 3837832, 
            34454, 9540412, 3846184, 4620345, 3372885, 
            14410746, 10529456, 10529456, 11325950, 4873310, 
            8552585, 1315607, 11325950, 11325950, 1668548, 
            3955897, 5588138, 3359914, 2245785, 2244761
        };
    private static int TeamColorIndexTypes[] =
        {
            0, 4, 3, 4, 5, 
            5, 5, 5, 5, 5, 
            5, 5, 0, 0, 0, 
            0, 0, 0, 0, 0, 
            0, 0, 0, 0, 0, 
            0, 0, 4, 4, 0, 
            0, 0, 0, 0, 4, 
            8, 8, 8, 0, 0, 
            0, 1, 1, 2, 2, 
            2, 8, 1, 1, 1, 
            4, 4, 4, 9, 4, 
            4, 3, 9, 9, 2, 
            2, 2, 2, 2, 2
        };
	public static int IntersectionRoutineX;
	public static int IntersectionRoutineY;
	private static byte[] tiledBgMap;
	private static Image tiledBgChars;
	private static Image tiledBgImg;
	private static Graphics tiledBgGraphics;
	private static int tiledBgWidth;
	private static int tiledBgHeight;
	private static int tiledBgLastX;
	private static int tiledBgLastY;
	private static int cyclePlayerSelectIndex;
	private static int cyclePlayerSelectMaxIndex;
	private static int[] cyclePlayerSelectArray = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	private static int[] cyclePlayerSelectIDs = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	 private static int m_counter;
	private static int penscoresyscroll;

    public static boolean m_inPaint;
	public static byte[] formations;

	private static int[] midY = new int[4];
	private static int[] offsetY = new int[5];

	public Game(MIDlet parent)
	{
		    int idx;
		    System.gc();
		  	String sDemo = parent.getAppProperty("DEMO");
			// Demo mode is enabled only when the DEMO application property is "on", ignoring case.
			if(sDemo != null && sDemo.toLowerCase().equals("on")) 
	    		m_demoVersion = true;
	    	else 
	    		m_demoVersion = false;
    	
		    if(m_demoVersion==true)
	    	{
	    		readTimesOpened();	
	    	}
	    	
			returnedFromInterrupt = false;
			m_firstTimeLoad = true;
		
			m_Parent = parent;
			m_LoadSection = 0;
			m_keyMap = new byte[256];
			m_tempDataBuff = new byte[4];
			m_matchResults = new byte[2];
			teamCols = new byte[8];
			m_LastTime = 0;	
			m_RedCardedTimer = 0;
			
			Game.m_soundInst = new DDLSound(Game.m_Parent);
		
            System.out.println("loading sound");
			m_soundInst.loadSound(m_soundFiles, 2, m_musicFiles, 1);
            System.out.println("loadED sound");
			theTeams = new int[3][32];
			thePlayers = new int[2][11][37];
			showScores = true;
			
			m_menuSystem = new SmallMenuSystem(this); 

			// Unmapped key codes give 0, meaning no action. The joystick bits are left=1, right=2,
			// up=4, down=8, fire=16, back=32, softkey1=64, and diagonals combine them.
			for (idx = 0; idx < 256; idx++) 
				m_keyMap[idx] = 0; 

			m_keyMap[KEY_NUM2] = 4; // up
			m_keyMap[KEY_NUM8] = 8; // down
			m_keyMap[KEY_NUM4] = 1; // left
			m_keyMap[KEY_NUM6] = 2; // right
			m_keyMap[KEY_NUM5] = 16; // fire
			m_keyMap[KEY_NUM1] = 5; // left/up
			m_keyMap[KEY_NUM3] = 6; // up/right
			m_keyMap[KEY_NUM7] = 9; // left/down
			m_keyMap[KEY_NUM9] = 10; // down/right
			m_counter=0;

			m_keyMap[KEY_POUND] = 16; // fire
			m_keyMap[KEY_STAR] = 32; // back

			// nokia keys
			m_keyMap[253] = 1; // left
			m_keyMap[252] = 2; // right
			m_keyMap[255] = 4; // up
			m_keyMap[254] = 8; // down
			m_keyMap[251] = 16; // fire
			m_keyMap[250] = 64; // softkey 1
			m_keyMap[249] = 32; // softkey 2

			try 
			{
				m_logoImages = new Image[5];

				// Index 2 holds two halves of the background in slots 2 and 3, so slot 4 stays
				// null. Load failures are ignored and leave slots null.
				for (idx = 0; idx < 3; idx++) 
				{
					if (idx != 2) 
					{
						m_logoImages[idx] = Image.createImage(("/logo" + (idx) + ".png"));
					} 
					else 
					{
                        // Frees memory before each large background image is decoded.
                        System.gc();
						m_logoImages[idx] = Image.createImage("/bg_a.png");
                        System.gc();
						m_logoImages[idx + 1] = Image.createImage("/bg_b.png");
					}
				}
			} catch (Exception _ex) {}

			crossImageTimer = 4;
			gameForceHumanPlayerSelect = false;
			InitFormation();
			tempDataBuff = new byte[30];
            System.gc();
			ballRollDirection = 0;
			//Make the random stuff better using the time on the phone.
			
			idx = ((int)System.currentTimeMillis());
			idx &= 0xFF;
		
			while (idx-->0)
			{
				Game.getRandom();
			}
           
			setMasterState(0);
			m_readyToPaint = true;
            BeenInPausePleaseResetTimerFlag = false;
	}

	public synchronized void start() 
	{
		// Only one game thread is started. stop() clears the reference so that a later start() can
		// create a new thread.
		if (m_gameThread == null) 
		{
			m_gameThread = new Thread(this);
			m_gameThread.start();
		}
	}

	public synchronized void stop() 
	{
		m_gameThread = null;
	}

	public static int getRandom() 
    {
		// 64-bit linear congruential step. Bits above 16 are returned because the low bits of an
		// LCG cycle with short periods.
		randseed = randseed * 1103515245L + 12345L;
		return (int) (randseed >> 16);
	}

	public static byte[] ReadByteArray(String ResName, int size) 
    {
		byte[] result = null;

		try 
        {
			InputStream is = Game.m_Parent.getClass().getResourceAsStream(ResName);
			result = new byte[size];
			int len = 0;
			int idx = 0;

			// read may return fewer bytes than asked, so it loops until size bytes arrive or the
			// stream ends. On early EOF the tail stays zero. A missing resource throws and null is
			// returned.
			while ((size > 0) && (len = is.read(result, idx, size)) >= 0) 
            {
				idx += len;
				size -= len;
			}

			is.close();
		} catch (Exception ex) 
        {
			result = null;
		}

		return result;
	}

	/**
	 * Fills a caller-supplied array in place. Errors are swallowed, leaving earlier entries filled
	 * and later ones unchanged.
	 */
	public static void ReadShortArrayInto(String ResName, int size, short[] _result) 
    {	        
     
        try 
        {
            InputStream is = Game.m_Parent.getClass().getResourceAsStream(ResName);

            for (int i = 0; i < (size >> 1); i++) 
            {
                int len = 2;
                int o = 0;

    // Gathers exactly one 2-byte little-endian value. If EOF comes mid-value, stale bytes in
    // m_tempDataBuff from the previous read are used.
    readShort:
                while (true) 
                {
                    int t = is.read(m_tempDataBuff, o, len);
    
                    if (t > 0) 
                    {
                        len -= t;
                        o += t;
                    }
    
                    if (len > 0 && t != -1) 
                        continue;
    
                    _result[i] = (short)(m_tempDataBuff[0] & 0xFF | ((m_tempDataBuff[1] & 0xFF) << 8));
                    break readShort;
                }
            }

            is.close();
        } 
        catch (Exception ioexception) 
        {
            
        }
	}

    /**
     * size is in bytes, so size>>1 shorts are returned. On any exception the whole result is null.
     */
    public static short[] ReadShortArray(String ResName, int size) 
    {
        short result[] = null;
        try {
            InputStream is = Game.m_Parent.getClass().getResourceAsStream(ResName);
            result = new short[size>>1];

            for(int i=0; i < (size>>1); i++) 
            {
                int len = 2;
                int o = 0;

    readShort:
                while (true) 
                {
                    int t = is.read(m_tempDataBuff, o, len);
    
                    if (t > 0) 
                    {
                        len -= t;
                        o += t;
                    }
    
                    if (len > 0 && t != -1) 
                        continue;
    
                    result[i] = (short)(m_tempDataBuff[0] & 0xFF | ((m_tempDataBuff[1] & 0xFF) << 8));
                    break readShort;
                }
            }

            is.close();
        } catch (Exception ex)
        {
                result = null;
        }

		return result;
	}   
    

	private static int PNG_CalcCRC(byte buf[], int pos, int datalen) 
    {
		// Steps back over the 4-byte chunk type so the CRC covers type plus data, as PNG requires;
		// datalen arrives as an end offset and becomes a length here.
		pos -= 4;
		datalen -= pos;

		// Standard reflected CRC-32 with an all-ones start value and a final inversion.
		int crc = 0xffffffff;

		for (int i = 0; i < datalen; i++) 
        {
			crc ^= (buf[pos + i] & 0xFF);
			for (int j = 0; j < 8; j++) 
            {
				if ((crc & 1) != 0) 
                    crc = (crc >>> 1) ^ 0xedb88320;
                else 
                    crc >>>= 1;
			}
		}

		return ~crc;
	}

	public static Image PNG_SetPalette2(byte[] image, byte[] pal, int image_size, int img) 
    {
		// The first 4 bytes hold the little-endian offset of the palette in the image. The next 4
		// hold the palette byte count, and palettes are stored back to back from byte 8, one per
		// img index.
		int palOffset = (pal[0] & 0xFF) 
					| ((pal[1] & 0xFF) << 8) 
					| ((pal[2] & 0xFF) << 16) 
					| ((pal[3] & 0xFF) << 24);
		int palSize = (pal[4] & 0xFF) 
					| ((pal[5] & 0xFF) << 8) 
					| ((pal[6] & 0xFF) << 16) 
					| ((pal[7] & 0xFF) << 24);

		System.arraycopy(pal, (8 + img * palSize), image, palOffset, palSize);

		// Unlike PNG_SetPlayerPalette, this neither recomputes the chunk CRC nor catches decode
		// exceptions.
		return Image.createImage(image, 0, image_size);
	}

	public static Image PNG_SetPlayerPalette(byte[] image, int image_size, int shirt, int shorts) 
    {
		Image tdata = null;
		// Reads the big-endian PLTE data length at offset 33, which assumes a fixed PNG layout
		// with the palette chunk header right after IHDR.
		int iDatalen = (((image[33] & 0xFF) << 24) 
					  | (((image[34] & 0xFF) << 16)) 
					  | (((image[35] & 0xFF) << 8)) 
					  | (image[36] & 0xFF));

		// Write three progressively darker shades of each kit colour into the palette chunk
		for (int i = 0; i < 3; i++) 
        {
			for (int j = 0; j < 3; j++) 
            {
				// Shade i is darkened by (50 - 10*i)*i per channel: 0, 40 and 60 for i = 0, 1, 2.
				// Example: a red channel of 200 becomes 200, 160 and 140. Results below zero are
				// clamped.
				int shade = ((shirt >> (2 - j) * 8) & 0xFF) - (50 - 10 * i) * (i);

				if (shade < 0) 
			  		shade = 0;

				// Palette data starts at offset 41. The shorts shades take entries 0..2 (bytes
				// 41..49) and the shirt shades take entries 3..5 (bytes 50..58).
				image[41 + 9 + i * 3 + j] = (byte)(shade & 0xFF);
				shade = ((shorts >> (2 - j) * 8) & 0xFF) - (50 - 10 * i) * (i);

				if (shade < 0) 
                    shade = 0;

				image[41 + 0 + i * 3 + j] = (byte)(shade & 0xFF);
			} 
		}

		// Palette bytes have changed, so the chunk CRC has to be recomputed or image decoding may
		// reject the data.
		int crcCode = PNG_CalcCRC(image, 41, 41 + iDatalen);

		// The CRC is written big-endian straight after the palette data.
		image[41 + iDatalen + 0] = (byte)((crcCode >> 24) & 0xFF);
		image[41 + iDatalen + 1] = (byte)((crcCode >> 16) & 0xFF);
		image[41 + iDatalen + 2] = (byte)((crcCode >> 8) & 0xFF);
		image[41 + iDatalen + 3] = (byte)((crcCode >> 0) & 0xFF);

		try
		{
			tdata = Image.createImage(image, 0, image_size);
		} catch (Exception e)
		{
			tdata = null;
		}

		return tdata;
	}

	public static void numberToString(int hundredths, byte[] buff) 
    {
	int v, m, idx, s = hundredths;
			
	// Input is in hundredths of a second: 6000 per minute. Example: 12345 gives "2:03.45", with
	// buff[7] set to 0 as a terminator.
	v = s / 6000;
	m = s % 6000;
			
	buff[0] = (byte)((v & 0xF) + '0');
	buff[7] = 0;
			
	s = m;
	
	// Fills right to left from the remainder: positions 6,5 take hundredths, 4 is '.', 3,2 take
	// seconds, 1 is ':'.
	for(idx = 6; idx >= 1; idx--) 
    {
		if(idx == 4) 
            buff[idx] = '.';
        else if(idx == 1) 
                 buff[idx] = ':';
             else 
             {
				v = s % 10;
				buff[idx] = (byte)(v + '0');
				s = s / 10;
			}
	}
	} // numberToString.

	/**
	 * Expands a delta bitstream: each of 64 entries is the running value, and a set bit (MSB
	 * first, starting at data[16]) adds mult for the next entry.
	 */
	private static void BuildAtanTab(byte[] data, int start, int seed, int mult) 
    {
		int s = start;
		int o = 16;
		int b = 7;

		for (int i = 0; i < 64; i++) 
        {
			atantab[seed + i] = (byte)s;
			int v = (data[o] & (1 << b));

			if (v != 0) 
                s += mult;

			b--;

			if (b < 0) 
            {
				b = 7;
				o++;
			}
		} 
    }

	/**
	 * Builds a 256-entry 16.16 sine table from one quarter wave of 64 little-endian values. The
	 * first pass climbs the quarter and then walks it back down. The second pass repeats this
	 * negated.
	 */
	private static void ReadSinTab() 
    {
		sintab = new int[256];

		byte dat[] = ReadByteArray("/sin.bin", 128);

		int j = 0;

		for (int q = 0; q < 2; q++) 
        {
			int v = 2;
			int o = 0;

			for (int i = 0; i < 128; i++) 
            {
				int idx;

				// Index 64 is the peak and is not stored in the file. After it, the read stride is
				// reversed so the quarter is read back in descending order.
				if (i == 64) 
                { 
					// Peak value (1.0 in 16.16), then walk the quarter table backwards
					idx = 65536;
					v = -v;
				}
				else
					idx = dat[o + 0] & 0xFF | ((dat[o + 1] & 0xFF) << 8);

				if (q == 1) 
                    idx = -idx;

				sintab[j++] = idx;
				o += v;
			}
		}

		dat = null;
        System.gc();
	}
	
	//******************************************************************************
	// IntersectionRoutine
	//
	//******************************************************************************
	
	public static boolean intersection(int x1, int y1, int x2, int y2,
							  		   int x3, int y3, int x4, int y4) 
    {
		// a and b are cross products. b == 0 means the lines are parallel or degenerate, so there
		// is no single intersection point.
		int a = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
		int b = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

		if(b == 0) 
            return false;

		// r is the parameter along segment 1 in 8.8 fixed point. Shifting a left by 8 can overflow
		// for large coordinates. The result is on the infinite line and is not clamped to either
		// segment.
		int r = (a << 8) / b;

		IntersectionRoutineX = x1 + ((r * (x2 - x1)) >> 8);
		IntersectionRoutineY = y1 + ((r * (y2 - y1)) >> 8);

		return true;
	}

	//******************************************************************************
	// Tiled Background Draw Routines
	//
	//******************************************************************************
	private static void tiledBackgroundCreate(Image _bgImages, byte[] _bgMap, int _bgWidth, int _bgHeight) 
    {
	    tiledBgChars = _bgImages;
	    tiledBgMap = _bgMap;
	    tiledBgWidth = _bgWidth;
	    tiledBgHeight = _bgHeight;
	    // Sentinel values that cannot match any real scroll position, forcing the first draw to
	    // redraw everything.
	    tiledBgLastX = 0x7FFFFFFF;
	    tiledBgLastY = 0x7FFFFFFF;
	    // Off-screen buffer of 17x21 tiles, each 8 pixels.
	    tiledBgImg = Image.createImage(17 * 8, 21 * 8);
	    tiledBgGraphics = tiledBgImg.getGraphics();
    }

	private static void tiledBackgroundDelete() 
    {
	    tiledBgChars = null;
	    tiledBgMap = null;
	    tiledBgGraphics = null;
	    tiledBgImg = null;
    }


    /**
     * ------------- GAME ROUTINES -------------
     */
    private static void tiledBackgroundDraw(int scrollX, int scrollY, Graphics g) {
        // clamp the scroll position to the map
        int x = scrollX < ((tiledBgWidth << 3) - 128) ? scrollX : (((tiledBgWidth << 3) - 128) - 1);
        /* can't clip to 0 with current algorithm */
        if (x < 0) {
            x = 0;
        }
        // Clamped the same way as x: the view is 160 pixels tall, so y stays below the map height
        // in pixels minus 160, and never goes under 0.
        int y = scrollY < ((tiledBgHeight << 3) - 160) ? scrollY : (((tiledBgHeight << 3) - 160) - 1);
        if (y < 0) {
            y = 0;
        }

        scrollX = x;
        scrollY = y;
        Graphics gr = tiledBgGraphics;

        // offset of the view inside the 136x168 wrap-around buffer
        int ix1 = scrollX % 136;
        int ix3 = 0;
        int iy1 = scrollY % 168;
        int iy3 = 0;

        // delta
        int ix2 = scrollX - tiledBgLastX;
        int iy2 = scrollY - tiledBgLastY;

        // Only the size of the step matters for choosing between a full redraw and an edge update;
        // the direction is taken later from scrollX/scrollY against the last values.
        if (ix2 < 0) {
            ix2 = -ix2;
        }
        if (iy2 < 0) {
            iy2 = -iy2;
        }

        // Rounds the buffer offset down to a tile boundary, e.g. ix1 = 37 gives ix3 = 32; iy3 gets
        // the same result from masking off the low three bits.
        ix3 = ix1 >> 3;
        ix3 = ix3 << 3;
        iy3 = iy1 & 0xFFFFFFF8;

        // A move of more than one tile in either axis leaves gaps that a single new column or row
        // can't fill, so the whole 17x21 tile area is repainted.
        if ((ix2 > 8) || (iy2 > 8)) {
            //out of the area currently drawn
            int i, j, sx, sy, cx, cy, idx, tile;

            // 17 columns by 21 rows covers the 136x168 buffer exactly; cx and cy wrap back to 0 so
            // each tile lands in its ring-buffer slot.
            cx = ix3;
            for (i = 0; i < 17; i++) {
                idx = (scrollY >> 3) * tiledBgWidth + (scrollX >> 3) + i;
                cy = iy3;
                // idx starts one row above the first tile because the loop adds tiledBgWidth
                // before each read.
                for (j = 21, idx -= tiledBgWidth; j > 0; j--) {
                    // Each map byte is a tile index times 8: bit 7 and up pick the column in the
                    // tile sheet, the low 7 bits the pixel row. Tile 20 gives 160, i.e. sheet
                    // column 1 at y 32.
                    tile = (tiledBgMap[(idx += tiledBgWidth)] & 0xFF) << 3;

                    sx = cx - ((tile >> 7) << 3);
                    sy = cy - (tile & 127);
                    // The clip keeps the whole tile sheet, drawn at an offset, from painting
                    // outside this one 8x8 cell.
                    gr.setClip(cx, cy, 8, 8);
                    gr.drawImage(tiledBgChars, sx, sy, Graphics.LEFT | Graphics.TOP);
                    cy += 8;
                    if (cy >= 168) {
                        cy = 0;
                    }
                }
                cx += 8;
                if (cx >= 136) {
                    cx = 0;
                }
            }
        } else {
            int i, sx, sy, ccx, ccy, idx, tile;

            // redraw only the tile column or row that scrolled into view
            if ((scrollX >> 3) != (tiledBgLastX >> 3)) // new column
            {
                sx = ix3;
                sy = iy3;
                idx = (scrollY >> 3) * tiledBgWidth + (scrollX >> 3);

                if (scrollX > tiledBgLastX) // scrolled right
                {
                    // Scrolling right, the new column is the 17th one, 128 pixels to the right of
                    // the view's left edge, wrapped into the 136-pixel buffer; the map index moves
                    // 16 tiles right to match.
                    sx += 128;
                    if (sx >= (136)) {
                        sx -= 136;
                    }
                    idx += 16;
                }
                // Runs 21 times, once per buffer row; idx is pre-decremented by one map row for
                // the same reason as in the full redraw.
                for (i = 22, idx -= tiledBgWidth; i > 1; i--) {
                    tile = (tiledBgMap[(idx += tiledBgWidth)] & 0xFF) << 3;

                    ccx = sx - ((tile >> 7) << 3);
                    ccy = sy - (tile & 127);
                    gr.setClip(sx, sy, 8, 8);
                    gr.drawImage(tiledBgChars, ccx, ccy, Graphics.LEFT | Graphics.TOP);
                    sy += 8;
                    if (sy >= (168)) {
                        sy = 0;
                    }
                }
            }
            if ((scrollY >> 3) != (tiledBgLastY >> 3)) // new row
            {
                sx = ix3;
                sy = iy3;
                idx = (scrollY >> 3) * tiledBgWidth + (scrollX >> 3);
                if (scrollY > tiledBgLastY) // scrolled down
                {
                    // Scrolling down, the new row is 160 pixels below the top edge, wrapped into
                    // the 168-pixel buffer, and the map index moves down 20 rows.
                    sy += 160;
                    if (sy >= 168) {
                        sy -= 168;
                    }
                    idx += 20 * tiledBgWidth;
                }
                // Runs 17 times, once per buffer column; idx starts one tile to the left because
                // of the pre-increment.
                for (i = 18, idx -= 1; i > 1; i--) {
                    tile = (tiledBgMap[++idx] & 0xFF) << 3;

                    ccx = sx - ((tile >> 7) << 3);
                    ccy = sy - (tile & 127);
                    gr.setClip(sx, sy, 8, 8);
                    gr.drawImage(tiledBgChars, ccx, ccy, Graphics.LEFT | Graphics.TOP);
                    sx += 8;
                    if (sx >= (136)) {
                        sx = 0;
                    }
                }
            }
        }
        // copy the wrap-around buffer to the screen in four pieces
        g.drawImage(tiledBgImg, -ix1, -iy1, Graphics.LEFT | Graphics.TOP);
        g.drawImage(tiledBgImg, -ix1 + 136, -iy1, Graphics.LEFT | Graphics.TOP);
        g.drawImage(tiledBgImg, -ix1, -iy1 + 168, Graphics.LEFT | Graphics.TOP);
        g.drawImage(tiledBgImg, -ix1 + 136, -iy1 + 168, Graphics.LEFT | Graphics.TOP);

        // These last positions drive both the size check and the scroll direction on the next
        // call.
        tiledBgLastX = scrollX;
        tiledBgLastY = scrollY;
    }

    /**
     * Returns an angle on a 0-255 scale from a signed vector, using a lookup table indexed by the
     * octant bits and the ratio of the smaller to the larger component.
     */
    private static int atanRout(int x, int y) {
        //angle is from 0 to 255
        int octant = 0;
        int atan = 0;

        // Bits 0x100 and 0x80 record the signs of x and y, and 0x40 records a swap, so the table
        // index carries the octant: octant >> 6 ranges over 0-7.
        if (x < 0) {
            octant |= 0x100;
            x = -x;
        }
        if (y < 0) {
            octant |= 0x80;
            y = -y;
        }
        // When |x| equals |y| the ratio is exactly 1, so the angle comes from the eight-entry
        // block at offset 512, picked by octant.
        if (x == y) {
            atan = (atantab[512 + (octant >> 6)] & 0xFF);
        } else {
            // Components are swapped so the smaller is divided by the larger, keeping (x << 6) / y
            // within 0-63.
            if (y < x) {
                octant |= 0x40;
                int swap = x;
                x = y;
                y = swap;
            }
            // Reached only when both components are zero, since y is now the larger one; the entry
            // for ratio 0 is used.
            if (y == 0) {
                atan = (atantab[octant] & 0xFF);
            } else {
                atan = (atantab[(((x << 6) / y) + octant)] & 0xFF);
            }
        }
        return atan;
    }

    /**
     * Integer square root by Newton's method: next guess = (guess + root / guess) / 2, until the
     * guesses stop falling. Example: 10 gives 5, then 3, then 3, so the result is 3.
     */
    private static int sqrtRout(int root) {
        int guess, last;

        // Zero and negative input return 1, not 0; callers can divide by the result without a
        // check.
        if (root <= 0) {
            return 1;
        }
        guess = root;
        do {
            last = guess;
            guess = last + (root / last);
            guess = guess >> 1;
        } while ((guess < last) && (guess > 0));

        return guess;
    }

    private static void drawScores(Graphics g, int x, int y) {
        int home, away, inc;

        // During penalties, and in master state 9, team 0 is always shown on the left whatever the
        // home side.
        if (matchInPenalties || m_masterState == 9) {
            home = 0;
            away = 1;
        } else {
            home = matchHomeTeam;
            away = matchHomeTeam ^ 1;
        }

        int hscore = theTeams[home][8];
        int ascore = theTeams[away][8];

        // blank the 13-character score line, then put the short team names at both ends
        for (inc = 0; inc < 13; inc++) {
            tempDataBuff[inc] = ' ';
        }
        for (inc = 0; inc < 3; inc++) {
            // The short team name is read from index 1 on, so index 0 of each name entry is
            // skipped.
            tempDataBuff[inc] = SmallMenuSystem.m_menuShortTeamNames[home][inc + 1];
            tempDataBuff[inc + 10] = SmallMenuSystem.m_menuShortTeamNames[away][inc + 1];
        }

        tempDataBuff[5] = (byte) (hscore % 10 + '0');
        if (hscore >= 10) {
            tempDataBuff[4] = (byte) (hscore / 10 + '0');
        }
        tempDataBuff[6] = '-';
        int tempInc = 7;
        // A one-digit away score normally sits at index 7 against the dash; in penalty mode it
        // moves to 8 so the 2-character field read from index 7 stays right-aligned.
        if (ascore >= 10) {
            tempDataBuff[7] = (byte) (ascore / 10 + '0');
            tempInc += 1;
        } else if (matchInPenalties || m_masterState == 9) {
            tempInc += 1;
        }
        tempDataBuff[tempInc] = (byte) (ascore % 10 + '0');
        // Writes a 0 past the 13-byte line; tempDataBuff must be at least tempInc + 14 bytes long.
        tempDataBuff[tempInc + 13] = 0;
        // In penalty mode the names and scores go on two rows, home above away, with the penalty
        // marks to the right.
        if (matchInPenalties || m_masterState == 9) {

            y += 3;
            SmallMenuSystem.drawString(g, tempDataBuff, 0, 3, 5, y - 3, Graphics.LEFT | Graphics.TOP);
            SmallMenuSystem.drawString(g, tempDataBuff, 10, 3, 5, y + SmallMenuSystem.m_fontImageOffsets[377] + 3, Graphics.LEFT | Graphics.TOP);

            SmallMenuSystem.drawString(g, tempDataBuff, 4, 2, 30, y - 3, Graphics.LEFT | Graphics.TOP);
            SmallMenuSystem.drawString(g, tempDataBuff, 7, 2, 30, y + SmallMenuSystem.m_fontImageOffsets[377] + 3, Graphics.LEFT | Graphics.TOP);

            int i;
            int spacing = 15 - 4;
            //now draw the penalty results
            y -= 3;
            // Ten slots alternate home and away by the low bit of i; i >> 1 picks the kick column,
            // and the loop walks backwards so slot 0 comes out in the right-most column.
            for (i = 9; i >= 0; i--) {
                // -1: not taken, 1: saved, 0: scored
                int penres = penresults[9 - i];
                if (penres == -1) {
                    penres = 0;
                } else if (penres == 1) {
                    penres = (2);
                } else if (penres == 0) {
                    penres = 1;
                }
                DrawSprite2(g, menuCheckImage, menuCheckImageOffsets, penres,
                        (x + 70 - 2) - ((i >> 1) + 1) * (menuCheckImageOffsets[0] + 1),
                        (y + 2 + 2) + (i & 1 ^ 1) * spacing,
                        true);
            }
        } else {
            y -= 2;
            SmallMenuSystem.drawString(g, tempDataBuff, 0, 13, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /*
     *
     * Team_Init()
     *
     */
    private static void Team_Init(int[] t, int id, int direction) {
        t[0] = id; //id number
        t[6] = direction;
        t[4] = 0;

        t[3] = 0;
        //determine positioning from the current formation.
        formationInstCreate(t, formationX, formationY);
        // Formation slots are taken before the loop and written to field 15 for every player,
        // including those skipped by Player_Init.
        formationInstGetPositions(t[1], tempDataBuff);
        for (int i = 0; i < 11; i++) {
            // Players whose field 32 is 3 are left as they are by Player_Init; they still get a
            // formation slot.
            if (thePlayers[id][i][32] != 3) {
                Player_Init(thePlayers[id][i], t, i);
            }
            thePlayers[id][i][15] = tempDataBuff[i];

        }
    }

    private static void Team_ReInit(int[] t, int id) {
        int nplayers = 0;
        formationInstCreate(t, formationX, formationY);
        formationInstGetPositions(t[1], tempDataBuff);
        for (int i = 0; i < 11; i++) {
            thePlayers[id][i][15] = tempDataBuff[i];
            // nplayers stays 0 only if every player's field 10 equals 4.
            if (thePlayers[id][i][10] != 4) {
                nplayers = 1;
            }
        }
        // In team state 9 the attacking side needs a taker; if nobody is moving one is placed
        // beside the ball.
        if ((nplayers == 0) && (t[4] == 9) && (nPossesion == id)) {
            // put a player beside the ball
            int num = Team_FindPlayer(id, 5);
            // find which side of the pitch we're on
            int pos = theBall[0] + ((theBall[0] < (48 << 16)) ? -(128 << 10) : (128 << 10) + (128 << 9));
            Player_SetPosition(thePlayers[id][num], pos, theBall[1]);
            Player_SetState(thePlayers[id][num], t, 0, 0, 26);
        }
    }

    private static int Team_FindPlayer(int id, int position) {
        int newPosition, newPos1;
        // Tries the slot one step toward the end the ball is in, based on the team's direction,
        // and falls back to the exact slot asked for.
        if ((theBall[0] < (48 << 16) && (theTeams[id][6] == 1))
                || (theBall[0] > (48 << 16) && (theTeams[id][6] == 0))) {
            newPosition = position + 1;
        } else {
            newPosition = position - 1;
        }
        newPos1 = -1;
        int playNo = -1;
        for (int i = 0; i < 11; i++) {
            // Only players whose field 32 is below 3 are counted; for duplicate slots the last
            // match wins.
            if (thePlayers[id][i][32] < 3) {
                if (thePlayers[id][i][15] == newPosition) {
                    newPos1 = i;
                }
                if (thePlayers[id][i][15] == position) {
                    playNo = i;
                }
            }
        }
        if (newPos1 == -1) {
            newPos1 = playNo;
        }

        if (newPos1 == -1) {
            newPos1 = 11 - 2; /* fall back to player 9 */
        }
        return newPos1;
    }

    private static void Team_SetExclusionRunPos(int[][] players, int[] team, boolean up) {
        int pos;
        int takerFound = 0;
        int moved = 0;
        int exclusionMode = 0;
        if ((team[4] == 12)) {
            exclusionMode = 1;
        }
        int teamId = team[0];

        // Formation tables hold four interleaved columns per player, picked by possession and team
        // id; formNumber is 0-3 and player i uses index formNumber + 4 * i.
        int formNumber = (nPossesion << 1) + teamId;

        byte[] xpos = formationX[theBall[9]];
        byte[] ypos = formationY[theBall[10]];
        for (int i = 0; i < 11; i++) {
            //write this directly to the temporary teamx/y position.
            tempStore[0] = (xpos[formNumber + (i << 2)] & 0xFF) << 16;
            tempStore[1] = (ypos[formNumber + (i << 2)] & 0xFF) << 16;

            // The player at index 0 never gets an exclusion-zone adjustment; the other players get
            // one when defending, or always in team state 12.
            if ((i != 0) && ((nPossesion != teamId) || (exclusionMode == 1))) {
                gameAdjustExclusionZone(tempStore, exclusionMode);
            }

            if (up) {
                int st = players[i][10];
                // Players already busy with a set-piece action, or whose field 32 is 2-4, keep
                // their state; everybody else is placed on their formation spot at once.
                if (st != 15 && st != 14 && st != 30 && st != 29 && st != 35 && st != 26 && st != 25 && st != 36
                        && st != 31 && players[i][32] != 3 && players[i][32] != 2 && players[i][32] != 4) {
                    Player_SetPosition(players[i], tempStore[0], tempStore[1]);
                    Player_SetState(players[i], team, 0, 0, 4);
                    moved = 1;
                } else if (st == 25 || st == 14 || st == 29 || st == 35 || st == 31) {
                    // finish the current walk at once
                    Player_SetPosition(players[i], players[i][0] + (players[i][6] * players[i][3]),
                            players[i][1] + (players[i][6] * players[i][4]));
                    Player_SetState(players[i], team, 0, 0, players[i][11]);
                    moved = 1;
                }
                if (players[i][10] == 26) {
                    takerFound = 1;
                }
            } else {
                Player_SetState(players[i], team, tempStore[0], tempStore[1], 5);
            }
        }

        // A taker is added only if none was found, the team is attacking in state 9, and at least
        // one player was moved.
        if (takerFound == 0 && (team[4] == 9) && (nPossesion == teamId) && moved != 0) {
            pos = Team_FindPlayer(teamId, 5);
            // find which side of the pitch we're on
            int ballX = theBall[0] + ((theBall[0] < (48 << 16)) ? -(128 << 10) : (128 << 10) + (128 << 9));
            Player_SetPosition(players[pos], ballX, theBall[1]);
            Player_SetState(players[pos], team, 0, 0, 26);
        }
    }

    /*
     *
     * Team_SetState()
     *
     */
    private static void Team_SetState(int[] team, int state, boolean tm) {
        int pos, pos2;
        team[4] = state;
        int teamId = team[0];
        int[][] players = thePlayers[teamId];
        {
            int i, n;
            // Field 5 counts the players whose field 32 is 3 or more, done for every state before
            // its own setup.
            for (i = 0, n = 0; i < 11; i++) {
                if (players[i][32] >= 3) {
                    n++;
                }
            }
            team[5] = n;
        }

        switch (state) {
            case 0: {
                ResetPassingTargets();
                formationInstGetTunnelStartPositions(team);
                for (int i = 0; i < 11; i++) {
                    if (players[i][32] < 3) {
                        Player_SetState(players[i], team, 0, 0, 0);
                        Player_SetPosition(players[i], team[9 + i * 2 + 0], team[9 + i * 2 + 1]);
                    }
                }
                formationInstGetTunnelDestPositions(team);
                for (int i = 0; i < 11; i++) {
                    if (players[i][32] < 3) {
                        Player_RunTo(players[i], team[9 + i * 2 + 0], team[9 + i * 2 + 1], i);
                    }
                }
                formationInstGetKickOffPositions(team, nPossesion, true, false);
                // Player 10 becomes the controlled player at the start.
                playerMain[teamId] = players[10];
            }
            break;
            case 1:
                formationInstGetKickOffPositions(team, nPossesion, true, false);
                for (int i = 0; i < 11; i++) {
                    if (players[i][32] < 4) {
                        Player_SetState(players[i], team, 0, 0, 1);
                    }
                }
                playerMain[teamId] = players[10];
                break;
            case 2: {
                ResetPassingTargets();
                for (int i = 0; i < 11; i++) {
                    Player_SetState(players[i], team, 0, 0, 4);
                }
                if (nPossesion == teamId) {
                    Player_SetState(players[9], team, 0, 0, 9);
                    Player_SetState(players[10], team, 0, 0, 2);
                    players[10][27] = 9;
                    players[10][26] = 9;
                    players[9][27] = -1;
                    players[9][26] = -1;
                    if (nPossesion == (0)) {
                        longPassTarget = 9;
                        shortPassTarget = 9;
                    }
                }
                playerMain[teamId] = players[10];
            }
            break;
            case 3: {
                // the scorer and the forwards run off to celebrate
                int scorer = nScoredPlayerNum;

                // A random byte over 128 keeps the celebration at the scorer's own spot; otherwise
                // it picks a point along the touchline, d from 0 to 47, e.g. 200 gives 37.
                pos = getRandom() & 255;
                int d, dx, dy;
                if (pos > (128)) {
                    dx = players[scorer][0] >> 16;
                    dy = players[scorer][1] >> 16;
                } else {
                    d = (pos * 48) >> 8;
                    if (players[scorer][0] < (48 << 16)) {
                        dx = 1 + d;
                    } else {
                        dx = 95 - d;
                    }
                    dy = (1);
                    if (team[6] == 1) {
                        dy = 160 - dy;
                    }
                }

                int destX = dx << 16;
                int destY = dy << 16;
                Player_SetState(players[scorer], team, destX, destY, 5);
                // Each runner's field 6 is lowered by its index, most likely to stagger the group.
                players[scorer][6] -= scorer;
                // set everybody the same way
                for (int i = 5; i < 11; i++) {
                    if (players[i][32] < 4) {
                        Player_SetState(players[i], team, destX, destY, 5);
                        players[i][6] -= i;
                    }
                }
            }
            break;
            case 4:
                for (int i = tm ? 0 : 1; i < 11; i++) {
                    Player_SetState(players[i], team, 0, 0, 4);
                }
                break;
            case 5:
                formationInstGetTunnelStartPositions(team);
                for (int i = 0; i < 11; i++) {
                    Player_SetState(players[i], team, team[9 + i * 2 + 0], team[9 + i * 2 + 1], 24);
                }
                break;
            case 7:
                Team_SetExclusionRunPos(players, team, false);
                buttonThroughAvailable = true;
                if (nPossesion == teamId) {
                    pos = Team_FindPlayer(teamId, 5);
                    // Compares the fixed-point ball x with plain 48, unlike the other side checks.
                    pos2 = theBall[0] < 48 ? (256 << 8) : (512 << 8);
                    setPeiceTimer = 0;
                    Player_SetState(players[pos], team, theBall[0] + pos2, theBall[1], 14);
                    playerMain[teamId] = players[pos];
                }
                break;
            case 8: {
                int formNumber = (nPossesion << 1) + teamId;
                formationInstGetKickOffPositions(team, nPossesion, false, false);
                for (int i = 1; i < 11; i++) {
                    Player_SetState(players[i], team, team[9 + i * 2 + 0], team[9 + i * 2 + 1], 5);
                }
                if (nPossesion == teamId) {
                    setPeiceTimer = 0;
                    // Field 24 shifted left by 18 is four whole units per step in 16.16 fixed
                    // point; player 0 stands that far above the ball in y.
                    int oset = players[0][24] << 18;
                    pos2 = theBall[1] - oset;
                    Player_SetState(players[0], team, theBall[0], pos2, 16);
                    playerMain[teamId] = players[0];
                    playerMain[1 - teamId] = players[10];
                    gameForceHumanPlayerSelect = true;
                }
            }
            break;
            case 9:
                Team_SetExclusionRunPos(players, team, false);
                buttonThroughAvailable = true;
                if (nPossesion == teamId) {
                    pos = Team_FindPlayer(teamId, 5);
                    setPeiceTimer = 0;
                    // find which side of the pitch we're on
                    pos2 = theBall[0] + ((theBall[0] < (48 << 16)) ? -(128 << 10) : (128 << 10) + (128 << 9));
                    Player_SetState(players[pos], team, pos2, theBall[1], 25);
                    playerMain[teamId] = players[pos];
                }
                break;
            case 10: {
                int formNumber = (nPossesion << 1) + teamId;
                formationInstGetKickOffPositions(team, nPossesion, false, false);
                for (int i = 1; i < 11; i++) {
                    Player_SetState(players[i], team, team[9 + i * 2 + 0], team[9 + i * 2 + 1], 5);
                }
                if (nPossesion == teamId && tm) {
                    int ypos = 10;
                    if (team[6] == 0) {
                        ypos = (160 - ypos);
                    }
                    setPeiceTimer = 0;
                    Player_SetState(players[0], team, 48 << 16, ypos << 16, 27);
                    playerMain[teamId] = players[0];
                }
            }
            break;
            case 11:
                Team_SetExclusionRunPos(players, team, false);
                buttonThroughAvailable = true;
                if (nPossesion != teamId) {
                    buildWall(teamId);
                } else {
                    pos = Team_FindPlayer(teamId, 5);
                    setPeiceTimer = 0;
                    Player_SetState(players[pos], team, theBall[0], theBall[1] - (players[pos][23] << 16), 29);
                    playerMain[teamId] = players[pos];
                }
                break;
            case 12:
                Team_SetExclusionRunPos(players, team, false);
                if (nPossesion == teamId) {
                    pos = Team_FindPlayer(teamId, 9);
                    // The taker stands 2 units behind the ball along the team's attacking
                    // direction.
                    int yOffset = -(2 << 16);
                    if (team[6] == 0) {
                        yOffset = -yOffset;
                    }
                    Player_SetState(players[pos], team, theBall[0], theBall[1] + yOffset, 31);
                    playerMain[teamId] = players[pos];
                }
                break;
            case 13: {
                for (int i = 10; i >= 0; i--) {
                    Player_SetState(players[i], team, 0, 0, 4);
                }

                // the sent-off player walks off the side of the pitch
                if ((sentOffTeam == teamId)) {
                    Player_SetState(players[sentOffPlayer],
                            team, -(20 << 16), 80 << 16, 5);
                }
            }
            break;
            case 14:
                Team_SetPenaltiesRunPos(players, team);
                if (nPossesion == teamId) {
                    int player;
                    player = Team_FindPlayer(teamId, 9);
                    Player_Init(players[player], team, player);
                    // The taker is reset and placed at the middle of the pitch, 120 units down,
                    // before running toward the ball.
                    players[player][0] = (48 << 16);
                    players[player][1] = (120 << 16);
                    Player_SetState(players[player], team, theBall[0],
                            theBall[1] - 3, 31);
                    playerMain[teamId] = players[player];
                }
                break;
            default:
                break;
        }
    }

/*
 * Kick-off positioning, player state handling, movement, kicking, shooting and passing helpers.
 */


	private static void Team_SetKickOffPos(int[] t)
	{
		formationInstGetKickOffPositions(t, nPossesion, true, false);
		int tm = t[0];
		int p;
		for (p=0;p<11;p++)
		{
			if (thePlayers[tm][p][32]<4)
			{
				Player_SetPosition(thePlayers[tm][p], t[9+p*2+0], t[9+p*2+1]);
				Player_SetState(thePlayers[tm][p], t, 0, 0, 4);
			}
		}
		// The team counter is set to all 11 players after positioning.
		t[5]=11;
	}

	private static void Player_Init(int[] pl, int[] t, int pIndex)//Sets up the player's number, side and move bit
	{
		int i;
		for (i=0;i<32;i++)
		{
			pl[i]=0;
		}

		pl[12]=pIndex;
		pl[18]=t[6];
		// Each player owns two bits, one per team: (10-pIndex)*2 picks the pair and the team index
		// picks the even or odd bit. So pIndex 0 on team 0 gets bit 20 and pIndex 10 on team 1
		// gets bit 1, and all 22 players fit in moveBitArray.
		pl[7]=1<<(((10-pIndex)*2)+t[0]);
		if (pl[18]==1)//Running direction depends on the side
			pl[24]=1;
		else
			pl[24]=-1;
	}

	private static void ResetPassingTargets()
	{
		//Reset various globals used for passing/shooting.
		shootingSettingPower=false;
		passingSettingPower=false;
		throughballavailable=false;
		shortPassTargetAheadOfPlayer = false;
		longPassTarget=-1;
		shortPassTarget=-1;
		crosstoPlayer = -1;
		shotPower=7;
		shootingSettingPower=false;
		passingSettingPower=false;
		passPower=7;
		passingTriggered=false;
		shootingTriggered=false;
	}

	//iState indexes the player state table
	private static void Player_SetState(int[] pl,int t[], int iTargetx, int iTargety, int iState)
	{
		if (pl[32]==4)//Players in player state 4 are left alone
		{
			return;
		}

		int tm;
		int i2;
		int oldState=pl[10];

		// States 20 and 21 are never used by the human team.
		if ((iState==20) || (iState==21))
		{
			if (t[0]==0)//Human team uses the run-to-player state instead
			{
				iState=12;
			}
		}

		if (iState==-1)
		{
			iState=4;
		}

		i2=(iState*4);

		tm=pl[12];

		pl[10]=iState;
		pl[17]=playerStateTable[i2+0]&255;
		pl[16]=playerStateTable[i2+1];
		pl[11]=playerStateTable[i2+2];
		pl[22]=0;
		pl[8]=0;

		i2=playerStateTable[i2+3];

		// State 16 always gets the delay timer, whatever its table flags say.
		if (iState==16) i2|=32;

		if ((i2&1)!=0)
		{
			Player_RunTo(pl, iTargetx, iTargety, tm);
		}

		if ((i2&2)!=0)//Stop moving
		{
			moveBitArray&=~(pl[7]);
		}

		if ((i2&4)!=0)
		{
			t[5]++;
		}

		if ((i2&8)!=0)
		{
			if (pl[0]<(48<<16))
			{
				pl[25]=8;
			}
			else
			{
				pl[25]=24;
			}
		}

		if ((i2&16)!=0)
		{
			if (pl[18]==0)
			{
				pl[25]=16;
			}
			else
			{
				pl[25]=0;
			}
		}

		if ((i2&32)!=0)//Delay timer depending on difficulty
		{
			// The shift applies after the multiply. Difficulty 0 gives 18-(18>>2)=14, difficulty 1
			// gives 18, and difficulty 2 gives 18-(-18>>2)=23.
			pl[22]=(18-(18*(1-m_menuSystem.gdDifficulty)>>2));
			if ((iState==33) && (nWeatherConditions==1))
			{
				// State 33 in weather 1 adds the same term back, so difficulty 0 gives 14+4=18.
				pl[22]+=(18*(1-m_menuSystem.gdDifficulty)>>2);
			}
		}

		if ((i2&64)!=0)
		{
			pl[21]=matchTimer;
		}

		if (iState==4)
		{
			// Squared distance in whole pitch units, so under 9 means the ball is within 3 units.
			i2=(((theBall[0]-pl[0])>>16)*((theBall[0]-pl[0])>>16))+(((theBall[1]-pl[1])>>16)*((theBall[1]-pl[1])>>16));

			if (i2<9)//If ball is close to player, face along the pitch by side.
			{
				if (pl[18]==0)
				{
					i2=4;
				}
				else
				{
					i2=0;
				}
			}
			else//Otherwise face the half the ball lies in
			{
				// Adding 16 and masking with 224 rounds the 0..255 angle to one of eight octants,
				// 0..7.
				i2=((atanRout(((theBall[0]-pl[0])>>16), ((theBall[1]-pl[1])>>16))+16)&224)>>5;

				if ((i2<=2) || (i2>6))
				{
					i2=0;
				}
				else
				{
					i2=4;
				}
			}

			// Facing is kept as a multiple of 4 in 0..28, so pl[25]<<3 is a sintab index in
			// 0..224.
			pl[25]=i2<<2;
			moveBitArray&=~(pl[7]);
		}
		else if (iState==1)//Running to formation position
		{
			Player_RunTo(pl, t[9+tm*2+0], t[9+tm*2+1], t[0]);
		}
		else if (iState==18)
		{
			Player_RunTo(pl, theBall[0], theBall[1], t[0]);
		}
		else if (iState==9)//Receiving a pass
		{
			pl[21]=9;
		}
		else if (iState==10)//Player takes possession of the ball
		{
			pl[21]=0;
			pl[30]=0;
			pl[6]=10000;

			pl[27]=-1;
			pl[26]=-1;
			pl[28]=-1;

			pl[14]=1;

			shotPower = 7;
			shootingTriggered = false;
			passPower = 7;
			passingTriggered = false;
			passingSettingPower = false;
			shootingSettingPower = false;
			throughballavailable = false;
			shortPassTargetAheadOfPlayer = false;

			if (t[0]==0)//Human control new player
			{
				if ((oldState==4) || (oldState==9) || (oldState==12))
				{
					pl[17]=30;
					moveBitArray&=~(pl[7]);
					m_joystick&=~(16);
				}
			}
			else//CPU control
			{
				pl[31]=0;

				//CPU players run along their side's direction
				pl[4]=(pl[24])*((pl[34]&255))<<9;
				moveBitArray|=pl[7];
			}

			i2=(((atanRout(pl[3], pl[4])+16)&224)>>5);
			pl[25]=i2<<2;
			// Index 64 is a quarter turn, so the second entry is the cosine of the facing.
			theBall[17]=sintab[(pl[25]<<3)]*3;
			theBall[18]=sintab[((pl[25]<<3)+64)&255]*3;
		}
		else if (iState==12)//Running to the opposing player.
		{
			if (t[0]==0)
			{
				pl[6]=10000;
				if ((moveBitArray&pl[7])==0)
				{
					m_joystick &= ~16;
					pl[17] = 30;
					pl[3]=0;
					pl[4]=0;
					if (pl[18]==0)
					{
						pl[25]=16;
					}
					else
					{
						pl[25]=0;
					}
				}
			}
			else
			{
				int[] pPossession;
				// Team indices are 0 and 1, so xor 1 selects the other team's entry.
				pPossession = playerMain[(t[0])^1];

				//Get current position of the opposing player.
				if ((moveBitArray&pPossession[7])!=0)
				{
					// A moving opponent is chased at sixteen velocity steps ahead of its position,
					// not where it stands.
					i2=pPossession[0]+(pPossession[3]<<4);
					tm=pPossession[1]+(pPossession[4]<<4);
				}
				else
				{
					i2=pPossession[0];
					tm=pPossession[1];
				}
				pl[20]=pPossession[25];

				Player_RunTo(pl, i2, tm, t[0]);
			}
		}
		else if ((iState==39) || (iState==40))
		{
			i2=pl[34];
			// The speed is doubled only for this run-to so the distance timer in pl[35] matches.
			// Both are restored after, and a zero low byte in pl[34] would divide by zero.
			pl[34]=((pl[34]&255)<<1);
			pl[35]=32768/pl[34];
			Player_RunTo(pl, iTargetx, iTargety, pl[12]);
			pl[34]=i2;
			pl[35]=32768/(i2&255);
		}
		else if ((iState==20) || (iState==45))
		{
			if (theBall[11]==0)
			{
				i2=theBall[0]+(theBall[3]<<2);
				tm=theBall[1]+(theBall[4]<<2);
			}
			else
			{
				i2=theBall[0];
				tm=theBall[1];
			}
			Player_RunTo(pl, i2, tm, t[0]);
			pl[6]=100;
			pl[20]=40000;
			pl[21]=8;
		}
		else if (iState==21)
		{
			int[] pPossession;
			pPossession = playerMain[(t[0])^1];

			//Get current position of the opposing player.
			if ((moveBitArray&pPossession[7])!=0)
			{
				i2=pPossession[0]+(pPossession[3]<<4);
				tm=pPossession[1]+(pPossession[4]<<4);
			}
			else
			{
				i2=pPossession[0];
				tm=pPossession[1];
			}

			Player_RunTo(pl, i2, tm, t[0]);
			pl[6]=100;
			pl[20]=40000;
			pl[21]=8;
		}
		else if (iState==33)
		{
			moveBitArray|=pl[7];
			i2=(pl[25]<<3);
			pl[3]=(((sintab[i2]*(pl[34]&255))*3)/2)>>8;
			pl[4]=(((sintab[(i2+64)&255]*(pl[34]&255))*3)/2)>>8;
			pl[6]=13;
			if (nWeatherConditions==1)
			{
				pl[3]=((pl[3]*3)/2);
				pl[4]=((pl[4]*3)/2);
			}
		}
		else if (iState==15)//Ball is put at the player's position
		{
			theBall[11]=1;

			theBall[0]=pl[0];
			theBall[1]=pl[1];
			theBall[2]=204800;
			pl[14]=1;
		}
		else if (iState==44)
		{
			i2=pl[34];
			// The same temporary override as states 39/40, here at 1.5 times speed.
			pl[34]=(((pl[34]&255)*3)>>1);
			pl[35]=32768/pl[34];
			Player_RunTo(pl, iTargetx, iTargety, pl[12]);
			pl[34]=i2;
			pl[35]=32768/(i2&255);
		}
		else if (iState==5)
		{
			// For player number 0, keeps the target y inside 0..159<<16. A target above the top is
			// replaced by 100, a tiny fixed-point value.
			if ((pl[12]==0) && ((iTargety<0) || (iTargety>=(160<<16))))
			{
				if (iTargety<0)
				{
					Player_RunTo(pl, iTargetx, 100, tm);
				}
				else
				{
					Player_RunTo(pl, iTargetx, (159<<16), tm);
				}
			}
		}

	}

	private static void Player_SetPosition(int[] pl, int iX, int iY)
	{
		pl[0]=iX;
		pl[1]=iY;
	}

	private static void Player_RunTo(int[] pl, int iX, int iY, int nPlayerNum)
	{
		int z, i2;

		if (pl[32]>4)//Players with a player state above 4 don't move
		{
			return;
		}

		// Positions are 16.16 fixed point. Shifting to whole units before squaring keeps the sum
		// from overflowing.
		i2=((iX-pl[0])>>16);
		z=((iY-pl[1])>>16);

		z=sqrtRout((i2*i2)+(z*z));
		i2=atanRout(((iX-pl[0])>>16), ((iY-pl[1])>>16));

		// pl[6] becomes a countdown that scales with distance through pl[35], which is 32768
		// divided by the speed.
		pl[6]=(z*pl[35])>>8;

		pl[3]=(sintab[i2]*(pl[34]&255))>>7;
		pl[4]=(sintab[(i2+64)&255]*(pl[34]&255))>>7;

		pl[8]=(getRandom()&3)<<2;

		// Same octant rounding as elsewhere, giving a facing of 0..28 in steps of 4.
		pl[25]=((((i2+16)&224)>>3));

		moveBitArray|=pl[7];
	}

	private static void Player_LockOnBall(int[] pl, int iTargetx, int iTargety, int teamIndex)
	{
		int z, i2, dist;

		i2=((iTargetx-pl[0])>>16);
		z=((iTargety-pl[1])>>16);

		dist=sqrtRout((i2*i2)+(z*z));
		i2=atanRout(((iTargetx-pl[0])>>16), ((iTargety-pl[1])>>16));

		// The masks put both values in the same 0..28 facing scale before the difference is taken.
		z=(((i2+16)&224)>>3)-pl[25];//Get difference between the direction the player's facing and direction of the ball.

		z=((z+16)&31)-16;
		if ((z>=-8) && (z<=8))
		{
			pl[6]=(dist*pl[35])>>8;

			pl[3]=(sintab[i2]*(pl[34]&255))>>7;
			pl[4]=(sintab[(i2+64)&255]*(pl[34]&255))>>7;

			pl[25]=((((i2+16)&224)>>3));
		}
	}

	private static void Player_Kick(int[] pl, int nDir, int power, boolean bShot)
	{
		theBall[3]=(sintab[nDir]*power)>>7;
		theBall[4]=(sintab[(nDir+64)&255]*power)>>7;

		theBall[5]=0;//No vertical speed

		gameCollectTimer=5;
		gameCollectID=pl[7];

		pl[14]=0;//Player no longer has possession of ball

		canChangePlayer = true;

		theBall[11]=0;
		ResetPassingTargets();
	}

	private static boolean Player_Shoot(int[] pl, int teamNo, int nSide, boolean bQuick)
	{
		int distdiffy, distdiffx;
		int tmpdir, dist, power;
		// shotPower is copied before it is reset to 7, so the rest of the shot uses the charged
		// value.
		int chargedPower = shotPower;

		shotPower = 7;
		shootingTriggered = false;

		// Either of these two game state bits means a penalty kick.
		boolean bPenalty=(m_gameState&(262144+524288))!=0;
		boolean bShootHard;
		if ((bPenalty==false) && (bQuick==false) && ((teamNo!=1) || ((getRandom()&63)<20)))
		{
			if (chargedPower>35) bShootHard = true; else bShootHard = false;
		}
		else
		{
			bShootHard = false;
		}

		boolean bLaunch = false;

		if (bPenalty==true)
		{
			int pDir=0;
			if (matchInPenalties==false) pDir=128*(1-pl[18]);

			// Aims from 1 to 54 are widened by half, so an aim of 40 becomes 60.
			if ((PenaltyXAim>0)&&(PenaltyXAim<55)) PenaltyXAim=((PenaltyXAim*3)>>1);

			if ((theBall[1]>>16)<80)
			{
				tmpdir=(pDir-PenaltyXAim)&255;
			}
			else
			{
				tmpdir=(pDir+PenaltyXAim)&255;
			}
			dist=0;
		}
		else
		{
			distdiffx=48-(pl[0]>>16);
			if (distdiffx>0)
			{
				distdiffx+=nSide;
			}
			else
			{
				distdiffx-=nSide;
			}

			if (pl[18]==0)//Gets target y coord based on side of pitch player is on
			{
				distdiffy=0-(pl[1]>>16);
			}
			else
			{
				distdiffy=160-(pl[1]>>16);
			}

			dist=sqrtRout((distdiffy*distdiffy)+(distdiffx*distdiffx));

			if ((distdiffy>=-100) && (distdiffy<=100))
				bLaunch = false;
			else
				bLaunch = true;//Too far away from goal

			tmpdir=atanRout(distdiffx, distdiffy);

			// The gap between the goal direction and the facing is folded into 0..128. Over 64
			// means more than a quarter turn away.
			power = tmpdir-(pl[25]<<3);
			if (power<0) power = -power;
			if (power>128) power = 256-power;
			if (((bQuick==false) && (power>64)) || (bLaunch==true))
			{
				tmpdir=(pl[25]<<3);//Shoot in the direction the player is facing
			}
		}

		if (bLaunch==true)
		{
			chargedPower=0;//Mis-hit when too far from goal.
		}
		else
		{
			SmallMenuSystem.gdMatchStats[2+teamNo]++;//Increment shot count
		}

		if (bPenalty==true)
		{
			// Power is the kick strength byte times chargedPower*2/70, plus 1. With chargedPower at
			// 35 the power equals the strength byte.
			Player_Kick(pl, tmpdir, ((((pl[34]>>16)&255)*((chargedPower<<16)/70))>>15)+1, true);
		}
		else
		{
			if (bLaunch==true)
			{
				// A shot from too far out goes at half strength.
				Player_Kick(pl, tmpdir, (((pl[34]>>16)&255)>>1), true);
			}
			else
			{
				Player_Kick(pl, tmpdir, (((pl[34]>>16)&255)), true);
			}
		}

		// A ball near the ground always gets some lift.
		if (theBall[2]<(2<<16)) theBall[5]=69632;

		if (bQuick==true)
		{
			theBall[2]=7<<16;

			theBall[0]=pl[0];
			theBall[1]=pl[1];
		}

		if (bPenalty!=true)
		{
			if ((bShootHard==true) || (bLaunch==true))
			{
				power=((((dist<<14)/((dist<<6)>>4))+768)*12288)>>9;
				if (bLaunch==true) power = ((power*3)>>1);
				theBall[5]=power+(power>>4);
			}
		}
		else
		{
			if (PenaltyYAim!=0)
			{
				theBall[5]=((((PenaltyYAim*54016)/30)+(40*1024))+(chargedPower<<8));
			}
			else
			{
				theBall[5]=chargedPower<<8;
			}

			if (((getRandom()&255)>180) && (chargedPower>52))//chip it
			{
				theBall[5]+=((8192+chargedPower)<<3);
			}
		}

		theBall[12]=0;//No lob pass

		return(true);
	}

	private static boolean Player_Pass_Through_Ball(int[] pl, int teamNo, int[] t)
	{
		int plx=pl[0];
		int ply=pl[1];
		int pax=t[0];
		int pay=t[1];

		//Lead distance depends on how far the ball is from the middle of the pitch
		int lead=sqrtRout(6400-(((theBall[1]>>16)-80)*((theBall[1]>>16)-80)))>>2;

		int goalY=(pl[18]==0)?0:160;
		int goalDir=atanRout(48-(t[0]>>16), goalY-(t[1]>>16));
		int leadX=lead*sintab[goalDir];
		int leadY=lead*sintab[(goalDir+64)&0xff];

		int nDirection=atanRout((leadX+pax-plx)>>16, (leadY+pay-ply)>>16);
		int dirX=sintab[nDirection&0xff];
		int dirY=sintab[(nDirection+64)&0xff];
		int cx=(((pax-plx)+leadX)>>16)*dirX+(((pay-ply)+leadY)>>16)*dirY;

		// The receiver runs along the pass direction to just past the ball's projected point.
		Player_SetState(t, theTeams[teamNo], (dirX*((cx>>16)+2))+plx, (dirY*((cx>>16)+2))+ply, 44);

		int friction=t[6];
		// A floor of 5 keeps the divide below from being by zero or a tiny value.
		if (friction<5)
		{
			friction=5;
		}

		t[21]=50;

		int kickPower=((((cx/(friction<<16))*8)+15)&0xff)+(((((cx>>1)*(cx>>17))*3)>>1)>>16);

		int maxPower=(((pl[34]>>16)&0xff)*7)>>2;
		if (kickPower>maxPower)
		{
			kickPower=maxPower;//Limit to the player's kick strength
		}

		// The floor is applied after the strength cap, so a weak kicker still kicks at 150.
		if (kickPower<150)
		{
			kickPower=150;
		}

		// 5/4 scaling: the minimum 150 gives a power of 187.
		Player_Kick(pl, nDirection, ((kickPower*5))/4, false);//Dir, power, isShot

		theBall[12]=1;//Lob pass

		return(true);
	}

	private static void Player_Pass(int[] pl, int teamNo, int power, int nTarget)
	{
		int tke, cx, thx, thy, pax, pay, lob=0;

		// A negative power asks for a low pass, whose power is worked out below from the distance.
		boolean bLow = power<0;

		if (bLow==false)
		{
			power = ((power*3)/2);
		}

		thx=theBall[0];
		thy=theBall[1];

		passPower=7;
		throughballavailable=false;
		passingSettingPower=false;
		passingTriggered=false;
		if (nPossesion==1) selectHumanDefenceTimer=-1;

		int[] t = thePlayers[teamNo][nTarget];

		if (bLow==true)
		{
			tke=0;
		}
		else
		{
			// For a normal pass the receiver's side value, times 2, shifts the aim point in y, by
			// 2 units for side 1.
			tke=(t[18]*2)<<16;
		}

		pax=t[0];
		pay=t[1]+tke;

		tke=((pax-thx)>>16);

		cx=((pay-thy)>>16);

		int nDirection = atanRout(tke, cx);

		pax=(tke*tke)+(cx*cx);

		// A normal pass closer than 20 units (400 squared) gets no lift, and lob stays 0.
		if ((pax>400) || (bLow==true))
		{
			thx = sqrtRout(pax);
			if (bLow==true)
			{
				// The low pass power is the distance times 4, held to 4..100. A distance of 10
				// gives 40.
				power=((thx<<6)/16);
				if (power<4) power=4;
				if (power>100) power=100;
			}

			thx=(thx<<14)/power;

			if (bLow==true)
			{
				// The constant plus the doubled power flatten the arc of a low pass.
				thx+=768;
				power=power<<1;
			}

			lob=(thx*12288);
			lob=(lob>>9);
		}

		Player_Kick(pl, nDirection, power, false);//Dir, power, isShot

		theBall[5]=lob;

		// The target moves to the receiving state only after the kick, so its timers are not reset
		// by the kick.
		Player_SetState(t, theTeams[teamNo], 0, 0, 9);

		if (bLow==true)
		{
			// These assignments come after the state change, so they override the timers state 9
			// set.
			t[21]=72;
			t[22]=72;
		}

		theBall[12]=1;//Lob pass

		return;
	}



    public static void copyPlayerStats(byte[] data, int teamSlot, byte[] order, int team, boolean balance) {
        // Team records are 360 bytes apart after a 42-byte header. The team header starts at base,
        // and player records start 30 bytes later, each 22 bytes long.
        int base = 42 + teamSlot * 360;
        theTeams[team][1] = data[base + 16] & 255;
        theTeams[team][2] = data[base + 17] & 255;
        teamCols[team * 4 + 0] = (byte) (data[base + 18] & 255);
        teamCols[team * 4 + 1] = (byte) (data[base + 19] & 255);
        teamCols[team * 4 + 2] = (byte) (data[base + 20] & 255);
        teamCols[team * 4 + 3] = (byte) (data[base + 21] & 255);
        int skillAdjust;
        if (team == 0) {
            skillAdjust = 12 * (m_menuSystem.gdDifficulty - 1);
            if (m_menuSystem.gdDifficulty == 2) {
                skillAdjust += 8;
            }

            if (m_menuSystem.gdMatchType == 5) {
                skillAdjust += m_menuSystem.m_SkillBanding;
            } else if (m_menuSystem.gdMatchType == 3) {
                skillAdjust += m_menuSystem.m_SkillBanding;
            }
        } else {
            if (balance) {
                // The second team's rating is shifted by the current goal difference and held in
                // the range 0-10. This must run before the players' stats are computed, because it
                // reads theTeams[..][8] scores.
                int goalDiff = theTeams[1][8] - theTeams[0][8];
                theTeams[1][2] += goalDiff;
                if (theTeams[1][2] < 0) {
                    theTeams[1][2] = 0;
                }

                if (theTeams[1][2] > 10) {
                    theTeams[1][2] = 10;
                }
            }

            skillAdjust = 0;
            if (m_menuSystem.gdMatchType == 5) {
                skillAdjust = -m_menuSystem.m_SkillBanding;
            } else if (m_menuSystem.gdMatchType == 3) {
                skillAdjust = -m_menuSystem.m_SkillBanding;
            }
        }

        // Doubling happens after the match-type banding is added, so on difficulty 0 the banding
        // is doubled as well.
        if (team == 0 && m_menuSystem.gdDifficulty == 0) {
            skillAdjust <<= 1;
        }

        if (nWeatherConditions == 1) {
            skillAdjust += 4;
        }

        base += 30;

        for (int slot = 0; slot < 11; ++slot) {
            // With a null order the data slots are used in sequence. Otherwise order[slot] selects
            // which of the stored players fills this slot, and that source index is kept in field
            // 36.
            int index = order == null ? slot : order[slot];
            int playerBase = base + index * 22;
            if (team == 0) {
                thePlayers[team][slot][32] = m_menuSystem.gdBookings[index];
            }

            thePlayers[team][slot][36] = index;
            System.arraycopy(data, playerBase, m_menuSystem.m_menuPlayerNames[11 * team + slot], 0, 16);
            int baseSpeed;
            if (slot == 0) {
                baseSpeed = 100;
            } else {
                baseSpeed = 128;
            }

            thePlayers[team][slot][33] = 11 * team + slot;
            int traits = data[playerBase + 18] >> 4 & 15;
            // Each stat nibble of 0-15 is scaled to roughly 0-192 by multiplying by 128 and
            // dividing by 10. For example, nibble 15 gives 1920 / 10 = 192, so power is 170 -
            // skillAdjust + 192 = 362 before the clamp.
            int power = 170 - skillAdjust + ((data[playerBase + 18] & 15) << 7) / 10;
            int control = 64 + ((data[playerBase + 20] >> 4 & 15) << 7) / 10;
            // Pace uses a 0-48 spread (nibble * 32 / 10) on top of the base speed and is then
            // halved. For example, an outfield player with nibble 10 and skillAdjust 0 gets (128 +
            // 32) >> 1 = 80.
            int pace = (baseSpeed - skillAdjust + ((data[playerBase + 19] & 15) << 5) / 10) >> 1;
            if (team == 1 && m_menuSystem.gameCheatOn[1]) {
                pace = 1;
            }

            // In match type 0, every outfield player of team 1 gets a fixed pace of 25. The
            // goalkeeper in slot 0 keeps the computed value.
            if (team == 1 && slot > 0 && m_menuSystem.gdMatchType == 0) {
                pace = 25;
            }

            // The step period is divided by pace before pace is clamped to 254, so a pace of 0
            // would throw here. With the cheat, pace 1 gives 32768. Pace is a byte-range value
            // only in the packed word below.
            thePlayers[team][slot][35] = 32768 / pace;
            if (power > 254) {
                power = 254;
            }

            // traits is a 4-bit value (0-15), so this clamp never fires. It keeps the four packed
            // fields uniform.
            if (traits > 254) {
                traits = 254;
            }

            if (control > 254) {
                control = 254;
            }

            if (pace > 254) {
                pace = 254;
            }

            // four stats packed one per byte
            thePlayers[team][slot][34] = traits << 24 | power << 16 | control << 8 | pace;
        }

    }

    public static void startMatch(int type, int firstTeam, int secondTeam, int homeTeam) {
        matchType = type;
        matchHalf = 0;
        matchPeriod = 0;
        matchHomeTeam = homeTeam;
        matchInPenalties = false;
        // The league header is 24 bytes plus 6 per entry counted in gdLeague[19]. Each team then
        // occupies 30 bytes plus 22 per player, with the player count in gdLeague[18].
        int firstOffset = 24 + m_menuSystem.gdLeague[19] * 6;
        firstOffset += firstTeam * (30 + 22 * m_menuSystem.gdLeague[18]);
        int secondOffset = 24 + m_menuSystem.gdLeague[19] * 6;
        secondOffset += secondTeam * (30 + 22 * m_menuSystem.gdLeague[18]);
        theTeams[0][8] = 0;
        theTeams[1][8] = 0;
    }

    public static Image PNG_SetPalette(byte[] png, byte[] palette, int length, int paletteIndex) {
        // The palette header holds two little-endian 16-bit values: the target offset in the PNG
        // at bytes 0-1 and the size of one palette at bytes 4-5. Palettes follow from byte 8.
        int paletteSize = (palette[4] & 255) | ((palette[5] & 255) << 8);
        // copy the chosen palette into the PNG data at the offset stored in the palette header
        System.arraycopy(palette, 8 + paletteSize * paletteIndex, png, (palette[0] & 255) | ((palette[1] & 255) << 8), paletteSize);
        return Image.createImage(png, 0, length);
    }

    public static void calcFormationForMenu(int formation) {
        theTeams[2][1] = formation;
        theTeams[2][6] = 0;
        formationInstGetKickOffPositions(theTeams[2], 0, false, true);
    }

    static void preLoadLoadTextFix() {
        try {
            // Only transitions into states 3 or 8 keep some game data loaded. Every other next
            // state unloads everything.
            boolean unloadAll = m_masterNextState != 3 && m_masterNextState != 8;
            unloadGame(unloadAll);
            m_menuSystem.m_menuData = ReadByteArray(m_menuSystem.m_languageMenuFiles[m_menuSystem.gdLanguage], m_menuSystem.m_languageMenuFilesLen[m_menuSystem.gdLanguage]);
            m_menuSystem.RemoveDownloadHelpTextFromGameModes();
            m_menuSystem.m_menuBgImage2 = Image.createImage("/bg_b.png");
            m_menuSystem.m_menuImages = new Image[7];
            m_menuSystem.m_menuImages[0] = Image.createImage("/ml.png");
            m_menuSystem.m_fontImageOffsets = null;
            m_menuSystem.m_fontImage = null;
            // The old font references are dropped and a collection is requested before the new
            // font image is built, so the old and new fonts are not held in memory at once.
            System.gc();
            m_menuSystem.m_fontImage = new Image[4];
            m_menuSystem.pngdata = ReadByteArray("/menu_font.png", 352);
            m_menuSystem.paldata = ReadByteArray("/menu_fontpal.bin", 60);
            m_menuSystem.m_fontImage[1] = PNG_SetPalette(m_menuSystem.pngdata, m_menuSystem.paldata, 352, 1);
            System.gc();
            m_menuSystem.m_fontImageOffsets = ReadByteArray("/menu_font.bin", 664);
        } catch (Exception e) {
            ;
        }

    }

    public static void setMasterState(int state) {
        m_joystick = 0;
        m_masterState = state;
        switch (state) {
            case 0:
                m_gameTimer = (int) System.currentTimeMillis();
                m_gameState = 0;
                break;
            // State 1 deliberately falls through into state 4 so that a loading hint is chosen
            // after the reload.
            case 1:
                preLoadLoadTextFix();
            case 4:
                // Hint 0 is rerolled, except in match type 3, where the first 0 drawn is accepted.
                do {
                    hintToDisplay = (byte) (Math.abs(getRandom()) % 11);
                    if (hintToDisplay == 0 && m_menuSystem.gdMatchType == 3) {
                        break;
                    }
                } while (hintToDisplay == 0);

                m_gameLoadTimer = 20;
                m_goIntoPause = false;
                break;
            case 3:
                if (matchType == 4) {
                    m_menuSystem.Menu_SetMenu(SmallMenuSystem.MENU_PAUSE_PENALTIES, 0);
                } else {
                    m_menuSystem.Menu_SetMenu(SmallMenuSystem.MENU_PAUSE, 0);
                }
                break;
            case 8:
                m_menuSystem.Menu_SetMenu(SmallMenuSystem.MENU_HALF_TIME, 0);
                // The menu is set up for state 8, but the master state is then recorded as 2.
                m_masterState = 2;
                break;
            case 5:
            case 9:
                matchShowScore = 68;
                int value;
                int index;
                if (matchNewHalf) {
                    moveBitArray = 0;

                    for (index = 0; index < 19; ++index) {
                        theBall[index] = 0;
                    }

                    theBall[0] = 3145728;
                    theBall[1] = 5242880;
                    matchTimer = 0;
                    // Kick-off alternates by half. XOR with the home-team flag means the
                    // possession side swaps each half and depends on which team is at home.
                    nPossesion = matchHalf ^ matchHomeTeam;
                    value = nPossesion ^ 1;
                    index = 0;
                    Team_Init(theTeams[0], 0, value);
                    Team_Init(theTeams[1], 1, value ^ 1);
                    Team_SetState(theTeams[0], index, true);
                    Team_SetState(theTeams[1], index, true);
                    canShoot = true;
                    canPass = true;
                    // State 9 resets the pitch the same way as a new half, then switches to
                    // penalty mode with all ten result slots cleared to -1.
                    if (state == 9) {
                        m_gameTimer = 0;
                        matchPenCount = 0;

                        int j;
                        for (j = 0; j < 10; ++j) {
                            penresults[j] = -1;
                        }

                        Pentaker[1] = Pentaker[0] = 10;
                        matchInPenalties = true;
                        m_goalieActionInPenalties = -1;
                        m_gameState = 2048;
                        penscoresyscroll = -50;
                    } else {
                        penNumPlayers = 1;
                        m_gameState = 2;
                        canCollectBall = false;
                    }

                    scrollPosX = 1073741824;
                    scrollPosZ = 0;
                    selectHumanDefenceTimer = -1;
                    gameCollectTimer = 1000;
                    gameCollectID = -1;
                    setPeiceTarget = -1;
                    setPeiceTimer = 0;
                    actionReplayOffset = 0;
                    actionReplayFlag = 0;
                    updatePlayer = 1;
                    radialConcern = 0;

                    int j;
                    for (j = 0; j < 11; ++j) {
                        comfortGridIdxs[0][j] = -1;
                        comfortGridIdxs[1][j] = -1;
                        radialPassPlayerIdxs[j] = -1;
                        radialPlayerIdxs[j] = -1;
                    }

                    for (j = 0; j < 8; ++j) {
                        radials[j] = 0;
                    }

                    for (j = 0; j < 32; ++j) {
                        radialsPass[j] = 0;
                    }

                    for (j = 0; j < 384; ++j) {
                        comfortGrid[0][j] = 0;
                        comfortGrid[1][j] = 0;
                    }

                    matchNewHalf = false;
                    matchOntoPitch = true;
                } else {
                    Team_ReInit(theTeams[0], 0);
                    Team_ReInit(theTeams[1], 1);
                }

                value = (int) System.currentTimeMillis();
                // The timer base is moved back by the minutes already played, so the match clock
                // resumes from matchTimer instead of restarting at zero.
                matchTimerCount = value - matchTimer * matchTimerMinute;
                break;
            case 6:
                m_masterPrevState = 6;
                m_masterNextState = 8;
                // The period advances only after the second half (matchHalf 1), so each period
                // spans two halves.
                if (matchHalf == 1) {
                    ++matchPeriod;
                }

                matchHalf ^= 1;
                matchNewHalf = true;
                // This always goes through the loading state 1. m_masterNextState was set just
                // above, so the loader knows where to go next.
                setMasterState(1);
                break;
            case 7:
                int mySide = m_menuSystem.gdMyTeam == m_menuSystem.gdHomeTeam ? 0 : 1;
                m_matchResults[0] = (byte) m_menuSystem.gdMatchStats[mySide];
                m_matchResults[1] = (byte) m_menuSystem.gdMatchStats[mySide ^ 1];
                m_masterNextState = 2;
                m_masterPrevState = 7;
                setMasterState(1);
                break;
        }

    }

    private static void Ball_OverTouchLine(int line) {
        gameBallInPlay = 0;
        gameSetNoPossesion();
        ResetPassingTargets();
        int ballX = theBall[0] - 3145728;
        byte goal = 0;
        // The ball counts as out of play, rather than in the goal, when line 1 is crossed, when x
        // is outside the posts' band around the centre (3145728), or when height reaches 327680.
        if (line == 1 || ballX <= -458752 || ballX >= 524288 || theBall[2] >= 327680) {
            touchLineStore = line;
            // The ball's position (indices 0-2) is saved into indices 6-8 for the restart.
            System.arraycopy(theBall, 0, theBall, 6, 3);
            m_gameTimer = 30;
            m_gameState = 32;
            Team_SetState(theTeams[0], 4, false);
            Team_SetState(theTeams[1], 4, false);
            if (!matchInPenalties) {
                m_soundInst.playSound(0, false);
            }
        } else {
            // between the posts and under the bar
            Ball_InGoal(line);
            goal = 1;
        }

        if (matchInPenalties) {
            m_goalieActionInPenalties = -1;
            // Sudden-death kicks after the tenth alternate between slots 8 and 9. For example,
            // kick 11 maps to 8 + (10 & 1) = 8 and kick 12 to 8 + (11 & 1) = 9. Only an unwritten
            // slot (-1) is recorded, so each kick's result is stored once.
            int penIndex = matchPenCount > 10 ? 8 + (matchPenCount - 1 & 1) : matchPenCount - 1;
            if (penresults[penIndex] == -1) {
                penresults[penIndex] = goal;
                m_soundInst.playSound(0, false);
            }
        }

    }

    private static void Ball_InGoal(int line) {
        int attackingTeam = nPossesion;
        // If the goalkeeper has not touched the ball, the team credited with the attack is the one
        // not in possession.
        if (m_goalieTouchedBall == 0) {
            attackingTeam ^= 1;
        }

        byte state;
        int kickOffTeam;
        if (line == 2) {
            kickOffTeam = 1;
            theBall[1] -= 147456;
        } else {
            kickOffTeam = 0;
            theBall[1] += 147456;
        }

        // The side index is flipped by team 0's field 6, so a team that has changed ends still
        // maps to the correct kick-off team.
        kickOffTeam ^= theTeams[0][6];
        nPossesion = kickOffTeam;
        theBall[3] = theBall[4] = theBall[5] = 0;
        m_soundInst.playSound(0, false);
        // The team that does not kick off is the scorer, so its goal count is the one incremented.
        ++m_menuSystem.gdMatchStats[kickOffTeam ^ 1];
        if (attackingTeam != kickOffTeam) {
            ++m_menuSystem.gdMatchStats[4 + (kickOffTeam ^ 1)];
            // Stat 2+side stores the highest value stat 4+side has reached, so it only ever rises.
            if (m_menuSystem.gdMatchStats[4 + (kickOffTeam ^ 1)] > m_menuSystem.gdMatchStats[2 + (kickOffTeam ^ 1)]) {
                ++m_menuSystem.gdMatchStats[2 + (kickOffTeam ^ 1)];
            }
        }

        theTeams[kickOffTeam ^ 1][8]++;
        nScoredPlayerNum = nLastTouchPlayerNum;
        if (matchInPenalties) {
            m_goalieActionInPenalties = -1;
            m_gameTimer = 36;
            m_gameState = 2048;
        } else {
            matchShowScore = 68;
            if (attackingTeam == kickOffTeam) {
                m_gameState = 128;
                state = 4;
                m_gameTimer = 36;
            } else {
                m_gameState = 64;
                state = 3;
                m_gameTimer = 54;
            }

            Team_SetState(theTeams[kickOffTeam ^ 1], state, false);
            Team_SetState(theTeams[kickOffTeam], 4, false);
        }

    }



	
	private static void Ball_OutOfPlay(int p_outcome)
	{
		theBall[3] = theBall[4] = theBall[5] = 0;

		if (!matchInPenalties)
		{
			// Outside penalties the ball returns to its saved position in slots 6 to 8 before a
			// restart is placed; in penalties the saved spot is left alone.
			System.arraycopy(theBall, 6, theBall, 0, 3);
		}
		int team = nPossesion;

		if (p_outcome == 1)
		{
			if (matchInPenalties)
			{
				m_goalieActionInPenalties = -1;
				m_gameTimer = 18;
				m_gameState = 2048;
			}
			else 
			{
				nPossesion ^= 1;
				Team_SetState(theTeams[0], 7, false);
				Team_SetState(theTeams[1], 7, false);
				m_gameState = 16384;
				// Throw-in restarts from slot 8 as saved before the copy; a stored height above
				// 3.0 is clipped to 3.0 (196608 = 3 << 16).
				if (theBall[8] > 196608)
				{
					theBall[2] = 196608;
				}
			}
		}
		else 
		{
			//Over a goal line: corner if the side at that end had the ball, else goal kick.
			int side = (p_outcome == 2 ? 1 : 0) ^ theTeams[0][6];
			nPossesion = side;

			// Ball x is fixed point with 16 fraction bits; offset is pixels from the 48-pixel
			// middle, so negative means the left half and picks the left corner spot.
			int offset = (theBall[0] >> 16) - 48;
			int realpos;
			int hold;
			int aimx;
			int areamax;

			if (side == team)
			{
				m_soundInst.playSound(0, false);
				nPossesion = side ^ 1;
				if (offset < 0)
				{
					realpos = 0;
				}
				else 
				{
					realpos = 95;
				}
				hold = 159;
				aimx = 12;
				areamax = 28;
			}
			else 
			{
				aimx = 12;
				areamax = 16;
				realpos = 48;
				hold = 153;
			}
			if (p_outcome == 2)
			{
				// The spot values are for one goal line; the other end mirrors them, e.g. corner y
				// 159 becomes 1 and aim 28 becomes 4.
				hold = 160 - hold;
				areamax = 32 - areamax;
			}
			if (matchInPenalties)
			{
				m_goalieActionInPenalties = -1;
				m_gameTimer = 18;
				m_gameState = 2048;
			}
			else 
			{
				theBall[0] = realpos << 16;
				theBall[1] = hold << 16;
				theBall[2] = 0;
				theBall[9] = aimx;
				theBall[10] = areamax;

				if (side == team)
				{
					// Corner count goes to the team taking the corner, which is the side that did
					// not last hold the ball.
					SmallMenuSystem.gdMatchStats[6 + (side ^ 1)]++;
					Team_SetState(theTeams[0], 9, false);
					Team_SetState(theTeams[1], 9, false);
					m_gameState = 65536;
				}
				else 
				{
					Team_SetState(theTeams[0], 8, false);
					Team_SetState(theTeams[1], 8, false);
					m_gameState = 32768;
				}
			}
		}
	}
	
	private static void buildWall(int p_team) 
	{
		int postL;
		int postR;
		int dy;
		// 3145728 is 48 << 16, the middle of the field, so the near post is chosen from the ball's
		// half.
		if (theBall[0] < 3145728)
		{
			postL = 42;
			postR = 54;
		}
		else 
		{
			postL = 54;
			postR = 42;
		}
		if (theTeams[p_team][6] == 0)
		{
			dy = 160 - (theBall[1] >> 16);
		}
		else 
		{
			dy = theBall[1] >> 16;
		}
		int dxL = postL - (theBall[0] >> 16);
		int dxR = postR - (theBall[0] >> 16);
		int distL = dxL * dxL + dy * dy;
		int distR = dxR * dxR + dy * dy;

		// A wall is only built when the kick is more than 10 pixels up the field and both posts
		// are within 64 pixels (4096 = 64 squared); otherwise the players keep their places.
		if ((dy > 10) && (distL < 4096) && (distR < 4096))
		{
			distL = sqrtRout(distL);
			distR = sqrtRout(distR);

			if (distL > 0 && distR > 0)
			{
				if (theTeams[p_team][6] == 1)
				{
					dy = -dy;
				}

				// Unit vectors toward each post scaled to 10; their difference gives the line the
				// wall stands across.
				int dx3 = dxL * 10 / distL;
				int dy3 = dy * 10 / distL;
				int dx4 = dxR * 10 / distR;
				int dy4 = dy * 10 / distR;
				int dx2 = dx4 - dx3;
				int dy2 = dy4 - dy3;
				int len = sqrtRout(dx2 * dx2 + dy2 * dy2);
				if (len > 0)
				{
					//Line up 4 players 3 pixels apart, starting 10 pixels from the ball.
					int stepx = (dx2 * 3 << 16) / len;
					int stepy = (dy2 * 3 << 16) / len;
					int wallx = (dx3 << 16) + theBall[0];
					int wally = (dy3 << 16) + theBall[1];
					for (int n = 0; n < 4; ++n)
					{
						// Players 7 to 10 of the team form the wall.
						Player_SetState(thePlayers[p_team][(n + 7)], theTeams[p_team], wallx, wally, 35);
						wallx += stepx;
						wally += stepy;
					}
				}
			}
		}
	}

	private static void gameAdjustExclusionZone(int[] aitab, int dir)
	{
		int destx = aitab[0];
		int desty = aitab[1];
		int rot;
		int dy;
		int dx;
		int rotstep = 64;

		if (dir == 1)
		{
			if ((theBall[1] >> 16) < 80)
			{
				// 1966080 and 8519680 are 30 and 130 pixels, keeping the destination out of the
				// near end for a goal kick.
				if (desty < 1966080)
				{
					desty = 1966080;
				}
			}
			else 
			{
				if (desty > 8519680)
				{
					desty = 8519680;
				}
			}
		}
		else 
		{
			//Pick the rotation direction from the ball's quarter of the field.
			if (((theBall[0] >> 16)) > 48)
			{
				rotstep = -rotstep;
			}

			if (((theBall[1] >> 16)) > 80)
			{
				rotstep = -rotstep;
			}
		}

		dx = (destx -  theBall[0]) >> 16;
		dy = (desty - theBall[1]) >> 16;

		// Only destinations within 24 pixels of the ball (576 = 24 squared) are pushed out onto a
		// 24-pixel ring.
		if (((dx * dx) + (dy * dy)) < 576)
		{
			rot = atanRout(dx, dy);
			// Walks the ring in 64-step quarter turns until a point lands inside the field; if
			// none of the four is inside this loop never ends.
			for (;;)
			{
				destx = theBall[0] + (sintab[rot] * 24);
				desty = theBall[1] + (sintab[(rot + 64) & 255] * 24);

				//Check the dest is inside the field.
				if ((destx > 262144) && (destx < 6291456) && (desty > 524288) && (desty < 10485760))
				{
					break;
				}
				if ((rot += rotstep) >= 256)
				{
					rot -= 256;
				}
				if (rot < 0)
				{
					rot += 256;
				}
			}
		}
		aitab[0] = destx;
		aitab[1] = desty;
	}
	
	private static void gameSetFouled(int p_team, int[] p_fouler, int[] p_fouled)
	{
		int dx;
		int  dy;

		ResetPassingTargets();

		SmallMenuSystem.gdMatchStats[8 + (p_team ^ 1)]++;
		gameSetNoPossesion();
		nPossesion = p_team;

		dx = (theBall[0] >> 16) - 48;
		dy = theBall[1] >> 16;

		if (theTeams[p_team][6] == 1)
		{
			dy = 160 - dy;
		}
		

		if (SmallMenuSystem.gdLanguage == 0)
		{
			m_soundInst.playSound(0, false);
		}
		else 
		{
			m_soundInst.playSound(0, false);
		}

		theBall[2] = 0;
		theBall[3] = theBall[4] = theBall[5] = 0;

		int newgst;
		int newTeamState;
		// dy is distance from the fouled team's attacking goal line, so the box test is within 25
		// pixels of that line and 24 either side of centre.
		if ((dy <= 25) && (dx >= -24) && (dx <= 24))
		{
			//Foul in the box: penalty kick.
			m_gameTimer = 18;
			theBall[0] = 46 << 16;

			if (theTeams[p_team][6] == 0)
			{
				theBall[1] = 17 << 16;
			}
			else 
			{
				theBall[1] = 145 << 16;
			}
			theBall[6] = theBall[0];
			theBall[7] = theBall[1];
			PenaltyXAim = PenaltyYAim = 0;
			theBall[2] = 0;
			newgst = 1024;
			newTeamState = 12;
		}
		else 
		{
			newgst = 131072;
			newTeamState = 11;
		}

		int rnd = Game.getRandom() & 255;
		int  m = p_fouler[12];
		
		// About 200 in 256 fouls get a card, but players numbered 9 and up are only carded on
		// their first offence.
		if ((rnd < 200) && ((m < 9) || (p_fouler[32] == 0)))
		{
			m_gameTimer = 36;
			m_RedCardedTimer = 0;
			theBall[6] = theBall[0];
			theBall[7] = theBall[1];
			nLastTouchPlayer = p_fouler[33];
			p_fouler[32]++;

			// Card count 1 is a yellow and 2 a second yellow; a third is pushed to 4 so both 2 and
			// 4 send the player off, and 4 also marks a sent-off player elsewhere.
			if (p_fouler[32] == 3)
			{
				p_fouler[32] = 4;
			}
			// The free kick or penalty state is stored so play resumes there once the card display
			// finishes.
			m_gameNextState = newgst;
			m_gameNextTState = newTeamState;

			if ((p_fouler[32] == 4) || (p_fouler[32] == 2))
			{
				newgst = 512;
				newTeamState = 13;
				sentOffPlayer = p_fouler[12];
				sentOffTeam = p_team ^ 1;
			}
			else 
			{
				newTeamState = 4;
				newgst = 256;
			}
		}
		m_gameState = newgst;
		// Aim cell grid: x pixels 0 to 96 scaled to 0 to 24, y 0 to 160 scaled to 0 to 32; e.g. x
		// 48 gives 96 then 12.
		theBall[9] = ((theBall[0] >> 16) * 192) / 96;
		theBall[9] >>= 3;

		theBall[10] = ((theBall[1] >> 16) << 8) / 160;
		theBall[10] >>= 3;

		Team_SetState(theTeams[0], newTeamState, false);
		Team_SetState(theTeams[1], newTeamState, false);
	}
	
	public static void BounceBall(int[] p_bouncer)
	{
		//Ball direction and speed.
		int x = theBall[3] >> 8;
		int y = theBall[4] >> 8;
		int la = atanRout(x, y);
		int a1 = sintab[la & 255];
		int  o = sintab[(la + 64) & 255];
		// Speed magnitude is taken from the top bits of the velocity so the squares cannot
		// overflow.
		int  c = sqrtRout(((x >> 8) * (x >> 8)) + ((y >> 8) * (y >> 8)));

		//Work out bounce direction.
		int dx = p_bouncer[0] - theBall[0] >> 8;
		int dy = p_bouncer[1] - theBall[1] >> 8;
		int le = atanRout(dx, dy);
		int p = sintab[le];
		int r = sintab[le + 64 & 255];

		//Calculate bounced motion from the bounce direction.
		int vec = a1;
		int vecy = o;
		int t = p >> 4;
		int wv = vec >> 4;
		vec = t * wv >> 8;
		wv = r >> 4;
		t = vecy >> 4;
		vecy = wv * t >> 8;
		vec += vecy;
		// Reflects the incoming direction about the line from the ball to the bouncer, then scales
		// by the old speed; a bounce also adds upward speed.
		vec >>= 7;
		wv = vec;

		t = p >> 8;
		vec *= t;
		vec -= a1;

		r >>= 8;
		vecy = r * wv;
		vecy -= o;
		theBall[3] = vec * c;
		theBall[4] = vecy * c;
		theBall[5] += 0x10000;	
	}
	
	private static boolean gameSetPossesion(int[] p_player, int p_teamID)
	{
		int nAttack;
		int  t;
		int nBounceStyle;

		// Sent-off players never take the ball; returning true tells the caller the touch did
		// nothing.
		if(p_player[32] == 4)
		{
			return true;
		}
		if(p_player[12] == 0)
		{
			// The goalie's juggle flag lets one touch pass without a catch, then clears so the
			// next touch can catch.
			if(theBall[14] == 1)
			{
				theBall[14] = 0;
				return true;
			}
			int ballX = theBall[3] >> 8;
			int ballY = theBall[4] >> 8;
			int ballSpeed = ballX * ballX + ballY * ballY;
			int chanceToJuggle = (getRandom() >> 8) & 255;
			if(chanceToJuggle <= 16)
			{
					theBall[14] = 1;
					return true;
			}
			// A fast shot (speed squared over 200000) is parried about 210 in 256 times instead of
			// held.
			if(((getRandom() & 255)<210)&& (ballSpeed > 200000))
			{
				nPossesion = p_teamID;
				m_goalieTouchedBall = 0;
				nBounceStyle = getRandom() & 3;
				theBall[14] = 1;
				switch(nBounceStyle)
				{
					case 0:
					case 1:
						BounceBall(p_player);
					break;
					case 2:
						theBall[3] *= -1;
						theBall[4] *= -1;	
					break;
					case 3:
						theBall[14] = 0;
					break;
				}
				theBall[5] += 4096;
				if(theBall[14] == 1)
				{
					return true;
				}
			}
		}	
		else
		{
			theBall[14] = 0;
			if((p_player[22] > 0)&& (p_player[10] != 9))
			{
				return true;
			}
		}
		if(p_teamID == 1)
		{
			t = thePlayers[0][0][1] - p_player[1];
			t>>=8;
			t*= t;
			t>>= 16;
			if(t < 20)
			{
				p_player[2] = 128;
			}
		}
		
		// Outfield player meeting a ball above 1.5 in height while flagged to attack volleys it at
		// once.
		if((p_player[12] != 0) && (p_player[2] != 0) && (theBall[2] > 98304))
		{
			nAttack = 1;
		}
		else
		{
			nAttack = 0;
		}
				
		theBall[14] = 0;
		nLastTouchPlayer = p_player[33];
		nLastTouchPlayerNum = p_player[12];
		m_goalieTouchedBall = (byte)nLastTouchPlayerNum;
		gameCollectID = -1;
		nPossesion = p_teamID;
		theBall[11] = 1;
		theBall[12] = 0;
		theBall[3] = theBall[4] = theBall[5] = 0;
		p_player[14] = 1;
		playerMain[p_teamID] = p_player;
		ResetPassingTargets();
		if((p_teamID == 0) && (nAttack == 0))
		{
			canChangePlayer = false;
		}
		if(nAttack != 0)
		{
			Player_Shoot(p_player, p_teamID, 4, true);
			Player_SetState(p_player, theTeams[p_teamID], 0, 0, 4);
			return true;
		}
		else
		{
			theBall[2] = 0;
		}
		if(p_player[12] == 0)
		{
			// During penalties or the states in mask 0x100800 the keeper just holds the ball 3
			// pixels in front; otherwise a goal kick restart is set up.
			if((m_gameState & 0x100800) != 0)
			{
				theBall[0] = p_player[0];
				theBall[1] = p_player[1] - 196608;
				if((p_player[10] >= 39)&& (p_player[10]<= 42))
				{
					if(SmallMenuSystem.gdLanguage == 0)
					{
					}
				}
			}
			else
			{
				
				nAttack = 16;
				if(theTeams[p_teamID][6] == 1)
				{
					nAttack = 32 - nAttack;
				}
				theBall[9] = 12;
				theBall[10] = nAttack;
				nAttack = ((p_player[10] < 39) || (p_player[10] > 42)) ? 1 : 0;
				Team_SetState(theTeams[0], 10, nAttack != 0);
				Team_SetState(theTeams[1], 10, nAttack != 0);
				m_gameState = 8192;
				if(nAttack == 0)
				{
					if(SmallMenuSystem.gdLanguage == 0)
					{
					}
				}
			}
		}
		else
		{
			if(p_player[16] != 1)
			{
				Player_SetState(p_player, theTeams[p_teamID], 0, 0, 10);
			}
		}
		return false;
	}
	
	private static void gameSetNoPossesion()
	{
		int teamID;

		// Only acts when someone holds the ball, so calling it twice is harmless; the last holder
		// is barred from recollecting for 5 ticks.
		if (theBall[11] == 1)
		{
			teamID = nPossesion;
			canChangePlayer = true;
			theBall[3] = theBall[4] = theBall[5] = 0;
			theBall[11] = 0;
			playerMain[teamID][14] = 0;
			gameCollectTimer = 5;
			gameCollectID = playerMain[teamID][7];
		}
	}
	
	/**
	 * Cache entries are 4 bytes (w, h, source x, y) or 6 with a hotspot offset when not referenced
	 * from the corner; bytes are read unsigned.
	 */
	static public void DrawSprite2(Graphics p_dc, Image p_frame, byte[] p_spCache, int p_num, int p_x, int p_y, boolean p_reference)
	{
		int offset;
		offset = p_num * 4;
		if(!p_reference)
		{
			offset = p_num * 6;
			p_x -= (p_spCache[offset + 4] & 255);
			p_y -= (p_spCache[offset + 5] & 255);
		}
		p_dc.setClip(p_x, p_y, (p_spCache[offset + 0] & 255), (p_spCache[offset + 1] & 255));
		p_dc.drawImage(p_frame, p_x - (p_spCache[offset + 2] & 255), p_y - (p_spCache[offset + 3] & 255), Graphics.LEFT | Graphics.TOP);
	}
	
	private static void DrawSprite3(Graphics p_dc, Image p_frame, short[] p_spCache, int p_num, int p_x, int p_y, boolean p_reference)
	{
		int offset;
		offset = p_num * 4;
		if(!p_reference)
		{
			offset = p_num * 6;
			p_x -= p_spCache[offset + 4];
			p_y -= p_spCache[offset + 5];
		}
		p_dc.setClip(p_x, p_y, p_spCache[offset + 0], p_spCache[offset + 1]);
		p_dc.drawImage(p_frame, p_x - p_spCache[offset + 2], p_y - p_spCache[offset + 3], Graphics.LEFT | Graphics.TOP);
	}
	
	static	private void HumanSelectPlayer()
	{
		int i;
		int count;
		int bx;
		int by;
		int dist;
		int[] p;

		// Slot 0 is a sentinel that the sort never moves; real candidates start at 1.
		cyclePlayerSelectArray[0] = 500;
		cyclePlayerSelectIndex = 1;
		selectHumanDefenceTimer = 27;
		count = 1;

		bx = theBall[0] >> 16;
		by = (theBall[1] >> 16) - (15 * thePlayers[0][0][24]);

		for(i = 1; i < 11; ++i)
		{
			p = thePlayers[0][i];
			if((p[32] != 4) && (p[22] == 0))
			{
				dist = ((p[0] >> 16) - bx) * ((p[0] >> 16) - bx);
				dist += ((p[1] >> 16) - by) * ((p[1] >> 16) - by);

				// Only team-mates within 40 pixels are listed, and at most 3 after sorting are
				// cycled.
				if(dist < 1600)
				{
					cyclePlayerSelectIDs[count] = i;
					cyclePlayerSelectArray[count] = dist;
					++count;
				}
			}
		}

		cyclePlayerSelectMaxIndex = count;
		if(count <= 1)
		{
			return;
		}
		InsertionSort(count, cyclePlayerSelectArray, cyclePlayerSelectIDs);

		if(cyclePlayerSelectMaxIndex > 4)
		{
			cyclePlayerSelectMaxIndex = 4;
		}
		return;
	}

	static public void InsertionSort(int p_num, int[] p_arrayA, int[] p_arrayB)
	{
		int i;
		int j;
		int val;
		int id;

		// Sorts entries 1 to p_num-1 by p_arrayA, moving p_arrayB along; entry 0 is left out.
		for(i = 2; i < p_num; ++i)
		{
			val = p_arrayA[i];
			id = p_arrayB[i];
			for(j = i - 1; (j > 0)&& (p_arrayA[j] > val); --j)
			{
				p_arrayA[j+1] = p_arrayA[j];
				p_arrayB[j+1] = p_arrayB[j];
			}
			p_arrayA[j + 1] = val;
			p_arrayB[j + 1] = id;
		}
	}

	static private void CalcSetPeiceTarget(int teamID, int playerNum, int input)
	{
		int i;
		int setPeice = 0;
		int distance;
		int distanceBest = 0x7fffffff;
		int bestPlayer;
		int  dx;
		int  dy;
		int  mx;
		int  my;
		int  dist;
		int vertical;
		int tx;
		int src;

		int  srcy;
		int  ty;
		++setPeiceTimer;

		// For 18 ticks there is no target; on tick 18 the nearest fit team-mate is chosen, after
		// which input moves it.
		if(setPeiceTimer < 18)
		{
			setPeiceTarget = -1;
			return;
		}

		if(setPeiceTimer == 18)
		{
			src = thePlayers[teamID][playerNum][0];
			srcy = thePlayers[teamID][playerNum][1];

			// The computer team often measures from the middle of the field instead of the taker.
			if((teamID == 1) && ((getRandom() & 255) > 64))
			{
				src = 3145728;
			}

			for(i = 1; i < 11; ++i)
			{
				if((i != playerNum) && (thePlayers[teamID][i][32] < 3))
				{
					dx = thePlayers[teamID][i][0] - src;
					dx >>= 16;
					dy = thePlayers[teamID][i][1] - srcy;
					dy >>= 16;
					distance = ((dx * dx) + (dy * dy));

					if(distance < distanceBest)
					{
						distanceBest = distance;
						setPeice = i;
					}
				}
			}
			setPeiceTarget = setPeice;
			return;
		}

		if(((input & 15) == 0)||(teamID == 1))
		{
			return;
		}

		setPeice = setPeiceTarget;

		tx = thePlayers[teamID][setPeice][0] >> 16;
		ty = thePlayers[teamID][setPeice][1] >> 16;
		distanceBest = 0x7fffffff;
		bestPlayer = -1;
		dx = 1;
		dy = 1;
		vertical = 0;

		if(input == 1)
		{
			dx = -4;
		}
		if(input == 2)
		{
			dx = 4;
		}
		if(input == 4)
		{
			dy = 4;
			vertical = 1;
		}
		if(input == 8)
		{
			dy = -4;
			vertical = 1;
		}

		for(i = 1; i < 11; ++i)
		{
			if((i != playerNum) && (i != setPeice) && (thePlayers[teamID][i][32] < 3))
			{
				// Only players ahead in the pressed direction count; dx and dy are never zero so
				// the divides are safe.
				mx = ((thePlayers[teamID][i][0] >> 16) - tx) / dx;
				my = ((thePlayers[teamID][i][1] >> 16) - ty) / dy;
				dist = vertical == 0 ? mx : my;

				if(dist > 0)
				{
					distance = (mx * mx) + (my * my);
					if(distance < distanceBest)
					{
						distanceBest = distance;
						bestPlayer = i;
					}
				}
			}
		}
		if(bestPlayer != -1)
		{
			setPeiceTarget = bestPlayer;
		}
		return;
	}
	
	static private int GetSetPeiceTaker(int[] p_player, int p_teamID, int minGoal)
	{
		int taker;
		int otherTeamIndex;
		int playerID;
		int goals;

		taker = -1;
		if(refereeOn != true)
		{
			if(p_teamID == 0)
			{
				markerPlr = p_player[12];
				CalcSetPeiceTarget(0, markerPlr, m_joystick);
				if((m_joystick & 0x10) != 0)
				{
					taker = setPeiceTarget;
				}
				m_joystick = 0;
			}
			else 
			{
				otherTeamIndex = 1;
				playerID = p_player[12];
				CalcSetPeiceTarget(otherTeamIndex, playerID, 0);
				goals = (theTeams[0][5] + theTeams[1][5]);
				// The computer only takes the kick once total goals reach minGoal; otherwise -1
				// means wait.
				if(goals >= minGoal)
				{
					taker = setPeiceTarget;
				}
			}
		}
		return taker;
	}
	
	static private void SetChaseOrChallenge(int p_teamID, int p_target, int p_action)
	{
		int current;
		if(p_target != -1)
		{
			if(playerMain[p_teamID][12]!= p_target)
			{
				if(playerMain[p_teamID][22] == 0)
				{
					Player_SetState(playerMain[p_teamID], theTeams[p_teamID], 0, 0, 4);
				}
				playerMain[p_teamID] = thePlayers[p_teamID][p_target];
			}
			current = playerMain[p_teamID][10];
			// Players already in states 9, 12, 13, 20, 21 or 33 are not interrupted by a chase or
			// challenge.
			if(((current != 12) && (current != 13)) && ((current != 20) && (current != 21)))
			{
				if((current != 33) && (current != 9))
				{
					Player_SetState(playerMain[p_teamID], theTeams[p_teamID], 0, 0, p_action);
				}
			}
		}
	}

    
    private static void HumanDirectionalControl(int[] player,boolean updateBall)
    {
        // Only the low four joystick bits are read. A held direction is ignored while controlWait
        // is positive, but a new direction is accepted at once.
        if ((m_joystick&0xf)!=0 && (controlWait<=0 || controlDir!=(m_joystick&0xf)))            //Resolve joypad value to one of the 8 directions
        {            
            int targetDir=humanControl[m_joystick&0xf];
            
            // player[25] holds the facing in 32 steps, so >>2 gives one of the 8 directions
            // (0..7).
            int idx=player[25]>>2;     // player's current direction
            if ((moveBitArray&player[7]) != 0) {
              
            //While moving, a turn of two steps is cut down to a single step
            int diff=targetDir-idx;
            // These four cases are two-step turns across the 7/0 wrap, where the plain difference
            // would be ±6 instead of ±2.
            if (targetDir==1&&idx==7)diff=2;
            if (targetDir==7&&idx==1)diff=-2;
            if (targetDir==0&&idx==6)diff=2;
            if (targetDir==6&&idx==0)diff=-2;
            int turn=diff;
            if (turn<0)turn=-turn;
            // A two-step turn while moving becomes one step toward the target. controlWait then
            // holds off repeats of the same input, so the player cannot spin on the spot.
            if (turn==2){if(diff>0)targetDir=idx+1;else targetDir=idx-1;targetDir&=7;controlWait=3;controlDir=m_joystick&0xf;}
            }
            
            // player[6] is set on every accepted input, even when the direction does not change.
            player[6]=10000;
            if ((moveBitArray&player[7])==0||targetDir!=idx)
             {
                player[17]=6;
                moveBitArray |=player[7];
                // The direction 0..7 times 32 gives a sintab index 0..224. Then >>3 stores it in
                // 32 steps, for example direction 3 -> 96 -> 12.
                targetDir<<=5;//convert to 256 size entry
                player[25]=targetDir>>3;//convert to 32 size table
                // Adding 64 is a quarter turn in the 256-entry table, so it gives the cosine. The
                // low byte of player[34] scales the speed, with 128 giving the table value
                // unchanged.
                player[3]= (sintab[targetDir]*(player[34]&255)>>7);
                player[4]= (sintab[(targetDir+64)&255]*(player[34]&255)>>7);
                if (updateBall){
                int speed = 2;
                // The bit was set just above, so the ball offset is always built with speed 3
                // here.
                if ((moveBitArray&player[7])!=0)
                    speed++;
                theBall[17]=sintab[targetDir]*speed;
                theBall[18]=sintab[(targetDir+64)&255]*speed;
                }
             }
        }
    }
    
    private static void UpdateBall()
    {
        if(theBall[11] == 0)
        {
            // Position and velocity are 16.16 fixed point, so >>16 gives whole pitch units.
            final int oldB = theBall[1]>>16;
            final int oldA = theBall[2];
            // Gravity is taken off the vertical speed before it is applied, one step per tick.
            theBall[5] -= 0x3000;
            theBall[0] += theBall[3];
            theBall[1] += theBall[4];
            theBall[2] += theBall[5];
        
            if(theBall[2] <=0)
            {
                theBall[2]  = 0;
                // A bounce keeps 10/16 of the vertical speed when nWeatherConditions is 0 and 8/16
                // otherwise. The sign flips so the ball rises again.
                if(nWeatherConditions == 0)
                    theBall[5] = -(theBall[5]*10>>4);
                else theBall[5] = -(theBall[5]*8>>4);
            }
            if(theBall[2] == 0)
            {
                // While on the ground the ball rolls with friction. For example, 64<<16 becomes
                // 60<<16 with weather 0, or 58<<16 otherwise.
                if(nWeatherConditions == 0)
                {
                    theBall[3] = theBall[3] * 60>>6;
                    theBall[4] = theBall[4] * 60>>6;
                }
                else
                {
                    theBall[3] = theBall[3] * 58>>6;
                    theBall[4] = theBall[4] * 58>>6;
                }
            }
        
            // pos3 is the offset from the goal centre at x 48. The goals span ±8 units at the
            // lines y 0 and y 160.
            final int pos3  = theBall[0]-(48<<16);
            final int theBallYUniverse = theBall[1]>>16;
            //bounce off the top of the goal
            if(((theBall[1] <= 0 && theBall[1] >= 0 - (5 << 16))||(theBall[1] >= 160 << 16 && theBall[1] <= (165 << 16)))&& pos3 >= 0 - (8 << 16) && pos3 <= (8 << 16) && oldA >= (5 << 16) && theBall[2] < (5 << 16))
            {
                // The bar is 5 units high. A ball that was above it and drops below it inside the
                // goal mouth is put back on top and sent up with 3/4 of its speed.
                theBall[2] = 5 << 16;
                theBall[5] = -(theBall[5] * 3 >> 2);
            }
            //bounce off the goal posts
            else if((theBallYUniverse<0&&oldB>=0) || (theBallYUniverse>=160&&oldB<160))
            {
                // The posts are the one-unit bands [-8,-7) and [8,9) around the centre, below bar
                // height.
                if(theBall[2] < (5 << 16) && ((pos3 <= -(7 << 16) && pos3 >  -(8 << 16)) || (pos3 < (9 << 16) && pos3 >= (8 << 16))))
                {
                    // The ball is put back onto the goal line. Its speed along the line drops to
                    // 3/4 and its speed across the line is reversed.
                    theBall[1]  = theBallYUniverse<0?0:159<<16;
                    theBall[3] = theBall[3] * 3 >> 2;
                    theBall[4]= -(theBall[4] * 3 >> 2);
                }
            }
        }
        // theBall[13] records the side of the halfway line (80) the ball is on, as team 0's side
        // value or its opposite.
        if(theBall[1] > ((160 / 2) << 16))
            theBall[13] = theTeams[0][6];
        else theBall[13] = theTeams[0][6]^1;
    }

    
    
    private static void aimPenalty()
    {
        if( (m_joystick & 1) == 1)
        {
            // The aim moves 3 per tick sideways, clamped to ±30, and 5 per tick in height, clamped
            // to 0..55.
            PenaltyXAim -= 3;
        }

        if( (m_joystick & 2) == 2)
        {
            PenaltyXAim += 3;
        }

        if(PenaltyXAim < -30)
            PenaltyXAim = -30;

        if(PenaltyXAim > 30)
            PenaltyXAim = 30;

        if( (m_joystick & 4) != 0)
        {
            PenaltyYAim += 5;
        }

        if( (m_joystick & 8) != 0)
        {
            PenaltyYAim -= 5;
        }

        if(PenaltyYAim < 0)
            PenaltyYAim = 0;

        if(PenaltyYAim > 55)
            PenaltyYAim = 55;

    }
    
    
    private static void AIMain(int carrier,int centreDir,int centreLevel)
    {
            // Squared distances start at 200*200, so any player within 200 units replaces the
            // "none found" value of -1.
            int AutoPlayerB=-1;
            int AutoPlayerA=-1;
            int AutoPlayerC =-1;
            int smallDistanceB =(200*200);
            int smallDistanceA =(200*200);
            int smallDistanceEnemy=(200*200);
            int smallDistanceC =(200*200);
            
            final int theBallXUniverse=theBall[0];
            final int theBallYUniverse=theBall[1];
            
            int bestPassLongPlayer=0;
            int bestPassShortPlayer=0;
            if (carrier>=0)
                { 
                playerMain[nPossesion][27]=-1;//Short pass target
                playerMain[nPossesion][26]=-1;//Long pass target
                }
            // The loop runs from 10 down to 1, so slot 0 (the keeper) is never rated here.
            for (int slot=10;slot>=1;slot--)
            {
                for (int team = 0; team < 2; team++)
                {
                    int[] p = thePlayers[team][slot];
                    if (p[32]<3)
                    {   
                        if (p[10]==36 && m_gameState==4096)Player_SetState(p,theTeams[team],0, 0, 4);
                                    
                        final int mPx = p[0];
                        final int mPy = p[1];
                                                    
                        //Clear old Grid Position
                        int oldGridIdx =  comfortGridIdxs[team][slot];
                        // The player's old cell is released before the new one is counted, so each
                        // player adds at most 1 to the grid.
                        if (oldGridIdx>=0){comfortGrid[team][oldGridIdx]--;}

                        if (mPx>=0&&mPy>=0)
                        {
                        // >>19 turns a 16.16 position into 8-unit cells, 16 cells per row. Indices
                        // above 383 are clamped to the last cell.
                        oldGridIdx = ((mPy>>19)<<4)+(mPx>>19);
                        if(oldGridIdx>=384)oldGridIdx=383;                    
                        comfortGrid[team][oldGridIdx]++;
                        }else
                        oldGridIdx=-1;

                        comfortGridIdxs[team][slot] = oldGridIdx;
                    
                        int XOffFromBall=(mPx - theBallXUniverse)>>16;
                        int YOffFromBall= (mPy - theBallYUniverse)>>16;
                        // This is the squared distance to the ball in whole units, for example 30
                        // units -> 900.
                        int distSq = XOffFromBall*XOffFromBall+(YOffFromBall*YOffFromBall);
                                                    
                        if(team==nPossesion){
                        if (carrier<0){
                            if (slot!=0&&p[22]==0&&distSq<smallDistanceC)
                            {
                                AutoPlayerC=slot;
                                smallDistanceC=(distSq);
                            }
                        }else
                          if (playerMain[team][12]!=slot){
                            int toGoalLine;
                            if (p[18]==0) {toGoalLine = p[1] >> 16;}
                            else{toGoalLine = 160-(p[1] >> 16);}
                            if (toGoalLine<35)
                            {
                                int fromCentre = (p[0] >> 16)-48;
                                if (fromCentre<0)fromCentre=-fromCentre;
                                // A teammate within 35 units of the goal line and of centre x 48
                                // becomes a shooting option: slot 28 if farther than about 31.6
                                // units from the ball, slot 27 if nearer.
                                if (fromCentre<35){if (distSq>1000)playerMain[team][28]=slot;else playerMain[team][27]=slot;}//can shoot for goal
                            }

                            int angle = atanRout(XOffFromBall,YOffFromBall);
                            int mDir =  angle-centreDir;
                            if (mDir<0)mDir=-mDir;
                            // The angle gap wraps on a 256-step circle. Only teammates within a
                            // quarter turn of centreDir are rated.
                            if (mDir>128)mDir=256-mDir;
                            if (mDir <= 64){
                            // The +4 rounds the angle into one of 32 sectors of 8 steps each.
                            int sector = ((angle+4)>>3)&31;
                            int rating = 128-mDir;

                            if (team==0){
                                // A lane with no opponent in this sector or either neighbour gets
                                // +20.
                                if (radialsPass[sector]==0&&radialsPass[(sector+1)&31]==0&&radialsPass[(sector-1)&31]==0)rating+=20;
            
                                if (distSq<1600){if (rating>bestPassShortPlayer){bestPassShortPlayer =rating;playerMain[team][27]=slot; shortPassTargetAheadOfPlayer=mDir<=64;}}
                                else if (rating>bestPassLongPlayer&&(p[0]>0)&&(p[1]>0))
                                {
                                bestPassLongPlayer =rating;playerMain[team][26]=slot;
                                }
                            }else{
                                int gridX=((p[0] >> 16)-4)>>3;
                                int gridY=((p[1] >> 16)-4)>>3;
                                if (gridX>=0&&gridY>=0)
                                {
                                    int cell=(gridY<<4)+gridX;
                                    int other=team^1;
                                    //free space around the player, judged by the opposition in the 2x2 cells
                                    int a=(4-(comfortGrid[other][cell]+comfortGrid[other][cell+1]+comfortGrid[other][cell+16]+comfortGrid[other][cell+17]))<<6;
                                    if (a>centreLevel&&radialsPass[sector]==0&&radialsPass[(sector+1)&31]==0&&radialsPass[(sector-1)&31]==0)
                                    {
                                        if (distSq<2500){if (rating>bestPassShortPlayer){bestPassShortPlayer =rating;playerMain[team][27]=slot; }}
                                        else if (rating>bestPassLongPlayer)
                                        {                                                                                                       
                                        bestPassLongPlayer =rating;playerMain[team][26]=slot; 
                                        }
                                    }
                                }
                            }
                            }
                          }}
                        else {if (distSq<smallDistanceEnemy){smallDistanceEnemy =(distSq);}
                        if (slot!=0&&p[22]==0)
                        {
                            if (YOffFromBall*p[24]<0)
                            {
                                if (distSq<smallDistanceB){smallDistanceB=distSq;AutoPlayerB=slot;}
                            }
                            else if (distSq<smallDistanceA){smallDistanceA=distSq;AutoPlayerA=slot;}
                        }
                        // The opponent's old pass-sector and close-sector entries are removed
                        // first. They are re-added below only if the opponent is still near the
                        // ball.
                        int radialPassIdx=radialPassPlayerIdxs[slot];

                        if (radialPassIdx>=0){
                        radialPassPlayerIdxs[slot]=-1;
                        radialsPass[radialPassIdx]--;}
                                                
                        int radialIdx=radialPlayerIdxs[slot];   

                        if (radialIdx>=0){
                        radialPlayerIdxs[slot]=-1;                                
                        radialConcern-=radialConcernLevels[radialIdx];
                        radials[radialIdx]--;}   

                        // Opponents within 30 units mark pass sectors. Those within 12 units also
                        // add to radialConcern, using a bucket taken from the x offset only.
                        if (distSq<900)
                        {                                                                                                     
                        radialPassIdx=((atanRout(XOffFromBall,YOffFromBall)+4)>>3)&31;
                        radialsPass[radialPassIdx]++;
                        radialPassPlayerIdxs[slot]=radialPassIdx;       
                        
                        if (distSq<144)
                        {
                        radialIdx = ((XOffFromBall+2)>>2)&7;
                        radialConcern+=radialConcernLevels[radialIdx];
                        radials[radialIdx]++;                      
                        radialPlayerIdxs[slot]=radialIdx;
                        }
                        }
                        }
                    }
               }}
            
            if(m_gameState == 4096)
            {
                int foundPlayerNo;
                if(ballfree)
                {
                    centreDir=20;
                    // When the ball is loose, the nearer of the two candidates chases, whichever
                    // side of the ball they are on.
                    if (smallDistanceB<smallDistanceA){
                    foundPlayerNo=AutoPlayerB;
                    }else foundPlayerNo=AutoPlayerA;
                    if(theBall[12] == 0 && !canChangePlayer)
                        SetChaseOrChallenge(nPossesion,AutoPlayerC,centreDir);
                }
                else
                {
                    if(playerMain[nPossesion][18] == 0)centreDir=playerMain[nPossesion][1] >> 16;
                    else centreDir=160-(playerMain[nPossesion][1] >> 16);
                    foundPlayerNo=-1;
                    if (centreDir<40){foundPlayerNo=AutoPlayerB;centreDir=12;}
                    
                    if(foundPlayerNo == -1)
                    {
                        // A is picked only if its squared distance is under a quarter of B's,
                        // which means under half the distance.
                        if(smallDistanceA < (smallDistanceB >> 2))
                        {
                            foundPlayerNo=AutoPlayerA;centreDir=21;
                        }
                        else
                        {
                           foundPlayerNo=AutoPlayerB;centreDir=12;
                        }
                    }
                }

                if(nPossesion == 0)
                    SetChaseOrChallenge(nPossesion^1,foundPlayerNo,centreDir);
            }            
            playerMain[nPossesion][19] = smallDistanceEnemy;
                
    }
    
    private static void movePlayersAndCollideWithBall()
    {
           final int baX = theBall[0];
           final int baY = theBall[1];
           // A local copy of the bits is shifted once per player in the same i/j order. A skipped
           // player must still shift, or later players read the wrong bit.
           int moveBitArray  = Game.moveBitArray;
           for(int i = 10 ; i >= 0 ; --i)
           {

            for(int j = 0; j < 2; ++j)
            {
                int[] p  = thePlayers[j][i];
                //players far off the pitch are skipped
                if(p[32] < 4 && m_gameState != 2)
                {
                    int mPx = p[0] >> 16;
                    int mPy = p[1] >> 16;
                    // Players well outside the pitch box are neither moved nor checked against the
                    // ball.
                    if(mPx < -50 || mPx > 146 || mPy < -50 || mPy > 210)
                    {
                        moveBitArray >>= 1;
                        continue;
                    }
                }
                if(p[22] > 0)
                {
                        if(--p[22] <= 0)
                            Player_SetState(p,theTeams[j],0,0,p[11]);
                        
                }

                if((moveBitArray&1) != 0)
                {
                    int newX = p[0] + p[3];
                    int newY = p[1] + p[4];
                    // A move that leaves the pitch area is kept only for state 0 or when p[12] is
                    // 0. Otherwise the player stops and goes to state 4.
                    if( ((newX>>16) >= -1 && (newX>>16) <= 97 && (newY>>16)>=-1 && (newY>>16)<=161) || p[10] == 0 || p[12]==0)
                    {                    
                        p[0]=newX;
                        p[1]=newY;
                    }else
                    {
                        p[3]=0;p[4]=0;
                        Player_SetState(p,theTeams[j],0,0,4);
                    }
                }
                
                if(p[5] != 0 || p[2] != 0)
                {
                    p[2] += p[5];
                    if(p[2] < 0) {p[2] = 0;p[5] = 0;}

                    // p[2] is the player's height. Gravity is halved when p[12] is nonzero, and
                    // landing clears both height and vertical speed.
                    p[5] -= p[12] != 0 ? 4 : 8;
                }
    
                if(p[10] == 10)
                {
                    // In state 10 the ball is placed ahead of the player by half the offset set in
                    // HumanDirectionalControl.
                    theBall[0] = p[0] + (theBall[17]>>1);//theBall[17] is signed
                    theBall[1] = p[1] + (theBall[18]>>1);
                    theBall[2] = 0;
                }

                if(ballfree)
                {
                int offX = p[0] - baX;
                int offY = p[1] - baY;
                int reachX = p[10] == 33 || p[10] >= 39 && p[10] <= 42 ? 1280 : 1024;

                // The reach across the ball is 150 + 50*gdDifficulty when p[12] is 0, for example
                // 250 at difficulty 2, and 350 otherwise.
                int reachY = p[12] == 0 ? 250 - (100-(m_menuSystem.gdDifficulty*50)) : 350;
                if(matchInPenalties)
                {
                    reachY = 350;
                    if(p[12] == 0 && (p[10] == 5 || p[10] == 4 || p[10] == 49))
                    {
                        reachX = 512;
                        reachY = 200;
                    }
                    else if(p[12] != 0){
                        // A negative reach makes the range empty, so these players never touch the
                        // ball during penalties.
                        reachY = -500;
                    }
                }
                //check for collision of the ball with the player's body
                reachY <<= 8;
                reachX <<= 8;
                if(offX >= -reachX && offX <= reachX && offY >= -reachY && offY < reachY)
                {
                int reachHeight;
                // The highest ball height that can be taken. For i 0 it is the player's height
                // plus 6 units, kept below 2^30.
                if(i==0) reachHeight=(p[2]+(12<<15)) & (( 1<<30)-1);
                else reachHeight=(sintab[(p[2])]<<1)+(6<<15);
                if(canCollectBall && p[7] != gameCollectID && theBall[2] <= reachHeight && (p[22] == 0 || p[10] == 9 || p[12] == 0))
                {
                        if(p[12] == 0)
                        {
                            if(theBall[2] >= 0)
                            {
                                if(p[10] != 39 && p[10] != 40 && p[10] != 41 && p[10] != 42)
                                    Player_SetState(p,theTeams[j],0,0,4);
                                // The match stat for the team losing the ball is increased.
                                if(nPossesion != j){m_menuSystem.gdMatchStats[4+(j^1)]++;}//ball stolen by whom?

                                p[20] = 0;
                                if(i != 0 && (m_gameState&0x100800) != 0)break;//nonkeeper can't collect ball
                                
                                ballfree=gameSetPossesion(p, j);
                                if (!(ballfree)&&(m_gameState&0x100800)!=0){theBall[3]=theBall[4]=theBall[5]=0;}
                                
                                if( (m_gameState&0x100800)!=0 && !ballfree && m_gameState!=32)Ball_OverTouchLine(1);
                            }
                        }
                        else ballfree=gameSetPossesion(p, j);
                }
                }
                }
                moveBitArray >>= 1;
            }
           }
    }



	private static void gameUpdate() 
	{
        // Previous ball position is saved before UpdateBall moves it.
        oldballx = theBall[0];
        oldbally = theBall[1];

        if (controlWait > 0) {
        	controlWait--;    
    	} 

        // Reset each frame; only the controlling player's case sets it again.
        markerPlr = -1;

        ballfree = (theBall[11] == 0);
    
        UpdateBall();

		// Outside normal play keep the match clock frozen
		if( (m_gameState != 4096 && m_gameState != 8192) || BeenInPausePleaseResetTimerFlag ) 
        {
			// Rebase the clock origin so that (now - matchTimerCount) / matchTimerMinute still
			// gives the current matchTimer. For example, with matchTimer 10 and matchTimerMinute
			// 1000 the origin becomes now - 10000, so the clock resumes from 10 instead of
			// counting the time spent outside play.
			matchTimerCount = (int)System.currentTimeMillis() - ( matchTimer * matchTimerMinute );	
			BeenInPausePleaseResetTimerFlag = false;
		}

        if (m_gameState >= 4096)
        {
            int team, formationOffset;
            int	cellx, celly;
            int cellIndex;

            int forwardDir;
            int formationIdx;
            int goalDir;

            int boundsFlag = 0;


			// Let Human player release a throughball...
			if( (m_gameState & 0x34000) != 0 )
			{
	    		if( m_joystick == 0 || buttonThroughAvailable == false )
	        	{   
					if( m_menuSystem.gdMatchType == 0 ) 
					{
						Team_SetExclusionRunPos( thePlayers[0], theTeams[0], true ); 
						Team_SetExclusionRunPos( thePlayers[1], theTeams[1], true ); 
						buttonThroughAvailable = false;
					}
	            } else { 
	    		    Team_SetExclusionRunPos( thePlayers[0], theTeams[0], true ); 
					Team_SetExclusionRunPos( thePlayers[1], theTeams[1], true ); 
	    		    buttonThroughAvailable = false;
				}
			}


            if( (m_gameState & 0xc0000) != 0 )
            {
        		aimPenalty();
            }
            
        	// Post-decrement: the reset happens on the frame the timer is already at 0 or below,
        	// every 1000 frames.
        	if (gameCollectTimer-- <=0) 
        	{ 
        		gameCollectTimer = 1000; 
        		gameCollectID = -1;
			}

			//--- Calculate Ball Position [ cellx, celly, cellIndex ]
            if ((m_gameState & 0x1a000) != 0) 
        	{
				cellx = theBall[9];
				celly = theBall[10];
            } else {        
				// Converts the 16.16 ball position into grid cells. x is doubled, then divided by
				// 8, so x = 48 gives cell 12. y is scaled by 256/160, then divided by 8, so y = 80
				// gives cell 16. The clamps below keep cellx in 0..23 and celly in 0..31.
				cellx = ((theBall[0] >> 16) * 192 / 96) >> 3;
				celly = (((theBall[1] >> 16) << 8) / 160) >> 3;
			}

            // The clamps both keep the row lookups in range and record which edge was crossed. A y
            // overflow is checked last, so its flag wins over an x overflow.
            if (cellx < 0) { cellx = 0; boundsFlag = 1; }
            if (cellx > 23) { cellx = 23; boundsFlag = 1; }
            if (celly < 0) { celly = 0; boundsFlag = 2; }
            if (celly > 31) { celly = 31; boundsFlag = 3; }

            if( gameBallInPlay == 1 )
            {
           		if (boundsFlag != 0) 
				{ 
					Ball_OverTouchLine( boundsFlag ); 
				} 
            } 
			else if (boundsFlag == 0 && m_gameState == 4096) gameBallInPlay = 1;
            
            int radialMask = radialLineX[cellx] | radialLineY[celly]; 

            byte[] formationXRow = formationX[cellx];
            byte[] formationYRow = formationY[celly];
            // Packs the cell into one int, with celly in the high bits and cellx (at most 23) in
            // the low byte. player[9] caches this value, so a run target is recomputed only when
            // the ball changes cell.
            cellIndex = (celly << 8) + cellx; 
            
            //--- Calculate Player Run Targets...
            if ((m_gameState & 0x7a000) == 0 && !matchInPenalties) 
			{
				// Each formation row holds 4 bytes per player: 2 for each possession state, times
				// 2 teams. For example, updatePlayer 3 with nPossesion 1 gives offset 14 for team
				// 0 and 15 for team 1, after the increment in the loop.
				formationOffset = (updatePlayer << 2) + (nPossesion << 1);

				for (team = 0; team < 2; team++) {

					int[] player = thePlayers[team][updatePlayer];

					if ((player[16] == 0) && (player[9] != cellIndex)) 
					{
						player[9] = cellIndex;
						Player_SetState (player, theTeams[team],
							(formationXRow[formationOffset]&0xff) <<16,
							(formationYRow[formationOffset]&0xff) <<16, 
							5);
					} 

					formationOffset++;
				}

				// Only one outfield index is retargeted per frame, cycling 1..10. Index 0 is never
				// retargeted here.
				if (++updatePlayer > 10) updatePlayer = 1;
			}

            if ((m_gameState & 0x123800) != 0) 
			{
				updateCurrentGoalie();  
			}

		//--- Updated Players AI
			selectHumanDefenceTimer--;
            if (((nPossesion != 0) || canChangePlayer) && (m_gameState & 0xa000) == 0
            		&& ((m_joystick & 0x10) != 0 || gameForceHumanPlayerSelect)) 
            {     
				// Human reselection waits for the timer, unless a pass or loss of the ball forces
				// it.
				if( selectHumanDefenceTimer<0 || gameForceHumanPlayerSelect ) HumanSelectPlayer();
				
				if( m_gameState == 4096 )
				{
					SetChaseOrChallenge(0, cyclePlayerSelectIDs[cyclePlayerSelectIndex], 20 );
					cyclePlayerSelectIndex++;
					if( cyclePlayerSelectIndex>cyclePlayerSelectMaxIndex ) cyclePlayerSelectIndex = 1;
					// Clear the pass bit so the same press is not also read as a pass further down
					// this frame.
					m_joystick &= ~0x10;
				} 

				if(( playerMain[0][10] != 9 ) && ( nPossesion != 0 ) && ( canChangePlayer == false )) m_joystick &= ~0x10;					
				gameForceHumanPlayerSelect = false;
            }

        //--- Update Scheme States....        
			int aiDir = 0;
			int aiPlayer = -1; 
			int aiWeight = 1000;
			int nextState;
            for (team = 0; team < 2; team++)
			{
            	nextState = -1;

                int []df = playerMain[team];

                switch( df[10] )
                {
                	case 2:
						Player_Pass( df, team, 128, df[27] );
						// Control follows the ball. playerMain switches to the receiver as soon as
						// the pass is made.
						playerMain[team] = thePlayers[team][df[27]];
						nextState = df[11];
						if( team == 1 )
						{
							selectHumanDefenceTimer = -1;
							gameForceHumanPlayerSelect = true;
						}
            			break;

                	case 9:
                	case 44:
                	case 45:

						if( df[14] == 1 )
						{
							nextState = 10;
							df[21] = 0;
						}
						else if( ballfree == false )		
						{
							nextState = 4;
							df[21] = 0;	
						} 
						else 
						{
   							if( (--df[21]) < 0 )
   							{
								theBall[12] = 0;
								nextState = 20;
								df[21] = 0;
							}	
							else 
							{
								if( team == 0 )	 
								{
									canChangePlayer = false;
									markerPlr = df[12];

									if(( m_joystick & 0x10 ) != 0)
									{
										df[2] = 128;
										m_joystick = 0;
									}
								}
							}
						}
		       			break;

                	case 10:

                		theBall[11] = 1;

                		if (team == 0)
                		{
                    		if ((m_joystick & 0x20) != 0 && canShoot)
                    		{
                        		shootingSettingPower = true;
                        		// Holding the shoot bit adds 7 per frame, capped at 70. Releasing
                        		// it with more than 7 fires the shot, so a tap of one frame never
                        		// shoots.
                        		shotPower += 7;

                        		if (shotPower > 70) shotPower = 70;
							} 
							else 
							{
								if (shotPower > 7) shootingTriggered = true;
							}

							if ((m_joystick & 0x10) != 0 && canPass )
							{
								passingSettingPower = true;
								passPower += 7;

								if( passPower>70 ) passPower = 70;
							} 
							else 
							{
								if( passPower > 7 ) passingTriggered = true;
							}

							if( passingSettingPower == false && shootingSettingPower == false )
							{
								crosstoPlayer = -1;
								longPassTarget = -1;
								shortPassTarget = -1;
								throughballavailable = false;
							}

							markerPlr = df[12];
							HumanDirectionalControl( df, true ); 
                        				
							df[30]++;

							aiPlayer = df[12];
							aiWeight = 0;

							if( passingSettingPower == false && shootingSettingPower == false )
							{
								// ptx is measured from the pitch centre line at x = 48. pty is
								// flipped for the team attacking the other way, so both teams test
								// the same thresholds.
								int ptx = (df[0] >> 16) - 48;
								int pty = df[1] >> 16;
                
								if( theTeams[team][6] == 1 )  pty = 160 - pty;
                
								// A player wide of centre by more than 30 and within 60 of the
								// goal line crosses to df[28] instead of making a short pass.
								if(( pty < 60 && ( ptx < -30 || ptx > 30 )) && df[28] != -1 )
								{
									longPassTarget = crosstoPlayer = df[28];
									shortPassTarget = -1;
								} else {
									shortPassTarget = df[27];
									longPassTarget = df[26];
								}

								// The && binds tighter than ||, so the target check only guards
								// the second range. The through ball is offered only when the
								// short target is ahead of the player.
								if(( pty < 60 && ( ptx >= -30 && ptx <= 30) ||  pty > 60 && pty < 80) && shortPassTarget != -1 )
								{
									if( shortPassTargetAheadOfPlayer ) throughballavailable = true;
								}
							}

							if( passingTriggered && canPass )
							{
								if( shortPassTarget == -1 && longPassTarget == -1 && crosstoPlayer == -1 )
								{
									// A lone player with no pass target clears the ball only after
									// holding it for more than 4 frames.
									if( df[30] > 4 ) { 
										Player_Kick( df, df[25]<<3, 250, false );
										nextState = 20;
									} 
								} else {
									int passSpeed = 200;

									// Power below half of the 70 cap favours the short or through
									// pass; higher power prefers the long target.
									if( passPower < 35 )
									{
										if( team == 0 && throughballavailable && shortPassTarget != -1 )
										{
											int destid = shortPassTarget;                               
											Player_Pass_Through_Ball( df, team, thePlayers[team][destid] );
											playerMain[team] = thePlayers[team][destid];
										} 
										else 
										{
											int destid;
							
											if( crosstoPlayer != -1 )
											{
												// A passSpeed of -1 selects the cross form of
												// Player_Pass, replacing the default of 200.
												passSpeed = -1;
												destid = crosstoPlayer;
											} 
											else if( shortPassTarget != -1 ) 
												destid = shortPassTarget;
											else 
												destid = longPassTarget;

											Player_Pass( df, team, passSpeed, destid );
											playerMain[team] = thePlayers[team][destid];
										}
									} 
									else 
									{
										int destid;
								
										if( crosstoPlayer != -1 )
										{
											passSpeed = -1;
											destid = crosstoPlayer;
										} 
										else if( longPassTarget != -1 ) 
											destid = longPassTarget;
										else 
											destid = shortPassTarget;

										Player_Pass( df, team, passSpeed, destid );
										playerMain[team] = thePlayers[team][destid];
									}

									nextState = 4;
								}

								m_joystick &= ~0x10;
							} 
							else if( canShoot && shootingTriggered )
							{

								Player_Shoot( df, team, 4, false );
								gameForceHumanPlayerSelect = true;
								nextState = 20;
								m_joystick &= ~0x20;
							}
                        } else {
							if (df[21] > 0) df[21]--;
                    		
							int ballconcern = radialConcern;

							if( radialMask != 0 ) ballconcern += 100;

							int enemyDist = df[19];

							if (enemyDist < 100)
							{
								ballconcern += 100-enemyDist;
								if (ballconcern > 256) ballconcern = 256;
							}

							// The ball concern, capped at 256 when low df[19] adds to it, is
							// scaled by the top byte of df[34] / 10. A higher concern lowers the
							// AI weight.
							aiWeight = 256 - (ballconcern*((df[34]>>24)&0xff))/10;
                
                    		// The formation column is offset 0 for team 0 and 3 for team 1, inside
                    		// this player's 4-byte slot.
                    		if( team == 0 ) formationIdx = (df[12]<<2)+0; 
                    		else formationIdx = (df[12]<<2)+3;

                    		int pty, ptx;
                    		if( df[18] == 0 ) pty = df[1]>>16; 
                    		else pty = 160-(df[1]>>16);

							if( pty > 30 )
							{
								ptx = (df[0] - ((formationXRow[formationIdx]&0xff) <<16))>>16;
							} else {
								ptx = (df[0]>>16) - 48;
							}

							if( df[18] == 0 )
							{
								if( ptx > -13 && ptx < 13 ) goalDir = 4;
								else if( ptx < 0 ) goalDir = 3;
								else goalDir = 5;
							} else {
								if( ptx > -13 && ptx < 13 ) goalDir = 0;
								else if( ptx < 0 ) goalDir = 1;
								else goalDir = 7;
							}

							int dfx = (df[0]>>16) - 48;
                    		if( dfx < 0 ) dfx = -dfx;

                    		df[30]++;
                    		if( df[30] > 1 )
                    		{
								aiPlayer = df[12];
								// The AI shoots only when within 24 of the centre line and closer
								// to goal than 24 - df[31].
								if( dfx < 24 && pty < 24-df[31] )
								{
									if( Player_Shoot( df, team, 4, false ) )
									{
										nextState = 4;
									}
								}
								else if( df[27] != -1 && df[30] > 20 )
								{
									Player_Pass( df, team, 188, df[27] );
									playerMain[team] = thePlayers[team][df[27]];
									nextState = 4;
									selectHumanDefenceTimer = -1; // force select
								} 
								else if( enemyDist < 144 && df[21] == 0 )
								{
									int option = df[25]>>2;

									if( df[18] == 0 ) forwardDir = 4; 
									else forwardDir = 0;
                        			
									// Current direction blocked: pick the nearest free direction
									if( radials[option] != 0 || (radialMask&(1<<option)) != 0 )
									{
										int newDir;
										int tryDir;

										if( radials[goalDir] == 0 && (radialMask&(1<<goalDir)) == 0 ) newDir = goalDir;
										else if( radials[forwardDir] == 0 && (radialMask&(1<<forwardDir)) == 0 ) newDir = forwardDir;
										else
										{
											// The direction search tries option ±1, then ±2, and
											// finally reverses. & 0x7 wraps the 8 directions: 7 +
											// 1 becomes 0, and 0 - 1 becomes 7. Addition binds
											// before &.
											tryDir = option+1 & 0x7;

											if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
											else 
											{
												tryDir = option-1 & 0x7;

												if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
												else
												{
													tryDir = option+2 & 0x7;

													if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
													else 
													{
														tryDir = option-2 & 0x7;

														if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
														else
														{
															newDir = option+4 & 0x7;
														}
													}
												}
											}
										}

										// The delay of 8 frames stops the carrier from changing
										// direction again on the very next frame.
										df[21] = 8; // delay
										// df[25] keeps the direction times 4. Shifting newDir by 5
										// maps the 8 directions onto the 256-entry sine table
										// (direction 2 becomes 64). Adding 64 gives the cosine.
										df[25] = (newDir<<2);
									
										int angle = (newDir<<5);

                            			df[3] = (sintab[angle&0xff] * (df[34]&0xff))>>7;
                            			df[4] = (sintab[(angle+64)&0xff] * (df[34]&0xff))>>7;

										theBall[17] = sintab[angle&0xff] * 3;
                            			theBall[18] = sintab[(angle+64)&0xff] * 3;
									}
                        		}
								else if( df[25]>>2 != goalDir && radials[goalDir] == 0 && (radialMask&(1<<( goalDir ))) == 0 && df[21] == 0 )
								{
									df[21] = 8; // delay
									df[25] = (goalDir<<2);

									int angle = (goalDir<<5);

                            		df[3] = (sintab[angle&0xff] * (df[34]&0xff))>>7;
                            		df[4] = (sintab[(angle+64)&0xff] * (df[34]&0xff))>>7;

									theBall[17] = sintab[angle&0xff] * 3;
                            		theBall[18] = sintab[(angle+64)&0xff] * 3;
								}
                        	}
						}
						aiDir = df[25]<<3;
                		break;

                	case 12:
                	{
                		int ds[] = playerMain[team^1];
                		// Subtraction binds before >>, so dx is the whole-unit distance. The
                		// squared threshold 9 means within 3 units.
                		int dx = df[0]-ds[0]>>16;
                		int dy = df[1]-ds[1]>>16;
						int difToDef = dx*dx+dy*dy;

						if( team == 0 )
						{
							markerPlr = df[12];
							HumanDirectionalControl( df, false );
							if( ballfree ) Player_LockOnBall( df, theBall[0]+theBall[3], theBall[1]+theBall[4], 0 );

							// This clamps the human player to x in -10..106 and y in -10..170, in
							// 16.16 units.
							if( df[0] < -655360 ) df[0] = -655360;
							if( df[0] > 6946816 ) df[0] = 6946816;
							if( df[1] < -655360 ) df[1] = -655360;
							if( df[1] > 11141120 ) df[1] = 11141120;

							if( ( m_joystick & 0x20 ) != 0 )
							{
                        		nextState = 33;
								m_joystick &= ~0x20;
							} 
							else if( difToDef < 9 && ds[14] == 1 )
							{
								int chanceOfBallRetention = getRandom() & 0xff;

								// The byte at bits 8..15 of df[34] is the tackle success
								// threshold, out of a 0..255 roll.
								if( chanceOfBallRetention < ((df[34]>>8)&0xff) ) 
								{
									ds[14] = 0;
									
									playerMain[team^1][14] = 0;

									Player_SetState (ds, theTeams[team^1], 0, 0, 23);
									ballfree = gameSetPossesion(df, team);
								}
							}
						} 
						else 
						{

							if( df[24] > 0 ) dy = -dy;
							
							if( ds[14] == 0 )
							{
								nextState = 20;
							}
							else if( dy < 0 )
							{
								nextState = 21;
							} 
							else if( difToDef > 144 && df[20] != ds[25] ) 
							{
								int tx, ty;

								// A moving carrier is led by 16 frames of velocity; a stationary
								// one is chased directly.
								if( ( moveBitArray & ds[7] ) != 0 )
								{
									tx = ds[0] + (ds[3]<<4);
									ty = ds[1] + (ds[4]<<4);
								} else { // No momentum, harder to tackle				
									tx = ds[0];
									ty = ds[1];
								}
								df[20] = ds[25];
								Player_RunTo( df, tx, ty, team );

							} 
							else if( difToDef < 49 && difToDef > 25 )
							{
								int option = getRandom() & 0xff;
								// The AI slide-tackle chance uses the same byte divided by 8, and
								// only fires at a distance between 5 and 7.
								if( option < ((df[34]>>8)&0xff)>>3 ) 
								{ 
									nextState = 33;
								}
                        	} 
							else if( difToDef < 9 )
							{
								int chanceOfBallRetention = getRandom() & 0xff;
								if( chanceOfBallRetention < ((df[34]>>8)&0xff) ) 
								{
									ds[14] = 0;
									Player_SetState (ds, theTeams[team^1], 0, 0, 23);
								}
                        	}
                    	}
                	} break;

             	case 13: 
           			{
						int ds[] = playerMain[team^1];
                		int dx = df[0]-ds[0]>>16;
                		int dy = df[1]-ds[1]>>16;
						int difToDef = dx*dx+dy*dy;
						
						if( df[24] > 0 ) dy = -dy;

                    	if( dy < 0 || ds[14] == 0 ) nextState = 4;
						else if( difToDef < 9 )
						{
							ds[14] = 0; 

							Player_SetState (ds, theTeams[team^1], 0, 0, 23);
							ballfree = gameSetPossesion(df, team);
							gameForceHumanPlayerSelect = true;
						}
                    	else if( difToDef > 144 && df[20] != ds[25] ) 
						{ 
                        	nextState = 12;
                    	}
                	} break;

				case 15:
	            {
					int receiver = GetSetPeiceTaker( df, team, 0 );
					
					if( receiver >= 0 ) 
					{
						df[27] = receiver;
    					df[8] = 0;
       					Player_Pass( df, team, 184, receiver );
                		nextState = 4;
            			selectHumanDefenceTimer = -1; // force select
            			playerMain[team] = thePlayers[team][df[27]];
            			m_gameState = 4096;
            			setPeiceTarget = -1;
                		if( team == 1 ) gameForceHumanPlayerSelect = true;
					}
                   	break;
                }

                case 17:
                {
                	// The match clock is rebased every frame during the restart, so it stays
                	// frozen.
                	matchTimerCount = (int)System.currentTimeMillis() - ( matchTimer * matchTimerMinute );
                	if( team == 1 && ((m_joystick & 0x10) != 0) && controlWait <= 0 )
                	{
                		Team_SetKickOffPos( theTeams[0] ); 
						Team_SetKickOffPos( theTeams[1] ); 
	             		nextState = 17;
	             		// controlWait blocks a repeat press for 12 frames after the positions are
	             		// reset.
	             		controlWait = 12;
	             		setPeiceTimer = 8;
                	}
                		
                   	int receiver = GetSetPeiceTaker( df, team, 12 ); 
					if( receiver >= 0 ) 
					{
                		recievePlayer = receiver;
                		setPeiceTarget = -1;
                		nextState = 18;
                	}

                	if( team == 1 ) gameForceHumanPlayerSelect = true;
                	break;
                }
                
				case 19:
					df[27] = recievePlayer;					
					Player_Pass( df, team, 192, recievePlayer );

					selectHumanDefenceTimer = -1; // force a re-check

					playerMain[team] = thePlayers[team][df[27]];
					nextState = 4;
					m_gameState = 4096;

					if( team == 1 ) gameForceHumanPlayerSelect = true;
				
				break;

            	case 20:
				{
					int dx = df[0]-theBall[0]>>16;
					int dy = df[1]-theBall[1]>>16;
					int difToBall = dx*dx+dy*dy;
                
					if (ballfree)
					{
						if( difToBall > 9 )
						{
							// The run target is refreshed only every 8 frames, or when the
							// distance grows. df[20] keeps last frame's squared distance for that
							// test.
							if (df[21]-- <= 0 || difToBall > df[20]) 
							{
								Player_RunTo (df, theBall[0] + (theBall[3]<<2), theBall[1] + (theBall[4]<<2), team);
								df[21] = 8;
							}
							df[20] = difToBall;
                        }
                    } 
					else 
					{

						if( df[24] > 0 ) dy = -dy;

						if( team == nPossesion ) 
						{ 
							nextState = 4;
						}
						else if( dy > 0 )
						{
							nextState = 12;					
						}
						else 
						{						
							nextState = 21;
						}
                	}
				} break;

                case 21: 
				{
					int ds[] = playerMain[team^1];
					int dx = df[0]-ds[0]>>16;
					int dy = df[1]-ds[1]>>16;				
					int difToDef = dx*dx+dy*dy;

					if( ballfree )
					{
						nextState = 20;
					}
                	else
					{
						if( df[24] > 0 ) dy = -dy;
						
						if( team == nPossesion ) 
						{
							nextState = 4;
						} else if( dy > 0 )
						{
							nextState = 12;
						}
                		else 
						{
							if (df[21]-- <= 0 || difToDef > df[20])
							{
								Player_RunTo (df, ds[0], ds[1], team);
								df[21] = 8;
							}

							if( difToDef < 9 )							
							{
								int goalGap = theTeams[team^1][8]-theTeams[team][8];
							
								// The slide chance grows with the goal gap between teams. For
								// example, a gap of 2 gives (2 × 32) + 32 = 96 out of 256. A
								// negative gap gives the base of 32.
								int slideChance = (goalGap<0?0:goalGap<<5);
								slideChance +=32; 
               
								// A carrier with no movement bit is robbed outright, without a
								// roll.
								if( (moveBitArray&ds[7]) == 0 )
								{
									ds[14] = 0; 
									Player_SetState (ds, theTeams[team^1], 0, 0, 23);  
									ballfree = gameSetPossesion(df, team);
									gameForceHumanPlayerSelect = true;
								}
                				else 
								{
									int option = (getRandom() & 0xff);
			
									if( option < slideChance ) 
									{ 
										nextState = 33;
									}
								}
                			}
						}
						df[20] = difToDef;
                	}
				} break;

                case 26: 
                {
					int receiver = GetSetPeiceTaker( df, team, 20 ); 

					if( receiver >= 0 ) 
					{
						// receiving Player...
						int[] pdf = thePlayers[team][receiver];

						int dx = (df[0]-pdf[0]>>16);
                        int dy = ((df[1]-pdf[1])>>16);

						if( dx*dx+dy*dy < 225 ) 
						{
							df[27] = receiver;						
							Player_Pass( df, team, 192, receiver );
							selectHumanDefenceTimer = -1; // force a re-check
						} 
						else 
						{
                            df[28] = receiver; 
							Player_Pass( df, team, -1, receiver );
                		}
                                  
						playerMain[team] = thePlayers[team][receiver];

						nextState = 4;
						m_gameState = 4096;
						setPeiceTarget = -1;
					}
					
					if( team == 1 ) gameForceHumanPlayerSelect = true;
				break;
                }
          	
                case 28: 
                {
                	matchTimerCount = (int)System.currentTimeMillis() - ( matchTimer * matchTimerMinute );
            				
					if( team == 1 && ((m_joystick & 0x10) != 0) && controlWait <= 0 )
                	{
                		Team_SetKickOffPos( theTeams[0] ); 
						Team_SetKickOffPos( theTeams[1] ); 
						nextState = 28;
						controlWait = 12;
		             	setPeiceTimer = 8;
                	}
                		
					int receiver = GetSetPeiceTaker( df, team, 12 ); 

					if( receiver >= 0 ) 
					{
						recievePlayer = receiver;
                		setPeiceTarget = -1;
                		nextState = 19;
					}
				}
				// falls through: keep the ball parked in front of the taker

                case 27: 
                {
					int kickAngle = df[25]<<3;
        			// The ball is set 2 sine-units ahead of the taker along df[25] times 8, on the
        			// ground.
        			theBall[0] = df[0] + sintab[kickAngle]*2;
					theBall[1] = df[1] + sintab[(kickAngle+64)&0xff]*2;
        			theBall[2] = 0;     
        			if( team == 1 ) gameForceHumanPlayerSelect = true;
            	break;
                }

                case 30: 
                {
                    int receiver = GetSetPeiceTaker( df, team, 20 ); 
					if( receiver >= 0 ) 
					{
						nLastTouchPlayer = df[33];
						nLastTouchPlayerNum = df[12];

						m_goalieTouchedBall  = (byte)nLastTouchPlayerNum;

						int pty;
						if( df[18] == 0 ) pty = df[1]>>16;
						else pty = 160-(df[1]>>16);

                		// The CPU shoots from a close free kick (pty < 53) with probability
                		// 196/256. The aim argument is -6 or 8.
                		if( team == 1 && (getRandom()&0xff) < 196 && pty < 53 )
                			Player_Shoot( df, team, (getRandom()&1)*14-6, false ); 
                		else 
                		{
							df[27] = receiver;
                			Player_Pass( df, team, 184, receiver );
                			playerMain[team] = thePlayers[team][df[27]];
                		}
                		nextState = 4;
                		m_gameState = 4096;
						setPeiceTarget = -1;
						selectHumanDefenceTimer = -1; // force a re-check
						gameForceHumanPlayerSelect = true;
					}					
                	break;
                }

                case 32:
                {
					if( !refereeOn )
					{
						int doAI = 0;
						if( team == 0 || ( team == 1 && penNumPlayers == 2 ) )
						{
							if (((m_joystick & 0x20) != 0))
							{
								shotPower += 7;
								if (shotPower > 70) shotPower = 70;
							} else if (shotPower > 7)  { shootingTriggered = true;  markerPlr = df[12]; doAI = 1; }

                			m_gameTimer = 36; // no timeout for human players
						} else {
							// The AI takes the kick once both teams' counters reach 22 in total.
							if( theTeams[0][5] + theTeams[1][5] >= 22 ) doAI = 1;
                		}

						// AI player - time out with shot
                		if( matchInPenalties && team == 1 && m_gameTimer-- <= 0 ) doAI = 1;
					
                		if( doAI == 1 )
                		{
							nLastTouchPlayer = df[33];
                    		nLastTouchPlayerNum = df[12];
							m_goalieTouchedBall  = (byte)nLastTouchPlayerNum;

							if( team == 1 && penNumPlayers == 1 ) 
							{
                				// The CPU penalty aim is x in -16..16. Power is 70 × (100..131) /
                				// 256, which gives 27..35.
                				PenaltyXAim = ((getRandom()&0x3F)-31)>>1;	
								PenaltyYAim = (5+(getRandom()%5))*5; // so 25,30,35,40,45		
								shotPower = 70*(100+(getRandom()&31))>>8;
                			}
               
                			Player_Shoot( df, team, 1, false );
							nextState = 4;

							// During the penalty shootout, the 72-frame wait state is entered
							// before the next kick.
							if( m_gameState == 524288 ) 
							{
								m_gameTimer = 72;
								m_gameState = 1048576; 
							} 
							else
							{
								m_gameState = 4096;
							}
                		}

					}
					if( team == 1 ) gameForceHumanPlayerSelect = true;
				} break;

                case 33:
                {
                	int dx = (df[0] - theBall[0])>>16;
			    	int dy = (df[1] - theBall[1])>>16;

			    	// The squared distance 6 means within about 2 units of the ball.
			    	if( ((dx*dx)+(dy*dy)) < 6 && playerMain[team^1][14] == 1 ) 
			    	{ 
                    	int chanceOfFoul = getRandom() & 0xff;
                    	// A tackle wins the ball on a roll above 102, a chance of 153/256.
                    	// Otherwise it is a foul.
                    	if( chanceOfFoul > 102 )
                    	{
                    		playerMain[team^1][14] = 0;

                    		Player_SetState (playerMain[team^1], theTeams[team^1], 0, 0, 34);	
                    		ballfree = gameSetPossesion(df, team);
                    		if( team == 1 ) gameForceHumanPlayerSelect = true;
                    	} else {
                    		gameSetFouled( nPossesion, df, playerMain[team^1] );
                    	}
			    	}
                	break;
                }

                default:
                	break;
                }

				// State Changed?
                if (nextState != -1)
                {
					// State changes are applied once per team after the switch. Cases only set
					// nextState, so a case that sets none keeps its state.
					Player_SetState (df, theTeams[team], 0, 0, nextState);
                }
            }

			// Ball height offset for the player in possession
            int[] df = playerMain[nPossesion];

            if (df[14] == 1)
            {
   				// Lifts the ball image 2 for the middle range of facings and lowers it otherwise.
   				// With no carrier it stays at 0.
   				if( df[25] > 4 && df[25] < 16 ) theBall[15] = 2;
				else theBall[15] = -2;
            }
            else theBall[15] = 0;

			AIMain(aiPlayer, aiDir, aiWeight);

	        if( m_gameState == 4096 || m_gameState == 8192 ) 
	        {
				// matchTimer is in game minutes since the rebased origin. It is clamped to 45 for
				// a half and 15 for extra time.
				matchTimer = ( (int)System.currentTimeMillis() - matchTimerCount )/matchTimerMinute;

				int matchLength = matchPeriod==0 ? 45 : 15;

				boolean matchOver;

				// Don't end the match while an attack is close to goal
				if( matchHalf == 0 ) 
				{
					// The match is held open while the side in possession has the ball beyond y
					// 120 or before y 40, depending on the half.
					if( nPossesion == 0 && (theBall[1]>>16)-120 > 0 ) matchOver = false;
					else if( nPossesion == 1 && (theBall[1]>>16)-40 < 0 ) matchOver = false;
					else matchOver = true;
				} else {
					if( nPossesion == 1 && (theBall[1]>>16)-120 > 0 ) matchOver = false;
					else if( nPossesion == 0 && (theBall[1]>>16)-40 < 0 ) matchOver = false;
					else matchOver = true;
				}

				// A zero m_goalieTouchedBall keeps the match running past time.
				if( m_goalieTouchedBall == 0 ) matchOver = false;

	        	if( matchTimer > matchLength ) matchTimer = matchLength;

				if( matchTimer>=matchLength && matchOver == true ) 
				{
					m_soundInst.playSound(1, false); 
					m_joystick = 0;
					ResetPassingTargets();

	        		m_gameTimer = 72;
					Team_SetState( theTeams[0], 5, false ); 
					Team_SetState( theTeams[1], 5, false );
					m_gameState = 16; 
				} 
			}
		
	        if (m_gameState == 1048576)
	        {
	        	m_gameTimer--;
	            if (m_gameTimer < 0) 
	            {
					if( matchPenCount >= 1 )
	                {
						// The first 9 kicks use their own slots. After that, slots 8 and 9
						// alternate by kick parity. An unresolved -1 becomes 0 (a miss) when the
						// wait expires.
						if( matchPenCount<10 && penresults[matchPenCount-1] == -1 )
						{
							penresults[(matchPenCount-1)] = 0;
							m_soundInst.playSound(0, false);
						}
						else
						{
							if( penresults[(matchPenCount-1&1)+8] == -1 )
							{
								penresults[8+(matchPenCount-1&1)] = 0;
								m_soundInst.playSound(0, false);
							}
						}
		        	}
	                
	                m_gameTimer = 36;
	                m_gameState = 2048;
				}
			}
        }

		movePlayersAndCollideWithBall();
    }


    /**
     * Drives the goalie of the side in theBall[13] for one tick; the opposite side's goalie is
     * forced back to state 4 first, so only one goalie reacts at a time.
     */
    public static void updateCurrentGoalie() {
        int side = theBall[13];
        if (thePlayers[side ^ 1][0][10] != 4)
            Player_SetState(thePlayers[side ^ 1][0], theTeams[side], 0, 0, 4);
        int[] currentGoalie = thePlayers[side][0];

        if (currentGoalie[10] == 43) {
            if (currentGoalie[14] != 0) {
                Team_SetState(theTeams[0], 10, true);
                Team_SetState(theTeams[1], 10, true);
                m_gameState = 8192;
            } else {
                Player_SetState(currentGoalie, theTeams[side], 0, 0, 4);
            }
            return;
        } else if (currentGoalie[22] != 0) {
            return;
        }

        if (currentGoalie[16] != 0)
            return;
        GoalieWatchBall(currentGoalie, side, currentGoalie[0] >> 16, currentGoalie[1] >> 16);

        int playerDist = 1000;
        if ((m_gameState & 0xc0000) == 0) {
            int player2 = side ^ 1;
            if (playerMain[player2][14] == 1) {

                // Subtraction binds tighter than the shift, so the difference of the 16.16
                // positions is taken before dropping the fraction.
                int x = currentGoalie[0] - playerMain[player2][0] >> 16;
                int y = currentGoalie[1] - playerMain[player2][1] >> 16;
                playerDist = x * x + y * y;
                // A squared distance under 16 means the two are within 4 units, so the goalie
                // takes the ball from that player.
                if (playerDist < 16) {
                    currentGoalie[20] = 0;
                    playerMain[player2][14] = 0;
                    Player_SetState(playerMain[player2], theTeams[player2], 0, 0, 4);
                    ballfree = gameSetPossesion(currentGoalie, side);
                    return;
                }
            }
        }
        // No save is tried when the ball's Y velocity has the same sign as currentGoalie[24], or
        // when the ball is held and no player was within 16 units.
        if (theBall[4] * currentGoalie[24] > 0 || !ballfree && playerDist >= 256)
            return;
        boolean inPenaltyBound = matchInPenalties;

        // The ball's path is projected 30 ticks ahead and tested against a 10 unit wide line at
        // the goalie's position.
        int x0 = theBall[0] + theBall[3] * 30 >> 16;
        int y0 = theBall[1] + theBall[4] * 30 >> 16;
        int x2 = theBall[0] >> 16;
        int y2 = theBall[1] >> 16;

        int goalieX = currentGoalie[0] >> 16;
        int goalieY = currentGoalie[1] >> 16;
        if (!intersection(x2, y2, x0, y0, goalieX, goalieY, goalieX + 10, goalieY))
            return;

        // In penalties one random pick in 0..7 is kept until reset to -1; 0-2 aim at X 55, 3-5 at
        // X 41, and 6-7 at the goalie's own X.
        if (matchInPenalties && m_goalieActionInPenalties == -1) {
            m_goalieActionInPenalties = getRandom() & 7;
        }
        if (!matchInPenalties) {
            m_goalieActionInPenalties = -1;
        }
        switch (m_goalieActionInPenalties) {
            case -1:
                break;
            case 0: // fall through
            case 1: // fall through
            case 2:
                IntersectionRoutineX = 55;
                break;
            case 3: // fall through
            case 4: // fall through
            case 5:
                IntersectionRoutineX = 41;
                break;
            default:
                IntersectionRoutineX = currentGoalie[0] >> 16;
                break;
        }

        // The aim point is measured from X 48, so targets 15 or more away from it are ignored.
        int dx = IntersectionRoutineX - 48;
        int dx_actual = IntersectionRoutineX - (currentGoalie[0] >> 16);
        int dy = theBall[1] - currentGoalie[1];
        // dt is the rough number of ticks until the ball reaches the goalie's Y; with zero Y
        // velocity it falls back to 6.
        int dt = theBall[4] != 0 ? dy / theBall[4] : 6;
        if (dt < 0)
            dt = -dt;
        if (dx >= 15 || dx <= -15)
            return;

        // A dive, state 39 left or state 40 right, is only started when the ball arrives within 5
        // ticks and the target is 2 to 15 units away.
        if (dx_actual <= -2 && dx_actual > -15 && dt < 5) {
            Player_SetState(currentGoalie, theTeams[side], IntersectionRoutineX << 16, currentGoalie[1], 39);
            currentGoalie[5] = 40;
            currentGoalie[2] = 0;
            goalieJumpHeight = 10;
            return;
        }

        if (dx_actual > 2 && dx_actual < 15 && dt < 5) {
            Player_SetState(currentGoalie, theTeams[side], IntersectionRoutineX << 16, currentGoalie[1], 40);
            currentGoalie[5] = 40;
            currentGoalie[2] = 0;
            goalieJumpHeight = 10;
            return;
        }
        // In penalties the aim point is clamped to the range 46..50 before walking.
        if (inPenaltyBound) {
            if (IntersectionRoutineX > 51) {
                IntersectionRoutineX = 50;
            } else if (IntersectionRoutineX < 45) {
                IntersectionRoutineX = 46;
            }
        }


        int dxShifted = currentGoalie[0] - (IntersectionRoutineX << 16) >> 8;
        // dxShifted is in 1/256 units, so a square above 65536 means more than one unit away and
        // the goalie walks there instead.
        if (dxShifted * dxShifted > 65536) {
            Player_SetState(currentGoalie, theTeams[side], IntersectionRoutineX << 16, currentGoalie[1], 5);
        } else if (theBall[2] > 393216 && theBall[5] < 10000 || inPenaltyBound && theBall[5] > 70000) {
            currentGoalie[5] = 40;
            currentGoalie[2] = 0;
            Player_SetState(currentGoalie, theTeams[side], currentGoalie[0], currentGoalie[1], 49);
        }

    }

    public static void GoalieWatchBall(int[] goalie, int teamNo, int ballX, int ballY) {
        int destinationX = theBall[0];
        int destinationY = theBall[1];
        int destinationPotentialX = destinationX += (theBall[3] << 1);
        int destinationPotentialY = destinationY += (theBall[4] << 1);
        int destinationDiffX = destinationPotentialX - goalie[0];
        int destinationDiffY = destinationPotentialY - goalie[1];
        // The shifts by 8 happen inside the expression, keeping the products small enough to fit
        // an int before the final shift by 16.
        int destinationPotentialSqDistShort = (destinationDiffX >>= 8) * destinationDiffX + (destinationDiffY >>= 8) * destinationDiffY >> 16;
        if ((ballfree || (goalie[10] != 4) && ((destinationPotentialSqDistShort >= 120) || (goalie[10] != 5))) || (m_gameState & 0x100800) != 0) {
            return;
        }


        // Y is folded to positive, and mirrored about 0xa00000 for the team whose theTeams[..][6]
        // is 0, so one formula serves both ends.
        if (destinationPotentialY < 0)
            destinationPotentialY = -destinationPotentialY;
        if (theTeams[teamNo][6] == 0)
            destinationPotentialY = 0xa00000 - destinationPotentialY;
        int myGoalX = 96 * (destinationPotentialX >> 16);
        myGoalX = 0x1e0000 + (myGoalX << 8);
        int myGoalY = 385 * (destinationPotentialY >> 16);
        myGoalY <<= 5;
        if (theTeams[teamNo][6] == 0)
            myGoalY = 0xa00000 - myGoalY;
        int goalPotentialDiffX = (myGoalX - goalie[0]) >> 8;
        int goalPotentialDiffY = (myGoalY - goalie[1]) >> 8;
        if ((destinationPotentialSqDistShort < 0) && (goalPotentialDiffX > 50 || goalPotentialDiffX < -50)) {
            Player_SetState(goalie, theTeams[teamNo], theBall[0], myGoalY, 5);
            return;
        }
        if ((goalPotentialDiffX * goalPotentialDiffX + goalPotentialDiffY * goalPotentialDiffY >> 8) <= 150 && (goalPotentialDiffX * goalPotentialDiffX + goalPotentialDiffY * goalPotentialDiffY >> 8) >= -150) {

        } else {
            Player_SetState(goalie, theTeams[teamNo], myGoalX, myGoalY, 5);
        }
    }


    public static void gameDraw(Graphics g) {
        int xPos;
        int yPos;

        scrollOffsetY = 0;

        // Game states at bit 12 and above follow the ball (or a set-piece target) with a small
        // lead toward the attacking goal; lower states are scripted sequences that pick their own
        // camera target.
        if (m_gameState >= 1 << 12) {
            int x = theBall[0];
            int y = theBall[1];

            scrollOffsetX = 0;

            if (m_gameState == (1 << 18)) {
                if (theTeams[nPossesion][6] == 1)
                    scrollOffsetY = 16 * 65536;
                else
                    scrollOffsetY = -16 * 65536;
            } else {
                if (theTeams[nPossesion][6] == 1)
                    scrollOffsetY = 6 * 65536;
                else
                    scrollOffsetY = -6 * 65536;
            }

            // During set pieces the human team's camera switches to the chosen receiver only after
            // setPeiceTimer reaches 18, so the view first settles on the ball.
            if ((m_gameState & 0x13e000) != 0 && nPossesion == 0 && setPeiceTarget != -1 && setPeiceTimer >= 18) {
                x = thePlayers[0][setPeiceTarget][0];
                y = thePlayers[0][setPeiceTarget][1];
            }

            xPos = x + scrollOffsetX;
            yPos = y + scrollOffsetY;
        } else {
            xPos = theBall[6] + scrollOffsetX;
            yPos = theBall[7] + scrollOffsetY;

            int[] camPlayer = thePlayers[nPossesion][10];

            if (m_gameState == (1 << 5)) {
                camPlayer = null;
                // The timer is decremented inside draw, so these scripted states advance once per
                // rendered frame; the state machine therefore depends on gameDraw being called
                // every frame.
                if (--m_gameTimer < 0)
                    Ball_OutOfPlay(touchLineStore);

            } else if (m_gameState == (1 << 1)) {
                if (!matchOntoPitch) {
                    camPlayer = null;
                    xPos = theBall[0];
                    yPos = theBall[1];
                }

                // Kick-off positions are reset each frame until the player presses a key, or
                // immediately in match type 0.
                if (m_joystick != 0 || m_menuSystem.gdMatchType == 0) {
                    Team_SetKickOffPos(theTeams[0]);
                    Team_SetKickOffPos(theTeams[1]);

                    int kx = thePlayers[nPossesion][10][0];
                    int ky = thePlayers[nPossesion][10][1];

                    // Snaps the camera straight to the kick-off taker with the same projection as
                    // below, so the next frame's eased scroll starts from that point instead of
                    // panning across the pitch.
                    scrollPosX = 64 + ((kx + ky) >> 14);
                    scrollPosZ = 176 + ((kx - ky) >> 16);
                }


                // Waits until all eleven players of both teams report ready before starting the
                // kick-off countdown.
                if (theTeams[0][5] == 11 && theTeams[1][5] == 11) {
                    m_gameTimer = 10;
                    m_gameState = 1 << 2;
                }
            } else if (m_gameState == (1 << 2)) {
                if (--m_gameTimer < 0) {
                    matchOntoPitch = false;
                    Team_SetState(theTeams[0], 2, false);
                    Team_SetState(theTeams[1], 2, false);
                    m_gameState = 1 << 12;
                    gameBallInPlay = 0;
                    m_soundInst.playSound(0, false);
                }
            } else if (m_gameState == (1 << 6)) {
                camPlayer = thePlayers[nPossesion ^ 1][nScoredPlayerNum];

                if (--m_gameTimer < 0) {
                    actionReplayFlag = 1;
                    m_gameState = (1 << 7);
                }
            } else if (m_gameState == (1 << 7)) {
                if (--m_gameTimer < 0) {
                    theBall[0] = 48 * 65536;
                    theBall[1] = 80 * 65536;
                    theBall[2] = 0;
                    theBall[3] = 0;
                    theBall[4] = 0;
                    theBall[5] = 0;

                    // After a goal, extra time (period 1) with unequal scores ends the match in
                    // either half rather than restarting play; otherwise both teams return to
                    // kick-off.
                    if (matchPeriod > 0 && theTeams[0][8] != theTeams[1][8]) {
                        matchHalf = 1;
                        m_soundInst.playSound(1, false);
                        m_joystick = 0;
                        m_gameTimer = 6 * 12;
                        Team_SetState(theTeams[0], 5, false);
                        Team_SetState(theTeams[1], 5, false);
                        m_gameState = 1 << 4;
                    } else {
                        Team_SetState(theTeams[0], 1, false);
                        Team_SetState(theTeams[1], 1, false);
                        m_gameState = (1 << 1);
                    }
                }
            } else if (m_gameState == (1 << 4)) {
                // end of period

                if (--m_gameTimer < 0 || (m_gameTimer < 6 * 9 && m_joystick != 0)) {
                    // A draw at the end of the last period starts a penalty shoot-out; penalty
                    // counters and the ten result slots are reset before entering the shoot-out
                    // state.
                    if (matchPeriod == 1 && matchHalf == 1 && theTeams[0][8] == theTeams[1][8]) {
                        penNumPlayers = 1;
                        m_gameTimer = 0;
                        matchPenCount = 0;
                        penNumPlayers = 1;
                        for (int i = 0; i < 10; i++)
                            penresults[i] = -1;
                        matchInPenalties = true;
                        m_goalieActionInPenalties = -1;
                        Pentaker[1] = Pentaker[0] = 10;

                        m_gameState = (1 << 11);
                        penscoresyscroll = -50;
                    } else {
                        if (matchHalf == 1 && (matchType != 5 || (matchType == 5 && theTeams[0][8] != theTeams[1][8])))
                            setMasterState(7);
                        else
                            setMasterState(6);
                        return;
                    }
                }
            } else if ((m_gameState & ((1 << 8) | (1 << 9))) != 0) {

                camPlayer = null;
                if (--m_gameTimer < 0) {
                    // check for gaveRedCard then send off player
                    if (m_gameState == (1 << 9))
                        thePlayers[sentOffTeam][sentOffPlayer][32] = 4;

                    if (m_menuSystem.gdLanguage == 0)
                        m_soundInst.playSound(4, false);

                    Team_SetState(theTeams[0], m_gameNextTState, false);
                    Team_SetState(theTeams[1], m_gameNextTState, false);
                    m_gameState = m_gameNextState;
                }
            } else if (m_gameState == (1 << 10)) {
                camPlayer = null;
                if (--m_gameTimer < 0)
                    m_gameState = (1 << 18);

            } else if (m_gameState == (1 << 11)) {
                if (--m_gameTimer < 0) {
                    nPossesion = matchPenCount & 1;
                    // Shoot-out ends when, after five each, scores differ on a completed round, or
                    // earlier when the trailing side can no longer catch up with the kicks left.
                    // Example: matchPenCount 6 leaves 4 kicks, 2 per side, so a lead of 3 ends it.
                    if ((nPossesion == 0 && matchPenCount >= 10 && theTeams[0][8] != theTeams[1][8])
                            || (matchPenCount < 10 && ((theTeams[nPossesion ^ 1][8] - theTeams[nPossesion][8]) > (((10 - matchPenCount) + 1) >> 1) || (theTeams[nPossesion][8] - theTeams[nPossesion ^ 1][8]) > (((10 - (matchPenCount + 1)) + 1) >> 1)))) {
                        m_joystick = 0;
                        m_gameTimer = 6 * 12;
                        m_gameState = (1 << 4);
                        setMasterState(7);
                        return;
                    }

                    // From the third kick each side picks the next taker by counting down from its
                    // last one, wrapping from -1 to 10 and skipping players in state 4 (sent off);
                    // the loop never ends if all eleven are in that state.
                    if (matchPenCount > 1) {
                        int taker = Pentaker[nPossesion];
                        do {
                            if (--taker < 0)
                                taker = 10;
                        } while (thePlayers[nPossesion][taker][32] == 4);
                        Pentaker[nPossesion] = taker;
                    }

                    theBall[14] = 0;
                    matchPenCount++;
                    penscoresyscroll = -50;

                    // In sudden death the result table keeps only the last five rounds: on each
                    // odd kick past ten the oldest round is shifted out and the newest pair
                    // cleared.
                    if (matchPenCount > 10 && (matchPenCount & 1) == 1) {
                        System.arraycopy(penresults, 2, penresults, 0, 8);
                        penresults[9] = penresults[8] = -1;
                    }
                    gameBallInPlay = 1;

                    // Sides are set from the kicking team so the taker always shoots at the same
                    // goal and the keeper defends it.
                    theTeams[1][6] = nPossesion;
                    theTeams[0][6] = nPossesion ^ 1;
                    theBall[0] = 46 * 65536;
                    theBall[1] = 145 * 65536;
                    PenaltyYAim = PenaltyXAim = 0;

                    theBall[2] = 0;
                    theBall[5] = theBall[4] = theBall[3] = 0;

                    Team_SetState(theTeams[0], 14, false);
                    Team_SetState(theTeams[1], 14, false);

                    thePlayers[nPossesion][0][1] = 110;

                    m_gameState = (1 << 19);
                }
            }

            if (camPlayer != null) {
                xPos = camPlayer[0];
                yPos = camPlayer[1];
            }
        }

        if (m_gameState == (1 << 12)) {
            m_menuSystem.gdMatchStats[(12 + nPossesion)]++;
            canCollectBall = true;
        } else if (((m_gameState & (1 << 11)) != 0) || ((m_gameState & (1 << 20)) != 0)) {
            canCollectBall = true;
        } else {
            canCollectBall = false;
        }

        if ((matchInPenalties)) {
            xPos = 48 * 65536;
            yPos = 155 * 65536;
        } else if (m_gameState == (1 << 18)) {
            xPos = 48 * 65536;

            if (theTeams[nPossesion][6] == 0)
                yPos = 5 * 65536;
            else
                yPos = 157 * 65536;
        }


        if (xPos < 0)
            xPos = 0;


        // Pitch-to-screen projection used throughout this method: x+y shifted by 14 gives
        // horizontal, x-y shifted by 16 gives vertical, so a 16.16 unit along x moves the screen
        // point 4 pixels right and 1 pixel down.
        int cx = 64 + ((xPos + yPos) >> 14);
        int cy = 176 + ((xPos - yPos) >> 16);

        // A scroll position of 1 << 30 marks the camera as unset; the first frame places it
        // directly on the target rather than easing toward it.
        if (scrollPosX == 1 << 30) {
            scrollPosX = cx;
            scrollPosZ = cy;
        }
        int dx = cx - scrollPosX;
        int dz = cy - scrollPosZ;

        // scroll at half speed when close to the target
        if (dx * dx + dz * dz <= 65 * 65) {
            dx >>= 1;
            dz >>= 1;
        }


        if (dx > 8) dx = 8;
        if (dz > 8) dz = 8;
        if (dx < -8) dx = -8;
        if (dz < -8) dz = -8;

        scrollPosX += dx;
        scrollPosZ += dz;


        cx = scrollPosX;
        cy = scrollPosZ;

        // Converts the camera centre to the top-left of the 128x160 view; the clamps that follow
        // keep the view inside the background, e.g. cx stays in 48..975 and cy in 0..127.
        cx -= 64;
        cy -= 80;

        if (cx < 48) cx = 48;
        if (cx >= (1024 - 48)) cx = 1024 - 48 - 1;
        if (cy < 0) cy = 0;
        if (cy >= (256 - 128)) cy = 256 - 128 - 1;

        // Every replay record is four shorts; -32768 in the first slot marks a camera record, so
        // replay playback can tell frame scroll positions from sprite records.
        actionReplayBuffer[actionReplayOffset + 0] = -32768;
        actionReplayBuffer[actionReplayOffset + 1] = (short) cx;
        actionReplayBuffer[actionReplayOffset + 2] = (short) cy;
        actionReplayBuffer[actionReplayOffset + 3] = 0;
        // The replay buffer is a ring of 8000 shorts (2000 records); the offset wraps and
        // overwrites the oldest data, so the buffer must be at least 8000 long and stay a multiple
        // of four.
        actionReplayOffset = (actionReplayOffset + 4) % 8000;

        int sx = cx;
        int sy = cy;

        tiledBackgroundDraw(sx, sy, g);

        int ballx = theBall[0];
        int bally = theBall[1];
        cx = 64 + ((ballx + bally) >> 14) - sx;
        cy = 176 + ((ballx - bally) >> 16) - sy;

        // The aiming target is drawn before the sprites when the ball is in the upper half, and
        // after them otherwise, so it layers correctly against the goal.
        if (((m_gameState & (3 << 18)) != 0) && ((nPossesion == 0) || (nPossesion == 1 && penNumPlayers == 2)) && (bally >> 16) < 80) {
            g.setClip(0, 0, 128, 160);

            int xx = 96 + PenaltyXAim;
            xx <<= 15;
            int yy = 0;
            int tx = 64 + ((xx + yy) >> 14) - sx;
            int ty = 176 + ((xx - yy) >> 16) - sy - (PenaltyYAim - 8);

            g.drawImage(m_goalTargetSpr, tx, ty, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The ball is added to the depth table only when its screen row is within the view plus a
        // 5-pixel margin.
        if (cy >= 0 && cy < (160 + 5)) {
            int vx = oldballx - theBall[0];
            int vy = oldbally - theBall[1];
            ballRollDirection = atanRout(vx >> 15, vy >> 15);
            // Rounds the 0..255 angle to the nearest of eight 32-step sectors, giving a roll
            // direction of 0..7.
            ballRollDirection = (ballRollDirection + 16) & 0xe0;
            ballRollDirection = ballRollDirection >> 5;

            int dx2, dy2;
            // Shifts by 13 on the magnitude so that negative speeds round toward zero the same as
            // positive ones.
            if (vx < 0)
                dx2 = -(-vx >> 13);
            else
                dx2 = vx >> 13;

            if (vy < 0)
                dy2 = -(-vy >> 13);
            else
                dy2 = vy >> 13;

            // Roll frame: low 4 bits index the spin phase; adding 16 selects the set used when
            // movement is purely along y.
            if (ballRollDirection > 3) {
                if (dx2 != 0)
                    theBall[16] = (theBall[16] + dx2) & 15;
                else
                    theBall[16] = ((theBall[16] + dy2) & 15) + 16;
            } else {
                if (dx2 != 0)
                    theBall[16] = (theBall[16] - dx2) & 15;
                else
                    theBall[16] = ((theBall[16] - dy2) & 15) + 16;
            }
            g.setColor(0x559900);
            g.fillRect(cx - 2, cy, 5, 2);


            // Depth slots are four screen rows each; a taken slot is searched upward for objects
            // in the lower half and downward in the upper half, so the table must always have a
            // free slot in that direction.
            int z = theBall[15] + (cy >> 2);

            if (z < 0) z = 0;
            while (spriteSortTable[z] >= 0) {
                if (cy >= 80)
                    z--;
                else
                    z++;
            }
            spriteSortTable[z] = 22;
        }
        for (int i = 0; i < 4; i++) {
            int ccy = cornerflagpositionsY[i] - sy;

            if (ccy >= 0 && ccy < (160 + 44)) {
                int z = (ccy >> 2);
                if (z < 0) z = 0;
                while (spriteSortTable[z] >= 0) {
                    if (ccy >= 80)
                        z--;
                    else
                        z++;
                }
                spriteSortTable[z] = (byte) (35 + i);
            }
        }

        for (int i = 0; i < 4; i++) {
            int gcx = goalYPositions[i] - sy;

            if (gcx >= 0 && gcx < (160 + 44)) {
                int z = (gcx >> 2);
                if (z < 0) z = 0;
                while (spriteSortTable[z] >= 0) {
                    if (gcx >= 80)
                        z--;
                    else
                        z++;
                }
                spriteSortTable[z] = (byte) (23 + i);
            }
        }


        ballx = theBall[0];
        bally = theBall[1];

        int ballScrX = 64 + ((ballx + bally) >> 14) - sx;
        int ballScrY = 176 + ((ballx - bally) >> 16) - sy - (theBall[2] >> 16);

        boolean gotBall = false;
        int bitarray = moveBitArray;

        markershortPassDir = -1;
        markerlongPassDir = -1;
        markerHumanControlPlayerDir = -1;

        // Players are visited as i then team, shifting moveBitArray one bit per player, so bit
        // 2*(10-i)+j belongs to team j player i.
        for (int i = 10; i >= 0; i--) {
            for (int j = 0; j < 2; j++) {
                int[] pl = thePlayers[j][i];
                if (pl[32] < 4) {
                    int act = pl[10];
                    if (act == 47 || act == 48 || ((bitarray & 1) != 0))
                        pl[8] = (pl[8] + 2) & 0xf;
                    if (((bitarray & 1) != 0) && ((pl[6]--) <= 0))
                        Player_SetState(pl, theTeams[j], 0, 0, pl[11]);

                    cx = 64 + ((pl[0] + pl[1]) >> 14) - sx;
                    cy = 176 + ((pl[0] - pl[1]) >> 16) - sy;

                    if (!(cx < -8 || cx >= (128 + 8) || cy < 0 || cy >= (160 + 16))) {
                        // A player in state 2 holds the game timer and movement for up to 60
                        // frames while on screen.
                        if ((pl[32] == 2) && ((++m_RedCardedTimer) < 60)) {
                            m_gameTimer++;
                            moveBitArray |= pl[7];
                        }

                        g.setColor(0x559900);
                        g.fillArc(cx - 5, cy - 1, 12, 3, 0, 360);

                        if (j == 0 && pl[14] != 0 && (crosstoPlayer != -1 || shortPassTarget != -1) && m_gameState == 1 << 12) {
                            int px = (pl[0] >> 16) - 48;
                            int py = pl[1] >> 16;

                            int crossFlag = 0;
                            int targetPlayer = 0;

                            if (pl[18] == 1)
                                py = 160 - py;

                            // py is mirrored for the team attacking the other end, so the cross
                            // check always measures distance from the goal being attacked.
                            if (py < (128 - 68) && (px < -30 || px > 30) && crosstoPlayer != -1) {
                                crossFlag = 1;
                                g.setColor(0xff);
                                targetPlayer = crosstoPlayer;
                            } else if (throughballavailable) {
                                crossFlag = 1;
                                g.setColor(0xff0000);
                                targetPlayer = shortPassTarget;
                            }

                            if (crossFlag != 0) {
                                g.setClip(0, 0, 128, 160);

                                int dir = atanRout((thePlayers[0][targetPlayer][0] - theBall[0]) >> 16, (thePlayers[0][targetPlayer][1] - theBall[1]) >> 16);

                                crossImageTimer--;
                                if (crossImageTimer <= 0) {
                                    crossImageCounter = (crossImageCounter + 1) & 3;
                                    crossImageTimer = 2;
                                }
                                int sz = crossImageCounter << 1;
                                int aimx = sintab[(dir) & 255] * sz + theBall[0];
                                int aimy = sintab[(dir + 64) & 255] * sz + theBall[1];
                                g.fillArc(64 + ((aimx + aimy) >> 14) - sx, 176 + ((aimx - aimy) >> 16) - sy, 6, 3, 0, 360);
                            }
                        }

                        int z = cy >> 2;
                        if (z < 0) z = 0;
                        while (spriteSortTable[z] >= 0) {
                            if (cy >= 80)
                                z--;
                            else
                                z++;
                        }
                        spriteSortTable[z] = (byte) (i << 1 | j);
                    } else if ((j == 0 && ((i == longPassTarget && longPassTarget >= 0) || (i == shortPassTarget && shortPassTarget >= 0) || (markerPlr == i)))) {

                        int mdir = -1;

                        if (cx < 0) {
                            cx = 0;
                            mdir = 1;
                        } else if (cx > (128 - 5)) {
                            cx = 128 - 5;
                            mdir = 2;
                        } else if (cy < 0) {
                            cy = 0;
                            mdir = 3;
                        } else if (cy > (160 - 5)) {
                            cy = 160 - 5;
                            mdir = 0;
                        }

                        if (mdir == 1 || mdir == 2) {
                            if (cy < 0)
                                cy = 0;

                            if (cy > (160 - 10))
                                cy = 160 - 10;
                        }

                        if (i == longPassTarget) {
                            markerlongPassXpos = cx;
                            markerlongPassYpos = cy;
                            markerlongPassDir = mdir;
                        } else if (i == shortPassTarget) {
                            markershortPassXpos = cx;
                            markershortPassYpos = cy;
                            markershortPassDir = mdir;
                        } else if (i == markerPlr) {
                            markerHumanControlPlayerXpos = cx;
                            markerHumanControlPlayerYpos = cy;
                            markerHumanControlPlayerDir = mdir;
                        }
                    }

                    if (pl[14] != 0)
                        gotBall = true;
                }
                bitarray >>= 1;
            }
        }

        if (theBall[11] == 1 && !gotBall)
            theBall[11] = 0;

        // Drawing walks the 44 depth slots top to bottom and clears each one, leaving the table
        // empty (-1) for the next frame.
        for (int i = 0; i < 44; i++) {
            int type = spriteSortTable[i] & 0xff;

            if (type == 0xff)
                continue;

            int yadd = 0;

            spriteSortTable[i] = -1;

            // Codes below 22 are players, encoded as player index times two plus team; 22 is the
            // ball, 23..26 goals and 35..38 corner flags.
            if (type < 22) {
                int slot = type >> 1;
                int[] pl = thePlayers[type & 1][slot];
                cx = 64 + ((pl[0] + pl[1]) >> 14) - sx;
                cy = 176 + ((pl[0] - pl[1]) >> 16) - sy;

                if (pl[2] > 0) {
                    // Airborne players bounce by the absolute sine of their height counter,
                    // lifting the sprite by up to about 16 pixels.
                    yadd = sintab[((pl[2] + 70)) & 255] >> 12;
                    if (yadd < 0)
                        yadd = -yadd;
                    cy -= yadd & 255;
                }

                int actionAnim = pl[17];

                if (actionAnim == 6)
                    actionAnim = (pl[25] * 3 >> 2) + 6 + runpingpong[pl[8] >> 2];
                else if (actionAnim == 30)
                    actionAnim = 30 + (pl[25] >> 4);
                else if (actionAnim == 32)
                    actionAnim = 32 + (pl[25] >> 2);
                else if (actionAnim == 4)
                    actionAnim = 4 + (pl[25] >> 4);
                else if (actionAnim == 0 || actionAnim == 2) {
                    int ImagesPerAnim = 0;

                    if (pl[2] <= 25)
                        ImagesPerAnim = 2;
                    else if (pl[2] <= 180)
                        ImagesPerAnim = 1;
                    // Keeper dive frames come from three-entry rows chosen by facing and dive
                    // direction; the column depends on height, 25 and 180 being the thresholds.
                    actionAnim = playerDiveFrames[((pl[25] >> 3) + goalieDiveDirection) * 3 + ImagesPerAnim];
                }


                if ((type & 1) == 0) {
                    if ((type >> 1) == markerPlr)
                        DrawSprite2(g, marker_spr, markerImageOffset, 9, cx - (markerImageOffset[16] >> 1), cy - (markerImageOffset[17] + (plrImageOffset[6 * actionAnim + 5]) + 1), true);
                    else if ((nPossesion == 0 && (setPeiceTarget == (type >> 1) || (m_gameState == (1 << 12) && shortPassTarget == (type >> 1)))))
                        DrawSprite2(g, marker_spr, markerImageOffset, 4, cx - (markerImageOffset[16] >> 1), cy - (markerImageOffset[17] + (plrImageOffset[6 * actionAnim + 5]) + 1), true);
                    else if (nPossesion == 0 && m_gameState == (1 << 12) && longPassTarget == (type >> 1))
                        DrawSprite2(g, marker_spr, markerImageOffset, 14, cx - (markerImageOffset[16] >> 1), cy - (markerImageOffset[17] + (plrImageOffset[6 * actionAnim + 5]) + 1), true);
                }


                actionReplayBuffer[actionReplayOffset + 0] = (short) ((type << 8) | yadd);
                actionReplayBuffer[actionReplayOffset + 1] = (short) cx;
                actionReplayBuffer[actionReplayOffset + 2] = (short) cy;
                actionReplayBuffer[actionReplayOffset + 3] = (short) actionAnim;
                // The second write overrides the first, packing frame in the low byte and facing
                // plus stride parity in the high byte.
                actionReplayBuffer[actionReplayOffset + 3] = (short) (actionAnim | (((pl[25] >> 1) + (1 - (runpingpong[pl[8] >> 2] & 1))) << 8));

                actionReplayOffset = (actionReplayOffset + 4) % 8000;

                if ((type & 1) == 0)
                    DrawSprite2(g, plr1Image, plrImageOffset, actionAnim, cx, cy, false);
                else
                    DrawSprite2(g, plr2Image, plrImageOffset, actionAnim, cx, cy, false);

            } else if (type == 22) {
                cx = ballScrX - 2;
                int bh = ballScrY - 2 - (theBall[2] >> 15);
                // Ball shadow and sprite are offset by height so a higher ball is drawn further
                // above its ground point.
                int s = 2 + ((theBall[2] * 3) >> 15);
                cy = ballScrY - s;

                actionReplayBuffer[actionReplayOffset + 0] = (short) ((22 << 8) | s);
                actionReplayBuffer[actionReplayOffset + 1] = (short) cx;
                actionReplayBuffer[actionReplayOffset + 2] = (short) cy;
                actionReplayBuffer[actionReplayOffset + 3] = (short) theBall[16];
                actionReplayOffset = (actionReplayOffset + 4) % 8000;

                g.setClip(cx, cy, 5, 5);
                int snum = ((theBall[16] >> 2) & 3) + ballRollDirection * 4;
                // The ball strip wraps into a second 5-pixel column after 16 frames of 5 pixels.
                int ox = (snum * 5 >= 80) ? 5 : 0;
                g.drawImage(ball_spr, cx - ox, cy - ((snum * 5 >= 80) ? (snum * 5 - 80) : snum * 5), Graphics.TOP | Graphics.LEFT);

            } else if (type >= 23 && type <= 27) {
                int ii = (type - 23) << 1;
                cx = goalPitchPos[ii + 0] - sx;
                cy = goalPitchPos[ii + 1] - sy;

                int goalsize = ii >> 1;

                actionReplayBuffer[actionReplayOffset + 0] = (short) (type << 8);
                actionReplayBuffer[actionReplayOffset + 1] = (short) cx;
                actionReplayBuffer[actionReplayOffset + 2] = (short) cy;
                actionReplayBuffer[actionReplayOffset + 3] = (short) goalsize;
                actionReplayOffset = (actionReplayOffset + 4) % 8000;

                drawGoals(g, cx, cy, goalsize);

            } else if (type >= 35 && type <= 38) {
                cx = cornerflagpositionsX[type - 35] - sx;
                cy = cornerflagpositionsY[type - 35] - sy;

                int animno = 0;
                actionReplayBuffer[actionReplayOffset + 0] = (short) (type << 8);
                actionReplayBuffer[actionReplayOffset + 1] = (short) cx;
                actionReplayBuffer[actionReplayOffset + 2] = (short) cy;
                actionReplayBuffer[actionReplayOffset + 3] = (short) animno;
                actionReplayOffset = (actionReplayOffset + 4) % 8000;

                g.setClip(cx, cy - 18, 9, 18);
                g.drawImage(cornerflag_Spr, cx - (((cornerflagAnimFrame++) >> 1) & 3) * 9, cy - 18, Graphics.TOP | Graphics.LEFT);
            }

        }

        if (((m_gameState & (3 << 18)) != 0) && ((nPossesion == 0) || (nPossesion == 1 && penNumPlayers == 2)) && (bally >> 16) >= 80) {
            g.setClip(0, 0, 128, 160);

            int xx = 96 + PenaltyXAim;
            xx <<= 15;
            int yy = 160 * 65536;
            int tx = 64 + ((xx + yy) >> 14) - sx;
            int ty = 176 + ((xx - yy) >> 16) - sy - (PenaltyYAim - 8);

            g.drawImage(m_goalTargetSpr, tx, ty, Graphics.BOTTOM | Graphics.HCENTER);
        }


        g.setClip(0, 0, 128, 160);
        if (!matchInPenalties && m_masterState != 9 && m_gameState == (1 << 4))
            drawEndPeriod(g, matchHalf, matchPeriod, matchTimer);

        refereeOn = false;
        // The referee appears only between frames 10 and 35 of a stoppage outside penalties.
        if (((m_gameState & 0x1fc3c0) != 0) && !matchInPenalties) {
            refereeTimer++;
            if (refereeTimer > 9 && refereeTimer < 36) {
                refereeOn = true;
                drawReferee(g, m_gameState, nLastTouchPlayer);
            }
        } else
            refereeTimer = 0;

        if (((nPossesion == 0) || (nPossesion == 1 && penNumPlayers == 2 && (m_gameState & (3 << 19)) != 0)) && ((m_gameState & ((1 << 12) | (3 << 18))) != 0)) {
            drawShotPowerBar(g, 126, 150);
        }

        if (nPossesion == 0 && m_gameState == (1 << 12) && !ballfree) {
            if (markershortPassDir >= 0) {
                DrawSprite2(g, marker_spr, markerImageOffset, 0 + markershortPassDir, markershortPassXpos, markershortPassYpos, true);
            }
            if (markerlongPassDir >= 0) {
                DrawSprite2(g, marker_spr, markerImageOffset, 10 + markerlongPassDir, markerlongPassXpos, markerlongPassYpos, true);
            }

            markershortPassDir = markerlongPassDir - 1;
        }

        if (m_gameState == (1 << 12)) {
            if (markerHumanControlPlayerDir >= 0) {
                DrawSprite2(g, marker_spr, markerImageOffset, 5 + markerHumanControlPlayerDir, markerHumanControlPlayerXpos, markerHumanControlPlayerYpos, true);
            }
            markerHumanControlPlayerDir = -1;
        }

        if (m_masterState != 9 && !matchInPenalties)
            drawHUD(g, 10, 5);
        else
            drawPenaltiesHUD(g, 2, 0);
    }



private static void createScoreBg(Graphics aGraph)
{
	int myFrame = 0;
	for(int i=0;i<3;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,4,myFrame,0,true);
		myFrame += m_HUDScoreImageOffsets[16];
	}

	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,5,myFrame,0,true);
	myFrame += m_HUDScoreImageOffsets[20];	

	for(int i=0;i<14;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,6,myFrame,0,true);
		myFrame += m_HUDScoreImageOffsets[24];
	}
}

private static void createPlayerNameBg(Graphics aGraph)
{
	int myFrame = 0;
	for(int i=0;i<18;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,1,myFrame,0,true);
		myFrame += m_HUDScoreImageOffsets[4];
	}
}

private static void drawHUD(Graphics aGraph,int screenOffX, int screenOffY)
{
    int idx=0;
	int centerTextX = 0;
	
	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,3,screenOffX + centerTextX,screenOffY,true);
	centerTextX += m_HUDScoreImageOffsets[16];	

	aGraph.setClip(0,0,128,160);
	aGraph.drawImage(m_HUDScoreImageBG,screenOffX+centerTextX,screenOffY,Graphics.LEFT | Graphics.TOP);
	centerTextX += (m_HUDScoreImageOffsets[16]*18);	


	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,7,screenOffX + centerTextX,screenOffY,true);
	centerTextX += m_HUDScoreImageOffsets[16];	

	if(m_masterState!=9&&!matchInPenalties)
	{
		int printMinutes;
		if (matchPeriod==0)
		{
			// The match minute adds 45 per finished half in normal time, or 15 per finished half
			// in extra time (matchPeriod not 0).
			printMinutes=matchTimer+(matchHalf*45);
		}
		else printMinutes=matchTimer+(matchHalf*15);
 		
 		// Two ASCII digits; minutes above 99 give a character that is not a digit.
 		tempDataBuff[0]=(byte)('0'+(printMinutes/10));
        tempDataBuff[1]=(byte)('0'+(printMinutes%10));

		m_menuSystem.drawString(aGraph,tempDataBuff,0,2, screenOffX +m_HUDScoreImageOffsets[16], screenOffY-2, Graphics.LEFT | Graphics.TOP);

		drawScores(aGraph,screenOffX +m_HUDScoreImageOffsets[16]+(m_HUDScoreImageOffsets[16]*4), screenOffY);

		matchShowScore--;

		aGraph.setClip(0,0,128,160);

		// player name box at the bottom of the screen
		screenOffX = 0;

		centerTextX=2;
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,0,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
		centerTextX += m_HUDScoreImageOffsets[0];	

		aGraph.setClip(0,0,128,160);
		aGraph.drawImage(m_HUDPlayerNameBG,screenOffX+centerTextX,160-(2+m_HUDScoreImageOffsets[1]),Graphics.LEFT | Graphics.TOP);
		centerTextX += (m_HUDScoreImageOffsets[4]*18);	

		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,2,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
		centerTextX += m_HUDScoreImageOffsets[8];	

	}

	if(!refereeOn&&m_gameState!=16)
	{
		if(matchInPenalties)
		{
			// Bit 0 of matchPenCount picks the side: even counts show team 1's taker, odd counts
			// team 0's.
			m_menuSystem.drawPlayerName(aGraph,thePlayers[(1-((matchPenCount)&0x1))][Pentaker[(1-((matchPenCount)&0x1))]][33],screenOffX+2+(centerTextX>>1),160-(2+m_HUDScoreImageOffsets[1]),Graphics.HCENTER | Graphics.TOP);
		}
	   	else m_menuSystem.drawPlayerName(aGraph,playerMain[idx][33],screenOffX+2+(centerTextX>>1),160-(2+m_HUDScoreImageOffsets[1]),Graphics.HCENTER | Graphics.TOP);
	}

}

private static void drawPenaltiesHUD(Graphics aGraph, int sx, int sy)
{
	int centerTextX;
    int screenOffX;
	penscoresyscroll++;
	// The penalty score box moves up one pixel for each call after the counter passes zero.
	if(penscoresyscroll>0)	sy-=penscoresyscroll;

	centerTextX = 0;
	screenOffX=sx;

	aGraph.setClip(0,0,128,160);
	aGraph.setColor(0xfcfcfc);
	aGraph.fillRoundRect(screenOffX,sy,70,30,5,5);
	aGraph.setColor(0x1c4404);
	aGraph.fillRoundRect(screenOffX+2,sy+2,66,26,5,5);
	
	drawScores(aGraph,screenOffX,sy+5-(m_menuSystem.m_fontImageOffsets[377]>>1));

	// player name box at the bottom of the screen
	screenOffX = 0;

centerTextX=2;
aGraph.setClip(0,0,128,160);
DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,0,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
centerTextX += m_HUDScoreImageOffsets[0];	

aGraph.setClip(0,0,128,160);
aGraph.drawImage(m_HUDPlayerNameBG,screenOffX+centerTextX,160-(2+m_HUDScoreImageOffsets[1]),Graphics.LEFT | Graphics.TOP);
centerTextX += (m_HUDScoreImageOffsets[4]*18);	

DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,2,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
centerTextX += m_HUDScoreImageOffsets[8];	

m_menuSystem.drawPlayerName(aGraph,thePlayers[(1-((matchPenCount)&0x1))][Pentaker[(1-((matchPenCount)&0x1))]][33]
,screenOffX+2+(centerTextX>>1),160-(2+m_HUDScoreImageOffsets[1]),Graphics.HCENTER | Graphics.TOP);

}


public static void createpowerBarBG(Graphics aGraph)
{
	int myFrame = 0;
	for(int i=0;i<7;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,8+1,myFrame-0,0,true);
		myFrame += m_HUDScoreImageOffsets[36];
	}
}

public static void drawShotPowerBar(Graphics aGraph,int screenOffX, int screenOffY)
{
	int centerText,setWidth,clipWidth;
	centerText=0;
	setWidth=0;
	clipWidth=0;

	aGraph.setClip(93,150,32,8);

	centerText-=m_HUDScoreImageOffsets[40];

	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,10,screenOffX+centerText,screenOffY-(m_HUDScoreImageOffsets[41]>>1),true);
	centerText-=(m_HUDScoreImageOffsets[36]*7);	

	aGraph.setClip(0,0,128,160);
	aGraph.drawImage(m_HUDPowerfillImageBG,screenOffX+centerText,screenOffY-(m_HUDScoreImageOffsets[37]>>1),Graphics.LEFT | Graphics.TOP);
	centerText-=(m_HUDScoreImageOffsets[32]);	

	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,8,screenOffX+centerText,screenOffY-(m_HUDScoreImageOffsets[33]>>1),true);

	// fill width scaled from power (max 70) in 16.16 fixed point
	if((shotPower)>7)
	{
		// Power maps onto the fill width in 16.16 fixed point, e.g. power 35 gives 32768, half the
		// width less 5.
		setWidth=(shotPower<<16)/70;
		clipWidth=(m_HUDPowerfillImage.getWidth()-5);
		clipWidth=(clipWidth*setWidth)>>16;
	}
	else if(passPower>7)
	{
		setWidth=(passPower<<16)/70;
		clipWidth=(m_HUDPowerfillImage.getWidth()-5);
		clipWidth=(clipWidth*setWidth)>>16;
	}

	centerText+=3;

	aGraph.setClip(screenOffX+centerText,0,clipWidth,160);
	aGraph.drawImage(m_HUDPowerfillImage,screenOffX+centerText,screenOffY,Graphics.LEFT | Graphics.VCENTER);

	// 32768 is one half in 16.16, so the end cap sits at the middle of the fill width, not at the
	// fill level.
	setWidth=((m_HUDPowerfillImage.getWidth()-5))*32768;
	setWidth=(setWidth>>16);
	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,11,screenOffX+centerText+setWidth,screenOffY-(m_HUDScoreImageOffsets[33]>>1),true);

}

public static void drawEndPeriod(Graphics aGraphics,int aCX,int aCY, int aCW)
{
  int printVal;
  if (matchHalf==0) printVal=0;
  else if (m_menuSystem.gdMatchType==5 && theTeams[0][8]==theTeams[1][8]) {if (matchPeriod==0) printVal=2; else printVal=3;}
  else printVal=1;

  m_menuSystem.drawString(aGraphics,m_menuSystem.m_menuEndPeriodNames[printVal],1,m_menuSystem.m_menuEndPeriodNames[printVal][0]&0xff, 64 , 80, Graphics.HCENTER | Graphics.TOP);
}


private static void triggerActionReplay()
{
	short[] eBuffer;
	int currentBufferPos = 0;
	int uiForward = 0;

	eBuffer=actionReplayBuffer;
	currentBufferPos=actionReplayOffset-4;

// The replay buffer is a ring of 8000 shorts in 4-short records; stepping back below zero wraps to
// the end, e.g. offset 0 minus 4 becomes 7996.
if (currentBufferPos<0) currentBufferPos+=8000;
	// A record whose first short is -32768 marks a frame boundary; the backward walk stops at the
	// most recent one, so the buffer must contain at least one marker or this never ends.
	while(eBuffer[currentBufferPos+0]!=-32768)
	{
		currentBufferPos-=4;
		if (currentBufferPos<0) currentBufferPos+=8000;
	}
	actionReplayEnd=currentBufferPos;
	currentBufferPos-=4;
if (currentBufferPos<0) currentBufferPos+=8000;
	int frames=0;
	// Walks back over up to 120 frame markers, leaving actionReplayStart on the oldest one found;
	// it also stops after a full lap back to actionReplayEnd.
	while(frames<120&&currentBufferPos!=actionReplayEnd)
	{
		if(eBuffer[currentBufferPos+0]==-32768)
		{
			frames++;
			actionReplayStart=currentBufferPos;
		}
		uiForward+=4;
		currentBufferPos-=4;
		if (currentBufferPos<0) currentBufferPos+=8000;
	}

	// Playback begins at the oldest kept frame, and flag 2 marks the replay as running.
	actionReplayOffset=actionReplayStart;
	actionReplayFlag=2;
	m_joystick = 0;
}

private static void displayActionReplay(Graphics aGraph)
{
	int perType;
    short[]    eBuffer;
	int currentBufferPos;
	int screenOffX;
	int screenOffY;
	eBuffer=actionReplayBuffer;
	currentBufferPos=actionReplayOffset;


// Each frame starts with a marker record whose second and third shorts hold the camera offset; the
// following records up to the next marker are the objects of that frame.
if(eBuffer[currentBufferPos+0]==-32768)
{
}

	screenOffX=eBuffer[currentBufferPos+1];
	screenOffY=eBuffer[currentBufferPos+2];
	currentBufferPos+=4;
	currentBufferPos%=8000;

	tiledBackgroundDraw(screenOffX,screenOffY,aGraph);

// shadows first
while(eBuffer[currentBufferPos+0]!=-32768)
{
// Object records pack the type in the high byte and the height offset in the low byte of the first
// short; the fourth short's low byte is the sprite frame.
perType=(eBuffer[currentBufferPos+0]>>8)&0xff;
int heightOff=eBuffer[currentBufferPos+0]&0xff;
screenOffX=eBuffer[currentBufferPos+1];
screenOffY=eBuffer[currentBufferPos+2];
int frameNum=eBuffer[currentBufferPos+3]&0xff;
		aGraph.setClip(0,0,128,160);
  	if (perType<22)
  	{
  		screenOffY+=heightOff;
    	aGraph.setColor(0x559900);
		aGraph.fillArc(screenOffX-5,screenOffY-1,12,3,0,360);
 	}
 	else if(perType==22)
  	{
  		aGraph.setColor(0x559900);
		aGraph.fillRect(screenOffX,screenOffY+heightOff,5,2);
 	}

currentBufferPos+=4;
currentBufferPos%=8000;

	}


	// then the sprites of the same frame
	currentBufferPos=(actionReplayOffset+4)%8000;
while(eBuffer[currentBufferPos+0]!=-32768)
{
perType=(eBuffer[currentBufferPos+0]>>8)&0xff;
screenOffX=eBuffer[currentBufferPos+1];
screenOffY=eBuffer[currentBufferPos+2];
int frameNum=eBuffer[currentBufferPos+3]&0xff;
	
	if (perType<22)
	{		
		// Even object numbers below 22 use the first team's sheet, odd ones the second team's.
		if ((perType&1)==0)
		{
			
			DrawSprite2(aGraph,plr1Image,plrImageOffset,frameNum,screenOffX,screenOffY,false);
			
		}
		else
		{
			DrawSprite2(aGraph,plr2Image,plrImageOffset,frameNum,screenOffX,screenOffY,false);
	
		}
	}
	else if(perType==22)
	{
  		aGraph.setClip(screenOffX,screenOffY,5,5);
		aGraph.drawImage(ball_spr,screenOffX,screenOffY,Graphics.LEFT | Graphics.TOP);
	}
	else if(perType>=23&&perType<=27)
	{
		drawGoals(aGraph,screenOffX,screenOffY,frameNum);
	}
	else if(perType>=35&&perType<=38)
	{
  		aGraph.setClip(screenOffX-4,screenOffY-18,9,18);
		// The flag sheet holds 4 frames 9 pixels wide; the counter is halved so each frame shows
		// for two draws.
		aGraph.drawImage(cornerflag_Spr,screenOffX-4-((((cornerflagAnimFrame++)>>1)&0x3)*9),screenOffY-18,Graphics.LEFT | Graphics.TOP);
	}

	currentBufferPos+=4;
	currentBufferPos%=8000;
}

	aGraph.setClip(0,0,128,160);
	aGraph.setColor(0x0000);
	aGraph.fillRect(0,0,128,12);// black bars top and bottom
	aGraph.fillRect(0,148,128,12);

	drawReplay(aGraph);
	// Playback ends at the frame that was newest when the replay started, or on a key press that
	// sets either bit of 0x30.
	actionReplayOffset=currentBufferPos%8000;
	if(actionReplayOffset==actionReplayEnd||(m_joystick&0x30)!=0)
	{
		actionReplayFlag=0;
		actionReplayOffset=actionReplayEnd;
		m_joystick = 0;
	}
}
public static void drawReplay(Graphics g)
{
	// The replay sprite shows for 8 draws out of every 16, which makes it blink.
	if( ( (actionReplaySprFrame++ ) & 0xF) > 7)
	{
		g.drawImage(actionReplay_Spr, 2, 15, Graphics.LEFT | Graphics.TOP);
	}
}
private static void drawGoals(Graphics aGraph,int gx,int gy,int gtype)
{
	int goffX,goffY;
	goffX=gx;
	goffY=gy;

	switch(gtype)
	{
		case 0:
	    	DrawSprite2(aGraph,goalImage,goalOffsets,2,goffX,goffY,true);
    		DrawSprite2(aGraph,goalImage,goalOffsets,1,goffX-1,goffY+4+0,true);
    		DrawSprite2(aGraph,goalImage,goalOffsets,1,goffX+goalOffsets[8]-1,goffY,true);
		break;
		case 1:

			for(int i=0;i<4;i++)
    			{
    			DrawSprite2(aGraph,goalImage,goalOffsets,0,goffX+i*goalOffsets[0],goffY+i*4+4+2,true);
    			DrawSprite2(aGraph,goalImage,goalOffsets,3,goffX+i*16,goffY+i*4,true);
    			}

    		drawGoals(aGraph,goffX+64,goffY+16+1,0);
		break;
		case 2:
    		drawGoals(aGraph,goffX,goffY,0);
			goffY-=5;
			goffX+=goalOffsets[0];

	    	for(int i=0;i<4;i++)
    			{
    			DrawSprite2(aGraph,goalImage,goalOffsets,0,goffX+i*goalOffsets[0],goffY+i*4+4+2,true);
    			}
		break;
		case 3:
	    	for(int i=0;i<4;i++)
    		{
	    		DrawSprite2(aGraph,goalImage,goalOffsets,3,goffX+i*16,goffY+i*4,true);
    		}
    		drawGoals(aGraph,goffX+64+1,goffY+16+3,0);
		break;
	}
}

public static void drawReferee(Graphics aGraph,int aFlagMask,int aNameIdx)
{
		int i;
		int cardHeight;
		int cardWidth;
		int cardColor;
		int refereeSwitcher;
		refereeSwitcher=aFlagMask;
		
		// map the referee flag bit to its message index
		switch(refereeSwitcher)
		{
		case 64:
 			refereeSwitcher = 5;
		break;
		
		case 128:
			refereeSwitcher = 6;
		break;
		
		case 256:
			refereeSwitcher = 7;
		break;
			
		case 512:
			refereeSwitcher = 8;
		break;

		case 16384:
			refereeSwitcher = 0;
		break;
		case 32768:
			refereeSwitcher = 1;
		break;
		case 65536:
			refereeSwitcher = 2;
		break;
		case 131072:
			refereeSwitcher = 3;
		break;
		case 262144:
			refereeSwitcher = 4;
		break;
		}
 
		int lineHeight=m_menuSystem.m_fontImageOffsets[377]+2;
		int	textY=80-lineHeight;

		// Indexes 7 and 8 draw a card behind the name, yellow for 7 and red for 8.
		if(refereeSwitcher>6)
		{

		cardHeight=37;
		cardWidth=(cardHeight*3)>>2;
		cardColor=0xff0000;
		if(refereeSwitcher==7) cardColor=0xffff00;
			
		aGraph.setColor(cardColor);
		aGraph.setClip(0,0,128,160);
		aGraph.fillRoundRect(((128-cardWidth)>>1),textY-cardHeight-2, cardWidth, cardHeight, 4, 4);

		}
		if(refereeSwitcher>=5)// playerName
		{
			i=0;
			// Finds the length of the zero-terminated name; the name must contain a 0 byte.
			do{
			}while(m_menuSystem.m_menuPlayerNames[aNameIdx][i++]!=0);
		
		m_menuSystem.drawString(aGraph,m_menuSystem.m_menuPlayerNames[aNameIdx],0,i-1, 64, textY+lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		else textY+=lineHeight;

		m_menuSystem.drawString(aGraph,m_menuSystem.m_menuRefInfoNames[refereeSwitcher],1,m_menuSystem.m_menuRefInfoNames[refereeSwitcher][0]&0xff, 64 , textY, Graphics.HCENTER | Graphics.TOP);
	}

private static void Team_SetPenaltiesRunPos(int[][] ePlayers,int[] eTeam)
{
  int refTeam;
  refTeam=eTeam[0];
  for(int PlayerCount=0;PlayerCount<11;PlayerCount++)
  {
    if (PlayerCount!=0)
    {
      // Outfield players run to 0x18,0x50 in 16.16 units; the keeper is placed directly at one of
      // two X positions depending on which team has possession.
      tempStore[0]=0x180000;
      tempStore[1]=0x500000;
      Player_SetState(ePlayers[PlayerCount],eTeam,tempStore[0],tempStore[1],5);
    }
    else
    {
      if(refTeam==nPossesion) tempStore[0]=0x100000;
        else tempStore[0]=0x300000;
      tempStore[1]=0x9E0000;
      Player_SetPosition(ePlayers[PlayerCount],tempStore[0],tempStore[1]);
      Player_SetState(ePlayers[PlayerCount],eTeam,tempStore[0],tempStore[1],4);
      // The keeper starts with no target and field 18 cleared.
      ePlayers[PlayerCount][24]=-1;
      ePlayers[PlayerCount][18]=0;
    }
  }
}




public void hideNotify()
{
	BeenInPausePleaseResetTimerFlag = true;
	m_inPaint = false;
	m_goIntoPause = true;
	// Sound is stopped only when both the menu system and sound objects exist.
	if(m_menuSystem != null && m_soundInst != null)
	{
		m_soundInst.stopAllSound();
	}
	// In master state 2 sound is switched off in the settings, not only stopped.
	if(m_masterState==2)
	{
		m_menuSystem.gdSound=0;
		m_soundInst.setSoundOnOff(m_menuSystem.gdSound==1);
	}
}

public void showNotify()
{
	BeenInPausePleaseResetTimerFlag = true;
	m_inPaint = false;
	if(m_masterState == 5)
	{
		// Moves the match timer start back by the elapsed minutes, so time spent hidden is not
		// counted.
		matchTimerCount = ((int)(System.currentTimeMillis())-(matchTimer*(matchTimerMinute)));
	}
	start();
	m_joystick = 0;
	m_goIntoPause = true;

	if(m_menuSystem != null)
	{
		m_menuSystem.m_menuRefreshCount = 10;
	}
	returnedFromInterrupt = true;
} 

public void keyRepeated(int keyCode)
{
}
 
public void keyReleased(int keyCode)
{
	m_joystick = 0;
}

public void keyPressed(int keyCode)
{
	// keys 1,3,7,9,# and * are only used during play and penalties
	if((keyCode==KEY_NUM1||keyCode==KEY_NUM3||keyCode==KEY_NUM7||keyCode==KEY_NUM9||keyCode==KEY_POUND||keyCode==KEY_STAR)&&(m_masterState!=5&&m_masterState!=9))
	{return;}

	// Only the low byte of the key code indexes m_keyMap, so codes with equal low bytes share a
	// joystick value; m_keyMap must hold at least 256 entries.
	m_joystick = (m_keyMap[(keyCode&0xff)]&0xff);
}

	//
	public void run()
	{
		int timeBefore;
		int waitTimer;

		try
		{
			while (m_gameThread != null)
			{
				try
				{
					Thread.sleep(30L);
					Thread.yield();
				}
				catch (Exception e){}
				//
				if (returnedFromInterrupt)
				{
					// main menu or loading menus
					if (m_masterState == 2 || m_masterState == 1)
					{
						if (DDLSound.soundIsEnabled() && DDLSound.musicAvailable())
						{
							DDLSound.returnFromInterrupt();
						}
					}
					//
					returnedFromInterrupt = false;
				}
				else
				{
					DDLSound.playScheduledSound();
				}
				//
				// ---------- Handle pause state
				if (m_masterState == 5 || m_masterState == 9)
				{
					// Leaving the shell, or pressing the pause key during play, moves into the
					// menu loader. After loading, the menu system goes to state 3, and state 5 is
					// recorded as the state to return to.
					if (m_goIntoPause || !isShown())
					{
						m_goIntoPause = false;
						m_masterNextState = 3;
						m_masterPrevState = 5;
						setMasterState(1);
					}
				}
				//
				// ---------- Refresh screen
				timeBefore = (int) System.currentTimeMillis();
				//
				repaint();
				serviceRepaints();
				//
				// ---------- Wait to maintain set frame rate
				waitTimer = 50 - ((int) System.currentTimeMillis() - timeBefore);
				if (waitTimer < 0)
				{
					waitTimer = 0;
				}
				//
				if (waitTimer > 0)
				{
					try
					{
						Thread.sleep(waitTimer);
					}
					catch (Exception e){}
				}
				//
				// ---------- Check if game should exit
				if (m_masterState == 10)
				{
					// State 10 stops the game and closes the MIDlet.
					stop();
					m_Parent.notifyDestroyed();
				}
			}
		}
		catch (Throwable e)
		{
		}
	}

	//
	public void paint(Graphics graphics)
	{
		boolean eventDisplaySkipped;

		// Guards against a second paint running while one is in progress. paint updates the game
		// state as well as drawing it.
		if (!m_inPaint)
		{
			m_inPaint = true;
			//
			eventDisplaySkipped = false;
			//
			if (m_readyToPaint && !eventDisplaySkipped)
			{
				switch (m_masterState)
				{
					case 0:
					{
						logoUpdate(graphics);
						break;
					}
					case 4:
					{
						loadGameUpdate(graphics);
						break;
					}
					case 1:
					{
						loadMenuUpdate(graphics);
						break;
					}
					case 2:
					case 3:
					case 6:
					{
						m_menuSystem.update(graphics, m_joystick);
						m_joystick = 0;
						break;
					}
					case 5:
					case 9:
					{
						if (tiles != null)
						{
							// Bit 0x40 of the joystick value requests the pause. The next run loop
							// iteration acts on it through m_goIntoPause.
							if ((m_joystick & 0x40) != 0)
							{
								m_goIntoPause = true;
							}
							else if (actionReplayFlag != 0)
							{
								// Flag 1 starts a replay once; any other nonzero value keeps
								// playing the replay in progress.
								if (actionReplayFlag == 1)
								{
									triggerActionReplay();
								}
								//
								displayActionReplay(graphics);
							}
							else
							{
								gameUpdate();
								gameDraw(graphics);
							}
						}
						break;
					}
					default:
					{
						break;
					}
				}
			}
			m_inPaint = false;
		}
	}

	private static void drawLoadingText(Graphics graphics)
	{
		int segment;
		int hintMenu;
		int hintLength;

		// Without a menu background, the hint and bar are drawn only on the frame where the timer
		// has run out.
		if (m_menuSystem.m_menuBgImage2 != null)
		{
			m_menuSystem.m_menuRefreshCount = 30;
			m_menuSystem.Menu_BgDrawOverride(graphics, 0);
		}
		else if (m_gameLoadTimer > 0)
		{
			return;
		}
		//
		// ---------- Draw hint at bottom of screen
		try
		{
			if ((m_menuSystem.m_fontImageOffsets != null) && (m_menuSystem.m_fontImage != null) && (m_menuSystem.m_fontImage[1] != null))
			{
				m_menuSystem.m_currentFont = 1;
				graphics.setClip(0, 64, 128, 80);
				//
				segment = m_menuSystem.Menu_Find(m_hintTab[hintToDisplay], 0);
				// The first two bytes of a menu entry hold its text length, low byte first;
				// Menu_StringWidth is called to fill m_menuTempChars with that many characters.
				hintLength = ((m_menuSystem.m_menuData[segment + 0] & 0xFF) | ((m_menuSystem.m_menuData[segment + 1] & 0xFF) << 8));
				m_menuSystem.Menu_StringWidth(m_menuSystem.m_menuFonts[0], m_menuSystem.m_menuData, segment + 2, hintLength);
				//
				m_menuSystem.Menu_DrawTextBlock(graphics, new String(m_menuSystem.m_menuTempChars, 0, hintLength), graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight(), true, Graphics.HCENTER | Graphics.TOP, 0x6A);
				//
				hintMenu = m_menuSystem.Menu_Find(29, 0);
				m_menuSystem.Menu_DrawMenuString(graphics, hintMenu, 127, 23, Graphics.RIGHT | Graphics.TOP);
			}
		}
		catch (Exception e)
		{
		}
		// The clip set for the hint must be cleared before the bar is drawn below it.
		graphics.setClip(0, 0, 128, 160);
		// ---------- Draw loading bar
		segment = 100 * (m_LoadSection << 16) / 8 >> 16;
		//
		graphics.setColor(0x000000);
		graphics.fillRoundRect(14 - 1, 143, 102, 14, 5, 5);
		graphics.setColor(0x112233);
		graphics.fillRoundRect(14 - 1 + 2, 145, 98, 10, 5, 5);
		graphics.setColor(0xc37f08);
		//
		if (displayFullLoadbar)
		{
			segment = 100;
		}
		//
		graphics.fillRoundRect(14 + 1, 145, segment - 2, 10, 5, 5);
	}

	private static void loadGameUpdate(Graphics graphics)
	{
		if (m_LoadSection == 0)
		{
			displayFullLoadbar = false;
		}
		//
		m_gameLoadTimer--;
		//
		if (m_gameLoadTimer < 0)
		{
			// Coming from states 3 or 6 resumes a match, so a partial load is done and the match
			// goes to 9 for penalties or 5 for normal play; any other source does a full load and
			// goes to m_masterNextState.
			if (m_masterPrevState == 3 || m_masterPrevState == 6)
			{
				if (m_LoadSection == 0)
				{
					m_menuSystem.unload();
				}
				//
				if (loadGame(false, m_LoadSection))
				{
					if (matchInPenalties)
					{
						m_masterNextState = 9;
					}
					else
					{
						m_masterNextState = 5;
					}
					//
					setMasterState(m_masterNextState);
				}
			}
			else
			{
				if (m_LoadSection == 0)
				{
					m_menuSystem.unload();
				}
				//
				if (loadGame(true, m_LoadSection))
				{
					setMasterState(m_masterNextState);
				}
			}
		}

		drawLoadingText(graphics);
	}

	private static void loadMenuUpdate(Graphics graphics)
	{
		drawLoadingText(graphics);//throw in a loading screen when going to sub menus for showing hints
		//
		m_gameLoadTimer--;
		//
		if (m_gameLoadTimer < 0)//start loading submenus
		{
			// Match data is kept when going to states 3 or 8, so a match can be resumed without
			// reloading everything.
			unloadGame(m_masterNextState != 3 && m_masterNextState != 8);
			//
			if (m_menuSystem.load(m_LoadSection))
			{
				if (m_masterPrevState == 7)
				{
					m_menuSystem.Menu_FromMatch();
				}
				System.gc();
				//
				setMasterState(m_masterNextState);
			}
		}
	}

	private static void logoUpdate(Graphics graphics)
	{
		final int LOGO_TIME = 2000;
		//
		int logoY;
		int nTimeDiff;
		//
		nTimeDiff = (int) System.currentTimeMillis() - m_gameTimer;
		//
		try
		{
			graphics.setGrayScale(0xFF);
			graphics.fillRect(0, 0, 128, 160);
			//
			logoY = 160 >> 1;
			if (m_gameState == 2) logoY = 160 >> 1;
			//
			if (m_gameState == 2)
			{
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, 128, 160);
				//
				graphics.drawImage(m_logoImages[m_gameState], 128 >> 1, 160 >> 1, Graphics.VCENTER | Graphics.HCENTER);
			}
			else
			{
				graphics.drawImage(m_logoImages[m_gameState], 128 >> 1, logoY, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		catch (Exception e)
		{
			// Reached when the logo array is already gone or too short; from state 3 on, it
			// switches to loading the menus from section 0.
			if (m_gameState >= 3)//skip
			{
				m_menuSystem.unload();
				m_LoadSection = 0;
				m_gameState = 2;
			}
		}
		//
		if (nTimeDiff > LOGO_TIME)
		{
			m_gameTimer = (int) System.currentTimeMillis();
			m_gameState++;
			//
			if (m_gameState == 3)
			{
				for (int i = 0; i < 5; i++)
				{
					m_logoImages[i] = null;
				}
				m_logoImages = null;
				System.gc();
				//
				m_goIntoPause = false;
				//
				while (!(m_menuSystem.load(m_LoadSection)))
				{
				}//load loop
				//
				m_menuSystem.gdLanguage = m_menuSystem.getLanguageId(m_Parent.getAppProperty("UNITYFORCELANGUAGE"));
				//
				if (m_menuSystem.gdLanguage < 0)
				{
					m_menuSystem.Menu_SetMenu(SmallMenuSystem.MENU_LANGUAGE, 0);
					m_demoWarningDisplayed = false;
				}
				//
				setMasterState(2);
			}
		}
	}

	// loads one section of the match resources per call; true once all are done
	private static boolean loadGame(boolean fullLoad, int section)
	{
		System.gc();
		//
		try
		{
			switch (section)
			{
				case 0:
				{
					// Frees the menu font images before the pitch and player images are loaded, to
					// make room in memory.
					if (m_menuSystem.m_fontImage != null)
					{
						m_menuSystem.m_fontImage[0] = null;
						m_menuSystem.m_fontImage[1] = null;
						m_menuSystem.m_fontImage[2] = null;
						m_menuSystem.m_fontImage[3] = null;

						m_menuSystem.m_fontImage = null;
					}
					//
					m_menuSystem.m_fontImageOffsets = null;
					//
					// ---------- Load pitch textures
					if (nWeatherConditions != 0)
					{
						tileData = ReadByteArray("/pitch.png", 420);
						tilePals = ReadByteArray("/pitchpal.bin", 40);
						// The weather value picks a palette: 0 uses the PNG as stored, n > 0
						// applies palette n - 1 from pitchpal.bin.
						tiles = PNG_SetPalette2(tileData, tilePals, 420, nWeatherConditions - 1);
					}
					else
					{
						tiles = Image.createImage("/pitch.png");
					}
					break;
				}
				case 1:
				{
					// ---------- Load players
					byte[] temp;
					//
					// pick other kit colours when the two teams' colours clash
					int colIdx1 = 1;
					int colIdx2 = 7;
					// Three passes: if both sides resolve to the same colour type, team 2 switches
					// to entry 5, and if that still clashes team 1 switches to entry 3. The kit
					// uses the pair of entries at colIdx - 1 and colIdx.
					if (TeamColorIndexTypes[teamCols[colIdx1]] == TeamColorIndexTypes[teamCols[colIdx2]])
					{
						colIdx2 = 5;
					}
					if (TeamColorIndexTypes[teamCols[colIdx1]] == TeamColorIndexTypes[teamCols[colIdx2]])
					{
						colIdx2 = 5;
					}
					if (TeamColorIndexTypes[teamCols[colIdx1]] == TeamColorIndexTypes[teamCols[colIdx2]])
					{
						colIdx1 = 3;
					}
					//
					temp = ReadByteArray("/players_new.png", 2720);
					plr1Image = PNG_SetPlayerPalette(temp, 2720, TeamColorIndex[teamCols[colIdx1 - 1]], TeamColorIndex[teamCols[colIdx1]]);
					plr2Image = PNG_SetPlayerPalette(temp, 2720, TeamColorIndex[teamCols[colIdx2 - 1]], TeamColorIndex[teamCols[colIdx2]]);
					//
					temp = null;
					break;
				}
				case 2:
				{
					plrImageOffset = ReadByteArray("/players_new.bin", 240);
					break;
				}
				case 3:
				{
					// ---------- Load background items
					map = ReadByteArray("/pitch.map", 5184);
					tiledBackgroundCreate(tiles, map, 144, 36);
					//
					goalOffsets = ReadByteArray("/goalbits.bin", 16);
					goalImage = Image.createImage("/goalbits.png");
					marker_spr = Image.createImage("/marker.png");
					ball_spr = Image.createImage("/ball.png");
					cornerflag_Spr = Image.createImage("/cornerflag.png");
					actionReplay_Spr = Image.createImage("/replay.png");
					break;
				}
				case 4:
				{
					markerImageOffset = ReadByteArray("/markoff.bin", 60);
					playerStateTable = ReadByteArray("/pstate.bin", 10 * 20);
					//
					// ---------- Load HUD
					m_HUDScoreImage = Image.createImage("/hud.png");
					m_HUDScoreImageOffsets = ReadByteArray("/hud.bin", 48);
					//
					m_HUDPowerfillImage = Image.createImage("/hud_bar.png");
					//
					m_HUDScoreImageBG = Image.createImage(m_HUDScoreImageOffsets[24] * 18, m_HUDScoreImageOffsets[25]);
					createScoreBg(m_HUDScoreImageBG.getGraphics());
					//
					m_HUDPowerfillImageBG = Image.createImage(m_HUDScoreImageOffsets[36] * 7, m_HUDScoreImageOffsets[37]);
					createpowerBarBG(m_HUDPowerfillImageBG.getGraphics());
					//
					m_HUDPlayerNameBG = Image.createImage(m_HUDScoreImageOffsets[4] * 18, m_HUDScoreImageOffsets[5]);
					createPlayerNameBg(m_HUDPlayerNameBG.getGraphics());
					break;
				}
				case 5:
				{
					// ---------- Load maths tables
					byte[] t;
					//
					ReadSinTab();
					//
					atantab = new byte[8 * 64 + 8];
					//
					t = ReadByteArray("/atan.bin", 32);
					// The last 8 bytes of the 32-byte file go after the eight 64-entry blocks, at
					// offset 512; the first 16 bytes are 8 pairs of parameters, one pair per
					// block.
					System.arraycopy(t, 24, atantab, 512, 8);
					//
					int j = 0;
					for (int i = 0; i < 16; i += 2)
					{
						BuildAtanTab(t, t[i], j, t[i + 1]);
						j += 64;
					}
					//
					t = null;
					System.gc();
					
					spriteSortTable = new byte[44 + 7];
					
					// Only the first 44 slots start at -1; the 7 extra slots keep their default of
					// 0.
					for(int i = 0; i < 44; i++)
					{
						spriteSortTable[i] = -1;
					}
					//
					break;
				}
				case 6:
				{
					// ---------- Load misc tables
					if (fullLoad)
					{
						menuCheckImage = Image.createImage("/penalties.png");
						menuCheckImageOffsets = ReadByteArray("/penalties.bin", 3 * 4);
					}
					// Buffers are allocated only on a full load; a load resuming a match reuses
					// the existing arrays, so these must already exist when fullLoad is false.
					if (fullLoad)
					{
						formationX = new byte[24][44];
						formationY = new byte[32][44];
						//
						comfortGrid = new byte[2][384];
						//
						comfortGridIdxs = new int[2][11];
						//
						actionReplayBuffer = new short[8000];
						//
						theBall = new int[19];
						//
						radialLineX = new byte[24];
						radialLineY = new byte[32];
						//
						tempStore = new int[2];
						playerMain = new int[2][];
						//
						radialPlayerIdxs = new int[11];
						radials = new byte[8];
						radialPassPlayerIdxs = new int[11];
						radialsPass = new byte[32];
					}
					// Fills the radial line tables again on every load: slots 0-1 get -32, slots
					// 22-23 get 14 on X; slots 0-3 get 56, slots 28-31 get -125 on Y; the rest get
					// 0.
					for (int j = 0; j < 24; j++)
					{
						if (j < 2)
						{
							radialLineX[j] = -32;
						}
						else if (j > 21)
						{
							radialLineX[j] = 14;
						}
						else
						{
							radialLineX[j] = 0;
						}
					}
					for (int g = 0; g < 32; g++)
					{
						if (g < 4)
						{
							radialLineY[g] = 56;
						}
						else if (g > 27)
						{
							radialLineY[g] = -125;
						}
						else
						{
							radialLineY[g] = 0;
						}
					}
					break;
				}
				case 7:
				{
					// ---------- Reset shot and pass power, load target
					shotPower = 7;
					shootingTriggered = false;
					//
					passingSettingPower = false;
					shootingSettingPower = false;
					//
					passPower = 7;
					passingTriggered = false;
					//
					m_goalTargetSpr = Image.createImage("/target.png");
					break;
				}
				case 8:
				{
					displayFullLoadbar = true;
					
					DDLSound.stopAllSound();
					//
					m_LoadSection = 0;
					buttonThroughAvailable = false;
					//
					m_menuSystem.m_fontImageOffsets = null;
					// Restores the font data dropped in section 0 so the in-game HUD text and the
					// loading screen can draw again.
					m_menuSystem.m_fontImageOffsets = ReadByteArray("/font.bin", 598);
					m_menuSystem.m_fontImage = new Image[4];
					//
					m_menuSystem.m_fontImage[0] = null;
					m_menuSystem.m_fontImage[1] = null;
					m_menuSystem.m_fontImage[2] = null;
					//
					m_menuSystem.m_fontImage[0] = Image.createImage("/font.png");
					//
					m_menuSystem.m_currentFont = 0;
					//
					return true;
				}
			}
		}
		catch (Exception e)
		{
			// Any load failure leaves the section index as it was; the caller keeps calling once
			// per frame until the section succeeds.
			return false;
		}
		//
		m_LoadSection++;
		return false;
	}


	/**
	 * Drops match assets so memory can be reclaimed. reallyAll also frees menu, formation, replay
	 * and player data. Callers must reload the assets before the next match.
	 */
	public static void unloadGame(boolean reallyAll)
	{
		if(m_LoadSection == 0) {
			displayFullLoadbar = false;
		}
		tiledBackgroundDelete();
		tiles = null;
		map = null;
		plr1Image = null;
		plr2Image = null;
		plrImageOffset = null;
		goalOffsets = null;
		goalImage = null;
		marker_spr = null;
		ball_spr = null;
		m_goalTargetSpr = null;
		cornerflag_Spr = null;
		actionReplay_Spr = null;
		markerImageOffset = null;
		playerStateTable = null;
		sintab = null;
		atantab = null;
		spriteSortTable = null;
		m_HUDScoreImage = null;
		m_HUDPowerfillImage = null;
		m_HUDScoreImageOffsets = null;
		m_HUDPowerfillImageBG = null;
		m_HUDScoreImageBG = null;
		m_HUDPlayerNameBG = null;
		if(reallyAll)
		{
			arrow_offsets = null;
			menuCheckImage = null;
			menuCheckImageOffsets = null;
			formationX = null;
			formationY = null;
			comfortGrid = null;
			comfortGridIdxs = null;
			actionReplayBuffer = null;
			theBall = null;
			radialLineY = null;
			radialLineX = null;
			tempStore = null;
			if(playerMain != null)
			{
				// Clears both team rows before dropping the outer array.
				playerMain[1] = null;
				playerMain[0] = null;
			}
			playerMain = null;
			radialPlayerIdxs = null;
			radials = null;
			radialPassPlayerIdxs = null;
			radialsPass = null;
		}
		System.gc();
	}

		public static void InitFormation()
				{
					// Loads the formation table: 385 bytes, read as 35 rows of 11 bytes, five rows
					// per formation, which gives seven formations.
					formations =ReadByteArray("/forms.bin",385);
				}



					/**
					 * Writes, for every slot listed in the five rows of formation tableIndex, the
					 * role byte into inBuff at slot-1. Slot numbers in the table are 1-based, so
					 * inBuff must hold at least as many entries as the highest slot number. Only
					 * inBuff[0] is cleared first; other entries keep old values unless a row names
					 * them.
					 */
					public static void formationInstGetPositions(int tableIndex,byte[] inBuff)
		{
			tableIndex = tableIndex * 5;
			inBuff[0] = 0;
			for(int i = 0; i < 5; i++)
			{
				// Each 11-byte row is one count byte followed by up to five (slot, role) pairs.
				int base = (tableIndex + i) * 11;
				for(int j = 0,count = formations[base + 0]; j < count; j++)
				{
					int base2=base + j * 2 + 1;
					inBuff[formations[base2] - 1] = formations[base2+1];
				}

			}
		}

		/**
		 * Fills the 32-row by 11-player position grids x and y for one formation. layer 1 and
		 * layer 0 use different vertical anchors and spacing. dir 1 mirrors positions to the other
		 * half. startIndex picks the first column, and each later player moves four columns on, so
		 * two calls with starts 0 and 2, or 3 and 1, interleave.
		 */
		private static void CreateGrid(final byte[][] x, final byte[][] y, final int form,
			   final int match, final int layer, final int dir, final int startIndex)
		{
			final int xE[][] = new int[3][11];
			final int yE[][] = new int[4][11];
			final int xDiff;

			int b,s;

			// Vertical anchors for the four bands, in units of 1/32 of the 160-pixel pitch length.
			midY[0] = (layer == 1 ?  6 :  8);
			midY[1] = (layer == 1 ? 12 : 15);
			midY[2] = (layer == 1 ? 20 : 23);
			midY[3] = (layer == 1 ? 27 : 29);

			// horizontal spacing between players in a row, widened or narrowed by match style
			xDiff = (layer == 1 ?  8 :  6) + (match != 4 ? match != 5 ? 0 : -2 : 2);
			int maxNumberOfPlayersInTeam = 0;
			for(b = 0; b < 5; b++)
				if(formations[(form * 5 + b) * 11] > maxNumberOfPlayersInTeam)
					maxNumberOfPlayersInTeam = formations[(form * 5 + b) * 11];


			// Fewer players in the widest row give a larger sideways shift. A widest row of 2
			// gives 4, a row of 4 gives 3, and a row of 5 gives 2.
			final int mult = maxNumberOfPlayersInTeam <= 4 ? maxNumberOfPlayersInTeam >= 4 ? 3 : 4 : 2;
			offsetY[0] =  8;
			offsetY[1] =  4;
			offsetY[2] =  0;
			offsetY[3] = -2;
			offsetY[4] = -5;
			int keeperY = 0;
			int keeperX = 0;
			for(b = 0; b < 4; b++)
			{
				// Each band overwrites some offsetY entries and keeps the rest from the previous
				// band, so these blocks must run in order b = 0..3.
				if(b == 0)
				{
					offsetY[2] = -3;
					offsetY[3] = -7;
					offsetY[4] = -9;
				}
				if(b == 1)
				{
					offsetY[2] = -2;
					offsetY[3] = -5;
					offsetY[4] = -9;
				}
				if(b == 2)
				{
					offsetY[0] = 5;
					offsetY[1] = 2;
					offsetY[2] = 1;
					offsetY[3] = 0;
				}
				if(b == 3)
				{
					offsetY[0] = 2;
					offsetY[1] = 1;
				}
				// Keeper position per band. For b=0 this is 29*160/32 = 145.
				keeperY = (32 - (3 - b)) * 160 / 32;
				if(dir == 1)
					keeperY = 160 - keeperY;
				yE[b][0] = keeperY;
				for(int row = 0; row < 5; row++)
				{
					int fo = (form * 5 + row) * 11;
					for(int c = 0,count = formations[fo + 0]; c < count;c++)
					{
						int rowY = midY[b] + offsetY[row];
						if(layer == 1)
							if(formations[fo + 2 * c + 2] >= 7 && match == 3)
								rowY -= 4;
							else if(formations[fo + 2 * c + 2] == 1 || formations[fo + 2 * c + 2] == 3)
								rowY -= 2;
							else if(formations[fo + 2 * c + 2] == 4 || formations[fo + 2 * c + 2] == 6)
								rowY--;
						// Match styles 0 and 1 push every row: style 0 adds 2 units and style 1
						// adds nothing.
						if(match < 2)
							rowY -= match - 1 << 1;
						// Clamped to 4..29 so no player is placed outside the 32-unit grid.
						if(rowY < 4)
							rowY = 4;
						if(rowY > 29)
							rowY = 29;
						// Converts grid units to pixels. For example, 20 units gives 100, or 60
						// when mirrored with dir 1.
						int pixelY = rowY * 160 / 32;
						if(dir == 1)
							pixelY = 160 - pixelY;
						yE[b][formations[fo + 2 * c + 1] - 1] = pixelY;
					}

				}
			}

			for(b = 0; b < 3; b++)
			{
				keeperX = 12 * 96 / 24;
				xE[b][0] = keeperX;
				for(int row = 0; row < 5; row++)
				{
					int fo = (form * 5 + row) * 11;
						for(int c = 0,count = formations[fo + 0]; c < count; c++)
					{
						// Mirrors the order along the row so that slot order follows the attacking
						// direction.
						int order = dir != 0 ? c : count - 1 - c;
						// Centres count players on column 12. For example, with 3 players and xDiff 8
						// they sit at 4, 12 and 20. An even count shifts by half a gap.
						int columnX = (count & 1) != 0 ? 12 - (count - 1) / 2 * xDiff + order * xDiff : 12 + xDiff / 2 - count / 2 * xDiff + order * xDiff;
						if(b == 0)
							columnX -= mult;
						if(b == 2)
							columnX += mult;
						if(columnX < 1)
							columnX = 1;
						if(columnX > 22)
							columnX = 22;
						// Converts the 24-unit width to the 96-pixel pitch width. For example, 12
						// gives 48.
						int pixelX = columnX * 96 / 24;
						xE[b][formations[fo + 2 * c + 1] - 1] = pixelX;
					}

				}

			}

			b = 0;
			int startIdx = startIndex;
			while(b < 11)
			{
				int xRow = 0;
				// With dir 1 the y grid is filled from row 31 downward, so stored rows always run
				// in the team's own direction.
				int j = (dir != 0 ? 31 : 0);
				for(int yy = 0; yy <4; yy++)
				{
					// The first and last four rows hold the end bands fixed. The middle rows blend
					// neighbouring bands in eighths, for example (a*5+b*3)>>3.
					x[xRow][startIdx] = (byte)xE[0][b];
					y[j][startIdx] = (byte)yE[0][b];
					j += dir != 0 ? -1 : 1;
					xRow++;
				}

				int fromX = 0;
				int toX = 0;
				for(s = 0; s < 3; s++)
				{
					// x has only three bands, so the third pass writes y only and x uses 4+16+4
					// rows.
					if(s != 2)
					{
						fromX = xE[s][b];
						toX = xE[s + 1][b];
					}
					for(int step = 0; step < 8; step++)
					{
						if(s != 2)
						{
							x[xRow][startIdx] = (byte) ((fromX * (8 - step) + toX * step) >> 3);
							xRow++;
						}
						y[j][startIdx] = (byte) ((yE[s][b] * (8 - step) + yE[s + 1][b] * step) >> 3);
						j += dir != 0 ? -1 : 1;
					}

				}

				for(s = 0; s < 4; s++)
				{
					x[xRow][startIdx] = (byte)xE[2][b];
					y[j][startIdx] = (byte)yE[3][b];
					j += dir != 0 ? -1 : 1;
					xRow++;
				}

				b++;
				// A step of 4 relies on x and y being at least 4*10+startIndex+1 columns wide.
				startIdx += 4;
			}
		}

		/**
		 * formBuff[0] is the team side, [1] the formation, [2] the match style and [6] the
		 * direction. The two sides get interleaved grid column offsets.
		 */
		private static void formationInstCreate(final int[] formBuff, final byte[][] x, final byte[][] y)
		{
			if(formBuff[0] == 0)
			{
				CreateGrid(x, y, formBuff[1], formBuff[2], 1, formBuff[6], 0);
				CreateGrid(x, y, formBuff[1], formBuff[2], 0, formBuff[6], 2);
			} else
			{
				CreateGrid(x, y, formBuff[1], formBuff[2], 1, formBuff[6], 3);
				CreateGrid(x, y, formBuff[1], formBuff[2], 0, formBuff[6], 1);
			}
		}

		/**
		 * Lines players up in single file off the pitch, 8 pixels apart, as 16.16 fixed-point
		 * values. Positions are stored y first and then x, starting at formBuff[9].
		 */
		private static void formationInstGetTunnelStartPositions(final int[] formBuff)
		{
			for(int in = 0; in < 11; in++)
			{
				int x = 86;
				int y = -10 - in * 8;
				if(formBuff[6] == 1)
					x = 160 - x;
				// Two ints per player, so formBuff needs at least 31 entries.
				formBuff[9 + in * 2 + 0] = y << 16;
				formBuff[9 + in * 2 + 1] = x << 16;
			}
		}

		private static void formationInstGetTunnelDestPositions(final int[] formBuff)
		{


			for(int in = 0; in < 11; in++)
			{
				int x = 86;
				int y = 13;
				if(formBuff[6] == 1)
					x = 160 - x;
				formBuff[9 + in * 2 + 0] = y << 16;
				formBuff[9 + in * 2 + 1] = x << 16;
			}
		}

		/**
		 * Loads the stored open count from the first record. It is capped at 5, and any read or
		 * store error leaves the current value unchanged.
		 */
		private static void readTimesOpened()
		{
			RecordStore rs = null;
			try
			{
				rs = RecordStore.openRecordStore( "DEMO", true ); // true = create if doesn't exist
				if(rs != null)
				{
					// read the first record, if there is one
					if(rs.getNumRecords() > 0 )
					{
						RecordEnumeration re = rs.enumerateRecords(null, null, false);
						byte[] rec1 = re.nextRecord();
						ByteArrayInputStream innerStream  = new ByteArrayInputStream( rec1);
						DataInputStream dIn = new DataInputStream(innerStream);
						m_NumberOfTimesOpened= dIn.readInt();
						// A stored value above 5 is treated as 5, which matches the cap applied
						// when writing.
						if(m_NumberOfTimesOpened>5) {
							m_NumberOfTimesOpened=5;
						}
					}
				}
			} catch(Exception e){
			}
			finally
			{
				try
				{
					if(rs != null) {
						rs.closeRecordStore(); // Must close if open
					}
				}
				catch(Exception e2){}
			}
		}

		/**
		 * Raises the count by one, stopping at 5, and saves it in a single record. Storage errors
		 * are ignored, but the in-memory count has already been raised.
		 */
		public static void writeTimesOpened()
		{				
			RecordStore rs = null;
			try
			{
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Open up a DataOutputStream to the ByteArrayOutputStream.
                            DataOutputStream dout = new DataOutputStream(out);
                            // Write the open count into the in-memory byte array.
                            if(m_NumberOfTimesOpened<5) {
                                dout.writeInt(++m_NumberOfTimesOpened);
                            } else {
								dout.writeInt(m_NumberOfTimesOpened);
							}
                            // Close off our connection to the byte array.
                            dout.close();
                            // Get the byte array to send to the RMS.
                            byte[] dataArray = out.toByteArray();
                            rs = RecordStore.openRecordStore( "DEMO", true ); // true = create if doesn't exist
                            RecordEnumeration re = rs.enumerateRecords( null, null, false );
                            if(rs.getNumRecords() > 0 ) {
                                // Overwrites the existing record so the store never grows past one
                                // entry.
                                rs.setRecord(re.nextRecordId(),dataArray, 0, dataArray.length);
                            } else	{
                                rs.addRecord(dataArray, 0, dataArray.length ); 
                            }
			} catch(Exception e){
			}
			finally
			{
				try
				{
					if(rs != null) {
						rs.closeRecordStore(); // Must close if open
					}
				}
				catch(Exception e2){}
			}
		}

		/**
		 * Sets kick-off positions in pixels as 16.16 values. Unlike the tunnel methods, entries
		 * are stored x first and then y. Slot 0 is set to the keeper spot at formBuff[9..10]
		 * before the loop.
		 */
		private static void formationInstGetKickOffPositions(int[] formBuff, int attacker, boolean automatic, boolean noJitter)
		{
			int xDiff = 20;
			int x = 48;
			int y = 155;
			if(formBuff[6] == 1)
				y = 160 - y;
			// positions are stored as 16.16 fixed point
			formBuff[9] = x << 16;
			formBuff[10] = y << 16;
			int row = formBuff[1] * 5;
			for(int j = 0; j < 5; j++)
			{
				int formarray = (row + j) * 11;
				for(int k = 0,l = formations[formarray + 0]; k < l; k++)
				{
					// Row order is mirrored by direction in the same way as in CreateGrid.
					int order = formBuff[6] != 0 ? k : l - 1 - k;
					int plidx = formations[formarray + 2 * k + 1] - 1;
					// In automatic kick-offs, slots 9 and 10 are placed at fixed spots by the
					// centre. The attacking side stands closer.
					if((plidx != 9 && plidx != 10) || !automatic)
					{
						// Spreads the row 20 pixels apart around x 48. For example, 3 players
						// stand at 28, 48 and 68.
						x = (l & 1) != 0 ? 48 - (l - 1) / 2 * xDiff + order * xDiff : 48 + xDiff / 2 - l / 2 * xDiff + order * xDiff;
						if(j == 4 && formBuff[0] != attacker)
							x = x <= 48 ? 16 : 80;
						y = 135 - j * 12;
						if(!noJitter)
						{
							// Jitter of -4..+3 pixels in each axis. y is then capped at 134 so
							// nobody starts behind the back row.
							x += (getRandom() & 7) - 4;
							y += (getRandom() >> 5 & 7) - 4;
							if(y > 134)
								y = 134;
						}
					} else
					if(formBuff[0] == attacker)
					{
						x = plidx != 10 ? 43 : 49;
						y = 81;
					} else
					{
						x = plidx != 9 ? 70 : 26;
						y = 84;
					}
					if(formBuff[6] == 1)
						y = 160 - y;
					formBuff[9 + plidx * 2 + 0] = x << 16;
					formBuff[9 + plidx * 2 + 1] = y << 16;
				}

			}

		}
}
