/*
 * Stand-in for the cocos2d-x engine's activity (not the real library). The real one loads the native
 * game, runs its renderer and forwards input to it; this one only shows the view from onCreateView().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	/** The engine view shown as the content; subclasses configure their own. */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
