package com.telvevex.lineemup;

import java.util.Vector;

/**
 * Searches outward from the selected cell toward the marked cell on its own thread, then animates
 * the piece along the path.
 */
public class PathAnimator implements Runnable 
{	
	private Vector visited;	    
    private Vector path;       
    private GameScreen game; 
    private int maxIterations = 200;
    private int steps = 0; 
    
    private Thread worker;    
    
    public final int noPath = -1;
    public final int searching = 0;
    public final int pathFound = 1;

    public PathAnimator() 
    {
    }

    public void start(GameScreen c) 
    {
		game = c;
		visited = new Vector();
		worker = new Thread(this);
		worker.start();
    }

    public void run() 
    {
		visited.addElement(game.findSelectedCell());
		
		int done = searching;
		
		// At most 200 rounds. Each round grows the search by one step, and noPath (no new cell) also
		// ends the loop.
		for (int i = 0; done == searching && i < maxIterations; i++) 
		{
			done = expandFrontier();
		}
		
		if (done == pathFound) 
		{
			animatePath(game);
		} 
		
		// The selection is cleared whether or not a path was found.
		game.clearSelection();
    }

	private int expandFrontier() 
	{
		int posStatus = searching;
		int moveStatus = 0;
		
		PathNode[] neighbours; 
		PathNode marked = game.findMarkedCell();
		// Cells added during this pass are kept out of the snapshot, so they are only expanded
		// next round.
		Vector snapshot = new Vector();
		
		//use a snapshot of the visited nodes to get neighbours
		
		for(int i = 0; i < visited.size(); i++)
		{
			snapshot.addElement(visited.elementAt(i));
		}
		
		for (int i = 0; i < snapshot.size(); i++) 
		{
			//for all visited cells...
			PathNode curr = (PathNode)snapshot.elementAt(i);
			neighbours = game.neighbours(curr);
			
			//for all neighbour cells of that visited cell
			for (int ni = 0; ni < 4; ni++) 
			{
				if (neighbours[ni] != null) 
				{
					//if the ideal node is in the current snapshot then stop
				    if (neighbours[ni] == marked) 
				    {
						posStatus = pathFound;
				    }
				    
				    neighbours[ni].relax(curr.getDistance()); //set the basic distance on the node
				    
				    if (!neighbours[ni].isWall() && !visited.contains(neighbours[ni])) 
				    {
						visited.addElement(neighbours[ni]);
						moveStatus = 1;
				    }
				}
			}
			
			if (posStatus == pathFound) 
			{
		    	return posStatus;
			}
		}
		
		if (moveStatus != 1) 
		{
		    return noPath;
		} 
		else 
		{
		    return searching;
		}
	}

    private void animatePath(GameScreen c) 
	{ 
		int done = 0;    
		path = new Vector();

		PathNode curr = new PathNode(); 
		PathNode selected = c.findSelectedCell();
		PathNode end = c.findMarkedCell();
		path.addElement(end);
		
		// The moving piece's colour is read from the selected cell before the cells along the path
		// are changed.
		int color = selected.getColor();

		// Ends only when findLowestNeighbour returns the selected cell.
		while (done == 0) 
		{
			curr = c.findLowestNeighbour(end); 
		    end = curr; 
		    path.addElement(end);
		    
		    if (end == selected) 
		    {
		    	done = 1;
		    }
		}
	
		// The path was collected from the marked cell back to the selected one, so it is played in
		// reverse. Each cell shows the piece for 70 ms.
		for (int i = path.size() - 1; i >= 0; i--) 
		{
			curr = (PathNode) path.elementAt(i);
			curr.setWall(true); 
			curr.setColor(color);
	
			try 
			{
				Thread.sleep(70);
			} 
			catch (InterruptedException iex) 
			{
			}
	
			c.repaint();
			curr.setWall(false);  
		}
		
		// After the loop, curr is path[0], the marked cell, which keeps the piece.
		curr.setWall(true);
		curr.setColor(color);
		
		selected.setWall(false);
		c.clearSelection();
		c.replaceCell(curr, selected);
		c.checkLines(curr.getColumn(), curr.getRow(), curr.getColor(), false);
	}
}
