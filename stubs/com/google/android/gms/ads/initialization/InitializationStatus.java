// Stands for AdMob's InitializationStatus; the game's listeners don't read it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
