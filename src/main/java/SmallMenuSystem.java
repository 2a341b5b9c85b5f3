import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The menus: the bitmap-font text, the menu texts of each language, the menu screens and the
 * match set-up, the result, cup and league screens, the options and the demo notice.
 */
class SmallMenuSystem {

	// Menu ids: each is a group of texts in m_menuData, the title first and then the items.
	private static final int MENU_MAIN = 0;
	private static final int MENU_GAME_MODES = 1;
	private static final int TEXT_GAME_MODE_HELP = 2;	// one help text a mode, then the download help
	private static final int MENU_TEAM = 14;
	private static final int MENU_OPPONENT = 15;
	private static final int MENU_FORMATION = 16;
	private static final int MENU_RESULT = 17;
	private static final int TEXT_END_PERIOD = 18;
	private static final int TEXT_REF_INFO = 19;
	private static final int MENU_OPTIONS = 20;
	private static final int TEXT_OPTION_VALUES = 21;
	private static final int MENU_PENALTY_PLAYERS = 22;
	private static final int MENU_LEAGUE_TABLE = 23;
	static final int MENU_HALF_TIME = 24;
	static final int MENU_PAUSE = 25;
	static final int MENU_PAUSE_PENALTIES = 26;
	private static final int MENU_CUP = 27;
	private static final int MENU_DEMO = 28;
	private static final int TEXT_SHORT_TEAM_NAMES = 30;
	static final int MENU_LANGUAGE = 34;

	// The match type of each game mode, in the order of the game-modes menu: friendly, practice,
	// penalty shoot-out, cup and league.
	private static final int[] GAME_MODE_TYPES = {1, 0, 4, 5, 3};
	private static final int MATCH_MINUTE_MS = 2000;	// 45 game minutes a half in 90 seconds
	/**
	 * A 42-byte header, then 360 bytes a team with room for eight teams; a team's name starts its
	 * record.
	 */
	private static final int TEAM_DATA_LEN = 42 + 8 * 360;
	private static final int DEMO_USES = 5;
	/**
	 * Same order as m_languageMenuFiles, so getLanguageId gives an index for gdLanguage.
	 */
	private static final String[] LANGUAGE_CODES = {"en", "de"};

	public String[] m_languageMenuFiles = {"/lang0.bin", "/lang1.bin"};
	/**
	 * Byte counts of the language files, in the order of m_languageMenuFiles.
	 */
	public int[] m_languageMenuFilesLen = {1717, 1823};
	public static int gdLanguage = 0;
	public byte[] m_menuData;
	public int[] m_menuFonts = {1};
	public char[] m_menuTempChars = new char[256];
	private byte[] m_textBytes = new byte[256];

	public static Image[] m_fontImage;
	public static byte[] m_fontImageOffsets;
	public static int m_currentFont;
	public byte[] pngdata;
	public byte[] paldata;
	public Image m_menuBgImage2;
	public Image[] m_menuImages;
	public int m_menuRefreshCount;

	public byte[][] m_menuPlayerNames = new byte[22][17];
	public static byte[][] m_menuShortTeamNames = new byte[2][4];
	public byte[][] m_menuEndPeriodNames = new byte[4][];
	public byte[][] m_menuRefInfoNames = new byte[9][];
	public static int[] gdMatchStats = new int[14];
	public byte[] gdLeague;
	public byte[] gdBookings = new byte[15];
	public boolean[] gameCheatOn = new boolean[2];
	public int gdDifficulty = 1;
	public int gdMatchType;
	public int m_SkillBanding;
	public int gdMyTeam;
	public int gdHomeTeam;
	public int gdSound = 1;

	int m_menu;
	int m_item;
	int m_opponent;
	private int m_formation;
	private boolean m_demoOver;

	// Competition progress: the round (cup) or fixture (league) of the next match, the cup's
	// teams still in, and the league table (played, won, drawn, lost, for, against a team).
	int m_round;
	boolean m_competitionOver;
	boolean[] m_cupIn;
	int[][] m_table;

	public SmallMenuSystem(Game game)
	{
	}

	// ---------- Loading

	public boolean load(int section)
	{
		// One section each call: false while sections remain, true when done, with m_LoadSection
		// set back to 0.
		switch (section)
		{
			case 0:
				if (Game.m_firstTimeLoad)
				{
					// A forced language is known before the first texts are read.
					int forced = getLanguageId(Game.m_Parent.getAppProperty("UNITYFORCELANGUAGE"));
					if (forced >= 0)
					{
						gdLanguage = forced;
					}
					Game.preLoadLoadTextFix();
					// Each start of the demo counts one use; a start that finds them all used
					// cannot play.
					if (Game.m_demoVersion)
					{
						// Decided before writeTimesOpened records this start.
						m_demoOver = Game.m_NumberOfTimesOpened >= DEMO_USES;
						Game.writeTimesOpened();
					}
					Game.m_firstTimeLoad = false;
					// Must follow m_demoOver: Menu_SetMenu turns the main menu into the demo
					// notice when the uses are gone.
					Menu_SetMenu(MENU_MAIN, 0);
				}
				break;
			case 1:
				// the highlight colour of the menu font; the menu loader builds the plain one
				m_fontImage[2] = Game.PNG_SetPalette(pngdata, paldata, 352, 2);
				break;
			default:
				if (gdLeague == null)
				{
					// Read once and kept; unload leaves it.
					gdLeague = Game.ReadByteArray("/teams.bin", TEAM_DATA_LEN);
				}
				if (gdSound == 1)
				{
					DDLSound.playMusic(0, false);
				}
				Game.m_LoadSection = 0;
				return true;
		}
		Game.m_LoadSection++;
		return false;
	}

	public void unload()
	{
		m_menuData = null;
		m_menuBgImage2 = null;
		m_menuImages = null;
		pngdata = null;
		paldata = null;
	}

	public int getLanguageId(String language)
	{
		// No property gives -1, as does an unknown code.
		for (int i = 0; language != null && i < LANGUAGE_CODES.length; i++)
		{
			if (LANGUAGE_CODES[i].equalsIgnoreCase(language.trim()))
			{
				return i;
			}
		}
		return -1;
	}

	// In the full version the download help text of the game modes is cut out of m_menuData; the
	// demo keeps it.
	public void RemoveDownloadHelpTextFromGameModes()
	{
		if (Game.m_demoVersion || m_menuData == null)
		{
			return;
		}
		// Text 5 of the help group, after one help text for each of the five modes.
		int off = Menu_Find(TEXT_GAME_MODE_HELP, GAME_MODE_TYPES.length);
		int len = Menu_TextLength(off);
		// the new array's two zero bytes at off become the text's length
		byte[] data = new byte[m_menuData.length - len];
		System.arraycopy(m_menuData, 0, data, 0, off);
		// The group's text count stays the same: it keeps an empty text, which Menu_DrawScreen
		// leaves out.
		System.arraycopy(m_menuData, off + 2 + len, data, off + 2, data.length - off - 2);
		m_menuData = data;
	}

	// ---------- Texts

	// Returns the offset in m_menuData of text n of menu id: two bytes of length, low byte first,
	// then the text.
	public int Menu_Find(int id, int n)
	{
		// m_menuData holds the groups in id order, each a count byte and then that many texts. n
		// must be below that count; nothing checks it.
		int off = 0;
		for (int i = 0; i < id; i++)
		{
			for (int k = m_menuData[off++] & 255; k > 0; k--)
			{
				off += 2 + Menu_TextLength(off);
			}
		}
		// Past the count byte of id, which Menu_Count reads back at off - 1.
		off++;
		for (; n > 0; n--)
		{
			off += 2 + Menu_TextLength(off);
		}
		return off;
	}

	private int Menu_TextLength(int off)
	{
		// Bytes 0x2C, 0x01 give 300.
		return (m_menuData[off] & 255) | ((m_menuData[off + 1] & 255) << 8);
	}

	private int Menu_Count(int id)
	{
		int off = Menu_Find(id, 0);
		return m_menuData[off - 1] & 255;
	}

	private String Menu_Text(int id, int n)
	{
		int off = Menu_Find(id, n);
		int len = Menu_TextLength(off);
		// Called for its copy into m_menuTempChars; the width is not used. Texts longer than 256
		// bytes do not fit the buffer.
		Menu_StringWidth(m_menuFonts[0], m_menuData, off + 2, len);
		return new String(m_menuTempChars, 0, len);
	}

	// A text as the match captions hold it: its length in byte 0, the text after it.
	private byte[] Menu_Caption(int id, int n)
	{
		int off = Menu_Find(id, n);
		int len = Menu_TextLength(off);
		byte[] caption = new byte[len + 1];
		// One byte of length, so captions stay under 256 characters.
		caption[0] = (byte) len;
		System.arraycopy(m_menuData, off + 2, caption, 1, len);
		return caption;
	}

	private void Menu_LoadLanguage()
	{
		m_menuData = Game.ReadByteArray(m_languageMenuFiles[gdLanguage], m_languageMenuFilesLen[gdLanguage]);
		RemoveDownloadHelpTextFromGameModes();
	}

	// ---------- Bitmap font: m_fontImageOffsets maps each character to a glyph, then holds six
	// bytes a glyph from byte 256: width, height, x and y in the font image, advance, y offset.

	private static int textWidth(byte[] txt, int off, int len)
	{
		int w = 0;
		for (int i = 0; i < len; i++)
		{
			// Glyph g's record is at 256 + 6 * g and its advance at +4: glyph 3 gives record 274,
			// advance 278. The width sums advances, not glyph widths.
			w += m_fontImageOffsets[256 + 6 * (m_fontImageOffsets[txt[off + i] & 255] & 255) + 4] & 255;
		}
		return w;
	}

	// Each glyph sets its own clip, so text shows wherever a sprite left the clip; the caller's
	// clip is given back at the end.
	public static void drawString(Graphics g, byte[] txt, int off, int len, int x, int y, int anchor)
	{
		byte[] tab = m_fontImageOffsets;
		Image font = m_fontImage[m_currentFont];
		if ((anchor & Graphics.HCENTER) != 0)
		{
			// Width 40 centred on x = 64 starts at 44.
			x -= textWidth(txt, off, len) >> 1;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= textWidth(txt, off, len);
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		for (int i = 0; i < len; i++)
		{
			int r = 256 + 6 * (tab[txt[off + i] & 255] & 255);
			int w = tab[r] & 255;
			// The y offset is read signed, so a glyph can sit above or below the line.
			int gy = y + tab[r + 5];
			// A zero-width glyph draws nothing but still advances x.
			if (w > 0)
			{
				g.setClip(x, gy, w, tab[r + 1] & 255);
				// The whole font image is shifted so that the glyph's corner in it lands at x, gy;
				// the clip shows only the glyph.
				g.drawImage(font, x - (tab[r + 2] & 255), gy - (tab[r + 3] & 255), Graphics.LEFT | Graphics.TOP);
			}
			x += tab[r + 4] & 255;
		}
		g.setClip(cx, cy, cw, ch);
	}

	public void drawPlayerName(Graphics g, int nameIdx, int x, int y, int anchor)
	{
		byte[] name = m_menuPlayerNames[nameIdx];
		int len = 0;
		// Names end at a zero byte in their 17, so at most 16 characters.
		while (name[len] != 0)
		{
			len++;
		}
		drawString(g, name, 0, len, x, y, anchor);
	}

	// Copies len characters of data into m_menuTempChars and returns their width in the font.
	public int Menu_StringWidth(int font, byte[] data, int off, int len)
	{
		for (int i = 0; i < len; i++)
		{
			m_menuTempChars[i] = (char) (data[off + i] & 255);
		}
		return textWidth(data, off, len);
	}

	private void Menu_DrawText(Graphics g, String s, int x, int y, int anchor)
	{
		drawString(g, m_textBytes, 0, Menu_TextBytes(s, 0, s.length()), x, y, anchor);
	}

	// Copies characters start to end of s into m_textBytes, one byte each, and gives their count.
	private int Menu_TextBytes(String s, int start, int end)
	{
		for (int i = start; i < end; i++)
		{
			// Only characters below 256 keep their code; the rest are cut to a byte.
			m_textBytes[i - start] = (byte) s.charAt(i);
		}
		return end - start;
	}

	// Draws s word-wrapped into the box; wrap and style come with the caller's call, the bitmap
	// font needs neither.
	public void Menu_DrawTextBlock(Graphics g, String s, int x, int y, int w, int h, boolean wrap, int anchor, int style)
	{
		// Byte 377 is the height in glyph record 20 (256 + 6 * 20 + 1), read signed, plus two
		// pixels between lines.
		int lineHeight = m_fontImageOffsets[377] + 2;
		int lineX = (anchor & Graphics.HCENTER) != 0 ? x + (w >> 1) : x;
		int start = 0;
		// Text left over when the box runs out of height is not drawn.
		while (start < s.length() && h >= lineHeight)
		{
			int end = start;
			int next = start;
			// the longest run of whole words that fits the width
			for (int i = start; i <= s.length(); i++)
			{
				if (i == s.length() || s.charAt(i) == ' ')
				{
					// A word wider than the box still goes alone on its line, and next always
					// passes start, so the loop ends.
					if (textWidth(m_textBytes, 0, Menu_TextBytes(s, start, i)) > w && end > start)
					{
						break;
					}
					end = i;
					next = i + 1;
				}
			}
			Menu_DrawText(g, s.substring(start, end), lineX, y, anchor);
			start = next;
			y += lineHeight;
			h -= lineHeight;
		}
	}

	public void Menu_DrawMenuString(Graphics g, int off, int x, int y, int anchor)
	{
		drawString(g, m_menuData, off + 2, Menu_TextLength(off), x, y, anchor);
	}

	public void Menu_BgDrawOverride(Graphics g, int n)
	{
		// Every screen position assumes a 128 by 160 layout; the clip is reset to all of it first.
		g.setClip(0, 0, 128, 160);
		g.drawImage(m_menuBgImage2, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	// ---------- Menus

	public void Menu_SetMenu(int id, int n)
	{
		// Every way to the main menu comes through here, so a used-up demo always lands on the
		// notice.
		if (id == MENU_MAIN && m_demoOver)
		{
			id = MENU_DEMO;
		}
		m_menu = id;
		m_item = n;
	}

	private int Menu_ItemCount()
	{
		switch (m_menu)
		{
			case MENU_TEAM:
				// gdLeague[16] is the team count; the opponent list has one fewer, as your team is
				// left out.
				return gdLeague[16];
			case MENU_OPPONENT:
				return gdLeague[16] - 1;
			case MENU_DEMO:
				// Only a used-up demo has an item, the exit.
				return m_demoOver ? 1 : 0;
			case MENU_RESULT:
			case MENU_LEAGUE_TABLE:
			case MENU_CUP:
				// No items: fire just moves on.
				return 0;
			default:
				// Less the title.
				return Menu_Count(m_menu) - 1;
		}
	}

	// The team shown as item i of the team lists; the opponents' list leaves out your team.
	private int Menu_ItemTeam(int i)
	{
		// With your team 2, item 2 is team 3.
		return (m_menu == MENU_OPPONENT && i >= gdMyTeam) ? i + 1 : i;
	}

	private String Menu_ItemText(int i)
	{
		switch (m_menu)
		{
			case MENU_TEAM:
			case MENU_OPPONENT:
				return Menu_TeamName(Menu_ItemTeam(i));
			case MENU_OPTIONS:
				// Option value texts: 0 and 1 for sound, 2 to 4 for difficulty, 5 on for the
				// weather.
				int value = i == 0 ? gdSound : (i == 1 ? 2 + gdDifficulty : 5 + Game.nWeatherConditions);
				return Menu_Text(MENU_OPTIONS, i + 1) + " " + Menu_Text(TEXT_OPTION_VALUES, value);
			case MENU_DEMO:
				return Menu_Text(MENU_MAIN, 3);
			default:
				return Menu_Text(m_menu, i + 1);
		}
	}

	private String Menu_TeamName(int team)
	{
		int base = 42 + team * 360;
		int len = 0;
		// At most 16 bytes, ending early at a zero.
		while (len < 16 && gdLeague[base + len] != 0)
		{
			len++;
		}
		Menu_StringWidth(m_menuFonts[0], gdLeague, base, len);
		return new String(m_menuTempChars, 0, len);
	}

	public void update(Graphics g, int joystick)
	{
		int count = Menu_ItemCount();
		if (count > 0 && (joystick & 4) != 0)
		{
			// Adding count first keeps the index from going negative: item 0 wraps to count - 1.
			m_item = (m_item + count - 1) % count;
		}
		if (count > 0 && (joystick & 8) != 0)
		{
			m_item = (m_item + 1) % count;
		}

		Menu_BgDrawOverride(g, 0);
		m_currentFont = 2;
		Menu_DrawText(g, Menu_Text(m_menu, 0), 64, 6, Graphics.HCENTER | Graphics.TOP);
		int x = m_menu == MENU_FORMATION ? 36 : 64;
		int y = m_menu == MENU_DEMO ? 110 : 28;
		for (int i = 0; i < count; i++, y += 12)
		{
			if (i == m_item)
			{
				g.drawImage(m_menuImages[0], x, y - 2, Graphics.HCENTER | Graphics.TOP);
			}
			// Font 2 marks the highlighted item, font 1 the rest.
			m_currentFont = i == m_item ? 2 : 1;
			Menu_DrawText(g, Menu_ItemText(i), x, y, Graphics.HCENTER | Graphics.TOP);
		}
		m_currentFont = 1;
		Menu_DrawScreen(g);

		// Select and back come after drawing, so this frame still shows the old menu.
		if ((joystick & 16) != 0)
		{
			Menu_Select();
		}
		else if ((joystick & 32) != 0)
		{
			Menu_Back();
		}
	}

	// What a screen shows beside its items.
	private void Menu_DrawScreen(Graphics g)
	{
		switch (m_menu)
		{
			case MENU_GAME_MODES:
				String help = Menu_Text(TEXT_GAME_MODE_HELP, m_item);
				String download = Menu_Text(TEXT_GAME_MODE_HELP, GAME_MODE_TYPES.length);
				if (download.length() > 0)
				{
					help = help + " " + download;
				}
				Menu_DrawTextBlock(g, help, 4, 96, 120, 62, true, Graphics.HCENTER | Graphics.TOP, 0);
				break;
			case MENU_FORMATION:
				// the kick-off spots of the highlighted formation on a half-size pitch
				Game.calcFormationForMenu(m_item);
				g.setColor(0x2a8a2a);
				g.fillRect(74, 28, 48, 80);
				g.setColor(0xffffff);
				for (int p = 0; p < 11; p++)
				{
					// Spots are shifted down 17 bits into the 48 by 80 box; the -1 centres the 3
					// by 3 dot.
					g.fillRect(74 + (Game.theTeams[2][9 + 2 * p] >> 17) - 1, 28 + (Game.theTeams[2][10 + 2 * p] >> 17) - 1, 3, 3);
				}
				break;
			case MENU_RESULT:
				Menu_DrawResult(g);
				break;
			case MENU_LEAGUE_TABLE:
				Menu_DrawTable(g);
				break;
			case MENU_CUP:
				// Text 1 for a round, 2 when two teams are left, 3 once you have won, 4 once you
				// are out.
				int line = m_competitionOver ? (m_cupIn[gdMyTeam] ? 3 : 4) : (Menu_CupTeamsIn() == 2 ? 2 : 1);
				String text = Menu_Text(MENU_CUP, line);
				if (line == 1)
				{
					// m_round counts from 0.
					text = text + (m_round + 1);
				}
				Menu_DrawText(g, text, 64, 70, Graphics.HCENTER | Graphics.TOP);
				break;
			case MENU_DEMO:
				String notice = m_demoOver ? Menu_Text(MENU_DEMO, 2) : Menu_Text(MENU_DEMO, 1) + (DEMO_USES - Game.m_NumberOfTimesOpened);
				Menu_DrawTextBlock(g, notice, 4, 40, 120, 60, true, Graphics.HCENTER | Graphics.TOP, 0);
				break;
		}
	}

	private void Menu_Select()
	{
		int item = m_item;
		switch (m_menu)
		{
			case MENU_LANGUAGE:
				gdLanguage = item;
				// The new language's texts are loaded before any menu draws them.
				Menu_LoadLanguage();
				if (Game.m_demoVersion && !Game.m_demoWarningDisplayed)
				{
					Game.m_demoWarningDisplayed = true;
					Menu_SetMenu(MENU_DEMO, 0);
				}
				else
				{
					Menu_SetMenu(MENU_MAIN, 0);
				}
				break;
			case MENU_MAIN:
				if (item == 0)
				{
					Menu_SetMenu(MENU_GAME_MODES, 0);
				}
				else if (item == 1)
				{
					Menu_SetMenu(MENU_OPTIONS, 0);
				}
				else
				{
					Game.m_masterState = 10;
				}
				break;
			case MENU_DEMO:
				if (m_demoOver)
				{
					Game.m_masterState = 10;
				}
				else
				{
					Menu_SetMenu(MENU_MAIN, 0);
				}
				break;
			case MENU_OPTIONS:
				if (item == 0)
				{
					gdSound ^= 1;
					DDLSound.setSoundOnOff(gdSound == 1);
					if (gdSound == 1)
					{
						DDLSound.playMusic(0, false);
					}
					else
					{
						DDLSound.stopAllSound();
					}
				}
				else if (item == 1)
				{
					// Difficulty runs 0, 1, 2 and back to 0, like the weather below.
					gdDifficulty = (gdDifficulty + 1) % 3;
				}
				else
				{
					Game.nWeatherConditions = (byte) ((Game.nWeatherConditions + 1) % 3);
				}
				break;
			case MENU_GAME_MODES:
				gdMatchType = GAME_MODE_TYPES[item];
				// A shoot-out asks for the number of takers before the team.
				Menu_SetMenu(gdMatchType == 4 ? MENU_PENALTY_PLAYERS : MENU_TEAM, 0);
				break;
			case MENU_PENALTY_PLAYERS:
				Game.penNumPlayers = item + 1;
				Menu_SetMenu(MENU_TEAM, 0);
				break;
			case MENU_TEAM:
				// Cup and league progress is reset only here, so rounds coming back through the
				// formation menu keep it.
				gdMyTeam = item;
				// a new competition or friendly starts with clean cards
				for (int i = 0; i < gdBookings.length; i++)
				{
					gdBookings[i] = 0;
				}
				m_round = 0;
				m_competitionOver = false;
				if (gdMatchType == 5)
				{
					m_cupIn = new boolean[gdLeague[16]];
					for (int i = 0; i < m_cupIn.length; i++)
					{
						m_cupIn[i] = true;
					}
				}
				if (gdMatchType == 3)
				{
					m_table = new int[gdLeague[16]][6];
				}
				// Cup and league opponents come from the draw or the fixtures in Menu_StartMatch.
				Menu_SetMenu(gdMatchType == 5 || gdMatchType == 3 ? MENU_FORMATION : MENU_OPPONENT, 0);
				break;
			case MENU_OPPONENT:
				m_opponent = Menu_ItemTeam(item);
				// A shoot-out needs no formation.
				if (gdMatchType == 4)
				{
					Menu_StartMatch();
				}
				else
				{
					Menu_SetMenu(MENU_FORMATION, 0);
				}
				break;
			case MENU_FORMATION:
				m_formation = item;
				Menu_StartMatch();
				break;
			case MENU_RESULT:
				Menu_SetMenu(gdMatchType == 5 ? MENU_CUP : (gdMatchType == 3 ? MENU_LEAGUE_TABLE : MENU_MAIN), 0);
				break;
			case MENU_CUP:
			case MENU_LEAGUE_TABLE:
				// The last formation chosen stays highlighted.
				Menu_SetMenu(m_competitionOver ? MENU_MAIN : MENU_FORMATION, m_formation);
				break;
			case MENU_HALF_TIME:
			case MENU_PAUSE:
			case MENU_PAUSE_PENALTIES:
				if (item == 0)
				{
					Game.m_masterPrevState = m_menu == MENU_HALF_TIME ? 6 : 3;
					Game.setMasterState(4);
				}
				else
				{
					// The match ends without a result: the menu loader unloads all match data.
					Menu_SetMenu(MENU_MAIN, 0);
					Game.m_masterNextState = 2;
					Game.m_masterPrevState = 2;
					Game.setMasterState(1);
				}
				break;
		}
	}

	private void Menu_Back()
	{
		// Other screens ignore back.
		switch (m_menu)
		{
			case MENU_GAME_MODES:
			case MENU_OPTIONS:
				Menu_SetMenu(MENU_MAIN, 0);
				break;
			case MENU_TEAM:
			case MENU_PENALTY_PLAYERS:
				Menu_SetMenu(MENU_GAME_MODES, 0);
				break;
			case MENU_OPPONENT:
				Menu_SetMenu(MENU_TEAM, gdMyTeam);
				break;
			case MENU_FORMATION:
				// Cup and league went straight from team to formation.
				Menu_SetMenu(gdMatchType == 5 || gdMatchType == 3 ? MENU_TEAM : MENU_OPPONENT, 0);
				break;
		}
	}

	// ---------- Matches

	private void Menu_StartMatch()
	{
		if (gdMatchType == 5)
		{
			// the opponent is drawn from the teams still in the cup
			do
			{
				// Ends only while some other team is still in the cup, which holds whenever this
				// screen is reached.
				m_opponent = Math.abs(Game.getRandom()) % m_cupIn.length;
			} while (m_opponent == gdMyTeam || !m_cupIn[m_opponent]);
		}
		if (gdMatchType == 3)
		{
			m_opponent = Menu_LeagueOpponent(gdMyTeam, m_round);
		}
		// League matches in odd rounds are played away.
		gdHomeTeam = (gdMatchType == 3 && (m_round & 1) != 0) ? m_opponent : gdMyTeam;
		// the further into a cup or league, the stronger the opponents
		m_SkillBanding = 2 * m_round;
		for (int i = 0; i < gdMatchStats.length; i++)
		{
			gdMatchStats[i] = 0;
		}
		Game.startMatch(gdMatchType, gdMyTeam, m_opponent, gdMyTeam == gdHomeTeam ? 0 : 1);
		Game.copyPlayerStats(gdLeague, gdMyTeam, null, 0, false);
		Game.copyPlayerStats(gdLeague, m_opponent, null, 1, false);
		if (gdMatchType != 4)
		{
			Game.theTeams[0][1] = m_formation;
		}
		for (int i = 0; i < 11; i++)
		{
			// Opponents start every match without cards; only your bookings carry over.
			Game.thePlayers[1][i][32] = 0;
		}
		Menu_ShortTeamName(0, gdMyTeam);
		Menu_ShortTeamName(1, m_opponent);
		// Rebuilt each match, so they follow the current language.
		for (int i = 0; i < m_menuEndPeriodNames.length; i++)
		{
			m_menuEndPeriodNames[i] = Menu_Caption(TEXT_END_PERIOD, i);
		}
		for (int i = 0; i < m_menuRefInfoNames.length; i++)
		{
			m_menuRefInfoNames[i] = Menu_Caption(TEXT_REF_INFO, i);
		}
		Game.matchTimerMinute = MATCH_MINUTE_MS;
		Game.matchNewHalf = true;
		Game.m_masterNextState = gdMatchType == 4 ? 9 : 5;
		Game.m_masterPrevState = 2;
		Game.setMasterState(4);
	}

	private void Menu_ShortTeamName(int side, int team)
	{
		byte[] name = Menu_Caption(TEXT_SHORT_TEAM_NAMES, team);
		// Takes the length byte and three characters, so short names need at least three.
		System.arraycopy(name, 0, m_menuShortTeamNames[side], 0, 4);
	}

	public void Menu_FromMatch()
	{
		boolean home = gdMyTeam == gdHomeTeam;
		// m_matchResults is home first.
		int mine = Game.m_matchResults[home ? 0 : 1];
		int theirs = Game.m_matchResults[home ? 1 : 0];
		// cards carry into the next match; a player sent off sits that match out
		for (int slot = 0; slot < 11; slot++)
		{
			int card = Game.thePlayers[0][slot][32];
			// Kept by player id in field 36, which must be below 15. Values 2 and 4 become 3, so
			// the player sits out the next match; 3 clears to 0 after that; 0 and 1 carry over.
			gdBookings[Game.thePlayers[0][slot][36]] = (byte) (card == 2 || card == 4 ? 3 : (card == 3 ? 0 : card));
		}
		if (gdMatchType == 5)
		{
			Menu_CupResult(mine > theirs);
		}
		else if (gdMatchType == 3)
		{
			Menu_LeagueResult(mine, theirs);
		}
		Menu_SetMenu(MENU_RESULT, 0);
	}

	private void Menu_DrawResult(Graphics g)
	{
		boolean home = gdMyTeam == gdHomeTeam;
		Menu_DrawText(g, Menu_Text(TEXT_SHORT_TEAM_NAMES, home ? gdMyTeam : m_opponent) + " " + Game.m_matchResults[0] + " - "
				+ Game.m_matchResults[1] + " " + Menu_Text(TEXT_SHORT_TEAM_NAMES, home ? m_opponent : gdMyTeam), 64, 24, Graphics.HCENTER | Graphics.TOP);
		// Stats go in pairs, yours first; row 5 shows possession share from entries 12 and 13.
		int possession = gdMatchStats[12] + gdMatchStats[13];
		for (int row = 0; row < 6; row++)
		{
			int y = 44 + 14 * row;
			int mine = gdMatchStats[2 * row];
			int theirs = gdMatchStats[2 * row + 1];
			if (row == 5)
			{
				// Entries 30 and 10 give 75 and 25.
				mine = possession == 0 ? 50 : 100 * gdMatchStats[12] / possession;
				theirs = possession == 0 ? 50 : 100 - mine;
			}
			Menu_DrawText(g, String.valueOf(mine), 8, y, Graphics.LEFT | Graphics.TOP);
			Menu_DrawText(g, Menu_Text(MENU_RESULT, row + 1), 64, y, Graphics.HCENTER | Graphics.TOP);
			Menu_DrawText(g, String.valueOf(theirs), 120, y, Graphics.RIGHT | Graphics.TOP);
		}
	}

	// ---------- Cup

	private int Menu_CupTeamsIn()
	{
		int in = 0;
		for (int i = 0; i < m_cupIn.length; i++)
		{
			if (m_cupIn[i])
			{
				in++;
			}
		}
		return in;
	}

	// A win puts the opponent out and the other ties of the round are drawn at random; a loss ends
	// the cup.
	private void Menu_CupResult(boolean won)
	{
		if (!won)
		{
			m_cupIn[gdMyTeam] = false;
			m_competitionOver = true;
			return;
		}
		m_cupIn[m_opponent] = false;
		int waiting = -1;
		// The teams left besides yours pair off in index order and one of each pair goes out. With
		// eight teams: a win leaves six others, three go out, four remain. An odd one left over
		// goes through.
		for (int i = 0; i < m_cupIn.length; i++)
		{
			if (m_cupIn[i] && i != gdMyTeam)
			{
				if (waiting < 0)
				{
					waiting = i;
				}
				else
				{
					m_cupIn[(Game.getRandom() & 1) == 0 ? waiting : i] = false;
					waiting = -1;
				}
			}
		}
		m_round++;
		// Over once only your team remains.
		m_competitionOver = Menu_CupTeamsIn() == 1;
	}

	// ---------- League

	// Fixture round of a team: teams 0 to n-2 turn around the last one, so each meets every other
	// team once in n-1 rounds.
	int Menu_LeagueOpponent(int team, int round)
	{
		// Needs an even team count: with n even, team r + n/2 would be paired with itself.
		int n = gdLeague[16] - 1;
		if (team == n)
		{
			return round;
		}
		if (team == round)
		{
			return n;
		}
		// With 8 teams, round 0: team 3 plays (0 - 3) mod 7 = 4 and team 4 plays 3. The second %
		// keeps the result non-negative, as Java's % keeps the dividend's sign.
		return ((2 * round - team) % n + n) % n;
	}

	private void Menu_LeagueResult(int mine, int theirs)
	{
		for (int team = 0; team < m_table.length; team++)
		{
			int other = Menu_LeagueOpponent(team, m_round);
			if (team == gdMyTeam)
			{
				Menu_TableAdd(team, other, mine, theirs);
			}
			else if (team < other && other != gdMyTeam)
			{
				Menu_TableAdd(team, other, Math.abs(Game.getRandom()) % 4, Math.abs(Game.getRandom()) % 4);
			}
		}
		m_round++;
		// A season is teams - 1 rounds.
		m_competitionOver = m_round == m_table.length - 1;
	}

	private void Menu_TableAdd(int a, int b, int goalsA, int goalsB)
	{
		// A row is played, won, drawn, lost, goals for, goals against.
		int[] ta = m_table[a];
		int[] tb = m_table[b];
		ta[0]++;
		tb[0]++;
		ta[goalsA > goalsB ? 1 : (goalsA == goalsB ? 2 : 3)]++;
		tb[goalsB > goalsA ? 1 : (goalsA == goalsB ? 2 : 3)]++;
		ta[4] += goalsA;
		ta[5] += goalsB;
		tb[4] += goalsB;
		tb[5] += goalsA;
	}

	// Points from the team data's first record: a win, a draw, a loss.
	int Menu_Points(int team)
	{
		int[] t = m_table[team];
		// The points for a win, a draw and a loss are bytes 24 to 26 of the team data.
		return t[1] * gdLeague[24] + t[2] * gdLeague[25] + t[3] * gdLeague[26];
	}

	// Teams in table order: points, then goal difference, then goals scored.
	int[] Menu_TableOrder()
	{
		int[] order = new int[m_table.length];
		for (int i = 0; i < order.length; i++)
		{
			int j = i;
			// Insertion sort moving a team up only when strictly ahead, so level teams keep index
			// order.
			for (; j > 0 && Menu_TableAhead(i, order[j - 1]); j--)
			{
				order[j] = order[j - 1];
			}
			order[j] = i;
		}
		return order;
	}

	private boolean Menu_TableAhead(int a, int b)
	{
		int d = Menu_Points(a) - Menu_Points(b);
		if (d == 0)
		{
			d = (m_table[a][4] - m_table[a][5]) - (m_table[b][4] - m_table[b][5]);
		}
		if (d == 0)
		{
			d = m_table[a][4] - m_table[b][4];
		}
		return d > 0;
	}

	private void Menu_DrawTable(Graphics g)
	{
		int[] order = Menu_TableOrder();
		// Right edges of the played, won, drawn, lost, goal difference and points columns.
		int[] columns = {50, 62, 74, 86, 104, 124};
		for (int c = 0; c < 6; c++)
		{
			Menu_DrawText(g, Menu_Text(MENU_LEAGUE_TABLE, c + 1), columns[c], 22, Graphics.RIGHT | Graphics.TOP);
		}
		for (int row = 0; row < order.length; row++)
		{
			int team = order[row];
			int[] t = m_table[team];
			int[] values = {t[0], t[1], t[2], t[3], t[4] - t[5], Menu_Points(team)};
			// Eight rows end at 111, above the final-position line at 126.
			int y = 34 + 11 * row;
			m_currentFont = team == gdMyTeam ? 2 : 1;
			Menu_DrawText(g, (row + 1) + " " + Menu_Text(TEXT_SHORT_TEAM_NAMES, team), 2, y, Graphics.LEFT | Graphics.TOP);
			for (int c = 0; c < 6; c++)
			{
				Menu_DrawText(g, String.valueOf(values[c]), columns[c], y, Graphics.RIGHT | Graphics.TOP);
			}
			if (m_competitionOver && team == gdMyTeam)
			{
				m_currentFont = 2;
				Menu_DrawText(g, Menu_Text(MENU_LEAGUE_TABLE, 7) + (row + 1), 64, 126, Graphics.HCENTER | Graphics.TOP);
			}
		}
		m_currentFont = 1;
	}
}
