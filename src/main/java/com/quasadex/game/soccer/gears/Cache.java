/*
 * Stores and reads files in the app's cache directory, each keyed by a plain file name placed
 * directly under that directory. isExist counts a file as present only if it was modified within
 * the last day, so callers can use it to decide when to fetch again. saveBytes writes raw bytes,
 * and readBytes and readDrawable read them back as an array or a decoded Drawable. The read
 * methods return null when the file is missing or an exception is thrown.
 */
package com.quasadex.game.soccer.gears;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class Cache
{
	public static final boolean isExist(Context context, String filename)
	{
		File file = Cache.getDataFile(context, filename);
		
		if (file.exists())
		{
			// 24 * 60 * 60 * 1000 is one day, 86,400,000 ms; a file written 25 hours ago exists
			// but still reports false.
			long timeOut = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
					
			if (file.lastModified() > timeOut) return true;
		}
		
		return false;
	}
	
	private static final File getDataFile(Context context, String filename)
	{
		return new File(context.getCacheDir().getAbsolutePath() + "/" + filename);
	}
	
	public static final void saveBytes(Context context, String filename, byte[] bytes)
	{
		// A null array skips the write, so no file is created or truncated.
		if (bytes != null)
		{
			try
			{
				File file = Cache.getDataFile(context, filename);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static final byte[] readBytes(Context context, String filename)
	{
		byte[] bytes = null;
		File file = Cache.getDataFile(context, filename);
		
		if (!file.exists()) return bytes;
		
		try
		{
			FileInputStream fis = new FileInputStream(file);
			
			// The array is sized from the file length cast to int.
			bytes = new byte[(int)file.length()];
			
			fis.read(bytes);
			
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bytes = null;
		}
		finally
		{
			// Returning from finally yields whatever bytes holds: the filled array, or null after
			// a caught exception.
			return bytes;
		}
	}

	public static final Drawable readDrawable(Context context, String filename)
	{
		Drawable drawable = null;
		File file = Cache.getDataFile(context, filename);
		
		if (!file.exists()) return drawable;
		
		try
		{
			FileInputStream fis = new FileInputStream(file);
			
			drawable = Drawable.createFromStream(fis, "cache");
			
			fis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			drawable = null;
		}
		finally
		{
			return drawable;
		}
	}
}
