/*
 * Checks the match engine's data and maths directly, in one game started once for the whole class.
 * It covers how a team record is unpacked into player stats, where each formation places its
 * eleven players, the sine table and angle routine, turning to the ball, a parried shot, the pitch
 * colour for each weather, and the walk-on chain in the player state table. Private methods and
 * fields are reached by reflection, and loadGame loads the match data sections that some tests
 * need first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a match rests on: team data, formations, the maths tables and the state table. */
public class MatchRulesTest {

    private static SmallMenuSystem menus;

    @BeforeClass
    public static void start() {
        GameRunner.start("src/main/jad/Game.jad");
        menus = Game.m_menuSystem;
    }

    @Test
    public void copyPlayerStatsReadsATeamFromTheTeamData() {
        byte[] data = menus.gdLeague;
        int team = 3;
        // Difficulty and match type are fixed first so that the expected stats computed below
        // hold.
        menus.gdDifficulty = 1;
        menus.gdMatchType = 1;
        Game.copyPlayerStats(data, team, null, 1, false);
        // Team records are 360 bytes each after 42 bytes, so team 3 starts at 42 + 1080 = 1122,
        // and its eleven players follow from offset 30 at 22 bytes apiece.
        int base = 42 + team * 360;
        assertEquals(data[base + 16], Game.theTeams[1][1]);
        assertEquals(data[base + 17], Game.theTeams[1][2]);
        for (int slot = 0; slot < 11; slot++) {
            int player = base + 30 + 22 * slot;
            int[] p = Game.thePlayers[1][slot];
            byte[] name = new byte[16];
            System.arraycopy(data, player, name, 0, 16);
            assertArrayEquals(name, java.util.Arrays.copyOf(menus.m_menuPlayerNames[11 + slot], 16));
            assertEquals(11 + slot, p[33]);
            // Each skill is a 4-bit field scaled by 32/10 or 128/10. A pace field of 10 gives (128
            // + 32) >> 1 = 80 for slots 1 to 10 and (100 + 32) >> 1 = 66 for slot 0. Power is
            // capped at 254, so a field of 15 gives 170 + 192 = 362, which is held at 254.
            int pace = ((slot == 0 ? 100 : 128) + ((data[player + 19] & 15) << 5) / 10) >> 1;
            int power = Math.min(254, 170 + ((data[player + 18] & 15) << 7) / 10);
            int control = 64 + ((data[player + 20] >> 4 & 15) << 7) / 10;
            // The three stats share one int: pace in the low byte, control in the next, power in
            // the third.
            assertEquals(pace, p[34] & 255);
            assertEquals(control, p[34] >> 8 & 255);
            assertEquals(power, p[34] >> 16 & 255);
            // Entry 35 is 32768 divided by pace, so a pace of 80 gives 409.
            assertEquals(32768 / pace, p[35]);
        }
    }

    @Test
    public void everyFormationPutsElevenPlayersOnSpotsOfTheirOwnInTheirHalf() {
        for (int f = 0; f < 7; f++) {
            Game.calcFormationForMenu(f);
            Set<Integer> spots = new HashSet<>();
            for (int p = 0; p < 11; p++) {
                // Positions are 16.16 fixed point, so shifting by 16 gives whole pixels; x must
                // lie strictly between 0 and 96, and y in 80 to 159.
                int x = Game.theTeams[2][9 + 2 * p] >> 16;
                int y = Game.theTeams[2][10 + 2 * p] >> 16;
                assertTrue("formation " + f + " player " + p, x > 0 && x < 96 && y >= 80 && y < 160);
                // Since y stays below 1000, x * 1000 + y keys each spot uniquely, so a set of
                // eleven means no two players share a spot.
                spots.add(x * 1000 + y);
            }
            assertEquals(11, spots.size());
            // Player 0 of every formation stands at x 48.
            assertEquals(48, Game.theTeams[2][9] >> 16);
        }
    }

    @Test
    public void theShippedSineAndAngleTablesGiveTheRightAngles() throws Exception {
        loadGame(5);
        int[] sintab = (int[]) GameRunner.engine(Game.class, "sintab");
        Method atan = Game.class.getDeclaredMethod("atanRout", int.class, int.class);
        atan.setAccessible(true);
        for (int a = 0; a < 256; a++) {
            // A full turn is 256 steps and sines are 16.16 fixed point, so step 64 must read 65536
            // to within one unit.
            assertEquals("sine of " + a, 65536 * Math.sin(2 * Math.PI * a / 256), sintab[a], 1.0);
            // x takes the sine and y the cosine, so atanRout(x, y) must give a back; for example,
            // a = 64 gives (150, 0).
            int x = (int) Math.round(150 * Math.sin(2 * Math.PI * a / 256));
            int y = (int) Math.round(150 * Math.cos(2 * Math.PI * a / 256));
            int got = (Integer) atan.invoke(null, x, y);
            // The difference is wrapped into -128..127, so a result of 255 against 0 counts as one
            // step off rather than 255.
            int error = ((got - a) % 256 + 256 + 128) % 256 - 128;
            assertTrue("angle of " + a + " came out " + got, Math.abs(error) <= 1);
        }
    }

    @Test
    public void aPlayerTurnsToTheBallUpToAQuarterTurnEitherSideButNotBehindHim() throws Exception {
        loadGame(5);
        Method lockOn = Game.class.getDeclaredMethod("Player_LockOnBall", int[].class, int.class, int.class, int.class);
        lockOn.setAccessible(true);
        // facing 8 is along x; the ball lies one step anticlockwise, one clockwise, then behind
        int[][] balls = {{62, 94}, {62, 66}, {28, 80}};
        // The player stands at (48, 80). A ball at (62, 94) or (62, 66), 14 pixels ahead and 14 to
        // a side, must turn facing 8 to 4 or 12, while a ball at (28, 80), straight behind, must
        // leave it at 8.
        int[] facings = {4, 12, 8};
        for (int b = 0; b < 3; b++) {
            int[] pl = new int[37];
            pl[0] = 48 << 16;
            pl[1] = 80 << 16;
            pl[25] = 8;
            pl[34] = 128;
            pl[35] = 256;
            lockOn.invoke(null, pl, balls[b][0] << 16, balls[b][1] << 16, 0);
            assertEquals("ball " + b, facings[b], pl[25]);
        }
    }

    @Test
    public void aParriedShotLeavesTheKeeperAtItsSpeedMirroredAboutTheLineToHim() throws Exception {
        loadGame(5);
        loadGame(6);
        int[] ball = (int[]) GameRunner.engine(Game.class, "theBall");
        ball[0] = 48 << 16;
        ball[1] = 30 << 16;
        ball[3] = 0;
        ball[4] = -3 << 16;
        // the keeper touches it a pixel and a half to the side, three quarters ahead
        int[] keeper = new int[37];
        // In 16.16 fixed point 98304 is 1.5 and 49152 is 0.75.
        keeper[0] = ball[0] + 98304;
        keeper[1] = ball[1] - 49152;
        Game.BounceBall(keeper);
        // line to the keeper (2, -1)/sqrt 5: the shot (0, -1) mirrors to (0.8, 0.6)
        assertEquals(0.8 * 3 * 65536, ball[3], 0.05 * 3 * 65536);
        assertEquals(0.6 * 3 * 65536, ball[4], 0.05 * 3 * 65536);
    }

    @Test
    public void eachWeatherLoadsThePitchInItsOwnColours() throws Exception {
        // Each colour is the top-left pixel of the tile image for weather 0, 1 and 2 in turn.
        int[] colours = {0x1e6e1e, 0x1a5a2a, 0xb8c8c8};
        for (int weather = 0; weather < 3; weather++) {
            Game.nWeatherConditions = (byte) weather;
            loadGame(0);
            assertEquals(colours[weather], OptionsTest.pitchColour());
        }
        // Weather is put back to 0 so that later loads in this class use weather 0.
        Game.nWeatherConditions = 0;
    }

    @Test
    public void theStateTableCountsEachPlayerOnceOnArrivalAtKickOffAndAtSetPieces() {
        // Each state takes four bytes: byte 2 names the next state, and the flag with value 4 in
        // byte 3 marks a state that counts the player; 200 bytes cover 50 states.
        byte[] states = Game.ReadByteArray("/pstate.bin", 200);
        // walk-on from the tunnel, run to the kick-off spot, then stand
        int counts = 0;
        int s = 0;
        // Three steps from state 0 must follow the chain to state 4, with exactly one counting
        // state on the way.
        for (int step = 0; step < 3; step++) {
            counts += (states[4 * s + 3] & 4) != 0 ? 1 : 0;
            s = states[4 * s + 2];
        }
        assertEquals(1, counts);
        assertEquals(4, s);
        // State 4 must also carry the flag with value 2.
        assertEquals("standing stops", 2, states[4 * 4 + 3] & 2);
        for (int waiting : new int[] {4, 26, 30, 32, 36}) {
            assertEquals("state " + waiting + " counts", 4, states[4 * waiting + 3] & 4);
        }
        assertEquals(0, states[4 * 4 + 1]);
        assertEquals(0, states[4 * 5 + 1]);
    }

    /** Loads one section of the match data as a full load does. */
    private static void loadGame(int section) throws Exception {
        Method load = Game.class.getDeclaredMethod("loadGame", boolean.class, int.class);
        load.setAccessible(true);
        load.invoke(null, true, section);
    }
}
