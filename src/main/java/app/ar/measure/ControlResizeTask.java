/*
 * Runnable holding the width and height from a size change, later passed to
 * ControlView.layoutControls to reposition its buttons.
 */
package app.ar.measure;

class ControlResizeTask implements Runnable {

    final int w;
    final int h;
    final ControlView target;
     ControlResizeTask(ControlView controlView, int w, int h) {
        this.target=controlView;
        this.w=w;
        this.h=h;
    }
    @Override
    public void run() {
       target.layoutControls(w, h);
    }
}
