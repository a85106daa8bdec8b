// Stands for WebRTC's SurfaceViewRenderer (R8-renamed): l and m_3 are the rotated frame width and height; f() sizes the surface to them.
package livekit.org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class r1_2 extends SurfaceView {
    public int l;
    public int m_3;

    public r1_2(Context context) {
        super(context);
    }

    public void f() {
        if (l != 0 && m_3 != 0) {
            getHolder().setFixedSize(l, m_3);
        } else {
            getHolder().setSizeFromLayout();
        }
        requestLayout();
    }
}
