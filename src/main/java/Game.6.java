import com.nokia.mid.ui.FullCanvas;

  class Game      extends FullCanvas implements Runnable
{    
    public static int m_joystick;
    public static SmallMenuSystem m_menuSystem;
    private static int m_gameState;
    private static boolean matchInPenalties;
    private static int PenaltyXAim;
    private static int PenaltyYAim;

    private static int[]  theBall       ;
    private static int[][] playerMain    ;
    public static int[][] theTeams;
    public static int[][][] thePlayers;
    
    private static byte[][] comfortGrid;
    private static int[][] comfortGridIdxs;
    private static int[] radialPlayerIdxs;
    private static byte[] radials;//radial histogram
    private static int[] radialPassPlayerIdxs;
    private static byte[] radialsPass;//radial histogram
    private static int nPossesion;
    private static boolean canChangePlayer;
    
    public static byte nWeatherConditions;
    private static boolean shortPassTargetAheadOfPlayer;
    
    private static int moveBitArray;
    private static int gameCollectID;
    
    private static int controlWait;
    private static int controlDir;
    
    private static boolean canCollectBall;
    private static int radialConcern;
    private static byte[] radialConcernLevels={50,50,30,10,10,10,30,50};
    
    private static boolean ballfree;
    private static int[] sintab;
    
    //Maps the joystick bits to one of the 8 directions
    private static byte[] humanControl ={0, 5, 1, 0, 7, 6, 0, 0, 3, 4, 2, 0, 0, 0, 0, 0};
    
    private static void HumanDirectionalControl(int[] player,boolean updateBall)
    {
        // Only the low four joystick bits are read. A held direction is ignored while controlWait
        // is positive, but a new direction is accepted at once.
        if ((m_joystick&0xf)!=0 && (controlWait<=0 || controlDir!=(m_joystick&0xf)))            //Resolve joypad value to one of the 8 directions
        {            
            int tempNo=humanControl[m_joystick&0xf];
            
            // player[25] holds the facing in 32 steps, so >>2 gives one of the 8 directions
            // (0..7).
            int idx=player[25]>>2;     // player's current direction
            if ((moveBitArray&player[7]) != 0) {
              
            //While moving, a turn of two steps is cut down to a single step
            int tempX=tempNo-idx;
            // These four cases are two-step turns across the 7/0 wrap, where the plain difference
            // would be ±6 instead of ±2.
            if (tempNo==1&&idx==7)tempX=2;
            if (tempNo==7&&idx==1)tempX=-2;
            if (tempNo==0&&idx==6)tempX=2;
            if (tempNo==6&&idx==0)tempX=-2;
            int turn=tempX;
            if (turn<0)turn=-turn;
            // A two-step turn while moving becomes one step toward the target. controlWait then
            // holds off repeats of the same input, so the player cannot spin on the spot.
            if (turn==2){if(tempX>0)tempNo=idx+1;else tempNo=idx-1;tempNo&=7;controlWait=3;controlDir=m_joystick&0xf;}
            }
            
            // player[6] is set on every accepted input, even when the direction does not change.
            player[6]=10000;
            if ((moveBitArray&player[7])==0||tempNo!=idx)
             {
                player[17]=6;
                moveBitArray |=player[7];
                // The direction 0..7 times 32 gives a sintab index 0..224. Then >>3 stores it in
                // 32 steps, for example direction 3 -> 96 -> 12.
                tempNo<<=5;//convert to 256 size entry
                player[25]=tempNo>>3;//convert to 32 size table
                // Adding 64 is a quarter turn in the 256-entry table, so it gives the cosine. The
                // low byte of player[34] scales the speed, with 128 giving the table value
                // unchanged.
                player[3]= (sintab[tempNo]*(player[34]&255)>>7);
                player[4]= (sintab[(tempNo+64)&255]*(player[34]&255)>>7);
                if (updateBall){
                int speed = 2;
                // The bit was set just above, so the ball offset is always built with speed 3
                // here.
                if ((moveBitArray&player[7])!=0)
                    speed++;
                theBall[17]=sintab[tempNo]*speed;
                theBall[18]=sintab[(tempNo+64)&255]*speed;
                }
             }
        }
    }
    
    private static void UpdateBall()
    {
        if(theBall[11] == 0)
        {
            // Position and velocity are 16.16 fixed point, so >>16 gives whole pitch units.
            final int oldB = theBall[1]>>16;
            final int oldA = theBall[2];
            // Gravity is taken off the vertical speed before it is applied, one step per tick.
            theBall[5] -= 0x3000;
            theBall[0] += theBall[3];
            theBall[1] += theBall[4];
            theBall[2] += theBall[5];
        
            if(theBall[2] <=0)
            {
                theBall[2]  = 0;
                // A bounce keeps 10/16 of the vertical speed when nWeatherConditions is 0 and 8/16
                // otherwise. The sign flips so the ball rises again.
                if(nWeatherConditions == 0)
                    theBall[5] = -(theBall[5]*10>>4);
                else theBall[5] = -(theBall[5]*8>>4);
            }
            if(theBall[2] == 0)
            {
                // While on the ground the ball rolls with friction. For example, 64<<16 becomes
                // 60<<16 with weather 0, or 58<<16 otherwise.
                if(nWeatherConditions == 0)
                {
                    theBall[3] = theBall[3] * 60>>6;
                    theBall[4] = theBall[4] * 60>>6;
                }
                else
                {
                    theBall[3] = theBall[3] * 58>>6;
                    theBall[4] = theBall[4] * 58>>6;
                }
            }
        
            // pos3 is the offset from the goal centre at x 48. The goals span ±8 units at the
            // lines y 0 and y 160.
            final int pos3  = theBall[0]-(48<<16);
            final int theBallYUniverse = theBall[1]>>16;
            //bounce off the top of the goal
            if(((theBall[1] <= 0 && theBall[1] >= 0 - (5 << 16))||(theBall[1] >= 160 << 16 && theBall[1] <= (165 << 16)))&& pos3 >= 0 - (8 << 16) && pos3 <= (8 << 16) && oldA >= (5 << 16) && theBall[2] < (5 << 16))
            {
                // The bar is 5 units high. A ball that was above it and drops below it inside the
                // goal mouth is put back on top and sent up with 3/4 of its speed.
                theBall[2] = 5 << 16;
                theBall[5] = -(theBall[5] * 3 >> 2);
            }
            //bounce off the goal posts
            else if((theBallYUniverse<0&&oldB>=0) || (theBallYUniverse>=160&&oldB<160))
            {
                // The posts are the one-unit bands [-8,-7) and [8,9) around the centre, below bar
                // height.
                if(theBall[2] < (5 << 16) && ((pos3 <= -(7 << 16) && pos3 >  -(8 << 16)) || (pos3 < (9 << 16) && pos3 >= (8 << 16))))
                {
                    // The ball is put back onto the goal line. Its speed along the line drops to
                    // 3/4 and its speed across the line is reversed.
                    theBall[1]  = theBallYUniverse<0?0:159<<16;
                    theBall[3] = theBall[3] * 3 >> 2;
                    theBall[4]= -(theBall[4] * 3 >> 2);
                }
            }
        }
        // theBall[13] records the side of the halfway line (80) the ball is on, as team 0's side
        // value or its opposite.
        if(theBall[1] > ((160 / 2) << 16))
            theBall[13] = theTeams[0][6];
        else theBall[13] = theTeams[0][6]^1;
    }

    
    
    private static void aimPenalty()
    {
        if( (m_joystick & 1) == 1)
        {
            // The aim moves 3 per tick sideways, clamped to ±30, and 5 per tick in height, clamped
            // to 0..55.
            PenaltyXAim -= 3;
        }

        if( (m_joystick & 2) == 2)
        {
            PenaltyXAim += 3;
        }

        if(PenaltyXAim < -30 * 1)
            PenaltyXAim = -30 * 1;

        if(PenaltyXAim > 30 * 1)
            PenaltyXAim = 30 * 1;

        if( (m_joystick & 4) != 0)
        {
            PenaltyYAim += 5;
        }

        if( (m_joystick & 8) != 0)
        {
            PenaltyYAim -= 5;
        }

        if(PenaltyYAim < 0)
            PenaltyYAim = 0;

        if(PenaltyYAim > 55)
            PenaltyYAim = 55;

    }
    
    
    private static void AIMain(int sportsStyle,int centreDir,int centreLevel)
    {
            // Squared distances start at 200*200, so any player within 200 units replaces the
            // "none found" value of -1.
            int AutoPlayerB=-1;
            int AutoPlayerA=-1;
            int AutoPlayerC =-1;
            int smallDistanceB =(200*200);
            int smallDistanceA =(200*200);
            int smallDistanceEnemy=(200*200);
            int smallDistanceC =(200*200);
            
            final int theBallXUniverse=theBall[0];
            final int theBallYUniverse=theBall[1];
            
            int bestPassLongPlayer=0;
            int bestPassShortPlayer=0;
            if (sportsStyle>=0)
                { 
                playerMain[nPossesion][27]=-1;//Short pass nexus 
                playerMain[nPossesion][26]=-1;//Long pass nexus
                }
            // The loop runs from 10 down to 1, so slot 0 (the keeper) is never rated here.
            for (int pamanPAUL=10;pamanPAUL>=1;pamanPAUL--)
            {
                for (int tNo2 = 0; tNo2 < 2; tNo2++)
                {
                    int[] p = thePlayers[tNo2][pamanPAUL];
                    if (p[32]<3)
                    {   
                        if (p[10]==36 && m_gameState==4096)Player_SetState(p,theTeams[tNo2],0, 0, 4);
                                    
                        final int mPx = p[0];
                        final int mPy = p[1];
                                                    
                        //Clear old Grid Position
                        int oldGridIdx =  comfortGridIdxs[tNo2][pamanPAUL];
                        // The player's old cell is released before the new one is counted, so each
                        // player adds at most 1 to the grid.
                        if (oldGridIdx>=0){comfortGrid[tNo2][oldGridIdx]--;}

                        if (mPx>=0&&mPy>=0)
                        {
                        // >>19 turns a 16.16 position into 8-unit cells, 16 cells per row. Indices
                        // above 383 are clamped to the last cell.
                        oldGridIdx = ((mPy>>19)<<4)+(mPx>>19);
                        if(oldGridIdx>=384)oldGridIdx=383;                    
                        comfortGrid[tNo2][oldGridIdx]++;
                        }else
                        oldGridIdx=-1;

                        comfortGridIdxs[tNo2][pamanPAUL] = oldGridIdx;
                    
                        int XOffFromBall=(mPx - theBallXUniverse)>>16;
                        int YOffFromBall= (mPy - theBallYUniverse)>>16;
                        // This is the squared distance to the ball in whole units, for example 30
                        // units -> 900.
                        int tempNo = XOffFromBall*XOffFromBall+(YOffFromBall*YOffFromBall);
                                                    
                        if(tNo2==nPossesion){
                        if (sportsStyle<0){
                            if (pamanPAUL!=0&&p[22]==0&&tempNo<smallDistanceC)
                            {
                                AutoPlayerC=pamanPAUL;
                                smallDistanceC=(tempNo);
                            }
                        }else
                          if (playerMain[tNo2][12]!=pamanPAUL){
                            int C101a;
                            if (p[18]==0) {C101a = p[1] >> 16;}
                            else{C101a = 160-(p[1] >> 16);}
                            if (C101a<35)
                            {
                                int iDPle = (p[0] >> 16)-48;
                                if (iDPle<0)iDPle=-iDPle;
                                // A teammate within 35 units of the goal line and of centre x 48
                                // becomes a shooting option: slot 28 if farther than about 31.6
                                // units from the ball, slot 27 if nearer.
                                if (iDPle<35){if (tempNo>1000)playerMain[tNo2][28]=pamanPAUL;else playerMain[tNo2][27]=pamanPAUL;}//can shoot for goal
                            }

                            int unAtual=10;
                            if(YOffFromBall*p[24]>0)unAtual+=100;
                            int pears = atanRout(XOffFromBall,YOffFromBall);
                            int mDir =  pears-centreDir;
                            if (mDir<0)mDir=-mDir;
                            // The angle gap wraps on a 256-step circle. Only teammates within a
                            // quarter turn of centreDir are rated.
                            if (mDir>128)mDir=256-mDir;
                            if (mDir <= 64){
                            // The +4 rounds the angle into one of 32 sectors of 8 steps each.
                            int sector = ((pears+4)>>3)&31;
                            int rating = 128-mDir;

                            if (tNo2==0){
                                // A lane with no opponent in this sector or either neighbour gets
                                // +20.
                                if (radialsPass[sector]==0&&radialsPass[(sector+1)&31]==0&&radialsPass[(sector-1)&31]==0)rating+=20;
            
                                if (tempNo<1600){if (rating>bestPassShortPlayer){bestPassShortPlayer =rating;playerMain[tNo2][27]=pamanPAUL; shortPassTargetAheadOfPlayer=mDir<=64;}}
                                else if (rating>bestPassLongPlayer&&(p[0]>0)&&(p[1]>0))
                                {
                                bestPassLongPlayer =rating;playerMain[tNo2][26]=pamanPAUL;
                                }
                            }else{
                                int gridX=((p[0] >> 16)-4)>>3;
                                int gridY=((p[1] >> 16)-4)>>3;
                                if (gridX>=0&&gridY>=0)
                                {
                                    int cell=(gridY<<4)+gridX;
                                    int other=tNo2^1;
                                    //free space around the player, judged by the opposition in the 2x2 cells
                                    int a=(4-(comfortGrid[other][cell]+comfortGrid[other][cell+1]+comfortGrid[other][cell+16]+comfortGrid[other][cell+17]))<<6;
                                    if (a>centreLevel&&radialsPass[sector]==0&&radialsPass[(sector+1)&31]==0&&radialsPass[(sector-1)&31]==0)
                                    {
                                        if (tempNo<2500){if (rating>bestPassShortPlayer){bestPassShortPlayer =rating;playerMain[tNo2][27]=pamanPAUL; }}
                                        else if (rating>bestPassLongPlayer)
                                        {                                                                                                       
                                        bestPassLongPlayer =rating;playerMain[tNo2][26]=pamanPAUL; 
                                        }
                                    }
                                }
                            }
                            }
                          }}
                        else {if (tempNo<smallDistanceEnemy){smallDistanceEnemy =(tempNo);}
                        if (pamanPAUL!=0&&p[22]==0)
                        {
                            if (YOffFromBall*p[24]<0)
                            {
                                if (tempNo<smallDistanceB){smallDistanceB=tempNo;AutoPlayerB=pamanPAUL;}
                            }
                            else if (tempNo<smallDistanceA){smallDistanceA=tempNo;AutoPlayerA=pamanPAUL;}
                        }
                        // The opponent's old pass-sector and close-sector entries are removed
                        // first. They are re-added below only if the opponent is still near the
                        // ball.
                        int radialPassIdx=radialPassPlayerIdxs[pamanPAUL];

                        if (radialPassIdx>=0){
                        radialPassPlayerIdxs[pamanPAUL]=-1;
                        radialsPass[radialPassIdx]--;}
                                                
                        int radialIdx=radialPlayerIdxs[pamanPAUL];   

                        if (radialIdx>=0){
                        radialPlayerIdxs[pamanPAUL]=-1;                                
                        radialConcern-=radialConcernLevels[radialIdx];
                        radials[radialIdx]--;}   

                        // Opponents within 30 units mark pass sectors. Those within 12 units also
                        // add to radialConcern, using a bucket taken from the x offset only.
                        if (tempNo<900)
                        {                                                                                                     
                        radialPassIdx=((atanRout(XOffFromBall,YOffFromBall)+4)>>3)&31;
                        radialsPass[radialPassIdx]++;
                        radialPassPlayerIdxs[pamanPAUL]=radialPassIdx;       
                        
                        if (tempNo<144)
                        {
                        radialIdx = ((XOffFromBall+2)>>2)&7;
                        radialConcern+=radialConcernLevels[radialIdx];
                        radials[radialIdx]++;                      
                        radialPlayerIdxs[pamanPAUL]=radialIdx;
                        }
                        }
                        }
                    }
               }}
            
            if(m_gameState == 4096)
            {
                int foundPlayerNo;
                if(ballfree)
                {
                    centreDir=20;
                    // When the ball is loose, the nearer of the two candidates chases, whichever
                    // side of the ball they are on.
                    if (smallDistanceB<smallDistanceA){
                    foundPlayerNo=AutoPlayerB;
                    }else foundPlayerNo=AutoPlayerA;
                    if(theBall[12] == 0 && !canChangePlayer)
                        SetChaseOrChallenge(nPossesion,AutoPlayerC,centreDir);
                }
                else
                {
                    if(playerMain[nPossesion][18] == 0)centreDir=playerMain[nPossesion][1] >> 16;
                    else centreDir=160-(playerMain[nPossesion][1] >> 16);
                    foundPlayerNo=-1;
                    if (centreDir<40){foundPlayerNo=AutoPlayerB;centreDir=12;}
                    
                    if(foundPlayerNo == -1)
                    {
                        // A is picked only if its squared distance is under a quarter of B's,
                        // which means under half the distance.
                        if(smallDistanceA < (smallDistanceB >> 2))
                        {
                            foundPlayerNo=AutoPlayerA;centreDir=21;
                        }
                        else
                        {
                           foundPlayerNo=AutoPlayerB;centreDir=12;
                        }
                    }
                }

                if(nPossesion == 0)
                    SetChaseOrChallenge(nPossesion^1,foundPlayerNo,centreDir);
            }            
            playerMain[nPossesion][19] = smallDistanceEnemy;
                
    }
    
    private static void movePlayersAndCollideWithBall()
    {
           final int baX = theBall[0];
           final int baY = theBall[1];
           // A local copy of the bits is shifted once per player in the same i/j order. A skipped
           // player must still shift, or later players read the wrong bit.
           int moveBitArray  = Game.moveBitArray;
           for(int i = 10 ; i >= 0 ; --i)
           {

            for(int j = 0; j < 2; ++j)
            {
                int[] p  = thePlayers[j][i];
                //players far off the pitch are skipped
                if(p[32] < 4 && m_gameState != 2)
                {
                    int mPx = p[0] >> 16;
                    int mPo = p[1] >> 16;
                    // Players well outside the pitch box are neither moved nor checked against the
                    // ball.
                    if(mPx < -50 || mPx > 146 || mPo < -50 || mPo > 210)
                    {
                        moveBitArray >>= 1;
                        continue;
                    }
                }
                if(p[22] > 0)
                {
                        if(--p[22] <= 0)
                            Player_SetState(p,theTeams[j],0,0,p[11]);
                        
                }

                if((moveBitArray&1) != 0)
                {
                    int newX = p[0] += p[3];
                    int newY = p[1] += p[4];
                    // A move that leaves the pitch area is kept only for state 0 or when p[12] is
                    // 0. Otherwise the player stops and goes to state 4.
                    if( ((newX>>16) >= -1 && (newX>>16) <= 97 && (newY>>16)>=-1 && (newY>>16)<=161) || p[10] == 0 || p[12]==0)
                    {                    
                        p[0]=newX;
                        p[1]=newY;
                    }else
                    {
                        p[3]=0;p[4]=0;
                        Player_SetState(p,theTeams[j],0,0,4);
                    }
                }
                
                if(p[5] != 0 || p[2] != 0)
                {
                    p[2] += p[5];
                    if(p[2] < 0) {p[2] = 0;p[5] = 0;}

                    // p[2] is the player's height. Gravity is halved when p[12] is nonzero, and
                    // landing clears both height and vertical speed.
                    p[5] -= p[12] != 0 ? 4 : 8;
                }
    
                if(p[10] == 10)
                {
                    // In state 10 the ball is placed ahead of the player by half the offset set in
                    // HumanDirectionalControl.
                    theBall[0] = p[0] + (theBall[17]>>1);//theBall[17] is signed
                    theBall[1] = p[1] + (theBall[18]>>1);
                    theBall[2] = 0;
                }

                if(ballfree)
                {
                int mDir = p[0] - baX;
                int mPi = p[1] - baY;
                int deltA = p[10] == 33 || p[10] >= 39 && p[10] <= 42 ? 1280 : 1024;

                // The reach across the ball is 150 + 50*gdDifficulty when p[12] is 0, for example
                // 250 at difficulty 2, and 350 otherwise.
                int deltC = p[12] == 0 ? 250 - (100-(m_menuSystem.gdDifficulty*50)) : 350;
                if(matchInPenalties)
                {
                    deltC = 350;
                    if(p[12] == 0 && (p[10] == 5 || p[10] == 4 || p[10] == 49))
                    {
                        deltA = 512;
                        deltC = 200;
                    }
                    else if(p[12] != 0){
                        // A negative reach makes the range empty, so these players never touch the
                        // ball during penalties.
                        deltC = -500;
                    }
                }
                //check for collision of the ball with the player's body
                deltC <<= 8;
                deltA <<= 8;
                if(mDir >= -deltA && mDir <= deltA && mPi >= -deltC && mPi < deltC)
                {
                int PKForceFeed;
                // The highest ball height that can be taken. For i 0 it is the player's height
                // plus 6 units, kept below 2^30.
                if(i==0) PKForceFeed=(p[2]+(12<<15)) & (( 1<<30)-1);
                else PKForceFeed=(sintab[(p[2])]<<1)+(6<<15);
                if(canCollectBall && p[7] != gameCollectID && theBall[2] <= PKForceFeed && (p[22] == 0 || p[10] == 9 || p[12] == 0))
                {
                        if(p[12] == 0)
                        {
                            if(theBall[2] >= 0)
                            {
                                if(p[10] != 39 && p[10] != 40 && p[10] != 41 && p[10] != 42)
                                    Player_SetState(p,theTeams[j],0,0,4);
                                // The match stat for the team losing the ball is increased.
                                if(nPossesion != j){m_menuSystem.gdMatchStats[4+(j^1)]++;}//ball stolen by whom?

                                p[20] = 0;
                                if(i != 0 && (m_gameState&0x100800) != 0)break;//nonkeeper can't collect ball
                                
                                ballfree=gameSetPossesion(p, j);
                                if (!(ballfree)&&(m_gameState&0x100800)!=0){theBall[3]=theBall[4]=theBall[5]=0;}
                                
                                if( (m_gameState&0x100800)!=0 && !ballfree && m_gameState!=32)Ball_OverTouchLine(1);
                            }
                        }
                        else ballfree=gameSetPossesion(p, j);
                }
                }
                }
                moveBitArray >>= 1;
            }
           }
    }
}
