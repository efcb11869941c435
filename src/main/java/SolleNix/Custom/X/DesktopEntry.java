package SolleNix.Custom.X;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A .desktop file: its groups in file order. A file that does not exist yet gives an empty entry.
 */
public class DesktopEntry
{

    private final File file;
    private final List<DesktopEntryGroup> groups = new ArrayList<DesktopEntryGroup>();

    /**
     * A missing file leaves no groups; save then creates the file.
     */
    public DesktopEntry(File file) throws IOException
    {
        this.file = file;
        if (!file.exists())
        {
            return;
        }
        DesktopEntryGroup group = null;
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i).trim();
            int eq = line.indexOf("=");
            // The header test comes first, so "[a=b]" is a header; lines before the first header,
            // comments and blank lines are dropped and not saved back.
            if (line.startsWith("[") && line.endsWith("]"))
            {
                group = new DesktopEntryGroup(line);
                addGroup(group);
            }
            else if (group != null && eq != -1 && !line.startsWith("#"))
            {
                // Split at the first '=' only, so "Exec=a=b" gives "a=b"; a repeated key keeps its
                // last value.
                group.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    /**
     * The group with that header line, or null.
     */
    public DesktopEntryGroup getGroup(String name)
    {
        for (int i = 0; i < groups.size(); i++)
        {
            if (groups.get(i).getName().equals(name))
            {
                return groups.get(i);
            }
        }
        return null;
    }

    /**
     * Adds the group, in place of one with the same header.
     */
    public void addGroup(DesktopEntryGroup group)
    {
        DesktopEntryGroup old = getGroup(group.getName());
        if (old != null)
        {
            // The new group takes the old one's place in the order.
            groups.set(groups.indexOf(old), group);
        }
        else
        {
            groups.add(group);
        }
    }

    /**
     * Writes all groups back to the file in UTF-8.
     */
    public void save() throws IOException
    {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < groups.size(); i++)
        {
            lines.add(groups.get(i).getName());
            for (Map.Entry<String, String> e : groups.get(i).entrySet())
            {
                lines.add(e.getKey() + "=" + e.getValue());
            }
        }
        // Overwrites the whole file, ending each line with the platform line separator.
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    /**
     * Expands the group's Exec with the files: %f and %u give one command per file, %F and %U one
     * command with all of them; an Exec with no placeholder gets the files appended.
     */
    public String[] processExec(String files[], DesktopEntryGroup group)
    {
        // The group must hold Exec.
        String exec = group.get("Exec");
        List<String> commands = new ArrayList<String>();
        String all = "";
        for (int i = 0; i < files.length; i++)
        {
            String path = XUtils.quoteSpaces(files[i]);
            // Checked per file, so with no files the loop adds nothing; "/a b" is quoted as "\"/a
            // b\"".
            if (exec.indexOf("%f") != -1 || exec.indexOf("%u") != -1)
            {
                commands.add(XUtils.substitute(exec, path));
            }
            all += (i == 0 ? "" : " ") + path;
        }
        // Also reached with no files: the placeholder is expanded with the empty string.
        if (commands.isEmpty())
        {
            commands.add(XUtils.substitute(exec, all));
        }
        return commands.toArray(new String[commands.size()]);
    }
}
