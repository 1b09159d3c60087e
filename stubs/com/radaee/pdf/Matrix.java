// Plain stand-in for the Radaee PDF SDK (a commercial renderer not served by any registry);
// parsing is handed on to Apache PDFBox.
package com.radaee.pdf;

/** Maps page coordinates to bitmap pixels: px = sx * x + dx, py = sy * y + dy. */
public class Matrix {
    final float sx;
    final float sy;
    final float dx;
    final float dy;

    public Matrix(float sx, float sy, float dx, float dy) {
        this.sx = sx;
        this.sy = sy;
        this.dx = dx;
        this.dy = dy;
    }

    public void Destroy() {
    }
}
