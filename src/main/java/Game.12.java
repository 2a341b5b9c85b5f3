import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class Game extends FullCanvas implements Runnable
{
	public static int m_LoadSection = 0;

	private static Image tiles;
	private static byte[] map;
	private static Image plr1Image;
	private static Image plr2Image;
	private static byte[] plrImageOffset;
	public static Image actionReplay_Spr;
	private static Image m_goalTargetSpr;
	private static Image goalImage;
	private static Image ball_spr;
	private static Image marker_spr;
	private static Image menuCheckImage;
	private static byte[] goalOffsets;
	private static byte[] markerImageOffset;
	private static byte[] arrow_offsets;
	private static byte[] menuCheckImageOffsets;
	private static int[] tempStore;
	private static byte[] playerStateTable;
	private static Image cornerflag_Spr;
	private static int[] theBall;
	private static int[][] playerMain;
	private static byte[][] formationX;
	private static byte[][] formationY;
	private static byte[][] comfortGrid;
	private static int[][] comfortGridIdxs;
	private static int[] radialPlayerIdxs;
	private static byte[] radials;
	private static int[] radialPassPlayerIdxs;
	private static byte[] radialsPass;
	private static byte[] radialLineX;
	private static byte[] radialLineY;
	private static byte[] spriteSortTable;
	private static short[] actionReplayBuffer;
	private static Image m_HUDScoreImageBG;
	private static Image m_HUDPowerfillImageBG;
	private static Image m_HUDPlayerNameBG;
	private static Image m_HUDScoreImage;
	private static Image m_HUDPowerfillImage;
	private static byte[] m_HUDScoreImageOffsets;
	public static boolean displayFullLoadbar = false;

	/**
	 * Drops match assets so memory can be reclaimed. reallyAll also frees menu, formation, replay
	 * and player data. Callers must reload the assets before the next match.
	 */
	public static void unloadGame(boolean reallyAll)
	{
		if(m_LoadSection == 0) {
			displayFullLoadbar = false;
		}
		tiledBackgroundDelete();
		tiles = null;
		map = null;
		plr1Image = null;
		plr2Image = null;
		plrImageOffset = null;
		goalOffsets = null;
		goalImage = null;
		marker_spr = null;
		ball_spr = null;
		m_goalTargetSpr = null;
		cornerflag_Spr = null;
		actionReplay_Spr = null;
		markerImageOffset = null;
		playerStateTable = null;
		sintab = null;
		atantab = null;
		spriteSortTable = null;
		m_HUDScoreImage = null;
		m_HUDPowerfillImage = null;
		m_HUDScoreImageOffsets = null;
		m_HUDPowerfillImageBG = null;
		m_HUDScoreImageBG = null;
		m_HUDPlayerNameBG = null;
		if(reallyAll != false)
		{
			arrow_offsets = null;
			menuCheckImage = null;
			menuCheckImageOffsets = null;
			formationX = ((byte[][]) (null));
			formationY = ((byte[][]) (null));
			comfortGrid = ((byte[][]) (null));
			comfortGridIdxs = ((int[][]) (null));
			actionReplayBuffer = null;
			theBall = null;
			radialLineY = null;
			radialLineX = null;
			tempStore = null;
			if(playerMain != null)
			{
				// Clears both team rows before dropping the outer array.
				int players[][] = playerMain;
				playerMain[1] = null;
				players[0] = null;
			}
			playerMain = ((int[][]) (null));
			radialPlayerIdxs = null;
			radials = null;
			radialPassPlayerIdxs = null;
			radialsPass = null;
		}
		System.gc();
	}

public static  byte[] formations;

		public static void InitFormation()
				{
					// Loads the formation table: 385 bytes, read as 35 rows of 11 bytes, five rows
					// per formation, which gives seven formations.
					formations =ReadByteArray("/forms.bin",385);
				}



					/**
					 * Writes, for every slot listed in the five rows of formation tableIndex, the
					 * role byte into inBuff at slot-1. Slot numbers in the table are 1-based, so
					 * inBuff must hold at least as many entries as the highest slot number. Only
					 * inBuff[0] is cleared first; other entries keep old values unless a row names
					 * them.
					 */
					public static void formationInstGetPositions(int tableIndex,byte[] inBuff)
		{
			tableIndex = tableIndex * 5;
			inBuff[0] = 0;
			for(int i = 0; i < 5; i++)
			{
				// Each 11-byte row is one count byte followed by up to five (slot, role) pairs.
				int base = (tableIndex + i) * 11;
				for(int j = 0,count = formations[base + 0]; j < count; j++)
				{
					int base2=base + j * 2 + 1;
					inBuff[formations[base2] - 1] =(byte) formations[base2+1];
				}

			}
		}

		/**
		 * Fills the 32-row by 11-player position grids x and y for one formation. layer 1 and
		 * layer 0 use different vertical anchors and spacing. dir 1 mirrors positions to the other
		 * half. startIndex picks the first column, and each later player moves four columns on, so
		 * two calls with starts 0 and 2, or 3 and 1, interleave.
		 */
		private static void CreateGrid(final byte[][] x, final byte[][] y, final int form,
			   final int match, final int layer, final int dir, final int startIndex)
		{
			final int xE[][] = new int[3][11];
			final int yE[][] = new int[4][11];
			final int xDiff;

			int b,s;

			// Vertical anchors for the four bands, in units of 1/32 of the 160-pixel pitch length.
			midY[0] = (layer == 1 ?  6 :  8);
			midY[1] = (layer == 1 ? 12 : 15);
			midY[2] = (layer == 1 ? 20 : 23);
			midY[3] = (layer == 1 ? 27 : 29);

			// horizontal spacing between players in a row, widened or narrowed by match style
			xDiff = (layer == 1 ?  8 :  6) + (match != 4 ? match != 5 ? 0 : -2 : 2);
			int maxNumberOfPlayersInTeam = 0;
			for(b = 0; b < 5; b++)
				if(formations[(form * 5 + b) * 11] > maxNumberOfPlayersInTeam)
					maxNumberOfPlayersInTeam = formations[(form * 5 + b) * 11];


			// Fewer players in the widest row give a larger sideways shift. A widest row of 2
			// gives 4, a row of 4 gives 3, and a row of 5 gives 2.
			final int mult = maxNumberOfPlayersInTeam <= 4 ? maxNumberOfPlayersInTeam >= 4 ? 3 : 4 : 2;
			offsetY[0] =  8;
			offsetY[1] =  4;
			offsetY[2] =  0;
			offsetY[3] = -2;
			offsetY[4] = -5;
			int midYAcv = 0;
			int xPosAcv = 0;
			for(b = 0; b < 4; b++)
			{
				// Each band overwrites some offsetY entries and keeps the rest from the previous
				// band, so these blocks must run in order b = 0..3.
				int two_b = b;
				if(two_b == 0)
				{
					offsetY[2] = -3;
					offsetY[3] = -7;
					offsetY[4] = -9;
				}
				if(two_b == 1)
				{
					offsetY[2] = -2;
					offsetY[3] = -5;
					offsetY[4] = -9;
				}
				if(two_b == 2)
				{
					offsetY[0] = 5;
					offsetY[1] = 2;
					offsetY[2] = 1;
					offsetY[3] = 0;
				}
				if(two_b == 3)
				{
					offsetY[0] = 2;
					offsetY[1] = 1;
				}
				// Keeper position per band. For b=0 this is 29*160/32 = 145.
				midYAcv = (32 - (3 - b)) * 160 / 32;
				if(dir == 1)
					midYAcv = 160 - midYAcv;
				yE[b][0] = midYAcv;
				for(int r9 = 0; r9 < 5; r9++)
				{
					int two_r9 = r9;
					int fo = (form * 5 + two_r9) * 11;
					for(int c = 0,n16 = formations[fo + 0]; c < n16;c++)
					{
						int two_c = c;
						int n15 = midY[b] + offsetY[r9];
						if(layer == 1)
							if(formations[fo + 2 * two_c + 2] >= 7 && match == 3)
								n15 -= 4;
							else if(formations[fo + 2 * two_c + 2] == 1 || formations[fo + 2 * two_c + 2] == 3)
								n15 -= 2;
							else if(formations[fo + 2 * two_c + 2] == 4 || formations[fo + 2 * two_c + 2] == 6)
								n15--;
						// Match styles 0 and 1 push every row: style 0 adds 2 units and style 1
						// adds nothing.
						if(match < 2)
							n15 -= match - 1 << 1;
						// Clamped to 4..29 so no player is placed outside the 32-unit grid.
						if(n15 < 4)
							n15 = 4;
						if(n15 > 29)
							n15 = 29;
						// Converts grid units to pixels. For example, 20 units gives 100, or 60
						// when mirrored with dir 1.
						int n14 = n15 * 160 / 32;
						if(dir == 1)
							n14 = 160 - n14;
						yE[b][formations[fo + 2 * two_c + 1] - 1] = n14;
					}

				}
			}

			for(b = 0; b < 3; b++)
			{
				int two_b = b;
				xPosAcv = 12 * 96 / 24;
				xE[two_b][0] = xPosAcv;
				for(int i10 = 0; i10 < 5; i10++)
				{
					int fo = (form * 5 + i10) * 11;
						for(int two_c5 = 0,c6 = formations[fo + 0]; two_c5 < c6; two_c5 = two_c5 + 1)
					{
						// Mirrors the order along the row so that slot order follows the attacking
						// direction.
						int n11 = dir != 0 ? two_c5 : c6 - 1 - two_c5;
						// Centres c players on column 12. For example, with 3 players and xDiff 8
						// they sit at 4, 12 and 20. An even count shifts by half a gap.
						int n9 = (c6 & 1) != 0 ? 12 - (c6 - 1) / 2 * xDiff + n11 * xDiff : 12 + xDiff / 2 - c6 / 2 * xDiff + n11 * xDiff;
						if(two_b == 0)
							n9 -= mult;
						if(two_b == 2)
							n9 += mult;
						if(n9 < 1)
							n9 = 1;
						if(n9 > 22)
							n9 = 22;
						// Converts the 24-unit width to the 96-pixel pitch width. For example, 12
						// gives 48.
						int n10 = n9 * 96 / 24;
						xE[two_b][formations[fo + 2 * two_c5 + 1] - 1] = n10;
					}

				}

			}

			b = 0;
			int startIdx = startIndex;
			while(b < 11)
			{
				int two_b6 = b;
				int n7 = 0;
				// With dir 1 the y grid is filled from row 31 downward, so stored rows always run
				// in the team's own direction.
				int j = (dir != 0 ? 31 : 0);
				for(int yy = 0; yy <4; yy++)
				{
					// The first and last four rows hold the end bands fixed. The middle rows blend
					// neighbouring bands in eighths, for example (a*5+b*3)>>3.
					x[n7][startIdx] = (byte)xE[0][two_b6];
					y[j][startIdx] = (byte)yE[0][two_b6];
					j += dir != 0 ? -1 : 1;
					n7++;
				}

				int yy = 0;
				int y2 = 0;
				for(s = 0; s < 3; s++)
				{
					// x has only three bands, so the third pass writes y only and x uses 4+16+4
					// rows.
					if(s != 2)
					{
						yy = xE[s][two_b6];
						y2 = xE[s + 1][two_b6];
					}
					for(int two_s = 0; two_s < 8; two_s++)
					{
						if(s != 2)
						{
							x[n7][startIdx] = (byte) ((yy * (8 - two_s) + y2 * two_s) >> 3);
							n7++;
						}
						y[j][startIdx] = (byte) ((yE[s][two_b6] * (8 - two_s) + yE[s + 1][two_b6] * two_s) >> 3);
						j += dir != 0 ? -1 : 1;
					}

				}

				for(s = 0; s < 4; s++)
				{
					x[n7][startIdx] = (byte)xE[2][two_b6];
					y[j][startIdx] = (byte)yE[3][two_b6];
					j += dir != 0 ? -1 : 1;
					n7++;
				}

				b++;
				// A step of 4 relies on x and y being at least 4*10+startIndex+1 columns wide.
				startIdx += 4;
			}
		}

		/**
		 * formBuff[0] is the team side, [1] the formation, [2] the match style and [6] the
		 * direction. The two sides get interleaved grid column offsets.
		 */
		private static void formationInstCreate(final int[] formBuff, final byte[][] x, final byte[][] y)
		{
			if(formBuff[0] == 0)
			{
				CreateGrid(x, y, formBuff[1], formBuff[2], 1, formBuff[6], 0);
				CreateGrid(x, y, formBuff[1], formBuff[2], 0, formBuff[6], 2);
			} else
			{
				CreateGrid(x, y, formBuff[1], formBuff[2], 1, formBuff[6], 3);
				CreateGrid(x, y, formBuff[1], formBuff[2], 0, formBuff[6], 1);
			}
		}

		/**
		 * Lines players up in single file off the pitch, 8 pixels apart, as 16.16 fixed-point
		 * values. Positions are stored y first and then x, starting at formBuff[9].
		 */
		private static void formationInstGetTunnelStartPositions(final int[] formBuff)
		{
			for(int in = 0; in < 11; in++)
			{
				int x = 86;
				int y = -10 - in * 8;
				if(formBuff[6] == 1)
					x = 160 - x;
				// Two ints per player, so formBuff needs at least 31 entries.
				formBuff[9 + in * 2 + 0] = y << 16;
				formBuff[9 + in * 2 + 1] = x << 16;
			}
		}

		private static void formationInstGetTunnelDestPositions(final int[] formBuff)
		{


			for(int in = 0; in < 11; in++)
			{
				int x = 86;
				int y = 13;
				if(formBuff[6] == 1)
					x = 160 - x;
				formBuff[9 + in * 2 + 0] = y << 16;
				formBuff[9 + in * 2 + 1] = x << 16;
			}
		}

		private static int midY[] = {
			0, 0, 0, 0
		}
		;
		private static int offsetY[] = {
			0, 0, 0, 0, 0
		}
		;
		private static int sintab[];
		private static byte atantab[];
		public static int m_NumberOfTimesOpened = 0;

		/**
		 * Loads the stored open count from the first record. It is capped at 5, and any read or
		 * store error leaves the current value unchanged.
		 */
		private static void readTimesOpened()
		{
			RecordStore rs = null;
			try
			{
				rs = RecordStore.openRecordStore( "DEMO", true ); // true = create if doesn't exist
				if(rs != null)
				{
					// read the first record, if there is one
					if(rs.getNumRecords() > 0 )
					{
						RecordEnumeration re = rs.enumerateRecords(null, null, false);
						byte[] rec1 = re.nextRecord();
						ByteArrayInputStream innerStream  = new ByteArrayInputStream( rec1);
						DataInputStream dIn = new DataInputStream(innerStream);
						m_NumberOfTimesOpened= dIn.readInt();
						// A stored value above 5 is treated as 5, which matches the cap applied
						// when writing.
						if(m_NumberOfTimesOpened>5) {
							m_NumberOfTimesOpened=5;
						}
					}
				}
			} catch(Exception e){
			}
			finally
			{
				try
				{
					if(rs != null) {
						rs.closeRecordStore(); // Must close if open
					}
				}
				catch(Exception e2){}
			}
		}

		/**
		 * Raises the count by one, stopping at 5, and saves it in a single record. Storage errors
		 * are ignored, but the in-memory count has already been raised.
		 */
		public static void writeTimesOpened()
		{				
			RecordStore rs = null;
			try
			{
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Open up a DataOutputStream to the ByteArrayOutputStream.
                            DataOutputStream dout = new DataOutputStream(out);
                            // Write the open count into the in-memory byte array.
                            if(m_NumberOfTimesOpened<5) {
                                dout.writeInt(++m_NumberOfTimesOpened);
                            } else {
								dout.writeInt(m_NumberOfTimesOpened);
							}
                            // Close off our connection to the byte array.
                            dout.close();
                            // Get the byte array to send to the RMS.
                            byte[] dataArray = out.toByteArray();
                            rs = RecordStore.openRecordStore( "DEMO", true ); // true = create if doesn't exist
                            RecordEnumeration re = rs.enumerateRecords( null, null, false );
                            if(rs.getNumRecords() > 0 ) {
                                // Overwrites the existing record so the store never grows past one
                                // entry.
                                rs.setRecord(re.nextRecordId(),dataArray, 0, dataArray.length);
                            } else	{
                                rs.addRecord(dataArray, 0, dataArray.length ); 
                            }
			} catch(Exception e){
			}
			finally
			{
				try
				{
					if(rs != null) {
						rs.closeRecordStore(); // Must close if open
					}
				}
				catch(Exception e2){}
			}
		}

		/**
		 * Sets kick-off positions in pixels as 16.16 values. Unlike the tunnel methods, entries
		 * are stored x first and then y. Slot 0 is set to the keeper spot at formBuff[9..10]
		 * before the loop.
		 */
		private static void formationInstGetKickOffPositions(int[] formBuff, int attacker, boolean automatic, boolean effectofgravity)
		{
			int xDiff = 20;
			int x = 48;
			int y = 155;
			if(formBuff[6] == 1)
				y = 160 - y;
			// positions are stored as 16.16 fixed point
			formBuff[9] = x << 16;
			formBuff[10] = y << 16;
			int nbofprevplyrs = 0;
			int row = formBuff[1] * 5;
			for(int j = 0; j < 5; j++)
			{
				int formarray = (row + j) * 11;
				for(int k = 0,l = formations[formarray + 0]; k < l; k++)
				{
					// Row order is mirrored by direction in the same way as in CreateGrid.
					int i2 = formBuff[6] != 0 ? k : l - 1 - k;
					int plidx = formations[formarray + 2 * k + 1] - 1;
					// In automatic kick-offs, slots 9 and 10 are placed at fixed spots by the
					// centre. The attacking side stands closer.
					if((plidx != 9 && plidx != 10) || !automatic)
					{
						// Spreads the row 20 pixels apart around x 48. For example, 3 players
						// stand at 28, 48 and 68.
						x = (l & 1) != 0 ? 48 - (l - 1) / 2 * xDiff + i2 * xDiff : 48 + xDiff / 2 - l / 2 * xDiff + i2 * xDiff;
						if(j == 4 && formBuff[0] != attacker)
							x = x <= 48 ? 16 : 80;
						y = 135 - j * 12;
						if(!effectofgravity)
						{
							// Jitter of -4..+3 pixels in each axis. y is then capped at 134 so
							// nobody starts behind the back row.
							x += (getRandom() & 7) - 4;
							y += (getRandom() >> 5 & 7) - 4;
							if(y > 134)
								y = 134;
						}
					} else
					if(formBuff[0] == attacker)
					{
						x = plidx != 10 ? 43 : 49;
						y = 81;
					} else
					{
						x = plidx != 9 ? 70 : 26;
						y = 84;
					}
					if(formBuff[6] == 1)
						y = 160 - y;
					formBuff[9 + plidx * 2 + 0] = x << 16;
					formBuff[9 + plidx * 2 + 1] = y << 16;
				}

			}

		}
}
