/*
 * Arrow button whose triangle is filled with a chosen colour, light grey when disabled, and
 * outlined in grey. The status integer picks the direction in both the constructor and setStatus:
 * 1 points east and any other value points south.
 */
package eltarel.gui.docpanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * 指定色の矢印を描くボタンです。
 * status 1 = 折りたたみ（右向き）, 0 = 展開（下向き）
 */
public class JXEColorArrowButton extends BasicArrowButton {
	private static final long serialVersionUID = 1L;

	private Color color;
	private int status;

	public JXEColorArrowButton(Color color, int status) {
		super(status == 1 ? EAST : SOUTH);
		this.color = color;
		setStatus(status);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		setDirection(status == 1 ? EAST : SOUTH);
	}

	public void setColor(Color color) {
		this.color = color;
		// Repaints so a colour change shows without waiting for another event.
		repaint();
	}

	// 矢印を指定色で描く
	public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled) {
		// Worked example: size 4 at (0,0) gives centre (2,2) and half 4, so the east arrow has
		// points (0,-2), (0,6) and (6,2). The max keeps a tiny size from collapsing the triangle.
		int half = Math.max(size, 2);
		int cx = x + size / 2;
		int cy = y + size / 2;
		Polygon triangle = new Polygon();
		if (direction == EAST) {
			triangle.addPoint(cx - half / 2, cy - half);
			triangle.addPoint(cx - half / 2, cy + half);
			triangle.addPoint(cx + half, cy);
		} else {
			triangle.addPoint(cx - half, cy - half / 2);
			triangle.addPoint(cx + half, cy - half / 2);
			triangle.addPoint(cx, cy + half);
		}
		// The previous graphics colour is restored so that painting after this call is unaffected.
		Color oldColor = g.getColor();
		g.setColor(isEnabled ? color : Color.LIGHT_GRAY);
		g.fillPolygon(triangle);
		g.setColor(Color.GRAY);
		g.drawPolygon(triangle);
		g.setColor(oldColor);
	}
}
