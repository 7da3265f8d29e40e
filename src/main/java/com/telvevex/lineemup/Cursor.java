/*
 * Keeps a board position from 0 to 8 on each axis, starting at 0,0; each move steps one cell and
 * wraps to the opposite edge.
 */
package com.telvevex.lineemup;

public class Cursor {
	
	private int x = 0; //x-position on the board
	private int y = 0; //y-position on the board
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void moveUp()
	{
		// From y of 0, moving up wraps to 8, the bottom row.
		if(y > 0)
			y--;
		else
			y = 8;
	}
	
	public void moveDown()
	{
		if(y < 8)
			y++;
		else
			y = 0;
	}
	
	public void moveLeft()
	{
		if(x > 0)
			x--;
		else
			x = 8;
	}
	
	public void moveRight()
	{
		if(x < 8)
			x++;
		else
			x = 0;
	}

}
