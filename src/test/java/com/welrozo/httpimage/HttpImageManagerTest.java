package com.welrozo.httpimage;

import static com.welrozo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welrozo.TestSupport;
import com.welrozo.UrcTestRunner;
import com.welrozo.util.MD5;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(UrcTestRunner.class)
public class HttpImageManagerTest {
    private HttpServer server;
    private String base;
    private final AtomicInteger requests = new AtomicInteger();
    private final CountDownLatch gate = new CountDownLatch(1);

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] gif(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED), "gif", out);
        return out.toByteArray();
    }

    /** Serves /W/H.png (or .gif) as a W x H picture, gzip-encoded under /gz/; /slow/... waits half a second, /gated/... until the gate opens. */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve(ex -> {
            requests.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            try {
                if (path.startsWith("/slow/")) {
                    Thread.sleep(500);
                } else if (path.startsWith("/gated/")) {
                    gate.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            String[] parts = path.replace(".png", "").replace(".gif", "").split("/");
            byte[] body;
            String type = "image/png";
            if (path.endsWith(".gif")) {
                body = gif(Integer.parseInt(parts[parts.length - 2]), Integer.parseInt(parts[parts.length - 1]));
                type = "image/gif";
            } else if (path.endsWith(".txt")) {
                body = "not a picture".getBytes();
                type = "text/plain";
            } else if (path.endsWith(".bad")) {
                body = "not a picture".getBytes();
            } else {
                body = png(Integer.parseInt(parts[parts.length - 2]), Integer.parseInt(parts[parts.length - 1]));
            }
            if (path.startsWith("/gz/")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(body);
                }
                body = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            TestSupport.reply(ex, 200, type, body);
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop(0);
    }

    /** Records what reaches a listener. */
    private static class Recorder extends ImageResponseListener {
        final List<Image> images = new CopyOnWriteArrayList<>();
        final List<Throwable> errors = new CopyOnWriteArrayList<>();
        final List<Long> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onLoadResponse(LoadRequest request, Image data) {
            images.add(data);
        }

        @Override
        public void onLoadProgress(LoadRequest request, long total, long loaded) {
            progress.add(loaded);
        }

        @Override
        public void onLoadError(LoadRequest request, Throwable e) {
            errors.add(e);
        }

        int answers() {
            return images.size() + errors.size();
        }
    }

    private static Bitmap shown(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void loadsIntoAViewAndAListenerSampledDownWhenLarge() throws Exception {
        HttpImageManager manager = new HttpImageManager();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        assertNull(manager.loadImage(base + "/40/30.png", view));
        waitFor(() -> shown(view) != null);
        assertEquals(40, shown(view).getWidth());
        assertEquals(30, shown(view).getHeight());

        Recorder recorder = new Recorder();
        manager.loadImage(base + "/1000/600.png", recorder);
        waitFor(() -> recorder.answers() == 1);
        // 600000 pixels are over DECODING_MAX_PIXELS_DEFAULT: decoded at half size
        assertEquals(500, recorder.images.get(0).getWidth());
        assertEquals(300, recorder.images.get(0).getHeight());
        assertTrue(recorder.progress.size() > 1);
    }

    @Test
    public void aStillGifAndAGzipEncodedPictureLoad() throws Exception {
        HttpImageManager manager = new HttpImageManager();
        Recorder gif = new Recorder();
        manager.loadImage(base + "/12/9.gif", gif);
        Recorder zipped = new Recorder();
        manager.loadImage(base + "/gz/300/200.png", zipped);
        waitFor(() -> gif.answers() == 1 && zipped.answers() == 1);
        assertEquals(12, gif.images.get(0).getWidth());
        assertEquals(9, gif.images.get(0).getHeight());
        assertEquals(Color.BLUE, zipped.images.get(0).getBitmap().getPixel(299, 199));
    }

    @Test
    public void aMemoryCacheAnswersAgainWithoutTheNetwork() throws Exception {
        HttpImageManager manager = new HttpImageManager(new MemoryCache<Image>(4 << 20), null);
        Recorder recorder = new Recorder();
        manager.loadImage(base + "/20/20.png", recorder);
        waitFor(() -> recorder.answers() == 1);

        Image again = manager.loadImage(base + "/20/20.png");
        assertNotNull(again);
        assertEquals(20, again.getWidth());
        assertEquals(1, requests.get());

        manager.emptyCache();
        assertNull(manager.loadImage(base + "/20/20.png"));

        // a replaced entry is taken off at its own size
        MemoryCache<String> sized = new MemoryCache<>(1000);
        sized.storeData("k", "large", 600);
        sized.storeData("k", "small", 10);
        assertEquals(10, sized.getSize());
        sized.storeData("other", "next", 995);
        assertNull(sized.loadData("k"));
        assertEquals(995, sized.getSize());
    }

    @Test
    public void aPersistenceHandedInServesALaterManager() throws Exception {
        Map<String, byte[]> stored = new HashMap<>();
        BasePersistent persistence = new BasePersistent() {
            public boolean exists(String key) {
                return stored.containsKey(key);
            }

            public byte[] loadData(String key) {
                return stored.get(key);
            }

            public void storeData(String key, byte[] data, int size) {
                stored.put(key, data);
            }

            public void invalidate(String key) {
                stored.remove(key);
            }

            public void clear() {
                stored.clear();
            }
        };
        String url = base + "/16/8.png";
        Recorder first = new Recorder();
        new HttpImageManager(persistence).loadImage(url, first);
        waitFor(() -> first.answers() == 1);
        assertTrue(stored.containsKey(MD5.digest(url)));

        server.stop(0);
        Recorder later = new Recorder();
        new HttpImageManager(persistence).loadImage(url, later);
        waitFor(() -> later.answers() == 1);
        assertEquals(16, later.images.get(0).getWidth());
        assertEquals(1, requests.get());
    }

    @Test
    public void aReboundViewShowsOnlyTheLastPicture() throws Exception {
        HttpImageManager manager = new HttpImageManager();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        manager.loadImage(base + "/slow/50/50.png", view);
        Thread.sleep(200);
        manager.loadImage(base + "/10/10.png", view);
        waitFor(() -> shown(view) != null);
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(10, shown(view).getWidth());
        assertEquals(2, requests.get());
    }

    @Test
    public void whatIsNotAPictureFailsAndCancelDropsQueuedRequests() throws Exception {
        HttpImageManager manager = new HttpImageManager();
        Recorder text = new Recorder();
        manager.loadImage(base + "/note.txt", text);
        Recorder bad = new Recorder();
        manager.loadImage(base + "/picture.bad", bad);
        waitFor(() -> text.errors.size() == 1 && bad.errors.size() == 1);
        assertTrue(text.images.isEmpty() && bad.images.isEmpty());

        // four workers: four requests wait at the gate, two more wait in the queue
        Recorder gated = new Recorder();
        for (int i = 1; i <= 6; i++) {
            manager.loadImage(base + "/gated/" + i + "/4/4.png", gated);
        }
        waitFor(() -> requests.get() == 6);
        manager.cancel();
        gate.countDown();
        waitFor(() -> gated.answers() == 4);
        Thread.sleep(500);
        assertEquals(4, gated.answers());
        assertEquals(6, requests.get());
    }
}
