package com.zalbenor.tankbattle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zalbenor.tankbattle.engine.BlockEngineInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas that records what a view draws on it, in order: each shape with the place it covers
 * and its paint's colour, each bitmap with its place, each text. Tests read a view's drawing
 * from it instead of from pixels, which need Robolectric's native graphics (none on Arm Linux).
 */
class RecordingCanvas extends Canvas {
	/** One thing drawn: where it lies, its colour, and the bitmap when it is one. */
	static class Drawn {
		final RectF place;
		final int colour;
		final Bitmap bitmap;
		/** A line's ends and half width (a line has no place). */
		float x1, y1, x2, y2, halfWidth = -1;

		Drawn(RectF place, int colour, Bitmap bitmap) {
			this.place = place;
			this.colour = colour;
			this.bitmap = bitmap;
		}

		boolean covers(float x, float y) {
			if (halfWidth < 0) return place.contains(x, y);
			float dx = x2 - x1, dy = y2 - y1;
			float t = Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy)));
			return Math.hypot(x - x1 - t * dx, y - y1 - t * dy) <= halfWidth;
		}
	}

	final List<Drawn> drawn = new ArrayList<>();
	final List<Rect> outlines = new ArrayList<>();
	final List<RectF> fills = new ArrayList<>();
	final List<String> texts = new ArrayList<>();

	RecordingCanvas(int width, int height) {
		super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/** What the view draws in one frame. */
	static RecordingCanvas of(android.view.View view) {
		RecordingCanvas canvas = new RecordingCanvas(view.getWidth(), view.getHeight());
		view.draw(canvas);
		return canvas;
	}

	/** Records what covers an area: a shape that is only outlined covers none. */
	private void add(RectF place, Paint paint, Bitmap bitmap) {
		if (paint != null && bitmap == null && paint.getStyle() == Paint.Style.STROKE) return;
		drawn.add(new Drawn(place, paint == null ? 0 : paint.getColor(), bitmap));
	}

	/** The topmost thing drawn over the point, or null. */
	Drawn at(float x, float y) {
		for (int i = drawn.size() - 1; i >= 0; i--)
			if (drawn.get(i).covers(x, y)) return drawn.get(i);
		return null;
	}

	/** The colour drawn over the point, or 0 where nothing is. */
	int colourAt(float x, float y) {
		Drawn d = at(x, y);
		return d == null ? 0 : d.colour;
	}

	/** Whether a bar is outlined just above the point. */
	boolean barOver(BlockEngineInterface.HitResult point) {
		for (Rect r : outlines) {
			if (Math.abs(r.centerX() - point.screenX) <= 1 && r.bottom < point.screenY && r.bottom > point.screenY - 40) return true;
		}
		return false;
	}

	@Override
	public void drawRect(Rect r, Paint paint) {
		outlines.add(new Rect(r));
		add(new RectF(r), paint, null);
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		fills.add(new RectF(left, top, right, bottom));
		add(new RectF(left, top, right, bottom), paint, null);
	}

	@Override
	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		add(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), paint, null);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		add(bounds, paint, null);
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		Drawn line = new Drawn(new RectF(), paint.getColor(), null);
		drawn.add(line);
		line.x1 = startX;
		line.y1 = startY;
		line.x2 = stopX;
		line.y2 = stopY;
		line.halfWidth = Math.max(1, paint.getStrokeWidth() / 2);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		add(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()), paint, bitmap);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		add(new RectF(dst), paint, bitmap);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
	}
}
