import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class Game extends FullCanvas implements Runnable
{
	//----------------------------------------------------------------------------------------
	//
	public static MIDlet m_Parent;
	private static boolean m_readyToPaint = false;
	//
	private static Thread m_gameThread = null;

	//----------------------------------------------------------------------------------------
	//
	public static int m_joystick;
	public static SmallMenuSystem m_menuSystem;
	//
	public static DDLSound m_soundInst;
	public static boolean returnedFromInterrupt = false;
	public static boolean m_goIntoPause = false;
	//
	public static int m_LoadSection = 0;
	private static int m_gameTimer;
	private static int m_gameState;
	private static int m_gameLoadTimer;
	//
	public static int m_masterState;
	public static int m_masterNextState;
	public static int m_masterPrevState;
	//
	public static byte hintToDisplay = 0;
	public static int[] m_hintTab = new int[] {13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, };
	//
	private static Image[] m_logoImages;
	//
	private static boolean buttonThroughAvailable = false;
	//
	private static byte[] map;
	//
	private static byte[] tileData;
	private static byte[] tilePals;
	private static Image tiles;
	//
	private static Image plr1Image;
	private static Image plr2Image;
	private static byte[] plrImageOffset;
	private static byte[] teamCols;

	public static Image actionReplay_Spr;

	// Misc images
	private static Image m_goalTargetSpr;
	private static Image goalImage;
	private static Image ball_spr;
	private static Image marker_spr;
	private static Image menuCheckImage;
	private static byte[] goalOffsets;
	private static byte[] markerImageOffset;
	private static byte[] menuCheckImageOffsets;
	//
	private static boolean matchInPenalties;
	//
	private static int[] tempStore;
	private static byte[] playerStateTable;
	//
	private static Image cornerflag_Spr;
	private static int[] theBall;
	private static int[][] playerMain;
	//
	private static byte[][] formationX;
	private static byte[][] formationY;
	//
	private static byte[][] comfortGrid;
	private static int[][] comfortGridIdxs;
	//
	private static int[] radialPlayerIdxs;
	private static byte[] radials;
	private static int[] radialPassPlayerIdxs;
	private static byte[] radialsPass;
	//
	private static byte[] radialLineX;
	private static byte[] radialLineY;
	//
	private static byte[] spriteSortTable;
	//
	public static byte nWeatherConditions;
	//
	private static short[] actionReplayBuffer;
	private static byte actionReplayFlag;
	//
	public static int shotPower;
	public static int passPower;
	//
	private static boolean shootingSettingPower;
	private static boolean shootingTriggered;
	//
	private static boolean passingSettingPower;
	private static boolean passingTriggered;
	//
	private static Image m_HUDScoreImageBG;
	private static Image m_HUDPowerfillImageBG;
	private static Image m_HUDPlayerNameBG;
	private static Image m_HUDScoreImage;
	private static Image m_HUDPowerfillImage;
	private static byte[] m_HUDScoreImageOffsets;
	//
	public static boolean displayFullLoadbar = false;
	//
	private static byte[] atantab;
	//
	public static boolean m_demoWarningDisplayed = true;
	public static boolean m_inPaint;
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
				hintLength = (((int) m_menuSystem.m_menuData[segment + 0] & 0xFF) | (((int) m_menuSystem.m_menuData[segment + 1] & 0xFF) << 8));
				m_menuSystem.Menu_StringWidth(m_menuSystem.m_menuFonts[0], m_menuSystem.m_menuData, segment + 2, hintLength);
				//
				m_menuSystem.Menu_DrawTextBlock(graphics, new String(m_menuSystem.m_menuTempChars, 0, hintLength), graphics.getClipX() + 2, graphics.getClipY() + 2, graphics.getClipWidth() - 4, graphics.getClipHeight(), true, Graphics.HCENTER | Graphics.TOP, 0x6A);
				//
				hintMenu = m_menuSystem.Menu_Find(29, 0);
				m_menuSystem.Menu_DrawMenuString(graphics, hintMenu, 127, 23, 12 * 2);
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
					m_menuSystem.Menu_SetMenu(14 + 20, 0);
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
					atantab = new byte[64 + 64 + 64 + 64 + 64 + 64 + 64 + 64 + 8];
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
						BuildAtanTab(t, (int) t[i], j, (int) t[i + 1]);
						j += 64;
					}
					//
					t = null;
					System.gc();
					
					spriteSortTable = new byte[44 + 5 + 1 + 1];
					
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
						formationX = new byte[6 + 1 + 8 + 8 + 1][11 + 11 + 11 + 11 + 0];
						formationY = new byte[10 + 10 + 10 + 2][11 + 11 + 11 + 11 + 0];
						//
						comfortGrid = new byte[1 + 1][384];
						//
						comfortGridIdxs = new int[1 + 1][11 + 0];
						//
						actionReplayBuffer = new short[8000];
						//
						theBall = new int[19];
						//
						radialLineX = new byte[6 + 1 + 8 + 8 + 1];
						radialLineY = new byte[10 + 10 + 10 + 2];
						//
						tempStore = new int[2];
						playerMain = new int[2][];
						//
						radialPlayerIdxs = new int[11 + 0];
						radials = new byte[8 + 0];
						radialPassPlayerIdxs = new int[11 + 0];
						radialsPass = new byte[10 + 10 + 10 + 2 + 0];
					}
					// Fills the radial line tables again on every load: slots 0-1 get -32, slots
					// 22-23 get 14 on X; slots 0-3 get 56, slots 28-31 get -125 on Y; the rest get
					// 0.
					for (int j = 0; j < 6 + 1 + 8 + 8 + 1; j++)
					{
						if (j < 1 + 1)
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
					for (int g = 0; g < 10 + 10 + 10 + 2; g++)
					{
						if (g < 2 + 1 + 1)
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
}
