package net.miterix.chromatic_codes.diagnostics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.zip.CRC32;

import net.miterix.chromatic_codes.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Diagnostic logger for the config file: dumps the raw file contents
 * (size, CRC32 and every line with its length) and the parsed in-memory
 * color and gradient arrays (every element with its index and length),
 * so the on-disk state can be compared with what was read.
 */
public final class ConfigDiagnostics {
    private static final Logger LOGGER = LogManager.getLogger("ChromaticCodes/ConfigDiagnostics");

    private ConfigDiagnostics() {}

    /**
     * Logs the path, size and CRC32 of {@code file}, then every line of it
     * (decoded as UTF-8, with carriage returns shown as {@code \r}) with its
     * 1-based line number and length.
     */
    public static void logRawFile(File file, String label) {
        try {
            LOGGER.info("==== [{}] RAW FILE @ {} ====", label, Instant.now());
            if (file == null || !file.exists()) {
                LOGGER.info("  (file does not exist: {})", file);
                LOGGER.info("==== end {} ====", label);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            CRC32 crc = new CRC32();
            crc.update(bytes);
            LOGGER.info("  path={}", file.getAbsolutePath());
            // Long.toHexString drops leading zeros, so the CRC may print with fewer than 8 digits.
            LOGGER.info("  size={} bytes, crc32={}", bytes.length, Long.toHexString(crc.getValue()));

            // Always decoded as UTF-8, even when the sanitizer chose windows-1252. Invalid bytes
            // show up as replacement characters instead of throwing.
            String text = new String(bytes, StandardCharsets.UTF_8);
            // A limit of -1 keeps trailing empty strings. So "a\nb\n" gives 3 lines with an empty
            // last one, and an empty file gives 1 line of length 0.
            String[] lines = text.split("\n", -1);
            LOGGER.info("  lines={}", lines.length);
            for (int i = 0; i < lines.length; i++) {
                // Showing \r makes CRLF endings visible. The logged len counts each shown \r as 2
                // characters, so "ab\r" logs len=4.
                String line = lines[i].replace("\r", "\\r");
                LOGGER.info("  [{}] len={} | {}", i + 1, line.length(), line);
            }
            LOGGER.info("==== end {} ====", label);
        } catch (Throwable t) {
            LOGGER.error("ConfigDiagnostics.logRawFile failed for label '{}'", label, t);
        }
    }

    /**
     * Logs the four parsed color and gradient arrays, with 0-based element
     * index and length (-1 for a null element).
     */
    public static void logInMemoryArrays(ModConfig cfg, String label) {
        try {
            LOGGER.info("==== [{}] IN-MEMORY ModConfig @ {} ====", label, Instant.now());
            if (cfg == null) {
                LOGGER.info("  (ModConfig.INSTANCE is null)");
                LOGGER.info("==== end {} ====", label);
                return;
            }
            logArray("customColors", cfg.colors.customColors);
            logArray("customGradients", cfg.colors.customGradients);
            logArray("namedColors", cfg.colors.namedColors);
            logArray("namedGradients", cfg.colors.namedGradients);
            LOGGER.info("==== end {} ====", label);
        } catch (Throwable t) {
            LOGGER.error("ConfigDiagnostics.logInMemoryArrays failed for label '{}'", label, t);
        }
    }

    private static void logArray(String name, String[] values) {
        if (values == null) {
            LOGGER.info("  {} = null", name);
            return;
        }
        LOGGER.info("  {} [{} entries]", name, values.length);
        for (int i = 0; i < values.length; i++) {
            String v = values[i];
            // -1 marks a null element, so it stays distinct from an empty string, which has len=0.
            int len = (v == null) ? -1 : v.length();
            LOGGER.info("    [{}] len={} | {}", i, len, v);
        }
    }
}
