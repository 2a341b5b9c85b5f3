import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Game extends FullCanvas implements Runnable {

    public static SmallMenuSystem m_menuSystem;
    public static int m_masterState;
    private static boolean buttonThroughAvailable;
    private static Image menuCheckImage;
    private static byte[] menuCheckImageOffsets;
    private static boolean matchInPenalties;
    private static int[] tempStore;
    private static boolean gameForceHumanPlayerSelect;
    private static byte[] penresults = new byte[10];
    private static int[] theBall;
    private static int[][] playerMain;
    public static int[][] theTeams;
    public static int[][][] thePlayers;
    private static byte[][] formationX;
    private static byte[][] formationY;
    private static int nPossesion;
    public static byte[] tempDataBuff;
    private static int shortPassTarget;
    private static int longPassTarget;
    private static int sentOffPlayer;
    private static int sentOffTeam;
    private static int nScoredPlayerNum;
    private static int matchHomeTeam;
    private static int setPeiceTimer;

    /* Tiled background handler vars */
    private static byte[] atantab;
    private static byte[] tiledBgMap;
    private static Image tiledBgChars;
    private static Image tiledBgImg;
    private static Graphics tiledBgGraphics;
    private static int tiledBgWidth;
    private static int tiledBgHeight;
    private static int tiledBgLastX;
    private static int tiledBgLastY;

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
        int ix2 = 0;
        int atan = 0;

        // Bits 0x100 and 0x80 record the signs of x and y, and 0x40 records a swap, so the table
        // index carries the octant: ix2 >> 6 ranges over 0-7.
        if (x < 0) {
            ix2 |= 0x100;
            x = -x;
        }
        if (y < 0) {
            ix2 |= 0x80;
            y = -y;
        }
        // When |x| equals |y| the ratio is exactly 1, so the angle comes from the eight-entry
        // block at offset 512, picked by octant.
        if (x == y) {
            atan = (atantab[512 + (ix2 >> 6)] & 0xFF);
        } else {
            // Components are swapped so the smaller is divided by the larger, keeping (x << 6) / y
            // within 0-63.
            if (y < x) {
                ix2 |= 0x40;
                int ix5 = x;
                x = y;
                y = ix5;
            }
            // Reached only when both components are zero, since y is now the larger one; the entry
            // for ratio 0 is used.
            if (y == 0) {
                atan = (atantab[ix2] & 0xFF);
            } else {
                atan = (atantab[(((x << 6) / y) + ix2)] & 0xFF);
            }
        }
        return atan;
    }

    /**
     * Integer square root by Newton's method: next guess = (guess + root / guess) / 2, until the
     * guesses stop falling. Example: 10 gives 5, then 3, then 3, so the result is 3.
     */
    private static int sqrtRout(int root) {
        int ix1, ix2;

        // Zero and negative input return 1, not 0; callers can divide by the result without a
        // check.
        if (root <= 0) {
            return 1;
        }
        ix1 = root;
        do {
            ix2 = ix1;
            ix1 = ix2 + (root / ix2);
            ix1 = ix1 >> 1;
        } while ((ix1 < ix2) && (ix1 > 0));

        return ix1;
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
        int found26 = 0;
        int ix3 = 0;
        int exclusionMode = 0;
        if ((team[4] == 12)) {
            exclusionMode = 1;
        }
        int pos2 = team[0];

        // Formation tables hold four interleaved columns per player, picked by possession and team
        // id; formNumber is 0-3 and player i uses index formNumber + 4 * i.
        int formNumber = (nPossesion << 1) + pos2;

        byte[] xpos = formationX[theBall[9]];
        byte[] ypos = formationY[theBall[10]];
        for (int i = 0; i < 11; i++) {
            //write this directly to the temporary teamx/y position.
            tempStore[0] = (xpos[formNumber + (i << 2)] & 0xFF) << 16;
            tempStore[1] = (ypos[formNumber + (i << 2)] & 0xFF) << 16;

            // The player at index 0 never gets an exclusion-zone adjustment; the other players get
            // one when defending, or always in team state 12.
            if ((i != 0) && ((nPossesion != pos2) || (exclusionMode == 1))) {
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
                    ix3 = 1;
                } else if (st == 25 || st == 14 || st == 29 || st == 35 || st == 31) {
                    // finish the current walk at once
                    Player_SetPosition(players[i], players[i][0] + (players[i][6] * players[i][3]),
                            players[i][1] + (players[i][6] * players[i][4]));
                    Player_SetState(players[i], team, 0, 0, players[i][11]);
                    ix3 = 1;
                }
                if (players[i][10] == 26) {
                    found26 = 1;
                }
            } else {
                Player_SetState(players[i], team, tempStore[0], tempStore[1], 5);
            }
        }

        // A taker is added only if none was found, the team is attacking in state 9, and at least
        // one player was moved.
        if (found26 == 0 && (team[4] == 9) && (nPossesion == pos2) && ix3 != 0) {
            pos = Team_FindPlayer(pos2, 5);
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
}
