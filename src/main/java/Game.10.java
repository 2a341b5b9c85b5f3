import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Game extends FullCanvas implements Runnable
{
	public static DDLSound m_soundInst;
	public static SmallMenuSystem m_menuSystem;
	private static byte[] m_keyMap;
	public static int m_joystick;

	public static boolean m_goIntoPause = false;
	public static boolean returnedFromInterrupt;
	
	private static int m_gameState;
	public static int m_masterState;
	private static Image plr1Image;
	private static Image plr2Image;
	private static byte[] plrImageOffset;
	public static Image actionReplay_Spr;
	public static byte actionReplaySprFrame;
	
	private static Image goalImage;
	private static Image ball_spr;

	private static byte[] goalOffsets;
	private static boolean matchInPenalties;
	private static int matchPenCount;

	
	private static int[] tempStore;

	private static Image cornerflag_Spr;
	
	private static byte cornerflagAnimFrame;
	private static int[]	Pentaker = {10,10};
private static int[][]	playerMain;
public static int[][]	theTeams;
public static int[][][]	thePlayers;
private static int	nPossesion;
private static short[] actionReplayBuffer;
private static int actionReplayOffset;
private static int actionReplayStart;
private static int actionReplayEnd;
private static byte actionReplayFlag;
public static byte[] tempDataBuff;

private static int matchTimer;
private static int matchTimerCount;
public static int matchTimerMinute;
private static int matchPeriod;
private static int matchHalf;

private static int matchShowScore;
public static int shotPower;
public static int passPower;

private static boolean refereeOn;

	private static Image m_HUDScoreImageBG;
	private static Image m_HUDPowerfillImageBG;
	private static Image m_HUDPlayerNameBG;
	private static Image m_HUDScoreImage;
	private static Image m_HUDPowerfillImage;
	private static byte[] m_HUDScoreImageOffsets;


public static boolean BeenInPausePleaseResetTimerFlag;
public static boolean m_inPaint;

private static void createScoreBg(Graphics aGraph)
{
	int myFrame = 0;
	for(int i=0;i<3;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,4,myFrame,0,true);
		myFrame += m_HUDScoreImageOffsets[16];
	}

	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,5,myFrame,0,true);
	myFrame += m_HUDScoreImageOffsets[20];	

	for(int i=0;i<14;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,6,myFrame,0,true);
		myFrame += m_HUDScoreImageOffsets[24];
	}
}

private static void createPlayerNameBg(Graphics aGraph)
{
	int myFrame = 0;
	for(int i=0;i<18;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,1,myFrame,0,true);
		myFrame += m_HUDScoreImageOffsets[4];
	}
}

private static void drawHUD(Graphics aGraph,int screenOffX, int screenOffY)
{
    int idx=0;
	int centerTextX = 0;
	
	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,3,screenOffX + centerTextX,screenOffY,true);
	centerTextX += m_HUDScoreImageOffsets[16];	

	aGraph.setClip(0,0,128,160);
	aGraph.drawImage(m_HUDScoreImageBG,screenOffX+centerTextX,screenOffY,20);
	centerTextX += (m_HUDScoreImageOffsets[16]*18);	


	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,7,screenOffX + centerTextX,screenOffY,true);
	centerTextX += m_HUDScoreImageOffsets[16];	

	if(m_masterState!=9&&!matchInPenalties)
	{
		int printMinutes;
		if (matchPeriod==0)
		{
			// The match minute adds 45 per finished half in normal time, or 15 per finished half
			// in extra time (matchPeriod not 0).
			printMinutes=matchTimer+(matchHalf*45);
		}
		else printMinutes=matchTimer+(matchHalf*15);
 		
 		// Two ASCII digits; minutes above 99 give a character that is not a digit.
 		tempDataBuff[0]=(byte)('0'+(printMinutes/10));
        tempDataBuff[1]=(byte)('0'+(printMinutes%10));

		m_menuSystem.drawString(aGraph,tempDataBuff,0,2, screenOffX +m_HUDScoreImageOffsets[16], screenOffY-2, 20);

		drawScores(aGraph,screenOffX +m_HUDScoreImageOffsets[16]+(m_HUDScoreImageOffsets[16]*4), screenOffY);

		matchShowScore--;

		aGraph.setClip(0,0,128,160);

		// player name box at the bottom of the screen
		screenOffX = 0;

		centerTextX=2;
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,0,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
		centerTextX += m_HUDScoreImageOffsets[0];	

		aGraph.setClip(0,0,128,160);
		aGraph.drawImage(m_HUDPlayerNameBG,screenOffX+centerTextX,160-(2+m_HUDScoreImageOffsets[1]),20);
		centerTextX += (m_HUDScoreImageOffsets[4]*18);	

		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,2,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
		centerTextX += m_HUDScoreImageOffsets[8];	

	}

	if(!refereeOn&&m_gameState!=16)
	{
		if(matchInPenalties)
		{
			// Bit 0 of matchPenCount picks the side: even counts show team 1's taker, odd counts
			// team 0's.
			m_menuSystem.drawPlayerName(aGraph,thePlayers[(1-((matchPenCount)&0x1))][Pentaker[(1-((matchPenCount)&0x1))]][33],screenOffX+2+(centerTextX>>1),160-(2+m_HUDScoreImageOffsets[1]),17);
		}
	   	else m_menuSystem.drawPlayerName(aGraph,playerMain[idx][33],screenOffX+2+(centerTextX>>1),160-(2+m_HUDScoreImageOffsets[1]),17);
	}

}

private static int penscoresyscroll;

private static void drawPenaltiesHUD(Graphics aGraph, int sx, int sy)
{
	int centerTextX;
    int screenOffX;
	penscoresyscroll++;
	// The penalty score box moves up one pixel for each call after the counter passes zero.
	if(penscoresyscroll>0)	sy-=penscoresyscroll;

	centerTextX = 0;
	screenOffX=sx;

	aGraph.setClip(0,0,128,160);
	aGraph.setColor(0xfcfcfc);
	aGraph.fillRoundRect(screenOffX,sy,70,30,5,5);
	aGraph.setColor(0x1c4404);
	aGraph.fillRoundRect(screenOffX+2,sy+2,66,26,5,5);
	
	drawScores(aGraph,screenOffX,sy+5-(m_menuSystem.m_fontImageOffsets[377]>>1));

	// player name box at the bottom of the screen
	screenOffX = 0;

centerTextX=2;
aGraph.setClip(0,0,128,160);
DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,0,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
centerTextX += m_HUDScoreImageOffsets[0];	

aGraph.setClip(0,0,128,160);
aGraph.drawImage(m_HUDPlayerNameBG,screenOffX+centerTextX,160-(2+m_HUDScoreImageOffsets[1]),20);
centerTextX += (m_HUDScoreImageOffsets[4]*18);	

DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,2,screenOffX + centerTextX,160-(2+m_HUDScoreImageOffsets[1]),true);
centerTextX += m_HUDScoreImageOffsets[8];	

m_menuSystem.drawPlayerName(aGraph,thePlayers[(1-((matchPenCount)&0x1))][Pentaker[(1-((matchPenCount)&0x1))]][33]
,screenOffX+2+(centerTextX>>1),160-(2+m_HUDScoreImageOffsets[1]),17);

}


public static void createpowerBarBG(Graphics aGraph)
{
	int myFrame = 0;
	for(int i=0;i<7;i++)
	{
		DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,8+1,myFrame-0,0,true);
		myFrame += m_HUDScoreImageOffsets[36];
	}
}

public static void drawShotPowerBar(Graphics aGraph,int screenOffX, int screenOffY)
{
	int centerText,setWidth,clipWidth;
	centerText=0;
	setWidth=0;
	clipWidth=0;

	aGraph.setClip(93,150,32,8);

	centerText-=m_HUDScoreImageOffsets[40];

	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,10,screenOffX+centerText,screenOffY-(m_HUDScoreImageOffsets[41]>>1),true);
	centerText-=(m_HUDScoreImageOffsets[36]*7);	

	aGraph.setClip(0,0,128,160);
	aGraph.drawImage(m_HUDPowerfillImageBG,screenOffX+centerText,screenOffY-(m_HUDScoreImageOffsets[37]>>1),20);
	centerText-=(m_HUDScoreImageOffsets[32]);	

	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,8,screenOffX+centerText,screenOffY-(m_HUDScoreImageOffsets[33]>>1),true);

	// fill width scaled from power (max 70) in 16.16 fixed point
	if((shotPower)>7)
	{
		// Power maps onto the fill width in 16.16 fixed point, e.g. power 35 gives 32768, half the
		// width less 5.
		setWidth=(shotPower<<16)/70;
		clipWidth=(m_HUDPowerfillImage.getWidth()-5);
		clipWidth=(clipWidth*setWidth)>>16;
	}
	else if(passPower>7)
	{
		setWidth=(passPower<<16)/70;
		clipWidth=(m_HUDPowerfillImage.getWidth()-5);
		clipWidth=(clipWidth*setWidth)>>16;
	}

	centerText+=3;

	aGraph.setClip(screenOffX+centerText,0,clipWidth,160);
	aGraph.drawImage(m_HUDPowerfillImage,screenOffX+centerText,screenOffY,2|4);

	// 32768 is one half in 16.16, so the end cap sits at the middle of the fill width, not at the
	// fill level.
	setWidth=((m_HUDPowerfillImage.getWidth()-5))*32768;
	setWidth=(setWidth>>16);
	DrawSprite2(aGraph,m_HUDScoreImage,m_HUDScoreImageOffsets,11,screenOffX+centerText+setWidth,screenOffY-(m_HUDScoreImageOffsets[33]>>1),true);

}

public static void drawEndPeriod(Graphics aGraphics,int aCX,int aCY, int aCW)
{
  int printVal;
  if (matchHalf==0) printVal=0;
  else if (m_menuSystem.gdMatchType==5 && theTeams[0][8]==theTeams[1][8]) {if (matchPeriod==0) printVal=2; else printVal=3;}
  else printVal=1;

  m_menuSystem.drawString(aGraphics,m_menuSystem.m_menuEndPeriodNames[printVal],1,m_menuSystem.m_menuEndPeriodNames[printVal][0]&0xff, 64 , 80, 17);
}


private static void triggerActionReplay()
{
	short[] eBuffer;
	int currentBufferPos = 0;
	int uiForward = 0;

	eBuffer=actionReplayBuffer;
	currentBufferPos=actionReplayOffset-4;

// The replay buffer is a ring of 8000 shorts in 4-short records; stepping back below zero wraps to
// the end, e.g. offset 0 minus 4 becomes 7996.
if (currentBufferPos<0) currentBufferPos+=8000;
	// A record whose first short is -32768 marks a frame boundary; the backward walk stops at the
	// most recent one, so the buffer must contain at least one marker or this never ends.
	while(eBuffer[currentBufferPos+0]!=-32768)
	{
		currentBufferPos-=4;
		if (currentBufferPos<0) currentBufferPos+=8000;
	}
	actionReplayEnd=currentBufferPos;
	currentBufferPos-=4;
if (currentBufferPos<0) currentBufferPos+=8000;
	int timerZero=0;
	// Walks back over up to 120 frame markers, leaving actionReplayStart on the oldest one found;
	// it also stops after a full lap back to actionReplayEnd.
	while(timerZero<120&&currentBufferPos!=actionReplayEnd)
	{
		if(eBuffer[currentBufferPos+0]==-32768)
		{
			timerZero++;
			actionReplayStart=currentBufferPos;
		}
		uiForward+=4;
		currentBufferPos-=4;
		if (currentBufferPos<0) currentBufferPos+=8000;
	}

	// Playback begins at the oldest kept frame, and flag 2 marks the replay as running.
	actionReplayOffset=actionReplayStart;
	actionReplayFlag=2;
	m_joystick = 0;
}

private static void displayActionReplay(Graphics aGraph)
{
	int perType;
    short[]    eBuffer;
	int currentBufferPos;
	int screenOffX;
	int screenOffY;
	eBuffer=actionReplayBuffer;
	currentBufferPos=actionReplayOffset;


// Each frame starts with a marker record whose second and third shorts hold the camera offset; the
// following records up to the next marker are the objects of that frame.
if(eBuffer[currentBufferPos+0]==-32768)
{
}

	screenOffX=eBuffer[currentBufferPos+1];
	screenOffY=eBuffer[currentBufferPos+2];
	currentBufferPos+=4;
	currentBufferPos%=8000;

	tiledBackgroundDraw(screenOffX,screenOffY,aGraph);

// shadows first
while(eBuffer[currentBufferPos+0]!=-32768)
{
// Object records pack the type in the high byte and the height offset in the low byte of the first
// short; the fourth short's low byte is the sprite frame.
perType=(eBuffer[currentBufferPos+0]>>8)&0xff;
int heightOff=eBuffer[currentBufferPos+0]&0xff;
screenOffX=eBuffer[currentBufferPos+1];
screenOffY=eBuffer[currentBufferPos+2];
int frameNum=eBuffer[currentBufferPos+3]&0xff;
		aGraph.setClip(0,0,128,160);
  	if (perType<22)
  	{
  		screenOffY+=heightOff;
    	aGraph.setColor(0x559900);
		aGraph.fillArc(screenOffX-5,screenOffY-1,12,3,0,360);
 	}
 	else if(perType==22)
  	{
  		aGraph.setColor(0x559900);
		aGraph.fillRect(screenOffX,screenOffY+heightOff,5,2);
 	}

currentBufferPos+=4;
currentBufferPos%=8000;

	}


	// then the sprites of the same frame
	currentBufferPos=(actionReplayOffset+4)%8000;
while(eBuffer[currentBufferPos+0]!=-32768)
{
perType=(eBuffer[currentBufferPos+0]>>8)&0xff;
int PlayerNumberMax=perType;
screenOffX=eBuffer[currentBufferPos+1];
screenOffY=eBuffer[currentBufferPos+2];
int frameNum=eBuffer[currentBufferPos+3]&0xff;
	
	if (PlayerNumberMax<22)
	{		
		// Even object numbers below 22 use the first team's sheet, odd ones the second team's.
		if ((PlayerNumberMax&1)==0)
		{
			
			DrawSprite2(aGraph,plr1Image,plrImageOffset,frameNum,screenOffX,screenOffY,false);
			
		}
		else
		{
			DrawSprite2(aGraph,plr2Image,plrImageOffset,frameNum,screenOffX,screenOffY,false);
	
		}
	}
	else if(PlayerNumberMax==22)
	{
  		aGraph.setClip(screenOffX,screenOffY,5,5);
		aGraph.drawImage(ball_spr,screenOffX,screenOffY,20);
	}
	else if(PlayerNumberMax>=23&&PlayerNumberMax<=27)
	{
		drawGoals(aGraph,screenOffX,screenOffY,frameNum);
	}
	else if(PlayerNumberMax>=35&&PlayerNumberMax<=38)
	{
  		aGraph.setClip(screenOffX-4,screenOffY-18,9,18);
		// The flag sheet holds 4 frames 9 pixels wide; the counter is halved so each frame shows
		// for two draws.
		aGraph.drawImage(cornerflag_Spr,screenOffX-4-((((cornerflagAnimFrame++)>>1)&0x3)*9),screenOffY-18,20);
	}

	currentBufferPos+=4;
	currentBufferPos%=8000;
}

	aGraph.setClip(0,0,128,160);
	aGraph.setColor(0x0000);
	aGraph.fillRect(0,0,128,12);// black bars top and bottom
	aGraph.fillRect(0,148,128,12);

	drawReplay(aGraph);
	// Playback ends at the frame that was newest when the replay started, or on a key press that
	// sets either bit of 0x30.
	actionReplayOffset=currentBufferPos%8000;
	if(actionReplayOffset==actionReplayEnd||(m_joystick&0x30)!=0)
	{
		actionReplayFlag=0;
		actionReplayOffset=actionReplayEnd;
		m_joystick = 0;
	}
}
public static void drawReplay(Graphics g)
{
	// The replay sprite shows for 8 draws out of every 16, which makes it blink.
	if( ( (actionReplaySprFrame++ ) & 0xF) > 7)
	{
		g.drawImage(actionReplay_Spr, 2, 15, 20);
	}
}
private static void drawGoals(Graphics aGraph,int gx,int gy,int gtype)
{
	int goffX,goffY;
	goffX=gx;
	goffY=gy;

	switch(gtype)
	{
		case 0:
	    	DrawSprite2(aGraph,goalImage,goalOffsets,2,goffX,goffY,true);
    		DrawSprite2(aGraph,goalImage,goalOffsets,1,goffX-1,goffY+4+0,true);
    		DrawSprite2(aGraph,goalImage,goalOffsets,1,goffX+goalOffsets[8]-1,goffY,true);
		break;
		case 1:

			for(int i=0;i<4;i++)
    			{
    			DrawSprite2(aGraph,goalImage,goalOffsets,0,goffX+i*goalOffsets[0],goffY+i*4+4+2,true);
    			DrawSprite2(aGraph,goalImage,goalOffsets,3,goffX+i*16,goffY+i*4,true);
    			}

    		drawGoals(aGraph,goffX+64,goffY+16+1,0);
		break;
		case 2:
    		drawGoals(aGraph,goffX,goffY,0);
			goffY-=5;
			goffX+=goalOffsets[0];

	    	for(int i=0;i<4;i++)
    			{
    			DrawSprite2(aGraph,goalImage,goalOffsets,0,goffX+i*goalOffsets[0],goffY+i*4+4+2,true);
    			}
		break;
		case 3:
	    	for(int i=0;i<4;i++)
    		{
	    		DrawSprite2(aGraph,goalImage,goalOffsets,3,goffX+i*16,goffY+i*4,true);
    		}
    		drawGoals(aGraph,goffX+64+1,goffY+16+3,0);
		break;
	}
}

public static void drawReferee(Graphics aGraph,int aFlagMask,int aPlayerTeam)
{
		int i;
		int faceNetCenter;
		int faceNetCenterMax;
		int faceNetColor;
		int refereeSwitcher;
		refereeSwitcher=aFlagMask;
		
		// map the referee flag bit to its message index
		switch(refereeSwitcher)
		{
		case 64:
 			refereeSwitcher = 5;
		break;
		
		case 128:
			refereeSwitcher = 6;
		break;
		
		case 256:
			refereeSwitcher = 7;
		break;
			
		case 512:
			refereeSwitcher = 8;
		break;

		case 16384:
			refereeSwitcher = 0;
		break;
		case 32768:
			refereeSwitcher = 1;
		break;
		case 65536:
			refereeSwitcher = 2;
		break;
		case 131072:
			refereeSwitcher = 3;
		break;
		case 262144:
			refereeSwitcher = 4;
		break;
		}
 
		int pppp=m_menuSystem.m_fontImageOffsets[377]+2;
		int	polystart=80-pppp;

		// Indexes 7 and 8 draw a card behind the name, yellow for 7 and red for 8.
		if(refereeSwitcher>6)
		{

		faceNetCenter=37;
		faceNetCenterMax=(faceNetCenter*3)>>2;
		faceNetColor=0xff0000;
		if(refereeSwitcher==7) faceNetColor=0xffff00;
			
		aGraph.setColor(faceNetColor);
		aGraph.setClip(0,0,128,160);
		aGraph.fillRoundRect(((128-faceNetCenterMax)>>1),polystart-faceNetCenter-2, faceNetCenterMax, faceNetCenter, 4, 4);

		}
		if(refereeSwitcher>=5)// playerName
		{
			i=0;
			// Finds the length of the zero-terminated name; the name must contain a 0 byte.
			do{
			}while(m_menuSystem.m_menuPlayerNames[aPlayerTeam][i++]!=0);
		
		m_menuSystem.drawString(aGraph,m_menuSystem.m_menuPlayerNames[aPlayerTeam],0,i-1, 64, polystart+pppp, 17);
		}
		else polystart+=pppp;

		m_menuSystem.drawString(aGraph,m_menuSystem.m_menuRefInfoNames[refereeSwitcher],1,m_menuSystem.m_menuRefInfoNames[refereeSwitcher][0]&0xff, 64 , polystart, 17);
	}

private static void Team_SetPenaltiesRunPos(int[][] ePlayers,int[] eTeam)
{
  int refTeam;
  refTeam=eTeam[0];
  for(int PlayerCount=0;PlayerCount<11;PlayerCount++)
  {
    if (PlayerCount!=0)
    {
      // Outfield players run to 0x18,0x50 in 16.16 units; the keeper is placed directly at one of
      // two X positions depending on which team has possession.
      tempStore[0]=0x180000;
      tempStore[1]=0x500000;
      Player_SetState(ePlayers[PlayerCount],eTeam,tempStore[0],tempStore[1],5);
    }
    else
    {
      if(refTeam==nPossesion) tempStore[0]=0x100000;
        else tempStore[0]=0x300000;
      tempStore[1]=0x9E0000;
      Player_SetPosition(ePlayers[PlayerCount],tempStore[0],tempStore[1]);
      Player_SetState(ePlayers[PlayerCount],eTeam,tempStore[0],tempStore[1],4);
      // The keeper starts with no target and field 18 cleared.
      ePlayers[PlayerCount][24]=-1;
      ePlayers[PlayerCount][18]=0;
    }
  }
}




public void hideNotify()
{
	BeenInPausePleaseResetTimerFlag = true;
	m_inPaint = false;
	m_goIntoPause = true;
	// Sound is stopped only when both the menu system and sound objects exist.
	if(m_menuSystem != null && m_soundInst != null)
	{
		m_soundInst.stopAllSound();
	}
	// In master state 2 sound is switched off in the settings, not only stopped.
	if(m_masterState==2)
	{
		m_menuSystem.gdSound=0;
		m_soundInst.setSoundOnOff(m_menuSystem.gdSound==1);
	}
}

public void showNotify()
{
	BeenInPausePleaseResetTimerFlag = true;
	m_inPaint = false;
	if(m_masterState == 5)
	{
		// Moves the match timer start back by the elapsed minutes, so time spent hidden is not
		// counted.
		matchTimerCount = ((int)(System.currentTimeMillis())-(matchTimer*(matchTimerMinute)));
	}
	start();
	m_joystick = 0;
	m_goIntoPause = true;

	if(m_menuSystem != null)
	{
		m_menuSystem.m_menuRefreshCount = 10;
	}
	returnedFromInterrupt = true;
} 

public void keyRepeated(int keyCode)
{
}
 
public void keyReleased(int keyCode)
{
	m_joystick = 0;
}

public void keyPressed(int keyCode)
{
	// keys 1,3,7,9,# and * are only used during play and penalties
	if((keyCode==0x31||keyCode==0x33||keyCode==0x37||keyCode==0x39||keyCode==0x23||keyCode==0x2a)&&(m_masterState!=5&&m_masterState!=9))
	{return;}

	// Only the low byte of the key code indexes m_keyMap, so codes with equal low bytes share a
	// joystick value; m_keyMap must hold at least 256 entries.
	m_joystick = (m_keyMap[(keyCode&0xff)]&0xff);
}
}
