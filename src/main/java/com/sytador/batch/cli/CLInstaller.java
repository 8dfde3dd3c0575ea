package com.sytador.batch.cli;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.scene.control.Alert;

/**
 * Helper class to install the platform-specific script invoking the batch tools from the command line.
 *
 */
public class CLInstaller {
    /**
     * Method to install the platform-specific tool.
     * @param prefix    The name prefix used for the resource file.
     * @param name      The name used for the platform-specific tool
     * @throws Exception    Exception during installation
     */
    public void installTool(String prefix, String name) throws Exception {
        // The platform is matched by name prefix; any other system gets neither an alert nor an
        // installed file.
        String currentPlatform = System.getProperty("os.name").toLowerCase();  //$NON-NLS-1$
        if (currentPlatform.startsWith("mac")) { //$NON-NLS-1$
            alertInstall("The " + name + " executable will be installed in $HOME/bin. Add $HOME/bin to your PATH and invoke '" + name + " help' for full usage information."); //$NON-NLS-1$ //$NON-NLS-2$
            installTool(getToolURL(prefix), name, "bin"); //$NON-NLS-1$
        } else if (currentPlatform.startsWith("windows")) { //$NON-NLS-1$
            alertInstall("The " + name + ".bat file will be copied on your desktop. Invoke as '" + name + ".bat help' for full usage information."); //$NON-NLS-1$ //$NON-NLS-2$
            // On Windows both the resource and the installed file carry ".bat"; on macOS the bare
            // prefix is used.
            installTool(getToolURL(prefix + ".bat"), name + ".bat", "Desktop"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    private URL getToolURL(String resourceName) {
        return getClass().getClassLoader().getResource(resourceName);
    }
    
    private void alertInstall(String msg) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION, msg);
        alert.setTitle("Command line tool installation"); //$NON-NLS-1$
        alert.setHeaderText("Command line tool installation"); //$NON-NLS-1$
        // This blocks until dismissed, so the copy happens only after the user closes the message.
        alert.showAndWait();
    }
    
    private void installTool(URL tool, String name, String subpath) throws Exception {
        File outDir = new File(System.getProperty("user.home"), subpath); //$NON-NLS-1$
        outDir.mkdirs();
        
        File script = new File(outDir, name); 
        
        // An earlier install at the same path is overwritten.
        try (InputStream in = tool.openStream()) {
            Files.copy(in, script.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        script.setExecutable(true);
    }
}
