package com.telvevex.lineemup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Every screen routes its commands here. Game state lives in the "LineEmUp" record store and high
 * scores in "LEUHigh"; each store holds one record.
 */
public class LineEmUp extends MIDlet implements CommandListener
{
	//Commands
	private Command selectCommand;
	private Command continueCommand;
	private Command exitCommand;

	//values for main menu and options selected
	private List menuList;
	private GameScreen gameCanvas;
	private SplashCanvas splashCanvas;
	private ResultCanvas resultCanvas;
	private HighScoreCanvas highScoreCanvas;
	private HelpCanvas instructionsCanvas;
	private Display display;
	private Form form;
	
	private int moveCounter = 0;
	
	//variables for loading and saving games
	private int[] board = new int[86]; //stores the saved game state
	private String[] menuItems = null;
	private String[] difficultyNames = new String[2];
	private int recordId; //used for getting and editing the saves
	private int difficulty = 0;
	
	//variables for saving and loading the highscores
	private int[] scores = new int[10]; //int array that holds all scores
	private TextBox nameBox;
	private String[] names = new String[10]; //string array that holds all names for the scores
	
	//logic values
	private boolean hasSave = false;
	private boolean gameActive = false;

	public LineEmUp() 
	{
		display = Display.getDisplay(this);
	}
	
	protected void startApp() throws MIDletStateChangeException 
	{
		splashCanvas = new SplashCanvas(this);	
		splashCanvas.startThread();//shows the splash screen, then the main menu
				
		display.setCurrent(splashCanvas);
	}
	
	/**
	 * Runs on the splash thread. Both loads must finish before buildMenu, because hasSave decides
	 * the menu layout and the stored difficulty decides its label.
	 */
	public void showMainMenu()
	{
		//loads saved game and scores
		loadGame();
		loadHighScores();
		
		splashCanvas = null; //killing splash screen to make way for other classes
		 
		//assigns the commands
		continueCommand = new Command("Continue",Command.OK,1);
		selectCommand = new Command("Select",Command.OK,1);
        exitCommand = new Command("Exit",Command.EXIT,2);
        
        difficultyNames[0] = "Normal";
        difficultyNames[1] = "Hard";
        
        
        buildMenu();
	}
	
	/**
	 * The list is rebuilt from scratch each time, so its items always match the current hasSave
	 * and difficulty.
	 */
	private void buildMenu()
	{
		try
		{
			//builds the menu depending on if there is a saved game or not
			if(hasSave)
			{
				menuItems = new String[6];
				menuItems[0] = "Continue";
				menuItems[1] = "New Game";
				menuItems[2] = "Difficulty: " + difficultyNames[difficulty];
				menuItems[3] = "Instructions";
				menuItems[4] = "Highscore";
				menuItems[5] = "Exit";
			}
			else
			{
				menuItems = new String[5];
				menuItems[0] = "New Game";
				menuItems[1] = "Difficulty: " + difficultyNames[difficulty];
				menuItems[2] = "Instructions";
				menuItems[3] = "Highscore";
				menuItems[4] = "Exit";
			}
	        
			menuList = new List("Line'Em Up",Choice.IMPLICIT,menuItems,null);
	        menuList.addCommand(selectCommand);
	        menuList.addCommand(exitCommand);
	        menuList.setCommandListener(this);
	        display.setCurrent(menuList);
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void pauseApp() 
	{
		
	}

	/**
	 * Only saves the board while a game is running. High scores are always written.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException 
	{
		//Saves the game when the user leave the midlet
		if(gameActive)
		{
			saveGame();
		}
		
		saveHighScores();
	}

	/**
	 * The offsets follow the 6-item menu with a save.
	 * Without a save, every offset drops by one so New Game sits at index 0.
	 */
	public void commandAction(Command command, Displayable displayable) 
	{
		int newGameOffset = 1;
		int difficultyOffset = 2;
		int instructionsOffset = 3;
		int highscoreOffset = 4;
		int exitOffset = 5;
		
		if(displayable == menuList && (command == List.SELECT_COMMAND || command == selectCommand))
		{
			//Saved game
			if(hasSave)
			{
				// With a save, index 0 matches none of the offsets (1-5), so only this branch
				// runs.
				if(menuList.getSelectedIndex() == 0)
				{
					gameCanvas = new GameScreen(this,board,scores);
					// Uses the difficulty stored with the save, not the one shown in the menu.
					gameCanvas.setDifficulty(board[84]);
					gameCanvas.initCanvas();
					showGame();
				}
			}
			else
			{
				newGameOffset--;
				difficultyOffset--;
				instructionsOffset--;
				highscoreOffset--;
				exitOffset--;
			}
			
			//New Game
			if(menuList.getSelectedIndex() == newGameOffset)
			{
				gameCanvas = new GameScreen(this,scores);
				gameCanvas.setDifficulty(difficulty);
				gameCanvas.initCanvas();
				showGame();
			}
			
			//Difficulty
			else if(menuList.getSelectedIndex() == difficultyOffset)
			{
				// Toggles 0 <-> 1, matching the two entries of difficultyNames.
				if(difficulty == 1)
					difficulty = 0;
				else
					difficulty++;
				
				buildMenu();
				// The rebuilt list starts at the top, so the cursor is put back on the Difficulty
				// item.
				menuList.setSelectedIndex(difficultyOffset, true);
			}
			
			//Instructions
			else if(menuList.getSelectedIndex() == instructionsOffset)
			{
				instructionsCanvas = new HelpCanvas();
				instructionsCanvas.addCommand(continueCommand);
				instructionsCanvas.addCommand(exitCommand);
				instructionsCanvas.setCommandListener(this);
				display.setCurrent(instructionsCanvas);
			}
			
			//Highscore
			else if(menuList.getSelectedIndex() == highscoreOffset)
			{
				highScoreCanvas = new HighScoreCanvas(scores,names);
				highScoreCanvas.addCommand(this.continueCommand);
				highScoreCanvas.addCommand(this.exitCommand);
				highScoreCanvas.setCommandListener(this);
				display.setCurrent(highScoreCanvas);
			}
			
			//Exit
			else if(menuList.getSelectedIndex() == exitOffset)
			{
				// After notifyDestroyed the platform does not call destroyApp, so it is called
				// here first to save the game and scores.
				try
				{
					destroyApp(false);
				}
				catch(MIDletStateChangeException ex){}
				notifyDestroyed();
			}
		}
		
		//Continue option in Instructions
		else if(displayable == instructionsCanvas && command == continueCommand)
		{
			instructionsCanvas.nextPage();
		}
		
		//exit from main menu.
		else if(displayable == menuList && command == exitCommand)
		{
			try
			{
				destroyApp(false);
			}
			catch(MIDletStateChangeException ex){}
			notifyDestroyed();
		}
		
		//Continue option in results canvas
		else if(displayable == resultCanvas && command == continueCommand)
		{
			buildMenu();	
			resultCanvas = null;
		}
		
		//next page in highscore canvas
		else if(displayable == highScoreCanvas && command == continueCommand)
		{
			highScoreCanvas.nextPage();
		}
		
		//return from name entry box
		else if(displayable == nameBox && command == continueCommand)
		{
			// ";" and "=" separate the stored scores, so each one in the name is kept as a space.
			resultCanvas.insertScore(nameBox.getString().replace(';', ' ').replace('=', ' '));
			
			// These are the same arrays ResultCanvas was given, now updated in place.
			names = resultCanvas.getNames();
			scores = resultCanvas.getScores();
			this.saveHighScores();
			
			highScoreCanvas = new HighScoreCanvas(scores,names);
			highScoreCanvas.addCommand(continueCommand);
			highScoreCanvas.addCommand(exitCommand);
			highScoreCanvas.setCommandListener(this);
			// Opens the table just played: page 0 is Normal, page 1 is Hard.
			highScoreCanvas.setPage(difficulty);
			display.setCurrent(highScoreCanvas);
		}
		else 
		{
			// Any other command, including Exit from a canvas or the name box, returns to the
			// current menu and drops the screens.
			gameCanvas = null;
			highScoreCanvas = null;
			instructionsCanvas = null;
			display.setCurrent(menuList);
		}
	}
	
	private void showGame()
	{
		display.setCurrent(gameCanvas);	
		// Set before start so destroyApp and saveGame will write this game.
		gameActive = true;
		gameCanvas.start();
	}
	
	/**
	 * saveGame must run while gameActive is still true, or it writes nothing. loadGame then sets
	 * hasSave so the rebuilt menu offers Continue.
	 */
	public void newGame()
	{
		//saves the game so it can be continued from the main menu
		saveGame();
		gameCanvas.endGame();
		moveCounter = 0;
		gameCanvas = null;
		splashCanvas = null;
		resultCanvas = null;
		gameActive = false;
		menuList = null;
		loadGame();
		buildMenu();
		System.gc();
		
		//drops the taken memory
		
		display.setCurrent(menuList);
	}
	
	public void showResult()
	{
		// A finished game can't be continued, so its save is removed and hasSave is cleared before
		// the menu is rebuilt.
		this.clearSaveRecords();
		// Score and difficulty are read before gameCanvas is dropped. The difficulty picks which
		// table the result is checked against.
		int score = gameCanvas.getScore();
		difficulty = gameCanvas.getDifficulty();
		hasSave = false;
		gameActive = false;
		gameCanvas = null;
		System.gc();
		// The menu is built now so Continue on the result screen can return to it.
		buildMenu();
		
		resultCanvas = new ResultCanvas(this, score, scores, names, difficulty);
		resultCanvas.startAnimation(); //starts the animation after the finished game
		display.setCurrent(resultCanvas);
	}
	
	public void setupResultCommands()
	{
		resultCanvas.addCommand(continueCommand);
		resultCanvas.setCommandListener(this);
	}
	
	public void showNameEntry()
	{
		// At most 12 characters.
		nameBox = new TextBox("Enter your name: ","",12,TextField.ANY);
		nameBox.addCommand(exitCommand);
		nameBox.addCommand(continueCommand);
		nameBox.setCommandListener(this);
		display.setCurrent(nameBox);
	}
	
	private void clearSaveRecords()
	{
		RecordStore rStore = null;
		RecordEnumeration renum = null;
		
		try
		{
			// false: the store is not created. If it doesn't exist, the exception is swallowed.
			rStore = RecordStore.openRecordStore("LineEmUp",false);
			
			//Gets all the records in the storage
			renum = rStore.enumerateRecords(null,null,false);
			
			//delete the records
			while(renum.hasNextElement())
			{
				recordId = renum.nextRecordId();
				rStore.deleteRecord(recordId);
			}
		}
		catch(Exception ex){}
		finally
		{
			try
			{
				rStore.closeRecordStore();
				renum.destroy();
			}
			catch(RecordStoreException ex){}
		}
	}
	
	/**
	 * Each int becomes 4 big-endian bytes in board order. loadGame reads them back in the same
	 * order.
	 */
	private byte[] encodeBoard(int[] board)
	{
		byte[] data = null;
		
		try
		{
			//Byte Stream
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(byteArray);
			
			for(int i = 0; i < board.length; i++)
				output.writeInt(board[i]);
			
			data = byteArray.toByteArray();
			byteArray.close();
			output.close();
		}
		catch(Exception ex){}
		
		return data;
	}
	
	/**
	 * Format: ten "name=score;" pairs, then the difficulty digit, e.g.
	 * "Player=120;Player=0;...;1". loadHighScores splits on ";" and the first "=".
	 */
	private byte[] encodeScores(int[] scores, String[] names)
	{
		byte[] data = null;
		String pairs = "";
		
		try
		{
			//converts string and integer into a single string with ";" as break points between the scores and "=" as break points between the name and score
			for(int i = 0; i < names.length; i++)
			{
				pairs += names[i] + "=" + scores[i] + ";";
			}
			// Only one character is read back, so this depends on difficulty being 0 or 1.
			pairs += difficulty;
			
			//converts the new string into a byte stream
			data = pairs.getBytes();
			
		}
		catch(Exception ex){}
		
		return data;
	}
	
	private void loadGame()
	{
		RecordStore rStore = null;
		RecordEnumeration renum = null;
		
		try
		{
			//opens the RecordStore and creates it if theres isn't one
			rStore = RecordStore.openRecordStore("LineEmUp",true);
			renum = rStore.enumerateRecords(null,null,false);
			
			
			// Only the first record is read. Save methods delete old records, so there is at most
			// one. A short record fails in readInt and leaves hasSave false.
			if(renum.numRecords() != 0)
			{
				recordId = renum.nextRecordId();
				byte[] newRecord = rStore.getRecord(recordId);
				
				ByteArrayInputStream byteIn = new ByteArrayInputStream(newRecord);
				DataInputStream dataIn = new DataInputStream(byteIn);
				
				//converts the byte version of the board back to an integer array
				for(int i = 0; i < board.length; i++)
				{
					board[i] = dataIn.readInt();
				}
				byteIn.close();
				dataIn.close();
				hasSave = true;
			}
		}
		catch(Exception ex)
		{
			hasSave = false;
		}
		finally
		{
			try
			{
				rStore.closeRecordStore();
				renum.destroy();
			}
			catch(Exception ex){}
		}
	}
	
	private void loadHighScores()
	{
		RecordStore record = null;
		RecordEnumeration renum = null;
		
		//this method assigns the scores and names to their arrays
		
		try
		{
			//opens and creates the save if there isnt one
			record = RecordStore.openRecordStore("LEUHigh", true);
			renum = record.enumerateRecords(null, null, false);
			int nextScoreIndex; //point at which the next entry begins in the variable stored in the record store
			int num = 0; //point at which the break ";" occurs which marks the end of the score
			int listNum = 0; //counter for lists
		
			// With no stored scores, names default to "Player" and scores keep Java's default of
			// 0.
			if(renum.numRecords() == 0)
			{
				//there are no records saved
				for(int i = 0; i < names.length; i++)
				{
					names[i] = "Player";
					difficulty = 0;
				}
			}
			else
			{
				recordId = renum.nextRecordId();
				byte[] newRecord = record.getRecord(recordId);
				String scoreString = new String(newRecord); //the byte stream from the record converted into a single string
				
				nextScoreIndex = 0; 
				num = scoreString.indexOf(";");
			
				
				while(num != -1)
				{
					//gets the names and score and adds them seperately to the list and stores them
					names[listNum] = scoreString.substring(nextScoreIndex, num);
					int value = names[listNum].indexOf("=");
				
					// Everything after the first "=" in the chunk is parsed as the score.
					scores[listNum] = Integer.parseInt((names[listNum].substring(value + 1, names[listNum].length())));
				
					names[listNum] = names[listNum].substring(0, value);
				
					nextScoreIndex = num + 1;
				
					num = scoreString.indexOf(";", nextScoreIndex);
					listNum++;
				}
				// The text after the last ";" is the stored difficulty. Only its last character is
				// used.
				difficulty = Integer.parseInt(scoreString.substring(scoreString.length() - 1, scoreString.length()));
			}
			}
		catch(Exception ex){}
		finally
		{
			try
			{
				record.closeRecordStore();
				renum.destroy();
			}
			catch(Exception ex){}
		}
	}
	
	private void saveGame()
	{
		if(gameActive)
		{
			RecordStore rStore = null;
			RecordEnumeration renum = null;
			byte[] record;
			int recId;
			
			try
			{
				//opens and creates the save if there isn't one
				rStore = RecordStore.openRecordStore("LineEmUp", true);
				renum = rStore.enumerateRecords(null, null, false);
				
				//removes old records
				while(renum.hasNextElement())
				{
					recId = renum.nextRecordId();
					rStore.deleteRecord(recId);
				}
				
				record = encodeBoard(gameCanvas.saveState());
				rStore.addRecord(record, 0, record.length);
				}
			catch(Exception ex){}
			finally
			{
				try
				{
					rStore.closeRecordStore();
					renum.destroy();
				}
				catch(Exception ex){}
			}
		}
	}
	
	private void saveHighScores()
	{
		RecordStore rStore = null;
		RecordEnumeration renum = null;
		byte[] record;
		int recId;
		
		try
		{
			//opens and creates the save if there isn't one
			rStore = RecordStore.openRecordStore("LEUHigh", true);
			renum = rStore.enumerateRecords(null, null, false);
			
			//removes old records
			while(renum.hasNextElement())
			{
				recId = renum.nextRecordId();
				rStore.deleteRecord(recId);
			}
			
			//saves the new high scores
			record = this.encodeScores(scores, names);
			rStore.addRecord(record, 0, record.length);
		}
		catch(Exception ex){}
		finally
		{
			try
			{
				rStore.closeRecordStore();
				renum.destroy();
			}
			catch(Exception ex){}
		}
		
	}

}
