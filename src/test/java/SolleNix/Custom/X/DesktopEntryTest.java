/*
 * Checks DesktopEntry on a real file and in memory: a file is parsed, its groups are looked up by
 * header, it is saved back and a group is replaced, then Exec is expanded for the per-file,
 * all-files, appended and no-file cases.
 */
package SolleNix.Custom.X;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class DesktopEntryTest
{

    @Test
    public void aFileReadAndSavedKeepsItsGroupsAndKeys() throws IOException
    {
        File file = new File(XUtilsTest.dir("entry"), "two.desktop");
        // The comment line before any group and the blank line are dropped, the spaces around
        // Name's equals sign are trimmed, and Exec keeps a=b because only the first equals sign
        // splits a line.
        Files.write(file.toPath(), ("# comment\n[Desktop Entry]\nName = Two\nExec=a=b\n\n"
                + "[Desktop Action New]\nName=New\n").getBytes());
        DesktopEntry entry = new DesktopEntry(file);
        assertEquals("a=b", entry.getGroup("[Desktop Entry]").get("Exec"));
        assertNull(entry.getGroup("[Other]"));
        entry.save();
        assertEquals("[Desktop Entry]\nName=Two\nExec=a=b\n[Desktop Action New]\nName=New\n",
                XUtilsTest.read(file));

        DesktopEntryGroup group = new DesktopEntryGroup("[Desktop Entry]");
        group.put("Name", "Three");
        // The new group takes the old one's place ahead of the action group, and the old Exec key
        // goes with it.
        entry.addGroup(group);
        entry.save();
        assertEquals("[Desktop Entry]\nName=Three\n[Desktop Action New]\nName=New\n",
                XUtilsTest.read(file));
    }

    @Test
    public void processExecGivesOneCommandPerFileOrOneForAll() throws IOException
    {
        DesktopEntry entry = new DesktopEntry(new File("none.desktop"));
        DesktopEntryGroup group = new DesktopEntryGroup("[Desktop Entry]");
        String files[] = {"/a b", "\"/c d\""};
        group.put("Exec", "app %u");
        assertArrayEquals(new String[] {"app \"/a b\"", "app \"/c d\""},
                entry.processExec(files, group));
        group.put("Exec", "app %F -x");
        assertArrayEquals(new String[] {"app \"/a b\" \"/c d\" -x"}, entry.processExec(files, group));
        group.put("Exec", "app");
        assertArrayEquals(new String[] {"app \"/a b\" \"/c d\""}, entry.processExec(files, group));
        group.put("Exec", "app %f");
        // With no files, %f yields no per-file command, so the fallback substitutes an empty
        // string and plain app is expected.
        assertArrayEquals(new String[] {"app"}, entry.processExec(new String[0], group));
    }
}
