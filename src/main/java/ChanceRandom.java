import java.util.Random;

public class ChanceRandom extends Random
{

    // True n times in a thousand
    public boolean chance(int n)
    {
        // n of 0 or less never fires; 1000 or more always does.
        return nextInt(1000) < n;
    }
}
