/*
 * Checks the menu system in one game started for the whole class. It covers sectioned loading
 * stepping through and returning to zero, every language file being complete and exactly sized,
 * the full version stripping the download help from the loaded texts, language codes mapping to
 * indices, and drawString placing glyphs. text reads a menu text by id the same way
 * DemoTest.downloadHelp does, and litColumns and litRows measure what was drawn by scanning the
 * image for any non-black pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus rest on, in a started game. */
public class MenuRulesTest {

    private static SmallMenuSystem menus;

    @BeforeClass
    public static void start() {
        GameRunner.start("src/main/jad/Game.jad");
        menus = Game.m_menuSystem;
    }

    @Test
    public void loadAdvancesOneSectionACallAndEndsBackAtZero() {
        // load returns false until its last section, and each false call must have advanced
        // m_LoadSection by exactly one; the calls < 8 check ends a loop that never finishes.
        int calls = 1;
        while (!menus.load(Game.m_LoadSection)) {
            assertEquals(calls++, Game.m_LoadSection);
            assertTrue(calls < 8);
        }
        assertEquals(0, Game.m_LoadSection);
    }

    @Test
    public void everyLanguageFileHoldsAllMenuIdsToItsLastByte() {
        // The loaded texts are kept and put back in finally, because the later tests and the
        // running game read m_menuData.
        byte[] kept = menus.m_menuData;
        try {
            for (int lang = 0; lang < menus.m_languageMenuFiles.length; lang++) {
                // Reading one byte past the declared length checks that the file holds no more:
                // that extra byte must read as 0.
                byte[] data = Game.ReadByteArray(menus.m_languageMenuFiles[lang], menus.m_languageMenuFilesLen[lang] + 1);
                assertEquals("the size given for " + menus.m_languageMenuFiles[lang], 0, data[data.length - 1]);
                menus.m_menuData = Game.ReadByteArray(menus.m_languageMenuFiles[lang], menus.m_languageMenuFilesLen[lang]);
                // Text 2 of menu 34 is the last entry, so its length must end exactly at the end
                // of the data.
                int last = menus.Menu_Find(34, 2);
                int len = (menus.m_menuData[last] & 255) | (menus.m_menuData[last + 1] & 255) << 8;
                assertEquals(menus.m_menuData.length, last + 2 + len);
                // Language 0 must read LOADING, and every other language LADEN.
                assertEquals(lang == 0 ? "LOADING" : "LADEN", text(29, 0));
            }
        } finally {
            menus.m_menuData = kept;
        }
    }

    @Test
    public void theFullVersionCutsTheDownloadHelpOutOfTheGameModesTexts() {
        byte[] file = Game.ReadByteArray(menus.m_languageMenuFiles[0], menus.m_languageMenuFilesLen[0]);
        // The loaded English texts already have the download help cut, so it reads empty and the
        // file is longer than the loaded data.
        assertEquals("", DemoTest.downloadHelp(menus));
        int cut = file.length - menus.m_menuData.length;
        assertTrue(cut > 0);
        // A second removal must change nothing: the length stays the same and the last entry is
        // still intact.
        menus.RemoveDownloadHelpTextFromGameModes();
        assertEquals(file.length - cut, menus.m_menuData.length);
        assertEquals(text(34, 2), "DEUTSCH");
    }

    @Test
    public void languageIdsComeFromTheLanguageCode() {
        // Codes match regardless of case, while null and unknown codes give -1.
        assertEquals(-1, menus.getLanguageId(null));
        assertEquals(-1, menus.getLanguageId("fr"));
        assertEquals(0, menus.getLanguageId("en"));
        assertEquals(1, menus.getLanguageId("DE"));
    }

    @Test
    public void textIsDrawnGlyphByGlyphAtItsAnchorWhateverTheClipAndGivesTheClipBack() {
        byte[] text = "ABC".getBytes(StandardCharsets.ISO_8859_1);
        Image image = Image.createImage(128, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 20);
        g.setClip(0, 0, 10, 10);
        SmallMenuSystem.m_currentFont = 1;
        // The clip covers only 10 by 10 pixels at the top left, yet the glyphs must appear around
        // x 64, and the clip must be unchanged afterwards.
        SmallMenuSystem.drawString(g, text, 0, 3, 64, 2, Graphics.HCENTER | Graphics.TOP);
        assertEquals(10, g.getClipWidth());
        // three 5-pixel boxes 6 pixels apart, centred on x 64, nothing of the font image between
        assertEquals("55-59 61-65 67-71", litColumns(image));
        assertEquals(SmallMenuSystem.m_fontImageOffsets[377], litRows(image));

        g.setClip(0, 0, 128, 20);
        g.fillRect(0, 0, 128, 20);
        SmallMenuSystem.drawString(g, text, 0, 3, 64, 2, Graphics.RIGHT | Graphics.TOP);
        // Right-aligned at 64, the 18-pixel text starts at 46; its last lit column is 62 because
        // column 63 is the third glyph's gap.
        assertEquals("46-50 52-56 58-62", litColumns(image));
    }

    private static String text(int id, int n) {
        int off = menus.Menu_Find(id, n);
        int len = (menus.m_menuData[off] & 255) | (menus.m_menuData[off + 1] & 255) << 8;
        return new String(menus.m_menuData, off + 2, len, StandardCharsets.ISO_8859_1);
    }

    /** The runs of columns with a lit pixel. */
    private static String litColumns(Image image) {
        int[] rgb = new int[128 * 20];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 20);
        StringBuilder runs = new StringBuilder();
        int start = -1;
        // x runs to 128, one past the image, and that column counts as unlit, so a run that
        // reaches the right edge is still closed.
        for (int x = 0; x <= 128; x++) {
            boolean lit = false;
            for (int y = 0; x < 128 && y < 20; y++) {
                lit |= (rgb[y * 128 + x] & 0xffffff) != 0;
            }
            if (lit && start < 0) {
                start = x;
            } else if (!lit && start >= 0) {
                // Runs are joined by spaces, each written as its first and last lit column, such
                // as 55-59.
                runs.append(runs.length() > 0 ? " " : "").append(start).append('-').append(x - 1);
                start = -1;
            }
        }
        return runs.toString();
    }

    private static int litRows(Image image) {
        int[] rgb = new int[128 * 20];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 20);
        int rows = 0;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 128; x++) {
                // A row counts once at its first lit pixel, and break skips the rest of that row.
                if ((rgb[y * 128 + x] & 0xffffff) != 0) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }
}
