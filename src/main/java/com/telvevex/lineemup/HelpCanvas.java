/*
 * Shows five fixed pages of game instructions as black text on a white screen, one page at a time.
 * The small system font is picked once in the constructor and applied on every paint. nextPage
 * advances a shared page index, wrapping from the last page back to the first, and asks for a
 * repaint. paint then draws only the page that index selects.
 */
package com.telvevex.lineemup;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpCanvas extends Canvas {

	/**
	 * Index of the page being shown; nextPage keeps it in 0 to 4, and any other value would paint
	 * only the blank background.
	 */
	private int page = 0;
	/**
	 * Left margin shared by every help line on every page.
	 */
	int textX = 2;
	int pageCount = 5;
	private Font font;

	public HelpCanvas(){
		font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	}

	public void paint(Graphics g) {
		// Text starts at y 10, below the page counter at y 0; each line then moves down 10 pixels,
		// or 15 after a paragraph's last line to leave a gap.
		int y = 10;
		g.setColor(255,255,255);
		g.setFont(font);
		
		// Filling the whole canvas in white first wipes the previous page, and switching to black
		// afterwards makes the text contrast with it.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		if(page == 0){
			// Each string is anchored at its top-left corner; the page counter sits at a fixed x
			// of 110.
			g.drawString("1/5", 110, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString( "The goal of the game is", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "to collect points by", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "removing balls from", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "the board.", textX, y, Graphics.TOP | Graphics.LEFT); y += 15;
			g.drawString( "At least 5 balls of the", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "same color should be", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "arranged horizontally,", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "vertically or diagonally.", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
		}else if(page == 1){
			g.drawString("2/5", 110, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString( "When they are lined up,", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "the balls are removed", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "and you get 1 point/ball.", textX, y, Graphics.TOP | Graphics.LEFT); y += 15;
			g.drawString( "Otherwise 3 new balls", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "will randomly appear on", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "the board.", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
		}else if(page == 2){
			g.drawString("3/5", 110, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString( "To make a move,", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "select the desired ball", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "(a black box appears", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "around the ball).", textX, y, Graphics.TOP | Graphics.LEFT); y += 15;
			g.drawString( "Then click on a place ", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "where you want to move", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "the ball.", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
		}else if(page == 3){
			g.drawString("4/5", 110, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString( "The ball can be moved", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "only, if there is a clear", textX, y, Graphics.TOP | Graphics.LEFT); y += 10;
			g.drawString( "path to the destination.", textX, y, Graphics.TOP | Graphics.LEFT); y += 15;
			g.drawString( "The cursor is moved with", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "buttons 2, 4, 6 and 8.", textX, y, Graphics.TOP | Graphics.LEFT ); y += 15;
			g.drawString( "The selection is made", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "with button 5.", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
		}else if(page == 4){
			g.drawString("5/5", 110, 0, Graphics.TOP | Graphics.LEFT);
			g.drawString( "The special joker ball", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "can be used instead of", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
			g.drawString( "any color.", textX, y, Graphics.TOP | Graphics.LEFT ); y += 10;
		}
	}

	public void nextPage(){
		// Page 4 wraps to 0, so repeated calls cycle 0, 1, 2, 3, 4, 0.
		if(page == 4)
			page = 0;
		else
			page++;
		// repaint only schedules a redraw; paint later reads the updated page.
		repaint();
	}

	public int getPage(){
		// Because nextPage is the only writer after construction, this is always 0 to 4.
		return page;
	}
}
