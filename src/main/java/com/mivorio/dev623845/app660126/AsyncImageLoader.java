/*
 * Loads bitmaps from the app's assets on a background thread and returns them as drawables on the
 * thread whose handler the loader owns. load serves a cache hit at once. Otherwise it queues a
 * Request and starts a Worker thread if none is draining the queue. The worker takes requests in
 * order, decodes each asset through BitmapDecoder, stores the bitmap in the soft-reference cache
 * and posts the callback through the handler. The caller's thread and the worker share the queue,
 * the cache and the weakly held context.
 */
package com.mivorio.dev623845.app660126;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AsyncImageLoader
{
    private static final String TAG = "AsyncImageLoader";

    /**
     * Created with the constructing thread's looper, so every callback runs on that thread, and
     * the loader must be built on a thread that has a looper.
     */
    private final Handler handler = new Handler();
    /**
     * Every thread started reuses this one Worker, and its run method locks on itself, so at most
     * one thread drains the queue at a time.
     */
    private final Worker worker = new Worker();
    private final List<Request> queue;
    final BitmapCache cache;
    /**
     * Held weakly so the loader does not keep the context alive; once the context is collected,
     * queued asset requests are dropped with no callback.
     */
    private WeakReference<Context> contextRef = null;
    private Thread thread;

    private AsyncImageLoader(BitmapCache cache, Context context)
    {
        this.thread = new Thread(this.worker);
        this.cache = cache;
        this.queue = Collections.synchronizedList(new ArrayList<Request>());
        this.contextRef = new WeakReference<Context>(context);
    }

    public static AsyncImageLoader create(Context context)
    {
        return new AsyncImageLoader(new SoftBitmapCache(), context);
    }

    /**
     * On a cache hit this returns a drawable right away and never calls the callback. Otherwise it
     * returns null, and the callback later receives the image, or is never called if loading
     * fails.
     */
    public final BitmapDrawable load(String path, Callback callback)
    {
        if (this.cache.contains(path))
        {
            Bitmap bitmap = this.cache.get(path);
            
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }

        Request request = new Request(path, callback);
        synchronized (this.queue) {
            this.queue.add(request);
            // A Thread starts only once. A finished worker is replaced, and so is one that found
            // the queue empty and may be leaving; a live one that still has requests queued will
            // take this one in its loop.
            if (thread.getState() != Thread.State.NEW) {
                if (thread.getState() == Thread.State.TERMINATED || this.queue.size() == 1) {
                    this.thread = new Thread(this.worker);
                } else {
                    return null;
                }
            }
            this.thread.start();
        }
        return null;
    }

    protected static final class SoftBitmapCache implements BitmapCache
    {
        /**
         * The synchronized methods guard this map. Entries are never removed, so a key can stay
         * present after its bitmap is reclaimed, and load then queues that path again.
         */
        private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

        public SoftBitmapCache() {}

        @Override
		public final synchronized Bitmap get(String path)
        {
            // Expects the path to be present, as callers check contains first, and returns null
            // once the soft reference has been cleared.
            return this.bitmaps.get(path).get();
        }

        @Override
		public final synchronized void put(String path, Bitmap bitmap)
        {
            this.bitmaps.put(path, new SoftReference<Bitmap>(bitmap));
        }

        @Override
		public final synchronized boolean contains(String path)
        {
            return this.bitmaps.containsKey(path);
        }
    }

    public interface Callback
    {

        /**
         * Receives the loaded image; invoked through the loader's handler
         * once the image has finished loading.
         */
        void onImageLoaded(BitmapDrawable drawable);
    }

    protected interface BitmapCache
    {

        /**
         * Get cache bitmap based on path.
         */
        Bitmap get(String path);
        
        /**
         * Put bitmap to cache.
         */
        void put(String path, Bitmap bitmap);

        /**
         * Check if cache contains path.
         */
        boolean contains(String path);
    }

    final class Request
    {
        final String path;
        final Callback callback;

        public Request(String path, Callback callback)
        {
            this.path = path;
            this.callback = callback;
        }
    }

    final class Worker
    implements Runnable
    {
        private Worker() {}

        @Override
		public final void run()
        {
            synchronized (this)
            {
                while (AsyncImageLoader.this.queue.size() > 0)
                {
                    // Takes the oldest request; the synchronized list makes each size and remove
                    // call atomic, each on its own.
                    final Request request = AsyncImageLoader.this.queue.remove(0);
                    if (request == null)
                        break;
                    // A path cached after it was queued, for example by an earlier request for the
                    // same path, is served from the cache and not decoded again.
                    if (AsyncImageLoader.this.cache.contains(request.path) &&
                            AsyncImageLoader.this.cache.get(request.path) != null)
                    {
                        AsyncImageLoader.this.handler.post(new Runnable()
                        {
                            @Override
							public final void run()
                            {
                                if (request.callback != null)
                                {
                                    // Read again when the post runs because the soft reference may
                                    // have been cleared since the check above, and then no
                                    // callback is made.
                                    Bitmap bitmap = AsyncImageLoader.this.cache.get(request.path);
                                    if (bitmap != null) {
                                        request.callback.onImageLoaded(new BitmapDrawable(bitmap));
                                    }
                                }
                            }
                        });
                    }
                    else
                    {
                        Context context = contextRef == null ? null : contextRef.get();
                        if (context != null)
                        {
                            // The path is relative to the assets root. A missing or unreadable asset
                            // drops the request with no callback.
                            try {
                                InputStream is = context.getResources()
                                        .getAssets().open(request.path);
                                try {
                                    // Until the decoder reports itself initialized, a positive
                                    // color depth is used as both target dimensions.
                                    if (!BitmapDecoder.isInitialized()) {
                                    	int colorDepth = DeviceInfo.getColorDepth();
                                    	if (colorDepth > 0) {
                                    		BitmapDecoder.targetHeight = colorDepth;
                                    		BitmapDecoder.targetWidth = colorDepth;
                                    	}
                                    }

                                    // Decode the asset stream at the decoder's target size
                                    Bitmap bitmap = BitmapDecoder.decode(is, BitmapDecoder.getTargetWidth(), BitmapDecoder.getTargetHeight());

                                    if (bitmap != null) {
                                        cache.put(request.path, bitmap);
                                        // Built with the context's resources so the drawable takes
                                        // on the display density.
                                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
    
                                        handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (request.callback != null) {
                                                    request.callback.onImageLoaded(drawable);
                                                }
                                            }
                                        });
                                    }
                                } finally {
                                    // Closes the stream even when decoding throws.
                                    is.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
