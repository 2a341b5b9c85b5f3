import com.nokia.mid.ui.FullCanvas;

class Game extends FullCanvas implements Runnable
{
	static public int m_joystick;

	static public SmallMenuSystem	m_menuSystem;
	public static DDLSound m_soundInst;
	private static int				m_gameTimer;
	private static int				m_gameState;
	private static boolean			buttonThroughAvailable;
	private static boolean          matchInPenalties;
	private static int		        matchPenCount ;
	public static int penNumPlayers;
	
	private static boolean gameForceHumanPlayerSelect;
	private static int PenaltyXAim;
	private static int PenaltyYAim;
	
	private static byte[] penresults = new byte[10];
	private static int[] theBall;
	private static byte						m_goalieTouchedBall;
	private static int oldballx;
	private static int oldbally;
	private static int[][]					playerMain;
	public static int[][] theTeams;
	public static int[][][] thePlayers;
	private static byte[][]	formationX;
	private static byte[][]	formationY;
	private static byte[]	radials;
	private static int				nPossesion;
	private static boolean			canChangePlayer;
	private static byte[]   radialLineX;
	private static byte[]   radialLineY;
	private static int			recievePlayer;
	private static int			shortPassTarget;
	private static int			longPassTarget;
	private static int			crosstoPlayer;
	private static boolean			throughballavailable;
	private static boolean			shortPassTargetAheadOfPlayer;
	private static int				updatePlayer;
	private static int				moveBitArray;
	private static int				gameCollectTimer;
	private static int				gameCollectID;
	private static int				selectHumanDefenceTimer;
	private static int				controlWait;
	private static int				markerPlr;
	private static boolean			canShoot;
	private static boolean			canPass;
	private static int				radialConcern;
	private static int				gameBallInPlay;
	private static int				nLastTouchPlayer;
	private static int				nLastTouchPlayerNum;
	private static int				matchTimer;
	private static int 				matchTimerCount;
	public static int  				matchTimerMinute;
	private static int				matchPeriod;
	private static int				matchHalf;
	public static int				shotPower;
	public static int				passPower;
	private static boolean			shootingSettingPower;
	private static boolean			shootingTriggered;
	private static boolean			passingSettingPower;
	private static boolean			passingTriggered;
	private static boolean			refereeOn;
	private static int				setPeiceTarget;
	private static int				setPeiceTimer;
	private static boolean			ballfree;
	public static boolean 			BeenInPausePleaseResetTimerFlag;

	private static int []			sintab;
	private static int 				cyclePlayerSelectIndex;
	private static int 				cyclePlayerSelectMaxIndex;
	private static int				cyclePlayerSelectIDs[]={ 1,1,1,1,1,1,1,1,1,1,1,1 };


	private static void gameUpdate() 
	{
        // Previous ball position is saved before UpdateBall moves it.
        oldballx = theBall[0];
        oldbally = theBall[1];

        if (controlWait > 0) {
        	controlWait--;    
    	} 

        // Reset each frame; only the controlling player's case sets it again.
        markerPlr = -1;

        ballfree = (theBall[11] == 0);
    
        UpdateBall();

		// Outside normal play keep the match clock frozen
		if( (m_gameState != 4096 && m_gameState != 8192) || BeenInPausePleaseResetTimerFlag ) 
        {
			// Rebase the clock origin so that (now - matchTimerCount) / matchTimerMinute still
			// gives the current matchTimer. For example, with matchTimer 10 and matchTimerMinute
			// 1000 the origin becomes now - 10000, so the clock resumes from 10 instead of
			// counting the time spent outside play.
			matchTimerCount = (int)System.currentTimeMillis() - ( matchTimer * matchTimerMinute );	
			BeenInPausePleaseResetTimerFlag = false;
		}

        if (m_gameState >= 4096)
        {
            int arrayOfPlayers, formationOffset;
            int	cellx, celly;
            int cellIndex;

            int hackDefence;
            int badPlayer;
            int finalPappy;

            int boundsFlag = 0;


			// Let Human player release a throughball...
			if( (m_gameState & 0x34000) != 0 )
			{
	    		if( m_joystick == 0 || buttonThroughAvailable == false )
	        	{   
					if( m_menuSystem.gdMatchType == 0 ) 
					{
						Team_SetExclusionRunPos( thePlayers[0], theTeams[0], true ); 
						Team_SetExclusionRunPos( thePlayers[1], theTeams[1], true ); 
						buttonThroughAvailable = false;
					}
	            } else { 
	    		    Team_SetExclusionRunPos( thePlayers[0], theTeams[0], true ); 
					Team_SetExclusionRunPos( thePlayers[1], theTeams[1], true ); 
	    		    buttonThroughAvailable = false;
				}
			}


            if( (m_gameState & 0xc0000) != 0 )
            {
        		aimPenalty();
            }
            
        	// Post-decrement: the reset happens on the frame the timer is already at 0 or below,
        	// every 1000 frames.
        	if (gameCollectTimer-- <=0) 
        	{ 
        		gameCollectTimer = 1000; 
        		gameCollectID = -1;
			}

			//--- Calculate Ball Position [ cellx, celly, cellIndex ]
            if ((m_gameState & 0x1a000) != 0) 
        	{
				cellx = theBall[9];
				celly = theBall[10];
            } else {        
				// Converts the 16.16 ball position into grid cells. x is doubled, then divided by
				// 8, so x = 48 gives cell 12. y is scaled by 256/160, then divided by 8, so y = 80
				// gives cell 16. The clamps below keep cellx in 0..23 and celly in 0..31.
				cellx = ((theBall[0] >> 16) * 192 / 96) >> 3;
				celly = (((theBall[1] >> 16) << 8) / 160) >> 3;
			}

            // The clamps both keep the row lookups in range and record which edge was crossed. A y
            // overflow is checked last, so its flag wins over an x overflow.
            if (cellx < 0) { cellx = 0; boundsFlag = 1; }
            if (cellx > 23) { cellx = 23; boundsFlag = 1; }
            if (celly < 0) { celly = 0; boundsFlag = 2; }
            if (celly > 31) { celly = 31; boundsFlag = 3; }

            if( gameBallInPlay == 1 )
            {
           		if (boundsFlag != 0) 
				{ 
					Ball_OverTouchLine( boundsFlag ); 
				} 
            } 
			else if (boundsFlag == 0 && m_gameState == 4096) gameBallInPlay = 1;
            
            int radialMask = radialLineX[cellx] | radialLineY[celly]; 

            byte[] formationXRow = formationX[cellx];
            byte[] formationYRow = formationY[celly];
            // Packs the cell into one int, with celly in the high bits and cellx (at most 23) in
            // the low byte. player[9] caches this value, so a run target is recomputed only when
            // the ball changes cell.
            cellIndex = (celly << 8) + cellx; 
            
            //--- Calculate Player Run Targets...
            if ((m_gameState & 0x7a000) == 0 && !matchInPenalties) 
			{
				// Each formation row holds 4 bytes per player: 2 for each possession state, times
				// 2 teams. For example, updatePlayer 3 with nPossesion 1 gives offset 14 for team
				// 0 and 15 for team 1, after the increment in the loop.
				formationOffset = (updatePlayer << 2) + (nPossesion << 1);

				for (arrayOfPlayers = 0; arrayOfPlayers < 2; arrayOfPlayers++) {

					int[] player = thePlayers[arrayOfPlayers][updatePlayer];

					if ((player[16] == 0) && (player[9] != cellIndex)) 
					{
						player[9] = cellIndex;
						Player_SetState (player, theTeams[arrayOfPlayers],
							((int)(formationXRow[formationOffset]&0xff)) <<16,
							((int)(formationYRow[formationOffset]&0xff)) <<16, 
							5);
					} 

					formationOffset++;
				}

				// Only one outfield index is retargeted per frame, cycling 1..10. Index 0 is never
				// retargeted here.
				if (++updatePlayer > 10) updatePlayer = 1;
			}

            if ((m_gameState & 0x123800) != 0) 
			{
				updateCurrentGoalie();  
			}

		//--- Updated Players AI
			selectHumanDefenceTimer--;
            if (((nPossesion != 0) || canChangePlayer) && (m_gameState & 0xa000) == 0
            		&& ((m_joystick & 0x10) != 0 || gameForceHumanPlayerSelect)) 
            {     
				// Human reselection waits for the timer, unless a pass or loss of the ball forces
				// it.
				if( selectHumanDefenceTimer<0 || gameForceHumanPlayerSelect ) HumanSelectPlayer();
				
				if( m_gameState == 4096 )
				{
					SetChaseOrChallenge(0, cyclePlayerSelectIDs[cyclePlayerSelectIndex], 20 );
					cyclePlayerSelectIndex++;
					if( cyclePlayerSelectIndex>cyclePlayerSelectMaxIndex ) cyclePlayerSelectIndex = 1;
					// Clear the pass bit so the same press is not also read as a pass further down
					// this frame.
					m_joystick &= ~0x10;
				} 

				if(( playerMain[0][10] != 9 ) && ( nPossesion != 0 ) && ( canChangePlayer == false )) m_joystick &= ~0x10;					
				gameForceHumanPlayerSelect = false;
            }

        //--- Update Scheme States....        
			int aiDir = 0;
			int aiPlayer = -1; 
			int aiWeight = 1000;
			int nextState;
            for (arrayOfPlayers = 0; arrayOfPlayers < 2; arrayOfPlayers++)
			{
            	nextState = -1;

                int []df = playerMain[arrayOfPlayers];

                switch( df[10] )
                {
                	case 2:
						Player_Pass( df, arrayOfPlayers, 128, df[27] );
						// Control follows the ball. playerMain switches to the receiver as soon as
						// the pass is made.
						playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][df[27]];
						nextState = df[11];
						if( arrayOfPlayers == 1 )
						{
							selectHumanDefenceTimer = -1;
							gameForceHumanPlayerSelect = true;
						}
            			break;

                	case 9:
                	case 44:
                	case 45:

						if( df[14] == 1 )
						{
							nextState = 10;
							df[21] = 0;
						}
						else if( ballfree == false )		
						{
							nextState = 4;
							df[21] = 0;	
						} 
						else 
						{
   							if( (--df[21]) < 0 )
   							{
								theBall[12] = 0;
								nextState = 20;
								df[21] = 0;
							}	
							else 
							{
								if( arrayOfPlayers == 0 )	 
								{
									canChangePlayer = false;
									markerPlr = df[12];

									if(( m_joystick & 0x10 ) != 0)
									{
										df[2] = 128;
										m_joystick = 0;
									}
								}
							}
						}
		       			break;

                	case 10:

                		theBall[11] = 1;

                		if (arrayOfPlayers == 0)
                		{
                    		if ((m_joystick & 0x20) != 0 && canShoot)
                    		{
                        		shootingSettingPower = true;
                        		// Holding the shoot bit adds 7 per frame, capped at 70. Releasing
                        		// it with more than 7 fires the shot, so a tap of one frame never
                        		// shoots.
                        		shotPower += 7;

                        		if (shotPower > 70) shotPower = 70;
							} 
							else 
							{
								if (shotPower > 7) shootingTriggered = true;
							}

							if ((m_joystick & 0x10) != 0 && canPass )
							{
								passingSettingPower = true;
								passPower += 7;

								if( passPower>70 ) passPower = 70;
							} 
							else 
							{
								if( passPower > 7 ) passingTriggered = true;
							}

							if( passingSettingPower == false && shootingSettingPower == false )
							{
								crosstoPlayer = -1;
								longPassTarget = -1;
								shortPassTarget = -1;
								throughballavailable = false;
							}

							markerPlr = df[12];
							HumanDirectionalControl( df, true ); 
                        				
							df[30]++;

							aiPlayer = df[12];
							aiWeight = 0;

							if( passingSettingPower == false && shootingSettingPower == false )
							{
								// ptx is measured from the pitch centre line at x = 48. pty is
								// flipped for the team attacking the other way, so both teams test
								// the same thresholds.
								int ptx = (df[0] >> 16) - 48;
								int pty = df[1] >> 16;
                
								if( theTeams[arrayOfPlayers][6] == 1 )  pty = 160 - pty;
                
								// A player wide of centre by more than 30 and within 60 of the
								// goal line crosses to df[28] instead of making a short pass.
								if(( pty < 60 && ( ptx < -30 || ptx > 30 )) && df[28] != -1 )
								{
									longPassTarget = crosstoPlayer = df[28];
									shortPassTarget = -1;
								} else {
									shortPassTarget = df[27];
									longPassTarget = df[26];
								}

								// The && binds tighter than ||, so the target check only guards
								// the second range. The through ball is offered only when the
								// short target is ahead of the player.
								if(( pty < 60 && ( ptx >= -30 && ptx <= 30) ||  pty > 60 && pty < 80) && shortPassTarget != -1 )
								{
									if( shortPassTargetAheadOfPlayer ) throughballavailable = true;
								}
							}

							if( passingTriggered && canPass )
							{
								if( shortPassTarget == -1 && longPassTarget == -1 && crosstoPlayer == -1 )
								{
									// A lone player with no pass target clears the ball only after
									// holding it for more than 4 frames.
									if( df[30] > 4 ) { 
										Player_Kick( df, df[25]<<3, 250, false );
										nextState = 20;
									} 
								} else {
									int passSpeed = 200;

									// Power below half of the 70 cap favours the short or through
									// pass; higher power prefers the long target.
									if( passPower < 35 )
									{
										if( arrayOfPlayers == 0 && throughballavailable && shortPassTarget != -1 )
										{
											int destid = shortPassTarget;                               
											Player_Pass_Through_Ball( df, arrayOfPlayers, thePlayers[arrayOfPlayers][destid] );
											playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][destid];
										} 
										else 
										{
											int destid;
							
											if( crosstoPlayer != -1 )
											{
												// A passSpeed of -1 selects the cross form of
												// Player_Pass, replacing the default of 200.
												passSpeed = -1;
												destid = crosstoPlayer;
											} 
											else if( shortPassTarget != -1 ) 
												destid = shortPassTarget;
											else 
												destid = longPassTarget;

											Player_Pass( df, arrayOfPlayers, passSpeed, destid );
											playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][destid];
										}
									} 
									else 
									{
										int destid;
								
										if( crosstoPlayer != -1 )
										{
											passSpeed = -1;
											destid = crosstoPlayer;
										} 
										else if( longPassTarget != -1 ) 
											destid = longPassTarget;
										else 
											destid = shortPassTarget;

										Player_Pass( df, arrayOfPlayers, passSpeed, destid );
										playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][destid];
									}

									nextState = 4;
								}

								m_joystick &= ~0x10;
							} 
							else if( canShoot && shootingTriggered )
							{

								Player_Shoot( df, arrayOfPlayers, 4, false );
								gameForceHumanPlayerSelect = true;
								nextState = 20;
								m_joystick &= ~0x20;
							}
                        } else {
							if (df[21] > 0) df[21]--;
                    		
							int ballconcern = radialConcern;

							if( radialMask != 0 ) ballconcern += 100;

							int mydf = df[19];

							if (mydf < 100)
							{
								ballconcern += 100-mydf;
								if (ballconcern > 256) ballconcern = 256;
							}

							// The ball concern, capped at 256 when low df[19] adds to it, is
							// scaled by the top byte of df[34] / 10. A higher concern lowers the
							// AI weight.
							aiWeight = 256 - (ballconcern*((df[34]>>24)&0xff))/10;
                
                    		// The badPlayer column is offset 0 for team 0 and 3 for team 1, inside
                    		// this player's 4-byte slot.
                    		if( arrayOfPlayers == 0 ) badPlayer = (df[12]<<2)+0; 
                    		else badPlayer = (df[12]<<2)+3;

                    		int pty, ptx;
                    		if( df[18] == 0 ) pty = df[1]>>16; 
                    		else pty = 160-(df[1]>>16);

							if( pty > 30 )
							{
								ptx = (df[0] - (((int)(formationXRow[badPlayer]&0xff)) <<16))>>16;
							} else {
								ptx = (df[0]>>16) - 48;
							}

							if( df[18] == 0 )
							{
								if( ptx > -13 && ptx < 13 ) finalPappy = 4;
								else if( ptx < 0 ) finalPappy = 3;
								else finalPappy = 5;
							} else {
								if( ptx > -13 && ptx < 13 ) finalPappy = 0;
								else if( ptx < 0 ) finalPappy = 1;
								else finalPappy = 7;
							}

							int dfx = (df[0]>>16) - 48;
                    		if( dfx < 0 ) dfx = -dfx;

                    		df[30]++;
                    		if( df[30] > 1 )
                    		{
								aiPlayer = df[12];
								// The AI shoots only when within 24 of the centre line and closer
								// to goal than 24 - df[31].
								if( dfx < 24 && pty < 24-df[31] )
								{
									if( Player_Shoot( df, arrayOfPlayers, 4, false ) )
									{
										nextState = 4;
									}
								}
								else if( df[27] != -1 && df[30] > 20 )
								{
									Player_Pass( df, arrayOfPlayers, 188, df[27] );
									playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][df[27]];
									nextState = 4;
									selectHumanDefenceTimer = -1; // force select
								} 
								else if( mydf < 144 && df[21] == 0 )
								{
									int option = df[25]>>2;

									if( df[18] == 0 ) hackDefence = 4; 
									else hackDefence = 0;
                        			
									// Current direction blocked: pick the nearest free direction
									if( radials[option] != 0 || (radialMask&(1<<option)) != 0 )
									{
										int newDir;
										int tryDir;

										if( radials[finalPappy] == 0 && (radialMask&(1<<finalPappy)) == 0 ) newDir = finalPappy;
										else if( radials[hackDefence] == 0 && (radialMask&(1<<hackDefence)) == 0 ) newDir = hackDefence;
										else
										{
											// The direction search tries option ±1, then ±2, and
											// finally reverses. & 0x7 wraps the 8 directions: 7 +
											// 1 becomes 0, and 0 - 1 becomes 7. Addition binds
											// before &.
											tryDir = option+1 & 0x7;

											if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
											else 
											{
												tryDir = option-1 & 0x7;

												if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
												else
												{
													tryDir = option+2 & 0x7;

													if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
													else 
													{
														tryDir = option-2 & 0x7;

														if( radials[tryDir] == 0 && (radialMask&(1<<tryDir)) == 0 ) newDir = tryDir;
														else
														{
															newDir = option+4 & 0x7;
														}
													}
												}
											}
										}

										// The delay of 8 frames stops the carrier from changing
										// direction again on the very next frame.
										df[21] = 8; // delay
										// df[25] keeps the direction times 4. Shifting newDir by 5
										// maps the 8 directions onto the 256-entry sine table
										// (direction 2 becomes 64). Adding 64 gives the cosine.
										df[25] = (newDir<<2);
									
										int od2 = (newDir<<5);

                            			df[3] = (sintab[od2&0xff] * (df[34]&0xff))>>7;
                            			df[4] = (sintab[(od2+64)&0xff] * (df[34]&0xff))>>7;

										theBall[17] = sintab[od2&0xff] * 3;
                            			theBall[18] = sintab[(od2+64)&0xff] * 3;
									}
                        		}
								else if( df[25]>>2 != finalPappy && radials[finalPappy] == 0 && (radialMask&(1<<( finalPappy ))) == 0 && df[21] == 0 )
								{
									df[21] = 8; // delay
									df[25] = (finalPappy<<2);

									int od2 = (finalPappy<<5);

                            		df[3] = (sintab[od2&0xff] * (df[34]&0xff))>>7;
                            		df[4] = (sintab[(od2+64)&0xff] * (df[34]&0xff))>>7;

									theBall[17] = sintab[od2&0xff] * 3;
                            		theBall[18] = sintab[(od2+64)&0xff] * 3;
								}
                        	}
						}
						aiDir = df[25]<<3;
                		break;

                	case 12:
                	{
                		int ds[] = playerMain[arrayOfPlayers^1];
                		// Subtraction binds before >>, so dx is the whole-unit distance. The
                		// squared threshold 9 means within 3 units.
                		int dx = df[0]-ds[0]>>16;
                		int dy = df[1]-ds[1]>>16;
						int difToDef = dx*dx+dy*dy;

						if( arrayOfPlayers == 0 )
						{
							markerPlr = df[12];
							HumanDirectionalControl( df, false );
							if( ballfree ) Player_LockOnBall( df, theBall[0]+theBall[3], theBall[1]+theBall[4], 0 );

							// This clamps the human player to x in -10..106 and y in -10..170, in
							// 16.16 units.
							if( df[0] < -655360 ) df[0] = -655360;
							if( df[0] > 6946816 ) df[0] = 6946816;
							if( df[1] < -655360 ) df[1] = -655360;
							if( df[1] > 11141120 ) df[1] = 11141120;

							if( ( m_joystick & 0x20 ) != 0 )
							{
                        		nextState = 33;
								m_joystick &= ~0x20;
							} 
							else if( difToDef < 9 && ds[14] == 1 )
							{
								int chanceOfBallRetention = getRandom() & 0xff;

								// The byte at bits 8..15 of df[34] is the tackle success
								// threshold, out of a 0..255 roll.
								if( chanceOfBallRetention < ((df[34]>>8)&0xff) ) 
								{
									ds[14] = 0;
									
									playerMain[arrayOfPlayers^1][14] = 0;

									Player_SetState (ds, theTeams[arrayOfPlayers^1], 0, 0, 23);
									ballfree = gameSetPossesion(df, arrayOfPlayers);
								}
							}
						} 
						else 
						{

							if( df[24] > 0 ) dy = -dy;
							
							if( ds[14] == 0 )
							{
								nextState = 20;
							}
							else if( dy < 0 )
							{
								nextState = 21;
							} 
							else if( difToDef > 144 && df[20] != ds[25] ) 
							{
								int tx, ty;

								// A moving carrier is led by 16 frames of velocity; a stationary
								// one is chased directly.
								if( ( moveBitArray & ds[7] ) != 0 )
								{
									tx = ds[0] + (ds[3]<<4);
									ty = ds[1] + (ds[4]<<4);
								} else { // No momentum, harder to tackle				
									tx = ds[0];
									ty = ds[1];
								}
								df[20] = ds[25];
								Player_RunTo( df, tx, ty, arrayOfPlayers );

							} 
							else if( difToDef < 49 && difToDef > 25 )
							{
								int option = getRandom() & 0xff;
								// The AI slide-tackle chance uses the same byte divided by 8, and
								// only fires at a distance between 5 and 7.
								if( option < ((df[34]>>8)&0xff)>>3 ) 
								{ 
									nextState = 33;
								}
                        	} 
							else if( difToDef < 9 )
							{
								int chanceOfBallRetention = getRandom() & 0xff;
								if( chanceOfBallRetention < ((df[34]>>8)&0xff) ) 
								{
									ds[14] = 0;
									Player_SetState (ds, theTeams[arrayOfPlayers^1], 0, 0, 23);
								}
                        	}
                    	}
                	} break;

             	case 13: 
           			{
						int ds[] = playerMain[arrayOfPlayers^1];
                		int dx = df[0]-ds[0]>>16;
                		int dy = df[1]-ds[1]>>16;
						int difToDef = dx*dx+dy*dy;
						
						if( df[24] > 0 ) dy = -dy;

                    	if( dy < 0 || ds[14] == 0 ) nextState = 4;
						else if( difToDef < 9 )
						{
							ds[14] = 0; 

							Player_SetState (ds, theTeams[arrayOfPlayers^1], 0, 0, 23);
							ballfree = gameSetPossesion(df, arrayOfPlayers);
							gameForceHumanPlayerSelect = true;
						}
                    	else if( difToDef > 144 && df[20] != ds[25] ) 
						{ 
                        	nextState = 12;
                    	}
                	} break;

				case 15:
	            {
					int ds = GetSetPeiceTaker( df, arrayOfPlayers, 0 );
					
					if( ds >= 0 ) 
					{
						df[27] = ds;
    					df[8] = 0;
       					Player_Pass( df, arrayOfPlayers, 184, ds );
                		nextState = 4;
            			selectHumanDefenceTimer = -1; // force select
            			playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][df[27]];
            			m_gameState = 4096;
            			setPeiceTarget = -1;
                		if( arrayOfPlayers == 1 ) gameForceHumanPlayerSelect = true;
					}
                   	break;
                }

                case 17:
                {
                	// The match clock is rebased every frame during the restart, so it stays
                	// frozen.
                	matchTimerCount = (int)System.currentTimeMillis() - ( matchTimer * matchTimerMinute );
                	if( arrayOfPlayers == 1 && ((m_joystick & 0x10) != 0) && controlWait <= 0 )
                	{
                		Team_SetKickOffPos( theTeams[0] ); 
						Team_SetKickOffPos( theTeams[1] ); 
	             		nextState = 17;
	             		// controlWait blocks a repeat press for 12 frames after the positions are
	             		// reset.
	             		controlWait = 12;
	             		setPeiceTimer = 8;
                	}
                		
                   	int ds = GetSetPeiceTaker( df, arrayOfPlayers, 12 ); 
					if( ds >= 0 ) 
					{
                		recievePlayer = ds;
                		setPeiceTarget = -1;
                		nextState = 18;
                	}

                	if( arrayOfPlayers == 1 ) gameForceHumanPlayerSelect = true;
                	break;
                }
                
				case 19:
					df[27] = recievePlayer;					
					Player_Pass( df, arrayOfPlayers, 192, recievePlayer );

					selectHumanDefenceTimer = -1; // force a re-check

					playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][df[27]];
					nextState = 4;
					m_gameState = 4096;

					if( arrayOfPlayers == 1 ) gameForceHumanPlayerSelect = true;
				
				break;

            	case 20:
				{
					int dx = df[0]-theBall[0]>>16;
					int dy = df[1]-theBall[1]>>16;
					int difToBall = dx*dx+dy*dy;
                
					if (ballfree)
					{
						if( difToBall > 9 )
						{
							// The run target is refreshed only every 8 frames, or when the
							// distance grows. df[20] keeps last frame's squared distance for that
							// test.
							if (df[21]-- <= 0 || difToBall > df[20]) 
							{
								Player_RunTo (df, theBall[0] + (theBall[3]<<2), theBall[1] + (theBall[4]<<2), arrayOfPlayers);
								df[21] = 8;
							}
							df[20] = difToBall;
                        }
                    } 
					else 
					{

						if( df[24] > 0 ) dy = -dy;

						if( arrayOfPlayers == nPossesion ) 
						{ 
							nextState = 4;
						}
						else if( dy > 0 )
						{
							nextState = 12;					
						}
						else 
						{						
							nextState = 21;
						}
                	}
				} break;

                case 21: 
				{
					int ds[] = playerMain[arrayOfPlayers^1];
					int dx = df[0]-ds[0]>>16;
					int dy = df[1]-ds[1]>>16;				
					int difToDef = dx*dx+dy*dy;

					if( ballfree )
					{
						nextState = 20;
					}
                	else
					{
						if( df[24] > 0 ) dy = -dy;
						
						if( arrayOfPlayers == nPossesion ) 
						{
							nextState = 4;
						} else if( dy > 0 )
						{
							nextState = 12;
						}
                		else 
						{
							if (df[21]-- <= 0 || difToDef > df[20])
							{
								Player_RunTo (df, ds[0], ds[1], arrayOfPlayers);
								df[21] = 8;
							}

							if( difToDef < 9 )							
							{
								int pdfSpeed = theTeams[arrayOfPlayers^1][8]-theTeams[arrayOfPlayers][8];
							
								// The slide chance grows with the speed gap between teams. For
								// example, a gap of 2 gives (2 × 32) + 32 = 96 out of 256. A
								// negative gap gives the base of 32.
								int myDelay = (pdfSpeed<0?0:pdfSpeed<<5);
								myDelay +=32; 
               
								// A carrier with no movement bit is robbed outright, without a
								// roll.
								if( (moveBitArray&ds[7]) == 0 )
								{
									ds[14] = 0; 
									Player_SetState (ds, theTeams[arrayOfPlayers^1], 0, 0, 23);  
									ballfree = gameSetPossesion(df, arrayOfPlayers);
									gameForceHumanPlayerSelect = true;
								}
                				else 
								{
									int option = (getRandom() & 0xff);
			
									if( option < myDelay ) 
									{ 
										nextState = 33;
									}
								}
                			}
						}
						df[20] = difToDef;
                	}
				} break;

                case 26: 
                {
					int ds = GetSetPeiceTaker( df, arrayOfPlayers, 20 ); 

					if( ds >= 0 ) 
					{
						// receiving Player...
						int[] pdf = thePlayers[arrayOfPlayers][ds];

						int dx = (df[0]-pdf[0]>>16);
                        int dy = ((df[1]-pdf[1])>>16);

						if( dx*dx+dy*dy < 225 ) 
						{
							df[27] = ds;						
							Player_Pass( df, arrayOfPlayers, 192, ds );
							selectHumanDefenceTimer = -1; // force a re-check
						} 
						else 
						{
                            df[28] = ds; 
							Player_Pass( df, arrayOfPlayers, -1, ds );
                		}
                                  
						playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][ds];

						nextState = 4;
						m_gameState = 4096;
						setPeiceTarget = -1;
					}
					
					if( arrayOfPlayers == 1 ) gameForceHumanPlayerSelect = true;
				break;
                }
          	
                case 28: 
                {
                	matchTimerCount = (int)System.currentTimeMillis() - ( matchTimer * matchTimerMinute );
            				
					if( arrayOfPlayers == 1 && ((m_joystick & 0x10) != 0) && controlWait <= 0 )
                	{
                		Team_SetKickOffPos( theTeams[0] ); 
						Team_SetKickOffPos( theTeams[1] ); 
						nextState = 28;
						controlWait = 12;
		             	setPeiceTimer = 8;
                	}
                		
					int ds = GetSetPeiceTaker( df, arrayOfPlayers, 12 ); 

					if( ds >= 0 ) 
					{
						recievePlayer = ds;
                		setPeiceTarget = -1;
                		nextState = 19;
					}
				}
				// falls through: keep the ball parked in front of the taker

                case 27: 
                {
					int kickAngle = df[25]<<3;
        			// The ball is set 2 sine-units ahead of the taker along df[25] times 8, on the
        			// ground.
        			theBall[0] = df[0] + sintab[kickAngle]*2;
					theBall[1] = df[1] + sintab[(kickAngle+64)&0xff]*2;
        			theBall[2] = 0;     
        			if( arrayOfPlayers == 1 ) gameForceHumanPlayerSelect = true;
            	break;
                }

                case 30: 
                {
                    int ds = GetSetPeiceTaker( df, arrayOfPlayers, 20 ); 
					if( ds >= 0 ) 
					{
						nLastTouchPlayer = df[33];
						nLastTouchPlayerNum = df[12];

						m_goalieTouchedBall  = (byte)nLastTouchPlayerNum;

						int pty;
						if( df[18] == 0 ) pty = df[1]>>16;
						else pty = 160-(df[1]>>16);

                		// The CPU shoots from a close free kick (pty < 53) with probability
                		// 196/256. The aim argument is -6 or 8.
                		if( arrayOfPlayers == 1 && (getRandom()&0xff) < 196 && pty < 53 )
                			Player_Shoot( df, arrayOfPlayers, (getRandom()&1)*14-6, false ); 
                		else 
                		{
							df[27] = ds;
                			Player_Pass( df, arrayOfPlayers, 184, ds );
                			playerMain[arrayOfPlayers] = thePlayers[arrayOfPlayers][df[27]];
                		}
                		nextState = 4;
                		m_gameState = 4096;
						setPeiceTarget = -1;
						selectHumanDefenceTimer = -1; // force a re-check
						gameForceHumanPlayerSelect = true;
					}					
                	break;
                }

                case 32:
                {
					if( !refereeOn )
					{
						int doAI = 0;
						if( arrayOfPlayers == 0 || ( arrayOfPlayers == 1 && penNumPlayers == 2 ) )
						{
							if (((m_joystick & 0x20) != 0))
							{
								shotPower += 7;
								if (shotPower > 70) shotPower = 70;
							} else if (shotPower > 7)  { shootingTriggered = true;  markerPlr = df[12]; doAI = 1; }

                			m_gameTimer = 36; // no timeout for human players
						} else {
							// The AI takes the kick once both teams' counters reach 22 in total.
							if( theTeams[0][5] + theTeams[1][5] >= 22 ) doAI = 1;
                		}

						// AI player - time out with shot
                		if( matchInPenalties && arrayOfPlayers == 1 && m_gameTimer-- <= 0 ) doAI = 1;
					
                		if( doAI == 1 )
                		{
							nLastTouchPlayer = df[33];
                    		nLastTouchPlayerNum = df[12];
							m_goalieTouchedBall  = (byte)nLastTouchPlayerNum;

							if( arrayOfPlayers == 1 && penNumPlayers == 1 ) 
							{
                				// The CPU penalty aim is x in -16..16. Power is 70 × (100..131) /
                				// 256, which gives 27..35.
                				PenaltyXAim = ((getRandom()&0x3F)-31)>>1;	
								PenaltyYAim = (5+(getRandom()%5))*5; // so 25,30,35,40,45		
								shotPower = 70*(100+(getRandom()&31))>>8;
                			}
               
                			Player_Shoot( df, arrayOfPlayers, 1, false );
							nextState = 4;

							// During the penalty shootout, the 72-frame wait state is entered
							// before the next kick.
							if( m_gameState == 524288 ) 
							{
								m_gameTimer = 72;
								m_gameState = 1048576; 
							} 
							else
							{
								m_gameState = 4096;
							}
                		}

					}
					if( arrayOfPlayers == 1 ) gameForceHumanPlayerSelect = true;
				} break;

                case 33:
                {
                	int dx = (df[0] - theBall[0])>>16;
			    	int dy = (df[1] - theBall[1])>>16;

			    	// The squared distance 6 means within about 2 units of the ball.
			    	if( ((dx*dx)+(dy*dy)) < 6 && playerMain[arrayOfPlayers^1][14] == 1 ) 
			    	{ 
                    	int chanceOfFoul = getRandom() & 0xff;
                    	// A tackle wins the ball on a roll above 102, a chance of 153/256.
                    	// Otherwise it is a foul.
                    	if( chanceOfFoul > 102 )
                    	{
                    		playerMain[arrayOfPlayers^1][14] = 0;

                    		Player_SetState (playerMain[arrayOfPlayers^1], theTeams[arrayOfPlayers^1], 0, 0, 34);	
                    		ballfree = gameSetPossesion(df, arrayOfPlayers);
                    		if( arrayOfPlayers == 1 ) gameForceHumanPlayerSelect = true;
                    	} else {
                    		gameSetFouled( nPossesion, df, playerMain[arrayOfPlayers^1] );
                    	}
			    	}
                	break;
                }

                default:
                	break;
                }

				// State Changed?
                if (nextState != -1)
                {
					// State changes are applied once per team after the switch. Cases only set
					// nextState, so a case that sets none keeps its state.
					Player_SetState (df, theTeams[arrayOfPlayers], 0, 0, nextState);
                }
            }

			// Ball height offset for the player in possession
            int[] df = playerMain[nPossesion];

            if (df[14] == 1)
            {
   				// Lifts the ball image 2 for the middle range of facings and lowers it otherwise.
   				// With no carrier it stays at 0.
   				if( df[25] > 4 && df[25] < 16 ) theBall[15] = 2;
				else theBall[15] = -2;
            }
            else theBall[15] = 0;

			AIMain(aiPlayer, aiDir, aiWeight);

	        if( m_gameState == 4096 || m_gameState == 8192 ) 
	        {
				// matchTimer is in game minutes since the rebased origin. It is clamped to 45 for
				// a half and 15 for extra time.
				matchTimer = ( (int)System.currentTimeMillis() - matchTimerCount )/matchTimerMinute;

				int matchLength = matchPeriod==0 ? 45 : 15;

				boolean matchOver;

				// Don't end the match while an attack is close to goal
				if( matchHalf == 0 ) 
				{
					// The match is held open while the side in possession has the ball beyond y
					// 120 or before y 40, depending on the half.
					if( nPossesion == 0 && (theBall[1]>>16)-120 > 0 ) matchOver = false;
					else if( nPossesion == 1 && (theBall[1]>>16)-40 < 0 ) matchOver = false;
					else matchOver = true;
				} else {
					if( nPossesion == 1 && (theBall[1]>>16)-120 > 0 ) matchOver = false;
					else if( nPossesion == 0 && (theBall[1]>>16)-40 < 0 ) matchOver = false;
					else matchOver = true;
				}

				// A zero m_goalieTouchedBall keeps the match running past time.
				if( m_goalieTouchedBall == 0 ) matchOver = false;

	        	if( matchTimer > matchLength ) matchTimer = matchLength;

				if( matchTimer>=matchLength && matchOver == true ) 
				{
					m_soundInst.playSound(1, false); 
					m_joystick = 0;
					ResetPassingTargets();

	        		m_gameTimer = 72;
					Team_SetState( theTeams[0], 5, false ); 
					Team_SetState( theTeams[1], 5, false );
					m_gameState = 16; 
				} 
			}
		
	        if (m_gameState == 1048576)
	        {
	        	m_gameTimer--;
	            if (m_gameTimer < 0) 
	            {
					if( matchPenCount >= 1 )
	                {
						// The first 9 kicks use their own slots. After that, slots 8 and 9
						// alternate by kick parity. An unresolved -1 becomes 0 (a miss) when the
						// wait expires.
						if( matchPenCount<10 && penresults[matchPenCount-1] == -1 )
						{
							penresults[(matchPenCount-1)] = 0;
							m_soundInst.playSound(0, false);
						}
						else
						{
							if( penresults[(matchPenCount-1&1)+8] == -1 )
							{
								penresults[8+(matchPenCount-1&1)] = 0;
								m_soundInst.playSound(0, false);
							}
						}
		        	}
	                
	                m_gameTimer = 36;
	                m_gameState = 2048;
				}
			}
        }

		movePlayersAndCollideWithBall();
    }
}
