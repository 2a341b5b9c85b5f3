import com.nokia.mid.ui.FullCanvas;

class Game extends FullCanvas implements Runnable {

    private static int m_gameState; // bitmask
    private static boolean matchInPenalties;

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

    private static int goalieJumpHeight;
    private static int m_goalieActionInPenalties = -1;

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


    private static int[] theBall;
    private static int[][] playerMain;
    private static boolean ballfree;

    public static int[][] theTeams;
    public static int[][][] thePlayers;

    public static int IntersectionRoutineX;
}
