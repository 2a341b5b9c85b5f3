/*
 * Checks start-up: the game opens on menu 34 with load section 0, choosing the second language
 * shows menu 0 with its German title, and Exit ends the MIDlet so the launcher's screen replaces
 * the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The start: logos, the language menu, the main menu in the chosen language, Exit. */
public class StartTest {

    @Test
    public void startsToTheLanguageMenuThenTheMainMenuInTheChosenLanguageAndExits() {
        GameRunner.start("src/main/jad/Game.jad");
        SmallMenuSystem menus = Game.m_menuSystem;
        assertEquals(34, menus.m_menu);
        assertEquals(0, Game.m_LoadSection);

        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);
        assertEquals(0, menus.m_menu);
        assertEquals(1, SmallMenuSystem.gdLanguage);
        int title = menus.Menu_Find(0, 0);
        // Menu_Find returns the title entry's offset, and the text starts two bytes later and is
        // nine ISO-8859-1 bytes long.
        assertEquals("HAUPTMEN\u00dc", new String(menus.m_menuData, title + 2, 9, StandardCharsets.ISO_8859_1));

        GameRunner.press(GameRunner.UP, GameRunner.FIRE);
        // Moving up from Play reaches Exit, and the launcher becoming the current MIDlet shows the
        // game has ended.
        GameRunner.waitFor("the MIDlet to end", () -> GameRunner.midlet() instanceof org.microemu.app.launcher.Launcher, 3000);
        GameRunner.waitFor("the launcher's screen", () -> GameRunner.current() != null, 3000);
        assertFalse(GameRunner.current() instanceof Game);
    }
}
