package com.draderen.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One half of the flip OriginalLoginActivity plays between two stages: a turn of the view about
 * its vertical axis through (centerX, centerY). Modes 1 and 3 turn the old stage away (0 to 90
 * and 0 to -90 degrees), modes 0 and 2 turn the new one in (-90 to 0 and 90 to 0); 1 then 0 flip
 * forward, 3 then 2 flip back.
 */
public class RotateAnimation extends Animation {

	private static final long HALF_TURN_DURATION = 200;

	private final float centerX;
	private final float centerY;
	private final float fromDegrees;
	private final float toDegrees;
	private Camera camera;

	public RotateAnimation(float centerX, float centerY, int mode) {
		this.centerX = centerX;
		this.centerY = centerY;
		switch (mode) {
		case 0:
			fromDegrees = -90;
			toDegrees = 0;
			break;
		case 1:
			fromDegrees = 0;
			toDegrees = 90;
			break;
		case 2:
			fromDegrees = 90;
			toDegrees = 0;
			break;
		default:
			fromDegrees = 0;
			toDegrees = -90;
			break;
		}
		setDuration(HALF_TURN_DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
