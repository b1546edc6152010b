/*
 * Plays short cues through the MIDP media API. Each cue is one note held for 150 ms at volume 80,
 * and nothing plays once disable() has run. A failed tone is printed and otherwise ignored.
 */
import javax.microedition.media.Manager;

public class SoundPlayer
{

    private boolean enabled = true;

    public void disable()
    {
        enabled = false;
    }

    public void playStart()
    {
        playTone(76);
    }

    public void playHit()
    {
        playTone(64);
    }

    public void playSink()
    {
        playTone(48);
    }

    private void playTone(int note)
    {
        if (!enabled) return;
        try
        {
            Manager.playTone(note, 150, 80);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
