/*
 * Runs one battle stage: load() builds the player ship (runner), a mirrored partner ship, up to
 * three enemy lanes (tracks) and a spawner from GameState and GameData, and update() and render()
 * then drive a mode state machine. Mode 6 opens the letterbox bars, 1 is live play, 2 is the
 * scripted tutorial, 5 the pause menu, 4 the result panel, and 3 closes the bars and replaces the
 * scene. A power-triggered cutscene and a partner beam transition run alongside the mode; they
 * pause runner and lanes with setState(0) and restart them with setState(1) when they end. Power
 * buttons share cooldown arrays that update() arms and paintBackground() counts down, so render()
 * advances game state as well as drawing it. releaseImages() drops every loaded resource just
 * before the scene is replaced.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.garrevel.main.GameScreen;
import com.garrevel.main.GameData;

public final class PlayScene extends BaseScreen{
	/**
	 * Player ship, steered, fired and damaged by this scene. It is created in load() and released
	 * and nulled by releaseImages(), so load() must run before the first update() or render().
	 */
	BattleScene runner;
	/**
	 * Second ship, built with the mirror flag set; it moves opposite to runner, and it is drawn
	 * and fires while partnerActive is true.
	 */
	BattleScene partner;
	/**
	 * Enemy lanes indexed like GameState.trackIds; loops run to trackIds.length, so that array may
	 * hold at most three ids.
	 */
	LaneRunner[] tracks;
	Mole spawner;
	/**
	 * Update calls left before spawner.spawn() runs again in play mode; it is reloaded from
	 * GfxUtil.randomInt(140,250) after a spawn.
	 */
	private int spawnTimer;
	private Image bannerImage;
	/**
	 * Height of the banner panel, 114 until load() replaces it with bannerImage's height; menu row
	 * spacing and the soft-key tap areas are derived from it.
	 */
	private int bannerHeight;
	private Image resultImage;
	private Image digitImage;
	Image panelImage;
	private AnimSprite speechBubble;
	/**
	 * Money and captain level as shown on the result panel; mode 4 counts them toward the
	 * GameState values.
	 */
	private int displayedMoney;
	private int displayedLevel;
	private MessageBox messageBox;
	Image[] backdrops;
	private Image[] parallaxLayers;
	private Image[] hudIcons;
	private String[] helpText;
	private Image[] dialogImages;
	AnimSprite[] dialogSprites;
	Sprite[] effectSprites;
	private Image[] effectImages;
	private Image cutsceneImage;
	private ScrollText helpMenu;
	/**
	 * Scene mode: 1 play, 2 tutorial, 3 closing bars, 4 result panel, 5 pause menu, 6 opening
	 * bars. Set it through setMode() so the per-mode resets run.
	 */
	private int mode;
	/**
	 * Set by power 3. While true, paintBackground() moves the cloud left 2 px per frame and
	 * strikes the lanes, and clears the flag once the cloud has left the screen.
	 */
	private boolean cloudActive;
	boolean partnerActive;
	/**
	 * Beam width and stage of the partner summon animation that paintBackground() plays while
	 * transitioning is true.
	 */
	private int flashWidth;
	private int transitionPhase;
	private boolean transitioning;
	private int cloudPhase;
	private Image cloudImage;
	private int cloudX;
	private int cloudY;
	private int cloudDelay;
	private int healthWidth;
	/**
	 * Base reward, 35*shopTable[ship][1]+shopTable[ship][0], set in load() and scaled into
	 * StageMapScreen.score when every lane is cleared.
	 */
	private long scoreTotal;
	private Image minusImage;
	private boolean pendingFlag;
	/**
	 * updateScore() state: -1 idle, 0 grows barValues[0], 1 refills hull from barValues[1]. A
	 * cutscene hit on a runner that is not flashing sets it to 0.
	 */
	int scoreMode;
	/**
	 * [0] is the lost-hull bar and [1] a refill pool; both are drawn as shares of runner.maxHull
	 * over a 115 px track.
	 */
	int[] barValues;
	private Sprite cutsceneSprite;
	private boolean inCutscene;
	/**
	 * Rain streaks: 60 head positions with per-streak tail offsets; colour and fall speed come
	 * from particleColors and particleSpeeds at index n%3.
	 */
	private int[][] particlePositions;
	private int[] particleDx;
	private int[] particleDy;
	private int scrollSpeed;
	private int[] particleColors;
	private int[] particleSpeeds;
	/**
	 * Tutorial step in mode 2. messageIndex is the next briefing line to show, and pointerIndex
	 * picks a highlight that render() draws while a line is on screen.
	 */
	private int phase;
	private int pointerIndex;
	private int slideOffset;
	private int counter;
	private int menuPage;
	private int[] menuCursor;
	private int messageIndex;
	private boolean waitingForEffect;
	/**
	 * Tutorial steering for the needle: 1 left, 2 right, -1 none; reset at the start of every
	 * tutorial update.
	 */
	private int steerDirection;
	/**
	 * Height of each letterbox bar; 160 covers the 320 px screen and 0 shows all of it.
	 */
	private int blackBarHeight;
	/**
	 * Result panel animation: [0] stage (0 opening, 1 shown, 2 closing), [1] horizontal slide in
	 * px, [2] height of the two revealed strips.
	 */
	private int[] introRect;
	private boolean titleAnimating;
	private int titleStep;
	/**
	 * Fixed-point scale for the foreground bands: offsets grow by layerSpeeds and are divided by
	 * 10 when drawn, so speeds 10 to 25 move the bands 1 to 2.5 px per frame.
	 */
	int parallaxDivisor;
	private int layerWidth;
	private int[] layerHeights;
	int[] layerSpeeds;
	private int[] layerOffsets;
	private int[] bgLayerSpeeds;
	private int[] bgLayerOffsets;
	/**
	 * Cutscene stage 0 to 5 while inCutscene; 6 marks a cutscene finished outside play mode (read
	 * by the tutorial) and -1 means none.
	 */
	private int cutsceneStep;
	private int[] cutsceneProgress;
	private int cutsceneTimer;
	/**
	 * Only the length of this table is read. fadeIndex climbs from 0 to 6 on frames divisible by 5
	 * and the step ends on the next such frame.
	 */
	private int[] fadeLevels;
	private int fadeIndex;
	/**
	 * arcAngles[1] is the start angle of the 20-degree steering needle. Steering pushes it 4
	 * degrees per frame within 0 to 210 and it springs back 2 degrees per frame toward 160.
	 */
	private int[] arcAngles;
	/**
	 * x of the six power buttons; index/3 picks the HUD row, so 0 to 2 sit on the upper row and 3
	 * to 5 on the lower.
	 */
	private int[] buttonX;
	/**
	 * Base cooldown per power, in frames. A use raises buttonLevels[n] and buttonTimers[n]
	 * restarts at cooldown*level, so power 0 waits 800 frames after its first use and 1200 after
	 * its second.
	 */
	private final int[] buttonCooldowns;
	private int[] buttonLevels;
	private int[] buttonTimers;
	private int gaugeAnimHeight;
	/**
	 * Background shake offsets. shakeMode picks the amplitude (0 is ±1 vertical, 1 is ±2 vertical,
	 * 2 is ±3 on both axes) and shakeFrames counts it down.
	 */
	private int shakeX;
	private int shakeY;
	private int shakeMode;
	private int shakeFrames;

	/**
	 * Sets the defaults. In tutorial mode it also overwrites GameState with a fixed starter save
	 * (boat "4", no money, level 1, lane id 2, nothing bought) and starts mode 2; load() must
	 * still run before the first update.
	 */
	public PlayScene() {
	   tracks=new LaneRunner[3];
	   spawnTimer=0;
	   bannerImage=null;
	   bannerHeight=114;
	   resultImage=null;
	   digitImage=null;
	   panelImage=null;
	   speechBubble=null;
	   displayedMoney=0;
	   displayedLevel=0;
	   backdrops=new Image[4];
	   parallaxLayers=new Image[3];
	   hudIcons=new Image[6];
	   helpText=null;
	   dialogImages=new Image[2];
	   dialogSprites=new AnimSprite[2];
	   effectSprites=new Sprite[10];
	   effectImages=new Image[10];
	   cutsceneImage=null;
	   helpMenu=null;
	   mode=6;
	   cloudX=240;
	   cloudY=50;
	   pendingFlag=false;
	   scoreMode=-1;
	   barValues=new int[2];
	   cutsceneSprite=null;
	   inCutscene=false;
	   particlePositions=new int[60][2];
	   particleDx=new int[60];
	   particleDy=new int[60];
	   scrollSpeed=10;
	   particleColors=new int[]{12039607,10197403,8223357};
	   particleSpeeds=new int[]{12,10,8};
	   phase=0;
	   pointerIndex=-1;
	   slideOffset=0;
	   counter=0;
	   menuPage=0;
	   menuCursor=new int[4];
	   messageIndex=0;
	   waitingForEffect=false;
	   steerDirection=-1;
	   blackBarHeight=160;
	   introRect=new int[]{0,0,3};
	   titleAnimating=false;
	   titleStep=0;
	   parallaxDivisor=10;
	   layerWidth=240;
	   layerHeights=new int[]{48,25,40,70};
	   layerSpeeds=new int[]{10,15,20,25};
	   layerOffsets=new int[layerHeights.length];
	   bgLayerSpeeds=new int[]{20,15,10};
	   bgLayerOffsets=new int[bgLayerSpeeds.length];
	   cutsceneStep=-1;
	   cutsceneProgress=new int[4];
	   cutsceneTimer=10;
	   fadeLevels=new int[]{254,220,190,160,120,90,60,30};
	   fadeIndex=0;
	   arcAngles=new int[]{0,160};
	   buttonX=new int[]{19,82,145,51,114,177};
	   buttonCooldowns=new int[]{400,250,1000,300,500,800};
	   buttonLevels=new int[]{1,1,1,1,1,1};
	   buttonTimers=new int[]{buttonCooldowns[0],buttonCooldowns[1],buttonCooldowns[2],buttonCooldowns[3],buttonCooldowns[4],buttonCooldowns[5]};
	   gaugeAnimHeight=0;
	   shakeX=0;
	   shakeY=0;
	   shakeMode=-1;
	   shakeFrames=0;
	   if(GameConfig.tutorialMode) {
	      messageBox=new MessageBox(240,70,GameConfig.font,16777215);
	      GameState.boats.removeAllElements();
	      GameState.boats.addElement("4");
	      // Seven null level lists make load() use the base hullStats for every stat.
	      GameState.boatLevels=new Vector[7];
	      GameState.chosenBoat=0;
	      GameState.boughtFlags=new boolean[6];
	      GameState.trackIds=new int[]{2};
	      GameConfig.invulnerable=false;
	      GameState.money=0;
	      GameState.captainLevel=1;
	      blackBarHeight=0;
	      displayedMoney=GameState.money;
	      displayedLevel=GameState.captainLevel;
	      phase=0;
	      pointerIndex=-1;
	      slideOffset=0;
	      counter=0;
	      messageIndex=0;
	      waitingForEffect=false;
	      steerDirection=-1;
	      GameState.selectedStage=-1;
	      GameState.stageCleared=new boolean[4];
	      setMode(2);
	   }
	   introRect[2]=3;
	   // Start x spans 0 to 480, but the wrap in paintBackground() adds 240, so streaks that start
	   // off the right edge drift in later. dx equals dy, so the tails run at 45 degrees.
	   for(int n=0;n<particlePositions.length;++n) {
	      particlePositions[n][0]=GfxUtil.randomInt(0,480);
	      particlePositions[n][1]=GfxUtil.randomInt(0,320);
	      particleDx[n]=particleDy[n]=GfxUtil.randomInt(5,10);
	   }
	}

	public final void onPause() {
	   if(GameScreen.audio==null) {
	      return;
	   }
	   if(GameScreen.audio.isEnabled()) {
	      GameScreen.audio.pause();
	   }
	}

	/**
	 * pendingFlag, set through setPendingFlag(), keeps the pause menu from opening on resume.
	 */
	public final void onResume() {
	   if(GameScreen.audio==null) {
	      return;
	   }
	   if(GameScreen.audio.isEnabled()) {
	      GameScreen.audio.resume();
	   }
	   // coming back while playing opens the pause menu
	   if(mode==1&&!pendingFlag) {
	      setMode(5);
	   }
	}

	/**
	 * Advances one frame: the spawner first, then the cutscene, then the current mode, then screen
	 * shake. A mode handler may call setMode() or replace the scene partway through a frame.
	 */
	public final void update() {
	   spawner.update();
	   // Cutscene timeline: step 0 waits 3 calls (timer 10 falls by 4 to -2), step 1 widens the
	   // light column 10 px per call until it passes 160, step 2 holds 12 calls, steps 3 and 5
	   // walk fadeIndex, and step 4 waits for the sprite animation to finish.
	   if(inCutscene) {
	      switch(cutsceneStep) {
	         case 0:
	            if((cutsceneTimer-=4)<0) {
	               cutsceneStep=1;
	               cutsceneTimer=10;
	            }
	            break;
	         case 1:
	            if((cutsceneProgress[0]+=10)>160) {
	               cutsceneStep=2;
	               if(cutsceneSprite!=null) {
	                  cutsceneSprite.setAnimation(0);
	                  cutsceneSprite.setPosition(150,190);
	                  cutsceneSprite.setVisible(true);
	               }
	               cutsceneProgress[0]=0;
	            }
	            break;
	         case 2:
	            if(cutsceneTimer--<0) {
	               cutsceneStep=3;
	               cutsceneTimer=10;
	               if(cutsceneSprite!=null) {
	                  cutsceneSprite.setAnimation(7);
	               }
	            }
	            break;
	         case 3:
	            if(cutsceneSprite!=null) {
	               cutsceneSprite.setX(150+GfxUtil.randomInt(-5,5));
	               cutsceneSprite.setY(190+GfxUtil.randomInt(-5,5));
	            }
	            if(GfxUtil.frameCounter%5==0) {
	               if(fadeIndex<fadeLevels.length-2) {
	                  ++fadeIndex;
	               } else {
	                  cutsceneStep=4;
	                  fadeIndex=0;
	               }
	               dialogImages[1]=null;
	            }
	            break;
	         case 4:
	            if(cutsceneSprite==null) {
	               cutsceneStep=5;
	               break;
	            }
	            // Between sprite frames 9 and 35 the jitter doubles to ±10.
	            if(cutsceneSprite.getFrame()>8&&cutsceneSprite.getFrame()<36) {
	               cutsceneSprite.setX(150+GfxUtil.randomInt(-10,10));
	               cutsceneSprite.setY(190+GfxUtil.randomInt(-10,10));
	            }
	            if(cutsceneSprite.isFinished()) {
	               cutsceneStep=5;
	            }
	            break;
	         case 5:
	            // When the second fade ends in play mode the hit lands. Runner and lanes restart;
	            // a runner that is not flashing loses 40% of hull ((hull<<2)/10, so 500 loses 200)
	            // and starts the scoreMode 0 bar; an active partner loses 40% too; and each lane
	            // loses hp*7/10, so 100 hp becomes 30. Outside play mode, step 6 is set for the
	            // tutorial instead.
	            if(GfxUtil.frameCounter%5==0) {
	               if(fadeIndex<fadeLevels.length-2) {
	                  ++fadeIndex;
	                  dialogImages[1]=null;
	                  break;
	               }
	               fadeIndex=0;
	               dialogImages[1]=null;
	               inCutscene=false;
	               if(cutsceneSprite!=null) {
	                  cutsceneSprite.setVisible(false);
	               }
	               if(mode==1) {
	                  runner.setState(1);
	                  for(int n=0;n<GameState.trackIds.length;++n) {
	                     if(tracks[n].state==0) {
	                        tracks[n].setState(1);
	                     }
	                  }
	                  if(!runner.flashing) {
	                     runner.hull-=(runner.hull<<2)/10;
	                     scoreMode=0;
	                  }
	                  if(partnerActive) {
	                     partner.hull-=(partner.hull<<2)/10;
	                  }
	                  for(int n=0;n<GameState.trackIds.length;++n) {
	                     tracks[n].hp-=tracks[n].hp*7/10;
	                  }
	                  break;
	               }
	               cutsceneStep=6;
	            }
	            break;
	         default:
	            break;
	      }
	   }
	   switch(mode) {
	      case 1:
	         {
	            // Steering this frame for the needle: 0 none, 1 left, 2 right.
	            int direction=0;
	            if(Input.isPressed(65536)||Input.isTapped(190,300,50,20)) {
	               setMode(5);
	            }
	            if(!inCutscene) {
	               // The tap target is the runner's box: from originX, 2*halfWidth wide, and
	               // visibleHeight tall above baseY.
	               if(Input.isPressed(49184)||Input.isTapped(runner.originX,runner.baseY-runner.visibleHeight,runner.halfWidth<<1,runner.visibleHeight)) {
	                  runner.fireGuns();
	                  if(partnerActive) {
	                     partner.fireGuns();
	                  }
	               }
	               // the partner always moves opposite to the runner
	               if(!Input.isHeld(4112)&&!Input.isTouching(0,backdrops[0].getHeight(),120,320-backdrops[0].getHeight()-backdrops[1].getHeight())) {
	                  // This branch is reached only when nothing asks for left, so left wins if
	                  // both sides are held. The touch halves span the strip between the top and
	                  // bottom HUD images.
	                  if(Input.isHeld(8256)||Input.isTouching(120,backdrops[0].getHeight(),120,320-backdrops[0].getHeight()-backdrops[1].getHeight())) {
	                     runner.moveRight();
	                     partner.moveLeft();
	                     direction=2;
	                  }
	               } else {
	                  runner.moveLeft();
	                  partner.moveRight();
	                  direction=1;
	               }
	            }
	            // Powers need hull above zero, their bought flag and an expired timer. Powers 0 to
	            // 2 accept a key or a HUD tap, 3 to 5 a key. godMode keeps 0 to 2 from gaining
	            // levels, and power 5 gains two levels per use (level 1 to 3, so 800 becomes 2400
	            // frames).
	            if(runner.hull>0) {
	               if((Input.isPressed(2)||Input.isTapped(buttonX[0],30,hudIcons[5].getWidth(),hudIcons[5].getHeight()))&&GameState.boughtFlags[0]
	                     &&buttonTimers[0]<=0) {
	                  runner.beginMenu();
	                  if(!GameConfig.godMode) {
	                     ++buttonLevels[0];
	                     buttonTimers[0]=buttonCooldowns[0]*buttonLevels[0];
	                  }
	               }
	               if((Input.isPressed(4)||Input.isTapped(buttonX[1],30,hudIcons[5].getWidth(),hudIcons[5].getHeight()))&&GameState.boughtFlags[1]
	                     &&buttonTimers[1]<=0) {
	                  runner.beginDrops();
	                  if(!GameConfig.godMode) {
	                     ++buttonLevels[1];
	                     buttonTimers[1]=buttonCooldowns[1]*buttonLevels[1];
	                  }
	               }
	               if((Input.isPressed(8)||Input.isTapped(buttonX[2],30,hudIcons[5].getWidth(),hudIcons[5].getHeight()))&&GameState.boughtFlags[2]
	                     &&buttonTimers[2]<=0) {
	                  // The cutscene freezes runner and active lanes with setState(0) and clears
	                  // guns and lane units; step 5 restarts them and applies the hit.
	                  if(!inCutscene) {
	                     inCutscene=true;
	                     if(cutsceneSprite!=null) {
	                        cutsceneSprite.setFrame(0);
	                     }
	                     runner.setState(0);
	                     runner.resetGuns();
	                     for(int n=0;n<GameState.trackIds.length;++n) {
	                        if(tracks[n].state==1) {
	                           tracks[n].setState(0);
	                        }
	                        tracks[n].resetUnits();
	                     }
	                     cutsceneStep=0;
	                  }
	                  if(!GameConfig.godMode) {
	                     ++buttonLevels[2];
	                     buttonTimers[2]=buttonCooldowns[2]*buttonLevels[2];
	                  }
	               }
	               if(Input.isPressed(128)&&GameState.boughtFlags[3]&&buttonTimers[3]<=0) {
	                  cloudActive=true;
	                  ++buttonLevels[3];
	                  buttonTimers[3]=buttonCooldowns[3]*buttonLevels[3];
	               }
	               if(Input.isPressed(256)&&GameState.boughtFlags[4]&&buttonTimers[4]<=0) {
	                  runner.flashing=true;
	                  runner.flashTimer=200;
	                  ++buttonLevels[4];
	                  buttonTimers[4]=buttonCooldowns[4]*buttonLevels[4];
	               }
	               if(Input.isPressed(512)&&GameState.boughtFlags[5]&&buttonTimers[5]<=0) {
	                  // Partner summon: the beam drawn in paintBackground() sets runner, partner
	                  // and paused lanes back to state 1 when it finishes.
	                  transitioning=true;
	                  partnerActive=true;
	                  partner.resetPosition();
	                  runner.setState(0);
	                  runner.resetGuns();
	                  partner.setState(0);
	                  for(int n=0;n<GameState.trackIds.length;++n) {
	                     if(tracks[n].state==1) {
	                        tracks[n].setState(0);
	                     }
	                     tracks[n].resetUnits();
	                  }
	                  buttonLevels[5]+=2;
	                  buttonTimers[5]=buttonCooldowns[5]*buttonLevels[5];
	               }
	            }
	            // Holding left from 160 adds 4 and the spring below takes off 2, a net 2 degrees
	            // per frame, stopping below 210; on release the needle returns 2 per frame to 160.
	            switch(direction) {
	               case 1:
	                  if(arcAngles[1]+4<210) {
	                     arcAngles[1]+=4;
	                  }
	                  break;
	               case 2:
	                  if(arcAngles[1]-4>0) {
	                     arcAngles[1]-=4;
	                  }
	                  break;
	               default:
	                  break;
	            }
	            if(arcAngles[1]>160&&arcAngles[1]+2<=210) {
	               arcAngles[1]-=2;
	            } else if(arcAngles[1]<160&&arcAngles[1]-2>=0) {
	               arcAngles[1]+=2;
	            }
	            runner.update();
	            partner.update();
	            for(int n=0;n<GameState.trackIds.length;++n) {
	               tracks[n].updateState();
	            }
	            // Every lane dead is a win: runner to state 2, live lanes to state 3, score
	            // computed, then the result panel.
	            if(allTracksFinished()) {
	               if(runner.getState()==1) {
	                  runner.setState(2);
	               }
	               for(int n=0;n<GameState.trackIds.length;++n) {
	                  if(tracks[n].getState()==1) {
	                     tracks[n].setState(3);
	                  }
	               }
	               // Score scales the lost share of maxHull by scoreTotal and then by a
	               // percent multiplier. With max 1000, progress 250, total 2000 and multiplier
	               // 100, the result is 750*2000/1000 = 1500. scoreTotal is a long, so the product
	               // is computed in long arithmetic.
	               StageMapScreen.score=(int)((runner.maxHull-runner.hull)*scoreTotal/runner.maxHull*GameConfig.scoreMultiplier/100L);
	               setMode(4);
	            }
	            // Runner destroyed: live lanes go to state 2, runner to 3, and the score is
	            // zeroed. This check follows the win check, so if both hold in one frame the score
	            // ends at 0.
	            if(runner.finished) {
	               for(int n=0;n<GameState.trackIds.length;++n) {
	                  if(tracks[n].getState()==1) {
	                     tracks[n].setState(2);
	                  }
	               }
	               if(runner.getState()==1) {
	                  runner.setState(3);
	               }
	               StageMapScreen.score=0;
	               setMode(4);
	            }
	            updateScore();
	            if(!inCutscene&&spawnTimer--<0) {
	               spawner.spawn();
	               spawnTimer=GfxUtil.randomInt(140,250);
	            }
	            break;
	         }
	      case 2:
	         updateScore();
	         steerDirection=-1;
	         switch(phase) {
	            case 0:
	               {
	                  // Banners slide in 10 px per call until slideOffset reaches 120 (12 calls);
	                  // then the next briefing line is laid out.
	                  if(slideOffset<120) {
	                     slideOffset+=scrollSpeed;
	                     break;
	                  }
	                  if(messageIndex==2) {
	                     pointerIndex=0;
	                  }
	                  if(messageIndex==3) {
	                     pointerIndex=1;
	                  }
	                  if(messageIndex==8) {
	                     pointerIndex=2;
	                  }
	                  if(messageIndex==4) {
	                     runner.guns[0].setState(1);
	                  }
	                  String[] lines={GameData.briefingTexts[messageIndex]};
	                  messageBox.layout(lines);
	                  ++messageIndex;
	                  phase=1;
	                  Input.clear();
	                  break;
	               }
	            case 1:
	               messageBox.refresh();
	               // Confirm or a tap anywhere turns the page once it is fully shown. On the last
	               // page, messageIndex 4, 5, 6, 13, 14, 15, or one past the final line, slides
	               // the banners out for a practice step; other indices show the next line.
	               if(messageBox.isPageShown()&&(Input.isPressed(49184)||Input.isTapped(0,0,240,320))) {
	                  if(messageBox.isLastPage()) {
	                     messageBox.nextPage();
	                     if(messageIndex==4) {
	                        phase=2;
	                     } else if(messageIndex==5) {
	                        phase=2;
	                     } else if(messageIndex==6) {
	                        phase=2;
	                     } else if(messageIndex==13) {
	                        phase=2;
	                     } else if(messageIndex==14) {
	                        phase=2;
	                     } else if(messageIndex==15) {
	                        phase=2;
	                     } else if(messageIndex<GameData.briefingTexts.length) {
	                        phase=0;
	                     } else if(messageIndex==GameData.briefingTexts.length) {
	                        phase=2;
	                     }
	                  } else {
	                     messageBox.nextPage();
	                  }
	                  pointerIndex=-1;
	               }
	               Input.clear();
	               break;
	            case 2:
	               // After the banners slide out, the practice step is chosen: 6 fire (3), 4 steer
	               // left with the runner set moving (5), 5 steer right (6), 13 unlocks all six
	               // powers with zero timers and invulnerability (7), 14 power 1 (8), 15 power 2
	               // (9). After the final line the tutorial becomes live play in phase 4 with
	               // invulnerability off.
	               if(slideOffset>0) {
	                  slideOffset-=scrollSpeed;
	               } else {
	                  if(messageIndex==6) {
	                     runner.guns[0].setState(1);
	                     phase=3;
	                  } else if(messageIndex==4) {
	                     phase=5;
	                     runner.setState(1);
	                  } else if(messageIndex==5) {
	                     phase=6;
	                  } else if(messageIndex==13) {
	                     for(int n=0;n<GameState.boughtFlags.length;++n) {
	                        GameState.boughtFlags[n]=true;
	                        buttonTimers[n]=0;
	                     }
	                     GameConfig.invulnerable=true;
	                     phase=7;
	                  } else if(messageIndex==14) {
	                     phase=8;
	                  } else if(messageIndex==15) {
	                     phase=9;
	                  }
	                  if(messageIndex==GameData.briefingTexts.length) {
	                     GameConfig.invulnerable=false;
	                     phase=4;
	                     for(int n=0;n<GameState.trackIds.length;++n) {
	                        tracks[n].setState(1);
	                     }
	                     runner.setState(1);
	                     partner.setState(1);
	                  }
	               }
	               Input.clear();
	               break;
	            case 3:
	               // Fire practice returns to the script once gun 0's state reads 0.
	               if((Input.isPressed(49184)||Input.isTapped(runner.originX,runner.baseY-runner.visibleHeight,runner.halfWidth<<1,runner.visibleHeight))
	                     &&messageIndex==6) {
	                  runner.fireGuns();
	               }
	               if(messageIndex==6&&runner.guns[0].state==0) {
	                  phase=0;
	               }
	               Input.clear();
	               break;
	            case 4:
	               // Free play: powers 3 to 5 clear their own bought flag when used, so each works
	               // once here.
	               if(Input.isPressed(49184)||Input.isTapped(runner.originX,runner.baseY-runner.visibleHeight,runner.halfWidth<<1,runner.visibleHeight)) {
	                  runner.fireGuns();
	                  if(partnerActive) {
	                     partner.fireGuns();
	                  }
	               }
	               if(!Input.isHeld(4112)&&!Input.isTouching(0,backdrops[0].getHeight(),120,320-backdrops[0].getHeight()-backdrops[1].getHeight())) {
	                  if(Input.isHeld(8256)||Input.isTouching(120,backdrops[0].getHeight(),120,320-backdrops[0].getHeight()-backdrops[1].getHeight())) {
	                     runner.moveRight();
	                     partner.moveLeft();
	                     steerDirection=2;
	                  }
	               } else {
	                  runner.moveLeft();
	                  partner.moveRight();
	                  steerDirection=1;
	               }
	               if(Input.isPressed(128)&&GameState.boughtFlags[3]&&buttonTimers[3]<=0) {
	                  cloudActive=true;
	                  GameState.boughtFlags[3]=false;
	               }
	               if(Input.isPressed(256)&&GameState.boughtFlags[4]&&buttonTimers[4]<=0) {
	                  runner.flashing=true;
	                  runner.flashTimer=200;
	                  GameState.boughtFlags[4]=false;
	               }
	               if(Input.isPressed(512)&&GameState.boughtFlags[5]&&buttonTimers[5]<=0) {
	                  transitioning=true;
	                  partnerActive=true;
	                  partner.resetPosition();
	                  runner.setState(0);
	                  runner.resetGuns();
	                  partner.setState(0);
	                  for(int n=0;n<GameState.trackIds.length;++n) {
	                     if(tracks[n].state==1) {
	                        tracks[n].setState(0);
	                     }
	                     tracks[n].resetUnits();
	                  }
	                  GameState.boughtFlags[5]=false;
	               }
	               break;
	            case 5:
	               // Steering practice returns to the script after 17 calls with left held
	               // (counter 0 to 16, the first value past 15); releasing the input pauses the
	               // count.
	               if(!Input.isHeld(4112)&&!Input.isTouching(0,backdrops[0].getHeight(),120,320-backdrops[0].getHeight()-backdrops[1].getHeight())) {
	                  break;
	               }
	               runner.moveLeft();
	               if(counter++>15) {
	                  phase=0;
	                  counter=0;
	                  Input.clear();
	               }
	               steerDirection=1;
	               break;
	            case 6:
	               if(!Input.isHeld(8256)&&!Input.isTouching(120,backdrops[0].getHeight(),120,320-backdrops[0].getHeight()-backdrops[1].getHeight())) {
	                  break;
	               }
	               runner.moveRight();
	               if(counter++>15) {
	                  phase=0;
	                  counter=0;
	                  Input.clear();
	               }
	               steerDirection=2;
	               break;
	            case 7:
	               // Pressing power 0 uses it if it is bought, clears its flag and loads the base
	               // cooldown; the script resumes when runner.menuActive turns false.
	               if(Input.isPressed(2)||Input.isTapped(buttonX[0],30,hudIcons[5].getWidth(),hudIcons[5].getHeight())) {
	                  if(GameState.boughtFlags[0]) {
	                     runner.beginMenu();
	                  }
	                  waitingForEffect=true;
	                  GameState.boughtFlags[0]=false;
	                  buttonTimers[0]=buttonCooldowns[0];
	               }
	               if(waitingForEffect&&!runner.menuActive) {
	                  phase=0;
	                  waitingForEffect=false;
	                  Input.clear();
	               }
	               break;
	            case 8:
	               // Same pattern for power 1: the first press starts the drops, and the script
	               // resumes when runner.dropsActive turns false.
	               if(!waitingForEffect) {
	                  if(!Input.isPressed(4)&&!Input.isTapped(buttonX[1],30,hudIcons[5].getWidth(),hudIcons[5].getHeight())) {
	                     break;
	                  }
	                  if(GameState.boughtFlags[1]) {
	                     runner.dropsActive=true;
	                     runner.beginDrops();
	                     waitingForEffect=true;
	                  }
	                  GameState.boughtFlags[1]=false;
	                  buttonTimers[1]=buttonCooldowns[1];
	                  break;
	               }
	               if(waitingForEffect&&!runner.dropsActive) {
	                  phase=0;
	                  waitingForEffect=false;
	                  Input.clear();
	               }
	               break;
	            case 9:
	               // A cutscene started here ends at step 6 through the non-play branch of step 5;
	               // the script then resumes, resets cutsceneStep and removes powers 0 to 2.
	               if(Input.isPressed(8)||Input.isTapped(buttonX[2],30,hudIcons[5].getWidth(),hudIcons[5].getHeight())) {
	                  if(!inCutscene&&GameState.boughtFlags[2]) {
	                     inCutscene=true;
	                     if(cutsceneSprite!=null) {
	                        cutsceneSprite.setFrame(0);
	                     }
	                     GameState.boughtFlags[2]=false;
	                     buttonTimers[2]=buttonCooldowns[2];
	                     runner.setState(0);
	                     runner.resetGuns();
	                     for(int n=0;n<GameState.trackIds.length;++n) {
	                        tracks[n].setState(0);
	                        tracks[n].resetUnits();
	                     }
	                     cutsceneStep=0;
	                  }
	                  Input.clear();
	               }
	               if(cutsceneStep==6) {
	                  phase=0;
	                  Input.clear();
	                  cutsceneStep=-1;
	                  for(int n=0;n<3;++n) {
	                     GameState.boughtFlags[n]=false;
	                  }
	               }
	               break;
	            default:
	               break;
	         }
	         switch(steerDirection) {
	            case 1:
	               if(arcAngles[1]+4<210) {
	                  arcAngles[1]+=4;
	               }
	               break;
	            case 2:
	               if(arcAngles[1]-4>0) {
	                  arcAngles[1]-=4;
	               }
	               break;
	            default:
	               break;
	         }
	         if(arcAngles[1]>160&&arcAngles[1]+2<=210) {
	            arcAngles[1]-=2;
	         } else if(arcAngles[1]<160&&arcAngles[1]-2>=0) {
	            arcAngles[1]+=2;
	         }
	         // A destroyed runner or cleared lanes reset the panel geometry, but the result panel
	         // opens only if runner.finished or every lane is dead; hull at or below 0 alone does
	         // not end the tutorial.
	         if(runner.hull<=0||allTracksFinished()) {
	            introRect[1]=0;
	            introRect[0]=0;
	            introRect[2]=3;
	            if(runner.finished) {
	               for(int n=0;n<GameState.trackIds.length;++n) {
	                  tracks[n].setState(2);
	               }
	               setMode(4);
	            }
	            if(allTracksFinished()) {
	               runner.setState(2);
	               setMode(4);
	            }
	         }
	         runner.update();
	         partner.update();
	         for(int n=0;n<GameState.trackIds.length;++n) {
	            tracks[n].updateState();
	         }
	         break;
	      case 3:
	         // Bars close 10 px per call, 16 calls from 0 to 160. The tutorial moves on to
	         // StoryIntroScene without freeing resources; otherwise the map is flagged for its
	         // intro and everything is released before StageMapScreen loads.
	         if(blackBarHeight<160) {
	            blackBarHeight+=scrollSpeed;
	            break;
	         }
	         if(GameConfig.tutorialMode) {
	            GameScreen.setScene(new LoadingScene(new StoryIntroScene()));
	            break;
	         }
	         GameConfig.introPending=true;
	         releaseImages();
	         GameScreen.setScene(new LoadingScene(new StageMapScreen()));
	         break;
	      case 4:
	         // Opening the panel with width 112: the slide grows 40 per call (40, 80, 120), then
	         // the strips grow 20 from 3 (23, 43, 63) and snap to width/2 = 56 before stage 1
	         // starts.
	         switch(introRect[0]) {
	            case 0:
	               {
	                  int width;
	                  if(resultImage!=null) {
	                     width=resultImage.getWidth();
	                  } else {
	                     width=112;
	                  }
	                  if(introRect[1]<width) {
	                     introRect[1]+=scrollSpeed<<2;
	                     break;
	                  }
	                  if(introRect[2]<width/2) {
	                     introRect[2]+=scrollSpeed<<1;
	                     break;
	                  }
	                  introRect[2]=width/2;
	                  introRect[0]=1;
	                  titleAnimating=true;
	                  titleStep=0;
	                  Input.clear();
	                  break;
	               }
	            // Money counts up 125 per call and snaps to GameState.money once reached or
	            // passed; displayedLevel then moves one step and counting ends. A confirm during
	            // counting jumps to the final values; a later confirm starts closing.
	            case 1:
	               if(titleAnimating) {
	                  if(titleStep==0) {
	                     if(displayedMoney<GameState.money) {
	                        displayedMoney+=125;
	                     } else {
	                        displayedMoney=GameState.money;
	                        titleStep=1;
	                     }
	                  }
	                  if(titleStep==1) {
	                     if(displayedLevel<GameState.captainLevel) {
	                        ++displayedLevel;
	                     } else {
	                        displayedLevel=GameState.captainLevel;
	                     }
	                     titleAnimating=false;
	                     titleStep=0;
	                  }
	               }
	               if(!Input.isPressed(49184)&&!Input.isTapped(0,0,240,320)) {
	                  break;
	               }
	               if(titleAnimating) {
	                  titleAnimating=false;
	                  displayedMoney=GameState.money;
	                  displayedLevel=GameState.captainLevel;
	                  break;
	               }
	               introRect[0]=2;
	               break;
	            case 2:
	               // Closing reverses the opening: the strips shrink 20 px to 3, then the slide
	               // retracts 40 px per call. On a win, if the selected stage is one past
	               // highestStage it becomes the new highestStage before the bars close.
	               if(introRect[2]>3) {
	                  introRect[2]-=scrollSpeed<<1;
	                  break;
	               }
	               if(introRect[1]>0) {
	                  introRect[2]=3;
	                  introRect[1]-=scrollSpeed<<2;
	                  break;
	               }
	               introRect[1]=0;
	               if(!runner.finished&&GameState.highestStage==GameState.selectedStage-1) {
	                  GameState.highestStage=GameState.selectedStage;
	               }
	               setMode(3);
	               introRect[0]=0;
	               Input.clear();
	               break;
	            default:
	               break;
	         }
	         // Ships and lanes keep animating behind the panel.
	         runner.update();
	         partner.update();
	         for(int n=0;n<GameState.trackIds.length;++n) {
	            tracks[n].updateState();
	         }
	         break;
	      case 5:
	         // Page 0 wraps the cursor over four items (up from 0 goes to 3). Confirm opens
	         // resume, help, sound or quit and resets the cursor; back resumes play. The soft-key
	         // tap areas sit at the panel's lower edge, y = 160+bannerHeight/2-20.
	         switch(menuPage) {
	            case 0:
	               if(Input.isPressed(1028)) {
	                  if(menuCursor[0]>0) {
	                     --menuCursor[0];
	                  } else {
	                     menuCursor[0]=3;
	                  }
	               }
	               if(Input.isPressed(2304)) {
	                  if(menuCursor[0]<3) {
	                     ++menuCursor[0];
	                  } else {
	                     menuCursor[0]=0;
	                  }
	               }
	               if(Input.isPressed(49184)||Input.isTapped(0,160+bannerHeight/2-20,40,20)) {
	                  switch(menuCursor[0]) {
	                     case 0:
	                        setMode(1);
	                        break;
	                     case 1:
	                        menuPage=1;
	                        break;
	                     case 2:
	                        menuPage=2;
	                        break;
	                     case 3:
	                        menuPage=3;
	                        break;
	                     default:
	                        break;
	                  }
	                  menuCursor[0]=0;
	               }
	               if(!Input.isPressed(65536)&&!Input.isTapped(200,160+bannerHeight/2-20,40,20)) {
	                  break;
	               }
	               setMode(1);
	               menuPage=0;
	               break;
	            case 1:
	               // Help scrolls a page at a time from either touch half and stops at its ends;
	               // back closes it and returns to page 0.
	               if((Input.isPressed(4112)||Input.isTapped(0,160-bannerHeight/2+30,120,bannerHeight/2))&&!helpMenu.isAtTop()) {
	                  helpMenu.previousPage();
	                  helpMenu.start();
	               }
	               if((Input.isPressed(8256)||Input.isTapped(120,160-bannerHeight/2+30,120,bannerHeight/2))&&!helpMenu.isAtBottom()) {
	                  helpMenu.nextPage();
	                  helpMenu.start();
	               }
	               if(!Input.isPressed(65536)&&!Input.isTapped(200,160+bannerHeight/2-20,40,20)) {
	                  break;
	               }
	               menuPage=0;
	               helpMenu.close();
	               break;
	            case 2:
	               // Yes and No both store the choice under "sound"; Yes also starts the music and
	               // No pauses it.
	               if(Input.isPressed(49184)||Input.isTapped(0,160+bannerHeight/2-20,40,20)) {
	                  menuPage=0;
	                  GameScreen.audio.setEnabled(true);
	                  GameScreen.audio.saveSettings("sound");
	                  GameScreen.audio.play("/o/av.mid");
	               }
	               if(!Input.isPressed(65536)&&!Input.isTapped(200,160+bannerHeight/2-20,40,20)) {
	                  break;
	               }
	               menuPage=0;
	               GameScreen.audio.setEnabled(false);
	               GameScreen.audio.saveSettings("sound");
	               GameScreen.audio.pause();
	               break;
	            case 3:
	               // Quit frees all resources before MenuScreen loads; No returns to page 0.
	               if(Input.isPressed(49184)||Input.isTapped(0,160+bannerHeight/2-20,40,20)) {
	                  releaseImages();
	                  GameScreen.setScene(new LoadingScene(new MenuScreen()));
	               }
	               if(!Input.isPressed(65536)&&!Input.isTapped(200,160+bannerHeight/2-20,40,20)) {
	                  break;
	               }
	               menuPage=0;
	               break;
	            default:
	               break;
	         }
	         Input.clear();
	         break;
	      case 6:
	         // Bars open 10 px per call; from 160, play starts after 16 calls with runner, partner
	         // and lanes in state 1.
	         blackBarHeight-=scrollSpeed;
	         if(blackBarHeight<=0) {
	            setMode(1);
	            runner.setState(1);
	            partner.setState(1);
	            for(int n=0;n<GameState.trackIds.length;++n) {
	               tracks[n].setState(1);
	            }
	         }
	         break;
	      default:
	         break;
	   }
	   // A shake jitters for shakeFrames calls, then zeroes its offsets and returns shakeMode to
	   // -1. shakeOnce() changes only the frame count, so it acts through whichever mode is set.
	   if(shakeMode==0&&shakeFrames!=0) {
	      shakeY=GfxUtil.randomInt(-1,1);
	      --shakeFrames;
	      if(shakeFrames==0) {
	         shakeY=0;
	         shakeMode=-1;
	      }
	   }
	   if(shakeMode==1&&shakeFrames!=0) {
	      shakeY=GfxUtil.randomInt(-2,2);
	      --shakeFrames;
	      if(shakeFrames==0) {
	         shakeY=0;
	         shakeMode=-1;
	      }
	   }
	   if(shakeMode==2&&shakeFrames!=0) {
	      shakeX=GfxUtil.randomInt(-3,3);
	      shakeY=GfxUtil.randomInt(-3,3);
	      --shakeFrames;
	      if(shakeFrames==0) {
	         shakeY=0;
	         shakeX=0;
	         shakeMode=-1;
	      }
	   }
	}

	/**
	 * Mode 0 grows barValues[0] by maxHull/70 per frame until it matches the amount lost, then
	 * switches to mode 1. maxHull must be at least 70 for the step to be nonzero.
	 */
	private void updateScore() {
	   switch(scoreMode) {
	      case 0:
	         if(barValues[0]<runner.maxHull-runner.hull) {
	            barValues[0]+=runner.maxHull/70;
	            // Overshooting maxHull is clamped and returns without switching; the next call
	            // snaps to the lost amount.
	            if(barValues[0]>runner.maxHull) {
	               barValues[0]=runner.maxHull;
	               return;
	            }
	            break;
	         }
	         // Snapping to the exact lost amount removes any overshoot from the last step.
	         barValues[0]=runner.maxHull-runner.hull;
	         scoreMode=1;
	         return;
	      case 1:
	         // While the runner is active, each frame moves maxHull/200 from the pool in
	         // barValues[1] back into progress. With max 1000 that is 5 per frame. The pool can go
	         // below zero by up to one step.
	         if(runner.getState()==1&&barValues[1]>0&&!runner.finished) {
	            barValues[1]-=runner.maxHull/200;
	            runner.hull+=runner.maxHull/200;
	            barValues[0]-=runner.maxHull/200;
	         }
	         break;
	      default:
	         break;
	   }
	}

	/**
	 * True when every lane listed in trackIds is dead, and also when trackIds is empty, which ends
	 * the stage on the first play update.
	 */
	private boolean allTracksFinished() {
	   for(int n=0;n<GameState.trackIds.length;++n) {
	      if(!tracks[n].dead) {
	         return false;
	      }
	   }
	   return true;
	}

	/**
	 * Draws the current mode. Modes 1, 2, 3, 4 and 6 start with paintBackground(), which also
	 * advances scrolling, cloud strikes, the beam, rain and cooldowns; mode 5 draws only the menu
	 * panel.
	 */
	public final void render(Graphics g) {
	   switch(mode) {
	      case 1:
	         paintBackground(g);
	         return;
	      case 2:
	         paintBackground(g);
	         if(phase==1) {
	            switch(pointerIndex) {
	               case 0:
	                  g.setColor(16711935);
	                  g.drawLine(60,20,176,20);
	                  g.drawLine(131,20,120,160);
	                  break;
	               case 1:
	                  g.setColor(16711935);
	                  g.drawLine(30,256,120,160);
	                  g.drawRect(0,256,200,64);
	                  break;
	               case 2:
	                  g.setColor(16711935);
	                  g.drawLine(104,58,120,160);
	                  g.drawRect(4,26,201,32);
	                  break;
	               default:
	                  break;
	            }
	         }
	         // The two copies sit 480-2*slideOffset apart, so at slideOffset 120 the left copy is
	         // at x -120 and the right copy at x 120.
	         g.drawImage(bannerImage,-240+slideOffset,(320-bannerHeight)/2,Graphics.TOP | Graphics.LEFT);
	         g.drawImage(bannerImage,240-slideOffset,(320-bannerHeight)/2,Graphics.TOP | Graphics.LEFT);
	         switch(phase) {
	            case 1:
	               g.setColor(16777215);
	               messageBox.draw(g,0,(320-bannerHeight)/2+20);
	               break;
	            case 3:
	               if(speechBubble!=null) {
	                  // Speech bubble frames 0, 2 and 1 sit above, left of and right of the runner
	                  // for the fire, left and right practice steps, bobbing with frameCounter%3.
	                  speechBubble.draw(0,g,runner.originX+runner.halfWidth-speechBubble.width/2,runner.baseY-speechBubble.frameHeight+GfxUtil.frameCounter%3,false);
	               }
	               break;
	            case 5:
	               if(speechBubble!=null) {
	                  speechBubble.draw(2,g,runner.originX-speechBubble.width-GfxUtil.frameCounter%3,runner.baseY-speechBubble.frameHeight,false);
	               }
	               break;
	            case 6:
	               if(speechBubble!=null) {
	                  speechBubble.draw(1,g,runner.getRight()+GfxUtil.frameCounter%3,runner.baseY-speechBubble.frameHeight,false);
	               }
	               break;
	            default:
	               break;
	         }
	         return;
	      case 3:
	         paintBackground(g);
	         paintBars(g);
	         return;
	      case 4:
	         {
	            paintBackground(g);
	            int top=(320-resultImage.getHeight())/2;
	            switch(introRect[0]) {
	               case 0:
	               case 2:
	                  // While opening or closing, the left copy slides in from the left and shows
	                  // a strip introRect[2] high from its top, and the right copy slides in from
	                  // the right and shows a strip of the same height from its bottom.
	                  g.setClip(-resultImage.getWidth()+introRect[1],top,resultImage.getWidth(),introRect[2]);
	                  g.drawImage(resultImage,-resultImage.getWidth()+introRect[1],top,Graphics.TOP | Graphics.LEFT);
	                  g.setClip(240-introRect[1],top+resultImage.getHeight()-introRect[2],resultImage.getWidth(),introRect[2]);
	                  g.drawImage(resultImage,240-introRect[1],top,Graphics.TOP | Graphics.LEFT);
	                  break;
	               case 1:
	                  g.drawImage(resultImage,0,top,Graphics.TOP | Graphics.LEFT);
	                  // Negative money draws a minus sign and passes the absolute value to
	                  // drawDigits; digit cells are a tenth of digitImage's width.
	                  if(displayedMoney<0) {
	                     g.setClip(0,0,240,320);
	                     g.drawImage(minusImage,95,top+42,Graphics.TOP | Graphics.LEFT);
	                  }
	                  GfxUtil.drawDigits(g,digitImage,153,top+42,digitImage.getWidth()/10,digitImage.getHeight(),displayedMoney>=0 ? displayedMoney : -displayedMoney,20,8);
	                  GfxUtil.drawDigits(g,digitImage,118,top+66,digitImage.getWidth()/10,digitImage.getHeight(),GameState.captainLevel,20,2);
	                  break;
	               default:
	                  break;
	            }
	            return;
	         }
	      case 5:
	         {
	            // The four rows sit (bannerHeight-40)/4 apart; with bannerHeight 114 that is 18,
	            // giving rows at top+18, 36, 54 and 74.
	            int top=(320-bannerHeight)/2;
	            g.drawImage(bannerImage,120,top,Graphics.TOP | Graphics.HCENTER);
	            switch(menuPage) {
	               case 0:
	                  GfxUtil.drawColoredString(g,Strings.lookup("Go Game"),120,top+(bannerHeight-40)/4,Graphics.TOP | Graphics.HCENTER,menuCursor[0]==0 ? 65280 : 255);
	                  GfxUtil.drawColoredString(g,Strings.lookup("GameHelp"),120,top+((bannerHeight-40)/4<<1),Graphics.TOP | Graphics.HCENTER,menuCursor[0]==1 ? 65280 : 255);
	                  GfxUtil.drawColoredString(g,Strings.lookup("GameSet"),120,top+(bannerHeight-40)/4*3,Graphics.TOP | Graphics.HCENTER,menuCursor[0]==2 ? 65280 : 255);
	                  GfxUtil.drawColoredString(g,Strings.lookup("Go Menu"),120,top+(bannerHeight-40),Graphics.TOP | Graphics.HCENTER,menuCursor[0]==3 ? 65280 : 255);
	                  GfxUtil.drawTwoStrings(g,Strings.lookup("Ok"),Strings.lookup("Return"),0,240,160+bannerHeight/2,16777215);
	                  return;
	               case 1:
	                  GfxUtil.drawColoredString(g,Strings.lookup("GameHelp"),120,top,Graphics.TOP | Graphics.HCENTER,16777215);
	                  GfxUtil.drawTwoStrings(g,"",Strings.lookup("Return"),0,240,160+bannerHeight/2,11184810);
	                  g.setColor(16777215);
	                  helpMenu.draw(g,30,top+25);
	                  return;
	               case 2:
	                  GfxUtil.drawColoredString(g,Strings.lookup("GameSet"),120,top,Graphics.TOP | Graphics.HCENTER,16777215);
	                  GfxUtil.drawColoredString(g,Strings.lookup("Ask Sound"),120,top+bannerHeight/2-30,Graphics.TOP | Graphics.HCENTER,16777215);
	                  GfxUtil.drawTwoStrings(g,Strings.lookup("Yes"),Strings.lookup("No"),0,240,160+bannerHeight/2,16777215);
	                  return;
	               case 3:
	                  GfxUtil.drawColoredString(g,Strings.lookup("Go Menu"),120,top+bannerHeight/2-30,Graphics.TOP | Graphics.HCENTER,16777215);
	                  GfxUtil.drawTwoStrings(g,Strings.lookup("Yes"),Strings.lookup("No"),0,240,160+bannerHeight/2,16777215);
	                  break;
	               default:
	                  break;
	            }
	            break;
	         }
	      case 6:
	         paintBackground(g);
	         paintBars(g);
	         return;
	      default:
	         break;
	   }
	}

	/**
	 * Draws the field and HUD and advances state that update() does not touch: parallax offsets,
	 * cloud strikes and lane damage, the partner beam, rain and power cooldown timers. Calling it
	 * more or less often than once per update changes how fast these advance.
	 */
	private void paintBackground(Graphics g) {
	   g.drawImage(backdrops[2],0+shakeX,0+shakeY,Graphics.TOP | Graphics.LEFT);
	   if(GameState.selectedStage==-1||GameState.selectedStage==7||GameState.selectedStage==8||GameState.selectedStage==9) {
	      // stormy stages: occasional lightning flash
	      if(GfxUtil.frameCounter%50==0) {
	         g.setColor(16777215);
	         g.fillRect(0,0,backdrops[2].getWidth(),backdrops[2].getHeight());
	         GfxUtil.drawCurve(g,GfxUtil.randomInt(0,240),0,GfxUtil.randomInt(0,240),GfxUtil.randomInt(backdrops[2].getHeight()/2,backdrops[2].getHeight()));
	      }
	      // A second plain flash three frames after the bolt makes it flicker.
	      if(GfxUtil.frameCounter%50==3) {
	         g.setColor(16777215);
	         g.fillRect(0,0,backdrops[2].getWidth(),backdrops[2].getHeight());
	      }
	   }
	   int layerY=0;
	   // Back layers scroll in tenths of a pixel. With speed 20 the offset passes -2400 after 121
	   // frames and resets to 0, so the layer moves 0 to -240 px, and the second copy 240 px to
	   // the right fills the gap.
	   if(parallaxLayers[0]!=null) {
	      for(int n=0;n<3;++n) {
	         if((bgLayerOffsets[n]-=bgLayerSpeeds[n])<-2400) {
	            bgLayerOffsets[n]=0;
	         }
	         switch(n) {
	            case 0:
	               layerY=0;
	               break;
	            case 1:
	               layerY=backdrops[2].getHeight()/2;
	               break;
	            case 2:
	               layerY=backdrops[2].getHeight()-parallaxLayers[2].getHeight();
	               break;
	            default:
	               break;
	         }
	         g.drawImage(parallaxLayers[n],bgLayerOffsets[n]/10,layerY,0);
	         g.drawImage(parallaxLayers[n],bgLayerOffsets[n]/10+240,layerY,0);
	      }
	   }
	   // The foreground image is bottom-aligned at y 288 and split into four bands of 48, 25, 40
	   // and 70 px.
	   int frontY=288-backdrops[3].getHeight();
	   for(int n=0;n<layerHeights.length;++n) {
	      // Band offsets wrap at layerWidth*parallaxDivisor = 2400, one image width in tenths, so
	      // the two copies tile without a seam.
	      if((layerOffsets[n]+=layerSpeeds[n])>layerWidth*parallaxDivisor) {
	         layerOffsets[n]-=layerWidth*parallaxDivisor;
	      }
	      int bandTop=0;
	      // A band's top is the sum of the heights of the bands above it. For example, band 2
	      // starts 48+25 = 73 px below frontY.
	      for(int m=0;m<n;++m) {
	         bandTop+=layerHeights[m];
	      }
	      // Each band is clipped to its own strip, so one image gives four rows moving at
	      // different speeds.
	      g.setClip(0+shakeX,bandTop+frontY+shakeY,layerWidth,layerHeights[n]);
	      g.drawImage(backdrops[3],-layerOffsets[n]/parallaxDivisor+shakeX,frontY+shakeY,Graphics.TOP | Graphics.LEFT);
	      g.drawImage(backdrops[3],-layerOffsets[n]/parallaxDivisor+layerWidth+shakeX,frontY+shakeY,Graphics.TOP | Graphics.LEFT);
	   }
	   g.setColor(0);
	   // During a cutscene the play field behind the ships is blacked out.
	   if(inCutscene) {
	      g.setClip(0,0,240,320);
	      g.fillRect(0,0,240,320);
	   }
	   for(int n=0;n<GameState.trackIds.length;++n) {
	      if(!tracks[n].dead) {
	         tracks[n].render(g);
	      }
	   }
	   if(!runner.finished) {
	      if(partnerActive) {
	         partner.paint(g);
	      }
	      runner.paint(g);
	   }
	   // The cloud drifts 2 px left per frame and resets to x 240 once its right edge passes 0.
	   if(cloudActive) {
	      cloudX-=2;
	      --cloudDelay;
	      if(cloudX<=-cloudImage.getWidth()) {
	         cloudX=240;
	         cloudPhase=0;
	         cloudActive=false;
	         cloudDelay=0;
	      }
	      if(cloudDelay<0) {
	         cloudDelay=GfxUtil.randomInt(2,30);
	      }
	      // cloudDelay counts down from a random 2 to 30. At 0 the screen flashes, 3 or 4 bolts go
	      // from the cloud's middle to y 150, and each lane loses 5% of hp (hp*5/100, so 100
	      // becomes 95).
	      if(cloudDelay==0) {
	         g.setColor(16777215);
	         g.fillRect(0,0,backdrops[2].getWidth(),backdrops[2].getHeight());
	         for(int n=0;n<GfxUtil.randomInt(3,4);++n) {
	            int x1=GfxUtil.randomInt(cloudX,cloudX+cloudImage.getWidth());
	            int y1=cloudY+(cloudImage.getHeight()>>1);
	            int x2=GfxUtil.randomInt(cloudX,cloudX+cloudImage.getWidth());
	            int y2=150;
	            GfxUtil.drawCurve(g,x1,y1,x2,y2);
	         }
	         for(int n=0;n<GameState.trackIds.length;++n) {
	            tracks[n].hp-=tracks[n].hp*5/100;
	         }
	      }
	      if(GfxUtil.frameCounter%10==0) {
	         g.setColor(16777215);
	         g.fillRect(0,0,backdrops[2].getWidth(),backdrops[2].getHeight());
	      }
	      g.drawImage(cloudImage,cloudX,cloudY,Graphics.TOP | Graphics.LEFT);
	   }
	   for(int n=0;n<GameState.trackIds.length;++n) {
	      LaneRunner track=tracks[n];
	      for(int m=0;m<track.units.length;++m) {
	         g.setClip(0,0,240,320);
	         track.units[m].sprites[0].draw(g);
	         track.units[m].sprites[1].draw(g);
	         track.units[m].sprites[2].draw(g);
	         track.units[m].sprites[3].draw(g);
	      }
	   }
	   runner.paintGuns(g);
	   runner.paintDrops(g);
	   runner.paintMenu(g);
	   if(partnerActive) {
	      partner.paintGuns(g);
	      partner.paintDrops(g);
	      partner.paintMenu(g);
	   }
	   spawner.draw(g);
	   // The beam is centred on the partner: it widens 2 px per frame from 0 to 50 (25 frames),
	   // restarts at 26 widening 4 px to 50 (6 frames), and then play resumes. The ships are
	   // redrawn over the black fill.
	   if(transitioning) {
	      int centerX=partner.originX+(partner.frame.getWidth()>>1);
	      int centerY=partner.baseY;
	      switch(transitionPhase) {
	         case 0:
	            g.setColor(0);
	            g.fillRect(0,0,240,320);
	            g.setColor(16777215);
	            g.fillRect(centerX-(flashWidth>>1),0,flashWidth,centerY);
	            flashWidth+=2;
	            if(flashWidth>=50) {
	               transitionPhase=1;
	               flashWidth=26;
	            }
	            break;
	         case 1:
	            g.setColor(0);
	            g.fillRect(0,0,240,320);
	            g.setColor(16777215);
	            g.fillRect(centerX-(flashWidth>>1),0,flashWidth,centerY);
	            flashWidth+=4;
	            if(flashWidth>=50) {
	               transitionPhase=2;
	            }
	            break;
	         case 2:
	            g.setColor(0);
	            g.fillRect(0,0,240,320);
	            transitioning=false;
	            transitionPhase=0;
	            flashWidth=0;
	            runner.setState(1);
	            partner.setState(1);
	            for(int n=0;n<GameState.trackIds.length;++n) {
	               if(tracks[n].state==0) {
	                  tracks[n].setState(1);
	               }
	            }
	            break;
	         default:
	            break;
	      }
	      if(!runner.finished) {
	         if(partnerActive) {
	            partner.paint(g);
	         }
	         runner.paint(g);
	      }
	   }
	   // Steps 0 and 1 draw a 6 px light column and then a box that widens by
	   // 2*cutsceneProgress[0] and grows downward; steps 2 to 4 show the sprite on a black band
	   // over white. Without a sprite the screen flickers black and white.
	   if(inCutscene) {
	      if(cutsceneSprite!=null) {
	         switch(cutsceneStep) {
	            case 0:
	               g.setColor(16777215);
	               g.fillRect(117,0,6,160);
	               break;
	            case 1:
	               g.setColor(16777215);
	               g.fillRect(120-cutsceneProgress[0],0,cutsceneProgress[0]<<1,160+cutsceneProgress[0]);
	               break;
	            case 2:
	               g.setColor(16777215);
	               g.fillRect(0,0,240,320);
	               g.setColor(0);
	               g.fillRect(0,60,240,200);
	               cutsceneSprite.draw(g);
	               break;
	            case 3:
	               g.setColor(16777215);
	               g.fillRect(0,0,240,320);
	               g.setColor(0);
	               g.fillRect(0,60,240,200);
	               cutsceneSprite.draw(g);
	               break;
	            case 4:
	               g.setColor(16777215);
	               g.fillRect(0,0,240,320);
	               g.setColor(0);
	               g.fillRect(0,60,240,200);
	               cutsceneSprite.draw(g);
	               break;
	            default:
	               break;
	         }
	      } else {
	         g.setColor(GfxUtil.randomInt(0,1)==0 ? 0 : 16777215);
	         g.fillRect(0,0,240,320);
	      }
	   }
	   if((GameState.selectedStage==-1||GameState.selectedStage==7||GameState.selectedStage==8||GameState.selectedStage==9)&&!inCutscene&&!transitioning) {
	      // rain streaks
	      for(int n=0;n<particlePositions.length;++n) {
	         g.setColor(particleColors[n%3]);
	         int jitter=GfxUtil.randomInt(-2,2);
	         g.drawLine(particlePositions[n][0]-jitter,particlePositions[n][1]+jitter,particlePositions[n][0]-particleDx[n]-jitter,particlePositions[n][1]+particleDy[n]+jitter);
	         int speed=particleSpeeds[n%3];
	         particlePositions[n][0]-=speed;
	         particlePositions[n][1]+=speed;
	         // Streaks move left and down by the same speed; x wraps by adding 240 and y by
	         // subtracting 320.
	         if(particlePositions[n][0]<0) {
	            particlePositions[n][0]+=240;
	         }
	         if(particlePositions[n][1]>320) {
	            particlePositions[n][1]-=320;
	         }
	      }
	   }
	   g.drawImage(backdrops[0],0,0,Graphics.TOP | Graphics.LEFT);
	   g.drawImage(backdrops[1],0,320-backdrops[1].getHeight(),Graphics.TOP | Graphics.LEFT);
	   g.setColor(16711680);
	   g.fillArc(184,320-backdrops[1].getHeight()+6,25,25,arcAngles[1],20);
	   int[] yPositions={28,43};
	   // godMode keeps powers 0 to 2 ready on every frame.
	   if(GameConfig.godMode) {
	      buttonTimers[0]=buttonTimers[1]=buttonTimers[2]=0;
	   }
	   // Timers count down only in play mode, so tutorial powers keep the timer they were given. A
	   // ready power blinks on 2 of 4 frames.
	   for(int n=0;n<buttonX.length;++n) {
	      if(GameState.boughtFlags[n]) {
	         if(mode==1) {
	            if(buttonTimers[n]>0) {
	               --buttonTimers[n];
	            } else {
	               buttonTimers[n]=0;
	            }
	         }
	         if(buttonTimers[n]==0) {
	            if(GfxUtil.frameCounter%4>1) {
	               g.setClip(buttonX[n],yPositions[n/3],hudIcons[5].getWidth(),hudIcons[5].getHeight());
	               g.drawImage(hudIcons[5],buttonX[n],yPositions[n/3],Graphics.TOP | Graphics.LEFT);
	            }
	         } else {
	            // A cooling icon is clipped to the remaining share of its full wait; power 0 at
	            // level 2 with 400 frames left shows half its width.
	            g.setClip(buttonX[n],yPositions[n/3],hudIcons[5].getWidth()*buttonTimers[n]/(buttonCooldowns[n]*buttonLevels[n]),hudIcons[5].getHeight());
	            g.drawImage(hudIcons[5],buttonX[n],yPositions[n/3],Graphics.TOP | Graphics.LEFT);
	         }
	      } else {
	         // An unbought power is drawn in full and its timer is held at the base cooldown.
	         buttonTimers[n]=buttonCooldowns[n];
	         g.setClip(buttonX[n],yPositions[n/3],hudIcons[5].getWidth(),hudIcons[5].getHeight());
	         g.drawImage(hudIcons[5],buttonX[n],yPositions[n/3],Graphics.TOP | Graphics.LEFT);
	      }
	   }
	   g.setClip(0,0,240,320);
	   for(int n=0;n<runner.guns.length;++n) {
	      if(runner.guns[n].state==1) {
	         g.drawImage(hudIcons[runner.mode==0 ? 0 : 1],36+n*14,320-hudIcons[runner.mode==0 ? 0 : 1].getHeight(),Graphics.TOP | Graphics.LEFT);
	      }
	   }
	   // Hull marker position: 500 of 1000 gives 57, so the marker is centred on x 118 of the
	   // track from 61 to 176.
	   healthWidth=runner.hull*115/runner.maxHull;
	   if(healthWidth<0) {
	      healthWidth=0;
	   }
	   g.drawImage(hudIcons[4],61+healthWidth-hudIcons[4].getWidth()/2,1,Graphics.TOP | Graphics.LEFT);
	   // The pool marker sits barValues[1]'s share of the track past the hull marker.
	   g.drawImage(hudIcons[3],61+healthWidth+barValues[1]*115/runner.maxHull-hudIcons[3].getWidth()/2,16,Graphics.TOP | Graphics.LEFT);
	   g.setColor(9474192);
	   // The lost-hull bar grows leftward from x 176, the full-hull end of the track.
	   g.fillRect(176-barValues[0]*115/runner.maxHull,11,barValues[0]*115/runner.maxHull,3);
	   int activeCount=0;
	   for(int n=0;n<runner.guns.length;++n) {
	      if(runner.guns[n].state==1) {
	         ++activeCount;
	      }
	   }
	   if(hudIcons[2]!=null) {
	      // The target height is one share of the icon per ready gun plus one. It rises 2 px per
	      // frame and drops at once.
	      int targetHeight=hudIcons[2].getHeight()/runner.guns.length*(activeCount+1);
	      if(gaugeAnimHeight<targetHeight) {
	         gaugeAnimHeight+=2;
	      } else {
	         gaugeAnimHeight=targetHeight;
	      }
	      // The clip shows the bottom gaugeAnimHeight pixels of the gauge icon, so it fills
	      // upward.
	      g.setClip(13,320-hudIcons[2].getHeight()-13+(hudIcons[2].getHeight()-gaugeAnimHeight),hudIcons[2].getWidth(),hudIcons[2].getHeight()-(hudIcons[2].getHeight()-gaugeAnimHeight));
	      g.drawImage(hudIcons[2],13,320-hudIcons[2].getHeight()-13,Graphics.TOP | Graphics.LEFT);
	      g.setClip(0,0,240,320);
	   }
	   if(mode!=3&&mode!=4) {
	      // minimap markers
	      if(!runner.finished) {
	         g.setColor(16776960);
	         // Runner x is scaled from 240 px to a 26 px minimap at x 204; an x centre of 120 maps
	         // to 13, so the dot lands at 217.
	         g.fillRect((runner.originX+runner.halfWidth)*26/240+204,23,2,2);
	      }
	      for(int n=0;n<GameState.trackIds.length;++n) {
	         if(!tracks[n].dead) {
	            g.setColor(16711935);
	            g.fillRect(tracks[n].x*26/(240-runner.halfWidth)+204,15+n,2,2);
	         }
	      }
	      if(mode==1) {
	         GfxUtil.drawColoredString(g,Strings.lookup("Menu"),240,320,Graphics.BOTTOM | Graphics.RIGHT,16777215);
	      }
	   }
	   // The low-hull warning compares against 40% of the base hullStats[ship][1] table value, not
	   // the upgraded stats; with 1000 it shows below 400.
	   int hullMax=GameData.hullStats[Integer.parseInt((String)GameState.boats.elementAt(GameState.chosenBoat))][1];
	   if(runner.hull<hullMax*40/100&&mode==1) {
	      // low health warning border
	      if(GfxUtil.frameCounter%4>1) {
	         g.setColor(16711680);
	         g.drawRect(0,0,239,319);
	         g.drawRect(1,1,237,317);
	         g.drawRect(2,2,235,315);
	         g.drawRect(3,3,233,313);
	         g.setClip(0,0,240,320);
	      }
	   }
	}

	/**
	 * Letterbox bars blackBarHeight tall at the top and bottom; modes 3 and 6 change the height.
	 */
	private void paintBars(Graphics g) {
	   g.setClip(0,0,240,320);
	   g.setColor(0);
	   g.fillRect(0,0,240,blackBarHeight);
	   g.fillRect(0,320-blackBarHeight,240,blackBarHeight);
	}

	/**
	 * Loads images and sprites, builds ships, lanes and spawner from the chosen boat, upgrades and
	 * trackIds, and starts the music and, outside the tutorial, the opening bars.
	 */
	public final void load() {
	   GameConfig.introPending=false;
	   int n;
	   for(n=0;n<effectImages.length;++n) {
	      effectImages[n]=GfxUtil.loadImage(new StringBuffer().append("/i/").append(n).append(".png").toString());
	   }
	   for(n=0;n<effectSprites.length;++n) {
	      effectSprites[n]=new Sprite(new StringBuffer().append("/h/").append(n).toString(),effectImages[n]);
	   }
	   backdrops[0]=GfxUtil.loadImage("/f/200.png");
	   backdrops[1]=GfxUtil.loadImage("/f/201.png");
	   // Stage picks the art set: -1 and 10 to 12 use set 3, 1 to 3 set 0, 4 to 6 set 1, 7 to 9
	   // set 2, and any other stage set 0.
	   int theme=0;
	   switch(GameState.selectedStage) {
	      case -1:
	      case 10:
	      case 11:
	      case 12:
	         theme=3;
	         break;
	      case 1:
	      case 2:
	      case 3:
	         theme=0;
	         break;
	      case 4:
	      case 5:
	      case 6:
	         theme=1;
	         break;
	      case 7:
	      case 8:
	      case 9:
	         theme=2;
	         break;
	      default:
	         break;
	   }
	   backdrops[2]=GfxUtil.loadImage(new StringBuffer().append("/f/24").append(theme).append(".png").toString());
	   backdrops[3]=GfxUtil.loadImage(new StringBuffer().append("/f/25").append(theme).append(".png").toString());
	   for(n=0;n<parallaxLayers.length;++n) {
	      parallaxLayers[n]=GfxUtil.loadImage(new StringBuffer().append("/f/29").append(theme).append("").append(n).append(".png").toString());
	   }
	   panelImage=GfxUtil.loadImage("/f/216.png");
	   for(n=0;n<hudIcons.length;++n) {
	      hudIcons[n]=GfxUtil.loadImage(new StringBuffer().append("/f/21").append(n).append(".png").toString());
	   }
	   bannerImage=GfxUtil.loadImage("/b/406.png");
	   bannerHeight=bannerImage.getHeight();
	   if(GameConfig.tutorialMode) {
	      speechBubble=new AnimSprite("/f/203.png",3,0,0);
	   }
	   resultImage=GfxUtil.loadImage("/f/202.png");
	   digitImage=GfxUtil.loadImage("/f/204.png");
	   cutsceneImage=GfxUtil.loadImage("/l/951.png");
	   cutsceneSprite=new Sprite("/l/951",cutsceneImage);
	   dialogImages[0]=GfxUtil.createTransparentImage(120,160,0,180);
	   dialogSprites[0]=new AnimSprite("/l/900.png",2,0,0);
	   dialogSprites[1]=new AnimSprite("/l/901.png",2,0,0);
	   minusImage=GfxUtil.loadImage("/new/minus.png");
	   cloudImage=GfxUtil.loadImage("/new/cloud.png");
	   // stats[1..7] interpolate between the base and max tables by upgrade level out of 5; base
	   // 100, max 200 and level 3 give 100+100*3/5 = 160. A null level list keeps the base value.
	   int shipIndex=Integer.parseInt((String)GameState.boats.elementAt(GameState.chosenBoat));
	   int[] stats=new int[9];
	   stats[0]=GameData.shopTable[shipIndex][3];
	   for(n=0;n<7;++n) {
	      if(GameState.boatLevels[n]!=null) {
	         int level=Integer.parseInt((String)GameState.boatLevels[n].elementAt(GameState.chosenBoat));
	         stats[n+1]=GameData.hullStats[shipIndex][n]+(GameData.maxStats[shipIndex][n]-GameData.hullStats[shipIndex][n])*level/5;
	      } else {
	         stats[n+1]=GameData.hullStats[shipIndex][n];
	      }
	   }
	   stats[8]=GameData.shopTable[shipIndex][4];
	   // The tutorial ship gets fixed values for stats[4] and stats[6].
	   if(GameConfig.tutorialMode) {
	      stats[4]=12;
	      stats[6]=100;
	   }
	   runner=new BattleScene(this,stats,shipIndex,false);
	   partner=new BattleScene(this,stats,shipIndex,true);
	   for(n=0;n<GameState.trackIds.length;++n) {
	      tracks[n]=new LaneRunner(this,GameData.missionData[GameState.trackIds[n]],GameState.trackIds[n],n);
	   }
	   // barValues is set in the constructor, so a reload starts with fresh zeroed bars.
	   if(barValues!=null) {
	      barValues=null;
	      barValues=new int[2];
	   }
	   spawner=new Mole(this,0);
	   spawnTimer=GfxUtil.randomInt(140,250);
	   // Only powers 0 to 2 reset their level here; 3 to 5 keep theirs until releaseImages().
	   buttonLevels[0]=buttonLevels[1]=buttonLevels[2]=1;
	   helpText=GfxUtil.readLines("/n/2.txt");
	   GameScreen.audio.loadSettings("sound");
	   if(GameScreen.audio.isEnabled()) {
	      GameScreen.audio.play("/o/av.mid");
	   }
	   // Outside the tutorial, play opens with closed bars in mode 6 and the pause help text is
	   // prepared; the tutorial set its own displayed values in the constructor.
	   if(!GameConfig.tutorialMode) {
	      blackBarHeight=160;
	      setMode(6);
	      helpMenu=new ScrollText(180,bannerHeight-30,GameConfig.font);
	      helpMenu.setText(helpText);
	      helpMenu.start();
	      displayedLevel=GameState.captainLevel;
	      displayedMoney=GameState.money;
	   }
	   healthWidth=runner.hull*115/runner.maxHull;
	   scoreTotal=35*GameData.shopTable[shipIndex][1]+GameData.shopTable[shipIndex][0];
	}

	/**
	 * Nulls images, releases sprites, runner, lanes and spawner, resets power cooldowns and
	 * levels, and pauses audio. runner and tracks become null, so update() and render() cannot run
	 * afterward; callers replace the scene straight after.
	 */
	private void releaseImages() {
	   int n;
	   for(n=0;n<backdrops.length;++n) {
	      if(backdrops[n]!=null) {
	         backdrops[n]=null;
	      }
	   }
	   for(n=0;n<parallaxLayers.length;++n) {
	      if(parallaxLayers[n]!=null) {
	         parallaxLayers[n]=null;
	      }
	   }
	   for(n=0;n<hudIcons.length;++n) {
	      if(hudIcons[n]!=null) {
	         hudIcons[n]=null;
	      }
	   }
	   for(n=0;n<effectSprites.length;++n) {
	      if(effectSprites[n]!=null) {
	         effectSprites[n].release();
	      }
	      effectSprites[n]=null;
	      if(effectImages[n]!=null) {
	         effectImages[n]=null;
	      }
	   }
	   for(n=0;n<buttonTimers.length;++n) {
	      buttonTimers[n]=buttonCooldowns[n];
	      buttonLevels[n]=1;
	   }
	   if(bannerImage!=null) {
	      bannerImage=null;
	   }
	   if(resultImage!=null) {
	      resultImage=null;
	   }
	   if(speechBubble!=null) {
	      speechBubble.release();
	   }
	   speechBubble=null;
	   if(dialogSprites[0]!=null) {
	      dialogSprites[0].release();
	   }
	   dialogSprites[0]=null;
	   if(dialogSprites[1]!=null) {
	      dialogSprites[1].release();
	   }
	   dialogSprites[1]=null;
	   if(digitImage!=null) {
	      digitImage=null;
	   }
	   if(panelImage!=null) {
	      panelImage=null;
	   }
	   if(runner!=null) {
	      runner.release();
	   }
	   runner=null;
	   if(dialogImages[0]!=null) {
	      dialogImages[0]=null;
	   }
	   if(dialogImages[1]!=null) {
	      dialogImages[1]=null;
	   }
	   if(cutsceneSprite!=null) {
	      cutsceneSprite.release();
	      cutsceneSprite=null;
	   }
	   // Lanes are freed by slot up to the array size of 3, skipping empty slots, and their
	   // debris, unit, effect and lane sprites are released first.
	   for(n=0;n<3;++n) {
	      if(tracks[n]!=null) {
	         LaneRunner track=tracks[n];
	         for(int j=0;j<track.debris.length;++j) {
	            track.debris[j].release();
	         }
	         for(int j=0;j<track.units.length;++j) {
	            for(int k=0;k<track.units[j].sprites.length;++k) {
	               track.units[j].sprites[k].release();
	            }
	         }
	         track.effect.release();
	         for(int j=0;j<track.sprites.length;++j) {
	            if(track.sprites[j]!=null) {
	               track.sprites[j].release();
	            }
	         }
	         track.image=null;
	      }
	      tracks[n]=null;
	   }
	   if(spawner!=null) {
	      spawner.release();
	      spawner=null;
	   }
	   if(helpText!=null) {
	      helpText=null;
	   }
	   GameScreen.audio.pause();
	   System.gc();
	}

	/**
	 * Starts a 5-frame ±1 px vertical shake.
	 */
	public final void shakeShort() {
	   shakeMode=0;
	   shakeFrames=5;
	}

	/**
	 * Starts a 15-frame ±2 px vertical shake.
	 */
	public final void shakeLong(int times) {
	   shakeMode=1;
	   shakeFrames=15;
	}

	/**
	 * Renews the current shake for one frame; with shakeMode -1 nothing moves.
	 */
	public final void shakeOnce() {
	   shakeFrames=1;
	}

	/**
	 * Switching to 3 ends any cutscene, 4 resets the result panel geometry, and 5 opens the menu
	 * on its first page.
	 */
	private void setMode(int newMode) {
	   switch(newMode) {
	      case 3:
	         inCutscene=false;
	         break;
	      case 4:
	         introRect[1]=0;
	         introRect[0]=0;
	         introRect[2]=3;
	         break;
	      case 5:
	         menuPage=0;
	         break;
	      default:
	         break;
	   }
	   mode=newMode;
	}

	/**
	 * Sets the scene's pendingFlag, which keeps onResume() from opening the pause menu, and
	 * returns the value so it can be used in an expression.
	 */
	static boolean setPendingFlag(PlayScene scene,boolean value) {
	   scene.pendingFlag=value;
	   return value;
	}
}
