/*
 * Walks the options menu of a running game and checks each setting where the engine keeps it.
 * These are the music player in DDLSound's private m_soundFx, the sound flag, the difficulty and
 * weather fields, a home player's pace in a match, and the pitch colour. It also checks that
 * returning from an interruption closes the playing music and starts it again. pitchColour reads
 * the top-left pixel of the engine's tile image and is shared with MatchRulesTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** The options menu: sound and music, difficulty and weather, as the engine reads them. */
public class OptionsTest {

    @Test
    public void soundDifficultyAndWeatherReachWhatTheEngineReads() {
        GameRunner.start("src/main/jad/Game.jad");
        SmallMenuSystem menus = Game.m_menuSystem;
        GameRunner.press(GameRunner.FIRE);                                    // English
        // Music starts after the language is chosen; the wait polls for a player to appear.
        GameRunner.waitFor("the menu music", () -> GameRunner.engine(DDLSound.class, "m_soundFx") != null, 5000);
        // back from an interruption the music is queued again and the player it had is closed
        Player music = (Player) GameRunner.engine(DDLSound.class, "m_soundFx");
        // The old player must already be closed when the call returns, and a new one must appear
        // within five seconds.
        DDLSound.returnFromInterrupt();
        assertEquals(Player.CLOSED, music.getState());
        GameRunner.waitFor("the music again", () -> GameRunner.engine(DDLSound.class, "m_soundFx") != null, 5000);

        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);                   // Options
        assertEquals(20, menus.m_menu);
        // The first entry toggles sound off, on and off again, so the rest of the test runs with
        // sound off.
        GameRunner.press(GameRunner.FIRE);                                    // sound off
        assertFalse(DDLSound.soundIsEnabled());
        GameRunner.waitFor("the music to stop", () -> GameRunner.engine(DDLSound.class, "m_soundFx") == null, 5000);
        GameRunner.press(GameRunner.FIRE);                                    // sound on
        assertTrue(DDLSound.soundIsEnabled());
        GameRunner.waitFor("the music again", () -> GameRunner.engine(DDLSound.class, "m_soundFx") != null, 5000);
        GameRunner.press(GameRunner.FIRE);                                    // and off
        GameRunner.waitFor("the music to stop", () -> GameRunner.engine(DDLSound.class, "m_soundFx") == null, 5000);

        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);                   // difficulty: hard
        assertEquals(2, menus.gdDifficulty);
        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);                   // weather: rain
        assertEquals(1, Game.nWeatherConditions);

        GameRunner.press(GameRunner.SOFT_RIGHT, GameRunner.FIRE, GameRunner.FIRE);   // back, Play, Friendly
        GameRunner.press(GameRunner.FIRE, GameRunner.FIRE, GameRunner.FIRE);  // teams, formation
        GameRunner.waitFor("the match", () -> Game.m_masterState == 5, 20000);
        // hard: 12 + 8 off each skill, rain: 4 more
        byte[] player = new byte[22];
        // Player 1 of team 0 starts at byte 42 + 30 + 22 = 94 of gdLeague.
        System.arraycopy(menus.gdLeague, 42 + 30 + 22, player, 0, 22);
        // Here 128 − 24 takes off the 12 + 8 + 4 for hard and rain together, so a pace field of 10
        // gives (104 + 32) >> 1 = 68.
        assertEquals((128 - 24 + ((player[19] & 15) << 5) / 10) >> 1, Game.thePlayers[0][1][34] & 255);
        assertEquals(0x1a5a2a, pitchColour());

        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor("the pause menu", () -> Game.m_masterState == 3, 20000);
        GameRunner.press(GameRunner.DOWN, GameRunner.FIRE);                   // Quit
        GameRunner.waitFor("the main menu", () -> Game.m_masterState == 2 && menus.m_menu == 0, 20000);
        // The half-second pause gives any music time to start before the check that none did.
        GameRunner.sleep(500);
        assertNull("no music with the sound off", GameRunner.engine(DDLSound.class, "m_soundFx"));
    }

    static int pitchColour() {
        // tiles is private to Game and is read through GameRunner.engine; the test fails if it has
        // not been loaded.
        Image tiles = (Image) GameRunner.engine(Game.class, "tiles");
        assertNotNull(tiles);
        int[] rgb = new int[1];
        tiles.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // The alpha byte is masked off, so only the RGB colour is compared.
        return rgb[0] & 0xffffff;
    }
}
