/*
 * Tests the cup and league bookkeeping of SmallMenuSystem directly, with no key presses. Each
 * result is faked by setting menu fields and Game.m_matchResults and then calling Menu_FromMatch.
 * The cup test plays from the full draw down to one team twice, winning every round the first time
 * and losing the final the second time. The league test plays a whole season and checks the
 * fixtures, your own table row and the table's order. Both tests share one menu system, so each
 * sets every field it reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the cup and the league: who goes through, fixtures, points, the table's order. */
public class CompetitionRulesTest {

    private static SmallMenuSystem menus;

    @BeforeClass
    public static void start() {
        // The game is started once from its descriptor, and both tests reuse the running Game's
        // menu system.
        GameRunner.start("src/main/jad/Game.jad");
        menus = Game.m_menuSystem;
    }

    @Test
    public void aWinHalvesTheTeamsInTheCupUntilOneIsLeftAndALossPutsYouOut() {
        int teams = menus.gdLeague[16];
        menus.gdMatchType = 5;
        menus.gdMyTeam = 4;
        menus.gdHomeTeam = 4;
        for (int lose = 0; lose < 2; lose++) {
            // Cup state is reset for each pass, because Menu_FromMatch reads and changes m_cupIn,
            // m_round and m_competitionOver.
            menus.m_cupIn = new boolean[teams];
            java.util.Arrays.fill(menus.m_cupIn, true);
            menus.m_round = 0;
            menus.m_competitionOver = false;
            // left is the number of teams expected after this round. A win removes the opponent
            // and then one of each remaining pair, so with 8 teams the count goes 4, 2, 1.
            for (int left = teams / 2; left >= 1; left /= 2) {
                menus.m_opponent = 0;
                // The first team still in that is not yours becomes the opponent.
                while (!menus.m_cupIn[menus.m_opponent] || menus.m_opponent == 4) {
                    menus.m_opponent++;
                }
                // Team 4 is at home, so index 0 holds your goals. A 1-1 draw counts as a loss,
                // because Menu_CupResult needs mine > theirs.
                boolean losing = lose == 1 && left == 1;
                Game.m_matchResults[0] = (byte) (losing ? 1 : 2);
                Game.m_matchResults[1] = 1;
                menus.Menu_FromMatch();
                int in = 0;
                for (boolean team : menus.m_cupIn) {
                    in += team ? 1 : 0;
                }
                // After the lost final only the opponent stays in, so the count is 1.
                assertEquals(losing ? 1 : left, in);
                assertEquals(!losing, menus.m_cupIn[4]);
                assertEquals(left == 1, menus.m_competitionOver);
            }
        }
    }

    @Test
    public void aSeasonMeetsEveryTeamOnceAndTheTableGoesByPointsThenGoalDifferenceThenGoals() {
        int teams = menus.gdLeague[16];
        menus.gdMatchType = 3;
        menus.gdMyTeam = 2;
        menus.m_table = new int[teams][6];
        menus.m_round = 0;
        menus.m_competitionOver = false;
        // met records each pairing, so any pair meeting twice fails the test.
        boolean[][] met = new boolean[teams][teams];
        for (int round = 0; round < teams - 1; round++) {
            for (int team = 0; team < teams; team++) {
                int other = menus.Menu_LeagueOpponent(team, round);
                // Fixtures are symmetric: a team's opponent has that team as its own opponent in
                // the same round.
                assertEquals(team, menus.Menu_LeagueOpponent(other, round));
                assertFalse(team + " meets " + other + " twice", met[team][other]);
                met[team][other] = true;
            }
            assertFalse(menus.m_competitionOver);
            menus.gdHomeTeam = menus.gdMyTeam;
            // Your goals cycle through 0, 1 and 2 against one goal, giving a loss, a draw and a
            // win in turn.
            Game.m_matchResults[0] = (byte) (round % 3);
            Game.m_matchResults[1] = 1;
            menus.Menu_FromMatch();
        }
        assertTrue(menus.m_competitionOver);
        // your results: 0-1, 1-1, 2-1, 0-1, 1-1, 2-1, 0-1
        int[] mine = menus.m_table[2];
        // Seven games played means the team data holds eight teams.
        assertEquals(7, mine[0]);
        assertEquals(2, mine[1]);
        assertEquals(2, mine[2]);
        assertEquals(3, mine[3]);
        assertEquals(6, mine[4]);
        assertEquals(7, mine[5]);
        // Eight points holds only if the team data gives three for a win, one for a draw and none
        // for a loss.
        assertEquals(2 * 3 + 2, menus.Menu_Points(2));

        int[] order = menus.Menu_TableOrder();
        // Each neighbouring pair in the order is checked against the chain Menu_TableAhead uses:
        // points, then goal difference, then goals scored.
        for (int row = 1; row < teams; row++) {
            int[] above = menus.m_table[order[row - 1]];
            int[] below = menus.m_table[order[row]];
            int points = menus.Menu_Points(order[row - 1]) - menus.Menu_Points(order[row]);
            int difference = (above[4] - above[5]) - (below[4] - below[5]);
            assertTrue(points > 0 || points == 0 && (difference > 0 || difference == 0 && above[4] >= below[4]));
        }
        // Every team plays once a round, including the teams whose scores are random.
        for (int[] team : menus.m_table) {
            assertEquals(teams - 1, team[0]);
            assertEquals(teams - 1, team[1] + team[2] + team[3]);
        }
    }
}
