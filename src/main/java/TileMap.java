import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so only one map exists at a time; load and release are reference counted
 * and must be called in pairs.
 */
public final class TileMap
{
	/**
	 * Layers vector in which all the data used by the TileMap is placed
	 */
	private static DataRecord layers[];
	
	/**
	 * Visibility states for the different layers.
	 */
	private static boolean layerVisible[];
	
	/**
	 * Map version, used to know the amount of data needed for
	 * some fields.
	 */
	private static byte version;
	
	/**
	 * A reference to the player's layer.
	 */
	private static DataRecord playerLayer;
	
	/**
	 * Height of the tilemap in pixels
	 */
	private static short mapHeight;
	
	/**
	 * Width of the tilemap in pixels
	 */
	private static short mapWidth;
	
	/**
	 * Minimum value for the X of this TileMap's viewport
	 */
	private static int minX;

	/**
	 * Minimum value for the Y of this TileMap's viewport
	 */
	private static int minY;
	
	/**
	 * Coordinates of the viewport's top left corner.
	 */
	private static int viewY;
	private static int viewX;
	
	/**
	 * Viewport size. 
	 */
	private static int viewWidth;
	private static int viewHeight;
	
	/**
	 * Indicates if this Tile Map has been loaded completely.
	 */
	private static boolean loaded;
	
	/**
	 * A String vector with the obtained sprite names for all the layers.
	 * It is used when loading and when releasing a map; the obtained
	 * frame sets are kept inside layerSets. 
	 */
	private static String resourcePairs[];
	
	/**
	 * A String vector with the names of the animations used by this Tilemap.
	 * It is used to give a name to all the animation files loaded by AnimationTrack
	 * that are associated with this TileMap, and in the drawEntry method to know 
	 * which animation have to be used when an animation command is found. 
	 */
	private static String animNames[];
	
	/**
	 * A vector containing FrameSets corresponding to each Layer vector.
	 * Layers only need to reference them by an index, so this set is
	 * needed to connect all the posible information.
	 */
	private static FrameSet layerSets[];
	
	/**
	 * The two back buffers used by the TileMap to perform scrolling.
	 * In normal scrolling mode the last frame is kept in one buffer and
	 * copied, shifted by the scroll amount, into the other one, where only
	 * the newly uncovered parts are drawn. The buffers are swapped after
	 * each update. If the direct mode is set, no buffer is used.
	 */
	private static Image backBufferA;
	private static Image backBufferB;
	
	/**
	 * After each update drawBuffer holds the finished frame that paint copies to the screen, and
	 * showBuffer is the surface the next update composes into; the swap in paint exchanges their
	 * roles.
	 */
	private static Image drawBuffer;
	private static Image showBuffer;
	
	/**
	 * Coordinates of the viewport on the last update loop.
	 * Used to know the change of coordinates respect to the
	 * last frame in the scroling algorithm, and set the origin
	 * for the draw calls of entries.
	 */
	private static int lastViewY;
	private static int lastViewX;
	
	private static String tmpText;
	
	/**
	 * This mode is useful to allow a calling client to obtain
	 * direct access to the buffer used for rendering, so other objects 
	 * can be added to the backbuffer between the background and foreground paint.
	 * This way, a System don't have the need of issuing a paint call to 
	 * TileMap, and then conclude its painting itself.
	 */
	private static boolean directMode;
	
	/**
	 * References to the overall use of this TileMap.
	 */
	private static byte refCount;
	
	private static boolean overlayEnabled;
	
	static
	{
		// Intialize data. 
		TileMap.release();
		TileMap.layerSets = null;
		TileMap.refCount = 0;
		
		// The overlay of level-2 animations starts enabled.
		TileMap.overlayEnabled = true;
	}
	
	/**
	 * Restarts (if the map have been loaded) the text animations of all
	 * the layers of level 2.
	 * @param deltaTime long time value passed to the restarted animations.
	 */
	public static final void animate(long deltaTime)
	{
		// Control test, to avoid animating when the map have not been loaded.
		if(deltaTime < 0 || TileMap.layers == null || TileMap.layers.length == 0)
		{
			return;
		}
		
		byte eventKey;
		
		for(int layerCount = 0; layerCount < TileMap.layers.length; layerCount++)
		{
			// Obtain the layer reference.
			DataRecord currentLayer = TileMap.layers[layerCount];
			if(currentLayer.level == 2)
			{
				// Obtain the animation's name.
				String animName = TileMap.animNames[currentLayer.animIndex];
				byte layerPayload[] = currentLayer.payload;
				
				// Only events with key 2 (text entries) restart an animation. 
				for(int entryCount = 0; entryCount < currentLayer.header.length; entryCount += 2)
				{					
					int startIndex = ByteUtil.readShort(currentLayer.header, entryCount);
					
					// Control the value of the event key.
					if((eventKey = layerPayload[startIndex++]) == 2)
					{
						// Skip the coordinates (shorts when the tile size is 1, else bytes) and the offsets to reach the text length field.
						startIndex = startIndex + (currentLayer.tileSize == 1 ? 6 : 4);
						
						// Obtain the text to draw.
						int textLength = layerPayload[startIndex++];
						TileMap.tmpText = new String(layerPayload, startIndex, textLength);
						AnimationTrack.restartSequence(animName, TileMap.tmpText, deltaTime);
					}
				}
			}
		}
	}
	
	/**
	 * Hides a layer, so it is not drawn anymore.
	 * @param layerIndex int with the value of the layer to hide.
	 * @param hidden boolean value; it is ignored and the layer is always hidden.
	 */
	public static final void hideLayer(int layerIndex, boolean hidden)
	{
		// load() sets every layer visible again, so hiding lasts until the next load.
		TileMap.layerVisible[layerIndex] = false;
	}
	
	/**
	 * Sets the viewport size and, unless direct mode is on, recreates the back buffers.
	 * @param width new viewport width.
	 * @param height new viewport height.
	 */
	public static final void setViewSize(int width, int height)
	{
		TileMap.viewWidth = width;
		TileMap.viewHeight = height;
		
		// The old images are dropped before new ones are created, so both pairs need not be held
		// at once.
		TileMap.backBufferA = null;
		TileMap.backBufferB = null;
		
		// Only if the direct mode is off, create the new back buffers and initialize them to black.
		if(TileMap.directMode == false)
		{
			TileMap.backBufferA = ResourceLoader.createImageOrRetry(width, height);
			TileMap.backBufferB = ResourceLoader.createImageOrRetry(width, height);
			// Only drawBuffer is cleared: paint fills showBuffer itself before copying drawBuffer
			// into it.
			TileMap.drawBuffer = backBufferA;
			TileMap.showBuffer = backBufferB;
			Graphics g = TileMap.drawBuffer.getGraphics();
			g.setColor(0x000000);
			g.fillRect(0, 0, TileMap.viewWidth, TileMap.viewHeight);
		}
		
		// Matching the last position makes the next paint see no scroll.
		TileMap.lastViewX = TileMap.viewX;
		TileMap.lastViewY = TileMap.viewY;
	}
	
	/**
	 * Unloads the TileMap from memory.
	 */
	public static final void release()
	{
		// Test for reference system.
		if(TileMap.refCount == 0)
		{
			return;
		}
		if(--TileMap.refCount != 0)
		{
			return;
		}
		
		// Set the references to the entry layers to null.
		TileMap.layers = null;
		// -1 marks these fields as unset until the next load.
		TileMap.version = -1;
		TileMap.mapWidth = -1;
		TileMap.mapHeight = -1;
		TileMap.viewWidth = viewHeight = -1;
		TileMap.viewX = TileMap.viewY = -1;
		TileMap.showBuffer = TileMap.drawBuffer = TileMap.backBufferB = TileMap.backBufferA = null;
		TileMap.playerLayer = null;
		
		// Unload all the animations.
		for(int c = 0; c < TileMap.animNames.length; c++)
		{
			AnimationTrack.unload(TileMap.animNames[c]);
		}
		
		// Release all the FrameSets used in the map, and leave FrameSets reference to null also.
		for(int c = 0; c < TileMap.resourcePairs.length >> 1; c++)
		{
			ResourceLoader.releaseSpriteFrames(TileMap.resourcePairs[c << 1], TileMap.resourcePairs[(c << 1) + 1]);
		}
		TileMap.layerSets = null;
		TileMap.animNames = null;
		TileMap.resourcePairs = null;
	}
	
	/**
	 * Loads a TileMap from the given resource path. 
	 * @param path String with the resource path of the map to load.
	 * @throws IOException if path does not represent a correct TileMap.
	 */
	public static final void load(String path) throws IOException
	{
		// Manage this Tilemp with the reference system.
		// If it was already loaded, return.
		if(TileMap.refCount != 0)
		{
			TileMap.refCount++;
			return;
		}
		
		DataInputStream dis = ResourceLoader.openResource(path);
		if(dis == null)
		{
			throw new IOException();
		}
		
		// Get the file version code, which is used internally
		// when the engine use different file format versions.
		TileMap.version = dis.readByte();
		
		// Get the map dimensions.
		TileMap.mapWidth = ResourceLoader.readSwappedShort(dis);
		TileMap.mapHeight = ResourceLoader.readSwappedShort(dis);
		
		// minX and minY exist only from version 2 on; older files keep whatever values the fields
		// already held, 0 on first use.
		if(TileMap.version > 1)
		{
			// Read the coordinate bounds.
			TileMap.minX = ByteUtil.toUnsigned(dis.readByte());
			TileMap.minY = ByteUtil.toUnsigned(dis.readByte());
		}
		
		byte pairCount = dis.readByte();
		// Even slots hold the sheet name passed to loadSheet, odd slots the sprite name within it;
		// pair k sits at 2k and 2k + 1.
		TileMap.resourcePairs = new String[ByteUtil.toUnsigned(pairCount) << 1];
		for(byte c = 0; c < pairCount; c++)
		{
			// Read the data and set it directly in the vector.
			TileMap.resourcePairs[(c << 1)] = ResourceLoader.readString(dis);
			TileMap.resourcePairs[(c << 1) + 1] = ResourceLoader.readString(dis);
		}
		
		// Now obtain the animation names, creating as many Strings as needed.
		int animCount = ResourceLoader.readSwappedInt(dis);
		TileMap.animNames = new String[animCount];
		for(int c = 0; c < animCount; c++)
		{
			TileMap.animNames[c] = ResourceLoader.readString(dis);
			
			// Replace the last character of the readed name with "3".
			TileMap.animNames[c] = TileMap.animNames[c].substring(0, TileMap.animNames[c].length() - 1);
			TileMap.animNames[c] = new StringBuffer().append(TileMap.animNames[c]).append("3").toString();
		}
		
		// Load the animations for this TileMap.
		for(int c = 0; c < TileMap.animNames.length; c++)
		{
			// drawEntry, animate and release use these same modified names, so loading and
			// unloading stay paired.
			AnimationTrack.load(TileMap.animNames[c]);
		}
		
		// Make sure every FrameSet named by the map is loaded, and acquire it.
		for(int c = 0; c < TileMap.resourcePairs.length; c += 2)
		{
			
			// Try to find the provided frame set in the different collection
			// sets provided by the system. 
			FrameSet newSet = ResourceLoader.findSprite(TileMap.resourcePairs[c], TileMap.resourcePairs[c + 1]);
			if(newSet == null)
			{
				// Load the sheet and look the set up again.
				ResourceLoader.loadSheet(TileMap.resourcePairs[c]);
				ResourceLoader.findSprite(TileMap.resourcePairs[c], TileMap.resourcePairs[c + 1]);
			}
			ResourceLoader.acquireSpriteFrames(TileMap.resourcePairs[c], TileMap.resourcePairs[c + 1]);
		}
		
		// Initialize the vectors of references.
		byte layerCount = dis.readByte();
		TileMap.layers = new DataRecord[ByteUtil.toUnsigned(layerCount)];
		TileMap.layerVisible = new boolean[TileMap.layers.length];
		TileMap.layerSets = new FrameSet[TileMap.layers.length];
		
		for(int c = 0; c < layerCount; c++)
		{	
			// Activate the layer.
			TileMap.layerVisible[c] = true;
			
			// Read layer data.
			TileMap.layers[c] = new DataRecord();
			DataRecord currentLayer = TileMap.layers[c];
			
			// Before version 3 tileSize is one byte, from version 3 a swapped short.
			if(version < 3)
			{
				currentLayer.tileSize = dis.readByte();
			}
			else
			{
				currentLayer.tileSize = ResourceLoader.readSwappedShort(dis);
			}
			currentLayer.level = dis.readByte();
			currentLayer.frameSetIndex = dis.readByte();
			
			currentLayer.animIndex = dis.readByte();
			currentLayer.blockWidth = ResourceLoader.readSwappedShort(dis);
			currentLayer.blockHeight = ResourceLoader.readSwappedShort(dis);
			
			// Set the FrameSet reference only for sprite type.
			if(currentLayer.frameSetIndex >= 0)
			{
				TileMap.layerSets[c] = ResourceLoader.findSprite(
					TileMap.resourcePairs[currentLayer.frameSetIndex << 1],
					TileMap.resourcePairs[(currentLayer.frameSetIndex << 1) + 1]
				);
			}
			
			// Check if this layer was a player layer.
			if(dis.readBoolean())
			{
				// Set this layer as the playerLayer.
				TileMap.playerLayer = currentLayer;
			}
			
			int vectorSize;
			// Read the payload bytes.
			vectorSize = ResourceLoader.readSwappedInt(dis);
			int bytesRead = 0;
			currentLayer.payload = new byte[vectorSize];
			
			while(bytesRead != vectorSize)
			{
				bytesRead += dis.read(currentLayer.payload, bytesRead, vectorSize - bytesRead);
			}
			
			// Read the header bytes.
			vectorSize = ResourceLoader.readSwappedInt(dis);
			bytesRead = 0;
			currentLayer.header = new byte[vectorSize];
			
			while(bytesRead != vectorSize)
			{
				bytesRead += dis.read(currentLayer.header, bytesRead, vectorSize - bytesRead);
			}
			
			// Read the footer bytes.
			vectorSize = ResourceLoader.readSwappedInt(dis);
			bytesRead = 0;
			currentLayer.footer = new byte[vectorSize];
			
			while(bytesRead != vectorSize)
			{
				bytesRead += dis.read(currentLayer.footer, bytesRead, vectorSize - bytesRead);
			}
		}

		// Close the stream.
		dis.close();
		
		// Indicate that the TileMap have been successfully loaded.
		TileMap.loaded = true;
		// refCount becomes 1 only here, so a load that throws part way leaves it 0 and a later
		// load reads the file again; release() relies on this to find animNames and resourcePairs
		// set.
		TileMap.refCount = 1;
	}
	
	/**
	 * Obtains the tile size stored in the first layer. 
	 * @param level int value; it is ignored. 
	 * @return int value with the tile size of the first layer.
	 */
	public static final int getTileSize(int level)
	{
		// Needs a loaded map with at least one layer.
		return TileMap.layers[0].tileSize;
	}
	
	/**
	 * Creates an array of vectors with data extracted from the marker type object
	 * layer action tag. The vectors of this array just contain three int values.
	 * The first position contains the coord X, the second the coord Y, and the
	 * third a unique identifier of the entry, that is used for selecting the
	 * desired action.
	 * @param layerIndex int with the index of the layer we wish to obtain a markers vector from.
	 * @return An array containing all the marker objects for the desired layer.
	 */
	public static final int[][] getLayerObjects(int layerIndex)
	{
		// Obtain the desired layer.
		DataRecord currentLayer = TileMap.layers[layerIndex];
		byte payload[] = currentLayer.payload;
		int vectorIndex = 0, entriesCount, vectorCount = 0;
		
		// Calculate the number of entries.
		if(currentLayer.tileSize == 1)
		{
			entriesCount = payload.length / 7;
		}
		else
		{
			entriesCount = payload.length / 5;
		}
		int entries[][] = new int[entriesCount][3];
		
		while(vectorIndex < payload.length)
		{
			// Obtain the needed data.
			vectorIndex++;
			int coordX, coordY, identifier;
			if(currentLayer.tileSize == 1)
			{
				// Obtain both coordinates using shorts.
				coordX = ByteUtil.readShort(payload, vectorIndex);
				vectorIndex += 2;
				coordY = ByteUtil.readShort(payload, vectorIndex);
				vectorIndex += 2;
			}
			else
			{
				int cX, cY;
				// Obtain both coordinates using bytes, and making the shift.
				if((cX = payload[vectorIndex]) < 0)
				{
					cX += 256;
				}
				vectorIndex++;
				coordX = cX * currentLayer.tileSize;
				if((cY = payload[vectorIndex]) < 0)
				{
					cY += 256;
				}
				vectorIndex++;
				coordY = cY * currentLayer.tileSize;
			}
			identifier = ByteUtil.readShort(payload, vectorIndex);
			vectorIndex += 2;	
			
			entries[vectorCount][0] = coordX;
			entries[vectorCount][1] = coordY;
			entries[vectorCount][2] = identifier;
			vectorCount++;
		}

		return entries;
	}
	
	/**
	 * Paint TileMap's level by level. If the direct mode is off, scrolling is performed to the
	 * backbuffer, and then copied at once to the appropiate position. Scrolling optimization 
	 * with backBuffer copies is only performed when the direct mode is off, and the speed
	 * is, of course, reduced in the direct mode.
	 * @param g Graphics object on which paint the TileMap.
	 * @param x int value with the start X coordinate of the render.
	 * @param y int value with the start Y coordinate of the render.
	 * @param time long value with the time of this iteration.
	 */
	public static final void paint(Graphics g, int x, int y, long time)
	{
		// Check before rendering if the coordinates are correctly set.
		if(g != null && TileMap.loaded)
		{
			// Bound the coordinates to min and max sizes.
			if(TileMap.viewX < TileMap.minX)
			{
				TileMap.viewX = TileMap.minX;
			}
			if(TileMap.viewY < TileMap.minY)
			{
				TileMap.viewY = TileMap.minY;
			}
			// Clamping to the map size runs last and wins: mapWidth 100 with viewWidth 128 sets
			// viewX to -28 even when minX is larger.
			if(TileMap.mapWidth - TileMap.viewX < TileMap.viewWidth)
			{
				TileMap.viewX = TileMap.mapWidth - TileMap.viewWidth;
			}
			if(TileMap.mapHeight - TileMap.viewY < TileMap.viewHeight)
			{
				TileMap.viewY = TileMap.mapHeight - TileMap.viewHeight;
			}
		}
		
		// Check if scrolling have to be performed to the back buffer by calling
		// the drawEntry method of this class (called when the scrolling coordinates
		// have changed), or the system just have to copy the backBuffer to the needed
		// position. If this paint is a direct mode paint, always draw the layers.
		if(TileMap.lastViewX != TileMap.viewX || TileMap.lastViewY != TileMap.viewY || TileMap.directMode == true || g == null)
		{	
			// Calculate differential scroll values. 
			int differenceX = 0, differenceY = 0;
			
			// Obtain a reference to the Graphics used for the paint.
			// Check if direct mode is on, and thus a reference to the
			// original graphics have to be obtained.
			Graphics cachedGraphics = null;
			if(TileMap.directMode == true)
			{
				// The instance is a direct mode instance, so obtain the graphics.
				cachedGraphics = g;
				g.translate(x, y);
			}
			else
			{
				// The deltas are old minus new position. Moving the view 8 pixels right gives
				// differenceX = -8: the old frame is copied 8 pixels to the left and drawEntry
				// fills only the 8-pixel column uncovered at the right edge.
				differenceX = TileMap.lastViewX - TileMap.viewX;
				differenceY = TileMap.lastViewY - TileMap.viewY;
				
				// Draw the back buffer to the render buffer and just paint the new stuff using drawEntry.
				// Set the graphics of the displaying image to the cachedGraphics.
				cachedGraphics = TileMap.showBuffer.getGraphics();
				cachedGraphics.setClip(0, 0, TileMap.viewWidth, TileMap.viewHeight);
				cachedGraphics.setColor(0x000000);
				// Clearing first leaves black wherever the shifted copy does not reach and no
				// entry is redrawn.
				cachedGraphics.fillRect(0, 0, viewWidth, viewHeight);
				cachedGraphics.drawImage(TileMap.drawBuffer, differenceX, differenceY, Graphics.TOP | Graphics.LEFT);
			}
			
			// Start drawing the layers.
			for(int c = 0; c < TileMap.layers.length; c++)
			{
				// Obtain the reference to the current layer, and also to the frame set that is
				// possible to have associated to the layer.
				DataRecord currentLayer = TileMap.layers[c];
				FrameSet layerSet = TileMap.layerSets[c];
				
				// Skip hidden layers, layers without a frame set and the player layer.
				if(layerVisible[c] == false || layerSet == null || currentLayer == playerLayer)
				{
					continue;
				}
				else
				{
					// The layer is not hidden, and its layerSets entry is not null, 
					// so draw the layer.
					int currentTile, startIndex, blockX, blockY, finalTile, entry, firstColumn, lastColumn, firstRow, lastRow, block, row, column, blockLength;
					
					// A non-empty footer acts as a spatial index of blocks, so only blocks
					// overlapping the view are visited; without it every header entry is drawn
					// against the whole map.
					if(currentLayer.footer != null && currentLayer.footer.length != 0)
					{
						// Range of visible tile columns and rows.
						firstColumn = TileMap.viewX / currentLayer.blockWidth;
						lastColumn = (viewX + viewWidth) / currentLayer.blockWidth;
						firstRow = TileMap.viewY / currentLayer.blockHeight;
						lastRow = (viewY + viewHeight) / currentLayer.blockHeight;
						
						// The loop advances by each block's length byte, which counts the three
						// leading bytes, so every length must be at least 3 for the loop to move
						// on.
						for(block = 0; block < currentLayer.footer.length; block += blockLength)
						{
							row = currentLayer.footer[block + 1] & 0xFF;
							column = currentLayer.footer[block + 2] & 0xFF;
							
							// Each footer block holds: length:1; row:1; column:1; entry indexes.
							blockLength = currentLayer.footer[block];
							if(blockLength < 0)
							{
								blockLength += 256;
							}
							if(column >= firstColumn && column <= lastColumn && row >= firstRow && row <= lastRow)
							{
								// Convert the tile column and row of the block to map coordinates.
								blockX = column * currentLayer.blockWidth;
								blockY = row * currentLayer.blockHeight;
								
								// The entry has to be drawn, iterate thtough all the entries	and invoke the drawEntry() method.
								// Start from 3, due to length; coordX:1; coordY:1 .
								startIndex = block + 3;
								// This equals block + blockLength. Example: a block at 10 with
								// length 6 holds entry indexes at 13, 14 and 15.
								finalTile = block + 3 + blockLength - 3; 
								for(currentTile = startIndex; currentTile < finalTile; currentTile++)
								{
									// Calculate the start offset.
									entry = currentLayer.footer[currentTile];
									if(entry < 0)
									{
										entry += 256;
									}
									// Every draw is clipped to the block's rectangle, so a sprite
									// overhanging its block paints only the part inside it.
									TileMap.drawEntry(cachedGraphics, currentLayer, layerSet, (currentLayer.header[entry + entry] << 8) | (currentLayer.header[entry + entry + 1] & 0x00FF), differenceX, differenceY, (byte)1, time, blockX, blockY, currentLayer.blockWidth, currentLayer.blockHeight);
								}
							}
							
							blockLength = currentLayer.footer[block];
							if(blockLength < 0)
							{
								blockLength += 256;
							}
						}
						
					}
					else
					{
						// Paint the complete layer using the header offsets.
						for(int c2 = 0; c2 < currentLayer.header.length; c2 += 2)
						{
							TileMap.drawEntry(cachedGraphics, currentLayer, layerSet, ByteUtil.readShort(currentLayer.header, c2), differenceX, differenceY, (byte)1, time, 0, 0, TileMap.mapWidth, TileMap.mapHeight);
						}
					}
				}
			}
			
			// Swap buffers.
			if(TileMap.drawBuffer == TileMap.backBufferA)
			{
				TileMap.showBuffer = TileMap.backBufferA;
				TileMap.drawBuffer = TileMap.backBufferB;
			}
			else
			{
				TileMap.showBuffer = TileMap.backBufferB;
				TileMap.drawBuffer = TileMap.backBufferA;
			}
		}
		// With g null the frame stays in drawBuffer and the overlay is not painted.
		if(g != null)
		{
			// Draw the finished image.
			if(TileMap.directMode == false)
			{
				g.setClip(x, y, TileMap.viewWidth, TileMap.viewHeight);
				g.drawImage(TileMap.drawBuffer, x, y, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				// Translate coordinates back to the last original position.
				g.translate(-x, -y);
			}	
		
			// The overlay goes straight onto g on every paint, not into the back buffers, so the
			// animations keep moving while the view stands still and stay above the layers.
			if(TileMap.overlayEnabled)
			{
				// Paint the text animations of the level 2 layers on top.
				for(int c2 = 0; c2 < TileMap.layers.length; c2++)
				{
					// Obtain references.
					DataRecord currentLayer = TileMap.layers[c2];
					FrameSet layerSet = TileMap.layerSets[c2];
					
					if(currentLayer.level == 2)
					{
						for(int c = 0; c < currentLayer.header.length; c += 2)
						{
							// Draw the entry of the layer.
							TileMap.drawEntry(g, currentLayer, layerSet, (currentLayer.header[c] << 8) | (currentLayer.header[c + 1] & 0x00FF), x, y, (byte)2, time, 0, 0, TileMap.mapWidth, TileMap.mapHeight);
						}
					}
				}	
			}
			
			// Leaves g clipped to a fixed 0, 0, 128, 160 rectangle regardless of x, y or view
			// size.
			g.setClip(0, 0, 128, 160);
		}
		// Update the old coordinates.
		TileMap.lastViewX = TileMap.viewX;
		TileMap.lastViewY = TileMap.viewY;
	}
	
	/**
	 * Draws an entry that belongs to a certain layer, but is checked to see if it is inside a certain
	 * boundaries. 
	 * @param g Graphics object on which paint the entry.
	 * @param layer DataRecord of the layer that contains the entry to be painted.
	 * @param fset FrameSet current image set loaded for the current layer.
	 * @param offset int value with the start index inside the layer payload we must use to create the entry.
	 * @param xOffset int value with an offset to be applied to the X coordinate of the entry.
	 * @param yOffset int value with an offset to be applied to the Y coordinate of the entry.
	 * @param expectedMask int value for the expected mask the entry must have to be drawed. 
	 * @param time long value containing the time of this iteration.
	 * @param minX left edge of the allowed area, in map coordinates.
	 * @param minY top edge of the allowed area, in map coordinates.
	 * @param maxX width of the allowed area.
	 * @param maxY height of the allowed area.
	 */
	private static final void drawEntry(Graphics g, DataRecord layer, FrameSet fset, int offset, int xOffset, int yOffset, byte expectedMask, long time, int minX, int minY, int maxX, int maxY)
	{
		// 	Check if the entry is an Animation. The needed payload is inside the layer's payload.
		int coordX, coordY;
		
		// Check the entry family type.
		int c = layer.payload[offset++];
		// The key must equal expectedMask exactly: 1 selects sprite entries, 2 named animation
		// entries; any other key is never drawn.
		if(c != expectedMask)
		{
			return;
		}
		// With tileSize 1 coordinates are pixel shorts; otherwise they are unsigned tile indexes
		// scaled by tileSize, so byte -16 reads as 240 and with tileSize 16 gives 3840.
		if(layer.tileSize == 1)
		{
			// Obtain both coordinates using shorts.
			coordX = ByteUtil.readShort(layer.payload, offset);
			offset += 2;
			coordY = ByteUtil.readShort(layer.payload, offset);
			offset += 2;		
		}
		else
		{
			int cX, cY;
			// Obtain both coordinates using bytes, and making the shift.
			if((cX = layer.payload[offset++]) < 0)
			{
				cX += 256;
			}
			coordX = cX * layer.tileSize;
			if((cY = layer.payload[offset++]) < 0)
			{
				cY += 256;
			}
			coordY = cY * layer.tileSize;
		}
		
		// Apply the needed offsets to the coordinates.
		coordX -= TileMap.viewX;
		coordY -= TileMap.viewY;
		
		// Calculate the new bounds for the clipping of the drawing.
		minX -= TileMap.viewX;
		minY -= TileMap.viewY;
		
		if(minX < 0)
		{
			maxX += minX;
			minX = 0;
		}
		if(minY < 0)
		{
			maxY += minY;
			minY = 0;
		}
		
		// On entry maxX and maxY are widths; from here on they are the right and bottom edges in
		// view coordinates.
		maxX += minX;
		maxY += minY;
		
		// Obtain the rest of the entry. Check the byte containing the type.
		switch(c)
		{
			case 1:
				// frameNumber indexes fset.frames and must lie within it.
				short frameNumber = ByteUtil.readShort(layer.payload, offset);
				Frame subsprite = fset.frames[frameNumber];
				
				// Zero offsets come from direct mode or from a redraw forced by a null Graphics
				// without movement; the sprite is then drawn whole, limited only by the allowed
				// area.
				if(xOffset == 0 && yOffset == 0)
				{
					// Set clipping coordinates for the draw call.
					int clipCoordX = coordX, clipCoordY = coordY, clipWidth = subsprite.width, clipHeight = subsprite.height;
					
					// Check the clipping, using array indexes.
					if(clipCoordX < minX)
					{
						clipWidth -= minX - clipCoordX;
						clipCoordX = minX;
					}
					if(clipCoordY < minY)
					{
						clipHeight -= minY - clipCoordY;
						clipCoordY = minY;
					}
					if(clipCoordX + clipWidth > maxX)
					{
						clipWidth = maxX - clipCoordX;
					}
					if(clipCoordY + clipHeight > maxY)
					{
						clipHeight = maxY - clipCoordY;
					}
					if(clipWidth <= 0 || clipHeight <= 0)
					{
						return;
					}
					
					g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);
					
					// The whole sheet image is drawn shifted by the frame's source position, so
					// the frame lands at coordX, coordY and the clip set above limits output to
					// that frame.
					g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					// When scrolling, only the parts of the view uncovered by the scroll are drawn:
					// a column strip given by xOffset and a row strip given by yOffset. The sign of
					// each offset tells on which side (left/right, top/bottom) the strip lies.
					if(xOffset <= 0 && yOffset < 0)
					{
						// Right column strip first, then bottom row strip.
						if(coordY + subsprite.height > 0 && coordY < viewHeight)
						{
							// The right strip spans x from viewWidth + xOffset to viewWidth.
							// Example: viewWidth 128 and xOffset -8 give 120 to 128; a 16-pixel
							// sprite at coordX 110 is clipped to x 120 with width 6.
							if(coordX + subsprite.width > viewWidth + xOffset && coordX < viewWidth)
							{
								// Here a zero xOffset means the view moved only down, so the
								// column strip has no width.
								if(xOffset != 0)
								{
									// Calculate remaining positions and dimensions.
									int clipCoordX = (coordX > viewWidth + xOffset) ? coordX : viewWidth + xOffset;
									int clipCoordY = (coordY < 0) ? 0 : coordY;

									int clipWidth = ((coordX + subsprite.width) < viewWidth) ? (coordX + subsprite.width) : viewWidth;
									int clipHeight = ((coordY + subsprite.height) < viewHeight) ? (coordY + subsprite.height) : viewHeight;
									
									clipWidth -= clipCoordX;
									clipHeight -= clipCoordY;
									
									// Check the clipping, using array indexes.
									if(clipCoordX < minX)
									{
										clipWidth -= minX - clipCoordX;
										clipCoordX = minX;
									}
									if(clipCoordY < minY)
									{
										clipHeight -= minY - clipCoordY;
										clipCoordY = minY;
									}
									if(clipCoordX + clipWidth > maxX)
									{
										clipWidth = maxX - clipCoordX;
									}
									if(clipCoordY + clipHeight > maxY)
									{
										clipHeight = maxY - clipCoordY;
									}
									// The first strip only skips its own draw on an empty clip
									// instead of returning, so the row strip below is still tried.
									if(clipWidth > 0 && clipHeight > 0)
									{
										g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);
										
										g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
									}
								}
							}
							// The bottom strip spans y from viewHeight + yOffset to viewHeight;
							// the corner shared with the column strip may be drawn by both.
							if(coordX + subsprite.width > 0 && coordX < viewWidth && coordY + subsprite.height > viewHeight + yOffset)
							{
								// Calculate remaining positions and dimensions.
								int clipCoordX = (coordX < 0) ? 0 : coordX;
								int clipCoordY = (coordY > viewHeight + yOffset) ? coordY : viewHeight + yOffset;
								
								int clipWidth = ((coordX + subsprite.width) < viewWidth) ? (coordX + subsprite.width) : viewWidth;
								int clipHeight = ((coordY + subsprite.height) < viewHeight) ? (coordY + subsprite.height) : viewHeight;
								
								clipWidth -= clipCoordX;
								clipHeight -= clipCoordY;
								
								// Check the clipping, using array indexes.
								if(clipCoordX < minX)
								{
									clipWidth -= minX - clipCoordX;
									clipCoordX = minX;
								}
								if(clipCoordY < minY)
								{
									clipHeight -= minY - clipCoordY;
									clipCoordY = minY;
								}
								if(clipCoordX + clipWidth > maxX)
								{
									clipWidth = maxX - clipCoordX;
								}
								if(clipCoordY + clipHeight > maxY)
								{
									clipHeight = maxY - clipCoordY;
								}
								if(clipWidth <= 0 || clipHeight <= 0)
								{
									return;
								}
								g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);
																	
								g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					else if(xOffset >= 0 && yOffset < 0)
					{
						// Left column strip first, then bottom row strip.
						if(coordY + subsprite.height > 0 && coordY < viewHeight)
						{
							// The left strip spans x from 0 to xOffset, the column uncovered when
							// the view moves left.
							if(coordX + subsprite.width > 0 && coordX < xOffset && xOffset != 0)
							{
								// Calculate remaining positions and dimensions.
								int clipCoordX = (coordX < 0) ? 0 : coordX;
								int clipCoordY = (coordY < 0) ? 0 : coordY;
								
								int clipWidth = ((coordX + subsprite.width) < xOffset) ? (coordX + subsprite.width) : xOffset;
								int clipHeight = ((coordY + subsprite.height) < viewHeight) ? (coordY + subsprite.height) : viewHeight;
								
								clipWidth -= clipCoordX;
								clipHeight -= clipCoordY;
								
								// Check the clipping, using array indexes.
								if(clipCoordX < minX)
								{
									clipWidth -= minX - clipCoordX;
									clipCoordX = minX;
								}
								if(clipCoordY < minY)
								{
									clipHeight -= minY - clipCoordY;
									clipCoordY = minY;
								}
								if(clipCoordX + clipWidth > maxX)
								{
									clipWidth = maxX - clipCoordX;
								}
								if(clipCoordY + clipHeight > maxY)
								{
									clipHeight = maxY - clipCoordY;
								}
								if(clipWidth > 0 && clipHeight > 0)
								{
									g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);
									g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
								}
							}
							if(coordX + subsprite.width > 0 && coordX < viewWidth && coordY + subsprite.height > viewHeight + yOffset)
							{
								// Calculate remaining positions and dimensions.
								int clipCoordX = (coordX < 0) ? 0 : coordX;
								int clipCoordY = (coordY > viewHeight + yOffset) ? coordY : viewHeight + yOffset;

								int clipWidth = ((coordX + subsprite.width) < viewWidth) ? (coordX + subsprite.width) : viewWidth;
								int clipHeight = ((coordY + subsprite.height) < viewHeight) ? (coordY + subsprite.height) : viewHeight;
								
								clipWidth -= clipCoordX;
								clipHeight -= clipCoordY;
								
								// Check the clipping, using array indexes.
								if(clipCoordX < minX)
								{
									clipWidth -= minX - clipCoordX;
									clipCoordX = minX;
								}
								if(clipCoordY < minY)
								{
									clipHeight -= minY - clipCoordY;
									clipCoordY = minY;
								}
								if(clipCoordX + clipWidth > maxX)
								{
									clipWidth = maxX - clipCoordX;
								}
								if(clipCoordY + clipHeight > maxY)
								{
									clipHeight = maxY - clipCoordY;
								}
								if(clipWidth <= 0 || clipHeight <= 0)
								{
									return;
								}
								g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);
								g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					else if(xOffset < 0 && yOffset >= 0)
					{
						// Right column strip first, then top row strip.
						if(coordY + subsprite.height > 0 && coordY < viewHeight)
						{
							if(coordX + subsprite.width > viewWidth + xOffset && coordX < viewWidth)
							{
								// Calculate remaining positions and dimensions.
								int clipCoordX = (coordX > viewWidth + xOffset) ? coordX : viewWidth + xOffset;
								int clipCoordY = (coordY < 0) ? 0 : coordY;
								
								int clipWidth = ((coordX + subsprite.width) < viewWidth) ? (coordX + subsprite.width) : viewWidth;
								int clipHeight = ((coordY + subsprite.height) < viewHeight) ? (coordY + subsprite.height) : viewHeight;
								
								clipWidth -= clipCoordX;
								clipHeight -= clipCoordY;
								
								// Check the clipping, using array indexes.
								if(clipCoordX < minX)
								{
									clipWidth -= minX - clipCoordX;
									clipCoordX = minX;
								}
								if(clipCoordY < minY)
								{
									clipHeight -= minY - clipCoordY;
									clipCoordY = minY;
								}
								if(clipCoordX + clipWidth > maxX)
								{
									clipWidth = maxX - clipCoordX;
								}
								if(clipCoordY + clipHeight > maxY)
								{
									clipHeight = maxY - clipCoordY;
								}
								if(clipWidth > 0 && clipHeight > 0)
								{
									g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);								
									g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
								}
							}
							// The top strip spans y from 0 to yOffset; the yOffset test skips it
							// when the view moved only sideways.
							if(coordX + subsprite.width > 0 && coordX < viewWidth && coordY < yOffset && yOffset != 0)
							{
								// Calculate remaining positions and dimensions.
								int clipCoordX = (coordX < 0) ? 0 : coordX;
								int clipCoordY = (coordY > 0) ? coordY : 0;
								
								int clipWidth = ((coordX + subsprite.width) < viewWidth) ? (coordX + subsprite.width) : viewWidth;
								int clipHeight = ((coordY + subsprite.height) < yOffset) ? (coordY + subsprite.height) : yOffset;
								
								clipWidth -= clipCoordX;
								clipHeight -= clipCoordY;
							
								// Check the clipping, using array indexes.
								if(clipCoordX < minX)
								{
									clipWidth -= minX - clipCoordX;
									clipCoordX = minX;
								}
								if(clipCoordY < minY)
								{
									clipHeight -= minY - clipCoordY;
									clipCoordY = minY;
								}
								if(clipCoordX + clipWidth > maxX)
								{
									clipWidth = maxX - clipCoordX;
								}
								if(clipCoordY + clipHeight > maxY)
								{
									clipHeight = maxY - clipCoordY;
								}
								if(clipWidth <= 0 || clipHeight <= 0)
								{
									return;
								}
								g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);								
								g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					else
					{
						// Left column strip first, then top row strip.
						if(coordY + subsprite.height > 0 && coordY < viewHeight)
						{
							if(coordX + subsprite.width > 0 && coordX < xOffset && xOffset != 0)
							{
								// Calculate remaining positions and dimensions.
								int clipCoordX = (coordX < 0) ? 0 : coordX;
								int clipCoordY = (coordY < 0) ? 0 : coordY;
								
								int clipWidth = ((coordX + subsprite.width) < xOffset) ? (coordX + subsprite.width) : xOffset;
								int clipHeight = ((coordY + subsprite.height) < viewHeight) ? (coordY + subsprite.height) : viewHeight;
								
								clipWidth -= clipCoordX;
								clipHeight -= clipCoordY;
							
								// Check the clipping, using array indexes.
								if(clipCoordX < minX)
								{
									clipWidth -= minX - clipCoordX;
									clipCoordX = minX;
								}
								if(clipCoordY < minY)
								{
									clipHeight -= minY - clipCoordY;
									clipCoordY = minY;
								}
								if(clipCoordX + clipWidth > maxX)
								{
									clipWidth = maxX - clipCoordX;
								}
								if(clipCoordY + clipHeight > maxY)
								{
									clipHeight = maxY - clipCoordY;
								}
								if(clipWidth > 0 && clipHeight > 0)
								{
									g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);								
									g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
								}
							}
							if(coordX + subsprite.width > 0 && coordX < viewWidth && coordY < yOffset && yOffset != 0)
							{
								// Calculate remaining positions and dimensions.
								int clipCoordX = (coordX < 0) ? 0 : coordX;
								int clipCoordY = (coordY > 0) ? coordY : 0;
								
								int clipWidth = ((coordX + subsprite.width) < viewWidth) ? (coordX + subsprite.width) : viewWidth;
								int clipHeight = ((coordY + subsprite.height) < yOffset) ? (coordY + subsprite.height) : yOffset;
								
								clipWidth -= clipCoordX;
								clipHeight -= clipCoordY;
							
								// Check the clipping, using array indexes.
								if(clipCoordX < minX)
								{
									clipWidth -= minX - clipCoordX;
									clipCoordX = minX;
								}
								if(clipCoordY < minY)
								{
									clipHeight -= minY - clipCoordY;
									clipCoordY = minY;
								}
								if(clipCoordX + clipWidth > maxX)
								{
									clipWidth = maxX - clipCoordX;
								}
								if(clipCoordY + clipHeight > maxY)
								{
									clipHeight = maxY - clipCoordY;
								}
								if(clipWidth <= 0 || clipHeight <= 0)
								{
									return;
								}

								g.setClip(clipCoordX, clipCoordY, clipWidth, clipHeight);
								g.drawImage(fset.image, coordX - subsprite.srcX, coordY - subsprite.srcY, Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
				break;
			// Only the overlay pass of paint asks for key 2, so here xOffset and yOffset are the
			// screen origin, not scroll deltas. With viewWidth 128 the margin is 64, so entries
			// with coordX from -63 to 191 are drawn.
			case 2:
				// Obtain the needed objects. The margin around the view is half the view width on both axes.
				if(coordX <= -(viewWidth >> 1) || coordX >= viewWidth + (viewWidth >> 1) || coordY <= -(viewWidth >> 1) || coordY >= viewHeight + (viewWidth >> 1))
				{
					// The animation is out of the check set, so ignore it.
					return;
				}
				
				// Check the animation values. Readed data is: byte offsetX; byte offsetY; byte animationLength; n bytes data  .
				int animationOffsetX = coordX + (layer.payload[offset++] + xOffset);
				int animationOffsetY = coordY + (layer.payload[offset++]  + yOffset);
				
				// Obtain the number of bytes to arrange in an array.
				c = layer.payload[offset++];
				if(c < 0)
				{
					c += 0x100;
				}
				
				// Copy the bytes in a String, and let AnimationTrack draw the named sequence.
				TileMap.tmpText = new String(layer.payload, offset, c);
				AnimationTrack.drawNamedSequence(g, TileMap.tmpText, TileMap.animNames[layer.animIndex], false, animationOffsetX, animationOffsetY, time, -1, true, false);
				TileMap.tmpText = null;
				return;
		}
	}
	
	/**
	 * Turns on the direct mode for the paint of this TileMap. In this mode no 
	 * back buffer copies are made, and the layers are drawn straight to the
	 * given Graphics on every paint. The parameter is ignored.
	 */
	public static final void setDirectMode(boolean direct_mode)
	{
		// Nothing in this class clears directMode again, so later setViewSize calls create no
		// buffers and every paint redraws all layers onto the caller's Graphics.
		TileMap.directMode = true;
		TileMap.drawBuffer = null;
		TileMap.showBuffer = null;
		TileMap.backBufferA = null;
		TileMap.backBufferB = null;
	}
	
	/**
	 * Sets the viewpoint position for fast scrolling edition of a TileMap.
	 * @param viewX new int value position to be set for the viewport in the X axis.
	 * @param viewY new int value position to be set for the viewport in the Y axis.
	 */
	public static final void setViewPosition(int viewX, int viewY)
	{
		// Check the boundaries of the player coordinates. The bounds have to be corrected to TileMap.viewport sizes.
		if(TileMap.loaded)
		{
			// Clamps to 0, not to minX; paint applies the minX and minY bounds later. Before a map
			// is loaded the values are stored unclamped.
			if(viewX < 0)
			{
				viewX = 0;
			}
			if(viewY < 0)
			{
				viewY = 0;
			}
			if(TileMap.mapWidth - viewX < TileMap.viewWidth)
			{
				viewX = TileMap.mapWidth - TileMap.viewWidth;
			}
			if(TileMap.mapHeight - viewY < TileMap.viewHeight)
			{
				viewY = TileMap.mapHeight - TileMap.viewHeight;
			}
		}
		
		// Set the new global coordinates of the viewport.
		TileMap.viewX = viewX;
		TileMap.viewY = viewY;
	}
	
	/**
	 * Obtains the X coordinate of the viewport.
	 * @return int containing the X coordinate of the viewport.
	 */
	public static int getViewX()
	{
		return TileMap.viewX;
	}
	
	/**
	 * Obtains the Y coordinate of the viewport.
	 * @return int containing the Y coordinate of the viewport.
	 */
	public static int getViewY()
	{
		return TileMap.viewY;
	}
	
	/**
	 * Gets the map's width in pixels.
	 * @return The map's actual width, in pixels.
	 */
	public static short getMapWidth()
	{
		return TileMap.mapWidth;
	}
	
	/**
	 * Gets the map's height in pixels.
	 * @return The map's actual height, in pixels.
	 */
	public static short getMapHeight()
	{
		return TileMap.mapHeight;
	}
}
