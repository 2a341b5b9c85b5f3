import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Game extends FullCanvas implements Runnable {
    private static int[] runpingpong = {0, 1, 2, 1};
    public static int m_joystick;
    public static SmallMenuSystem m_menuSystem;
    public static DDLSound m_soundInst;
    private static int m_gameTimer;
    private static int m_gameState;
    public static int m_masterState;
    private static int m_gameNextState;
    private static int m_gameNextTState;
    private static int m_RedCardedTimer;
    private static Image plr1Image;
    private static Image plr2Image;
    private static byte[] plrImageOffset;
    private static Image m_goalTargetSpr;
    private static Image ball_spr;
    private static Image marker_spr;
    private static byte[] markerImageOffset;
    private static boolean matchInPenalties;
    private static int m_goalieActionInPenalties = -1;
    private static int matchPenCount;
    public static int penNumPlayers;
    private static byte[] playerDiveFrames = {30, 0, 5, 30, 2, 4, 31, 1, 4, 31, 3, 5};
    private static int[] goalYPositions = {216, 232, 56, 68};
    private static int[] cornerflagpositionsX = {66, 451, 703, 1090};
    private static int[] cornerflagpositionsY = {176, 272, 16, 112};
    private static Image cornerflag_Spr;
    private static byte cornerflagAnimFrame;
    private static int PenaltyXAim;
    private static int PenaltyYAim;
    private static int[] Pentaker = {10, 10};
    private static byte[] penresults = new byte[10];
    private static short[] goalPitchPos = {213, 197, 212, 195, 867, 27, 867, 26};
    private static int[] theBall;
    private static int oldballx;
    private static int oldbally;
    private static int ballRollDirection;
    public static int[][] theTeams;
    public static int[][][] thePlayers;
    private static int nPossesion;
    private static byte[] spriteSortTable;
    private static short[] actionReplayBuffer;
    private static int actionReplayOffset;
    private static byte actionReplayFlag;
    private static int shortPassTarget;
    private static int longPassTarget;
    private static int crosstoPlayer;
    private static boolean throughballavailable;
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
    private static int scrollPosX;
    private static int scrollPosZ;
    private static int scrollOffsetX;
    private static int scrollOffsetY;
    private static int markerPlr;
    private static int touchLineStore;
    private static int sentOffPlayer;
    private static int sentOffTeam;
    private static boolean canCollectBall;
    private static int gameBallInPlay;
    private static int nLastTouchPlayer;
    private static int nScoredPlayerNum;
    private static int matchTimer;
    private static int matchPeriod;
    private static int matchHalf;
    private static int matchType;
    public static boolean matchOntoPitch;
    private static boolean refereeOn;
    private static int refereeTimer;
    private static int setPeiceTarget;
    private static int setPeiceTimer;
    private static byte goalieDiveDirection;
    private static boolean ballfree;
    private static int crossImageCounter;
    private static int crossImageTimer;
    private static int[] sintab;
    private static int penscoresyscroll;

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

                    // After a goal, a period past the first with unequal scores ends the match
                    // early rather than restarting play; otherwise both teams return to kick-off.
                    if (matchPeriod > 1 && theTeams[0][8] != theTeams[1][8]) {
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
                int user = type >> 1;
                int[] pl = thePlayers[type & 1][user];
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

        if (((m_gameState & (3 << 18)) != 0) && ((nPossesion == 0) || (nPossesion == 1 && penNumPlayers == 2)) && (bally >> 16) > 80) {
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

}
