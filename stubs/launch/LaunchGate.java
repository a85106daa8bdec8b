// Stands for androidx SplashScreen's KeepOnScreenCondition (renamed).
package launch;

public interface LaunchGate {
    boolean isLaunchReady();
}
