package com.telvevex.lineemup;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash, shown for three seconds before the main menu.
 */
public class SplashCanvas extends FullCanvas implements Runnable 
{
	Thread thread = null;
	Image splash = null;
	LineEmUp game = null;
	
	public SplashCanvas(LineEmUp game)
	{
		try
		{
			//gets the picture for the splash screen and stores it
			this.game = game;
			splash = Image.createImage("/splash.png");
		}
		catch(IOException ex){}
	}
	
	public synchronized void startThread()
	{
		thread = new Thread(this);
		thread.start();
	}
	
	protected void paint(Graphics g)
	{
		try
		{
			g.drawImage(splash, 0, 0,Graphics.TOP | Graphics.LEFT);
		}
		catch(Exception ex){}
	}
	
	/*
	 * run() is the main thread of the class
	 */
	public void run() 
	{
		repaint();
		try
		{
			Thread.sleep(3000); //wait three seconds before getting the next screen
		}
		catch(InterruptedException ex){}
		
		// Runs on the splash thread, so loading the saves happens off the UI event thread.
		game.showMainMenu(); //Calls main menu
	}
}
