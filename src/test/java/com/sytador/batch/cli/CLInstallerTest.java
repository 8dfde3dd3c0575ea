/*
 * Tests the command-line tool installer on each operating system by spoofing os.name and
 * user.home, then checking what lands in a temporary home folder. install runs installTool on the
 * FX thread without waiting, because it may block in a modal information alert. It closes that
 * alert with OK if one appears, then waits for the call to finish. The system properties are
 * restored after each test.
 */
package com.sytador.batch.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytador.batch.FX;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CLInstallerTest {
    @TempDir
    Path home;

    /**
     * These are read when the test instance is built, before any test changes them, so restore can
     * put them back.
     */
    private final String osName = System.getProperty("os.name");
    private final String userHome = System.getProperty("user.home");

    @AfterEach
    void restore() {
        System.setProperty("os.name", osName);
        System.setProperty("user.home", userHome);
    }

    /** Installs the tool as the given system, dismissing the information alert. */
    private void install(String os) throws Exception {
        System.setProperty("os.name", os);
        System.setProperty("user.home", home.toString());
        // start is used rather than call because the install may block in the alert's nested event
        // loop, and call would wait on it.
        CompletableFuture<Void> installed = FX.start(() -> {
            new CLInstaller().installTool("tool", "unlock");
            return null;
        });
        // Waits for either outcome, since not every system has to show an alert.
        FX.waitUntil(() -> installed.isDone() || FX.button("OK") != null);
        FX.run(() -> {
            if (FX.button("OK") != null) {
                FX.button("OK").fire();
            }
        });
        installed.get(10, TimeUnit.SECONDS);
    }

    @Test
    void installsARunnableToolInBinOnMacOS() throws Exception {
        install("Mac OS X");
        Path tool = home.resolve("bin/unlock");
        assertTrue(Files.isExecutable(tool));
        // The test expects the installed script, run with help, to print exactly "tool help", the
        // tool name given to installTool followed by the argument.
        Process run = new ProcessBuilder(tool.toString(), "help").start();
        assertEquals("tool help", new String(run.getInputStream().readAllBytes()).trim());
    }

    @Test
    void installsTheBatchFileOnTheWindowsDesktop() throws Exception {
        install("Windows 11");
        assertArrayEquals(getClass().getResourceAsStream("/tool.bat").readAllBytes(),
                Files.readAllBytes(home.resolve("Desktop/unlock.bat")));
    }

    @Test
    void installsNothingElsewhere() throws Exception {
        install("Linux");
        assertFalse(Files.exists(home.resolve("bin")) || Files.exists(home.resolve("Desktop")));
    }
}
