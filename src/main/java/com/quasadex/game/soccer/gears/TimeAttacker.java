/*
 * Counts down once per second on a Timer that starts at construction and never stops; a tick
 * lowers time only while started and above zero, under the same lock as start and stop.
 */
package com.quasadex.game.soccer.gears;

import java.util.Timer;
import java.util.TimerTask;

public class TimeAttacker
{
	private Timer timer;
	
	public volatile int time;
	
	public volatile boolean isStarted;
	
	public TimeAttacker()
	{
		time = 60;
		
		timer = new Timer();
		
		timer.schedule(new CountdownTask(), 0, 1000);
		
		isStarted = false;
	}
	
	public synchronized void start(int val)
	{
		isStarted = true;
		
		time = val;
	}
	
	public synchronized void stop()
	{
		isStarted = false;
		
		time = 60;
	}
	
	class CountdownTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized (TimeAttacker.this)
			{
				if (time > 0 && isStarted) time--;
			}
		}
	}
}
