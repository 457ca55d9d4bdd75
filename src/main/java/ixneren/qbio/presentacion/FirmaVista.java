/*
 * Signature pad: touch events are added to one Path, which onDraw strokes in black, 4 px wide. The
 * editado flag records whether anything has been drawn since the last clear.
 */
package ixneren.qbio.presentacion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws what the finger traces. startNew() clears it; esEditado() says whether anything has been
 * drawn since.
 */
public class FirmaVista extends View {
	/**
	 * A single Path holds every stroke, so clearing it with reset clears the whole signature.
	 */
	private Path trazo = new Path();
	private Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean editado;

	public FirmaVista(Context context, AttributeSet attrs) {
		super(context, attrs);
		pincel.setColor(Color.BLACK);
		pincel.setStyle(Paint.Style.STROKE);
		pincel.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(trazo, pincel);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching down starts a new stroke with moveTo, so separate strokes are not joined. Move
		// and up events extend the current stroke with lineTo.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			trazo.moveTo(event.getX(), event.getY());
		else
			trazo.lineTo(event.getX(), event.getY());
		editado = true;
		invalidate();
		// Returning true claims the gesture, so the move and up events that follow the down keep
		// arriving here.
		return true;
	}

	public void startNew() {
		trazo.reset();
		// Resets the flag together with the path, so esEditado reports only what was drawn after
		// this call.
		editado = false;
		invalidate();
	}

	public boolean esEditado() {
		return editado;
	}
}
