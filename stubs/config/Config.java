// Stand-in for the voice SDK's configuration object.
package config;

public class Config {
}
