import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Game extends FullCanvas implements Runnable
{
	public static int			m_joystick;
	public static SmallMenuSystem	m_menuSystem;					//An instance of the game's menu system.
	public static DDLSound			m_soundInst;

	//! Main / Match.
	private static int			m_gameTimer;
	private static int			m_gameState;				//Match state.
	private static int			m_gameNextState;			//Match state to go to from display state.
	private static int			m_gameNextTState;			//Team state to go to from display state.
	private static int			m_RedCardedTimer;			//Data used for red card play flow.
	
	private static boolean		matchInPenalties;
	private static int			m_goalieActionInPenalties = -1;

	private static int			PenaltyXAim;				//Desired Penalty Location X.
	private static int			PenaltyYAim;				//Desired Penalty Location Y.

	private static int[]		theBall;

	//! Number of the player who last took the ball.
	private static byte			m_goalieTouchedBall;

	//! Player in control for each team.
	private static int[][]		playerMain;

	public static int[][]		theTeams;					//Team data.
	public static int[][][]		thePlayers;					//Player data.
	
	private static int			nPossesion;	
	private static boolean		canChangePlayer;
	private static int			gameCollectTimer;
	private static int			gameCollectID;

	private static int			selectHumanDefenceTimer;
	private static int			markerPlr;

	private static int			sentOffPlayer;
	private static int			sentOffTeam;

	private static int			nLastTouchPlayer;
	private static int			nLastTouchPlayerNum;

	private static boolean		refereeOn;
	private static int			setPeiceTarget;
	private static int			setPeiceTimer;

	private static int[]		sintab;

	private static int			cyclePlayerSelectIndex;
	private static int			cyclePlayerSelectMaxIndex;
	private static int[]		cyclePlayerSelectArray		= { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	private static int[]		cyclePlayerSelectIDs		= { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	
	private static void Ball_OutOfPlay(int p_outcome)
	{
		theBall[3] = theBall[4] = theBall[5] = 0;

		if (!matchInPenalties)
		{
			// Outside penalties the ball returns to its saved position in slots 6 to 8 before a
			// restart is placed; in penalties the saved spot is left alone.
			System.arraycopy(theBall, 6, theBall, 0, 3);
		}
		int team = nPossesion;

		if (p_outcome == 1)
		{
			if (matchInPenalties)
			{
				m_goalieActionInPenalties = -1;
				m_gameTimer = 18;
				m_gameState = 2048;
			}
			else 
			{
				nPossesion ^= 1;
				Team_SetState(theTeams[0], 7, false);
				Team_SetState(theTeams[1], 7, false);
				m_gameState = 16384;
				// Throw-in restarts from slot 8 as saved before the copy; a stored height above
				// 3.0 is clipped to 3.0 (196608 = 3 << 16).
				if (theBall[8] > 196608)
				{
					theBall[2] = 196608;
				}
			}
		}
		else 
		{
			//Over a goal line: corner if the side at that end had the ball, else goal kick.
			int side = (p_outcome == 2 ? 1 : 0) ^ theTeams[0][6];
			nPossesion = side;

			// Ball x is fixed point with 16 fraction bits; offset is pixels from the 48-pixel
			// middle, so negative means the left half and picks the left corner spot.
			int offset = (theBall[0] >> 16) - 48;
			int realpos;
			int hold;
			int aimx;
			int areamax;

			if (side == team)
			{
				m_soundInst.playSound(0, false);
				nPossesion = side ^ 1;
				if (offset < 0)
				{
					realpos = 0;
				}
				else 
				{
					realpos = 95;
				}
				hold = 159;
				aimx = 12;
				areamax = 28;
			}
			else 
			{
				aimx = 12;
				areamax = 16;
				realpos = 48;
				hold = 153;
			}
			if (p_outcome == 2)
			{
				// The spot values are for one goal line; the other end mirrors them, e.g. corner y
				// 159 becomes 1 and aim 28 becomes 4.
				hold = 160 - hold;
				areamax = 32 - areamax;
			}
			if (matchInPenalties)
			{
				m_goalieActionInPenalties = -1;
				m_gameTimer = 18;
				m_gameState = 2048;
			}
			else 
			{
				theBall[0] = realpos << 16;
				theBall[1] = hold << 16;
				theBall[2] = 0;
				theBall[9] = aimx;
				theBall[10] = areamax;

				if (side == team)
				{
					// Corner count goes to the team taking the corner, which is the side that did
					// not last hold the ball.
					SmallMenuSystem.gdMatchStats[6 + (side ^ 1)]++;
					Team_SetState(theTeams[0], 9, false);
					Team_SetState(theTeams[1], 9, false);
					m_gameState = 65536;
				}
				else 
				{
					Team_SetState(theTeams[0], 8, false);
					Team_SetState(theTeams[1], 8, false);
					m_gameState = 32768;
				}
			}
		}
	}
	
	private static void buildWall(int p_team) 
	{
		int postL;
		int postR;
		int dy;
		// 3145728 is 48 << 16, the middle of the field, so the near post is chosen from the ball's
		// half.
		if (theBall[0] < 3145728)
		{
			postL = 42;
			postR = 54;
		}
		else 
		{
			postL = 54;
			postR = 42;
		}
		if (theTeams[p_team][6] == 0)
		{
			dy = 160 - (theBall[1] >> 16);
		}
		else 
		{
			dy = theBall[1] >> 16;
		}
		int dxL = postL - (theBall[0] >> 16);
		int dxR = postR - (theBall[0] >> 16);
		int distL = dxL * dxL + dy * dy;
		int distR = dxR * dxR + dy * dy;

		// A wall is only built when the kick is more than 10 pixels up the field and both posts
		// are within 64 pixels (4096 = 64 squared); otherwise the players keep their places.
		if ((dy > 10) && (distL < 4096) && (distR < 4096))
		{
			distL = sqrtRout(distL);
			distR = sqrtRout(distR);

			if (distL > 0 && distR > 0)
			{
				if (theTeams[p_team][6] == 1)
				{
					dy = -dy;
				}

				// Unit vectors toward each post scaled to 10; their difference gives the line the
				// wall stands across.
				int dx3 = dxL * 10 / distL;
				int dy3 = dy * 10 / distL;
				int dx4 = dxR * 10 / distR;
				int dy4 = dy * 10 / distR;
				int dx2 = dx4 - dx3;
				int dy2 = dy4 - dy3;
				int len = sqrtRout(dx2 * dx2 + dy2 * dy2);
				if (len > 0)
				{
					//Line up 4 players 3 pixels apart, starting 10 pixels from the ball.
					int stepx = (dx2 * 3 << 16) / len;
					int stepy = (dy2 * 3 << 16) / len;
					int wallx = (dx3 << 16) + theBall[0];
					int wally = (dy3 << 16) + theBall[1];
					for (int n = 0; n < 4; ++n)
					{
						// Players 7 to 10 of the team form the wall.
						Player_SetState(thePlayers[p_team][(n + 7)], theTeams[p_team], wallx, wally, 35);
						wallx += stepx;
						wally += stepy;
					}
				}
			}
		}
	}

	private static void gameAdjustExclusionZone(int[] aitab, int dir)
	{
		int destx = aitab[0];
		int desty = aitab[1];
		int rot;
		int dy;
		int dx;
		int rotstep = 64;

		if (dir == 1)
		{
			if ((theBall[1] >> 16) < 80)
			{
				// 1966080 and 8519680 are 30 and 130 pixels, keeping the destination out of the
				// near end for a goal kick.
				if (desty < 1966080)
				{
					desty = 1966080;
				}
			}
			else 
			{
				if (desty > 8519680)
				{
					desty = 8519680;
				}
			}
		}
		else 
		{
			//Pick the rotation direction from the ball's quarter of the field.
			if (((theBall[0] >> 16)) > 48)
			{
				rotstep = -rotstep;
			}

			if (((theBall[1] >> 16)) > 80)
			{
				rotstep = -rotstep;
			}
		}

		dx = (destx -  theBall[0]) >> 16;
		dy = (desty - theBall[1]) >> 16;

		// Only destinations within 24 pixels of the ball (576 = 24 squared) are pushed out onto a
		// 24-pixel ring.
		if (((dx * dx) + (dy * dy)) < 576)
		{
			rot = atanRout(dx, dy);
			// Walks the ring in 64-step quarter turns until a point lands inside the field; if
			// none of the four is inside this loop never ends.
			for (;;)
			{
				destx = theBall[0] + (sintab[rot] * 24);
				desty = theBall[1] + (sintab[(rot + 64) & 255] * 24);

				//Check the dest is inside the field.
				if ((destx > 262144) && (destx < 6291456) && (desty > 524288) && (desty < 10485760))
				{
					break;
				}
				if ((rot += rotstep) >= 256)
				{
					rot -= 256;
				}
				if (rot < 0)
				{
					rot += 256;
				}
			}
		}
		aitab[0] = destx;
		aitab[1] = desty;
	}
	
	private static void gameSetFouled(int p_team, int[] p_fouler, int[] p_fouled)
	{
		int dx;
		int  dy;

		ResetPassingTargets();

		SmallMenuSystem.gdMatchStats[8 + (p_team ^ 1)]++;
		gameSetNoPossesion();
		nPossesion = p_team;

		dx = (theBall[0] >> 16) - 48;
		dy = theBall[1] >> 16;

		if (theTeams[p_team][6] == 1)
		{
			dy = 160 - dy;
		}
		

		if (SmallMenuSystem.gdLanguage == 0)
		{
			m_soundInst.playSound(0, false);
		}
		else 
		{
			m_soundInst.playSound(0, false);
		}

		theBall[2] = 0;
		theBall[3] = theBall[4] = theBall[5] = 0;

		int newgst;
		int gstn;
		// dy is distance from the fouled team's attacking goal line, so the box test is within 25
		// pixels of that line and 24 either side of centre.
		if ((dy <= 25) && (dx >= -24) && (dx <= 24))
		{
			//Foul in the box: penalty kick.
			m_gameTimer = 18;
			theBall[0] = 46 << 16;

			if (theTeams[p_team][6] == 0)
			{
				theBall[1] = 17 << 16;
			}
			else 
			{
				theBall[1] = 145 << 16;
			}
			theBall[6] = theBall[0];
			theBall[7] = theBall[1];
			PenaltyXAim = PenaltyYAim = 0;
			theBall[2] = 0;
			newgst = 1024;
			gstn = 12;
		}
		else 
		{
			newgst = 131072;
			gstn = 11;
		}

		int rnd = Game.getRandom() & (int)255;
		int  m = p_fouler[12];
		
		// About 200 in 256 fouls get a card, but players numbered 9 and up are only carded on
		// their first offence.
		if ((rnd < 200) && ((m < 9) || (p_fouler[32] == 0)))
		{
			m_gameTimer = 36;
			m_RedCardedTimer = 0;
			theBall[6] = theBall[0];
			theBall[7] = theBall[1];
			nLastTouchPlayer = p_fouler[33];
			p_fouler[32]++;

			// Card count 1 is a yellow and 2 a second yellow; a third is pushed to 4 so both 2 and
			// 4 send the player off, and 4 also marks a sent-off player elsewhere.
			if (p_fouler[32] == 3)
			{
				p_fouler[32] = 4;
			}
			// The free kick or penalty state is stored so play resumes there once the card display
			// finishes.
			m_gameNextState = newgst;
			m_gameNextTState = gstn;

			if ((p_fouler[32] == 4) || (p_fouler[32] == 2))
			{
				newgst = 512;
				gstn = 13;
				sentOffPlayer = p_fouler[12];
				sentOffTeam = p_team ^ 1;
			}
			else 
			{
				gstn = 4;
				newgst = 256;
			}
		}
		m_gameState = newgst;
		// Aim cell grid: x pixels 0 to 96 scaled to 0 to 24, y 0 to 160 scaled to 0 to 32; e.g. x
		// 48 gives 96 then 12.
		theBall[9] = ((theBall[0] >> 16) * 192) / 96;
		theBall[9] >>= 3;

		theBall[10] = ((theBall[1] >> 16) << 8) / 160;
		theBall[10] >>= 3;

		Team_SetState(theTeams[0], gstn, false);
		Team_SetState(theTeams[1], gstn, false);
	}
	
	public static void BounceBall(int[] p_bouncer)
	{
		//Ball direction and speed.
		int x = theBall[3] >> 8;
		int y = theBall[4] >> 8;
		int la = atanRout(x, y);
		int a1 = sintab[la & 255];
		int  o = sintab[(la + 64) & 255];
		// Speed magnitude is taken from the top bits of the velocity so the squares cannot
		// overflow.
		int  c = sqrtRout(((x >> 8) * (x >> 8)) + ((y >> 8) * (y >> 8)));

		//Work out bounce direction.
		int dx = p_bouncer[0] - theBall[0] >> 8;
		int dy = p_bouncer[1] - theBall[1] >> 8;
		int le = atanRout(dx, dy);
		int p = sintab[le];
		int r = sintab[le + 64 & 255];

		//Calculate bounced motion from the bounce direction.
		int vec = a1;
		int vecy = o;
		int t = p >> 4;
		int wv = vec >> 4;
		vec = t * wv >> 8;
		wv = r >> 4;
		t = vecy >> 4;
		vecy = wv * t >> 8;
		vec += vecy;
		// Reflects the incoming direction about the line from the ball to the bouncer, then scales
		// by the old speed; a bounce also adds upward speed.
		vec >>= 7;

		t = p >> 8;
		vec *= t;
		vec -= a1;

		r >>= 8;
		vecy = r * dy;
		vecy -= o;
		theBall[3] = vec * c;
		theBall[4] = vecy * c;
		theBall[5] += 0x10000;	
	}
	
	private static boolean gameSetPossesion(int[] p_abc, int p_teamID)
	{
		int nAttack;
		int  t;
		int nBounceStyle;

		// Sent-off players never take the ball; returning true tells the caller the touch did
		// nothing.
		if(p_abc[32] == 4)
		{
			return true;
		}
		if(p_abc[12] == 0)
		{
			// The goalie's juggle flag lets one touch pass without a catch, then clears so the
			// next touch can catch.
			if(theBall[14] == 1)
			{
				theBall[14] = 0;
				return true;
			}
			int ballX = theBall[3] >> 8;
			int ballY = theBall[4] >> 8;
			int ballSpeed = ballX * ballX + ballY * ballY;
			int chanceToJuggle = (getRandom() >> 8) & 255;
			if(chanceToJuggle <= 16)
			{
					theBall[14] = 1;
					return true;
			}
			// A fast shot (speed squared over 200000) is parried about 210 in 256 times instead of
			// held.
			if(((getRandom() & (int)255)<210)&& (ballSpeed > 200000))
			{
				nPossesion = p_teamID;
				m_goalieTouchedBall = 0;
				nBounceStyle = getRandom() & 3;
				theBall[14] = 1;
				switch(nBounceStyle)
				{
					case 0:
					case 1:
						BounceBall(p_abc);
					break;
					case 2:
						theBall[3] *= -1;
						theBall[4] *= -1;	
					break;
					case 3:
						theBall[14] = 0;
					break;
				}
				theBall[5] += 4096;
				if(theBall[14] == 1)
				{
					return true;
				}
			}
		}	
		else
		{
			theBall[14] = 0;
			if((p_abc[22] > 0)&& (p_abc[10] != 9))
			{
				return true;
			}
		}
		if(p_teamID == 1)
		{
			t = thePlayers[0][0][1] - p_abc[1];
			t>>=8;
			t*= t;
			t>>= 16;
			if(t < 20)
			{
				p_abc[2] = 128;
			}
		}
		
		// Outfield player meeting a ball above 1.5 in height while flagged to attack volleys it at
		// once.
		if((p_abc[12] != 0) && (p_abc[2] != 0) && (theBall[2] > 98304))
		{
			nAttack = 1;
		}
		else
		{
			nAttack = 0;
		}
				
		theBall[14] = 0;
		nLastTouchPlayer = p_abc[33];
		nLastTouchPlayerNum = p_abc[12];
		m_goalieTouchedBall = (byte)nLastTouchPlayerNum;
		gameCollectID = -1;
		nPossesion = p_teamID;
		theBall[11] = 1;
		theBall[12] = 0;
		theBall[3] = theBall[4] = theBall[5] = 0;
		p_abc[14] = 1;
		playerMain[p_teamID] = p_abc;
		ResetPassingTargets();
		if((p_teamID == 0) && (nAttack == 0))
		{
			canChangePlayer = false;
		}
		if(nAttack != 0)
		{
			Player_Shoot(p_abc, p_teamID, 4, true);
			Player_SetState(p_abc, theTeams[p_teamID], 0, 0, 4);
			return true;
		}
		else
		{
			theBall[2] = 0;
		}
		if(p_abc[12] == 0)
		{
			// During penalties or the states in mask 0x100800 the keeper just holds the ball 3
			// pixels in front; otherwise a goal kick restart is set up.
			if((m_gameState & 0x100800) != 0)
			{
				theBall[0] = p_abc[0];
				theBall[1] = p_abc[1] - 196608;
				if((p_abc[10] >= 39)&& (p_abc[10]<= 42))
				{
					if(SmallMenuSystem.gdLanguage == 0)
					{
					}
				}
			}
			else
			{
				
				nAttack = 16;
				if(theTeams[p_teamID][6] == 1)
				{
					nAttack = 32 - nAttack;
				}
				theBall[9] = 12;
				theBall[10] = nAttack;
				nAttack = ((p_abc[10] < 39) || (p_abc[10] > 42)) ? 1 : 0;
				Team_SetState(theTeams[0], 10, nAttack != 0);
				Team_SetState(theTeams[1], 10, nAttack != 0);
				m_gameState = 8192;
				if(nAttack == 0)
				{
					if(SmallMenuSystem.gdLanguage == 0)
					{
					}
				}
			}
		}
		else
		{
			if(p_abc[16] != 1)
			{
				Player_SetState(p_abc, theTeams[p_teamID], 0, 0, 10);
			}
		}
		return false;
	}
	
	private static void gameSetNoPossesion()
	{
		int teamID;

		// Only acts when someone holds the ball, so calling it twice is harmless; the last holder
		// is barred from recollecting for 5 ticks.
		if (theBall[11] == 1)
		{
			teamID = nPossesion;
			canChangePlayer = true;
			theBall[3] = theBall[4] = theBall[5] = 0;
			theBall[11] = 0;
			playerMain[teamID][14] = 0;
			gameCollectTimer = 5;
			gameCollectID = playerMain[teamID][7];
		}
	}
	
	/**
	 * Cache entries are 4 bytes (w, h, source x, y) or 6 with a hotspot offset when not referenced
	 * from the corner; bytes are read unsigned.
	 */
	static public void DrawSprite2(Graphics p_dc, Image p_frame, byte[] p_spCache, int p_num, int p_x, int p_y, boolean p_reference)
	{
		int offset;
		offset = p_num * 4;
		if(!p_reference)
		{
			offset = p_num * 6;
			p_x -= (int)((p_spCache[offset + 4]) &255);
			p_y -= (int)((p_spCache[offset + 5]) & 255);
		}
		p_dc.setClip(p_x, p_y, (int)((p_spCache[offset + 0]) & 255), (int)((p_spCache[offset + 1]) & 255));
		p_dc.drawImage(p_frame, p_x - (int)((p_spCache[offset + 2]) & 255), p_y - (int)((p_spCache[offset + 3]) & 255), 20);
	}
	
	private static void DrawSprite3(Graphics p_dc, Image p_frame, short[] p_spCache, int p_num, int p_x, int p_y, boolean p_reference)
	{
		int offset;
		offset = p_num * 4;
		if(!p_reference)
		{
			offset = p_num * 6;
			p_x -= p_spCache[offset + 4];
			p_y -= p_spCache[offset + 5];
		}
		p_dc.setClip(p_x, p_y, p_spCache[offset + 0], p_spCache[offset + 1]);
		p_dc.drawImage(p_frame, p_x - p_spCache[offset + 2], p_y - p_spCache[offset + 3], 20);
	}
	
	static	private void HumanSelectPlayer()
	{
		int i;
		int count;
		int bx;
		int by;
		int dist;
		int[] p;

		// Slot 0 is a sentinel that the sort never moves; real candidates start at 1.
		cyclePlayerSelectArray[0] = 500;
		cyclePlayerSelectIndex = 1;
		selectHumanDefenceTimer = 27;
		count = 1;

		bx = theBall[0] >> 16;
		by = (theBall[1] >> 16) - (15 * thePlayers[0][0][24]);

		for(i = 1; i < 11; ++i)
		{
			p = thePlayers[0][i];
			if((p[32] != 4) && (p[22] == 0))
			{
				dist = ((p[0] >> 16) - bx) * ((p[0] >> 16) - bx);
				dist += ((p[1] >> 16) - by) * ((p[1] >> 16) - by);

				// Only team-mates within 40 pixels are listed, and at most 3 after sorting are
				// cycled.
				if(dist < 1600)
				{
					cyclePlayerSelectIDs[count] = i;
					cyclePlayerSelectArray[count] = dist;
					++count;
				}
			}
		}

		cyclePlayerSelectMaxIndex = count;
		if(count <= 1)
		{
			return;
		}
		InsertionSort(count, cyclePlayerSelectArray, cyclePlayerSelectIDs);

		if(cyclePlayerSelectMaxIndex > 4)
		{
			cyclePlayerSelectMaxIndex = 4;
		}
		return;
	}

	static public void InsertionSort(int p_num, int[] p_arrayA, int[] p_arrayB)
	{
		int i;
		int j;
		int val;
		int id;

		// Sorts entries 1 to p_num-1 by p_arrayA, moving p_arrayB along; entry 0 is left out.
		for(i = 2; i < p_num; ++i)
		{
			val = p_arrayA[i];
			id = p_arrayB[i];
			for(j = i - 1; (j > 0)&& (p_arrayA[j] > val); --j)
			{
				p_arrayA[j+1] = p_arrayA[j];
				p_arrayB[j+1] = p_arrayB[j];
			}
			p_arrayA[j + 1] = val;
			p_arrayB[j + 1] = id;
		}
	}

	static private void CalcSetPeiceTarget(int teamID, int playerNum, int input)
	{
		int i;
		int setPeice = 0;
		int distance;
		int distanceBest = 0x7fffffff;
		int bestPlayer;
		int  dx;
		int  dy;
		int  mx;
		int  my;
		int  dist;
		int flk;
		int tx;
		int src;

		int  srcy;
		int  ty;
		++setPeiceTimer;

		// For 18 ticks there is no target; on tick 18 the nearest fit team-mate is chosen, after
		// which input moves it.
		if(setPeiceTimer < 18)
		{
			setPeiceTarget = -1;
			return;
		}

		if(setPeiceTimer == 18)
		{
			src = thePlayers[teamID][playerNum][0];
			srcy = thePlayers[teamID][playerNum][1];

			// The computer team often measures from the middle of the field instead of the taker.
			if((teamID == 1) && ((getRandom() & (int)255) > 64))
			{
				src = 3145728;
			}

			for(i = 1; i < 11; ++i)
			{
				if((i != playerNum) && (thePlayers[teamID][i][32] < 3))
				{
					dx = thePlayers[teamID][i][0] - src;
					dx >>= 16;
					dy = thePlayers[teamID][i][1] - srcy;
					dy >>= 16;
					distance = ((dx * dx) + (dy * dy));

					if(distance < distanceBest)
					{
						distanceBest = distance;
						setPeice = i;
					}
				}
			}
			setPeiceTarget = setPeice;
			return;
		}

		if(((input & 15) == 0)||(teamID == 1))
		{
			return;
		}

		setPeice = setPeiceTarget;

		tx = thePlayers[teamID][setPeice][0] >> 16;
		ty = thePlayers[teamID][setPeice][1] >> 16;
		distanceBest = 0x7fffffff;
		bestPlayer = -1;
		dx = 1;
		dy = 1;
		flk = 0;

		if(input == 1)
		{
			dx = -4;
		}
		if(input == 2)
		{
			dx = 4;
		}
		if(input == 4)
		{
			dy = 4;
			flk = 1;
		}
		if(input == 8)
		{
			dy = -4;
			flk = 1;
		}

		for(i = 1; i < 11; ++i)
		{
			if((i != playerNum) && (i != setPeice) && (thePlayers[teamID][i][32] < 3))
			{
				// Only players ahead in the pressed direction count; dx and dy are never zero so
				// the divides are safe.
				mx = ((thePlayers[teamID][i][0] >> 16) - tx) / dx;
				my = ((thePlayers[teamID][i][1] >> 16) - ty) / dy;
				dist = flk == 0 ? mx : my;

				if(dist > 0)
				{
					distance = (mx * mx) + (my * my);
					if(distance < distanceBest)
					{
						distanceBest = distance;
						bestPlayer = i;
					}
				}
			}
		}
		if(bestPlayer != -1)
		{
			setPeiceTarget = bestPlayer;
		}
		return;
	}
	
	static private int GetSetPeiceTaker(int[] p_abc, int p_teamID, int minGoal)
	{
		int taker;
		int otherTeamIndex;
		int playerID;
		int goals;

		taker = -1;
		if(refereeOn != true)
		{
			if(p_teamID == 0)
			{
				markerPlr = p_abc[12];
				CalcSetPeiceTarget(0, markerPlr, m_joystick);
				if((m_joystick & 0x10) != 0)
				{
					taker = setPeiceTarget;
				}
				m_joystick = 0;
			}
			else 
			{
				otherTeamIndex = 1;
				playerID = p_abc[12];
				CalcSetPeiceTarget(otherTeamIndex, playerID, 0);
				goals = (theTeams[0][5] + theTeams[1][5]);
				// The computer only takes the kick once total goals reach minGoal; otherwise -1
				// means wait.
				if(goals >= minGoal)
				{
					taker = setPeiceTarget;
				}
			}
		}
		return taker;
	}
	
	static private void SetChaseOrChallenge(int p_teamID, int p_target, int p_action)
	{
		int current;
		if(p_target != -1)
		{
			if(playerMain[p_teamID][12]!= p_target)
			{
				if(playerMain[p_teamID][22] == 0)
				{
					Player_SetState(playerMain[p_teamID], theTeams[p_teamID], 0, 0, 4);
				}
				playerMain[p_teamID] = thePlayers[p_teamID][p_target];
			}
			current = playerMain[p_teamID][10];
			// Players already in states 9, 12, 13, 20, 21 or 33 are not interrupted by a chase or
			// challenge.
			if(((current != 12) && (current != 13)) && ((current != 20) && (current != 21)))
			{
				if((current != 33) && (current != 9))
				{
					Player_SetState(playerMain[p_teamID], theTeams[p_teamID], 0, 0, p_action);
				}
			}
		}
	}
}
