/*
 * Paints a themed panel background whose look comes from a variant chosen from the remote theme or
 * the local theme flags, a five-color palette picked by kind, and the pressed and selected states.
 * draw resolves the variant and radius, fills the body with a gradient, adds a sheen for some
 * variants, strokes the outer and optional inner borders, then layers variant highlights, corner
 * brackets and a kind-1 side bar. Every outline goes through shape, so the steel variant is
 * chamfered throughout. The remote theme is queried again on each draw, and the alpha set on the
 * drawable is applied to each paint at draw time.
 */
package com.mivovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public final class RoyalBlockDrawable extends Drawable {
    /**
     * Everything but alpha and the color filter is fixed at construction; black and desert are
     * read from WarTheme once here, while war and kind only steer lookups made during draw.
     */
    private final Context context; private final boolean war, black, desert; private final int kind; private final boolean pressed, selected;
    /**
     * fill paints the body; stroke is shared by the outer and inner borders, highlight lines and
     * corner brackets, with its width, color and alpha reset before each use.
     */
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG); private int alpha = 255;
    /**
     * The stroke paint is switched to STROKE style once here, since draw only changes its width,
     * color and alpha.
     */
    public RoyalBlockDrawable(Context c, boolean war, int kind, boolean pressed, boolean selected) { context = c; this.war = war; black = WarTheme.isBlack(c); desert = WarTheme.isDesert(c); this.kind = kind; this.pressed = pressed; this.selected = selected; stroke.setStyle(Paint.Style.STROKE); }
    /**
     * Wraps a JSONObject so a null one behaves as empty; has lets callers tell an absent key from
     * one set to false.
     */
    public static final class JSONObjectSafe { private final org.json.JSONObject o; public JSONObjectSafe(org.json.JSONObject o){this.o=o==null?new org.json.JSONObject():o;} public boolean bool(String key,boolean fallback){return o.optBoolean(key,fallback);} public boolean has(String key){return o.has(key);} }
    /**
     * An explicit blockVariant from the remote theme wins after trimming and lower-casing, so "
     * Steel " becomes steel; an unknown or missing value falls back to desert, then steel when
     * black, then classic when war is false, else ornate when bronze or war otherwise.
     */
    private String variant() { String v=WarTheme.remote(context).optString("blockVariant","").trim().toLowerCase(Locale.ROOT); if("ornate".equals(v)||"steel".equals(v)||"desert".equals(v)||"war".equals(v)||"classic".equals(v)) return v; if(desert) return "desert"; if(black) return "steel"; return !war?"classic":(WarTheme.isBronze(context)?"ornate":"war"); }
    /**
     * Fallback corner radius in dp passed to WarTheme.radius: steel 4, war 8, classic 14, desert
     * 20, and ornate 16.
     */
    private float defaultRadius(String v) { return "steel".equals(v)?4:"war".equals(v)?8:"desert".equals(v)?20:"classic".equals(v)?14:16; }
    /**
     * A remote blockInnerBorder key decides outright; without it the inner border is drawn for
     * every variant except steel and classic.
     */
    private boolean innerBorder(String v) { JSONObjectSafe r=new JSONObjectSafe(WarTheme.remote(context)); return r.has("blockInnerBorder")?r.bool("blockInnerBorder",true):!"steel".equals(v)&&!"classic".equals(v); }
    /**
     * Corner brackets follow blockCornerDecorations when that key is present, otherwise only
     * ornate gets them.
     */
    private boolean cornerDecorations(String v) { JSONObjectSafe r=new JSONObjectSafe(WarTheme.remote(context)); return r.has("blockCornerDecorations")?r.bool("blockCornerDecorations",false):"ornate".equals(v); }
    /**
     * Returns fillA, fillB, edge, ornament and innerAccent in that order, which draw unpacks by
     * index. A non-empty remote theme takes priority and builds the colors from its panel,
     * panelAlt, border and accent values, with kind 2 using the danger color as fillA. Otherwise
     * desert, black and war each have fixed tables per kind, and the last table covers the plain
     * theme; kinds outside 1 to 5 use each branch's final entry.
     */
    private int[] palette() { if(WarTheme.remote(context).length()>0) { int fillA=WarTheme.remoteColor(context,"panel",0xFF302018),fillB=WarTheme.remoteColor(context,"panelAlt",0xFF493224),edge=WarTheme.border(context),ornament=WarTheme.accent(context); if(kind==2) return new int[]{WarTheme.danger(context),fillB,edge,ornament,ornament}; if(kind==1) return new int[]{fillA,fillB,ornament,edge,ornament}; if(kind==3) return new int[]{fillA,fillB,ornament,edge,ornament}; if(kind==4) return new int[]{fillA,fillB,edge,ornament,ornament}; if(kind==5) return new int[]{fillA,fillB,edge,ornament,ornament}; return new int[]{fillA,fillB,edge,ornament,ornament}; } if(desert) { if(kind==2) return new int[]{0xF5482519,0xF56D3822,0xFF9E6739,0xFFD0A25F,0xFFF0CB7E}; if(kind==1) return new int[]{0xF56E482C,0xF58D5D36,0xFFD8AA68,0xFFC79258,0xFFF6DCA8}; if(kind==3) return new int[]{0xF5684329,0xF58A5934,0xFFD8AA68,0xFFC79258,0xFFF6DCA8}; if(kind==4) return new int[]{0xF55B3A24,0xF5784E2F,0xFFAA7445,0xFFD0A25F,0xFFF0CB7E}; if(kind==5) return new int[]{0xF5583823,0xF57B5030,0xFFAC7647,0xFFD0A25F,0xFFF0CB7E}; return new int[]{0xF55A3924,0xF57D5030,0xFFAA7445,0xFFC99559,0xFFF0CB7E}; } if(black) { if(kind==2) return new int[]{0xFF0D0809,0xFF2A1114,0xFF75473C,0xFFC49B55,0xFFE0BE73}; if(kind==1) return new int[]{0xFF090B0E,0xFF20262D,0xFFD0A756,0xFF7F6B40,0xFFF0D69A}; if(kind==3) return new int[]{0xFF07090C,0xFF20262D,0xFFD1AA59,0xFF7C6A40,0xFFF2DCA6}; if(kind==4) return new int[]{0xFF080A0D,0xFF171C22,0xFF59636E,0xFF8A733F,0xFFD5B56A}; if(kind==5) return new int[]{0xFF080A0D,0xFF191F26,0xFF606B77,0xFF8A733F,0xFFD5B56A}; return new int[]{0xFF07090C,0xFF171D23,0xFF545E69,0xFF7A673D,0xFFD4B161}; } if(war) { if(kind==2) return new int[]{0xFF24110E,0xFF381915,0xFF8D5525,0xFFC99238,0xFFE0B45B}; if(kind==1) return new int[]{0xFF2B1B0E,0xFF493119,0xFFD3A044,0xFFC7963C,0xFFE0B45B}; if(kind==3) return new int[]{0xFF291A0E,0xFF4A3018,0xFFC28B35,0xFFE0B45B,0xFFF3D891}; if(kind==4) return new int[]{0xFF291A0E,0xFF3F2B18,0xFF805523,0xFFC7963C,0xFFE0B45B}; if(kind==5) return new int[]{0xFF291A0E,0xFF3B2817,0xFF805523,0xFFC7963C,0xFFE0B45B}; return new int[]{0xFF291A0E,0xFF3B2817,0xFF805523,0xFFC7963C,0xFFE0B45B}; } if(kind==2) return new int[]{0xFF160E16,0xFF2B1720,0xFF8D5525,0xFFC99A43,0xFFFFD36B}; if(kind==1) return new int[]{0xFF0B1D2C,0xFF173A52,0xFFFFC857,0xFFC99A43,0xFFFFD36B}; if(kind==3) return new int[]{0xFF091824,0xFF1B405B,0xFFC99A43,0xFFFFC857,0xFFFFE39A}; if(kind==4) return new int[]{0xFF0A1723,0xFF17344C,0xFF6E849B,0xFFC99A43,0xFFFFD36B}; if(kind==5) return new int[]{0xFF091824,0xFF16354D,0xFF7897AE,0xFFC99A43,0xFFFFD36B}; return new int[]{0xFF091824,0xFF17344C,0xFF6E849B,0xFFC99A43,0xFFFFD36B}; }
    /**
     * Bounds of 1 px or less are skipped. The rect is inset 1.5 dp per side so strokes stay inside
     * the bounds; at density 2 a 200x80 bound becomes 194x74. Pressed darkens both fills, and
     * selected swaps the edge to innerAccent and brightens the ornament by 10%. Classic fades
     * vertically from fillB to fillA, desert runs diagonally from a lightened fillB to fillA, and
     * others use a fillA-fillB-fillA vertical band. The shader is cleared after filling because
     * the paint is reused. Other variants then get a horizontal overlay that shades both sides and
     * leaves the middle clear, stronger for steel.
     */
    @Override public void draw(Canvas canvas) { Rect b=getBounds(); if(b.width()<=1||b.height()<=1)return; float density=context.getResources().getDisplayMetrics().density,inset=1.5f*density,radius; String v=variant(); radius=WarTheme.radius(context,defaultRadius(v))*density; RectF r=new RectF(b.left+inset,b.top+inset,b.right-inset,b.bottom-inset); int[] colors=palette()
    ; int fillA=colors[0],fillB=colors[1],edge=colors[2],ornament=colors[3],innerAccent=colors[4]; if(pressed){fillA=dark(fillA,.83f);fillB=dark(fillB,.84f);} if(selected){edge=innerAccent;ornament=light(ornament,1.10f);} fill.setAlpha(alpha); fill.setStyle(Paint.Style.FILL); if("classic".equals(v)) fill.setShader(new LinearGradient(0,r.top,0,r.bottom,new int[]{fillB,fillA},null,Shader.TileMode.CLAMP)); else if("desert".equals(v)) fill.setShader(new LinearGradient(r.left,r.top,r.right,r.bottom,new int[]{light(fillB,1.05f),fillB,fillA},new float[]{0f,.56f,1f},Shader.TileMode.CLAMP)); else fill.setShader(new LinearGradient(0,r.top,0,r.bottom,new int[]{fillA,fillB,fillA},new float[]{0,.48f,1},Shader.TileMode.CLAMP)); shape(canvas,fill,r,radius,v); fill.setShader(null); if(!"classic".equals(v)&&!"desert".equals(v)) { Paint sheen=new Paint(Paint.ANTI_ALIAS_FLAG); sheen.setAlpha(alpha); sheen.setShader(new LinearGradient(r.left,0,r.right,0,new int[]{"steel".equals(v)?0x52100000:0x38100000,0x00100000,"steel".equals(v)?0x52100000:0x38100000},new float[]{0,.5f,1},Shader.TileMode.CLAMP)); shape(canvas,sheen,r,radius,v); }
        // The outer border is the remote border width in dp, times 1.2 when selected; width 2 at
        // density 3 gives 6 px, or 7.2 px selected.
        stroke.setStrokeWidth(RemoteStyleLayout.borderWidth(context)*(selected?1.2f:1f)*density); stroke.setColor(edge); stroke.setAlpha(alpha); shape(canvas,stroke,r,radius,v);
        // The inner border sits 4 dp in, 5 dp for desert, at 82% alpha, and its radius shrinks by
        // the same inset but never below 2 px; a 16 px radius with an 8 px inset gives 8 px.
        if(innerBorder(v)) { float second=("desert".equals(v)?5f:4f)*density; RectF r2=new RectF(r.left+second,r.top+second,r.right-second,r.bottom-second); stroke.setStrokeWidth(RemoteStyleLayout.innerBorderWidth(context)*density); stroke.setColor(ornament); stroke.setAlpha((int)(alpha*.82f)); shape(canvas,stroke,r2,Math.max(2f,radius-second),v); }
        // War gets a short vertical bar near the right edge; steel, classic and ornate get a thin
        // line under the top edge with their own insets and alpha, ornate brighter when selected;
        // desert gets neither.
        if("war".equals(v)) { Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); p.setColor(innerAccent); p.setAlpha((int)(alpha*.78f)); canvas.drawRoundRect(new RectF(r.right-4.2f*density,r.top+9*density,r.right-2*density,r.bottom-9*density),2*density,2*density,p); } else if("steel".equals(v)) { stroke.setStrokeWidth(density); stroke.setColor(innerAccent); stroke.setAlpha((int)(alpha*.4f)); canvas.drawLine(r.left+12*density,r.top+3*density,r.right-12*density,r.top+3*density,stroke); } else if("classic".equals(v)) { stroke.setStrokeWidth(density); stroke.setColor(innerAccent); stroke.setAlpha((int)(alpha*.32f)); canvas.drawLine(r.left+18*density,r.top+2.5f*density,r.right-18*density,r.top+2.5f*density,stroke); } else if("ornate".equals(v)) { stroke.setStrokeWidth(1.15f*density); stroke.setColor(innerAccent); stroke.setAlpha((int)(alpha*(selected?.88f:.54f))); canvas.drawLine(r.left+18*density,r.top+3*density,r.right-18*density,r.top+3*density,stroke); }
        // Kind 1 adds a right-hand bar in the remote accent when a remote theme exists, otherwise
        // in a fixed gold chosen by desert, war or neither; being drawn last, it sits above the
        // borders.
        if(cornerDecorations(v)) drawCorners(canvas,r,edge,ornament,density); if(kind==1){Paint p=new Paint(Paint.ANTI_ALIAS_FLAG); p.setColor(WarTheme.remote(context).length()>0?WarTheme.accent(context):(desert?0xFFE6BC64:(war?0xFFD3A044:0xFFFFC857))); p.setAlpha(alpha); canvas.drawRoundRect(new RectF(r.right-4.5f*density,r.top+12*density,r.right-2.2f*density,r.bottom-12*density),2*density,2*density,p);} }
    /**
     * Draws an L-shaped bracket with 10 dp arms 7 dp inside each corner in the edge color, then a
     * small accent diamond on each bracket's corner point. The square cap set here stays on the
     * shared stroke paint afterwards.
     */
    private void drawCorners(Canvas c, RectF r, int edge, int accent, float density) { float o=7*density,len=10*density; stroke.setStyle(Paint.Style.STROKE); stroke.setStrokeCap(Paint.Cap.SQUARE); stroke.setStrokeWidth(1.15f*density); stroke.setColor(edge); stroke.setAlpha((int)(alpha*.92f)); Path p=new Path(); p.moveTo(r.left+o,r.top+o+len); p.lineTo(r.left+o,r.top+o); p.lineTo(r.left+o+len,r.top+o); p.moveTo(r.right-o-len,r.top+o); p.lineTo(r.right-o,r.top+o); p.lineTo(r.right-o,r.top+o+len); p.moveTo(r.left+o,r.bottom-o-len); p.lineTo(r.left+o,r.bottom-o); p.lineTo(r.left+o+len,r.bottom-o); p.moveTo(r.right-o-len,r.bottom-o); p.lineTo(r.right-o,r.bottom-o); p.lineTo(r.right-o,r.bottom-o-len); c.drawPath(p,stroke); Paint dot=new Paint(Paint.ANTI_ALIAS_FLAG); dot.setColor(accent); dot.setAlpha((int)(alpha*.72f)); float d=2.2f*density; dia(c,r.left+o,r.top+o,d,dot); dia(c,r.right-o,r.top+o,d,dot); dia(c,r.left+o,r.bottom-o,d,dot); dia(c,r.right-o,r.bottom-o,d,dot); }
    /**
     * Diamond with half-diagonal d centred on x, y, built from four points and closed.
     */
    private static void dia(Canvas c, float x, float y, float d, Paint p) { Path pp=new Path(); pp.moveTo(x,y-d); pp.lineTo(x+d,y); pp.lineTo(x,y+d); pp.lineTo(x-d,y); pp.close(); c.drawPath(pp,p); }
    /**
     * Every fill and stroke passes through here, so steel gets chamfered corners throughout; the
     * cut is 12 dp capped at 16% of the shorter side, so a 100x40 px rect at density 2 gets
     * min(24, 6.4) = 6.4 px.
     */
    private void shape(Canvas c, Paint p, RectF r, float radius, String v) { if("steel".equals(v)) c.drawPath(chamfer(r,Math.min(12*context.getResources().getDisplayMetrics().density,Math.min(r.width(),r.height())*.16f)),p); else c.drawRoundRect(r,radius,radius,p); }
    /**
     * Octagon that cuts each corner of r by cut along both edges, starting after the top-left cut
     * and going clockwise.
     */
    private Path chamfer(RectF r, float cut) { Path p=new Path(); p.moveTo(r.left+cut,r.top); p.lineTo(r.right-cut,r.top); p.lineTo(r.right,r.top+cut); p.lineTo(r.right,r.bottom-cut); p.lineTo(r.right-cut,r.bottom); p.lineTo(r.left+cut,r.bottom); p.lineTo(r.left,r.bottom-cut); p.lineTo(r.left,r.top+cut); p.close(); return p; }
    /**
     * Scales each RGB channel by f; Color.rgb makes the result fully opaque, dropping the input's
     * alpha.
     */
    private static int dark(int c, float f) { return Color.rgb((int)(Color.red(c)*f),(int)(Color.green(c)*f),(int)(Color.blue(c)*f)); }
    /**
     * Like dark but clamps each channel at 255, so 240 * 1.10 = 264 becomes 255.
     */
    private static int light(int c, float f) { return Color.rgb(Math.min(255,(int)(Color.red(c)*f)),Math.min(255,(int)(Color.green(c)*f)),Math.min(255,(int)(Color.blue(c)*f))); }
    /**
     * setAlpha only stores the value for draw to apply to each paint, then requests a redraw; the
     * color filter goes to the two shared paints. getOpacity reports TRANSLUCENT since the fills
     * and alpha may not be opaque.
     */
    @Override public void setAlpha(int aa) { alpha=aa; invalidateSelf(); } @Override public void setColorFilter(ColorFilter cf) { fill.setColorFilter(cf); stroke.setColorFilter(cf); invalidateSelf(); } @Override public int getOpacity(){ return PixelFormat.TRANSLUCENT; }
}
