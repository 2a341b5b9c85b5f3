import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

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
    private static int TeamColorIndex[];
    static 
    {
        int TempTeamColorIndex[] = 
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
        TeamColorIndex = TempTeamColorIndex;
    }
    private static int TeamColorIndexTypes[];
    static 
    {
        int TempTeamColorIndexTypes[] = 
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
        TeamColorIndexTypes = TempTeamColorIndexTypes;
    }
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

			m_keyMap[50] = 4; // up
			m_keyMap[56] = 8; // down
			m_keyMap[52] = 1; // left
			m_keyMap[54] = 2; // right
			m_keyMap[53] = 16; // fire
			m_keyMap[49] = 5; // left/up
			m_keyMap[51] = 6; // up/right
			m_keyMap[55] = 9; // left/down
			m_keyMap[57] = 10; // down/right
			m_counter=0;

			m_keyMap[35] = 16; // fire
			m_keyMap[42] = 32; // back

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
    robinson:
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
                    break robinson;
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

    robinson:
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
                    break robinson;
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
		int pal_bank = ((int)pal[0] & 0xFF) 
					| (((int)pal[1] & 0xFF) << 8) 
					| (((int)pal[2] & 0xFF) << 16) 
					| (((int)pal[3] & 0xFF) << 24);
		int frame_num = ((int)pal[4] & 0xFF) 
					| (((int)pal[5] & 0xFF) << 8) 
					| (((int)pal[6] & 0xFF) << 16) 
					| (((int)pal[7] & 0xFF) << 24);

		System.arraycopy(pal, (8 + img * frame_num), image, pal_bank, frame_num);

		// Unlike PNG_SetPlayerPalette, this neither recomputes the chunk CRC nor catches decode
		// exceptions.
		return Image.createImage(image, 0, image_size);
	}

	public static Image PNG_SetPlayerPalette(byte[] image, int image_size, int shirt, int shorts) 
    {
		Image tdata = null;
		// Reads the big-endian PLTE data length at offset 33, which assumes a fixed PNG layout
		// with the palette chunk header right after IHDR.
		int iDatalen = ((int)(((int)image[33] & 0xFF) << 24) 
					  | ((int)(((int)image[34] & 0xFF) << 16)) 
					  | ((int)(((int)image[35] & 0xFF) << 8)) 
					  | (int)((int)image[36] & 0xFF));

		// Write three progressively darker shades of each kit colour into the palette chunk
		for (int i = 0; i < 3; i++) 
        {
			for (int j = 0; j < 3; j++) 
            {
				// Shade i is darkened by (50 - 10*i)*i per channel: 0, 40 and 60 for i = 0, 1, 2.
				// Example: a red channel of 200 becomes 200, 160 and 140. Results below zero are
				// clamped.
				int bacon = (int)((shirt >> (2 - j) * 8) & 0xFF) - (50 - 10 * i) * (i);

				if (bacon < 0) 
			  		bacon = 0;

				// Palette data starts at offset 41. The shorts shades take entries 0..2 (bytes
				// 41..49) and the shirt shades take entries 3..5 (bytes 50..58).
				image[41 + 9 + i * 3 + j] = (byte)(bacon & 0xFF);
				bacon = (int)((shorts >> (2 - j) * 8) & 0xFF) - (50 - 10 * i) * (i);

				if (bacon < 0) 
                    bacon = 0;

				image[41 + 0 + i * 3 + j] = (byte)(bacon & 0xFF);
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

	public static void numberToString(int foots, byte[] buff) 
    {
	int v, m, idx, s = foots;
			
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
			int v = (int)(data[o] & (1 << b));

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
		int a = (int)(x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
		int b = (int)(y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

		if(b == 0) 
            return false;

		// r is the parameter along segment 1 in 8.8 fixed point. Shifting a left by 8 can overflow
		// for large coordinates. The result is on the infinite line and is not clamped to either
		// segment.
		int r = (int)(a << 8) / b;

		IntersectionRoutineX = x1 + (int)((r * (x2 - x1)) >> 8);
		IntersectionRoutineY = y1 + (int)((r * (y2 - y1)) >> 8);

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
}
