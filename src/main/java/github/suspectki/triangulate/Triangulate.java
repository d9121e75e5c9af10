package github.suspectki.triangulate;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point; it only logs a line at startup and all triangulation logic runs on the
 * client side.
 */
public class Triangulate implements ModInitializer {
    public static final String MOD_ID = "triangulate";

    // This logger is used to write text to the console and the log file.
    // The mod id is used as the logger's name so it's clear which mod wrote info, warnings, and errors.
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Hello Fabric world!");
    }
}
