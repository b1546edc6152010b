/*
 * Launches the MIDlet and checks that images are loaded, the game canvas is shown at Easy level 1
 * with three lives, and its frame counter keeps advancing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsOnEasyLevelOneWithThreeLives() throws Exception
    {
        GameCanvas game = Play.start();
        assertTrue(ImageCache.loaded);
        assertNotNull(ImageCache.getImage("/background.png"));
        assertTrue(game.isShown());
        assertEquals(1, game.difficulty);
        assertEquals(1, game.level);
        assertEquals(3, game.lives);
        int frame = game.frame;
        Play.waitFor(() -> game.frame > frame + 5);
    }
}
