/*
 * Stand-in for the Artistic Style native library that the app ships (no registry here serves
 * it): it hands the code on to Debian's astyle program (package astyle).
 */
package net.sourceforge.astyle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AStyleInterface {
    private static final AStyleInterface instance = new AStyleInterface();

    public static AStyleInterface getInstance() {
        return instance;
    }

    /**
     * Formats textIn with the given astyle options (space separated; empty means astyle's
     * defaults) and returns the formatted text, or an empty string when astyle fails.
     */
    public String nativeAStyleMain(String textIn, String options) {
        List<String> command = new ArrayList<>(Arrays.asList("astyle", "--options=none", "--quiet"));
        if (!options.trim().isEmpty()) {
            command.addAll(Arrays.asList(options.trim().split("\\s+")));
        }
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(textIn.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream formatted = process.getInputStream()) {
                formatted.transferTo(out);
            }
            return process.waitFor() == 0 ? out.toString(StandardCharsets.UTF_8.name()) : "";
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }
}
