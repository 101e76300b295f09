/*
 * Holds a run of characters with its encoding; copyCharacters copies numCharacters chars from
 * offset into the start of pc.
 */
package ice.pilots.html4;

public class ProgressDetail
{
    char characters[];
    int offset;
    int numCharacters;
    String encoding;

    public ProgressDetail()
    {
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void copyCharacters(char[] pc)
    {
        System.arraycopy(characters, offset, pc, 0, numCharacters);
    }

    public int getNumCharacters()
    {
        return numCharacters;
    }
}
