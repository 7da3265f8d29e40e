package com.telvevex.lineemup;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs LineEmUp on MicroEmulator, headless and with memory record stores, as the phone
 * runs it; presses what a player presses and reads what the display shows and the stores hold.
 */
final class Phone
{
	static LineEmUp midlet;
	static Display display;

	/**
	 * Starts LineEmUp anew; the phone destroys the one before. The stores are emptied unless kept,
	 * and stores written right after this are read when the 3 s splash ends.
	 */
	static void start(boolean keepStores)
	{
		Displayable shown = display == null ? null : display.getCurrent();
		if (shown instanceof GameScreen)
			((GameScreen) shown).endGame(); // the phone would end its threads with the MIDlet
		if (MIDletBridge.getMicroEmulator() == null)
			Headless.main(new String[] {"--appclassloader", "system", LineEmUp.class.getName()});
		else
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		if (!keepStores)
			MIDletBridge.getRecordStoreManager().deleteStores();
		midlet = (LineEmUp) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
	}

	/** A new LineEmUp, on stores that hold the given saved game (null: none) and score record (null: none). */
	static void start(int[] save, String scores) throws Exception
	{
		start(false);
		if (save != null)
			write("LineEmUp", encode(save));
		if (scores != null)
			write("LEUHigh", scores.getBytes());
	}

	static void waitUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out; the display shows " + display.getCurrent());
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ex) {}
		}
	}

	static <T extends Displayable> T shown(Class<T> type)
	{
		waitUntil(() -> type.isInstance(display.getCurrent()));
		return type.cast(display.getCurrent());
	}

	static String[] menu()
	{
		List list = shown(List.class);
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = list.getString(i);
		return items;
	}

	/** Selects a menu item by its label. */
	static void choose(String item)
	{
		String[] items = menu();
		List list = (List) display.getCurrent();
		for (int i = 0; i < items.length; i++)
			if (items[i].equals(item))
			{
				list.setSelectedIndex(i, true);
				midlet.commandAction(List.SELECT_COMMAND, list);
				if (!item.equals("Exit")) // Exit leaves the list shown on the destroyed MIDlet's display
					waitUntil(() -> display.getCurrent() != list);
				return;
			}
		fail(item + " is not in the menu");
	}

	/** Fires the command with this label once the current screen shows it. */
	static void press(String label) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			Displayable current = display.getCurrent();
			Vector shownCommands = (Vector) commands.invoke(current);
			for (int i = 0; i < shownCommands.size(); i++)
			{
				Command command = (Command) shownCommands.elementAt(i);
				if (command.getLabel().equals(label))
				{
					midlet.commandAction(command, current);
					return;
				}
			}
			Thread.sleep(20);
		}
		fail(label + " is not shown on " + display.getCurrent());
	}

	/** Picks New Game and waits until its 5 balls are placed and 3 more queued. */
	static GameScreen newGame() throws InterruptedException
	{
		choose("New Game");
		GameScreen game = shown(GameScreen.class);
		waitUntil(() -> balls(game.saveState()) == 5);
		Thread.sleep(200);
		return game;
	}

	/** Moves the cursor by rows and columns (negative: up or left), then presses fire. */
	static void fire(GameScreen game, int rows, int columns)
	{
		for (int i = 0; i < Math.abs(rows); i++)
			game.keyPressed(game.getKeyCode(rows > 0 ? Canvas.DOWN : Canvas.UP));
		for (int i = 0; i < Math.abs(columns); i++)
			game.keyPressed(game.getKeyCode(columns > 0 ? Canvas.RIGHT : Canvas.LEFT));
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
	}

	static int balls(int[] save)
	{
		int count = 0;
		for (int i = 0; i < 81; i++)
			if (save[i] != 99)
				count++;
		return count;
	}

	/** An 86-int save: the rows given ('.' empty, a digit the piece), then queue, difficulty and score. */
	static int[] save(int difficulty, int score, String queue, String... rows)
	{
		int[] save = new int[86];
		for (int i = 0; i < 81; i++)
		{
			String row = i / 9 < rows.length ? rows[i / 9] : "";
			char c = i % 9 < row.length() ? row.charAt(i % 9) : '.';
			save[i] = c == '.' ? 99 : c - '0';
		}
		for (int i = 0; i < 3; i++)
			save[81 + i] = queue.charAt(i) - '0';
		save[84] = difficulty;
		save[85] = score;
		return save;
	}

	/** A board full but for the top-left cell, with no two touching balls alike, so no line can form. */
	static int[] fullBoard(int difficulty, int score)
	{
		int[] save = save(difficulty, score, "000");
		for (int i = 1; i < 81; i++)
			save[i] = (3 * (i / 9) + i % 9) % 7;
		return save;
	}

	/** Plays the full board to its end: the ball right of the empty cell moves in, and the 3 balls can't all be placed. */
	static void playToTheEnd(int[] fullBoard, String scores) throws Exception
	{
		start(fullBoard, scores);
		choose("Continue");
		GameScreen game = shown(GameScreen.class);
		fire(game, 0, 1);
		fire(game, 0, -1);
	}

	static byte[] encode(int[] save) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < save.length; i++)
			out.writeInt(save[i]);
		return bytes.toByteArray();
	}

	/** The one record of a store, or null when it holds none. */
	static byte[] record(String store) throws Exception
	{
		RecordStore records = RecordStore.openRecordStore(store, true);
		try
		{
			RecordEnumeration all = records.enumerateRecords(null, null, false);
			return all.hasNextElement() ? records.getRecord(all.nextRecordId()) : null;
		}
		finally
		{
			records.closeRecordStore();
		}
	}

	static void write(String store, byte[] data) throws Exception
	{
		RecordStore records = RecordStore.openRecordStore(store, true);
		records.addRecord(data, 0, data.length);
		records.closeRecordStore();
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void noGameThreadLeft()
	{
		waitUntil(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement frame : stack)
					if (frame.getClassName().equals(GameScreen.class.getName()) && frame.getMethodName().equals("run"))
						return false;
			return true;
		});
	}
}
