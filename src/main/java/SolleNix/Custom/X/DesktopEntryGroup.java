package SolleNix.Custom.X;

import java.util.LinkedHashMap;

/**
 * One group of a .desktop file: its header line, such as "[Desktop Entry]", and its keys in the
 * order in which they were put.
 */
public class DesktopEntryGroup extends LinkedHashMap<String, String>
{

    private final String name;

    /**
     * The whole header line with brackets; getGroup compares it and save writes it as given.
     */
    public DesktopEntryGroup(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
