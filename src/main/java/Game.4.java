import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

class Game extends FullCanvas implements Runnable {
    private static int m_gameTimer;
    private static int m_gameState;
    private static int m_gameLoadTimer;
    public static int m_masterState;
    public static int m_masterPrevState;
    public static int m_masterNextState;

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
        Object unused = null;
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

    private static void preLoadLoadTextFix() {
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
                    m_menuSystem.Menu_SetMenu(26, 0);
                } else {
                    m_menuSystem.Menu_SetMenu(25, 0);
                }
                break;
            case 8:
                m_menuSystem.Menu_SetMenu(24, 0);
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

    public static boolean m_goIntoPause = false;
    public static byte[] m_matchResults;
    public static byte hintToDisplay;
    private static byte[] teamCols;
    private static boolean matchInPenalties;
    private static int m_goalieActionInPenalties = -1;
    private static int matchPenCount;
    public static int penNumPlayers;
    private static int[] Pentaker = {10, 10};
    private static byte[] penresults = new byte[10];
    private static int[] theBall;
    private static byte m_goalieTouchedBall;
    public static int[][] theTeams;
    public static int[][][] thePlayers;
    private static byte[][] comfortGrid;
    private static int[][] comfortGridIdxs;
    private static int[] radialPlayerIdxs;
    private static byte[] radials;
    private static int[] radialPassPlayerIdxs;
    private static byte[] radialsPass;
    private static int nPossesion;
    private static int actionReplayOffset;
    private static byte actionReplayFlag;
    private static int updatePlayer;
    private static int gameBallInPlay;
    private static int matchTimer;
    private static int matchPeriod;
    private static int matchHalf;
    private static int matchType;
    private static int matchHomeTeam;
    private static int matchShowScore;
    public static boolean matchNewHalf;
    public static DDLSound m_soundInst;
    private static int scrollPosX;
    private static int scrollPosZ;
    private static int moveBitArray;
    private static int gameCollectID;
    private static int nScoredPlayerNum;
    private static int gameCollectTimer;
    public static byte nWeatherConditions;
    private static int setPeiceTarget;
    private static int setPeiceTimer;
    private static int penscoresyscroll;
    private static int selectHumanDefenceTimer;
    private static int touchLineStore;
    private static boolean canCollectBall;
    private static boolean canShoot;
    private static boolean canPass;
    private static int radialConcern;
    private static int nLastTouchPlayerNum;
    public static int m_joystick;
    public static SmallMenuSystem m_menuSystem;
    public static boolean matchOntoPitch;
    public static int matchTimerMinute;
    private static int matchTimerCount;

}
