/*
 * Drives the demo build through six starts in one emulator session, checking that the start count
 * rises with each start but holds at five. Every start passes through the notice, and only the
 * first five reach the main menu with its download help. Each pass ends the MIDlet with Exit,
 * waits for the launcher to become current, and starts the MIDlet again, so every pass reads fresh
 * static state from Game. downloadHelp reads one text straight out of the loaded menu data and is
 * reused by MenuRulesTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The demo version: a use counted at each start, its notice, its help text, five uses. */
public class DemoTest {

    @Test
    public void fiveStartsPlayWithTheNoticeAndTheDownloadHelpAndTheSixthCanOnlyBeLeft() {
        GameRunner.start("src/main/jad/GameDemo.jad");
        // The sixth pass can only exit, so the restart at the bottom of the loop runs five times.
        for (int start = 1; start <= 6; start++) {
            SmallMenuSystem menus = Game.m_menuSystem;
            assertTrue(Game.m_demoVersion);
            // Math.min caps the expected count: starts one to five expect 1 to 5, and the sixth
            // expects 5 again.
            assertEquals(Math.min(start, 5), Game.m_NumberOfTimesOpened);
            assertEquals(34, menus.m_menu);
            GameRunner.press(GameRunner.FIRE);                                // English
            assertEquals("the notice", 28, menus.m_menu);
            assertTrue(Game.m_demoWarningDisplayed);
            if (start <= 5) {
                GameRunner.press(GameRunner.FIRE);
                assertEquals(0, menus.m_menu);
                assertTrue("the download help", downloadHelp(menus).startsWith("Download"));
                GameRunner.press(GameRunner.FIRE);                            // Play
                assertEquals("a match can be started", 1, menus.m_menu);
                GameRunner.press(GameRunner.SOFT_RIGHT, GameRunner.DOWN, GameRunner.DOWN, GameRunner.FIRE);   // back, Exit
            } else {
                // the demo is over: nothing but Exit
                GameRunner.press(GameRunner.SOFT_RIGHT, GameRunner.DOWN, GameRunner.UP);
                assertEquals(28, menus.m_menu);
                GameRunner.press(GameRunner.FIRE);
            }
            // The launcher becoming the current MIDlet is taken as the sign that Exit has ended
            // the game.
            GameRunner.waitFor("the MIDlet to end", () -> GameRunner.midlet() instanceof org.microemu.app.launcher.Launcher, 3000);
            if (start < 6) {
                // started again, as the launcher starts it
                ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
                // A new menu system instance marks a new start, so this wait cannot pass on the
                // old instance still showing state 2.
                GameRunner.waitFor("the next start", () -> Game.m_masterState == 2 && Game.m_menuSystem != menus, 20000);
            }
        }
    }

    /**
     * The offset from Menu_Find points at a two-byte length, low byte first, followed by that many
     * ISO-8859-1 bytes; & 255 makes the signed bytes 0..255 before the shift, so bytes 8 and 0
     * give 8 characters read from off + 2.
     */
    static String downloadHelp(SmallMenuSystem menus) {
        int off = menus.Menu_Find(2, 5);
        int len = (menus.m_menuData[off] & 255) | (menus.m_menuData[off + 1] & 255) << 8;
        return new String(menus.m_menuData, off + 2, len, StandardCharsets.ISO_8859_1);
    }
}
