/*
 * Runs the menu side of the game on one canvas: the loading and logo screens, the intro, the main
 * and pause menus, paged text screens, the top-score table, the final score display, a country
 * picker and the exit path. Which screen is drawn depends on the static BombayRickShaw_N40.state,
 * which the other canvases share. For loading and transition states, paint also moves that state
 * on, so each repaint can advance the flow by one step. keyPressed and handleSelect change the
 * state, the menu cursors and the page index, and they switch the display to the game, name-entry,
 * submit or global-score screens. Menu images are swapped with the game canvas's images, and
 * parseScores fills the six name and score slots from one delimited string.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps no screen state of its own beyond cursors and images; the current screen number lives in
 * BombayRickShaw_N40.state, so any canvas that writes it changes what this paint draws next.
 */
public final class MainCanvas extends Canvas {
    // ----------------------------
    // PRIVATE VARIABLES DECLARATION
    // ----------------------------
    BombayRickShaw_N40 owner;
    /**
     * Set to 2 only when parseScores gets through the whole string without an exception; otherwise
     * it keeps its previous value.
     */
    int parsedState;
    /**
     * Recomputed on every drawPagedList call from the length of the text being paged, so it always
     * matches the screen drawn last.
     */
    int pageCount;
    /**
     * Counts intro frames so every tenth paint of state 1 shows the blinking eye.
     */
    int frameCounter;
    Image loadingImage;
    Image introImage;
    Image buttonImage;
    Image menuBackground;
    Image eyeOpenImage;
    Image eyeBlinkImage;
    Image yourScoreImage;
    Image scoreBackground;
    /**
     * Indexed by digit value, so digitImages[7] is the image loaded from "/ln7.png".
     */
    Image[] digitImages;
    /**
     * One-based page of the current paged text. The up and down keys in state 20 move it freely,
     * and handleSelect sets it to 0; drawPagedList clamps it back into 1..pageCount before
     * drawing.
     */
    public int pageIndex;
    /**
     * Forced back to 0 every time the main menu is drawn.
     */
    public int selectedOption;
    /**
     * Steps of 2 or 5 from 0 land exactly on 120, which stays below the byte limit of 127.
     */
    byte progress;
    /**
     * Blocks the navigation and select keys, but the '#' and '*' branches of keyPressed do not
     * check it.
     */
    boolean inputLocked;
    /**
     * Decides where country selection leads: true submits the score through submitForm, false goes
     * back to the main menu.
     */
    boolean returnToForm;
    /**
     * When true, entering state 20 skips the story text and goes straight back to the game canvas.
     */
    boolean gameStarted;
    /**
     * Six slots: indices 0 to 4 are the five table rows, and index 5 holds the latest player's
     * entry.
     */
    String[] playerNames = {"A", "B", "C", "D", "E", "F"};
    /**
     * Parallel to playerNames. Index 5 receives the current game score before the name-entry or
     * submit steps.
     */
    int[] scores = {0, 0, 0, 0, 0, 0};
    /**
     * A selection index plus 20 gives the next state, so "Top Score" at index 2 leads to state 22.
     * Item 0 is rewritten to "Continue" or "Play Again", and handleSelect compares that text to
     * decide what the first item does.
     */
    String[] mainMenuItems = {"Start Game", "Instructions", "Top Score", "Global Scorecard", "About Pebblesoft", "Exit"};
    /**
     * The order matters: handleSelect maps pauseMenuSelection 0 to 3 onto continue, new game, main
     * menu and exit.
     */
    String[] pauseMenuItems = {"Continue", "New Game", "Main Menu", "Exit"};
    String[] textLines;
    int mainMenuSelection;
    int pauseMenuSelection;
    int subState;
    /**
     * Twenty-six entries in the same order as the rows of countries, so one countryIndex selects
     * both the highlighted letter and the list shown.
     */
    String[] letters = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
    /**
     * One row per letter, each ending in "other", so every row has at least one entry and
     * countryItemIndex 0 is always valid after a letter change.
     */
    String[][] countries= { 
    {"Algeria",
     "Argentina",
     "Armenia",
     "Australia",
     "Austria",
     "Azerbaijan",
     "other",
    }, //a
    {"Bahrain",
     "Bangladesh",
     "Belgium",
     "Bolivia",
     "Bosnia",
     "Botswana",
     "Brazil",
     "Brunei",
     "Bulgaria",
     "other",
    }, //b
    {"Cambodia",
     "Canada",
     "Chile",
     "China",
     "Colombia",
     "Croatia",
     "Cuba",
     "Cyprus",
     "Czech Republic",
     "other",
    }, //c
    {
     "Denmark",
     "other",
    }, //d
    {"Ecuador",
     "Egypt",
     "Estonia",
     "Ethiopia",
     "other",
    }, //e
    {"Finland",
     "France",
     "other",
    }, //f
    {
     "Germany",
     "Ghana",
     "Greece",
     "other",
    }, //g
    {
     "Hong Kong",
     "Hungary",
     "other",
    }, //h
    {"India",
     "Indonesia",
     "Iran",
     "Ireland",
     "Israel",
     "Italy",
     "other",
    }, //i
    {"Jamaica",
     "Japan",
     "Jordan",
     "other",
    }, //j
    {"Kazakhstan",
     "Kenya",
     "Kuwait",
     "other",
    }, //k
    {"Latvia",
     "Lebanon",
     "Libya",
     "Lithuania",
     "other",
    }, //l 
    {"Macao",
     "Macedonia",
     "Malaysia",
     "Mauritius",
     "Mexico",
     "Morocco",
     "other",
    }, //m
    {"Namibia",
     "Nepal",
     "Netherlands",
     "New Zealand",
     "Nigeria",
     "Norway",
     "other",
    }, //n
    {
     "Oman",
     "other",
    }, //o
    {"Pakistan",
     "Paraguay",
     "Peru",
     "Philippines",
     "Poland",
     "Portugal",
     "other",
    }, //p
    {
     "Qatar",
     "other",
    }, //q
    {"Romania",
     "Russia",
     "other",
    }, //r 
    {"Saudi Arabia",
     "Serbia",
     "Singapore",
     "Slovakia",
     "Slovenia",
     "South Africa",
     "Spain",
     "Sri Lanka",
     "Sweden",
     "Switzerland",
     "Syria",
     "other",
    }, //s
    {"Taiwan",
     "Tanzania",
     "Thailand",
     "Turkey",
     "other",
    }, //t
    {"Uganda",
     "Ukraine", 
     "United Arab Emirates",
     "United Kingdom",
     "United States",
     "Uruguay",
     "other",
    }, //u
    {"Venezuela",
     "Vietnam",
     "other",
    }, //v
    {
     "other",
    }, //w
    {
     "other",
    }, //x
    {"Yemen",
     "other",
    }, //y
    {"Zambia",
     "Zimbabwe",
     "other",
    }, //z 
    };
            /**
             * Range 0 to 25; the left and right keys wrap it at both ends.
             */
            int countryIndex; //letter
            /**
             * Index into countries[countryIndex]. It is reset to 0 whenever the letter changes,
             * because rows differ in length.
             */
            int countryItemIndex; //country
            /**
             * Static, so the ad configuration outlives this canvas instance.
             */
            static Hashtable configHashTable;
            static MIDlet vservMidlet;
            /**
             * Static flag that lets the end-of-app ad in state 25 start only once, even if paint
             * reaches that state again.
             */
            static boolean isEndInstanceRunning;

    // CONSTRUCTOR
    // ----------------------------
    // Creates the menu canvas and loads the intro images.
    public MainCanvas(BombayRickShaw_N40 midlet) {

        owner = midlet;
        try {
            // The images load in sequence, so the first one that fails leaves it and every later
            // image null; the exception is only printed.
            introImage = Image.createImage("/intro.png");
            loadingImage = Image.createImage("/loading.png");
            buttonImage = Image.createImage("/p.png");
            eyeOpenImage = Image.createImage("/eye0.png");
            eyeBlinkImage = Image.createImage("/eye1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops every menu, intro and score image but keeps buttonImage, which states 20 and 99999
     * still draw.
     */
    public final void releaseImages() {
        menuBackground = null;
        introImage = null;
        loadingImage = null;
        eyeOpenImage = null;
        eyeBlinkImage = null;
        scoreBackground = null;
        yourScoreImage = null;
        digitImages = null;

        System.gc();
        
    }

    private void loadMenuImages() {
    	
    	// Releases the game canvas's images before the menu images are created, so the two sets
    	// are not both being built at once.
    	owner.gameCanvas.unloadImages();
    	
        try {
            //Scorecard
        	digitImages = new Image[10];
			// Loads "/ln0.png" to "/ln9.png" into the slot matching each digit. A failure stops
			// the rest of the block, including the backgrounds below.
			for (int i = 0; i < digitImages.length; i++) {
				digitImages[i] = Image.createImage("/ln" + i + ".png");
			}
			menuBackground = Image.createImage("/menu.png");
			scoreBackground = Image.createImage("/scorebg.png");
			yourScoreImage = Image.createImage("/yourscore.png");
			
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        // Set default font
        g.setFont(owner.font);
        
        // Fill the canvas with a background color
        g.setColor(0x000000);
        // Clears a fixed 250x250 area first; most states then also fill the full owner screen
        // size.
        g.fillRect(0, 0, 250, 250);
        int i;
        // Several cases change the state while painting, so the next repaint draws the following
        // screen.
        switch (BombayRickShaw_N40.state) {
            case 0:
            
            	
        	g.setColor(255,255,255);
            g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
        	g.drawImage( loadingImage,owner.screenWidth/2,owner.screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
        	g.setColor(255,255,255);
        	g.fillRect(owner.screenWidth/2-60,owner.screenHeight-20,120,10);
        	g.setColor(255,0,0);
        	// Each paint adds 2, so the red bar fills its 120-pixel track after 60 paints.
        	progress+=2;
        	g.fillRect(owner.screenWidth/2-60,owner.screenHeight-20,progress,10);
        	g.setColor(0,0,0);
        	g.drawRect(owner.screenWidth/2-60,owner.screenHeight-20,120,10);
        	// Once the bar is full, progress returns to 0 and store.mode picks the next screen: 0
        	// leads to state 101 and the second loading image, 1 leads to the logo in state 8888.
        	if(progress>=120){
        		progress=0;
        		switch(owner.store.mode){
        			case 0:
        				BombayRickShaw_N40.state=101;
	        			break;
        			case 1:
        				BombayRickShaw_N40.state=8888;
        				break;
        		}
        	}
            break;
            case 1:    
                // Every tenth frame, for example frames 10, 20 and 30, draws the blink image one
                // pixel lower and to the right; all other frames draw the open eye.
                frameCounter++;
                g.drawImage( introImage, 0, 0, Graphics.LEFT|Graphics.TOP );
                if(frameCounter%10==0)
                    g.drawImage(eyeBlinkImage,81,31,Graphics.LEFT|Graphics.TOP);
                else
                    g.drawImage(eyeOpenImage,80,30,Graphics.LEFT|Graphics.TOP);
                break;
            case 2:
                // The first paint after the intro only frees the intro and loading images and
                // draws no menu. Later paints find both null and draw the menu.
                if(introImage!=null||loadingImage!=null){
                    introImage=null;
                    loadingImage=null;
                    System.gc();
                }else{
                    if(selectedOption!=0){
                        selectedOption=0;
                    }
                    g.setColor(0,0,0);
                    g.fillRect(0,0,owner.screenWidth,owner.screenHeight);	    
                    g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);	  
                    
                    // Items sit 15 pixels apart starting at y 20. Only the entry at
                    // mainMenuSelection uses the selected text image.
                    for(i=0;i<mainMenuItems.length;i++){
                        if(i!=mainMenuSelection){
                            TextRenderer.drawText(g,mainMenuItems[i],owner.screenWidth/2,20+(i*15),Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage);
                        }else{
                            TextRenderer.drawText(g,mainMenuItems[i],owner.screenWidth/2,20+(i*15),Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);
                        }
                    }
                }
                break;
            case 9:	
	    	    g.setColor(0,0,0);
	    	    g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
	    	    // the menu frees the intro image, so it is loaded again for this screen
	    	    try{
	    	        if(introImage==null) introImage=Image.createImage("/intro.png");
	    	    }catch(Exception e){
	    	        e.printStackTrace();
	    	    }
	    	    g.drawImage(introImage,owner.screenWidth/2,owner.screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
            break;
            case 10:	
	    	    g.setColor(0,0,0);
	    	    g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
	    	    // the menu frees the intro image, so it is loaded again for this screen
	    	    try{
	    	        if(introImage==null) introImage=Image.createImage("/intro.png");
	    	    }catch(Exception e){
	    	        e.printStackTrace();
	    	    }
	    	    g.drawImage(introImage,owner.screenWidth/2,owner.screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
            break;
	    case 13:
	    	g.setColor(0,0,0);
	    	g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
	    	textLines = new String[]{"Submit your score",
	    			"to compete with",
	    			"gamers all round",
	    			"the globe.",
	    			"(This feature",
	    			"will depend on",
                                "carrier networks",
                                "and handset",
                                "compatibility.)"
                                
	    	};
	    	// Nine lines at nine per page fit on one page, so drawPagedList draws no page arrows
	    	// here.
	    	drawPagedList(g,textLines,10,9);
	    	// '#' declines and '*' accepts; keyPressed handles these two keys in state 13.
	    	TextRenderer.drawText(g,"No(#)", owner.screenWidth-25,owner.screenHeight-30, Graphics.LEFT | Graphics.TOP);                
                TextRenderer.drawText(g,"Yes(*)", 35,owner.screenHeight-30, Graphics.LEFT | Graphics.TOP);                
		break;
            case 15:
            	// Shows the loading strip, swaps in the menu images and opens the pause menu with
            	// "Continue" as item 0 and the cursor on the first entry.
            	drawLoading(g);
            	loadMenuImages();
            	mainMenuItems[0]="Continue";
                gameStarted=true;
                pauseMenuSelection=0;
                BombayRickShaw_N40.state = 100;
			    subState=0;
			    owner.display.setCurrent(owner.mainCanvas);
                break;
            case 16:
                drawLoading(g);
                loadMenuImages();
                // After a finished game, item 0 becomes "Play Again" and the flow goes to the
                // score-submission prompt in state 13.
                mainMenuItems[0] ="Play Again";
				BombayRickShaw_N40.state = 13;
			   	subState=0;
			   	owner.display.setCurrent(owner.mainCanvas);
                break;
            case 17:
                // Same as state 16, but it goes to the score display in state 910 instead of the
                // prompt.
                loadMenuImages();
                drawLoading(g);
                mainMenuItems[0] ="Play Again";
                subState=0;
                BombayRickShaw_N40.state = 910;
                owner.display.setCurrent(owner.mainCanvas);
                break;
            case 20:
                // A game that is still running is resumed at once through the game canvas with
                // subState 2; otherwise the story text and button are shown.
                if(!gameStarted){
                    g.setColor(0,0,0);
                    g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
                    g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);
		    textLines=new String[]{"Meet the city's",
				"coolest Rickshaw",
				"king and help him",
				"as he faces his",
				"worst nightmare.",
				"All the routes in",
				"the city are blocked",
				"and the only one",
				"that's working is",
				"a two way highway!",
				"Make the most out",
				"of his trip without",
				"running into trouble",
				"or a truck. Keep",
				"moving, because",
				"your up as long as",
                                "your meter's down!"};
		    // Seventeen lines at nine per page give two pages, and the up and down keys move
		    // pageIndex between them.
		    drawPagedList(g,textLines,20,9);
		    g.drawImage(buttonImage,owner.screenWidth/2,owner.screenHeight-25,Graphics.BOTTOM|Graphics.HCENTER);
                }else{
                	subState=2;
                	owner.display.setCurrent(owner.gameCanvas);	
                }
                break;
            case 21:
		g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);
		TextRenderer.drawText(g, "Instructions", owner.screenWidth/2, 10, Graphics.LEFT | Graphics.TOP, 0,TextRenderer.normalImage);
		textLines=new String[]{"Use the mobile",
				"keypad (2,4,6,8)",
				"to move the",
				"Rickshaw. Avoid",
				"bumping into",
				"vehicles and",
				"obstacles. Collect",
				"Fuel pickups to",
				"going. Collect",
				"spares to repair",
				"wear and tear!"};
		// Eleven lines at eleven per page make a single page.
		drawPagedList(g,textLines,25,11);
                break;
            case 22:
                if (subState ==0){
                    g.setColor(0,0,0);
                    g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
                    g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);
                    TextRenderer.drawText(g,"top score",owner.screenWidth/2,10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage);
                    int y = 35;
                    TextRenderer.drawText(g, "Top5", 10, 25, 0);
                    TextRenderer.drawText(g, "Name", 45,25,0);
                    TextRenderer.drawText(g, "Score", 80,25,0);
                    // Draws only the five table rows (indices 0 to 4), 10 pixels apart from y 35;
                    // slot 5 is never listed.
                    for(i = 0; i < scores.length-1; i++) {
                        g.setColor(255,255,0);
                        // Each row gets a yellow rule 3 pixels above its text.
                        g.drawLine(10,y-3,owner.screenWidth-15,y-3);
                        TextRenderer.drawText(g, ""+(i+1), 13, y, 0);
                        TextRenderer.drawText(g, ""+playerNames[i],45, y, 0);
                        TextRenderer.drawText(g, ""+scores[i],80, y, 0);
                        y+=10;
                    }
                }
                break;
            case 23:
                textLines=new String[]{"Retrieval of",
                "Global Scorecard",
                "will depend on",
                "carrier networks",
                "and handset",
                "compatibility"};
                g.setColor(0,0,0); 
                g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
                g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);
                // Six lines at six per page make a single page. The '#' and '*' labels below match
                // the keyPressed and handleSelect branches for state 23.
                drawPagedList(g,textLines,40,6);
                TextRenderer.drawText(g,"Global Scorecard",owner.screenWidth/2,10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage);
                TextRenderer.drawText(g,"Back(#)", owner.screenWidth-30,owner.screenHeight-35, Graphics.LEFT | Graphics.TOP);                
                TextRenderer.drawText(g,"Continue(*)", 40,owner.screenHeight-35, Graphics.LEFT | Graphics.TOP);
                break;
            case 24:
		textLines=new String[]{"Did you know that",
				"Fugu is a fatal",
				"delicacy?",
				"Now experience",
				"the same heart",
				"pounding but yet",
				"deliciously prepared",
				"menu of games @",
				"www.pebblesoft.example",
				"What are you",
				"waiting for?",
				"Get Hooked!"};
		
		g.setColor(0,0,0); 
		g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
		g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);
                TextRenderer.drawText(g,"About Pebblesoft",owner.screenWidth/2,10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage);
                drawPagedList(g,textLines,25,12);
                break;
                
            case 25:
                // Saves the store and calls destroyApp(false) before the ad is set up. The static
                // flag then stops a second paint from creating another ad manager.
                owner.store.save();
                owner.destroyApp(false);
                vservMidlet = owner;
        // Show the end-of-app ad only once.
        if (isEndInstanceRunning) return;
        isEndInstanceRunning = true;
        
        /*
        * Specify the config parameter details.
        */
        configHashTable = new Hashtable();       
        // Every option is passed to the ad manager as a string key and value in this table.
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");
        
        VservManager vservManager = new VservManager(vservMidlet, configHashTable);

        // Asks the manager to show its end-of-app ad using the configuration above.
        vservManager.showAtEnd();
                break;
            case 100:
                g.setColor(0,0,0); 
                g.fillRect(0,0,owner.screenWidth,owner.screenHeight); 
                g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);

                // Same layout as the main menu, 15 pixels apart but starting at y 40.
                for(i=0;i<pauseMenuItems.length;i++){
                    if(i==pauseMenuSelection){
                        TextRenderer.drawText(g,pauseMenuItems[i],owner.screenWidth/2,40+(i*15),Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);  
                    }else {
                        TextRenderer.drawText(g,pauseMenuItems[i],owner.screenWidth/2,40+(i*15),Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage); 
                    }
                }
                break;
            case 910: 
                g.setColor(176,145,78);
                // The fill is shifted by the game canvas's pause offsets, while the images below
                // stay at fixed positions.
                g.fillRect(0+owner.gameCanvas.pauseOffsetX,owner.gameCanvas.pauseOffsetY,owner.screenWidth,owner.screenHeight); 
                g.setColor(0,0,0);
                g.drawImage(menuBackground,owner.screenWidth/2,0,Graphics.HCENTER|Graphics.TOP);
                g.drawImage(yourScoreImage,10,20,Graphics.LEFT|Graphics.TOP);
                g.drawImage(scoreBackground,5,45,Graphics.LEFT|Graphics.TOP);
                drawScore(g);
                break;
            case 999:
	        	drawLoading(g);
                break;
            case 101:
			    // Frees the first loading image, then loads the second one; a failure here is
			    // ignored and loadingImage stays null.
			    loadingImage=null;
			    System.gc();
            	try{
            		loadingImage = Image.createImage("/loading1.png");
            	}catch(Exception e){}
                // Resets progress before state 111 so its bar starts from 0.
                progress=0;
                BombayRickShaw_N40.state=111;
				break;
            case 111:
                g.setColor(255,255,255);
                g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
        	g.drawImage( loadingImage,owner.screenWidth/2,owner.screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
        	// Steps of 5 reach 120 after 24 paints, then the intro in state 1 follows. progress is
        	// not reset here.
        	progress+=5;
        	if(progress>=120){
        		BombayRickShaw_N40.state=1;
        	}
		break;
            // Shows the store's logo for 24 paints, then goes to the intro and counts one launch.
            case 8888:
                g.setColor(255,255,255);
                g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
		g.drawImage( owner.store.logoImage,owner.screenWidth/2,owner.screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
            	progress+=5;
            	if(progress>=120){
                    progress=0;
                    BombayRickShaw_N40.state=1;
                    owner.store.launchCount++;
            	}
            break;
            // Same logo screen, but it leads to the story screen in state 20. handleSelect chooses
            // it for a new game when store.mode is 1.
            case 88888:
                g.setColor(255,255,255);
                g.fillRect(0,0,owner.screenWidth,owner.screenHeight);
		g.drawImage( owner.store.logoImage,owner.screenWidth/2,owner.screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
            	progress+=5;
            	if(progress>=120){
                    progress=0;
                    BombayRickShaw_N40.state=20;
                    owner.store.launchCount++;
            	}
            break;
            case 11112:

                // Releasing first also nulls introImage and loadingImage, so state 2 draws the
                // menu on its first paint instead of spending one on freeing images.
                releaseImages();
                loadMenuImages();
                BombayRickShaw_N40.state = 2;
                break;
            case 9999: 
                // Reloads the menu images and shows the final score in state 910 with "Play Again"
                // as item 0. It is reached by the select key from states 9 and 10.
                drawLoading(g);
                releaseImages();
                loadMenuImages();
                mainMenuItems[0] ="Play Again";
                subState=0;
                BombayRickShaw_N40.state = 910;
                owner.display.setCurrent(owner.mainCanvas);
                break;            
           // Country selection
            case 99999:
		    g.setColor(0,0,0);
                // Clears a fixed 128x320 area rather than the owner's screen size.
                g.fillRect(0,0,128,320);
                TextRenderer.drawText(g,"your country",owner.screenWidth/2,5,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);
                TextRenderer.drawText(g,"{",5,17,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);
                TextRenderer.drawText(g,"}",owner.screenWidth-4,17,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);
                // The letter strip shows 11 slots, 10 pixels apart. While countryIndex is below
                // 11, the strip shows a to k with the chosen letter highlighted.
                for (i =0;i<11;i++)
                { 
                	
                	if (countryIndex <11)
                	{
                               	if (i==countryIndex)
                		            TextRenderer.drawText(g, letters[i],13+i*10,17,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);
                		         else
                		            TextRenderer.drawText(g, letters[i],13+i*10,17,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage);                			
                			    	
            		}
            		else
            		{
            			// Past k, the strip shifts so the chosen letter sits in the last slot:
            			// countryIndex 15 shows letters 5 to 15, f to p, with p highlighted.
            			if (i==10)
                   			TextRenderer.drawText(g, letters[i+(countryIndex-10)],13+i*10,17,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);
                		else
                		   	TextRenderer.drawText(g, letters[i+(countryIndex-10)],13+i*10,17,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage);                			
                	}
                	 
                } 
                
                // Lists of five or fewer entries are drawn whole, 10 pixels apart from y 37.
                if (countries[countryIndex].length<=5)
                {
                	
                	for (i=0;i<countries[countryIndex].length;i++)
                	{
                	   if (i==countryItemIndex)                     
                         TextRenderer.drawText(g,countries[countryIndex][i],owner.screenWidth/2,37+i*10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);                    
                       else
                         TextRenderer.drawText(g,countries[countryIndex][i],owner.screenWidth/2,37+i*10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage); 
                	}
		    
                }
              else
              {		
              
                	// Longer lists show a five-row window. Up to index 4 the window starts at
                	// entry 0; beyond that the selection stays in row 4, so for the s row with
                	// countryItemIndex 7, rows show entries 3 to 7.
                	for (i=0;i<5;i++)
                	{
                	   if (countryItemIndex<5)
                	   {
                	      if (i==countryItemIndex)                     
                              TextRenderer.drawText(g,countries[countryIndex][i],owner.screenWidth/2,37+i*10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);                    
                              else
                              TextRenderer.drawText(g,countries[countryIndex][i],owner.screenWidth/2,37+i*10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage); 
                	    }
                	    else
                	    {
                	     if (i==4)
                	     		TextRenderer.drawText(g,countries[countryIndex][i+(countryItemIndex-4)],owner.screenWidth/2,37+i*10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.selectedImage);                    
                             else
                              	TextRenderer.drawText(g,countries[countryIndex][i+(countryItemIndex-4)],owner.screenWidth/2,37+i*10,Graphics.LEFT|Graphics.TOP,0,TextRenderer.normalImage);                			                	      
                	    }
                	}
		    // These scroll markers are drawn only for lists longer than five entries.
		    TextRenderer.drawText(g, "{",owner.screenWidth/2,30,Graphics.LEFT|Graphics.TOP);                    
                    TextRenderer.drawText(g, "}",owner.screenWidth/2,85,Graphics.LEFT|Graphics.TOP);                    
              
              
              }
                
                g.drawImage( buttonImage,owner.screenWidth/2,owner.screenHeight-25,Graphics.BOTTOM|Graphics.HCENTER);
            break;
        }
    }

    /**
     * Schedules a paint through Canvas.repaint; paint itself runs later on the event thread.
     */
    public final void refresh() {
        repaint();
    }

    // Called when a key is pressed.
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                if(!inputLocked){
                    if(BombayRickShaw_N40.state==2){
                        // Moving up from the first item wraps to the last: with six items, 0
                        // becomes 0 + 5 = 5.
                        if(mainMenuSelection<=0){
                            mainMenuSelection=mainMenuSelection+(mainMenuItems.length-1);
                        }else{
                            mainMenuSelection--;
                        }
                    } else if(BombayRickShaw_N40.state==20){
                        // This value is not bounded here; drawPagedList clamps it when the page is
                        // drawn.
                        pageIndex--;
                    } else if(BombayRickShaw_N40.state==100){
                        if(pauseMenuSelection<=0){
                            pauseMenuSelection=pauseMenuSelection+(pauseMenuItems.length-1);
                        }else{
                            pauseMenuSelection--;
                        }
                    }else if(BombayRickShaw_N40.state==99999){
        		// Wraps from the first country of the current letter to its last entry, which is
        		// always "other".
        		if (countryItemIndex<=0)
        			countryItemIndex = countryItemIndex + (countries[countryIndex].length-1);
        		else
        			countryItemIndex--;
        	}
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if(!inputLocked){
                    if(BombayRickShaw_N40.state==2){
                        // Moving down from the last item wraps to 0.
                        if(mainMenuSelection>=mainMenuItems.length-1){
                            mainMenuSelection=0;
                        }else{
                            mainMenuSelection++;
                        }
                    } else if(BombayRickShaw_N40.state==20){
                        // Same as the up key: drawPagedList clamps it on the next paint.
                        pageIndex++;
                    } else if(BombayRickShaw_N40.state==100){
                        if(pauseMenuSelection>=pauseMenuItems.length-1){
                            pauseMenuSelection=0;
                        }else{
                            pauseMenuSelection++;
                        }
                    }else if(BombayRickShaw_N40.state==99999){
        		// Wraps past the last entry back to the first country.
        		if (countryItemIndex>=countries[countryIndex].length-1)
        			countryItemIndex = 0;
        		else
        			countryItemIndex++;
        	}
                }
                break;  
            case -3:
            case Canvas.KEY_NUM4:
            	if(!inputLocked){
                    if(BombayRickShaw_N40.state==99999){
        		// From letter a, index 0, it wraps to 0 + 25, letter z.
        		if (countryIndex<=0)
        			countryIndex = countryIndex + 25;
        		else
        			countryIndex--;
        	}
        	// Clearing the item index puts the list back at its first entry, because the new
        	// letter's row may be shorter than the old one.
        	countryItemIndex = 0;
            }
            break;
            case -4:                           
            case Canvas.KEY_NUM6:
            if(!inputLocked){
		if(BombayRickShaw_N40.state==99999){
    		// From z, index 25, it wraps back to a.
    		if (countryIndex>=25)
    			countryIndex = 0;
    		else
    			countryIndex++;
    	}
    	countryItemIndex = 0;        	
            }
            break;        
            case Canvas.KEY_POUND:
            case -7: 
                // '#' in state 23 returns to the main menu. In state 13 it declines submission,
                // and returnToForm false sends country selection back to the menu afterwards.
                if(BombayRickShaw_N40.state==23){
                    BombayRickShaw_N40.state=2;
                }else if(BombayRickShaw_N40.state==13){ 
                	returnToForm=false;
                    // The score is stored in slot 5 first. A score that equals or beats any of the
                    // five table entries opens name entry: with a table of 50, 40, 30, 20 and 10,
                    // a score of 10 qualifies.
                    scores[5]=owner.gameCanvas.score;
                    if(owner.gameCanvas.score >=  scores[0] || 
                	   owner.gameCanvas.score >=  scores[1] || 
                	   owner.gameCanvas.score >=  scores[2] || 
                	   owner.gameCanvas.score >=  scores[3] || 
                	   owner.gameCanvas.score >=  scores[4] )
                    {
                    	owner.display.setCurrent(owner.nameEntryCanvas);
                    } else{
                    	BombayRickShaw_N40.state=2;
		    	owner.display.setCurrent(owner.mainCanvas);
		    }
	    }
                break;
            case Canvas.KEY_NUM5:
            case -5:
                if(!inputLocked){
                    // In these five states the select key only acts on 9 and 10, which both lead
                    // to the score screen in state 9999; in 7, 11 and 13 it does nothing.
                    if(BombayRickShaw_N40.state==10||
                	   BombayRickShaw_N40.state==7||
                	   BombayRickShaw_N40.state==13||
                	   BombayRickShaw_N40.state==11||
                	   BombayRickShaw_N40.state==9
                	   
                	  ){                
                        if(BombayRickShaw_N40.state==10){
                        	BombayRickShaw_N40.state = 9999;
                        	owner.display.setCurrent(owner.mainCanvas);              	
                        } else if(BombayRickShaw_N40.state==9){
                        	BombayRickShaw_N40.state = 9999;
                			owner.display.setCurrent(owner.mainCanvas);                           
                        } 
                    }else{
                        handleSelect(); 
                    }
                }
                break;
            case Canvas.KEY_STAR:
            case -6:
                // '*' in state 11 or 13 accepts submission and sets returnToForm, so country
                // selection later ends by submitting to submitForm.
                if(BombayRickShaw_N40.state==11){
	                returnToForm=true;
                    owner.display.setCurrent(owner.submitForm);
                }else  if(BombayRickShaw_N40.state==13){
	                returnToForm=true;
                    owner.display.setCurrent(owner.nameEntryCanvas);
                }
                // Outside the four listed states '*' works like the select key, so it also picks
                // menu items and leaves text screens.
                if(BombayRickShaw_N40.state!=10&&
                   BombayRickShaw_N40.state!=7&&
                   BombayRickShaw_N40.state!=13&&
                   BombayRickShaw_N40.state!=11){
                    handleSelect(); 
                }
                break;
        }
    }
    // Handle the select key function.

    private void handleSelect() {   
        // Leaves the instructions, top score and about screens for the main menu.
        if(BombayRickShaw_N40.state  ==  22||
           BombayRickShaw_N40.state == 21||
           BombayRickShaw_N40.state == 24){
            BombayRickShaw_N40.state = 2;
        } else if(BombayRickShaw_N40.state==1){
		// Leaving the intro goes through state 11112, which swaps the images and opens the menu.
		BombayRickShaw_N40.state = 11112;            	
        }else if(BombayRickShaw_N40.state == 2){
		// "Play Again" in first place starts a new game: the logo first when store.mode is 1,
		// otherwise the story screen.
		if(mainMenuItems[0].equals("Play Again") && mainMenuSelection == 0 ) {
                    gameStarted=false;
                    if(owner.store.mode==1){
                        BombayRickShaw_N40.state=88888;
                    }else{
                        BombayRickShaw_N40.state=20;
                    }
                } else {
                    // Selection plus 20 gives states 20 to 25. When item 0 reads "Continue", that
                    // first item instead shows the loading screen (state 999), reloads the game
                    // images and resumes the game canvas.
                    BombayRickShaw_N40.state=mainMenuSelection+20; 
                    if(mainMenuItems[0].equals("Continue") && mainMenuSelection==0){
                        BombayRickShaw_N40.state=999;
                        owner.gameCanvas.loadImages();
                        subState=2;
                        owner.display.setCurrent(owner.gameCanvas);
                    }
                }
        } else if( BombayRickShaw_N40.state == 100){
				// The cases follow pauseMenuItems order. "Exit" only sets state 25, and its save
				// and quit run on the next paint.
				switch(pauseMenuSelection){
					case 0:
						BombayRickShaw_N40.state=999;
						subState=2;
                        owner.display.setCurrent(owner.gameCanvas); 
						break;
					case 1:
                        gameStarted=false;
                        if(owner.store.mode==1){
                            BombayRickShaw_N40.state=88888;
                        }else{
                            BombayRickShaw_N40.state=20;
                        }
                        owner.display.setCurrent(owner.mainCanvas);
						break;
					case 2:
                        BombayRickShaw_N40.state = 2; 
                        owner.display.setCurrent(owner.mainCanvas);
						break;
					case 3:
						BombayRickShaw_N40.state = 25;                       
						break;
				}                
        } else if( BombayRickShaw_N40.state == 20){
            // Confirming on the story screen clears the score and game state before showing the
            // game canvas.
            owner.gameCanvas.resetGame();
            owner.gameCanvas.score=0;
            owner.gameCanvas.mode=0;
            subState=2;
            owner.display.setCurrent(owner.gameCanvas);           
        }else  if( BombayRickShaw_N40.state == 23){
	        // Opens the global score canvas in its mode 1, with state 12 set for the return.
	        BombayRickShaw_N40.state  = 12;
	        owner.globalScoreCanvas.mode=1;
            owner.display.setCurrent(owner.globalScoreCanvas);
        }else if(BombayRickShaw_N40.state==910){
		// From the score display, select leads to the submission prompt.
		BombayRickShaw_N40.state = 13;
            owner.display.setCurrent(owner.mainCanvas);
	}else if(BombayRickShaw_N40.state==99999){ 	
		// Copies the chosen country, current score and entered name into slot 5 and resets the
		// name entry screen. returnToForm then decides between submitting and going back to the
		// menu.
		owner.nameEntryCanvas.country=countries[countryIndex][countryItemIndex];
		scores[5]=owner.gameCanvas.score;
		playerNames[5]=owner.nameEntryCanvas.playerName;
		
		owner.nameEntryCanvas.reset();
		if (returnToForm){
			BombayRickShaw_N40.state = 11;
			owner.submitForm.submit(owner.gameCanvas.score,owner.nameEntryCanvas.playerName);
			owner.display.setCurrent(owner.submitForm);
		} else{
			// Slot 5 takes its place in rows 0 to 4 by score, above an equal score; the lowest
			// row falls off.
			for (int row = 4; row >= 0 && scores[row] <= scores[5]; row--) {
				if (row < 4) {
					scores[row + 1] = scores[row];
					playerNames[row + 1] = playerNames[row];
				}
				scores[row] = scores[5];
				playerNames[row] = playerNames[5];
			}
			BombayRickShaw_N40.state = 2;
			owner.display.setCurrent(owner.mainCanvas);
		}
	}
        // Every select resets paging; drawPagedList turns 0 into page 1 on the next paged screen.
        pageIndex=0;
    }
    
    /**
     * Draws only a 20-pixel white strip at the bottom with the loading text, so whatever is
     * already on screen stays visible above it.
     */
    private void drawLoading(Graphics g)
    {
    	g.setColor(255,255,255);
    	g.fillRect(0, owner.screenHeight-20, owner.screenWidth, 20);
    	g.setColor(0,0,0);
    	g.drawString("LOADING...", owner.screenWidth/2, owner.screenHeight-18, Graphics.HCENTER | Graphics.TOP);
    }
    
    // Draws the score as four digit images.
    private void drawScore(Graphics g){
    
        // Always fills four slots at x 20, 35, 50 and 65, padding with zeros. For 1234 the
        // branches below give 1, (1234-1000)/100 = 2, (234-200)/10 = 3 and 4. Scores below 0 or
        // above 9999 match no branch and draw no digits.
        if(owner.gameCanvas.score>=0&&owner.gameCanvas.score<=9){
	    g.drawImage(digitImages[0],20,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[0],35,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[0],50,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[owner.gameCanvas.score-(owner.gameCanvas.score/10)*10],65,48,Graphics.LEFT|Graphics.TOP);
        }else if(owner.gameCanvas.score>=10&&owner.gameCanvas.score<=99){
	    g.drawImage(digitImages[0],20,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[0],35,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[owner.gameCanvas.score/10],50,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[owner.gameCanvas.score-(owner.gameCanvas.score/10)*10],65,48,Graphics.LEFT|Graphics.TOP);
        }else if(owner.gameCanvas.score>=100&&owner.gameCanvas.score<=999){
	    g.drawImage(digitImages[0],20,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[owner.gameCanvas.score/100],35,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[(owner.gameCanvas.score-(owner.gameCanvas.score/100)*100)/10],50,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[(owner.gameCanvas.score-(owner.gameCanvas.score/100)*100)-((owner.gameCanvas.score-(owner.gameCanvas.score/100)*100)/10)*10],65,48,Graphics.LEFT|Graphics.TOP);
	    
        }else
    	if(owner.gameCanvas.score>=1000&&owner.gameCanvas.score<=9999){
            g.drawImage(digitImages[owner.gameCanvas.score/1000],20,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[(owner.gameCanvas.score-(owner.gameCanvas.score/1000)*1000)/100],35,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[((owner.gameCanvas.score-(owner.gameCanvas.score/1000)*1000)-(owner.gameCanvas.score-(owner.gameCanvas.score/1000)*1000)/100*100)/10],50,48,Graphics.LEFT|Graphics.TOP);
	    g.drawImage(digitImages[(owner.gameCanvas.score-(owner.gameCanvas.score/1000)*1000)-(owner.gameCanvas.score-(owner.gameCanvas.score/1000)*1000)/100*100-((owner.gameCanvas.score-(owner.gameCanvas.score/1000)*1000)-(owner.gameCanvas.score-(owner.gameCanvas.score/1000)*1000)/100*100)/10*10],65,48,Graphics.LEFT|Graphics.TOP);
    	}

    }

// Draws the current page of the given lines, with arrows to the other pages.
private void drawPagedList(Graphics g,String[] strings,int yPos,int lines){
	// pageCount rounds up: 17 lines at 9 per page gives 17/9 + 1 = 2 pages.
	if(strings.length%lines==0)
		pageCount=strings.length/lines;
	else
		pageCount=strings.length/lines+1;
        // Clamps the page into 1..pageCount, which absorbs the 0 set by handleSelect and any extra
        // key presses.
        if( pageIndex < 1 ) pageIndex=1;
	if( pageIndex > pageCount ) pageIndex=pageCount;
    	for(int i=(pageIndex*lines)-lines;i<(pageIndex*lines);i++){
    		TextRenderer.drawText(g, strings[i],owner.screenWidth/2,yPos+((i-(pageIndex*lines)+lines)*7),Graphics.LEFT|Graphics.TOP);
    		if(i==strings.length-1)
                i=100;		
        }
        // '}' alone appears on the first page, '{' alone on the last, and both on middle pages; a
        // single page shows neither.
        if(pageIndex==1&&pageCount!=1)
            TextRenderer.drawText(g,"}",owner.screenWidth-8,owner.screenHeight-30,Graphics.LEFT|Graphics.TOP);	    	 
        else    	
	    if(pageIndex==pageCount&&pageCount!=1)
	    	TextRenderer.drawText(g,"{",owner.screenWidth-8,owner.screenHeight-35,Graphics.LEFT|Graphics.TOP);	    	 
	    else if(pageCount>1){
	    	TextRenderer.drawText(g,"{",owner.screenWidth-18,owner.screenHeight-35,Graphics.LEFT|Graphics.TOP);	    	 
	    	TextRenderer.drawText(g,"}",owner.screenWidth-18,owner.screenHeight-30,Graphics.LEFT|Graphics.TOP);	    	 
	    	
	    }
}

/**
 * Expects name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5,
 * optionally followed by $ and a token. "A@5/B*4~C^3(D)2!E#1%F&0" gives names A to F with scores 5
 * down to 0. Each field is found by the first occurrence of its delimiter, so names must not
 * contain any of these characters.
 */
final void parseScores(String s){ 
   try {
       playerNames[0] = s.substring(0, s.indexOf('@'));
       scores[0] = Integer.parseInt(s.substring(s.indexOf('@')+1, s.indexOf('/')));
       playerNames[1] = s.substring(s.indexOf('/')+1, s.indexOf('*'));
       scores[1] = Integer.parseInt(s.substring(s.indexOf('*')+1, s.indexOf('~')));
       playerNames[2] = s.substring(s.indexOf('~')+1, s.indexOf('^'));
       scores[2] = Integer.parseInt(s.substring(s.indexOf('^')+1, s.indexOf('(')));
       playerNames[3] = s.substring(s.indexOf('(')+1, s.indexOf(')'));
       scores[3] = Integer.parseInt(s.substring(s.indexOf(')')+1, s.indexOf('!')));
        playerNames[4] = s.substring(s.indexOf('!')+1, s.indexOf('#'));
       scores[4] = Integer.parseInt(s.substring(s.indexOf('#')+1, s.indexOf('%')));
        playerNames[5] = s.substring(s.indexOf('%')+1, s.indexOf('&'));
       // With a '$', score 5 ends there and the rest becomes owner.token; without one, score 5
       // runs to the end of the string.
       if(s.indexOf("$")!=-1){
    	   scores[5] = Integer.parseInt(s.substring(s.indexOf('&')+1, s.indexOf('$')));
    	   owner.token=s.substring(s.indexOf('$')+1, s.length());
       }else{
    	   scores[5] = Integer.parseInt(s.substring(s.indexOf('&')+1, s.length()));
       }
       parsedState=2;
	} catch (Exception e) {
		e.printStackTrace();
	}		
 		
 }
 
 
}
