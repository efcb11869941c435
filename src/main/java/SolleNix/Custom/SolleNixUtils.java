package SolleNix.Custom;

public class SolleNixUtils
{

    /**
     * Replaces every occurrence of search in text by replacement. The search goes on after each
     * replacement, so a replacement holding the searched text is not replaced again.
     */
    public static StringBuilder replaceInString(StringBuilder text, String search, String replacement)
    {
        int i = text.indexOf(search);
        while (i != -1)
        {
            text.replace(i, i + search.length(), replacement);
            // Resuming after the inserted text keeps the loop finite when replacement holds
            // search, as "a" by "aa".
            i = text.indexOf(search, i + replacement.length());
        }
        return text;
    }
}
