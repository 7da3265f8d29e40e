/*
 * Calls GameScreen's rule methods directly on boards built with Phone.save and reads the outcome
 * back through saveState and getScore; the path tests drive keys, and the score-record tests run
 * the whole MIDlet on prepared stores.
 */
package com.telvevex.lineemup;

import static com.telvevex.lineemup.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: lines, bombs, the path search, the cursor and the score record. */
public class RulesTest
{
	@BeforeClass
	public static void phone()
	{
		start(false); // a canvas needs the phone's device
	}

	/** A restored game, joined as LineEmUp joins one, without its waiting thread. */
	private static GameScreen game(int[] save)
	{
		GameScreen game = new GameScreen(midlet, save, new int[10]);
		game.setDifficulty(save[84]);
		game.initCanvas();
		return game;
	}

	@Test
	public void fiveInARowInEachDirectionAreRemovedAndScoreFive()
	{
		int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
		for (int[] d : directions)
		{
			int[] save = save(0, 0, "000");
			// Five cells centred on column 4, row 4 along d; for d = {1, -1} and k = -2 the index
			// is (4 - 2) * 9 + 4 + 2 = 24.
			for (int k = -2; k <= 2; k++)
				save[(4 + k * d[0]) * 9 + 4 + k * d[1]] = 3;
			GameScreen game = game(save);
			// Arguments are column, row, piece and a flag that, when true, keeps the next turn
			// from starting after the check.
			game.checkLines(4, 4, 3, true);
			assertEquals(0, balls(game.saveState()));
			assertEquals(5, game.getScore());
		}
	}

	@Test
	public void aLongerLineScoresItsLength()
	{
		GameScreen game = game(save(0, 0, "000", "333333"));
		// Column 2 of row 0 lies inside the six-ball run, so all six go and score 6.
		game.checkLines(2, 0, 3, true);
		assertEquals(0, balls(game.saveState()));
		assertEquals(6, game.getScore());
	}

	@Test
	public void aBombThatLandsTriesEveryColour()
	{
		GameScreen game = game(save(0, 0, "000", "", "", "....5", "....5", "..33733", "....5", "....5"));
		// The bomb completes a row of 3s and a column of 5s: nine balls go, but the score is 10
		// because the bomb counts in each line.
		game.checkLines(4, 4, 7, true);
		assertEquals(0, balls(game.saveState()));
		assertEquals(10, game.getScore());
	}

	@Test
	public void withoutALineTheNextTurnStartsOnlyWhenNotChained()
	{
		GameScreen game = game(save(0, 0, "121", "3333"));
		game.checkLines(3, 0, 3, true);
		assertEquals(4, balls(game.saveState()));
		game.checkLines(3, 0, 3, false);
		// With the flag false the three queued balls are placed: 4 + 3 = 7.
		assertEquals(7, balls(game.saveState()));
		assertEquals(0, game.getScore());
	}

	@Test
	public void theBombCapHoldsOnEachDifficulty()
	{
		int[][] games = {save(0, 0, "012", "7.......7", "", "", "", "", "", "", "", "7"), save(1, 0, "012", "8")};
		// Normal starts with three 7 bombs on the board and hard with one 8, each already at its
		// cap; the count also covers queue slots 81 to 83.
		int[] caps = {3, 1};
		for (int g = 0; g < games.length; g++)
		{
			GameScreen game = game(games[g]);
			for (int turn = 0; turn < 20; turn++)
			{
				game.nextTurn();
				int bombs = 0;
				int[] save = game.saveState();
				for (int i = 0; i < 84; i++)
					if (save[i] == 7 + g)
						bombs++;
				assertTrue(bombs + " bombs", bombs <= caps[g]);
			}
		}
	}

	@Test
	public void theBallFindsAWayAroundWallsAndNeverThroughThem()
	{
		// Column 1 is filled from row 0 to row 7 with alternating pieces, so the ball must go down
		// column 0, across row 8 and up column 2.
		GameScreen game = game(save(0, 0, "000", "01", ".2", ".1", ".2", ".1", ".2", ".1", ".2"));
		fire(game, 0, 0);
		fire(game, 0, 2);
		waitUntil(() -> game.saveState()[2] == 0);
		assertEquals(99, game.saveState()[0]);

		// The bottom-right cell is shut in by the 1 above it and the 2 to its left, so the move is
		// refused and the selection dropped.
		int[] walled = save(0, 0, "000", "0", "", "", "", "", "", "", "........1", ".......2.");
		GameScreen blocked = game(walled);
		fire(blocked, 0, 0);
		fire(blocked, 8, 8);
		waitUntil(() -> blocked.findSelectedCell() == null);
		assertArrayEquals(walled, blocked.saveState());
	}

	@Test
	public void anEmptyQueueSlotIsNotPlacedAndTheBoardStillPaints()
	{
		int[] save = save(0, 0, "120", "3");
		save[83] = 99; // the queue as saved with two cells left
		GameScreen game = game(save);
		game.loadPalettes();
		fire(game, 0, 0);
		fire(game, 8, 8);
		waitUntil(() -> game.saveState()[83] != 99);
		// The test passes if painting the board after the slot is refilled throws nothing.
		game.paint(Image.createImage(game.getWidth(), game.getHeight()).getGraphics());
	}

	@Test
	public void theCursorWrapsAtEachEdge()
	{
		Cursor cursor = new Cursor();
		// From 0, 0 on the 9 by 9 board, left and up wrap to 8, and right and down wrap back to 0.
		cursor.moveLeft();
		cursor.moveUp();
		assertEquals(8, cursor.getX());
		assertEquals(8, cursor.getY());
		cursor.moveRight();
		cursor.moveDown();
		assertEquals(0, cursor.getX());
		assertEquals(0, cursor.getY());
	}

	@Test
	public void theScoreRecordIsReadAndWrittenBackAsItWas() throws Exception
	{
		String table = "Ann=50;Bo=40;C=30;D=20;E=10;F=90;G=80;H=70;I=60;J=50;1";
		start(null, table);
		assertEquals("Difficulty: Hard", menu()[1]);
		choose("Exit");
		assertEquals(table, new String(record("LEUHigh")));
	}

	@Test
	public void exitInTheNameBoxDropsTheNewScore() throws Exception
	{
		// The normal scores run 50 down to 10, so 15 would take fifth place and the name box
		// opens; Exit there keeps the table as it was read.
		String table = "N1=50;N2=40;N3=30;N4=20;N5=10;H1=90;H2=80;H3=70;H4=60;H5=50;0";
		playToTheEnd(fullBoard(0, 15), table);
		shown(TextBox.class);
		press("Exit");
		choose("Exit");
		assertEquals(table, new String(record("LEUHigh")));
	}
}
