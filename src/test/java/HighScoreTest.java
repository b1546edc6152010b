/*
 * Follows a full game over twice. First, a score of 750 with one life must bring up the high-score
 * form, and the entered name must appear ranked among the stored entries. After Play again resets
 * to Easy level 1 with three lives, a score of 50 must go straight to the unchanged list, and Exit
 * must end the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HighScoreTest
{
    @Test
    public void gameOverRanksTheScoreThenPlaysAgainOrExits() throws Exception
    {
        GameCanvas game = Play.startQuiet();
        game.score = 750;
        game.lives = 1;
        Play.sinkShip();
        Play.waitFor(() -> Play.current() instanceof Form);
        Form form = (Form)Play.current();
        assertEquals("High score! 750 points", form.getTitle());
        ((TextField)form.get(0)).setString("Ann");
        Play.choose(form, "Enter");
        Play.waitFor(() -> Play.current() instanceof List);
        // Only these ranks are checked. The number before the dot picks the list row, so "4. Ann
        // 750" must be at index 3.
        String[] ranked = {"3. Sub3 800", "4. Ann 750", "5. Sub4 700", "10. Sub9 200"};
        assertList(ranked);

        Play.choose(Play.current(), "Play again");
        Play.waitFor(() -> game.isShown() && game.running && game.message == null);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
        assertEquals(1, game.difficulty);
        assertEquals(1, game.level);

        game.score = 50;
        game.lives = 1;
        Play.sinkShip();
        Play.waitFor(() -> Play.current() instanceof List);
        assertList(ranked);
        Main midlet = Play.midlet();
        Play.choose(Play.current(), "Exit");
        // After Exit, MicroEmulator must hold no context for the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    private void assertList(String[] entries) throws Exception
    {
        List list = (List)Play.current();
        assertEquals(10, list.size());
        for (int i = 0; i < entries.length; i++)
        {
            String entry = entries[i];
            int rank = Integer.parseInt(entry.substring(0, entry.indexOf('.')));
            assertEquals(entry, list.getString(rank - 1));
        }
    }
}
