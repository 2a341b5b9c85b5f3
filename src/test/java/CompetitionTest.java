/*
 * Plays through the real menus and match engine with GameRunner. It presses keys, waits on
 * Game.m_masterState (5 while a match plays, 2 in the menus) and writes engine fields to force
 * scores and the clock. A cup round is held level into extra time and won with a planted goal, and
 * the next round is held level into penalties. A league then plays two fixtures, with a
 * sending-off in the first. Static game and menu state carries from step to step, so the steps
 * must run in this order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A cup round and league fixtures through the menus and the engine. */
public class CompetitionTest {

    private static SmallMenuSystem menus;

    @Test
    public void aLevelCupRoundGoesToExtraTimeAndPenaltiesAndLeagueFixturesFillTheTable() throws Exception {
        GameRunner.start("src/main/jad/Game.jad");
        menus = Game.m_menuSystem;
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE);                   // English, Play
        // Three DOWN presses reach item 3 of the game modes, which GAME_MODE_TYPES maps to cup
        // type 5.
        GameRunner.press(GameRunner.DOWN, GameRunner.DOWN, GameRunner.DOWN, GameRunner.FIRE);   // Cup
        // The cup skips the opponent list: choosing a team and then a formation starts the match.
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE);                   // your team, formation
        assertEquals(5, menus.gdMatchType);
        GameRunner.waitFor("round 1", () -> Game.m_masterState == 5, 20000);

        // level after ninety minutes: extra time, where a goal ends the match at once
        playLevelHalves(2);
        // Menu 24 is the half-time menu, which here comes up before extra time. FIRE on its first
        // item resumes play.
        GameRunner.waitFor("the menu before extra time", () -> Game.m_masterState == 2 && menus.m_menu == 24, 20000);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("extra time", () -> Game.m_masterState == 5, 20000);
        assertEquals(1, GameRunner.engine("matchPeriod"));
        // 2000 is the normal pace of one game minute, restoring the value after playLevelHalves
        // used 30.
        Game.matchTimerMinute = 2000;
        GameRunner.playUntil(() -> GameRunner.engine("m_gameState") == 4096, 20000);
        // The team's goal count and the goals stat are both set, the same pair that
        // playLevelHalves zeroes.
        Game.theTeams[0][8] = 1;
        SmallMenuSystem.gdMatchStats[0] = 1;
        GameRunner.setEngine("m_gameTimer", 0);
        GameRunner.setEngine("m_gameState", 128);                                      // after the goal
        GameRunner.waitFor("the result", () -> Game.m_masterState == 2 && menus.m_menu == 17, 20000);
        // In the cup your team is at home, so the golden goal shows as 1-0 at index 0.
        assertEquals(1, Game.m_matchResults[0]);
        assertEquals(0, Game.m_matchResults[1]);
        // The result screen leads to the cup screen, the cup screen reopens the formation menu at
        // the last formation, and that formation starts round 2.
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE);  // cup, formation
        GameRunner.waitFor("round 2", () -> Game.m_masterState == 5, 20000);
        // The opponent is kept so the test can check afterwards which side was put out.
        int opponent = menus.m_opponent;

        // level after ninety minutes: extra time; still level: penalties
        playLevelHalves(4);
        assertEquals(1, GameRunner.engine("matchPeriod"));
        assertTrue((Boolean) GameRunner.engine(Game.class, "matchInPenalties"));
        long end = System.currentTimeMillis() + 300000;
        // SOFT_RIGHT is pressed until the shoot-out leaves the match state, for at most five
        // minutes.
        while (Game.m_masterState == 5) {
            assertTrue("the shoot-out ends", System.currentTimeMillis() < end);
            GameRunner.press(GameRunner.SOFT_RIGHT);
        }
        GameRunner.waitFor("the result", () -> Game.m_masterState == 2 && menus.m_menu == 17, 20000);
        boolean won = Game.m_matchResults[0] > Game.m_matchResults[1];
        assertTrue(Game.m_matchResults[0] != Game.m_matchResults[1]);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(27, menus.m_menu);
        assertEquals(won, menus.m_cupIn[menus.gdMyTeam]);
        assertEquals(!won, menus.m_cupIn[opponent]);
        // A win in round 2 leaves teams in the cup, so the cup ends only on a loss.
        assertEquals(!won, menus.m_competitionOver);
        GameRunner.press(GameRunner.FIRE);
        // After a win the cup opens the formation menu (16). Three backs step from formation to
        // team, then to game modes, then to the main menu.
        if (won) {
            assertEquals(16, menus.m_menu);
            GameRunner.press(GameRunner.SOFT_RIGHT, GameRunner.SOFT_RIGHT, GameRunner.SOFT_RIGHT);
        }
        assertEquals(0, menus.m_menu);

        // UP from the first mode wraps round to the last mode, the league.
        GameRunner.press(GameRunner.FIRE, GameRunner.UP, GameRunner.FIRE);    // Play, League
        // DOWN picks team 1, which is why the checks below read m_table[1].
        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE, GameRunner.FIRE);  // the second team, formation
        assertEquals(3, menus.gdMatchType);
        GameRunner.waitFor("the first fixture", () -> Game.m_masterState == 5, 20000);
        assertEquals(menus.Menu_LeagueOpponent(1, 0), menus.m_opponent);
        // m_SkillBanding is twice the round, so it is 0 here and 2 in the next fixture.
        assertEquals(0, menus.m_SkillBanding);
        playFixture(true);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(23, menus.m_menu);
        // A red card (4) is stored as 3 in gdBookings. The test expects slot 5's squad index to be
        // 5.
        assertEquals(3, menus.gdBookings[5]);
        // home selects which entry of m_matchResults holds your goals.
        int home = menus.gdHomeTeam == menus.gdMyTeam ? 0 : 1;
        int[] mine = menus.m_table[1];
        assertEquals(1, mine[0]);
        assertEquals(Game.m_matchResults[home], mine[4]);
        assertEquals(Game.m_matchResults[1 - home], mine[5]);
        for (int[] team : menus.m_table) {
            assertEquals(1, team[0]);
        }

        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE);                   // formation, fixture 2
        GameRunner.waitFor("the second fixture", () -> Game.m_masterState == 5, 20000);
        assertEquals(menus.Menu_LeagueOpponent(1, 1), menus.m_opponent);
        assertEquals(2, menus.m_SkillBanding);
        // The stored 3 comes back as the player's card for the next match, meaning he sits it out.
        assertEquals("the player sent off sits out", 3, Game.thePlayers[0][5][32]);
        playFixture(false);
        // A card of 3 at the end of the match clears the booking to 0.
        assertEquals(0, menus.gdBookings[5]);
        GameRunner.press(GameRunner.FIRE);
        for (int[] team : menus.m_table) {
            assertEquals(2, team[0]);
        }
    }

    /** Plays a fixture to its result; a player is sent off in the second half if asked. */
    private static void playFixture(boolean sendOff) throws Exception {
        // At 30 ms a game minute, a 45-minute half takes about 1.35 seconds.
        Game.matchTimerMinute = 30;
        GameRunner.playUntil(() -> Game.m_masterState != 5, 60000);
        GameRunner.waitFor("the menu between halves", () -> Game.m_masterState == 2 && menus.m_menu == 24, 20000);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the second half", () -> Game.m_masterState == 5, 20000);
        if (sendOff) {
            // The red card is set only once the engine reaches game state 4096, during the second
            // half.
            GameRunner.playUntil(() -> GameRunner.engine("m_gameState") == 4096, 20000);
            Game.thePlayers[0][5][32] = 4;
        }
        Game.matchTimerMinute = 30;
        GameRunner.playUntil(() -> Game.m_masterState != 5, 60000);
        GameRunner.waitFor("the result", () -> Game.m_masterState == 2 && menus.m_menu == 17, 20000);
    }

    /** Plays halves with the score kept level until the clock has run through them. */
    private static void playLevelHalves(int halves) throws InterruptedException {
        // Every 5 ms the thread zeroes both goal counts and both goal stats, so no goal lasts.
        Thread level = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                Game.theTeams[0][8] = Game.theTeams[1][8] = 0;
                SmallMenuSystem.gdMatchStats[0] = SmallMenuSystem.gdMatchStats[1] = 0;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        level.start();
        try {
            for (int half = 0; half < halves; half++) {
                GameRunner.waitFor("the half", () -> Game.m_masterState == 5, 20000);
                Game.matchTimerMinute = 30;
                // The wait also ends if penalties begin while the match is still running.
                GameRunner.playUntil(() -> Game.m_masterState != 5 || (Boolean) GameRunner.engine(Game.class, "matchInPenalties"), 60000);
                // Every half but the last is followed by the half-time menu, which FIRE passes.
                if (half < halves - 1) {
                    GameRunner.waitFor("the menu between halves", () -> Game.m_masterState == 2 && menus.m_menu == 24, 20000);
                    GameRunner.press(GameRunner.FIRE);
                }
            }
        } finally {
            // The thread is stopped and joined so it cannot wipe a goal the caller plants next.
            level.interrupt();
            level.join();
        }
    }
}
