package net.miterix.chromatic_codes.config;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pre-processes the on-disk config file to work around a bug in the config
 * library: it treats a tab-indented line as the end of the section it is in,
 * silently dropping everything after it. This class rewrites leading tabs as
 * spaces so the library parses the file correctly. It's a no-op if the file
 * has no tab-indented lines or doesn't exist yet.
 */
public final class ConfigFileSanitizer {
    private static final Logger LOGGER = LogManager.getLogger("ChromaticCodes/ConfigFileSanitizer");
    private static final int TAB_WIDTH = 4;

    private ConfigFileSanitizer() {}

    /**
     * Replaces each leading tab of every line with spaces and writes the file
     * back in its original charset, only if anything changed.
     */
    public static void normalizeLeadingTabs(File file) {
        try {
            if (file == null || !file.exists()) return;
            // Detect the charset first: reading a non-UTF-8 file as UTF-8 would throw here, and
            // writing it back as UTF-8 would change its bytes.
            Charset charset = charsetOf(file);
            List<String> lines = Files.readAllLines(file.toPath(), charset);
            boolean changed = false;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                int leadingTabs = 0;
                while (leadingTabs < line.length() && line.charAt(leadingTabs) == '\t') leadingTabs++;
                if (leadingTabs == 0) continue;
                changed = true;
                // Each tab becomes TAB_WIDTH spaces, whatever column it is in. For example,
                // "\t\tkey" becomes 8 spaces followed by "key".
                lines.set(i, " ".repeat(leadingTabs * TAB_WIDTH) + line.substring(leadingTabs));
            }
            // A file with no leading tabs is never rewritten, so it keeps its bytes and line
            // endings.
            if (!changed) return;
            LOGGER.warn("Found tab-indented line(s) in {} - a known bug in the config library treats those as ending the section they're in, silently dropping everything after them. Converting tabs to spaces before reading.", file.getAbsolutePath());
            // Files.write puts the platform line separator after every line, so line endings may
            // change and a final newline is always added.
            Files.write(file.toPath(), lines, charset);
        } catch (Throwable t) {
            // Log and give up: better to leave the file as-is than crash the config load.
            LOGGER.error("ConfigFileSanitizer.normalizeLeadingTabs failed for {}", file, t);
        }
    }

    /**
     * Returns UTF-8 if the file decodes cleanly as UTF-8, otherwise windows-1252.
     */
    private static Charset charsetOf(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        try {
            // A fresh decoder reports malformed input instead of replacing it, so any invalid byte
            // sends the file to the fallback charset.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return StandardCharsets.UTF_8;
        } catch (CharacterCodingException e) {
            return Charset.forName("windows-1252");
        }
    }
}
