/*
 * Plays a whole friendly through the emulator: key presses pick English, Play, Friendly, the first
 * team against the third and a formation, then playUntil runs and shoots until each half ends.
 * matchTimerMinute is set to 60 at the start of each half. The test checks that the half-time menu
 * and then the result menu come up, that the possession counters in the shared match statistics
 * grow in each half, and that the stored match results equal entry 8 of each team.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A friendly match from the main menu to the result screen. */
public class FriendlyMatchTest {

    @Test
    public void playsAFriendlyFromTheMainMenuThroughHalfTimeToTheResult() {
        GameRunner.start("src/main/jad/Game.jad");
        SmallMenuSystem menus = Game.m_menuSystem;
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE);   // English, Play
        assertEquals(1, menus.m_menu);
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE);   // Friendly, your team: the first
        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);   // the opponent: the third team
        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);   // formation 4-3-3
        assertEquals(1, menus.gdMatchType);
        GameRunner.waitFor("the walk-on", () -> Game.m_masterState == 5, 20000);
        assertTrue(Game.matchTimerMinute > 0);
        assertEquals(1, Game.theTeams[0][1]);
        Game.matchTimerMinute = 60;

        GameRunner.playUntil(() -> Game.m_masterState != 5, 60000);
        GameRunner.waitFor("the half-time menu", () -> Game.m_masterState == 2 && menus.m_menu == 24, 20000);
        // Entries 12 and 13 are summed as one possession figure; the second half must raise it
        // above this first-half total.
        int possession = SmallMenuSystem.gdMatchStats[12] + SmallMenuSystem.gdMatchStats[13];
        assertTrue("open play in the first half", possession > 0);
        GameRunner.press(GameRunner.FIRE);                    // Continue
        GameRunner.waitFor("the second half", () -> Game.m_masterState == 5, 20000);
        Game.matchTimerMinute = 60;

        GameRunner.playUntil(() -> Game.m_masterState != 5, 60000);
        GameRunner.waitFor("the result", () -> Game.m_masterState == 2 && menus.m_menu == 17, 20000);
        assertTrue("open play in the second half", SmallMenuSystem.gdMatchStats[12] + SmallMenuSystem.gdMatchStats[13] > possession);
        assertEquals(Game.theTeams[0][8], Game.m_matchResults[0]);
        assertEquals(Game.theTeams[1][8], Game.m_matchResults[1]);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(0, menus.m_menu);
    }
}
