/*
 * Drives a running game inside the emulator. The MIDlet is started once with chance switched off,
 * and each test starts a new Easy level 1 game. Keys are pressed straight on the canvas, and
 * private fields are read or replaced through Play, with each wait failing after ten seconds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{
    static GameCanvas game;
    static int left, right, fire;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // Chance never fires, so the only submarines or mines that appear are the ones a test
        // places.
        game = Play.startQuiet();
        left = game.getKeyCode(Canvas.LEFT);
        right = game.getKeyCode(Canvas.RIGHT);
        fire = game.getKeyCode(Canvas.FIRE);
    }

    @Before
    public void newGame() throws Exception
    {
        // Sets score 0 and three lives, then calls GameCanvas.show for Easy level 1 before every
        // test, so no test inherits another's ship, charges or sprites.
        Play.newGame();
    }

    @Test
    public void arrowsMoveTheShipWhileHeld() throws Exception
    {
        Ship ship = (Ship)Play.get("ship");
        int start = ship.getX();
        game.keyPressed(right);
        Play.waitFor(() -> ship.getX() > start + 2);
        game.keyReleased(right);
        // Releasing the arrow must return the ship to state 3, and 100 ms later its x must not
        // have changed.
        assertEquals(3, ship.getState());
        int stopped = ship.getX();
        Thread.sleep(100);
        assertEquals(stopped, ship.getX());
        game.keyPressed(left);
        Play.waitFor(() -> ship.getX() < stopped);
        game.keyReleased(left);
    }

    @Test
    public void fireDropsAtMostThreeChargesFromAlternateSides() throws Exception
    {
        Ship ship = (Ship)Play.get("ship");
        Bomb[] bombs = (Bomb[])Play.get("bombs");
        for (int i = 0; i < 3; i++)
        {
            game.keyPressed(fire);
        }
        // Charges drop 3 pixels in from each edge of the ship. The sum check passes whichever side
        // comes first, and the third charge must share the first one's side.
        int leftSide = ship.getX() + 3;
        int rightSide = ship.getX() + ship.getWidth() - 3;
        assertEquals(leftSide + rightSide, bombs[0].getX() + bombs[1].getX());
        assertEquals(bombs[0].getX(), bombs[2].getX());
        // With three charges out, a fourth press must leave the array as it was. Once charge 1 is
        // marked state 2, the next press must put a new charge with state 1 in that slot.
        Bomb[] dropped = (Bomb[])bombs.clone();
        game.keyPressed(fire);
        assertArrayEquals(dropped, bombs);
        bombs[1].setState(2);
        game.keyPressed(fire);
        assertNotSame(dropped[1], bombs[1]);
        assertEquals(1, bombs[1].getState());
    }

    @Test
    public void chargeThatMeetsASubmarineSinksItAndScores() throws Exception
    {
        game.keyPressed(fire);
        Bomb bomb = ((Bomb[])Play.get("bombs"))[0];
        // The submarine starts 3 pixels under the charge at the current frame so the two meet. The
        // test then expects the submarine on its last frame in state 5, the charge in state 2 and
        // a score of 40.
        Submarine sub = new Submarine(bomb.getX(), bomb.getY() + 3, game.frame, game.getWidth(), game.getHeight(), 2, 1000, 40, "suba");
        ((Submarine[])Play.get("subs"))[0] = sub;
        Play.waitFor(() -> sub.getState() == 5);
        assertEquals(Submarine.frameCount - 1, sub.frame);
        assertEquals(2, bomb.getState());
        assertEquals(40, game.score);
    }

    @Test
    public void mineSinksTheShipAndTheRoundStartsAgainWithOneRunner() throws Exception
    {
        // The ship is already sinking, so the arrow press and release must leave it in state 4 at
        // the same x.
        Ship ship = Play.sinkShip();
        int x = ship.getX();
        game.keyPressed(right);
        game.keyReleased(right);
        assertEquals(4, ship.getState());
        Play.waitFor(() -> "Ship destroyed".equals(game.message));
        assertEquals(x, ship.getX());
        assertEquals(2, game.lives);
        // Once a new ship exists and a few frames have run, every thread stack is scanned for
        // GameCanvas.run. Exactly one must be found, so the restart must not leave a second game
        // loop running.
        Play.waitFor(() -> game.message == null && Play.get("ship") != ship && game.frame > 5);
        int runners = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (int i = 0; i < stack.length; i++)
            {
                if (stack[i].getClassName().equals("GameCanvas") && stack[i].getMethodName().equals("run")) runners++;
            }
        }
        assertEquals(1, runners);
    }

    @Test
    public void sinkingEveryRowCompletesTheLevelUntilHardEndsTheGame() throws Exception
    {
        // Each pass fills every row with a new submarine at y 50 and waits for Level complete. The
        // difficulty is expected to go up by one per pass, from 1 to 3, with the level back at 1
        // each time. After the Hard pass, the display must end on a List.
        for (int difficulty = 1; difficulty <= 3; difficulty++)
        {
            assertEquals(difficulty, game.difficulty);
            assertEquals(1, game.level);
            Submarine[] subs = (Submarine[])Play.get("subs");
            for (int row = 0; row < subs.length; row++)
            {
                subs[row] = new Submarine(0, 50, game.frame, game.getWidth(), game.getHeight(), 5, 10, 40, "suba");
            }
            Play.waitFor(() -> "Level complete".equals(game.message));
            Play.waitFor(() -> game.message == null || !game.running);
        }
        assertEquals(3, game.difficulty);
        Play.waitFor(() -> Play.current() instanceof List);
    }
}
