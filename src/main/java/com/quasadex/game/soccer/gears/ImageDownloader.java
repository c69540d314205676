/*
 * Fetches an image from a URL on a background thread, scales it, and exposes it as a Bitmap and a
 * BitmapDrawable fitted to the requested width. A static synchronized map, shared by every
 * instance, holds bitmaps by trimmed URL, so a repeat download of a known URL is served at once
 * without a thread or listener callback. On a fresh download the worker thread loads the bitmap,
 * saves the raw bytes to Cache under the given key, stores the bitmap in the map, then posts to a
 * Handler so the listener runs on the thread that called download.
 */
package com.quasadex.game.soccer.gears;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageDownloader
{
	public interface OnUpdateListener
	{
		public void onUpdate(ImageDownloader sender);
	}

	/**
	 * Created by the first constructor and shared across threads, hence the synchronized wrapper.
	 */
	private static Map<String, Bitmap> mMap = null;
	
	private Bitmap _bitmap;
	private BitmapDrawable _drawable;
	private String _url;
	private boolean _loaded;
	private boolean _loading;
	private int _width;
	private int _height;
	private Object _tag;
	private String _key;
	private Context _context;
	
	private Handler _handler;
	private OnUpdateListener _listener;
	
	public ImageDownloader(Context context, String url, String key, int w, int h)
	{
		if (mMap == null) mMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    	
		// Trimmed so the same address always hits the same map entry; the path keeps its case.
		_url = url.trim();
		
		_loaded = false;

		_bitmap = null;
		_drawable = null;
		
		_loading = false;
		
		_width = w;
		
		_height = h;
		
		_key = key;
		
		_context = context;
	}
	
	public Bitmap getBitmap()
	{
		return _bitmap;
	}
	
	public Drawable getDrawable()
	{
		return _drawable;
	}
	
	public boolean isLoaded()
	{
		return _loaded;
	}
	
	public boolean isLoading()
	{
		return _loading;
	}

	public void setOnUpdateListener(OnUpdateListener listener)
	{
		_listener = listener;
	}
	
	public Object getTag()
	{
		return _tag;
	}
	
	public void setTag(Object value)
	{
		_tag = value;
	}
	
	public void download()
	{
		// The two flags make download one-shot: calls while loading or after loading do nothing.
		if (!_loaded && !_loading)
		{
			_loading = true;
			
			// On a map hit the listener is never called, so callers should check isLoaded right
			// after download.
			if (mMap.containsKey(_url))
			{
				_bitmap = mMap.get(_url);

				createDrawable();
				
				_loading = false;
				_loaded = true;
			}
			else
			{
				// Created on the calling thread so handleMessage runs on that thread's looper,
				// where the listener can touch UI.
				_handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						if (_listener != null) _listener.onUpdate(ImageDownloader.this);
					}
				};
				
				new Thread()
				{
					@Override
					public void run()
					{
						loadBitmap();
						createDrawable();
						
						_loading = false;
						_loaded = true;
						
						mMap.put(_url, _bitmap);
						
						_handler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	}
	
	private void createDrawable()
	{
		if (_bitmap != null)
		{
			int width = _bitmap.getWidth();
			int height = _bitmap.getHeight();
			// Height follows the bitmap's aspect ratio at the requested width, and _height is not
			// used: a 300x150 bitmap with _width 480 gives ratio 0.5 and bounds 480x240.
			float ratio = (float)height / width;
			int h = (int)(_width * ratio);

			_drawable = new BitmapDrawable(_bitmap);
			_drawable.setBounds(0, 0, _width, h);
		}
	}
	
	private void loadBitmap()
	{
		try
		{
			String lower = _url.toLowerCase();
			
			// Only http URLs ending in .jpg, .png or .gif are fetched; any other URL leaves
			// _bitmap null, which createDrawable then skips.
			if (lower.startsWith("http://") && 
					(lower.endsWith(".jpg") ||
							lower.endsWith(".png") ||
							lower.endsWith(".gif")))
			{
				URL url = new URL(_url);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();

				// A 3000 ms read timeout is set; no connect timeout is set.
				conn.setReadTimeout(3000);
				conn.connect();

				InputStream is = conn.getInputStream();
				byte[] bytes;
				try
				{
					bytes = Utils.getStreamBytes(is);
				}
				finally
				{
					is.close();
					
					conn.disconnect();
				}

				_bitmap = Utils.loadScaledBitmap(bytes, _width, _height);
				
				// The raw downloaded bytes, not the scaled bitmap, are saved under _key.
				if (_bitmap.getWidth() != -1)
					Cache.saveBytes(_context, _key, bytes);
			}
		}
		catch (Exception e)
		{
			// A null decode result throws at the width check and lands here with _bitmap left
			// null.
			e.printStackTrace();
		}
	}
}
