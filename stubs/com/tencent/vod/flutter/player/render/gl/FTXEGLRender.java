// Stand-in for the Tencent VOD plugin class FTXEGLRender: only the members this app calls.
package com.tencent.vod.flutter.player.render.gl;

public class FTXEGLRender {
    public static void a(FTXEGLRender render) {
    }
}
