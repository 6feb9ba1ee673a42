/*
 * Keeps decoded thumbnails in a memory-bounded LRU cache keyed by a hash of their path, and loads
 * missing ones on a new thread. Results come back through a Handler, which sets the ImageView only
 * if its tag still matches the request. loadThumbnail does not store what it decodes; entries
 * enter only through putBitmap.
 */
package com.norvilio.qllibcsj.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

public class ThumbnailCache {
    private LruCache<String, Bitmap> cache;
    private static ThumbnailCache instance;    

    private ThumbnailCache(Context c) {

        // The budget is an eighth of the heap limit in bytes, so 256 MiB gives 32 MiB; sizeOf
        // counts row bytes times height to match it.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };        
    }

    /**
     * Created on the first call and then shared. The Handler field is built with the instance, so
     * the first call must come from a thread with a Looper, such as the main thread, and results
     * are applied on that thread.
     */
    public static ThumbnailCache getInstance(Context context) {
        if (instance == null) { 
            instance = new ThumbnailCache(context);
        }
        
        return instance;
    }
     
    public Bitmap getBitmap(String url) { 
        return cache.get(com.hongbo.mylibrary.HashUtil.hash(url)); 
    }
    
    private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] res=(Object[])msg.obj;
			switch (msg.what) {
			case 100:
				ImageView iv=(ImageView) res[0];
				// The view's tag must hold an Integer, as the cast requires.
				int tag=(int)res[1];
				Bitmap b=(Bitmap) res[2];
				// only apply if the view has not been reused for another item meanwhile
				if ((int)iv.getTag()==tag) {
					iv.setImageBitmap(b);
				}
				break;
			}			 
		}
	};
    
    public void loadThumbnail(ImageView imageView, final String url,final int tag,final int width,final int height) {     
        Bitmap b = getBitmap(url);
        if (b != null) { 
            imageView.setImageBitmap(b);
        } else { 
        	new Thread(){
        		public void run() {
					Bitmap bitmap=com.hongbo.mylibrary.BitmapUtils.decode(width, height, url);
					bitmap=ThumbnailUtils.extractThumbnail(bitmap, width, height); 
					
					Object[] res=new Object[]{imageView,tag,bitmap};
					Message msg=new Message();
					msg.obj=res;
					msg.what=100;
					handler.sendMessage(msg);
				}	
        	}.start();
        	
        }
    }

    
    public void putBitmap(String url, Bitmap b) {
        if (url != null && b != null) {
            cache.put(com.hongbo.mylibrary.HashUtil.hash(url), b); 
        }
    }
}
