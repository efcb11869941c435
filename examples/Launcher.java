import java.io.File;

import SolleNix.Custom.X.XUtils;

/**
 * Writes notes.desktop into the folder named on the command line: a launcher that opens
 * README.md with less in a terminal, and prints the file that was written.
 */
public class Launcher
{

    public static void main(String args[]) throws Exception
    {
        // With no argument args[0] throws; the folder is not created here, so it must already
        // exist.
        File target = new File(args[0], "notes.desktop");
        // Resolved against the working directory at run time.
        File readme = new File("README.md").getAbsoluteFile();
        File written = XUtils.createDesktopLink(target, "Read me", readme, null, "Utility;", null,
                "Shows the README", "xterm -e less %f", null, false, false);
        System.out.println(written);
    }
}
