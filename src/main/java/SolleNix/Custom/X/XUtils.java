/*
 * Works out the XDG base directories from environment variables, using fixed defaults when a
 * variable is unset or empty. It builds ordered search lists of subdirectories such as
 * applications, icons, mime, menus and autostart, always with the per-user home directory first.
 * createDesktopLink loads the "[Desktop Entry]" group of a DesktopEntry or creates one, builds its
 * Exec line by putting a path into a command template through buildCommand and substitute, and
 * saves the file. updateDesktopDatabase starts an external update-desktop-database process for one
 * directory or for each applications directory.
 */
package SolleNix.Custom.X;

import SolleNix.Custom.SolleNixUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XUtils
{

    private static final String $XDG_DATA_HOME = "XDG_DATA_HOME";
    private static final String $XDG_DATA_DIRS = "XDG_DATA_DIRS";
    private static final String $XDG_CONFIG_HOME = "XDG_CONFIG_HOME";
    private static final String $XDG_CONFIG_DIRS = "XDG_CONFIG_DIRS";
    private static final String $XDG_CACHE_HOME = "XDG_CACHE_HOME";

    /**
     * dir only filter.
     */
    static FileFilter dirfilter = new FileFilter()
    {

        @Override
        public boolean accept(File pathname)
        {
            return pathname.isDirectory();
        }
    };

    private XUtils()
    {
    }

    /**
     * Joining through File means a trailing separator is dropped, so getPath("/usr/share/",
     * "applications/") gives "/usr/share/applications".
     */
    private static String getPath(String parent, String child)
    {
        return new File(parent, child).getPath();
    }

    public static String getXDGDataDirs()
    {
        // getenv returns null for an unset variable, and an empty value is treated the same way,
        // so either one falls back to the default.
        String xdg = System.getenv($XDG_DATA_DIRS);
        if (xdg == null || xdg.length() == 0)
        {
            // The default is colon-separated in the same format as the variable, so callers can
            // always split it on ":".
            xdg = "/usr/local/share/:/usr/share/";
        }
        return xdg;
    }

    public static String getXDGDataHome()
    {
        String xdg = System.getenv($XDG_DATA_HOME);
        if (xdg == null || xdg.length() == 0)
        {
            // The fallback is relative to the JVM's user.home property, not to the HOME variable.
            xdg = getPath(System.getProperty("user.home"), ".local/share/");
        }
        return xdg;
    }

    public static String getXDGConfigDirs()
    {
        String xdg = System.getenv($XDG_CONFIG_DIRS);
        if (xdg == null || xdg.length() == 0)
        {
            xdg = "/etc/xdg/";
        }
        return xdg;
    }

    public static String getXDGConfigHome()
    {
        String xdg = System.getenv($XDG_CONFIG_HOME);
        if (xdg == null || xdg.length() == 0)
        {
            xdg = getPath(System.getProperty("user.home"), ".config/");
        }
        return xdg;
    }

    public static String getXDGCacheHome()
    {
        String xdg =System.getenv($XDG_CACHE_HOME);
        if (xdg == null || xdg.length() == 0)
        {
            xdg = getPath(System.getProperty("user.home"), ".cache/");
        }
        return xdg;
    }

    /**
     * Home comes first, then each data dir in its listed order, so with the defaults this returns
     * three paths: <data home>/applications, /usr/local/share/applications and
     * /usr/share/applications.
     */
    public static String[] getXDGApplicationsPath()
    {
        String xdg = getXDGDataDirs();
        String home = getXDGDataHome();

        List<String> paths = new ArrayList<String>();
        paths.add(getPath(home, "applications/"));
        // String.split drops trailing empty pieces, so a trailing colon in the variable adds no
        // extra path.
        String ps[] = xdg.split(":");
        for (int i = 0; i < ps.length; i++)
        {
            paths.add(getPath(ps[i], "applications/"));
        }

        return paths.toArray(new String[paths.size()]);
    }

    public static String[] getXDGDirectoriesPath()
    {
        String xdg = getXDGDataDirs();
        String home = getXDGDataHome();

        List<String> paths = new ArrayList<String>();
        paths.add(getPath(home, "desktop-directories/"));
        String ps[] = xdg.split(":");
        for (int i = 0; i < ps.length; i++)
        {
            paths.add(getPath(ps[i], "desktop-directories/"));
        }

        return paths.toArray(new String[paths.size()]);
    }

    public static String[] getXDGIconPath()
    {
        String xdg = getXDGDataDirs();
        String home = getXDGDataHome();

        List<String> paths = new ArrayList<String>();
        paths.add(getPath(home, "icons/"));
        // Besides the XDG locations, ~/.icons is searched right after the data home, and
        // /usr/share/pixmaps is searched last.
        paths.add(getPath(System.getProperty("user.home"), ".icons/"));
        String ps[] = xdg.split(":");
        for (int i = 0; i < ps.length; i++)
        {
            paths.add(getPath(ps[i], "icons/"));
        }
        // This path is added as written rather than through getPath, so unlike the others it keeps
        // its trailing slash.
        paths.add("/usr/share/pixmaps/");

        return paths.toArray(new String[paths.size()]);
    }

    public static String[] getXDGMimePath()
    {
        String xdg = getXDGDataDirs();
        String home = getXDGDataHome();
        List<String> paths = new ArrayList<String>();
        paths.add(getPath(home, "mime/"));
        String ps[] = xdg.split(":");
        for (int i = 0; i < ps.length; i++)
        {
            paths.add(getPath(ps[i], "mime/"));
        }
        return paths.toArray(new String[paths.size()]);
    }

    public static String[] getXDGMenuPath()
    {
        // Menus and autostart entries come from the config directories, not the data directories.
        String xdg = getXDGConfigDirs();
        String home = getXDGConfigHome();
        List<String> paths = new ArrayList<String>();
        paths.add(getPath(home, "menus/"));
        String ps[] = xdg.split(":");
        for (int i = 0; i < ps.length; i++)
        {
            paths.add(getPath(ps[i], "menus/"));
        }
        return paths.toArray(new String[paths.size()]);
    }

    public static String[] getXDGAutostartPath()
    {
        String xdg = getXDGConfigDirs();
        String home = getXDGConfigHome();
        List<String> paths = new ArrayList<String>();
        paths.add(getPath(home, "autostart/"));
        String ps[] = xdg.split(":");
        for (int i = 0; i < ps.length; i++)
        {
            paths.add(getPath(ps[i], "autostart/"));
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Wraps a path that contains a space in double quotes unless it already starts or ends with a
     * quote, so "/a b/c" becomes "\"/a b/c\"". Null and space-free paths are returned unchanged.
     */
    static String quoteSpaces(String path)
    {
        if (path != null && path.indexOf(" ") != -1 && !path.startsWith("\"") && !path.endsWith("\""))
        {
            return "\"" + path + "\"";
        }
        return path;
    }

    /**
     * Quotes first, so a path with spaces goes into the command as one shell word.
     */
    private static String buildCommand(String cmd, String path)
    {
        return substitute(cmd, quoteSpaces(path));
    }

    /**
     * Puts the already quoted path in place of the placeholders of cmd, or appends it.
     */
    static String substitute(String cmd, String path)
    {
        // With no template the result is just the path, which may be null.
        if (cmd != null && cmd.length() > 0)
        {
            StringBuilder command = new StringBuilder(cmd);
            // When the path is null or empty nothing is inserted, but the placeholder removal
            // below still runs.
            if (path != null && path.length() > 0)
            {
                // the AND of the indices is -1 only when none of the placeholders is present
                if ((command.indexOf("%U") & command.indexOf("%u") & command.indexOf("%F") & command.indexOf("%f")) != -1)
                {
                    // Every placeholder form is passed to replaceInString with the same path, so
                    // %U, %u, %F and %f are all handled whichever one the template uses.
                    command = SolleNixUtils.replaceInString(command, "%U", path);
                    command = SolleNixUtils.replaceInString(command, "%u", path);
                    command = SolleNixUtils.replaceInString(command, "%F", path);
                    command = SolleNixUtils.replaceInString(command, "%f", path);
                }
                else
                {
                    // With no placeholder the path is appended after a space, so "gimp" with
                    // "/tmp/x.png" gives "gimp /tmp/x.png".
                    command.append(" " + path);
                }
            }
            // Only placeholders preceded by a space are targeted here, which covers templates such
            // as "app %f" when no path was given.
            command = SolleNixUtils.replaceInString(command, " %U", "");
            command = SolleNixUtils.replaceInString(command, " %u", "");
            command = SolleNixUtils.replaceInString(command, " %F", "");
            command = SolleNixUtils.replaceInString(command, " %f", "");
            return command.toString();
        }
        else
        {
            return path;
        }
    }

    /**
     * Same as the full overload with no_display set to false.
     */
    public static File createDesktopLink(File target, String mime, File links, String Path,
            String categories, String icon, String tooltip, String raw_command, String mime_types_list,
            boolean multi_launch, boolean uris) throws IOException
    {
        return createDesktopLink(target, mime, links, Path, categories, icon, tooltip,
                raw_command, mime_types_list, multi_launch, uris, false);
    }

    public static File createDesktopLink(File target, String mime, File links, String Path,
            String categories, String icon, String tooltip, String raw_command, String mime_types_list,
            boolean multi_launch, boolean uris, boolean no_display) throws IOException
    {
        DesktopEntry file = new DesktopEntry(target);

        DesktopEntryGroup existing = file.getGroup("[Desktop Entry]");
        DesktopEntryGroup entry;
        String command;
        // A raw_command ending in ".desktop" is read as another entry, and its Exec is expanded by
        // processExec with the link path as the only argument. Only the first result is used.
        if (raw_command != null && raw_command.toLowerCase().endsWith(".desktop"))
        {
            DesktopEntry other = new DesktopEntry(new File(raw_command));
            DesktopEntryGroup group = other.getGroup("[Desktop Entry]");
            command = other.processExec(new String[]
                    {
                        links.getPath()
                    }, group)[0];
        }
        else
        {
            command = buildCommand(raw_command, links.getPath());
        }
        // Path is appended after the command, before any placeholder is added below.
        if (Path != null && Path.length() > 0)
        {
            command += " " + Path;
        }
        // A fresh group is built when the target has no "[Desktop Entry]" group or when no mime
        // list is given, and it is added to the file before its keys are set.
        if (existing == null || mime_types_list == null)
        {
            entry = new DesktopEntryGroup("[Desktop Entry]");
            file.addGroup(entry);
            entry.put("Encoding", "UTF-8");
            entry.put("Version", "1.0");
            // The literal "<link>" as raw_command is a marker for a URL link entry rather than a
            // program to run.
            if (raw_command != null && raw_command.equals("<link>"))
            {
                entry.put("Type", "Link");
            }
            else
            {
                entry.put("Type", "Application");
            }
            if (no_display)
            {
                entry.put("NoDisplay", String.valueOf(true));
            }
        }
        else
        {
            entry = existing;
            String exec = entry.get("Exec");
            // An existing group is reused only if its Exec is exactly this command, or this
            // command plus one of the four placeholders. Any other Exec returns null, and nothing
            // is saved.
            if (!command.equals(exec) && !(command + " %f").equals(exec)
                    && !(command + " %F").equals(exec) && !(command + " %u").equals(exec)
                    && !(command + " %U").equals(exec))
            {
                return null;
            }
        }
        if ("<link>".equals(raw_command))
        {
            entry.put("URL", links.getPath());
        }
        else if (mime_types_list != null && mime_types_list.length() > 0)
        {
            // The two flags choose exactly one placeholder: multi_launch picks the upper-case
            // form, and uris picks U over F, so multi_launch=false with uris=true appends " %u".
            if (multi_launch && uris)
            {
                command += " " + "%U";
            }
            if (!multi_launch && uris)
            {
                command += " " + "%u";
            }
            if (multi_launch && !uris)
            {
                command += " " + "%F";
            }
            if (!multi_launch && !uris)
            {
                command += " " + "%f";
            }
            // MimeType is written only together with a placeholder-bearing Exec.
            entry.put("Exec", command);
            entry.put("MimeType", mime_types_list);
        }
        else
        {
            entry.put("Exec", command);
        }
        if (categories != null && categories.length() > 0)
        {
            entry.put("Categories", categories);
        }

        // The display name is the link's file name up to its first dot, so "my.app.sh" gives "my".
        String fileName = links.getName();
        String name;
        if (fileName.indexOf(".") != -1)
        {
            name = fileName.substring(0, fileName.indexOf("."));
        }
        else
        {
            name = fileName;
        }

        // Without a mime list the mime argument, when present, becomes the whole Name. With a
        // list, Name is set to "name - mime" only on a newly created group.
        if (mime_types_list == null)
        {
            if (mime != null && mime.length() > 0)
            {
                entry.put("Name", mime);
            }
            else
            {
                entry.put("Name", name);
            }
        }
        else if (entry != existing)
        {
            entry.put("Name", name + " - " + mime);
        }

        // Icon and Comment are written only on a new group, and Icon only if that file exists.
        if (entry != existing)
        {
            if (icon != null && icon.length() > 0)
            {
                File icofile = new File(icon);
                if (icofile.exists())
                {
                    entry.put("Icon", icofile.getPath());
                }
            }
            if (tooltip != null && tooltip.length() > 0)
            {
                entry.put("Comment", tooltip);
            }
        }

        // The entry is saved to disk only on this path, and target is returned as the result.
        file.save();
        return target;
    }

    /**
     * The command is passed as an argument array, so no shell parses the path. The Process is
     * returned without waiting for it to finish.
     */
    public static Process updateDesktopDatabase(File target) throws IOException
    {
        return Runtime.getRuntime().exec(new String[]
                {
                    "update-desktop-database", target.getPath()
                });
    }

    /**
     * Runs one process per applications path. A start failure is ignored and leaves null at that
     * index, so the array always has paths.length slots.
     */
    public static Process[] updateDesktopDatabase()
    {
        String paths[] = getXDGApplicationsPath();
        Process processes[] = new Process[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            try
            {
                processes[i] = updateDesktopDatabase(new File(paths[i]));
            }
            catch (Exception e)
            {
            }
        }

        return processes;
    }


}
