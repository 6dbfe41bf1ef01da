// Stand-in for the phone's camera hardware (android.hardware.Camera) on the Robolectric host:
// a back camera (id 0, flash, autofocus) and a front camera (id 1) with a phone's parameter lists.
// It keeps what is set (refusing unlisted values, as a phone does), feeds NV21 frames of its scene
// to the preview callback while previewing, and on takePicture hands over a JPEG of the picture
// size encoded from its scene: the image file named by the system property "ixvenex.camera.scene",
// else a generated sky, sun and ground; exposure compensation brightens or darkens it. Callbacks
// arrive on the looper of the thread that opened the camera.
package net.sourceforge.ixvenex.shadows;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Opens one of two cameras, each with a parameter string parsed anew on every getParameters;
 * setParameters checks the listed keys against their -values lists and exposure and zoom against
 * their limits before storing. While previewing, frameTask reposts itself and reuses one frame
 * until preview size or exposure changes; takePicture stops the preview and posts its callbacks to
 * the opening thread's handler.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera {
    public static final String SCENE_PROPERTY = "ixvenex.camera.scene";
    private static final long FRAME_INTERVAL = 100L;
    private static final int[] FACING = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
    private static final int[] ORIENTATION = {90, 270};
    private static final String COMMON = "preview-size=640x480;preview-size-values=1920x1080,1440x1080,1280x960,1280x720,960x720,640x480,320x240"
            + ";preview-format=yuv420sp;preview-format-values=yuv420sp,yuv420p;preview-fps-range=15000,30000"
            + ";preview-fps-range-values=(15000,15000),(15000,30000),(30000,30000);preview-frame-rate=30;preview-frame-rate-values=15,30"
            + ";picture-format=jpeg;picture-format-values=jpeg;jpeg-quality=95;rotation=0"
            + ";video-size=1920x1080;video-size-values=1920x1080,1280x720,720x480,640x480;preferred-preview-size-for-video=1920x1080"
            + ";max-num-metering-areas=1;scene-mode=auto"
            + ";scene-mode-values=auto,action,portrait,landscape,night,night-portrait,theatre,beach,snow,sunset,steadyphoto,fireworks,sports,party,candlelight,hdr"
            + ";whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,warm-fluorescent,daylight,cloudy-daylight,twilight,shade"
            + ";effect=none;effect-values=none,mono,negative,solarize,sepia,posterize,aqua;antibanding=auto;antibanding-values=off,50hz,60hz,auto"
            + ";iso=auto;iso-values=auto,100,200,400,800,1600;zoom-supported=true;smooth-zoom-supported=false;zoom=0;max-zoom=30"
            + ";exposure-compensation=0;max-exposure-compensation=6;min-exposure-compensation=-6;exposure-compensation-step=0.333333"
            + ";auto-exposure-lock=false;auto-exposure-lock-supported=true;auto-whitebalance-lock=false;auto-whitebalance-lock-supported=true"
            + ";video-stabilization=false;video-stabilization-supported=true;video-snapshot-supported=true"
            + ";max-num-detected-faces-hw=5;max-num-detected-faces-sw=0;focal-length=4.2;horizontal-view-angle=65.0;vertical-view-angle=50.0";
    private static final String BACK = ";picture-size=3264x2448"
            + ";picture-size-values=3264x2448,3264x1836,2592x1944,2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480"
            + ";flash-mode=off;flash-mode-values=off,auto,on,torch,red-eye;focus-mode=auto"
            + ";focus-mode-values=auto,infinity,macro,continuous-video,continuous-picture;max-num-focus-areas=1;focus-distances=0.10,1.20,Infinity";
    private static final String FRONT = ";picture-size=2592x1944;picture-size-values=2592x1944,2048x1536,1920x1080,1280x960,1280x720,640x480"
            + ";focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0;focus-distances=0.30,1.20,Infinity";
    private static final String[] LISTED = {"preview-size", "picture-size", "flash-mode", "focus-mode", "scene-mode", "whitebalance", "effect", "iso"};
    private static BufferedImage sceneFile;

    @RealObject
    private Camera realCamera;
    private String parameters;
    private boolean previewing;
    private boolean released;
    private SurfaceHolder previewDisplay;
    private int displayOrientation;
    private Camera.PreviewCallback previewCallback;
    private Camera.FaceDetectionListener faceListener;
    private boolean faceDetection;
    private Camera.AutoFocusCallback autoFocusCallback;
    private Handler handler;
    private byte[] frame;
    private String frameKey;
    private int pictureCount;
    private boolean shutterSound = true;
    private int silentPictures;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return FACING.length;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        if (cameraId < 0 || cameraId >= FACING.length) {
            throw new RuntimeException("Unknown camera ID");
        }
        cameraInfo.facing = FACING[cameraId];
        cameraInfo.orientation = ORIENTATION[cameraId];
        cameraInfo.canDisableShutterSound = true;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= FACING.length) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        // The platform refuses to open a camera that is already open; here the same id can be
        // opened again, and each Camera gets its own parameters.
        Camera camera = Shadow.newInstanceOf(Camera.class);
        ShadowPhoneCamera shadow = Shadow.extract(camera);
        StringBuilder ratios = new StringBuilder(";zoom-ratios=100");
        for (int i = 1; i <= 30; i++) {
            ratios.append(',').append(100 + i * 10);
        }
        shadow.parameters = COMMON + ratios + (cameraId == 0 ? BACK : FRONT);
        shadow.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        return camera;
    }

    private void checkOpen() {
        if (released) {
            throw new RuntimeException("Camera is being used after Camera.release() was called");
        }
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        checkOpen();
        Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class, ReflectionHelpers.ClassParameter.from(Camera.class, realCamera));
        p.unflatten(parameters);
        return p;
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        Camera.Parameters current = getParameters();
        for (String key : LISTED) {
            String value = params.get(key);
            String values = current.get(key + "-values");
            if (value != null && (values == null || !("," + values + ",").contains("," + value + ","))) {
                throw new RuntimeException("setParameters failed");
            }
        }
        int exposure = params.getExposureCompensation();
        if (exposure < current.getMinExposureCompensation() || exposure > current.getMaxExposureCompensation()
                || params.getZoom() < 0 || params.getZoom() > current.getMaxZoom()) {
            throw new RuntimeException("setParameters failed");
        }
        parameters = params.flatten();
    }

    @Implementation
    protected void unlock() {
        // On a device unlock hands the camera to another process such as MediaRecorder; here it
        // only checks that the camera is not released.
        checkOpen();
    }

    @Implementation
    protected void reconnect() throws IOException {
        checkOpen();
    }

    @Implementation
    protected void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        checkOpen();
        previewDisplay = holder;
    }

    @Implementation
    protected void startPreview() {
        checkOpen();
        if (!previewing) {
            previewing = true;
            // The platform does not start preview until a surface or texture is supplied; here
            // frames flow even with no preview display set.
            handler.postDelayed(frameTask, FRAME_INTERVAL);
        }
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
        faceDetection = false;
        autoFocusCallback = null;
        handler.removeCallbacks(frameTask);
        handler.removeCallbacks(focusTask);
    }

    @Implementation
    protected void release() {
        stopPreview();
        released = true;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        previewCallback = cb;
    }

    @Implementation
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Implementation
    protected boolean enableShutterSound(boolean enabled) {
        shutterSound = enabled;
        return true;
    }

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        faceListener = listener;
    }

    @Implementation
    protected void startFaceDetection() {
        if (faceDetection || !previewing) {
            throw new RuntimeException("start face detection failed");
        }
        faceDetection = true;
    }

    @Implementation
    protected void stopFaceDetection() {
        faceDetection = false;
    }

    /**
     * A moving lens finds the scene after 300 ms; fixed ones report at once.
     */
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        checkOpen();
        if (!previewing) {
            throw new RuntimeException("autoFocus failed");
        }
        handler.removeCallbacks(focusTask);
        autoFocusCallback = cb;
        String focus = getParameters().getFocusMode();
        handler.postDelayed(focusTask, "fixed".equals(focus) || "infinity".equals(focus) ? 0L : 300L);
    }

    @Implementation
    protected void cancelAutoFocus() {
        handler.removeCallbacks(focusTask);
        autoFocusCallback = null;
    }

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            Camera.AutoFocusCallback callback = autoFocusCallback;
            autoFocusCallback = null;
            if (callback != null) {
                // Focusing always succeeds here, whereas a device can report false when it cannot
                // focus.
                callback.onAutoFocus(true, realCamera);
            }
        }
    };

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (previewCallback != null) {
                Camera.Parameters p = getParameters();
                Camera.Size size = p.getPreviewSize();
                String key = size.width + "x" + size.height + "@" + p.getExposureCompensation();
                if (!key.equals(frameKey)) {
                    // Frames are always NV21, even when preview-format is set to the listed
                    // yuv420p, which the platform would deliver in that format.
                    frame = toNv21(scene(size.width, size.height, p));
                    frameKey = key;
                }
                previewCallback.onPreviewFrame(frame, realCamera);
            }
            if (faceDetection && faceListener != null) {
                // The scene has no faces in it.
                faceListener.onFaceDetection(new Camera.Face[0], realCamera);
            }
            // Frames come every 100 ms, about 10 per second, whatever preview-fps-range asks for,
            // which on a device sets the frame rate.
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    /**
     * Needs a running preview, which it stops; shutter, raw and postview (no data) and JPEG follow.
     */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        checkOpen();
        if (!previewing) {
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
        silentPictures += shutterSound ? 0 : 1;
        final Camera.Parameters p = getParameters();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                pictureCount++;
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, realCamera);
                }
                if (postview != null) {
                    postview.onPictureTaken(null, realCamera);
                }
                if (jpeg != null) {
                    Camera.Size size = p.getPictureSize();
                    // The JPEG carries no EXIF and ignores the rotation parameter, which on a
                    // device rotates the image or sets its EXIF orientation.
                    jpeg.onPictureTaken(encodeJpeg(scene(size.width, size.height, p), p.getJpegQuality()), realCamera);
                }
            }
        });
    }

    private static synchronized BufferedImage sceneFile() {
        String name = System.getProperty(SCENE_PROPERTY);
        if (sceneFile == null && name != null && !name.isEmpty()) {
            try {
                sceneFile = ImageIO.read(new File(name));
            } catch (IOException e) {
                sceneFile = null;
            }
        }
        return sceneFile;
    }

    /**
     * Only exposure compensation changes the image; zoom, white balance, effect, scene mode and
     * flash are stored but, unlike on a device, never applied.
     */
    private static BufferedImage scene(int width, int height, Camera.Parameters p) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        BufferedImage file = sceneFile();
        if (file != null) {
            // Cropped to the aspect ratio, scaled to the size.
            double scale = Math.max(width / (double) file.getWidth(), height / (double) file.getHeight());
            int w = (int) Math.ceil(file.getWidth() * scale);
            int h = (int) Math.ceil(file.getHeight() * scale);
            g.drawImage(file, (width - w) / 2, (height - h) / 2, w, h, null);
        } else {
            int horizon = height * 3 / 5;
            g.setPaint(new GradientPaint(0, 0, new Color(0x3A7BD5), 0, horizon, new Color(0xBFE3FF)));
            g.fillRect(0, 0, width, horizon);
            g.setPaint(new GradientPaint(0, horizon, new Color(0x5DAE4B), 0, height, new Color(0x2F6B2A)));
            g.fillRect(0, horizon, width, height - horizon);
            g.setColor(new Color(0xFFD23F));
            g.fillOval(width * 7 / 10, height / 10, Math.min(width, height) / 5, Math.min(width, height) / 5);
            g.setColor(new Color(0xB5462E));
            g.fillRect(width / 5, horizon - height / 6, width / 5, height / 6);
        }
        g.dispose();
        // Each EV of compensation doubles or halves the light.
        float ev = p.getExposureCompensation() * p.getExposureCompensationStep();
        return ev == 0.0f ? image : new RescaleOp((float) Math.pow(2.0, ev), 0.0f, null).filter(image, null);
    }

    static byte[] encodeJpeg(BufferedImage image, int quality) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(1, Math.min(quality, 100)) / 100.0f);
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(stream);
                writer.write(null, new IIOImage(image, null, null), param);
            }
            writer.dispose();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("takePicture failed", e);
        }
    }

    /**
     * NV21: the luma plane, then V and U for each 2x2 block (full-range BT.601).
     */
    private static byte[] toNv21(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = rgb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[y * width + x] = (byte) clamp(0.299f * r + 0.587f * g + 0.114f * b);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int i = width * height + (y / 2) * width + x;
                    nv21[i] = (byte) clamp(0.5f * r - 0.418688f * g - 0.081312f * b + 128);
                    nv21[i + 1] = (byte) clamp(-0.168736f * r - 0.331264f * g + 0.5f * b + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isReleased() {
        return released;
    }

    public SurfaceHolder getPreviewDisplay() {
        return previewDisplay;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public int getSilentPictures() {
        return silentPictures;
    }
}
