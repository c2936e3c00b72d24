/*
 * Stand-in for the Baidu map SDK (a map renderer and route server, not rebuilt): a plain View: it
 * draws the overlays around the status target (a normal map on a plain ground), while resumed.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		setWillNotDraw(false);
		invalidate();
	}

	public void onPause() {
		setWillNotDraw(true);
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (map.mapType == BaiduMap.MAP_TYPE_NORMAL) {
			// Only a plain ground is drawn, with no map tiles, unlike the Baidu SDK's map.
			canvas.drawColor(0xFFF2EFE9);
		}
		if (map.status == null || map.status.target == null) {
			return;
		}
		for (OverlayOptions o : map.overlays) {
			if (o instanceof PolylineOptions) {
				PolylineOptions line = (PolylineOptions) o;
				paint.setColor(line.color);
				paint.setStrokeWidth(8);
				for (int i = 1; i < line.points.size(); i++) {
					canvas.drawLine(x(line.points.get(i - 1)), y(line.points.get(i - 1)), x(line.points.get(i)), y(line.points.get(i)), paint);
				}
			} else if (o instanceof MarkerOptions) {
				MarkerOptions marker = (MarkerOptions) o;
				canvas.drawBitmap(marker.icon.bitmap, x(marker.position) - marker.icon.bitmap.getWidth() / 2f,
						y(marker.position) - marker.icon.bitmap.getHeight(), null);
			} else if (o instanceof TextOptions) {
				TextOptions text = (TextOptions) o;
				paint.setTextSize(text.fontSize);
				float width = paint.measureText(text.text);
				paint.setColor(text.bgColor);
				canvas.drawRect(x(text.position) - width / 2, y(text.position), x(text.position) + width / 2, y(text.position) + text.fontSize, paint);
				paint.setColor(text.fontColor);
				canvas.drawText(text.text, x(text.position) - width / 2, y(text.position) + text.fontSize * 0.85f, paint);
			}
		}
	}

	/** Pixels per degree at the status zoom. */
	private double scale() {
		// Degrees map linearly to pixels on both axes, with no Mercator stretch toward the poles
		// as on Baidu's map.
		return 256 * Math.pow(2, map.status.zoom) / 360;
	}

	private float x(LatLng p) {
		return (float) (getWidth() / 2 + (p.longitude - map.status.target.longitude) * scale());
	}

	private float y(LatLng p) {
		return (float) (getHeight() / 2 - (p.latitude - map.status.target.latitude) * scale());
	}
}
