/*
 * TimerTask that appends one SubRip cue per run to a subtitle file beside the video being
 * recorded, holding the date, time and location or direction text of that moment. A run writes
 * nothing when not recording, when paused or when there is no text, and the file is opened on the
 * first cue that has text. run and cancel share the writer and the cancelled flag under the task's
 * monitor.
 */
package net.sourceforge.ixvenex;

import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import net.sourceforge.ixvenex.helper.MediaUtils;

final class SrtSubtitleTask extends TimerTask {
	/**
	 * Cuts at the last dot: "clip.mp4" becomes "clip.srt", and a name with no dot just gets
	 * ".srt" appended.
	 */
	private static String toSrtName(String name) {
		String baseName;
		int i = name.lastIndexOf('.');
		if (i != -1)
			baseName = name.substring(0, i);
		else
			baseName = name;
		return baseName + ".srt";
	}

	/**
	 * SubRip cue number, starting at 1 and advanced only after a cue has been written.
	 */
	private int sequence = 1;
	final CameraSession session;
	final String titleFormat;
	final String textFormat;
	final boolean useLocation;
	final boolean showSpeed;
	final String template;
	/**
	 * 0 writes next to session.videoFile by path; any other value creates the file through
	 * storageUtils and the content resolver.
	 */
	final int storageMode;
	OutputStreamWriter writer;
	private boolean cancelled;

	SrtSubtitleTask(CameraSession session,
	                String titleFormat,
	                String textFormat,
	                boolean useLocation,
	                boolean showSpeed,
	                String template,
	                int storageMode) {
		super();
		this.session = session;
		this.titleFormat = titleFormat;
		this.textFormat = textFormat;
		this.useLocation = useLocation;
		this.showSpeed = showSpeed;
		this.template = template;
		this.storageMode = storageMode;
	}

	/**
	 * Closes under the same lock run writes under, so a cue being written is finished before the
	 * file closes and no later run opens it again. Close failures are only logged.
	 */
	public final boolean cancel() {
		synchronized (this) {
			cancelled = true;
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				writer = null;
			}
		}
		return super.cancel();
	}

	public final void run() {
		long timecode = session.mainActivity.cameraController.getVideoTime();
		if (!session.mainActivity.cameraController.isVideoRecording() || session.mainActivity.cameraController.isVideoRecordingPaused())
			return;
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		// Subtracting the milliseconds aligns each cue to the wall-clock
		// second: timecode 12345 with msec 345 gives a cue from 12000 to 12999.
		int msec = calendar.get(Calendar.MILLISECOND);
		String dateString = MediaUtils.formatDateStamp(titleFormat, date);
		String formatTimeStamp = MediaUtils.formatTimeStamp(textFormat, date);
		Location location;
		if (useLocation)
			location = session.getLocation();
		else
			location = null;
		// Holds the controller's geo direction only when showSpeed is set and a direction is
		// available; otherwise 0.0.
		double d = 0.0;
		if (showSpeed)
			if (session.mainActivity.cameraController.hasGeoDirection())
				d = session.mainActivity.cameraController.getGeoDirection();
		String gpsText = MediaUtils.formatGpsStamp(template,
				useLocation && location != null,
				location,
				showSpeed && session.mainActivity.cameraController.hasGeoDirection(), d, session.mainActivity);
		// Date and time parts are joined by a space and either may be empty; the GPS text goes on
		// its own line.
		String text = "";
		if (dateString.length() > 0)
			text += dateString;
		if (formatTimeStamp.length() > 0) {
			if (text.length() > 0)
				text += " ";
			text += formatTimeStamp;
		}
		String line = "";
		if (text.length() > 0)
			line += text + "\n";
		if (gpsText.length() > 0)
			line += gpsText + "\n";
		// With nothing to show no cue is written and the sequence stays the same.
		if (line.length() == 0)
			return;
		long startStamp = timecode - msec;
		long endStamp = startStamp + 999L;
		// The end is derived before clamping: timecode 300 with msec 700 gives start -400, clamped
		// to 0, and end 599.
		if (startStamp < 0L)
			startStamp = 0L;
		String startTime = MediaUtils.formatTimecode(startStamp);
		String endTime = MediaUtils.formatTimecode(endStamp);

		try {
			synchronized (this) {
				if (cancelled)
					return;
				// For a storageMode other than 0 the name comes from the video URI's file, so
				// clip.mp4 yields clip.srt, opened for writing through a new output URI.
				if (writer == null) {
					if (storageMode == 0) {
						String srtPath = session.videoFile.getAbsolutePath();
						srtPath = toSrtName(srtPath);
						writer = new FileWriter(srtPath);
					} else {
						File sourceFile = session.storageUtils.getFileFromUri(session.videoUri, false);
						String srtName;
						srtName = toSrtName(sourceFile.getName());
						Uri srtUri = session.storageUtils.createOutputUri(srtName, "");
						ParcelFileDescriptor pfd;
						pfd = session.mainActivity.getContentResolver().openFileDescriptor(srtUri, "w");
						FileDescriptor fd = pfd.getFileDescriptor();
						writer = new FileWriter(fd);
					}
				}
				// Each cue is its number, a start --> end line, the text lines and a blank line;
				// flushing per cue keeps every finished cue in the file.
				writer.append(Integer.toString(sequence));
				writer.append('\n');
				writer.append(startTime);
				writer.append(" --> ");
				writer.append(endTime);
				writer.append('\n');
				writer.append(line);
				writer.append('\n');
				writer.flush();
			}
			// An IOException is only logged, and the sequence is then not advanced, so the next
			// cue reuses the number.
			sequence++;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
