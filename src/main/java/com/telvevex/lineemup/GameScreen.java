/*
 * Runs a five-in-a-row ball game on a 9 by 9 board drawn on the canvas. The player moves a ball to
 * an empty cell. A line of five or more of one colour vanishes and scores, and bombs match any
 * colour; otherwise three queued balls drop onto random empty cells. start builds cells and
 * palettes, or keeps restored ones, then launches run on its own thread, which places the first
 * balls, fills the queue and spins until done becomes 1. keyPressed drives selection and hands
 * moves to PathAnimator, while checkLines, nextTurn, placeInitialBalls and spawnNextBalls share
 * cells, emptyCells, nextColors and bombCount.
 */
package com.telvevex.lineemup;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
	public final int modeClassic = 0;
	public final int modeTimed = 1;
	/**
	 * Number of piece kinds including the bomb, whose kind is colorCount - 1 in every bomb check;
	 * 8 on difficulty 0 and 9 on difficulty 1, set by initCanvas or the restoring constructor.
	 */
	private int colorCount = 9;
	private Image background = null;
	
	/**
	 * Each ball palette holds five RGB triples, applied in order before drawGlyphOne through
	 * drawGlyphFive; a ball's kind is its index in palettes.
	 */
	public final int[] firstBallPalette = {0x76, 0x4f, 0x21, 0x94, 0x5d, 0x1a, 0xb4, 0x6d, 0x14, 0xd2, 0x7c, 0x0d, 0xf4, 0x8c, 0x05};
	public final int[] secondBallPalette = {0x1c, 0x2c , 0x6e, 0x23, 0x3f, 0x8a, 0x2a, 0x57, 0xac, 0x32, 0x6d, 0xcc, 0x3a, 0x83, 0xec};
	public final int[] thirdBallPalette = {0x6a, 0x1e, 0x2d, 0x96, 0x23, 0x30, 0xc7, 0x29, 0x33, 0xe6, 0x2c, 0x35, 0xfb, 0x2f, 0x36};
	public final int[] fourthBallPalette = {0x75, 0x75, 0x20, 0x90, 0x8d, 0x1a, 0xad, 0xa7, 0x13, 0xcd, 0xc4, 0x0c, 0xf1, 0xe5, 0x03};
	public final int[] fifthBallPalette = {0x3b, 0x74, 0x29, 0x45, 0x91, 0x23, 0x4e, 0xad, 0x1d, 0x57, 0xca, 0x17, 0x62, 0xea, 0x10};
	public final int[] sixthBallPalette = {0x46, 0x16, 0x6d, 0x59, 0x20, 0x88, 0x72, 0x2d, 0xaa, 0x87, 0x39, 0xc9, 0x9d, 0x45, 0xe8};
	public final int[] seventhBallPalette = {0x2e, 0x6d, 0x6e, 0x29, 0x8d, 0x8a, 0x23, 0xad, 0xa6, 0x1e, 0xc9, 0xbd, 0x19, 0xe8, 0xd8};
	public final int[] eighthBallPalette = {0x6e, 0x14, 0x5a, 0x89, 0x14, 0x76, 0xab, 0x14, 0x9b, 0xd2, 0x15, 0xc3, 0xef, 0x15, 0xe1};
	
	/**
	 * Holds the six shades drawBomb sets directly; loadPalettes stores it in the bomb's slot,
	 * where paintBoard fetches it but then draws through drawBomb instead.
	 */
	public final int[] gridPalette = {0x10, 0x10, 0x10, 0x30, 0x2f, 0x30, 0x55, 0x52, 0x54, 0x6d, 0x69, 0x6c, 0x7d, 0x79, 0x7c, 0xff, 0xff, 0xff};
	
	public static final int boardWidth = 9;
	public static final int boardHeight = 9;
	/**
	 * Pixel origin of cell (0,0); cell outlines start here, while paintBoard draws balls one pixel
	 * further right and down.
	 */
	public final int boardOffsetX = 22;
	public final int boardOffsetY = 23;
	public boolean finished = false;
	private int canvasWidth;
	private int canvasHeight;
	private int cellWidth;
	private int cellHeight;
	private int boardRight;
	private int boardBottom;
	private Cursor cursor;
	private LineEmUp midlet;
	/**
	 * Set to 1 to end the game; volatile so the spinning loop in run sees writes made on other
	 * threads.
	 */
	private volatile int done;
	private Thread thread;
	private boolean restored = false;
	private PathAnimator pathAnimator = new PathAnimator();
	/**
	 * Queued piece kinds, with 99 marking an empty slot. All five slots are filled only for the
	 * opening drop, three afterwards.
	 */
	private int[] nextColors = new int[5];
	/**
	 * Indexed cells[row][column]; a wall cell holds a ball or bomb, a non-wall cell is empty.
	 */
	private PathNode[][] cells = new PathNode[boardWidth][boardHeight];
	private boolean pieceSelected = false;
	private boolean busy = false;
	private boolean moveBlocked = false;
	private Vector palettes = new Vector();
	/**
	 * Every empty cell, kept in step with the wall flags so random placement can pick from it
	 * directly: placement removes entries, clearing a line appends them.
	 */
	private Vector emptyCells = new Vector();
	private int score = 0;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int[] scores = new int[16];
	private int difficulty;
	/**
	 * Bombs on the board plus bombs in the queue; raised when a bomb is queued, lowered by
	 * onBombRemoved when one is cleared, and capped in spawnNextBalls.
	 */
	private int bombCount = 0;
	/**
	 * Index into scores of the best score shown beside the current one: 0 on difficulty 0, 5 on
	 * difficulty 1.
	 */
	private int scoreIndex;
	
	public GameScreen(LineEmUp parent, int[] s) {
		midlet = parent;
		scores = s;
		restored = false;
	}

	/**
	 * Rebuilds a game from a saveState array: cells 0 to 80 in row order with 99 for empty, queue
	 * in 81 to 83, difficulty in 84, score in 85. colorCount is set before the cell loop because
	 * each bomb found, on the board or in the queue, is counted into bombCount.
	 */
	public GameScreen(LineEmUp parent, int[] savegame, int[] s) {
		midlet = parent;
		scores = s;
		restored = true;
		int i = 0;
		if (savegame[84] == 0)
			colorCount = 8;
		else if (savegame[84] == 1)
			colorCount = 9;
		for (int y = 0; y < boardWidth; y++) {
			for (int x = 0; x < boardHeight; x++) {
				cells[y][x] = new PathNode();
				cells[y][x].setPosition(y, x);
				if (savegame[i] != 99) {
					cells[y][x].setWall(true);
					cells[y][x].setColor(savegame[i]);
					if (savegame[i] == colorCount - 1)
						bombCount++;
				} else {
					cells[y][x].setWall(false);
					cells[y][x].setColor(99);
					emptyCells.addElement(cells[y][x]);
				}
				i++;
			}
		}
		int j = 0;
		for (int y = 81; y < 84; y++) {
			nextColors[j] = savegame[y];
			if (nextColors[j] == colorCount - 1)
				bombCount++;
			j++;
		}
		
		score = savegame[85];
	}

	/**
	 * Run after setDifficulty and before start, since it chooses colorCount, which loadPalettes
	 * and every bomb check read. The canvas size is rounded down to even; with 11-pixel cells the
	 * board spans x 22 to 121 and y 23 to 122.
	 */
	public void initCanvas() {
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		
		if ((canvasWidth % 2) != 0)
			canvasWidth--;
		if ((canvasHeight % 2) != 0)
			canvasHeight--;
		
		cellWidth = 11;
		cellHeight = 11;
		boardRight = boardWidth * cellWidth + boardOffsetX;
		boardBottom = boardHeight * cellHeight + boardOffsetY;
		
		cursor = new Cursor();
		
		if (difficulty == 0) {
			colorCount = 8;
			scoreIndex = 0;
		} else if (difficulty == 1) {
			colorCount = 9;
			scoreIndex = 5;
		}
		try {
			background = Image.createImage("/bk.png");
		} catch (IOException e) {
			
		}
		
	}

	/**
	 * Adds one palette per ball colour and the grid palette last, so palettes.elementAt(kind)
	 * resolves every kind from 0 to colorCount - 1, bomb included.
	 */
	public void loadPalettes() {
		if (colorCount == 8) {
			palettes.addElement(firstBallPalette);
			palettes.addElement(secondBallPalette);
			palettes.addElement(thirdBallPalette);
			palettes.addElement(fourthBallPalette);
			palettes.addElement(fifthBallPalette);
			palettes.addElement(sixthBallPalette);
			palettes.addElement(seventhBallPalette);
			palettes.addElement(gridPalette);
		} else {
			palettes.addElement(firstBallPalette);
			palettes.addElement(secondBallPalette);
			palettes.addElement(thirdBallPalette);
			palettes.addElement(fourthBallPalette);
			palettes.addElement(fifthBallPalette);
			palettes.addElement(sixthBallPalette);
			palettes.addElement(seventhBallPalette);
			palettes.addElement(eighthBallPalette);
			palettes.addElement(gridPalette);
		}
	}
	
	/**
	 * Writes the 86-int layout read by the restoring constructor; only the first three queue slots
	 * are kept, the ones each turn after the opening uses.
	 */
	public int[] saveState() {
		int[] savegame = new int[86];
		int c = 0;
		for (int y = 0; y < boardWidth; y++) {
			for (int x = 0; x < boardHeight; x++) {
				if (cells[y][x].isWall()) {
					savegame[c] = cells[y][x].getColor();
				} else {
					savegame[c] = 99;
				}
				c++;
			}
		}
		savegame[81] = nextColors[0];
		savegame[82] = nextColors[1];
		savegame[83] = nextColors[2];
		savegame[84] = difficulty;
		savegame[85] = score;
		return savegame;
	}
	
	public int getScore() {
		return score;
	}
	
	/**
	 * A restored game keeps the cells built by its constructor and only needs palettes; a new one
	 * builds empty cells first. Game setup then runs on a separate thread, so this returns at
	 * once.
	 */
	public synchronized void start() {
		if (!restored) {
			initCells();
			loadPalettes();
		} else {
			loadPalettes();
		}
		
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		// Opening: queue five kinds, drop all five, then queue the three shown for the first turn.
		if (!restored) {
			spawnNextBalls(5);
			placeInitialBalls(5);
		}
		
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		
		if (!restored)
			spawnNextBalls(3);
		
		repaint();

		// wait until the game is over
		while (done != 1);
		
		if (finished == false)
			midlet.showResult();
	}

	/**
	 * Every cell starts empty, so all 81 go into emptyCells.
	 */
	private void initCells() {
		for (int y = 0; y < boardWidth; y++) {
			for (int x = 0; x < boardHeight; x++) {
				cells[y][x] = new PathNode();
				cells[y][x].setPosition(y, x);
				emptyCells.addElement(cells[y][x]);
			}
		}
	}

	/**
	 * Draws background, score and best score, the three queued pieces in a column at x 7 from y 90
	 * stepping 11, then every ball and the black selection outline. Ball pixels start at (23,24)
	 * and step 11 per cell; x returns to 23 at each row.
	 */
	private void paintBoard(Graphics paintbrush) {
		paintbrush.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		int y = 24;
		int x = 23;
		int b = 0;
		paintbrush.setColor(0x000000);
		paintbrush.setFont(font);
		paintbrush.drawString(score + "", 32, 4, Graphics.TOP | Graphics.LEFT);
		paintbrush.drawString(scores[scoreIndex] + "", 95, 4, Graphics.TOP | Graphics.LEFT);
		
		int ix = 7;
		int iy = 90;
		for (int f = 0; f < 3; f++) {
			// Kinds below the bomb are drawn as five colour layers; the bomb uses its fixed
			// drawing and a 99 slot draws nothing.
			if (nextColors[f] < colorCount - 1) {
				int[] p2 = (int[]) palettes.elementAt(nextColors[f]);
				paintbrush.setColor(p2[0], p2[1], p2[2]);
				drawGlyphOne(paintbrush, ix, iy);
				paintbrush.setColor(p2[3], p2[4], p2[5]);
				drawGlyphTwo(paintbrush, ix, iy);
				paintbrush.setColor(p2[6], p2[7], p2[8]);
				drawGlyphThree(paintbrush, ix, iy);
				paintbrush.setColor(p2[9], p2[10], p2[11]);
				drawGlyphFour(paintbrush, ix, iy);
				paintbrush.setColor(p2[12], p2[13], p2[14]);
				drawGlyphFive(paintbrush, ix, iy);
			} else {
				if (nextColors[f] != 99)
					drawBomb(paintbrush, ix, iy );
			}
			iy += 11;
		}
		
		for (int forY = 0; forY < boardWidth; forY++) {
			for (int forX = 0; forX < boardHeight; forX++) {
				if (cells[forY][forX].isWall()) {
					b = cells[forY][forX].getColor();
					int[] p = (int[]) palettes.elementAt(b);
					if (b < colorCount - 1) {
						paintbrush.setColor(p[0], p[1], p[2]);
						drawGlyphOne(paintbrush, x, y);
						paintbrush.setColor(p[3], p[4], p[5]);
						drawGlyphTwo(paintbrush, x, y);
						paintbrush.setColor(p[6], p[7], p[8]);
						drawGlyphThree(paintbrush, x, y);
						paintbrush.setColor(p[9], p[10], p[11]);
						drawGlyphFour(paintbrush, x, y);
						paintbrush.setColor(p[12], p[13], p[14]);
						drawGlyphFive(paintbrush, x, y);
					} else {
						drawBomb(paintbrush, x, y);
					}
				}
				if (cells[forY][forX].isSelected()) {
					paintbrush.setColor(0x000000);
					paintbrush.drawRect((forX * cellWidth) + boardOffsetX, (forY * cellHeight) + boardOffsetY, cellWidth, cellHeight);
				}
				x += cellWidth;
			}
			x = 23;
			y += cellHeight;
		}
	}
	
	/**
	 * Each glyph draws one colour layer of a ball inside a 10 by 10 box from (x,y); layers drawn
	 * later overdraw earlier ones.
	 */
	private void drawGlyphOne(Graphics o, int x, int y) {
		o.drawLine(9 + x, 3 + y, 9 + x, 6 + y);
		o.drawLine(8 + x, 6 + y, 8 + x, 8 + y);
		o.drawLine(6 + x, 8 + y, 7 + x, 8 + y);
		o.drawLine(3 + x, 9 + y, 6 + x, 9 + y);
	}
	
	private void drawGlyphTwo(Graphics o, int x, int y) {
		o.drawLine(1 + x, 8 + y, 5 + x, 8 + y);
		o.drawLine(6 + x, 7 + y, 7 + x, 7 + y);
		o.drawLine(7 + x, 6 + y, 7 + x, 6 + y);
		o.drawLine(8 + x, 1 + y, 8 + x, 5 + y);
	}
	
	private void drawGlyphThree(Graphics o, int x, int y) {
		o.drawLine(x, 5 + y, 7 + x, 5 + y);
		o.drawLine(x, 6 + y, 6 + x, 6 + y);
		o.drawLine(1 + x, 7 + y, 5 + x, 7 + y);
		o.drawLine(7 + x, 1 + y, 7 + x, 4 + y);
		o.drawLine(5 + x, y, 6 + x, y);
		o.drawLine(6 + x, 1 + y, 6 + x, 1 + y);
	}
	
	private void drawGlyphFour(Graphics o, int x, int y) {
		o.drawLine(3 + x, y, 4 + x, y);
		o.drawLine(1 + x, 1 + y, 5 + x, 1 + y);
		o.drawLine(1 + x, 2 + y, 6 + x, 2 + y);
		o.drawLine(x, 3 + y, 6 + x, 3 + y);
		o.drawLine(x, 4 + y, 6 + x, 4 + y);
		o.drawLine(1 + x, 5 + y, 5 + x, 5 + y);
		o.drawLine(2 + x, 6 + y, 4 + x, 6 + y);
	}
	
	private void drawGlyphFive(Graphics o, int x, int y) {
		o.drawLine(3 + x, 1 + y, 3 + x, 1 + y);
		o.drawLine(2 + x, 2 + y, 4 + x, 2 + y);
		o.drawLine(1 + x, 3 + y, 5 + x, 3 + y);
		o.drawLine(2 + x, 4 + y, 4 + x, 4 + y);
		o.drawLine(3 + x, 5 + y, 3 + x, 5 + y);
	}
	
	/**
	 * Paints a bomb in the same 10 by 10 box from fixed shades, independent of the palettes.
	 */
	private void drawBomb(Graphics o, int x, int y) {
		//Black outline
		o.setColor(0x101010);
		o.drawLine(8 + x, 1 + y, 8 + x, 8 + y);
		o.drawLine(9 + x, 3 + y, 9 + x, 6 + y);
		o.drawLine(7 + x, 7 + y, 7 + x, 8 + y);
		o.drawLine(1 + x, 8 + y, 6 + x, 8 + y);
		o.drawLine(3 + x, 9 + y, 6 + x, 9 + y);
		
		//Grey shading
		o.setColor(0x302f30);
		o.drawLine(6 + x, y, 6 + x, y);
		o.drawLine(8 + x, 2 + y, 8 + x, 4 + y);
		o.drawLine(7 + x, 1 + y, 7 + x, 6 + y);
		o.drawLine(x, 6 + y, x, 6 + y);
		o.drawLine(1 + x, 7 + y, 6 + x, 7 + y);
		o.drawLine(2 + x, 8 + y, 4 + x, 8 + y);
		
		o.setColor(0x555254);
		o.drawLine(3 + x, y, 5 + x, y);
		o.drawLine(1 + x, 1 + y, 6 + x, 1 + y);
		o.drawLine(x, 3 + y, x, 5 + y);
		o.drawLine(1 + x, 5 + y, 1 + x, 6 + y);
		
		o.setColor(0x6d696c);
		o.drawLine(2 + x, 1 + y, 4 + x, 1 + y);
		o.drawLine(1 + x, 2 + y, 1 + x, 4 + y);
		o.drawLine(4 + x, 5 + y, 4 + x, 5 + y);
		
		o.setColor(0x7d797c);
		o.fillRect(2 + x, 2 + y, 3, 3);
		
		//Reflections
		o.setColor(0xffffff);
		o.fillRect(2 + x, 5 + y, 2, 2);
		o.fillRect(3 + x, 6 + y, 3, 2);
		o.fillRect(5 + x, 2 + y, 2, 5);
	}
	
	/**
	 * Drawn after the board, so the white cursor outline covers the black selection outline on the
	 * same cell.
	 */
	private void drawCursor(Graphics paintbrush) {
		int cy = cursor.getY();
		int cx = cursor.getX();
		paintbrush.setColor(0xffffff);
		paintbrush.drawRect((cx * cellWidth) + boardOffsetX, (cy * cellHeight) + boardOffsetY, cellWidth, cellHeight);
	}
	
	/**
	 * Drops queued kinds, in slot order, onto random empty cells. Each placement is checked for
	 * lines with chain true, so it never starts another turn. With no empty cell left it sets
	 * done, ending the game.
	 */
	private void placeInitialBalls(int count){
		PathNode temp;
		int r = 0;
	
		Random generator = new Random();
		for (int i = 0; i < count; i++) {
			if (emptyCells.size() > 0) {
				// Shifting right by one clears the sign bit, so the remainder is an index from 0
				// to size - 1.
				r = generator.nextInt() >>> 1;
				r = r % emptyCells.size();
				if (r < 0) {
					r = -r;
				}
			} else {
				done = 1;
				break;
			}
			// An unused queue slot (99) holds no ball. A full board is checked first, so the game
			// still ends there.
			if (nextColors[i] == 99)
				break;
			temp = (PathNode) emptyCells.elementAt(r);
			emptyCells.removeElementAt(r);
			temp.setColor(nextColors[i]);
			temp.setWall(true);
			// Column is passed as x and row as y, matching cells[y][x] in checkLines.
			checkLines(temp.getColumn(), temp.getRow(), temp.getColor(), true);
		}
		System.gc();
	}
	
	/**
	 * Swaps filled out of emptyCells and appends emptied, keeping the list in step when one cell
	 * fills and another empties. Nothing changes if filled is not in the list.
	 */
	public void replaceCell(PathNode filled, PathNode emptied) {
		for (int i = 0; i < emptyCells.size(); i++) {
			if (filled == emptyCells.elementAt(i)) {
				emptyCells.removeElementAt(i);
				emptyCells.addElement(emptied);
				break;
			}
		}
	}
	
	/**
	 * Refills the queue: every slot resets to 99, then up to count kinds are drawn, fewer when
	 * under three cells are empty. With no empty cell nothing is drawn and the game ends.
	 */
	private void spawnNextBalls(int count) {
		Random generator = new Random();
		int r = 0;
		for (int i = 0; i < nextColors.length; i++) {
			nextColors[i] = 99;
		}
		
		if (emptyCells.size() < 3) {
			count = emptyCells.size();
		}

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if (difficulty == 1) {
					// two draws per colour, three for the last ordinary colour, one for the bomb
					r = generator.nextInt() >>> 1;
					// With colorCount 9, r runs 0 to 17, so after mapping kind 7 comes up 3 times
					// in 18 and the bomb once.
					r = r % (colorCount * 2);
					if (r < 0) {
						r = -r;
					}
					
					if (r == 0 || r == 1)
						r = 0;
					else if (r == 2 || r == 3)
						r = 1;
					else if (r == 4 || r == 5)
						r = 2;
					else if (r == 6 || r == 7)
						r = 3;
					else if (r == 8 || r == 9)
						r = 4;
					else if (r == 10 || r == 11)
						r = 5;
					else if (r == 12 || r == 13)
						r = 6;
					else if (r == 14 || r == 15 || r == 16)
						r = 7;
					else if (r == 17)
						r = 8;
				} else {
					// Each kind, bomb included, has equal odds: 1 in 8 with colorCount 8.
					r = generator.nextInt() >>> 1;
					r = r % (colorCount);
					if (r < 0)
						r = -r;
				}
				
				// Bombs on board and queue together are capped at one on difficulty 1 and three on
				// difficulty 0; a capped draw is repeated, so a reached cap still fills the slot
				// with a colour.
				if (difficulty == 1 && r == colorCount - 1 && bombCount < 1) {
					nextColors[i] = r;
					bombCount++;
				} else if (difficulty == 0 && r == colorCount - 1 && bombCount < 3) {
					nextColors[i] = r;
					bombCount++;
				} else if (r != colorCount - 1) {
					nextColors[i] = r;
				} else {
					// bomb limit reached, draw again
					i--;
				}
			}
		} else {
			done = 1;
		}
	}

	/**
	 * Clears the left strip and board area before paintBoard draws the background and pieces over
	 * them.
	 */
	protected void paint(Graphics paintbrush) {
		paintbrush.setColor(0xFFFFFF);
		paintbrush.fillRect(0, 0, boardOffsetX, getHeight() - 1);
		paintbrush.setColor(0xc2c2c2);
		paintbrush.fillRect(boardOffsetX, boardOffsetY, (boardWidth * cellWidth), (boardHeight * cellHeight));
		paintBoard(paintbrush);
		drawCursor(paintbrush);
	}
	
	/**
	 * FIRE first selects a ball; FIRE on an empty cell then marks it and starts the path
	 * animation, and FIRE on another ball switches the selection. After a move starts, moveBlocked
	 * stays true and FIRE is ignored until clearSelection lifts it.
	 */
	public void keyPressed(int i) {
		int action = getGameAction(i);
		// soft keys
		if (i == -6 || i == -7) {
			midlet.newGame();
		} else {
			switch (action) {
			case UP:
				cursor.moveUp();
				repaint();
				break;
			case DOWN:
				cursor.moveDown();
				repaint();
				break;
			case LEFT:
				cursor.moveLeft();
				repaint();
				break;
			case RIGHT:
				cursor.moveRight();
				repaint();
				break;
			case FIRE:
				int cx = cursor.getX();
				int cy = cursor.getY();
				if (pieceSelected == false && moveBlocked == false) {
					if (cells[cy][cx].isWall()) {
						cells[cy][cx].setSelected(true);
						pieceSelected = true;
						moveBlocked = false;
						repaint();
					}
				} else if (pieceSelected == true && !moveBlocked) {
					if (!cells[cy][cx].isWall()) {
						cells[cy][cx].setMarked(true);
						// PathAnimator receives this screen so it can reach the marked and
						// selected cells.
						pathAnimator.start(this);
						pieceSelected = false;
						moveBlocked = true;
						repaint();
					} else {
						clearSelection();
						cells[cy][cx].setSelected(true);
						pieceSelected = true;
						moveBlocked = false;
						repaint();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * One turn: drop the three queued balls, then queue three new ones. spawnNextBalls must come
	 * second because it wipes nextColors.
	 */
	public void nextTurn() {
			placeInitialBalls(3);
			spawnNextBalls(3);
	}
	
	/**
	 * Clears every line of five or more through (x, y) for piece kind color. Bombs on the line
	 * count as any colour. Each cleared line adds its length to the score. If nothing clears and chain
	 * is false, a new turn starts, so a move that makes a line earns no new balls.
	 */
	public void checkLines(int x, int y, int color, boolean chain) {
		int i = 0;
		boolean matched = false;
		
		// A bomb tries every kind in turn, its own included, so it can finish a line of any
		// colour; cells cleared for one kind are already empty when the next kind is counted.
		if (color == colorCount - 1) {
			for (i = 0; i < colorCount; i++) {
				int nl = countLeft(x, y, i);
				int nr = countRight(x, y, i);
				// Counts exclude the centre, so a sum of 4 means five in a row. Example: two
				// matches left and two right give 4, the score rises by 5, removeLeft clears x,
				// x-1 and x-2, and removeRight clears x+1 and x+2.
				if (nl + nr >= 4) {
					score += nl + nr + 1;
					removeLeft(x, y, nl);
					removeRight(x, y, nr);
					matched = true;
				}
				
				// Counting never reads the centre, which a horizontal clear may already have
				// emptied, so crossing lines still clear; the centre adds to each line's score but
				// enters emptyCells once, because the removers check isWall.
				int nu = countUp(x, y, i);
				int nd = countDown(x, y, i);
				if (nu + nd >= 4) {
					score += nu + nd + 1;
					removeUp(x, y, nu);
					removeDown(x, y, nd);
					matched = true;
				}
				int nul = countUpLeft(x, y, i);
				int ndr = countDownRight(x, y, i);
				if (nul + ndr >= 4) {
					score += nul + ndr + 1;
					removeUpLeft(x, y, nul);
					removeDownRight(x, y, ndr);
					matched = true;
				}
				
				int nur = countUpRight(x, y, i);
				int ndl = countDownLeft(x, y, i);
				if (nur + ndl >= 4) {
					score += nur + ndl + 1;
					removeUpRight(x, y, nur);
					removeDownLeft(x, y, ndl);
					matched = true;
				}
			}
		} else {
			int nl = countLeft(x, y, color);
			int nr = countRight(x, y, color);
			if (nl + nr >= 4) {
				score += nl + nr + 1;
				removeLeft(x, y, nl);
				removeRight(x, y, nr);
				matched = true;
			}
			
			int nu = countUp(x, y, color);
			int nd = countDown(x, y, color);
			if (nu + nd >= 4) {
				score += nu + nd + 1;
				removeUp(x, y, nu);
				removeDown(x, y, nd);
				matched = true;
			}
			int nul = countUpLeft(x, y, color);
			int ndr = countDownRight(x, y, color);
			if (nul + ndr >= 4) {
				score += nul + ndr + 1;
				removeUpLeft(x, y, nul);
				removeDownRight(x, y, ndr);
				matched = true;
			}
			
			int nur = countUpRight(x, y, color);
			int ndl = countDownLeft(x, y, color);
			if (nur + ndl >= 4) {
				score += nur + ndl + 1;
				removeUpRight(x, y, nur);
				removeDownLeft(x, y, ndl);
				matched = true;
			}
		}
		
		if (matched == false) {
			if (!chain)
				nextTurn();
		}
	}
	
	/**
	 * Keeps bombCount in step with bombs on the board; called for each cleared cell before its
	 * wall flag drops.
	 */
	private void onBombRemoved(int color) {
		if (color == colorCount - 1) {
			bombCount--;
		}
	}
	
	/**
	 * Clears the centre and nl cells to its left; the isWall check stops a centre already freed by
	 * another direction from entering emptyCells twice.
	 */
	private void removeLeft(int x, int y, int nl) {
		for (int i = 0; i < nl + 1; i++) {
			if (cells[y][x - i].isWall()) {
				onBombRemoved(cells[y][x - i].getColor());
				cells[y][x - i].setWall(false);
				emptyCells.addElement(cells[y][x - i]);
			}
		}
	}
	
	private void removeRight(int x, int y, int nr) {
		for (int i = 0; i < nr + 1; i++) {
			if (cells[y][x + i].isWall()) {
				onBombRemoved(cells[y][x + i].getColor());
				cells[y][x + i].setWall(false);
				emptyCells.addElement(cells[y][x + i]);
			}
		}
	}
	
	private void removeUp(int x, int y, int nu) {
		for (int i = 0; i < nu + 1; i++) {
			if (cells[y - i][x].isWall()) {
				onBombRemoved(cells[y - i][x].getColor());
				cells[y - i][x].setWall(false);
				emptyCells.addElement(cells[y - i][x]);
			}
		}
	}
	
	private void removeUpLeft(int x, int y, int nul) {
		for (int i = 0; i < nul + 1; i++) {
			if (cells[y - i][x - i].isWall()) {
				onBombRemoved(cells[y - i][x - i].getColor());
				cells[y - i][x - i].setWall(false);
				emptyCells.addElement(cells[y - i][x - i]);
			}
		}
	}
	
	private void removeUpRight(int x, int y, int nur) {
		for (int i = 0; i < nur + 1; i++) {
			if (cells[y - i][x + i].isWall()) {
				onBombRemoved(cells[y - i][x + i].getColor());
				cells[y - i][x + i].setWall(false);
				emptyCells.addElement(cells[y - i][x + i]);
			}
		}
	}
	
	private void removeDownRight(int x, int y, int ndr) {
		for (int i = 0; i < ndr + 1; i++) {
			if (cells[y + i][x + i].isWall()) {
				onBombRemoved(cells[y + i][x + i].getColor());
				cells[y + i][x + i].setWall(false);
				emptyCells.addElement(cells[y + i][x + i]);
			}
		}
	}
	
	private void removeDownLeft(int x, int y, int ndl) {
		for (int i = 0; i < ndl + 1; i++) {
			if (cells[y + i][x - i].isWall()) {
				onBombRemoved(cells[y + i][x - i].getColor());
				cells[y + i][x - i].setWall(false);
				emptyCells.addElement(cells[y + i][x - i]);
			}
		}
	}
	
	private void removeDown(int x, int y, int nd) {
		for (int i = 0; i < nd + 1; i++) {
			if (cells[y + i][x].isWall()) {
				onBombRemoved(cells[y + i][x].getColor());
				cells[y + i][x].setWall(false);
				emptyCells.addElement(cells[y + i][x]);
			}
		}
	}
	
	/**
	 * Counts consecutive cells leftward of (x,y), not counting it, that hold color or a bomb,
	 * stopping at the first empty or other-coloured cell. Steps past the edge are skipped, and
	 * every later step is past the edge too.
	 */
	private int countLeft(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			if (x - i >= 0) {
				if (cells[y][x - i].isWall() && (cells[y][x - i].getColor() == color || cells[y][x - i].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	private int countRight(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			// 8 is the last index of the 9-wide board, the same bound the other rightward and
			// downward counts use.
			if (x + i <= 8) {
				if (cells[y][x + i].isWall() && (cells[y][x + i].getColor() == color || cells[y][x + i].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	private int countUp(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			if (y - i >= 0) {
				if (cells[y - i][x].isWall() && (cells[y - i][x].getColor() == color || cells[y - i][x].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	private int countDown(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			if (y + i <= 8) {
				if (cells[y + i][x].isWall() && (cells[y + i][x].getColor() == color || cells[y + i][x].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	private int countUpLeft(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			if (y - i >= 0 && x - i >= 0) {
				if (cells[y - i][x - i].isWall() && (cells[y - i][x - i].getColor() == color || cells[y - i][x - i].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	private int countUpRight(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			if (y - i >= 0 && x + i <= 8) {
				if (cells[y - i][x + i].isWall() && (cells[y - i][x + i].getColor() == color || cells[y - i][x + i].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	private int countDownRight(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			if (y + i <= 8 && x + i <= 8) {
				if (cells[y + i][x + i].isWall() && (cells[y + i][x + i].getColor() == color || cells[y + i][x + i].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	private int countDownLeft(int x, int y, int color) {
		int c = 0;
		for (int i = 1; i < 9; i++) {
			if (y + i <= 8 && x - i >= 0) {
				if (cells[y + i][x - i].isWall() && (cells[y + i][x - i].getColor() == color || cells[y + i][x - i].getColor() == colorCount - 1)) {
					c++;
				} else {
					break;
				}
			}
		}
		return c;
	}
	
	/**
	 * Ends the game without showing the result, because finished stops run from calling
	 * showResult.
	 */
	public void endGame() {
		finished = true;
		done = 1;
	}
	
	/**
	 * Neighbours in the order up, right, down, left. Slots beyond the board edge stay null.
	 */
	public PathNode[] neighbours(PathNode start) {
		PathNode[] neighbours = new PathNode[4];
		int column = start.getColumn();
		int row = start.getRow();

		if (row > 0) {
			neighbours[0] = cells[row - 1][column];
		}
		if (column < boardWidth - 1) {
			neighbours[1] = cells[row][column + 1];
		}
		if (row < boardHeight - 1) {
			neighbours[2] = cells[row + 1][column];
		}
		if (column > 0) {
			neighbours[3] = cells[row][column - 1];
		}

		return neighbours;
	}

	/**
	 * Picks the neighbour with the smallest non-negative distance. If none qualifies, the result
	 * is neighbours[0], which is null for a cell on the top row.
	 */
	public PathNode findLowestNeighbour(PathNode start) {
		int current, smallest = Integer.MAX_VALUE;
		PathNode[] neighbours = neighbours(start);
		PathNode lowestNeighbour = neighbours[0];

		for (int k = 0; k < 4; k++) {
			if (neighbours[k] != null) {
				current = neighbours[k].getDistance();
				if (current < smallest && current >= 0) {
					smallest = current;
					lowestNeighbour = neighbours[k];
				}
			}
		}
		return lowestNeighbour;
	}

	/**
	 * Lifts moveBlocked so FIRE input works again; keyPressed also calls this to drop the previous
	 * selection before selecting another ball.
	 */
	public void clearSelection() {
		for (int i = 0; i < boardWidth; i++) {
			for (int j = 0; j < boardHeight; j++) {
				cells[i][j].reset();
			}
		}
		moveBlocked = false;
		repaint();
	}

	/**
	 * Returns the first selected cell in row order, or null if no cell is selected.
	 */
	public PathNode findSelectedCell() {
		for (int i = 0; i < boardWidth; i++) {
			for (int j = 0; j < boardHeight; j++) {
				if (cells[i][j].isSelected()) {
					return cells[i][j];
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first marked cell in row order, the move target set by keyPressed, or null.
	 */
	public PathNode findMarkedCell() {
		for (int i = 0; i < boardWidth; i++) {
			for (int j = 0; j < boardHeight; j++) {
				if (cells[i][j].isMarked()) {
					return cells[i][j];
				}
			}
		}
		return null;
	}
	
	/**
	 * Read by initCanvas and spawnNextBalls and saved into savegame slot 84; set it before
	 * initCanvas.
	 */
	public void setDifficulty(int d) {
		difficulty = d;
	}
	
	public int getDifficulty() {
		return difficulty;
	}
}
