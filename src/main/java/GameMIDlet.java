/*
 * Runs the game as a MIDlet: the first start creates the Game, and every start shows it and starts
 * it. Destroying the MIDlet stops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    private Game game;

    public void startApp() {
        if (game == null) {
            game = new Game(this);
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
    }
}
