package com.telvevex.lineemup;

public class PathNode {

	public final int minCost = 1;
	public final int infinity = Integer.MAX_VALUE;
	public final int noColor = 99;

	private boolean selected = false;
	private boolean marked = false;
	private int cost = minCost;
	private int distance = -1;
	private boolean finished = false;
	private int color = noColor;

	private int column;
	private int row;

	public void setPosition(int row, int column){ this.column = column; this.row = row; }
	public int getColumn(){ return column; }
	public int getRow(){ return row; }

	// Keeps the shortest known distance; -1 means not reached yet.
	public void relax(int origDistance){
		// The first reach sets the distance outright and later ones keep the smaller sum, e.g. a
		// neighbour at 3 with cost 1 gives 4.
		if(distance == -1){
			distance = origDistance + cost;
		}else if((origDistance + cost) < distance)
			distance = origDistance + cost;
	}

	public void setSelected(boolean selected){ this.selected = selected; }
	public boolean isMarked(){ return marked; }
	public boolean isSelected(){ return selected; }
	public void setMarked(boolean marked){
		this.marked = marked;
	}
	public boolean isWall(){ return cost == infinity; }
	public void setWall(boolean wall){
		if(wall)
			cost = infinity;
		else{
			cost = minCost;
			color = noColor;
		}
	}
	public int getDistance(){
		// The selected cell always reports 0 and a wall -1, whatever distance is stored.
		if(selected)
			return 0;

		if(isWall())
			return -1;

		return distance;
	}
	public void reset(){
		distance = -1;
		setMarked(false);
		setSelected(false);
		// A reset keeps wall status; only open nodes get their cost and colour restored.
		if(!isWall()){
			cost = minCost;
			color = noColor;
		}
	}

	public void setColor(int color){ this.color = color; }
	public int getColor(){ return color; }
}
