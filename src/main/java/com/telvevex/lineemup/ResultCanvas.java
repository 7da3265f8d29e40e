package com.telvevex.lineemup;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultCanvas extends Canvas implements Runnable
{
	private final int frameCount = 8;
	private Image[] frames = new Image[frameCount];
	private LineEmUp game = null;
	private Thread animator = null;
	private boolean finished = false; //finished is unused
	private int frameIndex = 0;
	private int frameX = 20;
	private int frameY = 20;
	private int[] scores = new int[10];
	private int newScore;
	private String[] names;
	private boolean newHighscore = false;
	private boolean pending = false; //unused
	private String newName = null; //new name for highscore
	private int mode = 0;
	private int insertIndex = 0;

	
	/**
	 * Stores the caller's score and name arrays, not copies, so insertScore changes LineEmUp's
	 * arrays too.
	 */
	public ResultCanvas(LineEmUp game, int newScore, int[] scores, String[] names, int mode)
	{
		try
		{
			this.game = game;
			this.scores = scores;
			this.newScore = newScore;
			this.names = names;
			this.mode = mode;
			
			frames[0] = Image.createImage("/1.png");
			frames[1] = Image.createImage("/2.png");
			frames[2] = Image.createImage("/3.png");
			frames[3] = Image.createImage("/4.png");
			frames[4] = Image.createImage("/5.png");
			frames[5] = Image.createImage("/6.png");
			frames[6] = Image.createImage("/7.png");
			frames[7] = Image.createImage("/8.png"); 
		}
		catch(IOException ex){}
	}
	
	public synchronized void startAnimation()
	{
		animator = new Thread(this);
		animator.start();
	}
	
	protected void paint(Graphics g)
	{
		try
		{
			if(newHighscore == true)
			{
				//displays new hscore when there is one to be displayed
				g.drawString("New highscore!", 20, 60, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				//otherwise draws the current animation frame
				g.drawImage(frames[frameIndex], frameX, frameY,Graphics.TOP | Graphics.LEFT);
			}
			
			
		}
		catch(Exception ex){}
	}

	/*
	 * run() is the main thread of the class
	 */
	public void run() 
	{
		try
		{
			
			//this markInsertIndex checks if theres a new high score and where it should be inserted if there is one
			if(mode == 0)
				markInsertIndex(0, 5);
			else if(mode == 1)
				markInsertIndex(5, 10);
			
			// Without a high score the player leaves with Continue. With one, name entry follows
			// the animation instead.
			if(newHighscore == false)
				game.setupResultCommands(); //displays the continue command if theres no highscore
			
			// Reset so paint draws frames. The second check below sets it again.
			newHighscore = false; //make sure there isn't a "new highscore!" written across the screen during the animation
			//plays the half firework animation
			for(int i = 0; i < 4; i++)
			{
				frameIndex = i;
				repaint();
				Thread.sleep(300);
				// Frames 1-4 are drawn at x=20, 40, 60, 80, y=20. Frames 5-8 are drawn at x=30,
				// 50, 70, 90, y=37.
				frameX += 20;
			}
			frameX = 30;
			frameY = 37;
			
			//plays the full firework animation
			for(int i = 4; i < 8; i++)
			{
				frameIndex = i;
				repaint();
				Thread.sleep(300);
				frameX += 20;
			}
			
			Thread.sleep(100);
			//checks again for a new highscore after the animation
			if(mode == 0)
				markInsertIndex(0, 5);
			else if(mode == 1)
				markInsertIndex(5, 10);
			
			//will only show TextBox with name and okay option if there is a new highscore
			if(newHighscore == true)
			{
				repaint();
				Thread.sleep(2000);
				game.showNameEntry();
			}
		}
		catch(InterruptedException ex){}
	}
	
	private void markInsertIndex(int first, int end)
	{
		//finds where the new highscore should be inserted into the list
		for(int i = first; i < end; i++)
		{
			// Strictly greater, so a tie doesn't enter the table. The first lower slot is used,
			// which keeps the table sorted high to low.
			if(newScore > scores[i])
			{
				newHighscore = true;
				insertIndex = i;
				break;
			}
		}
	}
	
	//methods below are used to pass scores and names back to lineemup class
	
	public String[] getNames()
	{
		return names;
	}
	
	public int[] getScores()
	{
		return scores;
	}
	
	/*
	 * insertScore() fixes the old highscore list with the new one with the new score 
	 */
	public void insertScore(String newName)
	{
		this.newName = newName;
		int lastScoreInsert = 0;
		
		if(mode == 0)
		{
			lastScoreInsert = 4;
		}
		else
		{
			lastScoreInsert = 9;
		}
		
		//shifts the lower records down to make room for the new one
		for(int i = lastScoreInsert; i >= insertIndex; i--)
		{
			if(i - 1 >= 0)
			{
				scores[i] = scores[i - 1];
				names[i] = names[i - 1];
			}
		}
		scores[insertIndex] = newScore;
		names[insertIndex] = this.newName;
	}
}
