/*
 * Draws a white sine wave whose height follows the level read from AudioRecorder.recorder. Each
 * onDraw advances the phase, reads a new amplitude, fills waveValues with one sample per
 * pointSpacing pixels, strokes the samples as quadratic curves and calls invalidate, so the view
 * redraws itself every frame. Sizes come from the display metrics, not from the view's own bounds.
 */
package com.dorvevik.mind.widget.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorvevik.mind.util.AudioRecorder;

public class SoundWave extends View {

	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	private float screenWidth = displayMetrics.widthPixels;
	private float screenHeight = displayMetrics.heightPixels;

	float pointSpacing = 1f;
	float phase = 0;
	final float minAmplitude = 5;
	final float maxAmplitude = 140;
	float amplitude = minAmplitude;
	float amplitudeDecay = 0.01f;
	/**
	 * One wave period is two thirds of the screen width, so 1.5 cycles fit across it; e.g. width
	 * 1080 gives period 720 and angularStep 2π/720, about 0.0087 radians per sample.
	 */
	float wavePeriod = (screenWidth) / 1.5f;
	float angularStep = 2 * (float) Math.PI / wavePeriod * pointSpacing;
	/**
	 * One sample per pointSpacing pixels, so 1080 samples for a 1080-pixel-wide screen.
	 */
	float[] waveValues = new float[(int) (screenWidth / pointSpacing)];

	private Path wavePath;
	private Paint wavePaint;

	private Path backgroundPath;
	private Paint backgroundPaint;

	Context context;
	float lastAmplitude = 0;

	public SoundWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		wavePath = new Path();
		wavePaint = new Paint();
		wavePaint.setAntiAlias(true);
		wavePaint.setColor(Color.WHITE);
		wavePaint.setStyle(Paint.Style.STROKE);
		wavePaint.setStrokeJoin(Paint.Join.ROUND);
		wavePaint.setStrokeWidth(3);
		wavePath.moveTo(0, screenHeight / 2);

		backgroundPath = new Path();
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
		backgroundPaint.setStrokeWidth(3);
		backgroundPath.moveTo(0, screenHeight / 2);

	}

	void updateWave() {
		// Moving the start phase by 0.2 radians per frame makes the wave scroll.
		phase += 0.2;
		float tmp = phase;
		getAmplitudeValue();
		for (int i = 0, len = waveValues.length; i < len; i++) {
			waveValues[i] = (float) Math.sin(tmp) * amplitude;
			tmp += angularStep;
		}
	}

	void drawWave(Canvas canvas) {
		float bottom = screenHeight / 2;

		// The baseline is bottom / 2, a quarter of the screen height.
		wavePath.moveTo(0, bottom / 2 + waveValues[0]);

		// Each step uses sample i as the control point and i + 1 as the end point; stopping below
		// length - 1 keeps i + 1 inside the array.
		for (int i = 1, len = waveValues.length - 1; i < len; i += 2) {
			wavePath.quadTo(i * pointSpacing, bottom / 2 + waveValues[i], (i + 1) * pointSpacing,
					bottom / 2 + waveValues[i + 1]);
		}

		canvas.drawPath(wavePath, wavePaint);
		// Cleared so the next frame does not redraw the old curves.
		wavePath.reset();
	}

	void getAmplitudeValue() {
		lastAmplitude = AudioRecorder.recorder.getMaxAmplitude();
		amplitudeDecay = 0.001f;
		// Without a new reading the wave shrinks by 0.001 per frame, never below minAmplitude.
		if (amplitude - amplitudeDecay >= minAmplitude)
			amplitude -= amplitudeDecay;
		if (lastAmplitude != 0) {
			// Maps a reading linearly from 5 upward and caps it at 140; e.g. 17500 gives 5 + 0.5 *
			// 140 = 75, and any reading of 33750 or more gives 140.
			float tempAmplitud = minAmplitude + (lastAmplitude / 35000) * maxAmplitude;
			if (tempAmplitud > maxAmplitude) {
				amplitude = maxAmplitude;
			} else {
				amplitude = tempAmplitud;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateWave();
		drawWave(canvas);
		// Requests the next frame at once, so drawing runs continuously while the view is shown.
		invalidate();
	}

}
