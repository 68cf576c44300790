/*
 * Injects static callbacks at the head and return of ConfigIO's read and write, and each one first
 * checks the holder, so other mods' configs pass through with no extra work. The raw file is
 * logged on the disk-facing side of each call, before reading and after writing. The parsed arrays
 * are logged on the memory-facing side, after reading and before writing.
 */
package net.miterix.chromatic_codes.mixin;

import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.io.ConfigIO;

import net.miterix.chromatic_codes.config.ConfigFileSanitizer;
import net.miterix.chromatic_codes.config.ModConfig;
import net.miterix.chromatic_codes.diagnostics.ConfigDiagnostics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@code ConfigIO.readConfig/writeConfig} for this mod's config. Before each
 * read the config file's leading tabs are normalized. When
 * {@link ModConfig#compatibility}{@code .verboseConfigDiagnostics} is {@code true},
 * the raw file and the in-memory arrays are also logged around each read and write.
 */
@Mixin(value = ConfigIO.class, remap = false)
public class MixinConfigIODiagnostics {
	@Inject(method = "readConfig", at = @At("HEAD"), remap = false)
	private static void phoenix$beforeRead(ConfigHolder<?> holder, CallbackInfo ci) {
		if (!phoenix$isOurs(holder)) return;
		// Normalizing runs before the verbose check and before the file is parsed, so every read
		// of this config sees the fixed text whatever the logging setting.
		ConfigFileSanitizer.normalizeLeadingTabs(ConfigIO.getConfigFile(holder));
		if (!phoenix$verbose(holder)) return;
		ConfigDiagnostics.logRawFile(ConfigIO.getConfigFile(holder), "BEFORE readConfig");
	}

	@Inject(method = "readConfig", at = @At("RETURN"), remap = false)
	private static void phoenix$afterRead(ConfigHolder<?> holder, CallbackInfo ci) {
		// The id check must come first: phoenix$verbose calls getConfigInstance without checking
		// the holder for null.
		if (!phoenix$isOurs(holder) || !phoenix$verbose(holder)) return;
		// The cast holds because phoenix$verbose has just confirmed that the instance is a
		// ModConfig.
		ConfigDiagnostics.logInMemoryArrays((ModConfig) holder.getConfigInstance(), "AFTER readConfig");
	}

	@Inject(method = "writeConfig", at = @At("HEAD"), remap = false)
	private static void phoenix$beforeWrite(ConfigHolder<?> holder, CallbackInfo ci) {
		if (!phoenix$isOurs(holder) || !phoenix$verbose(holder)) return;
		ConfigDiagnostics.logInMemoryArrays((ModConfig) holder.getConfigInstance(), "BEFORE writeConfig");
	}

	@Inject(method = "writeConfig", at = @At("RETURN"), remap = false)
	private static void phoenix$afterWrite(ConfigHolder<?> holder, CallbackInfo ci) {
		if (!phoenix$isOurs(holder) || !phoenix$verbose(holder)) return;
		ConfigDiagnostics.logRawFile(ConfigIO.getConfigFile(holder), "AFTER writeConfig");
	}

	private static boolean phoenix$isOurs(ConfigHolder<?> holder) {
		// Putting the literal first in equals also makes a null config id count as not ours.
		return holder != null && "phoenix_chromatic_codes".equals(holder.getConfigId());
	}

	private static boolean phoenix$verbose(ConfigHolder<?> holder) {
		Object instance = holder.getConfigInstance();
		// The pattern match is false for a null instance or any other type, so the flag is read
		// only from a real ModConfig.
		return instance instanceof ModConfig cfg && cfg.compatibility.verboseConfigDiagnostics;
	}
}
