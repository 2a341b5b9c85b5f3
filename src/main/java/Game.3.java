import com.nokia.mid.ui.FullCanvas;

/*
 * Kick-off positioning, player state handling, movement, kicking, shooting and passing helpers.
 * Members used here but declared elsewhere in the class:
 *
 * public static int getRandom()
 * private static int atanRout(int i, int i1)
 * private static int sqrtRout(int i)
 * private static void formationInstGetKickOffPositions(int[] is, int i, boolean z, boolean z1)
 */
class Game extends FullCanvas implements Runnable {
public static int m_joystick;
public static SmallMenuSystem m_menuSystem;

private static int m_gameState;
private static boolean matchInPenalties; //Is the match in a penalty shoot-out?

private static byte playerStateTable[];//Four bytes per state, the last one holds the action flags

private static int PenaltyXAim, PenaltyYAim;
private static int[] theBall; //[0]x, [1]y, [2]z, [3]vx, [4]vy, [5]vertical speed, [12]lob pass flag

private static int[][] playerMain; //Indexed by team. Player arrays: [0]x, [1]y, [3]vx, [4]vy, [7]move bit, [10]state, [12]number, [14]possession, [18]side, [25]facing.
public static int[][] theTeams; //[0]team index (0 is human), [5]counter, [6]side, [9..30]player positions.

public static int[][][] thePlayers;
private static int nPossesion;
private static boolean canChangePlayer;

public static byte nWeatherConditions;

private static int shortPassTarget;
private static int longPassTarget;
private static int crosstoPlayer;

private static boolean throughballavailable;
private static boolean shortPassTargetAheadOfPlayer;
private static int moveBitArray;

private static int gameCollectTimer;//Timer for a collect to be performed.
private static int gameCollectID;//Move bit of the player who kicked last.

private static int selectHumanDefenceTimer;

private static int matchTimer;

public static int shotPower;
public static int passPower;
private static boolean shootingSettingPower;
private static boolean shootingTriggered;
private static boolean passingSettingPower;
private static boolean passingTriggered;

// Sine table, 256 steps per full turn
private static int sintab[];

	private static void Team_SetKickOffPos(int[] t)
	{
		formationInstGetKickOffPositions(t, nPossesion, true, false);
		int tm = t[0];
		int p;
		for (p=0;p<11;p++)
		{
			if (thePlayers[tm][p][32]<4)
			{
				Player_SetPosition(thePlayers[tm][p], t[9+p*2+0], t[9+p*2+1]);
				Player_SetState(thePlayers[tm][p], t, 0, 0, 4);
			}
		}
		// The team counter is set to all 11 players after positioning.
		t[5]=11;
	}

	private static void Player_Init(int[] pl, int[] t, int pIndex)//Sets up the player's number, side and move bit
	{
		int i;
		for (i=0;i<32;i++)
		{
			pl[i]=0;
		}

		pl[12]=pIndex;
		pl[18]=t[6];
		// Each player owns two bits, one per team: (10-pIndex)*2 picks the pair and the team index
		// picks the even or odd bit. So pIndex 0 on team 0 gets bit 20 and pIndex 10 on team 1
		// gets bit 1, and all 22 players fit in moveBitArray.
		pl[7]=1<<(((10-pIndex)*2)+t[0]);
		if (pl[18]==1)//Running direction depends on the side
			pl[24]=1;
		else
			pl[24]=-1;
	}

	private static void ResetPassingTargets()
	{
		//Reset various globals used for passing/shooting.
		shootingSettingPower=false;
		passingSettingPower=false;
		throughballavailable=false;
		shortPassTargetAheadOfPlayer = false;
		longPassTarget=-1;
		shortPassTarget=-1;
		crosstoPlayer = -1;
		shotPower=7;
		shootingSettingPower=false;
		passingSettingPower=false;
		passPower=7;
		passingTriggered=false;
		shootingTriggered=false;
	}

	//iState indexes the player state table
	private static void Player_SetState(int[] pl,int t[], int iTargetx, int iTargety, int iState)
	{
		if (pl[32]==4)//Players in player state 4 are left alone
		{
			return;
		}

		int tm;
		int i2;
		int oldState=pl[10];

		// States 20 and 21 are never used by the human team.
		if ((iState==20) || (iState==21))
		{
			if (t[0]==0)//Human team uses the run-to-player state instead
			{
				iState=12;
			}
		}

		if (iState==-1)
		{
			iState=4;
		}

		i2=(iState*4);

		tm=pl[12];

		pl[10]=iState;
		pl[17]=playerStateTable[i2+0]&255;
		pl[16]=playerStateTable[i2+1];
		pl[11]=playerStateTable[i2+2];
		pl[22]=0;
		pl[8]=0;

		i2=playerStateTable[i2+3];

		// State 16 always gets the delay timer, whatever its table flags say.
		if (iState==16) i2|=32;

		if ((i2&1)!=0)
		{
			Player_RunTo(pl, iTargetx, iTargety, tm);
		}

		if ((i2&2)!=0)//Stop moving
		{
			moveBitArray&=~(pl[7]);
		}

		if ((i2&4)!=0)
		{
			t[5]++;
		}

		if ((i2&8)!=0)
		{
			if (pl[0]<(48<<16))
			{
				pl[25]=8;
			}
			else
			{
				pl[25]=24;
			}
		}

		if ((i2&16)!=0)
		{
			if (pl[18]==0)
			{
				pl[25]=16;
			}
			else
			{
				pl[25]=0;
			}
		}

		if ((i2&32)!=0)//Delay timer depending on difficulty
		{
			// The shift applies after the multiply. Difficulty 0 gives 18-(18>>2)=14, difficulty 1
			// gives 18, and difficulty 2 gives 18-(-18>>2)=23.
			pl[22]=(18-(18*(1-m_menuSystem.gdDifficulty)>>2));
			if ((iState==33) && (nWeatherConditions==1))
			{
				// State 33 in weather 1 adds the same term back, so difficulty 0 gives 14+4=18.
				pl[22]+=(18*(1-m_menuSystem.gdDifficulty)>>2);
			}
		}

		if ((i2&64)!=0)
		{
			pl[21]=matchTimer;
		}

		if (iState==4)
		{
			// Squared distance in whole pitch units, so under 9 means the ball is within 3 units.
			i2=(((theBall[0]-pl[0])>>16)*((theBall[0]-pl[0])>>16))+(((theBall[1]-pl[1])>>16)*((theBall[1]-pl[1])>>16));

			if (i2<9)//If ball is close to player, face along the pitch by side.
			{
				if (pl[18]==0)
				{
					i2=4;
				}
				else
				{
					i2=0;
				}
			}
			else//Otherwise face the half the ball lies in
			{
				// Adding 16 and masking with 224 rounds the 0..255 angle to one of eight octants,
				// 0..7.
				i2=((atanRout(((theBall[0]-pl[0])>>16), ((theBall[1]-pl[1])>>16))+16)&224)>>5;

				if ((i2<=2) || (i2>6))
				{
					i2=0;
				}
				else
				{
					i2=4;
				}
			}

			// Facing is kept as a multiple of 4 in 0..28, so pl[25]<<3 is a sintab index in
			// 0..224.
			pl[25]=i2<<2;
			moveBitArray&=~(pl[7]);
		}
		else if (iState==1)//Running to formation position
		{
			Player_RunTo(pl, t[9+tm*2+0], t[9+tm*2+1], t[0]);
		}
		else if (iState==18)
		{
			Player_RunTo(pl, theBall[0], theBall[1], t[0]);
		}
		else if (iState==9)//Receiving a pass
		{
			pl[21]=9;
		}
		else if (iState==10)//Player takes possession of the ball
		{
			pl[21]=0;
			pl[30]=0;
			pl[6]=10000;

			pl[27]=-1;
			pl[26]=-1;
			pl[28]=-1;

			pl[14]=1;

			shotPower = 7;
			shootingTriggered = false;
			passPower = 7;
			passingTriggered = false;
			passingSettingPower = false;
			shootingSettingPower = false;
			throughballavailable = false;
			shortPassTargetAheadOfPlayer = false;

			if (t[0]==0)//Human control new player
			{
				if ((oldState==4) || (oldState==9) || (oldState==12))
				{
					pl[17]=30;
					moveBitArray&=~(pl[7]);
					m_joystick&=~(16);
				}
			}
			else//CPU control
			{
				pl[31]=0;

				//CPU players run along their side's direction
				pl[4]=(pl[24])*((pl[34]&255))<<9;
				moveBitArray|=pl[7];
			}

			i2=(((atanRout(pl[3], pl[4])+16)&224)>>5);
			pl[25]=i2<<2;
			// Index 64 is a quarter turn, so the second entry is the cosine of the facing.
			theBall[17]=sintab[(pl[25]<<3)]*3;
			theBall[18]=sintab[((pl[25]<<3)+64)&255]*3;
		}
		else if (iState==12)//Running to the opposing player.
		{
			if (t[0]==0)
			{
				pl[6]=10000;
				if ((moveBitArray&pl[7])==0)
				{
					m_joystick &= ~16;
					pl[17] = 30;
					pl[3]=0;
					pl[4]=0;
					if (pl[18]==0)
					{
						pl[25]=16;
					}
					else
					{
						pl[25]=0;
					}
				}
			}
			else
			{
				int[] pPossession;
				// Team indices are 0 and 1, so xor 1 selects the other team's entry.
				pPossession = playerMain[(t[0])^1];

				//Get current position of the opposing player.
				if ((moveBitArray&pPossession[7])!=0)
				{
					// A moving opponent is chased at sixteen velocity steps ahead of its position,
					// not where it stands.
					i2=pPossession[0]+(pPossession[3]<<4);
					tm=pPossession[1]+(pPossession[4]<<4);
				}
				else
				{
					i2=pPossession[0];
					tm=pPossession[1];
				}
				pl[20]=pPossession[25];

				Player_RunTo(pl, i2, tm, t[0]);
			}
		}
		else if ((iState==39) || (iState==40))
		{
			i2=pl[34];
			// The speed is doubled only for this run-to so the distance timer in pl[35] matches.
			// Both are restored after, and a zero low byte in pl[34] would divide by zero.
			pl[34]=((pl[34]&255)<<1);
			pl[35]=32768/pl[34];
			Player_RunTo(pl, iTargetx, iTargety, pl[12]);
			pl[34]=i2;
			pl[35]=32768/(i2&255);
		}
		else if ((iState==20) || (iState==45))
		{
			if (theBall[11]==0)
			{
				i2=theBall[0]+(theBall[3]<<2);
				tm=theBall[1]+(theBall[4]<<2);
			}
			else
			{
				i2=theBall[0];
				tm=theBall[1];
			}
			Player_RunTo(pl, i2, tm, t[0]);
			pl[6]=100;
			pl[20]=40000;
			pl[21]=8;
		}
		else if (iState==21)
		{
			int[] pPossession;
			pPossession = playerMain[(t[0])^1];

			//Get current position of the opposing player.
			if ((moveBitArray&pPossession[7])!=0)
			{
				i2=pPossession[0]+(pPossession[3]<<4);
				tm=pPossession[1]+(pPossession[4]<<4);
			}
			else
			{
				i2=pPossession[0];
				tm=pPossession[1];
			}

			Player_RunTo(pl, i2, tm, t[0]);
			pl[6]=100;
			pl[20]=40000;
			pl[21]=8;
		}
		else if (iState==33)
		{
			moveBitArray|=pl[7];
			i2=(pl[25]<<3);
			pl[3]=(((sintab[i2]*(pl[34]&255))*3)/2)>>8;
			pl[4]=(((sintab[(i2+64)&255]*(pl[34]&255))*3)/2)>>8;
			pl[6]=13;
			if (nWeatherConditions==1)
			{
				pl[3]=((pl[3]*3)/2);
				pl[4]=((pl[4]*3)/2);
			}
		}
		else if (iState==15)//Ball is put at the player's position
		{
			theBall[11]=1;

			theBall[0]=pl[0];
			theBall[1]=pl[1];
			theBall[2]=204800;
			pl[14]=1;
		}
		else if (iState==44)
		{
			i2=pl[34];
			// The same temporary override as states 39/40, here at 1.5 times speed.
			pl[34]=(((pl[34]&255)*3)>>1);
			pl[35]=((pl[35]=32768/pl[34]));
			Player_RunTo(pl, iTargetx, iTargety, pl[12]);
			pl[34]=i2;
			pl[35]=32768/(i2&255);
		}
		else if (iState==5)
		{
			// For player number 0, keeps the target y inside 0..159<<16. A target above the top is
			// replaced by 100, a tiny fixed-point value.
			if ((pl[12]==0) && ((iTargety<0) || (iTargety>=(160<<16))))
			{
				if (iTargety<0)
				{
					Player_RunTo(pl, iTargetx, 100, tm);
				}
				else
				{
					Player_RunTo(pl, iTargetx, (159<<16), tm);
				}
			}
		}

	}

	private static void Player_SetPosition(int[] pl, int n, int iY)
	{
		pl[0]=n;
		pl[1]=iY;
	}

	private static void Player_RunTo(int[] pl, int n, int iY, int nPlayerNum)
	{
		int z, i2;

		if (pl[32]>4)//Players with a player state above 4 don't move
		{
			return;
		}

		// Positions are 16.16 fixed point. Shifting to whole units before squaring keeps the sum
		// from overflowing.
		i2=((n-pl[0])>>16);
		z=((iY-pl[1])>>16);

		z=sqrtRout((i2*i2)+(z*z));
		i2=atanRout(((n-pl[0])>>16), ((iY-pl[1])>>16));

		// pl[6] becomes a countdown that scales with distance through pl[35], which is 32768
		// divided by the speed.
		pl[6]=(z*pl[35])>>8;

		pl[3]=(sintab[i2]*(pl[34]&255))>>7;
		pl[4]=(sintab[(i2+64)&255]*(pl[34]&255))>>7;

		pl[8]=(getRandom()&3)<<2;

		// Same octant rounding as elsewhere, giving a facing of 0..28 in steps of 4.
		pl[25]=((((i2+16)&224)>>3));

		moveBitArray|=pl[7];
	}

	private static void Player_LockOnBall(int[] pl, int iTargetx, int iTargety, int teamIndex)
	{
		int z, i2, dist;

		i2=((iTargetx-pl[0])>>16);
		z=((iTargety-pl[1])>>16);

		dist=sqrtRout((i2*i2)+(z*z));
		i2=atanRout(((iTargetx-pl[0])>>16), ((iTargety-pl[1])>>16));

		// The masks put both values in the same 0..28 facing scale before the difference is taken.
		z=(((i2+16)&224)>>3)-pl[25];//Get difference between the direction the player's facing and direction of the ball.

		z=z&31;
		if ((z>=-8) && (z<=8))
		{
			pl[6]=(dist*pl[35])>>8;

			pl[3]=(sintab[i2]*(pl[34]&255))>>7;
			pl[4]=(sintab[(i2+64)&255]*(pl[34]&255))>>7;

			pl[25]=((((i2+16)&224)>>3));
		}
	}

	private static void Player_Kick(int[] pl, int nDir, int power, boolean bQmark)
	{
		theBall[3]=(sintab[nDir]*power)>>7;
		theBall[4]=(sintab[(nDir+64)&255]*power)>>7;

		theBall[5]=0;//No vertical speed

		gameCollectTimer=5;
		gameCollectID=pl[7];

		pl[14]=0;//Player no longer has possession of ball

		canChangePlayer = true;

		theBall[11]=0;
		ResetPassingTargets();
	}

	private static boolean Player_Shoot(int[] pl, int n, int nSide, boolean bQuick)
	{
		int distdiffy, distdiffx;
		int tmpdir, dist, power;
		// shotPower is copied before it is reset to 7, so the rest of the shot uses the charged
		// value.
		int shp = shotPower;

		shotPower = 7;
		shootingTriggered = false;

		// Either of these two game state bits means a penalty kick.
		boolean bPenalty=((m_gameState&(262144+524288))!=0)?true:false;
		boolean bShootHard;
		if ((bPenalty==false) && (bQuick==false) && ((n!=1) || ((getRandom()&63)<20)))
		{
			if (shp>35) bShootHard = true; else bShootHard = false;
		}
		else
		{
			bShootHard = false;
		}

		boolean bLaunch = false;

		if (bPenalty==true)
		{
			int pDir=0;
			if (matchInPenalties==false) pDir=128*(1-pl[18]);

			// Aims from 1 to 54 are widened by half, so an aim of 40 becomes 60.
			if ((PenaltyXAim>0)&&(PenaltyXAim<55)) PenaltyXAim=((PenaltyXAim*3)>>1);

			if ((theBall[1]>>16)<80)
			{
				tmpdir=(pDir-PenaltyXAim)&255;
			}
			else
			{
				tmpdir=(pDir+PenaltyXAim)&255;
			}
			dist=0;
		}
		else
		{
			distdiffx=48-(pl[0]>>16);
			if (distdiffx>0)
			{
				distdiffx+=nSide;
			}
			else
			{
				distdiffx-=nSide;
			}

			if (pl[18]==0)//Gets target y coord based on side of pitch player is on
			{
				distdiffy=0-(pl[1]>>16);
			}
			else
			{
				distdiffy=160-(pl[1]>>16);
			}

			dist=sqrtRout((distdiffy*distdiffy)+(distdiffx*distdiffx));

			if ((distdiffy>=-100) && (distdiffy<=100))
				bLaunch = false;
			else
				bLaunch = true;//Too far away from goal

			tmpdir=atanRout(distdiffx, distdiffy);

			// The gap between the goal direction and the facing is folded into 0..128. Over 64
			// means more than a quarter turn away.
			power = tmpdir-(pl[25]<<3);
			if (power<0) power = -power;
			if (power>128) power = 256-power;
			if (((bQuick==false) && (power>64)) || (bLaunch==true))
			{
				tmpdir=(pl[25]<<3);//Shoot in the direction the player is facing
			}
		}

		if (bLaunch==true)
		{
			shp=0;//Mis-hit when too far from goal.
		}
		else
		{
			SmallMenuSystem.gdMatchStats[2+n]++;//Increment shot count
		}

		if (bPenalty==true)
		{
			// Power is the kick strength byte times shp*2/70, plus 1. With shp at 35 the power
			// equals the strength byte.
			Player_Kick(pl, tmpdir, ((((pl[34]>>16)&255)*((shp<<16)/70))>>15)+1, true);
		}
		else
		{
			if (bLaunch==true)
			{
				// A shot from too far out goes at half strength.
				Player_Kick(pl, tmpdir, (((pl[34]>>16)&255)>>1), true);
			}
			else
			{
				Player_Kick(pl, tmpdir, (((pl[34]>>16)&255)), true);
			}
		}

		// A ball near the ground always gets some lift.
		if (theBall[2]<(2<<16)) theBall[5]=69632;

		if (bQuick==true)
		{
			theBall[2]=7<<16;

			theBall[0]=pl[0];
			theBall[1]=pl[1];
		}

		if (bPenalty!=true)
		{
			if ((bShootHard==true) || (bLaunch==true))
			{
				power=((((dist<<14)/((dist<<6)>>4))+768)*12288)>>9;
				if (bLaunch==true) power = ((power*3)>>1);
				theBall[5]=power+(power>>4);
			}
		}
		else
		{
			if (PenaltyYAim!=0)
			{
				theBall[5]=((((PenaltyYAim*54016)/30)+(40*1024))+(shp<<8));
			}
			else
			{
				theBall[5]=shp<<8;
			}

			if (((getRandom()&255)>180) && (shp>52))//chip it
			{
				theBall[5]+=((8192+shp)<<3);
			}
		}

		theBall[12]=0;//No lob pass

		return(true);
	}

	private static boolean Player_Pass_Through_Ball(int[] pl, int n, int[] t)
	{
		int plx=pl[0];
		int ply=pl[1];
		int pax=t[0];
		int pay=t[1];

		//Lead distance depends on how far the ball is from the middle of the pitch
		int lead=sqrtRout(6400-(((theBall[1]>>16)-80)*((theBall[1]>>16)-80)))>>2;

		int goalY=(pl[18]==0)?0:160;
		int goalDir=atanRout(48-(t[0]>>16), goalY-(t[1]>>16));
		int leadX=lead*sintab[goalDir];
		int leadY=lead*sintab[(goalDir+64)&0xff];

		int nDirection=atanRout((leadX+pax-plx)>>16, (leadY+pay-ply)>>16);
		int dirX=sintab[nDirection&0xff];
		int dirY=sintab[(nDirection+64)&0xff];
		int cx=(((pax-plx)+leadX)>>16)*dirX+(((pay-ply)+leadY)>>16)*dirY;

		// The receiver runs along the pass direction to just past the ball's projected point.
		Player_SetState(t, theTeams[n], (dirX*((cx>>16)+2))+plx, (dirY*((cx>>16)+2))+ply, 44);

		int friction=t[6];
		// A floor of 5 keeps the divide below from being by zero or a tiny value.
		if (friction<5)
		{
			friction=5;
		}

		t[21]=50;

		int ljaa=((((cx/(friction<<16))*8)+15)&0xff)+(((((cx>>1)*(cx>>17))*3)>>1)>>16);

		int tke=(((pl[34]>>16)&0xff)*7)>>2;
		if (ljaa>tke)
		{
			ljaa=tke;//Limit to the player's kick strength
		}

		// The floor is applied after the strength cap, so a weak kicker still kicks at 150.
		if (ljaa<150)
		{
			ljaa=150;
		}

		// 5/4 scaling: the minimum 150 gives a power of 187.
		Player_Kick(pl, nDirection, ((ljaa*5))/4, false);//Dir, power, isPenalty

		theBall[12]=1;//Lob pass

		return(true);
	}

	private static void Player_Pass(int[] pl, int n, int power, int nTarget)
	{
		int tke, cx, thx, thy, pax, pay, lob=0;

		// A negative power asks for a low pass, whose power is worked out below from the distance.
		boolean bLow = (power<0)?true:false;

		if (bLow==false)
		{
			power = ((power*3)/2);
		}

		thx=theBall[0];
		thy=theBall[1];

		int shp=shotPower;
		passPower=7;
		throughballavailable=false;
		passingSettingPower=false;
		passingTriggered=false;
		if (nPossesion==1) selectHumanDefenceTimer=-1;

		int[] t = thePlayers[n][nTarget];

		if (bLow==true)
		{
			tke=0;
		}
		else
		{
			// For a normal pass the receiver's side value, times 2, shifts the aim point in y, by
			// 2 units for side 1.
			tke=(t[18]*2)<<16;
		}

		pax=t[0];
		pay=t[1]+tke;

		tke=((pax-thx)>>16);

		cx=((pay-thy)>>16);

		int nDirection = atanRout(tke, cx);

		pax=(tke*tke)+(cx*cx);

		// A normal pass closer than 20 units (400 squared) gets no lift, and lob stays 0.
		if ((pax>400) || (bLow==true))
		{
			thx = sqrtRout(pax);
			if (bLow==true)
			{
				// The low pass power is the distance times 4, held to 4..100. A distance of 10
				// gives 40.
				power=((thx<<6)/16);
				if (power<4) power=4;
				if (power>100) power=100;
			}

			thx=(thx<<14)/power;

			if (bLow==true)
			{
				// The constant plus the doubled power flatten the arc of a low pass.
				thx+=768;
				power=power<<1;
			}

			lob=(thx*12288);
			lob=(lob>>9);
		}

		Player_Kick(pl, nDirection, power, false);//Dir, power, isPenalty

		theBall[5]=lob;

		// The target moves to the receiving state only after the kick, so its timers are not reset
		// by the kick.
		Player_SetState(t, theTeams[n], 0, 0, 9);

		if (bLow==true)
		{
			// These assignments come after the state change, so they override the timers state 9
			// set.
			t[21]=72;
			t[22]=72;
		}

		theBall[12]=1;//Lob pass

		return;
	}

} // End class
