/*
 * Holds one Config, which the provider classes read through holder.config.
 */
package app.core;

import config.Config;

public final class ConfigHolder {
    public final Config config;

    public ConfigHolder(Config config) {
        this.config = config;
    }
}
