// Stand-in for AdMob's ad web view render options, renamed.
package render;

public class RenderOptions {
}
