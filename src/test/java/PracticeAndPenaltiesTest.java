/*
 * Drives the game with simulated key presses from the language menu into a practice match, quits
 * it through the pause menu, then plays a penalty shoot-out first with one player and then with
 * two. Each stage is checked by polling the game's static state and the shared menu system through
 * GameRunner.waitFor. Every press sequence relies on the menu that the previous stage left on
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The practice match and the penalty shoot-out for one and for two players. */
public class PracticeAndPenaltiesTest {

    @Test
    public void practiceAndShootOutsForOneAndTwoPlayersRunThroughTheMenusAndTheEngine() {
        GameRunner.start("src/main/jad/Game.jad");
        SmallMenuSystem menus = Game.m_menuSystem;
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE);                     // English, Play

        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);                     // Practice
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE);    // teams, formation
        assertEquals(0, menus.gdMatchType);
        // The practice match gets up to 40 seconds to reach engine state 4096 before the players
        // are inspected.
        GameRunner.waitFor("open play without a key", () -> GameRunner.engine("m_gameState") == 4096, 40000);
        // Slot 0 is skipped: only slots 1 to 10 of side 1 must hold 25 in the low byte of entry
        // 34.
        for (int slot = 1; slot < 11; slot++) {
            assertEquals(25, Game.thePlayers[1][slot][34] & 255);
        }
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor("the pause menu", () -> Game.m_masterState == 3 && menus.m_menu == 25, 20000);
        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);                     // Quit
        GameRunner.waitFor("the main menu", () -> Game.m_masterState == 2 && menus.m_menu == 0, 20000);

        for (int players = 1; players <= 2; players++) {
            // Each pass starts from the main menu left by the previous stage, where Play followed
            // by two downs selects Penalties and opens menu 22.
            GameRunner.press(GameRunner.FIRE, GameRunner.DOWN, GameRunner.DOWN, GameRunner.FIRE);   // Play, Penalties
            assertEquals(22, menus.m_menu);
            // One player is the preselected choice, so a single extra down selects two players.
            if (players == 2) {
                GameRunner.press(GameRunner.DOWN);
            }
            GameRunner.press(GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE);    // players, teams
            GameRunner.waitFor("the shoot-out", () -> Game.m_masterState == 9, 20000);
            assertEquals(players, Game.penNumPlayers);

            GameRunner.press(GameRunner.SOFT_LEFT);
            GameRunner.waitFor("the shoot-out's pause menu", () -> Game.m_masterState == 3 && menus.m_menu == 26, 20000);
            GameRunner.press(GameRunner.FIRE);                                    // Resume
            GameRunner.waitFor("the shoot-out again", () -> Game.m_masterState == 9, 20000);

            // A five-minute cap makes a shoot-out that never ends fail the assertion instead of
            // looping forever.
            long end = System.currentTimeMillis() + 300000;
            while (Game.m_masterState == 9) {
                assertTrue("the shoot-out ends", System.currentTimeMillis() < end);
                GameRunner.press(GameRunner.SOFT_RIGHT);                            // shoot
            }
            GameRunner.waitFor("the result", () -> Game.m_masterState == 2 && menus.m_menu == 17, 20000);
            // Unequal entries in m_matchResults show that the shoot-out produced a winner.
            assertTrue("a winner", Game.m_matchResults[0] != Game.m_matchResults[1]);
            GameRunner.press(GameRunner.FIRE);
            // Confirming the result must land on menu 0, so the next pass begins from the main
            // menu.
            assertEquals(0, menus.m_menu);
        }
    }
}
