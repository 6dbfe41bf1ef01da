/*
 * Finishes a recording on a background thread once segments exist. It calls setProcessing(false)
 * first. Before Android N it concatenates the segment files into one new MP4 and has it scanned;
 * from N on it uses the controller's video file. It then grabs one frame per captured photo and
 * saves each as a JPEG thumbnail. The finally block clears the activity's segment and photo lists
 * and calls setProcessing(true) on every exit from the try.
 */
package net.sourceforge.ixvenex;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

import net.sourceforge.ixvenex.model.CapturedPhoto;
import net.sourceforge.ixvenex.folder.FileListHolder;

final class VideoMergeTask implements Runnable
{
	final StopVideoAnimatorListener owner;

	VideoMergeTask(StopVideoAnimatorListener listener)
	{
		owner = listener;
	}

	@Override
	public final void run()
	{
		// This return comes before the try, so videoSegments and capturedPhotos are kept and
		// processing is never reset.
		if(owner.activity.videoSegments.items.size() <= 0)
    		return;

    	owner.activity.cameraSession.setProcessing(false);
    	
    	try
    	{
    		// check there's enough space
    		long space = owner.activity.cameraController.getFreeSpace();
    		// This return, like the empty-first-path return below, still passes through the
    		// finally block, so the lists are cleared and setProcessing(true) runs.
    		if(space < 2500L)
    			return;
    		File videoFile;
    		// concatenate small files in video

    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
    		{
    			// Only the first segment path is checked before merging.
    			if(TextUtils.isEmpty(owner.activity.videoSegments.items.get(0)))
				{
					return;
				}

				videoFile = owner.activity.cameraSession.createVideoFile();
				// The holder's file is the output that mergeVideo writes the merged movie to.
				owner.activity.videoSegments.file = videoFile;

				mergeVideo(owner.activity.videoSegments);

				owner.activity.cameraSession.mediaScanner.scanFile(videoFile, false, true, true);
    		}
    		else
			{
				// From Android N on no merge happens, and frames are read from the controller's
				// videoFile.
				videoFile = owner.activity.cameraController.videoFile;
			}

    		// capture all photos from video

    		for(CapturedPhoto photo : owner.activity.capturedPhotos)
    		{
    			MediaMetadataRetriever m = new MediaMetadataRetriever();
    	        m.setDataSource(videoFile.getAbsolutePath());
    	        // getFrameAtTime takes microseconds, so photo.time is scaled by 1000; a time of
    	        // 1500 requests the frame near 1,500,000 µs, the nearest sync frame with this
    	        // overload.
    	        Bitmap bmap = m.getFrameAtTime(photo.time*1000);
    	        m.release();

    	        // A null frame, such as one for a time past the end of the video, is skipped
    	        // without saving anything.
    	        if(bmap != null)
    	        {
    	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	    		// Quality 100 gives the least compressed JPEG bytes to saveFrameThumbnail.
    	    		bmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    	    		byte[] data = baos.toByteArray();

    	    		owner.activity.cameraSession.saveFrameThumbnail(data, photo.date);
    	        }
    		}
    		

    	} catch (IOException e)
    	{
    		e.printStackTrace();
    	} finally
    	{
    		owner.activity.videoSegments = null;
    		owner.activity.capturedPhotos = null;
    		owner.activity.cameraSession.setProcessing(true);
    	}
	}

	/**
	 * Builds one Movie per segment in list order, gathers the tracks by handler type and appends
	 * them so each kind plays back to back. For three segments that each have sound and video, the
	 * output gets one audio track in three parts and one video track in three parts.
	 */
	private void mergeVideo(FileListHolder segments) throws IOException {
		int count = segments.items.size();
		boolean merged = false;

		try
		{
	        Movie[] movies = new Movie[count];

	        for(int i=0; i<count; i++)
	        {
	        	movies[i] = MovieCreator.build(segments.items.get(i));
	        }
	        List<Track> video_tracks = new LinkedList<Track>();
	        List<Track> audio_tracks = new LinkedList<Track>();


	        for(int i=0; i<count; i++) {
	            for(Track track2 : movies[i].getTracks())
	            {
	                // Tracks with any handler other than soun or vide are left out of the output.
	                if(track2.getHandler().equals("soun"))
	                {
	                    audio_tracks.add(track2);
	                }
	                if(track2.getHandler().equals("vide"))
	                {
	                	video_tracks.add(track2);
	                }
	                if(track2.getHandler().equals(""))
	                {
	                }
	            }
	        }



	        Movie movie = new Movie();

	        // A kind with no tracks is omitted instead of being added as an empty AppendTrack.
	        if(audio_tracks.size() > 0)
	        {
	            movie.addTrack(new AppendTrack(audio_tracks.toArray(new Track[audio_tracks.size()])));
	        }
	        if(video_tracks.size() > 0)
	        {
	            movie.addTrack(new AppendTrack(video_tracks.toArray(new Track[video_tracks.size()])));
	        }
	        
	        Container out;

			out = (new DefaultMp4Builder()).build(movie);
			FileOutputStream fos = new FileOutputStream(segments.file);
			FileChannel fc = fos.getChannel();
			// The channel and the stream are closed even if writing fails, and merged becomes true
			// only after a complete write.
			try {
				out.writeContainer(fc);
			} finally {
				fc.close();
				fos.close();
			}
			merged = true;
		} catch (FileNotFoundException e)
		{

			// A missing output file is logged and, like other IOExceptions, reaches run(), which
			// then skips the scan and the frames.
			e.printStackTrace();
			throw e;
		} finally
		{
			// the segment files are removed only once the merge is written, so a failed merge
			// keeps the recording
			if(merged && segments.items.size() != 0)
			{
				for(String path : segments.items)
				{
					if(!TextUtils.isEmpty(path))
						(new File(path)).delete();
				}
			}
		}
	}
}
