package com.telvevex.lineemup;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one table per page: page 0 is scores 0-4 (Normal), page 1 is scores 5-9 (Hard).
 */
public class HighScoreCanvas extends Canvas
{
	private String[] names = new String[15];
	private int scores[] = new int[16];
	private int page = 0;
	private Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public HighScoreCanvas(int[] scores, String[] names)
	{
		this.names = names;
		this.scores = scores;
	}
	
	public void paint(Graphics g)
	{
		//clears the screen to white
		g.setColor(255, 255, 255);
		g.setFont(fnt);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		int y = 20; //inital y the name is placed at
		g.setColor(0x0);
		
		if(page == 0)
		{
			//writes the title
			g.drawString("HighScore: Normal", 20, 3, Graphics.TOP | Graphics.LEFT);
			
			//writes the names and score out
			for(int i = 0; i < 5; i++)
			{
				g.drawString((i + 1) + ". " + names[i], 5, y, Graphics.TOP | Graphics.LEFT);
				// Right-aligned at x=120. Rows are 13 px apart starting at y=20, so five rows end
				// at y=72.
				g.drawString("" + scores[i], 120, y, Graphics.TOP | Graphics.RIGHT);
				y += 13;
			}
		}
		else if(page == 1)
		{
			//writes the title
			g.drawString("HighScore: Hard", 20, 3, Graphics.TOP | Graphics.LEFT);
			
			//writes the names and score out
			for(int i = 5; i < 10; i++)
			{
				g.drawString(((i + 1) - 5) + ". " + names[i], 5, y, Graphics.TOP | Graphics.LEFT);
				g.drawString("" + scores[i], 120, y, Graphics.TOP | Graphics.RIGHT);
				y += 13;
			}
		}
		
	}
	
	public void nextPage()
	{
		//goes to the next page; loops back to 0
		if(page == 1)
			page = 0;
		else
			page++;
		repaint();
	}
	
	/**
	 * No repaint. It is called before the canvas is shown, so the first paint uses this page.
	 */
	public void setPage(int currentPage)
	{
		page = currentPage;
	}
}
