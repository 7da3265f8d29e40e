/*
 * Drives LineEmUp end to end through the Phone helpers: each test starts the MIDlet on empty or
 * prepared record stores, then picks menu items, fires commands and keys, and checks the display
 * and the stores. A save is 86 ints: 81 board cells (99 empty), the three queued pieces at 81 to
 * 83, difficulty at 84 and score at 85.
 */
package com.telvevex.lineemup;

import static com.telvevex.lineemup.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** One test a job, through LineEmUp as MicroEmulator runs it. */
public class LineEmUpTest
{
	/**
	 * Five normal then five hard name=score entries, best first, and a last field that, as 1 here,
	 * makes the menu show Hard after a restart.
	 */
	private static final String TABLE = "N1=50;N2=40;N3=30;N4=20;N5=10;H1=90;H2=80;H3=70;H4=60;H5=50;1";

	@Test
	public void startShowsTheSplashThenTheMenu() throws Exception
	{
		start(null, null);
		shown(SplashCanvas.class);
		assertArrayEquals(new String[] {"New Game", "Difficulty: Normal", "Instructions", "Highscore", "Exit"}, menu());
	}

	@Test
	public void newGamePlacesFiveBallsAndQueuesThree() throws Exception
	{
		start(null, null);
		GameScreen game = newGame();
		int[] save = game.saveState();
		assertEquals(0, game.getDifficulty());
		for (int i = 81; i < 84; i++)
			assertTrue("queued " + save[i], save[i] >= 0 && save[i] < 8);
	}

	@Test
	public void aBallMovesAlongAFreePathAndTheQueuedBallsArePlaced() throws Exception
	{
		// One ball of piece 0 in the top-left cell, where the cursor starts, so the first fire
		// selects it and the second moves it four cells right.
		start(save(0, 0, "123", "0"), null);
		choose("Continue");
		GameScreen game = shown(GameScreen.class);
		fire(game, 0, 0);
		fire(game, 0, 4);
		waitUntil(() -> balls(game.saveState()) == 4);
		int[] save = game.saveState();
		assertEquals(99, save[0]);
		assertEquals(0, save[4]);
		// Marking the moved ball's cell empty leaves only the three balls placed from the queue 1,
		// 2, 3.
		save[4] = 99;
		int[] placed = new int[3];
		for (int i = 0, p = 0; i < 81; i++)
			if (save[i] != 99)
				placed[p++] = save[i];
		Arrays.sort(placed);
		assertArrayEquals(new int[] {1, 2, 3}, placed);
		for (int i = 81; i < 84; i++)
			assertTrue(save[i] >= 0 && save[i] < 8);
	}

	@Test
	public void aLineOfFiveWithABombIsRemovedAndScoredWithoutANewTurn() throws Exception
	{
		// Moving the 2 from column 4 of row 0 down to row 4 makes that row 2 2 7 2 2; the bomb 7
		// joins the line, so five balls go and the score is 5, and the queue stays 1 1 1 because a
		// scoring move places nothing.
		start(save(0, 0, "111", "....2", "", "", "", "2272"), null);
		choose("Continue");
		GameScreen game = shown(GameScreen.class);
		fire(game, 0, 4);
		fire(game, 4, 0);
		waitUntil(() -> game.getScore() == 5);
		int[] save = game.saveState();
		assertEquals(0, balls(save));
		assertArrayEquals(new int[] {1, 1, 1}, Arrays.copyOfRange(save, 81, 84));
	}

	@Test
	public void aSoftKeyLeavesTheGameSavedAndEndsItsThread() throws Exception
	{
		start(null, null);
		GameScreen game = newGame();
		int[] state = game.saveState();
		// After this raw soft-key code the menu starts with Continue and the LineEmUp store holds
		// the state as big-endian ints.
		game.keyPressed(-7);
		assertEquals("Continue", menu()[0]);
		assertArrayEquals(encode(state), record("LineEmUp"));
		noGameThreadLeft();
	}

	@Test
	public void continueRestoresTheSavedGameAndLeavingSavesItAgain() throws Exception
	{
		int[] saved = save(1, 42, "812", "8..3", "", "....5", "", "", "", "", "", "12345678");
		start(saved, null);
		choose("Continue");
		GameScreen game = shown(GameScreen.class);
		assertArrayEquals(saved, game.saveState());
		assertEquals(1, game.getDifficulty());
		assertEquals(42, game.getScore());
		game.keyPressed(-6);
		menu();
		assertArrayEquals(encode(saved), record("LineEmUp"));
	}

	@Test
	public void aFullBoardEndsTheGameAndClearsTheSave() throws Exception
	{
		// One free cell cannot take three queued balls, so the game ends and its saved game is
		// deleted; the menu then starts with New Game again.
		playToTheEnd(fullBoard(0, 0), null);
		shown(ResultCanvas.class);
		assertNull(record("LineEmUp"));
		press("Continue");
		assertEquals("New Game", menu()[0]);
	}

	@Test
	public void aNewHighScoreIsNamedAndEntersTheTableOfItsDifficulty() throws Exception
	{
		// A hard game ending on 85 ranks between H1=90 and H2=80, so it takes the second hard
		// place and H5=50 drops out; the ';' and '=' in the typed name become spaces.
		playToTheEnd(fullBoard(1, 85), TABLE);
		shown(TextBox.class).setString("A;n=n");
		press("Continue");
		shown(HighScoreCanvas.class);
		assertEquals(1, field(display.getCurrent(), "page"));
		assertEquals("N1=50;N2=40;N3=30;N4=20;N5=10;H1=90;A n n=85;H2=80;H3=70;H4=60;1", new String(record("LEUHigh")));
		// A restart on the kept stores reads the table back; index 6 is the second hard entry.
		start(true);
		assertEquals("Difficulty: Hard", menu()[1]);
		assertEquals("A n n", ((String[]) field(midlet, "names"))[6]);
	}

	@Test
	public void difficultyTogglesAndIsKeptAcrossARestart() throws Exception
	{
		start(null, null);
		choose("Difficulty: Normal");
		assertEquals("Difficulty: Hard", menu()[1]);
		choose("New Game");
		GameScreen game = shown(GameScreen.class);
		assertEquals(1, game.getDifficulty());
		// Leaving by the soft key saves the game, so Continue heads the list and Difficulty moves
		// to index 2, also after the restart.
		game.keyPressed(-6);
		choose("Exit");
		start(true);
		assertEquals("Difficulty: Hard", menu()[2]);
		choose("Difficulty: Hard");
		assertEquals("Difficulty: Normal", menu()[2]);
	}

	@Test
	public void instructionsTurnFivePagesAndWrap() throws Exception
	{
		start(null, null);
		choose("Instructions");
		HelpCanvas help = shown(HelpCanvas.class);
		// Pages run 0 to 4, so the fifth Continue wraps to page 0.
		for (int page = 1; page <= 5; page++)
		{
			press("Continue");
			assertEquals(page % 5, help.getPage());
		}
		press("Exit");
		menu();
	}

	@Test
	public void highScoresFlipBetweenNormalAndHard() throws Exception
	{
		start(null, null);
		choose("Highscore");
		HighScoreCanvas scores = shown(HighScoreCanvas.class);
		press("Continue");
		assertEquals(1, field(scores, "page"));
		press("Continue");
		assertEquals(0, field(scores, "page"));
		press("Exit");
		menu();
	}

	@Test
	public void exitWritesTheRunningGameAndTheScores() throws Exception
	{
		// start(true) ends the game's thread and replaces the MIDlet, which writes the running
		// game and the unchanged table as it goes.
		start(null, TABLE);
		GameScreen game = newGame();
		int[] state = game.saveState();
		start(true);
		assertEquals("Continue", menu()[0]);
		assertEquals(TABLE, new String(record("LEUHigh")));
		choose("Continue");
		assertArrayEquals(state, shown(GameScreen.class).saveState());
	}
}
