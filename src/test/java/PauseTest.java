/*
 * Runs one match through a pause and resume, a simulated call and a quit, then starts a new match.
 * The test writes entry 8 of both teams and reads the private matchTimer by reflection. It checks
 * that a pause keeps both the entries and the clock, and that replacing the game's screen with a
 * Form stops the match while showing the game again brings up the pause menu. After Quit, a new
 * match must start with both entries and the clock at zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Pausing a match: Resume keeps the match, Quit drops it; a phone interruption pauses too. */
public class PauseTest {

    @Test
    public void pauseAndResumeKeepTheMatchAndQuitLeavesTheNextMatchClean() {
        GameRunner.start("src/main/jad/Game.jad");
        SmallMenuSystem menus = Game.m_menuSystem;
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE);
        GameRunner.waitFor("the match", () -> Game.m_masterState == 5, 20000);
        Game.matchTimerMinute = 200;
        GameRunner.waitFor("the clock to run", () -> GameRunner.engine("matchTimer") >= 3, 30000);
        // Entries of 2 and 1 are values a new match does not start with, so whether they are kept
        // or cleared shows in the checks.
        Game.theTeams[0][8] = 2;
        Game.theTeams[1][8] = 1;

        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor("the pause menu", () -> Game.m_masterState == 3 && menus.m_menu == 25, 20000);
        int minute = GameRunner.engine("matchTimer");
        // A second spent paused must not move the clock, so after Resume it may be at most one
        // step past the paused value.
        GameRunner.sleep(1000);
        GameRunner.press(GameRunner.FIRE);                       // Resume
        GameRunner.waitFor("the match again", () -> Game.m_masterState == 5, 20000);
        assertEquals(2, Game.theTeams[0][8]);
        assertEquals(1, Game.theTeams[1][8]);
        assertTrue("the clock goes on from " + minute, GameRunner.engine("matchTimer") >= minute && GameRunner.engine("matchTimer") <= minute + 1);
        GameRunner.waitFor("the clock to run on", () -> GameRunner.engine("matchTimer") > minute + 1, 10000);

        // a call comes in and goes
        Display display = Display.getDisplay(GameRunner.midlet());
        // The game's current displayable is kept so it can be shown again after the call Form.
        Object game = GameRunner.current();
        display.setCurrent(new Form("call"));
        // State 1 is expected while the Form is shown; putting the game back must then land on the
        // pause menu rather than straight in play.
        GameRunner.waitFor("the match to stop", () -> Game.m_masterState == 1, 20000);
        display.setCurrent((Game) game);
        GameRunner.waitFor("the pause menu", () -> Game.m_masterState == 3 && menus.m_menu == 25, 20000);
        GameRunner.press(GameRunner.FIRE);                       // Resume
        GameRunner.waitFor("the match again", () -> Game.m_masterState == 5, 20000);
        assertEquals(2, Game.theTeams[0][8]);

        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor("the pause menu", () -> Game.m_masterState == 3, 20000);
        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);      // Quit
        GameRunner.waitFor("the main menu", () -> Game.m_masterState == 2 && menus.m_menu == 0, 20000);
        // Five FIRE presses take the main menu through Play, Friendly, both team choices and the
        // formation, using the defaults.
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE);
        GameRunner.waitFor("a new match", () -> Game.m_masterState == 5, 20000);
        assertEquals(0, Game.theTeams[0][8]);
        assertEquals(0, Game.theTeams[1][8]);
        // The new match's clock must start from zero and then run.
        assertEquals(0, GameRunner.engine("matchTimer"));
        GameRunner.waitFor("the new match's clock to run", () -> GameRunner.engine("matchTimer") >= 1, 30000);
    }
}
