/*
 * Static helpers for density scaling, dialogs, scaled bitmap decoding, stream reading, and a
 * banner loader that fills Cache. dpi(Context) must run before dpi(int); until then mDensity is 0
 * and every value scales to 0. loadBans works in two stages: a worker thread fetches JSON into a
 * static field, then a Handler made on the calling thread starts ImageDownloader jobs for the
 * banners whose cache files are missing or older than a day, and stores a rotate flag.
 */
package com.quasadex.game.soccer.gears;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	private static float mDensity = 0;
	
	public static void dpi(Context context)
	{
		mDensity = getDensity(context);
	}
	
	public static final void showAlertDialog(Context context, String title, String message)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage(message);
		ad.setTitle(title);
		ad.show();
	}

	public static int dpi(int value)
	{
		// Example: density 1.5 turns 100 into 150, and the cast truncates, so 15 becomes 22.
		if (mDensity != 1) return (int)(value * mDensity);
		return value;
	}
	
	public static float getDensity(Context context)
	{
		// The context must be an Activity, or the cast below throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		float ret;
		
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    // An 800x1280 screen, in either orientation, gets density 2.0 whatever the display
	    // reports; every other screen uses the reported density.
	    if ((dm.heightPixels == 1280 && dm.widthPixels == 800) || (dm.heightPixels == 800 && dm.widthPixels == 1280))
	    {
	    	ret = 2.0F;
	    }
	    else
	    {
	    	ret = dm.density;
	    }
	    
	    return ret;
	}

	public static Bitmap loadScaledBitmap(byte[] bytes, int width, int height)
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
				
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		
		// The first pass reads only the dimensions; a size of zero or less means the bytes did not
		// decode, and null is returned.
		if (options.outHeight > 0 && options.outWidth > 0)
		{
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2;

			// The sample size starts at 2 and grows while both sampled sides exceed the target:
			// 2000x1000 against 480x50 gives 1000x500, 666x333, 500x250, then 400x200 at 5, where
			// the width no longer exceeds 480 and the loop stops.
			while (options.outWidth / options.inSampleSize > width && options.outHeight / options.inSampleSize > height)
			{
				options.inSampleSize++;
			}
			
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}

		return bitmap;
	}

	public static byte[] getStreamBytes(InputStream inputStream) throws IOException
	{
	  ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	  
	  int bufferSize = 1024;
	  byte[] buffer = new byte[bufferSize];
	  
	  int len = 0;
	  
	  // Reads in 1 KB chunks until end of stream; the caller keeps the stream and must close it.
	  while ((len = inputStream.read(buffer)) != -1)
	  {
	      byteBuffer.write(buffer, 0, len);
	  }
	  
	  return byteBuffer.toByteArray();
	}
	
	/**
	 * Shared by the worker thread and the handler; each loadBans call resets json and replaces the
	 * handler.
	 */
	private static JSONObject json;
	private static Handler mHandler;
	public static void loadBans(final String bansUrl, final Context c) throws JSONException
	{
		json = null;
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (json != null)
				{
					// Each banner is requested only if its cache file is missing or older than a
					// day, and ImageDownloader saves the bytes under the same key.
					if (!Cache.isExist(c, "ban1"))
					{
						try { new ImageDownloader(c, json.getJSONArray("bans").getJSONObject(0).getString("pic"), "ban1", 480, 50).download(); } catch (JSONException e) { e.printStackTrace(); }
					}
					
					if (!Cache.isExist(c, "ban2"))
					{
						try { new ImageDownloader(c, json.getJSONArray("bans").getJSONObject(1).getString("pic"), "ban2", 480, 50).download(); } catch (JSONException e) { e.printStackTrace(); }
					}
					
					if (!Cache.isExist(c, "ban3"))
					{
						try { new ImageDownloader(c, json.getJSONArray("bans").getJSONObject(2).getString("pic"), "ban3", 480, 50).download(); } catch (JSONException e) { e.printStackTrace(); }
					}
					
					if (!Cache.isExist(c, "rotate"))
					{
						// The flag is stored as one byte, 1 for true and 0 for false.
						try { boolean b = json.getBoolean("rotate"); byte[] tb = new byte[1]; tb[0] = (byte)(b ? 1 : 0); Cache.saveBytes(c, "rotate", tb); } catch (JSONException e) { e.printStackTrace(); }
					}
				}
			}
		};
		
		// The network fetch is skipped when all four cache entries are fresh.
		if (!Cache.isExist(c, "ban1") || !Cache.isExist(c, "ban2") || !Cache.isExist(c, "ban3") || !Cache.isExist(c, "rotate"))
		{
			new Thread()
			{
				@Override
				public void run()
				{
					json = getJSONObject(bansUrl);
					
					// The handler runs even if the fetch failed; it then sees json null and does
					// nothing.
					mHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private static JSONObject getJSONObject(final String query)
	{
		// Any failure, from a bad URL to invalid JSON, is swallowed and yields null.
		JSONObject json = null;
		
		try
		{
			URL url = new URL(query);
    		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

    		conn.setReadTimeout(3000);
    		conn.connect();

    		InputStream is = conn.getInputStream();

    		String result = convertStreamToString(is);

    		json = new JSONObject(result);
		}
		catch (Exception e)
		{
		}
		
		return json;
	}
	
	public static final int centerX(int width, Bitmap bm)
	{
		// Example: width 480 and a 100-pixel-wide bitmap give a left offset of 190.
		return (width / 2) - (bm.getWidth() / 2);
	}

	public static final int centerY(int height, Bitmap bm)
	{
		return (height / 2) - (bm.getHeight() / 2);
	}

	public static final String limitText(String text, int limit)
	{
	    String ret = null;

	    if (text != null)
	    {
	    	// limitText("Goalkeeper", 4) gives "Goal...", so the result can be up to limit plus
	    	// three characters long; null input returns null.
	    	ret = (text.length() > limit) ? (text.substring(0, limit).concat("...")) : text;
	    }

	    return ret;
	}

	public static final String convertStreamToString(InputStream is) throws IOException
	{
		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
		    String line;

		    try
		    {
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		    	
		        while ((line = reader.readLine()) != null)
		        {
		            // Lines are rejoined with \n, so CRLF endings become LF and each line,
		            // including the last, ends with \n.
		            sb.append(line).append("\n");
		        }
		    }
		    finally
		    {
		    	// The stream is closed even when reading throws.
		    	is.close();
		    }
		    
		    return sb.toString();
		}
		else
		{
			// A null stream yields an empty string instead of an exception.
			return "";
	    }
	}

}
