// Stand-in for the phone's camera hardware (android.hardware.Camera) on the Robolectric host.
// It registers a back camera (id 0, flash, autofocus) and a front camera (id 1), offers the
// parameter lists a phone camera has, keeps what is set (and rejects values the camera does not
// list, as a phone does), feeds NV21 preview frames of its scene to the preview callback while
// previewing, and on takePicture hands over a JPEG of the set picture size encoded from its scene.
// The scene is the image file named by the system property "ixvenex.camera.scene", else a plain
// generated picture (sky, sun, ground); the set exposure compensation brightens or darkens it. Callbacks arrive on the looper of the thread that opened
// the camera, as on a phone.
package net.sourceforge.ixvenex.shadows;

import android.graphics.SurfaceTexture;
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
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(Camera.class)
public class ShadowPhoneCamera {
    /**
     * System property naming an image file (JPEG/PNG) used as the scene the camera sees.
     */
    public static final String SCENE_PROPERTY = "ixvenex.camera.scene";
    private static final long FRAME_INTERVAL = 100L;
    private static final long FOCUS_TIME = 300L;

    private static final Map<Integer, Camera.CameraInfo> cameras = new HashMap<>();
    private static BufferedImage sceneFile;
    private static String sceneFileName;

    static {
        System.setProperty("java.awt.headless", "true");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        cameras.put(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        cameras.put(1, front);
    }

    @RealObject
    private Camera realCamera;
    private int id;
    private String parameters;
    private boolean previewing;
    private boolean released;
    private boolean locked = true;
    private SurfaceHolder previewDisplay;
    private SurfaceTexture previewTexture;
    private int displayOrientation;
    private boolean shutterSoundEnabled = true;
    private Camera.PreviewCallback previewCallback;
    private boolean oneShot;
    private Camera.FaceDetectionListener faceListener;
    private boolean faceDetection;
    private Camera.AutoFocusCallback autoFocusCallback;
    private Camera.AutoFocusMoveCallback autoFocusMoveCallback;
    private Handler handler;
    private byte[] frame;
    private String frameSize;
    private int pictureCount;

    @Implementation
    protected static int getNumberOfCameras() {
        return cameras.size();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        Camera.CameraInfo info = cameras.get(cameraId);
        if (info == null) {
            throw new RuntimeException("Unknown camera ID");
        }
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
        cameraInfo.canDisableShutterSound = true;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (!cameras.containsKey(cameraId)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = Shadow.newInstanceOf(Camera.class);
        ShadowPhoneCamera shadow = Shadow.extract(camera);
        shadow.id = cameraId;
        shadow.parameters = defaultParameters(cameras.get(cameraId).facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        shadow.handler = new Handler(looper);
        return camera;
    }

    @Implementation
    protected static Camera open() {
        for (Map.Entry<Integer, Camera.CameraInfo> entry : cameras.entrySet()) {
            if (entry.getValue().facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return open(entry.getKey());
            }
        }
        return null;
    }

    private static String defaultParameters(boolean front) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("preview-size", "640x480");
        p.put("preview-size-values", "1920x1080,1440x1080,1280x960,1280x720,960x720,800x600,640x480,320x240");
        p.put("preview-format", "yuv420sp");
        p.put("preview-format-values", "yuv420sp,yuv420p");
        p.put("preview-fps-range", "15000,30000");
        p.put("preview-fps-range-values", "(15000,15000),(15000,30000),(30000,30000)");
        p.put("preview-frame-rate", "30");
        p.put("preview-frame-rate-values", "15,30");
        p.put("picture-format", "jpeg");
        p.put("picture-format-values", "jpeg");
        if (front) {
            p.put("picture-size", "2592x1944");
            p.put("picture-size-values", "2592x1944,2592x1458,2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480");
        } else {
            p.put("picture-size", "3264x2448");
            p.put("picture-size-values", "3264x2448,3264x1836,2592x1944,2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480");
        }
        p.put("video-size", "1920x1080");
        p.put("video-size-values", "1920x1080,1280x720,720x480,640x480,320x240");
        p.put("preferred-preview-size-for-video", "1920x1080");
        p.put("jpeg-quality", "95");
        p.put("jpeg-thumbnail-size-values", "512x384,320x240,0x0");
        p.put("jpeg-thumbnail-width", "320");
        p.put("jpeg-thumbnail-height", "240");
        p.put("jpeg-thumbnail-quality", "90");
        p.put("rotation", "0");
        if (!front) {
            p.put("flash-mode", "off");
            p.put("flash-mode-values", "off,auto,on,torch,red-eye");
            p.put("focus-mode", "auto");
            p.put("focus-mode-values", "auto,infinity,macro,continuous-video,continuous-picture");
            p.put("max-num-focus-areas", "1");
            p.put("focus-areas", "(0,0,0,0,0)");
            p.put("focus-distances", "0.10,1.20,Infinity");
        } else {
            p.put("focus-mode", "fixed");
            p.put("focus-mode-values", "fixed");
            p.put("max-num-focus-areas", "0");
            p.put("focus-distances", "0.30,1.20,Infinity");
        }
        p.put("max-num-metering-areas", "1");
        p.put("metering-areas", "(0,0,0,0,0)");
        p.put("scene-mode", "auto");
        p.put("scene-mode-values", "auto,action,portrait,landscape,night,night-portrait,theatre,beach,snow,sunset,steadyphoto,fireworks,sports,party,candlelight,hdr");
        p.put("whitebalance", "auto");
        p.put("whitebalance-values", "auto,incandescent,fluorescent,warm-fluorescent,daylight,cloudy-daylight,twilight,shade");
        p.put("effect", "none");
        p.put("effect-values", "none,mono,negative,solarize,sepia,posterize,aqua");
        p.put("antibanding", "auto");
        p.put("antibanding-values", "off,50hz,60hz,auto");
        p.put("iso", "auto");
        p.put("iso-values", "auto,100,200,400,800,1600");
        p.put("zoom-supported", "true");
        p.put("smooth-zoom-supported", "false");
        p.put("zoom", "0");
        p.put("max-zoom", "30");
        StringBuilder ratios = new StringBuilder();
        for (int i = 0; i <= 30; i++) {
            ratios.append(i == 0 ? "" : ",").append(100 + i * 10);
        }
        p.put("zoom-ratios", ratios.toString());
        p.put("exposure-compensation", "0");
        p.put("max-exposure-compensation", "6");
        p.put("min-exposure-compensation", "-6");
        p.put("exposure-compensation-step", "0.333333");
        p.put("auto-exposure-lock", "false");
        p.put("auto-exposure-lock-supported", "true");
        p.put("auto-whitebalance-lock", "false");
        p.put("auto-whitebalance-lock-supported", "true");
        p.put("video-stabilization", "false");
        p.put("video-stabilization-supported", "true");
        p.put("video-snapshot-supported", "true");
        p.put("max-num-detected-faces-hw", "5");
        p.put("max-num-detected-faces-sw", "0");
        p.put("focal-length", front ? "2.2" : "4.2");
        p.put("horizontal-view-angle", front ? "70.0" : "65.0");
        p.put("vertical-view-angle", front ? "55.0" : "50.0");
        p.put("recording-hint", "false");
        StringBuilder flat = new StringBuilder();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            flat.append(flat.length() == 0 ? "" : ";").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return flat.toString();
    }

    private void checkOpen() {
        if (released) {
            throw new RuntimeException("Camera is being used after Camera.release() was called");
        }
    }

    private Camera.Parameters newParameters() {
        return ReflectionHelpers.callConstructor(Camera.Parameters.class, ReflectionHelpers.ClassParameter.from(Camera.class, realCamera));
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        checkOpen();
        Camera.Parameters p = newParameters();
        p.unflatten(parameters);
        return p;
    }

    /**
     * Values the camera does not list are refused with the phone's "setParameters failed".
     */
    @Implementation
    protected void setParameters(Camera.Parameters params) {
        checkOpen();
        Camera.Parameters current = getParameters();
        String[][] listed = {{"preview-size", "preview-size-values"}, {"picture-size", "picture-size-values"},
                {"flash-mode", "flash-mode-values"}, {"focus-mode", "focus-mode-values"}, {"scene-mode", "scene-mode-values"},
                {"whitebalance", "whitebalance-values"}, {"effect", "effect-values"}, {"iso", "iso-values"}};
        for (String[] keys : listed) {
            String value = params.get(keys[0]);
            String values = current.get(keys[1]);
            if (value != null && (values == null || !("," + values + ",").contains("," + value + ","))) {
                throw new RuntimeException("setParameters failed");
            }
        }
        int exposure = params.getExposureCompensation();
        int zoom = params.getZoom();
        if (exposure < current.getMinExposureCompensation() || exposure > current.getMaxExposureCompensation()
                || zoom < 0 || zoom > current.getMaxZoom()) {
            throw new RuntimeException("setParameters failed");
        }
        parameters = params.flatten();
    }

    @Implementation
    protected void unlock() {
        checkOpen();
        locked = false;
    }

    @Implementation
    protected void lock() {
        checkOpen();
        locked = true;
    }

    @Implementation
    protected void reconnect() throws IOException {
        checkOpen();
        locked = true;
    }

    @Implementation
    protected void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        checkOpen();
        previewDisplay = holder;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
        checkOpen();
        previewTexture = surfaceTexture;
    }

    @Implementation
    protected void startPreview() {
        checkOpen();
        if (previewing) {
            return;
        }
        previewing = true;
        handler.postDelayed(frameTask, FRAME_INTERVAL);
        String focus = getParameters().getFocusMode();
        if (autoFocusMoveCallback != null && focus.startsWith("continuous")) {
            // Continuous focus settles on the scene once the preview runs.
            final Camera.AutoFocusMoveCallback callback = autoFocusMoveCallback;
            callback.onAutoFocusMoving(true, realCamera);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (previewing && callback == autoFocusMoveCallback) {
                        callback.onAutoFocusMoving(false, realCamera);
                    }
                }
            }, FOCUS_TIME);
        }
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
        faceDetection = false;
        handler.removeCallbacks(frameTask);
        if (autoFocusCallback != null) {
            handler.removeCallbacks(focusTask);
            autoFocusCallback = null;
        }
    }

    @Implementation
    protected boolean previewEnabled() {
        return previewing;
    }

    @Implementation
    protected void release() {
        stopPreview();
        released = true;
        previewCallback = null;
        faceListener = null;
        autoFocusMoveCallback = null;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        previewCallback = cb;
        oneShot = false;
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        previewCallback = cb;
        oneShot = true;
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        previewCallback = cb;
        oneShot = false;
    }

    @Implementation
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Implementation
    protected boolean enableShutterSound(boolean enabled) {
        shutterSoundEnabled = enabled;
        return true;
    }

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        faceListener = listener;
    }

    @Implementation
    protected void startFaceDetection() {
        if (faceDetection) {
            throw new RuntimeException("Face detection is already running");
        }
        if (!previewing) {
            throw new RuntimeException("start face detection failed");
        }
        faceDetection = true;
    }

    @Implementation
    protected void stopFaceDetection() {
        faceDetection = false;
    }

    @Implementation
    protected void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
        autoFocusMoveCallback = cb;
    }

    /**
     * The lens finds the scene after a short while; modes without autofocus report at once.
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
        boolean moves = "auto".equals(focus) || "macro".equals(focus) || focus.startsWith("continuous");
        handler.postDelayed(focusTask, moves ? FOCUS_TIME : 0L);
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
            if (callback != null && !released) {
                callback.onAutoFocus(true, realCamera);
            }
        }
    };

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!previewing || released) {
                return;
            }
            Camera.PreviewCallback callback = previewCallback;
            if (callback != null) {
                if (oneShot) {
                    previewCallback = null;
                }
                callback.onPreviewFrame(previewFrame(), realCamera);
            }
            if (faceDetection && faceListener != null) {
                // The scene has no faces in it.
                faceListener.onFaceDetection(new Camera.Face[0], realCamera);
            }
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    /**
     * The preview stops; shutter, raw (no data), postview (no data) and JPEG then arrive in order.
     */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw, final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        checkOpen();
        if (!previewing) {
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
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
                    jpeg.onPictureTaken(encodeJpeg(exposed(scene(size.width, size.height), p), p.getJpegQuality()), realCamera);
                }
            }
        });
    }

    private byte[] previewFrame() {
        Camera.Parameters p = getParameters();
        Camera.Size size = p.getPreviewSize();
        String key = size.width + "x" + size.height + "@" + p.getExposureCompensation();
        if (frame == null || !key.equals(frameSize)) {
            frame = toNv21(exposed(scene(size.width, size.height), p));
            frameSize = key;
        }
        return frame;
    }

    /**
     * The scene at the given size: the image file of SCENE_PROPERTY cropped to the aspect ratio
     * and scaled, else the generated picture.
     */
    static BufferedImage scene(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        BufferedImage file = sceneFile();
        if (file != null) {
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
            int sun = Math.min(width, height) / 5;
            g.setColor(new Color(0xFFD23F));
            g.fillOval(width * 7 / 10, height / 10, sun, sun);
            g.setColor(new Color(0xB5462E));
            g.fillRect(width / 5, horizon - height / 6, width / 5, height / 6);
        }
        g.dispose();
        return image;
    }

    /**
     * The scene as exposed: each EV of compensation doubles or halves the light.
     */
    private static BufferedImage exposed(BufferedImage image, Camera.Parameters p) {
        float ev = p.getExposureCompensation() * p.getExposureCompensationStep();
        if (ev == 0.0f) {
            return image;
        }
        return new RescaleOp((float) Math.pow(2.0, ev), 0.0f, null).filter(image, null);
    }

    private static synchronized BufferedImage sceneFile() {
        String name = System.getProperty(SCENE_PROPERTY);
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (!name.equals(sceneFileName)) {
            sceneFileName = name;
            try {
                sceneFile = ImageIO.read(new File(name));
            } catch (IOException e) {
                sceneFile = null;
            }
        }
        return sceneFile;
    }

    static byte[] encodeJpeg(BufferedImage image, int quality) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
            ImageWriter writer = writers.next();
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
     * NV21: the luma plane, then V and U interleaved for each 2x2 block (full-range BT.601).
     */
    static byte[] toNv21(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = image.getRGB(0, 0, width, height, null, 0, width);
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = rgb[y * width + x];
                int r = (c >> 16) & 0xff;
                int gr = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[y * width + x] = (byte) clamp(Math.round(0.299f * r + 0.587f * gr + 0.114f * b));
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int index = uv + (y / 2) * ((width + 1) / 2) * 2 + (x / 2) * 2;
                    nv21[index] = (byte) clamp(Math.round(0.5f * r - 0.418688f * gr - 0.081312f * b + 128));
                    nv21[index + 1] = (byte) clamp(Math.round(-0.168736f * r - 0.331264f * gr + 0.5f * b + 128));
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    // What the camera was given, for tests.

    public int getId() {
        return id;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isLocked() {
        return locked;
    }

    public SurfaceHolder getPreviewDisplay() {
        return previewDisplay;
    }

    public SurfaceTexture getPreviewTexture() {
        return previewTexture;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public boolean isShutterSoundEnabled() {
        return shutterSoundEnabled;
    }

    public boolean isFaceDetectionRunning() {
        return faceDetection;
    }

    public int getPictureCount() {
        return pictureCount;
    }
}
