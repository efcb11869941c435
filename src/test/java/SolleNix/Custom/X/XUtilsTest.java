/*
 * Tests XUtils against the XDG folders set in the environment: the base folders and search paths,
 * the launcher, link and MIME desktop files written by createDesktopLink, and
 * update-desktop-database runs on one folder or on all application folders. The helpers make
 * folders under user.home and read files back as UTF-8. The link helper always passes the name
 * Notes and leaves the category, icon and comment null. Most tests work in their own subfolder so
 * that their files do not meet.
 */
package SolleNix.Custom.X;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The pom points the XDG variables and user.home at folders under target/.
 */
public class XUtilsTest
{

    static final String home = System.getProperty("user.home");
    static final String data = System.getenv("XDG_DATA_HOME");
    /**
     * The tests index dirs[0] and dirs[1], so XDG_DATA_DIRS must name at least two folders.
     */
    static final String dirs[] = System.getenv("XDG_DATA_DIRS").split(":");
    static final String etc = System.getenv("XDG_CONFIG_DIRS");

    static File dir(String name)
    {
        // The result of mkdirs is ignored, so calling dir again for a folder that already exists,
        // as programLauncher does, just returns it.
        File dir = new File(home, name);
        dir.mkdirs();
        return dir;
    }

    static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static File link(File target, File links, String raw_command, String mime_types_list,
            boolean multi_launch, boolean uris) throws IOException
    {
        return XUtils.createDesktopLink(target, "Notes", links, null, null, null, null, raw_command,
                mime_types_list, multi_launch, uris);
    }

    @Test
    public void baseFoldersComeFromTheVariablesOrTheirDefaults()
    {
        assertEquals(data, XUtils.getXDGDataHome());
        assertEquals(System.getenv("XDG_DATA_DIRS"), XUtils.getXDGDataDirs());
        assertEquals(etc, XUtils.getXDGConfigDirs());
        // The data and config-dirs values are compared with the raw variables, while the config
        // and cache homes are expected to be the defaults under user.home.
        assertEquals(new File(home, ".config").getPath(), XUtils.getXDGConfigHome());
        assertEquals(new File(home, ".cache").getPath(), XUtils.getXDGCacheHome());
    }

    @Test
    public void searchPathsPutTheHomeFirst()
    {
        assertArrayEquals(new String[] {data + "/applications", dirs[0] + "/applications",
                dirs[1] + "/applications"}, XUtils.getXDGApplicationsPath());
        assertArrayEquals(new String[] {data + "/desktop-directories",
                dirs[0] + "/desktop-directories", dirs[1] + "/desktop-directories"},
                XUtils.getXDGDirectoriesPath());
        // Unlike the other paths, the icon path puts .icons under home second and ends with the
        // pixmaps folder, trailing slash included.
        assertArrayEquals(new String[] {data + "/icons", home + "/.icons", dirs[0] + "/icons",
                dirs[1] + "/icons", "/usr/share/pixmaps/"}, XUtils.getXDGIconPath());
        assertArrayEquals(new String[] {data + "/mime", dirs[0] + "/mime", dirs[1] + "/mime"},
                XUtils.getXDGMimePath());
        // etc is used whole, so these expectations hold only while XDG_CONFIG_DIRS names a single
        // folder.
        assertArrayEquals(new String[] {home + "/.config/menus", etc + "/menus"},
                XUtils.getXDGMenuPath());
        assertArrayEquals(new String[] {home + "/.config/autostart", etc + "/autostart"},
                XUtils.getXDGAutostartPath());
    }

    @Test
    public void programLauncher() throws IOException
    {
        File target = new File(dir("launcher"), "notes.desktop");
        File icon = new File(dir("launcher"), "notes.png");
        icon.createNewFile();
        // The name is null and the expected Name is my notes, the file's name without its
        // extension; %f becomes the quoted path with --new after it, and the trailing true goes
        // with NoDisplay=true in the expected file.
        assertEquals(target, XUtils.createDesktopLink(target, null, new File("/srv/my notes.txt"),
                "--new", "Utility;", icon.getPath(), "My notes", "editor %f", null, false, false,
                true));
        assertEquals("[Desktop Entry]\nEncoding=UTF-8\nVersion=1.0\nType=Application\n"
                + "NoDisplay=true\nExec=editor \"/srv/my notes.txt\" --new\nCategories=Utility;\n"
                + "Name=my notes\nIcon=" + icon.getPath() + "\nComment=My notes\n", read(target));

        // No placeholder: the path is appended; the mime argument names it; a missing icon is left out.
        XUtils.createDesktopLink(target, "Notes", new File("/srv/a"), null, null, "/no/icon", null,
                "editor", null, false, false);
        // The file holds only what the second call wrote: the first call's Categories, Icon and
        // NoDisplay are gone, so the target is rewritten, not merged.
        assertEquals("[Desktop Entry]\nEncoding=UTF-8\nVersion=1.0\nType=Application\n"
                + "Exec=editor /srv/a\nName=Notes\n", read(target));
    }

    @Test
    public void link() throws IOException
    {
        // The raw command <link> gives a Link entry whose URL is the path as it was given.
        File target = link(new File(dir("link"), "site.desktop"), new File("/srv/site"), "<link>",
                null, false, false);
        assertTrue(read(target).contains("\nType=Link\nURL=/srv/site\n"));
    }

    @Test
    public void mimeAssociationReusesItsEntryForTheSameCommand() throws IOException
    {
        File target = new File(dir("mime"), "view.desktop");
        File links = new File("/srv/view");
        // With multi_launch true, %F is expected after the path, and Name joins the target's base
        // name with the given name.
        link(target, links, "viewer %f", "text/x-foo;", true, false);
        assertTrue(read(target).contains("\nExec=viewer /srv/view %F\nMimeType=text/x-foo;\n"
                + "Name=view - Notes\n"));

        // The same command again returns the target and rewrites Exec with %u, since uris is true,
        // and the new MIME type; the split count checks that a single Desktop Entry group remains.
        assertEquals(target, link(target, links, "viewer %f", "text/x-bar;", false, true));
        String reused = read(target);
        assertTrue(reused.contains("\nExec=viewer /srv/view %u\nMimeType=text/x-bar;\n"));
        assertEquals(1, reused.split("\\[Desktop Entry\\]").length - 1);

        // A different command for an existing target gives null, and the file stays exactly as the
        // last call left it.
        assertNull(link(target, links, "other %f", "text/x-bar;", false, false));
        assertEquals(reused, read(target));
    }

    @Test
    public void launcherFromAnotherDesktopFile() throws IOException
    {
        File other = new File(dir("from"), "viewer.desktop");
        // A raw command naming an existing desktop file takes that file's Exec, and its %F is
        // replaced by the one quoted path.
        Files.write(other.toPath(), "[Desktop Entry]\nExec=viewer --one %F\n".getBytes());
        File target = link(new File(dir("from"), "doc.desktop"), new File("/srv/a doc"),
                other.getPath(), null, false, false);
        assertTrue(read(target).contains("\nExec=viewer --one \"/srv/a doc\"\n"));
    }

    @Test
    public void placeholdersAreSubstitutedOnceOrDroppedForAnEmptyPath() throws IOException
    {
        File target = new File(dir("once"), "x.desktop");
        // The path itself holds %f; the expected Exec shows it copied once and not substituted
        // again.
        link(target, new File("/srv/%f dir"), "app %f", null, false, false);
        assertTrue(read(target).contains("\nExec=app \"/srv/%f dir\"\n"));
        // With an empty path, both %u and %F are dropped along with the spaces before them,
        // leaving app.
        link(target, new File(""), "app %u %F", null, false, false);
        assertTrue(read(target).contains("\nExec=app\n"));
    }

    @Test(expected = IOException.class)
    public void aTargetThatCannotBeReadThrows() throws IOException
    {
        // dir makes a folder named folder.desktop, and using that folder as the target is expected
        // to throw IOException.
        link(dir("folder.desktop"), new File("/srv/a"), "app", null, false, false);
    }

    @Test
    public void updateDesktopDatabaseOnAFolderWithASpace() throws Exception
    {
        // The space in the folder name must survive: an exit code of 0 and a mimeinfo.cache inside
        // this folder are expected.
        File apps = dir("my apps");
        link(new File(apps, "foo.desktop"), new File("/srv/foo"), "cat", "text/x-foo;", false, false);
        assertEquals(0, XUtils.updateDesktopDatabase(apps).waitFor());
        assertTrue(read(new File(apps, "mimeinfo.cache")).contains("text/x-foo=foo.desktop;"));
    }

    @Test
    public void updateDesktopDatabaseOnAllApplicationFolders() throws Exception
    {
        String paths[] = XUtils.getXDGApplicationsPath();
        // Only the first two application folders get an entry, yet a process is expected for every
        // folder, and the third must end without a cache.
        for (int i = 0; i < 2; i++)
        {
            new File(paths[i]).mkdirs();
            link(new File(paths[i], "bar.desktop"), new File("/srv/bar"), "cat", "text/x-bar;",
                    false, false);
        }
        Process processes[] = XUtils.updateDesktopDatabase();
        assertEquals(paths.length, processes.length);
        for (int i = 0; i < processes.length; i++)
        {
            processes[i].waitFor();
        }
        assertTrue(read(new File(paths[0], "mimeinfo.cache")).contains("text/x-bar=bar.desktop;"));
        assertTrue(read(new File(paths[1], "mimeinfo.cache")).contains("text/x-bar=bar.desktop;"));
        assertFalse(new File(paths[2], "mimeinfo.cache").exists());
    }
}
