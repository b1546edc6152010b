import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// Starts the MIDlet in MicroEmulator's headless mode and plays it as a test needs.
public class Play
{
    interface Condition
    {
        boolean holds() throws Exception;
    }

    static GameCanvas game;

    static GameCanvas start() throws Exception
    {
        // Headless emulator with the record store kept in memory.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Main"});
        waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.running);
        game = GameCanvas.instance;
        return game;
    }

    // Starts the MIDlet with chance never firing: no submarine or mine comes unless a test places it
    static GameCanvas startQuiet() throws Exception
    {
        start();
        set("rng", new ChanceRandom()
        {
            public boolean chance(int n)
            {
                // Every chance fails, so rng never adds a submarine or mine.
                return false;
            }
        });
        return game;
    }

    // A new game as "Play again" starts it, waited for in the test's own thread
    static void newGame() throws Exception
    {
        // Same resets Main.restart makes before starting a game.
        game.score = 0;
        game.lives = 3;
        GameCanvas.show(midlet(), 1, 1);
    }

    static Main midlet() throws Exception
    {
        return (Main)get("midlet");
    }

    static Displayable current() throws Exception
    {
        return Display.getDisplay(midlet()).getCurrent();
    }

    static Object get(String name) throws Exception
    {
        // The field is private to GameCanvas; a wrong name throws NoSuchFieldException.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    static void set(String name, Object value) throws Exception
    {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(game, value);
    }

    static void waitFor(Condition c) throws Exception
    {
        // Polls every 10 ms and fails with "timed out" after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    // Launches a mine just under the ship and waits until it has sunk the ship
    static Ship sinkShip() throws Exception
    {
        // The mine starts 2 px right of and below the ship's anchor in state 1, so it rises into
        // the ship.
        Ship ship = (Ship)get("ship");
        ((Vector)get("shots")).addElement(new Mine(ship.getX() + 2, ship.getY() + 2, game.frame, game.getWidth(), game.getHeight(), 1));
        waitFor(() -> ship.getState() == 4);
        return ship;
    }

    // What the phone does when the user picks the command with this label
    static void choose(Displayable d, String label) throws Exception
    {
        // These methods aren't public, so reflection reaches them.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector v = (Vector)commands.invoke(d);
        for (int i = 0; i < v.size(); i++)
        {
            Command c = (Command)v.elementAt(i);
            // The first command with this label wins; none found fails the test.
            if (c.getLabel().equals(label))
            {
                ((CommandListener)listener.invoke(d)).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }
}
