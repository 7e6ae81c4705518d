/*
 * Stand-in for the cocos2d-x engine's GL view (not the real library). The real one is driven by the
 * engine's native renderer; there is no native game here, so this is a plain GLSurfaceView without
 * a renderer: nothing is drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
