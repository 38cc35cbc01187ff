/*
 * Holds the width and height captured in onSizeChanged and passes them to the plan view's
 * updateScale when the posted task runs.
 */
package app.ui.dialog;

class ScaleUpdateTask implements Runnable {
	final PlanView owner;
	final int width, height;
	
	ScaleUpdateTask(PlanView owner, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		owner.updateScale(width, height);
	}	
}
