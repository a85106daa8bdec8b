// Stand-in for UMP's internal settings provider, renamed.
package setup;

public class SettingsHolder {

    public SettingsHolder resolve() {
        return this;
    }
}
