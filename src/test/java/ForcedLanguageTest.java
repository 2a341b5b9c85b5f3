/*
 * Builds a JAD from the shipped Game.jad with a forced-language line appended, starts the game
 * from it, and checks that the game opens on the main menu, that the language index is 1, and that
 * the loading caption of the loaded texts reads in German.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** UNITYFORCELANGUAGE in the JAD skips the language menu and loads that language's texts. */
public class ForcedLanguageTest {

    @Test
    public void aForcedLanguageStartsAtTheMainMenuInThatLanguage() throws Exception {
        File jad = new File("target/forced-language.jad");
        String properties = new String(Files.readAllBytes(new File("src/main/jad/Game.jad").toPath()), StandardCharsets.ISO_8859_1);
        Files.write(jad.toPath(), (properties + "UNITYFORCELANGUAGE: de\n").getBytes(StandardCharsets.ISO_8859_1));
        GameRunner.start(jad.getPath());
        SmallMenuSystem menus = Game.m_menuSystem;
        assertEquals(1, SmallMenuSystem.gdLanguage);
        assertEquals(0, menus.m_menu);
        int caption = menus.Menu_Find(29, 0);
        assertEquals("LADEN", new String(menus.m_menuData, caption + 2, 5, StandardCharsets.ISO_8859_1));
    }
}
