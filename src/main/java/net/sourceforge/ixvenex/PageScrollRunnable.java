/*
 * Runs after the page scroll has settled. On page 2 it pauses the camera preview. On any other
 * page it resumes the preview, but only if the controller reports it as paused.
 */
package net.sourceforge.ixvenex;

final class PageScrollRunnable implements Runnable
{
	final PageChangeListener	owner;
	final int					position;

	PageScrollRunnable(PageChangeListener owner, int position)
	{
		super();

		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void run()
	{
		if (position == 2)
			owner.activity.cameraController.pausePreview();
		else if (owner.activity.cameraController.previewPaused)
			owner.activity.cameraController.resumePreview();
	}
}
