/*
 * Draws a grid of map pieces and tests collisions against it: each cell of mapData holds a byte
 * whose unsigned value picks one of the sub-maps named in the config file, with zero meaning
 * empty. readFile must run first, since it parses the config, sizes mapBlocks and fixes mapPath.
 * One of loadMaps or loadImages then fills the per-piece block rectangles and chooses how paint
 * draws. paint, paintBlock, checkBlock and getScreenBlock share the same cell decoding and the
 * view window set by setViewWindow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{
    private short tileWidth, tileHeight; // tile size
    /**
     * Rows of cell bytes. A cell value v (read as v & 0xff) from 1 to mapNames.length selects
     * piece v-1; 0 or anything larger is skipped everywhere.
     */
    private byte[][] mapData;
    /**
     * For each piece, a flat list of block rectangles as x, y, w, h quadruples, relative to the
     * piece's top-left corner and taken from its layer 0.
     */
    private short[][] mapBlocks;
    private Map[] maps;
    private String[] mapNames;
    private short[] sceneSize, mapSize;
    private short mapWidth, mapHeight; // map size
    private String mapPath;
    private short viewX, viewY, viewWidth, viewHeight; // view window

    public TileMap()
    {
    }

    public void clear()
    {
        // Nulling maps and mapImgs lets loadMaps or loadImages run again, because both return
        // early when their array is already set.
        mapImgs = null;
        sceneSize = null;
        mapSize = null;
        mapNames = null;
        mapData = null;
        mapBlocks = null;
        maps = null;
        useImageMethod = false;
        useMapMethod = false;
    }
    
    public TileMap(String filename, String mapPath)
    {
        readFile(filename, mapPath);
    }

    public void readFile(String filename, String mapPath)
    {
        //get file
        String filestr = Tools.readUTFFile(filename);
        sceneSize = Tools.getShortArrProperty(filestr, "sceneSize");
        mapSize = Tools.getShortArrProperty(filestr, "mapSize");
        mapNames = Tools.getStrArrProperty(filestr, "maps");
        // Each mapData row comes from one line between "mapData:" and "end", split on "=".
        mapData = Tools.getByteLineArrEx2(filestr, "mapData:", "end", "=");
        // parse the configure file to analyse the map
        mapWidth = sceneSize[0];
        mapHeight = sceneSize[1];
        tileWidth = mapSize[0];
        tileHeight = mapSize[1];
        // Only the outer array is sized here; the rows stay null until loadMaps or loadImages
        // fills them, so collision calls before loading find no blocks.
        mapBlocks = new short[mapNames.length][];
        // Normalising the trailing slash lets the loaders build a path by plain concatenation of
        // mapPath and a piece name.
        if (!mapPath.endsWith("/"))
        {
            this.mapPath = mapPath + "/";
        }
        else
        {
            this.mapPath = mapPath;
        }
    }
    
    private Image[] mapImgs;
    private boolean useImageMethod, useMapMethod;
    public void loadMaps()
    {
        // Does nothing before readFile has set mapNames, or when pieces are already loaded.
        if (mapNames == null || maps != null) return;
        maps = new Map[mapNames.length];
        for (int i = 0; i < maps.length; i++)
        {
            maps[i] = new Map();
            maps[i].readFile(mapPath + mapNames[i]);
            // The view covers the whole piece so that later paintAllLayers calls from paint draw
            // all of it.
            maps[i].setViewWindow(0, 0, maps[i].getMapWidth(), maps[i].getMapHeight());
            mapBlocks[i] = maps[i].getBlockArr(0);
        }
        // paint checks useImageMethod first, so if both loaders have run, the prerendered images
        // win.
        useMapMethod = true;
    }
    
    /*
     * This function loads all the map images via the file method
     */
    public void loadImages()
    {
        // Same guard as loadMaps, keyed on mapImgs instead.
        if (mapNames == null || mapImgs != null) return;
        mapImgs = new Image[mapNames.length];
        // One Map object is reused for every piece and cleared before each read, so only the
        // rendered images and the block arrays are kept.
        Map map = new Map();
        for (int i = 0; i < mapImgs.length; i++)
        {
            map.clear();
            map.readFile(mapPath + mapNames[i]);
            // Each piece is rendered once into an image of its own pixel size; paint then only
            // blits it.
            mapImgs[i] = Image.createImage(map.getMapWidth(), map.getMapHeight());
            Graphics g = mapImgs[i].getGraphics();
            map.setViewWindow(0, 0, map.getMapWidth(), map.getMapHeight());
            map.paintAllLayers(g, 0, 0);
            mapBlocks[i] = map.getBlockArr(0);
        }
        useImageMethod = true;
    }
    
    /*
     * This function gets the width of the whole map.
     */
    public short getMapWidth()
    {
        return mapWidth;
    }

    /*
     * This function gets the height of the whole map.
     */
    public short getMapHeight()
    {
        return mapHeight;
    }

    /*
     * This function paints the map to the background
     */
    public void paint(Graphics g, int offsetX, int offsetY)
    {
        int left, right, top, bottom;
        // Ranges default to 0, so when the view lies wholly left of or above offsetX/offsetY, only
        // the cell at row 0 or column 0 is tried.
        short startX = 0, startY = 0, endX = 0, endY = 0;
        // translate it into the left-right-top-bottom area
        left = viewX;
        right = left + viewWidth;
        top = viewY;
        bottom = top + viewHeight;
        // get the start and end coordinate
        if (right > offsetX)
        {
            // The +1 adds a spare column for a partly visible tile. For example, viewX 0,
            // viewWidth 176, offsetX 0 and tileWidth 16 give endX = 176/16+1 = 12, so columns
            // 0..12 are tried.
            endX = (short) ((right - offsetX) / tileWidth + 1);
        }

        if (offsetX < left)
        {
            startX = (short) ((left - offsetX) / tileWidth);
        }

        if (offsetY < top)
        {
            startY = (short) ((top - offsetY) / tileHeight);
        }

        if (bottom > offsetY)
        {
            endY = (short) ((bottom - offsetY) / tileHeight + 1);
        }
        // translate the origin
        g.translate(offsetX - viewX, offsetY - viewY);

        // draw the image in the map
        for (int i = startY; i <= endY; i++)
        {
            for (int j = startX; j <= endX; j++)
            {
                // Bounds and value checks let the tile ranges overrun the grid safely. Masking
                // turns a byte such as -1 into 255, so values above 127 are still valid up to
                // mapNames.length.
                if ((i < mapData.length) && (j < mapData[i].length) && (mapData[i][j] & 0xff) > 0 && (mapData[i][j] & 0xff) <= mapNames.length)
                {
                    if (useImageMethod)
                    {
                        if (mapImgs[(short) (mapData[i][j] & 0xff) - 1] != null)
                            g.drawImage(mapImgs[(short) (mapData[i][j] & 0xff) - 1], j * tileWidth, i * tileHeight, Graphics.LEFT | Graphics.TOP);
                    }
                    else if (useMapMethod)
                    {
                        if (maps[(short) (mapData[i][j] & 0xff) - 1] != null)
                            maps[(short) (mapData[i][j] & 0xff) - 1].paintAllLayers(g, j * tileWidth, i * tileHeight);
                    }
                }
            }
        }

        //Revert the origin
        g.translate(-(offsetX - viewX), -(offsetY - viewY));
    }

    /* set view window */
    public void setViewWindow(int vX, int vY, int vW, int vH)
    {
        // Values are narrowed to short, so coordinates outside -32768..32767 wrap.
        viewX = (short) vX;
        viewY = (short) vY;
        viewWidth = (short) vW;
        viewHeight = (short) vH;
    }

    /*
     * This function checks collisions with the map
     * only the TileMap's block can be detected
     */
    public boolean checkBlock(short[] box)
    {
        // box holds one or more rectangles as x, y, w, h quadruples; its length must be a multiple
        // of 4. A null box gives false.
        if (box != null)
        {
            // get the bounding area of the boxes in the map
            short xStart, yStart, xEnd, yEnd;
            // Starting at the largest short lets the first rectangle set the minimum. An empty
            // array leaves this value in place, but the loop over boxes below then never runs, so
            // the result is false.
            xStart = 32767;
            yStart = 32767;
            xEnd = 0;
            yEnd = 0;
            for (int i = 0; i < box.length; i += 4)
            {
                if (xStart > box[i])
                {
                    xStart = box[i];
                }
                if (yStart > box[i + 1])
                {
                    yStart = box[i + 1];
                }
                if (xEnd < box[i] + box[i + 2])
                {
                    xEnd = (short) (box[i] + box[i + 2]);
                }
                if (yEnd < box[i + 1] + box[i + 3])
                {
                    yEnd = (short) (box[i + 1] + box[i + 3]);
                }
            }
            // obtain the left-right-top-bottom tiles
            short left, right, top, bottom;
            // The bounding box becomes a tile range with one extra tile to the right and below.
            // For example, xStart 20, xEnd 50 and tileWidth 16 give columns 1..4.
            left = (short) (xStart / tileWidth);
            right = (short) (xEnd / tileWidth + 1);
            top = (short) (yStart / tileHeight);
            bottom = (short) (yEnd / tileHeight + 1);

            for (int i = top; i <= bottom; i++)
            {
                for (int j = left; j <= right; j++)
                {
                    // Unlike paint, this also rejects negative rows and columns, since a box can
                    // lie left of or above the map.
                    if ((i >= 0) && (j >= 0) && (i < mapData.length) && (j < mapData[i].length) && (mapData[i][j] & 0xff) > 0 && (mapData[i][j] & 0xff) <= mapNames.length)
                    {
                        // Every input rectangle is tested against every block of the tile, each
                        // block shifted by the tile's pixel origin; the first overlap ends the
                        // search.
                        for (int ii = 0; ii < box.length; ii += 4)
                        {
                            //iterate through the block
                            for (int jj = 0; mapBlocks[(mapData[i][j] & 0xff) - 1] != null && jj < mapBlocks[(mapData[i][j] & 0xff) - 1].length; jj += 4)
                            {
                                //find the intersection
                                if (Tools.checkBoxInter(
                                        box[ii], box[ii + 1], box[ii + 2], box[ii + 3],
                                        tileWidth * j + mapBlocks[(mapData[i][j] & 0xff) - 1][jj], tileHeight * i + mapBlocks[(mapData[i][j] & 0xff) - 1][jj + 1], mapBlocks[(mapData[i][j] & 0xff) - 1][jj + 2], mapBlocks[(mapData[i][j] & 0xff) - 1][jj + 3]
                                        ))
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /*
     * This function displays every valid block of the tilemap
     * only paint them using red color
     */
    public void paintBlock(Graphics g, int offsetX, int offsetY)
    {
        int left, right, top, bottom;
        short startX = 0, startY = 0, endX = 0, endY = 0;
        // translate it into the left-right-top-bottom area
        left = viewX;
        right = left + viewWidth;
        top = viewY;
        bottom = top + viewHeight;
        // get the start and end coordinate
        if (right > offsetX)
        {
            endX = (short) ((right - offsetX) / tileWidth + 1);
        }

        if (offsetX < left)
        {
            startX = (short) ((left - offsetX) / tileWidth);
        }

        if (offsetY < top)
        {
            startY = (short) ((top - offsetY) / tileHeight);
        }

        if (bottom > offsetY)
        {
            endY = (short) ((bottom - offsetY) / tileHeight + 1);
        }

        // The rectangles are drawn with the same origin shift that paint applies.
        g.translate(offsetX - viewX, offsetY - viewY);
        // Blocks are outlined in red at the same positions that checkBlock tests, so the outlines
        // show the collision areas.
        g.setColor(0xff0000);
        for (int i = startY; i <= endY; i++)
        {
            for (int j = startX; j <= endX; j++)
            {
                if ((i < mapData.length) && (j < mapData[i].length) && (mapData[i][j] & 0xff) > 0 && (mapData[i][j] & 0xff) <= mapNames.length)
                {
                    //iterate through the block
                    for (int jj = 0; mapBlocks[(mapData[i][j] & 0xff) - 1] != null && jj < mapBlocks[(mapData[i][j] & 0xff) - 1].length; jj += 4)
                    {
                        g.setColor(0xff0000);
                        g.drawRect(tileWidth * j + mapBlocks[(mapData[i][j] & 0xff) - 1][jj], tileHeight * i + mapBlocks[(mapData[i][j] & 0xff) - 1][jj + 1], mapBlocks[(mapData[i][j] & 0xff) - 1][jj + 2], mapBlocks[(mapData[i][j] & 0xff) - 1][jj + 3]);
                    }
                }
            }
        }
        g.translate(-(offsetX - viewX), -(offsetY - viewY));
    }
    
    /*
     * This function gets all the visible map block in the screen
     */
    public short[] getScreenBlock(int xend, int yend, int nearRegion)
    {
        // Stays null if no visible tile has blocks, so callers must handle a null result.
        short block[] = null;
        int left, right, top, bottom;
        left = viewX;
        right = left + viewWidth;
        top = viewY;
        bottom = top + viewHeight;

        // get the start and end coordinate
        short xStart, yStart, xEnd, yEnd;
        // The area grows by nearRegion on each side but is clamped at 0 on the left and top.
        xStart = (short) (left - nearRegion > 0 ? left - nearRegion : 0);
        yStart = (short) (top - nearRegion > 0 ? top - nearRegion : 0);
        // If the grown edge would pass xend, the growth is dropped entirely rather than clamped.
        // For example, right 200, nearRegion 32 and xend 220 give 232 > 220, so xEnd stays 200.
        xEnd = (short) (right + nearRegion > xend ? right : right + nearRegion);
        yEnd = (short) (bottom + nearRegion > yend ? bottom : bottom + nearRegion);
        xStart = (short) (xStart / tileWidth);
        yStart = (short) (yStart / tileHeight);
        xEnd = (short) (xEnd / tileWidth + 1);
        yEnd = (short) (yEnd / tileHeight + 1);

        // collect the blocks of every tile in the area
        for (int i = yStart; i <= yEnd; i++)
        {
            for (int j = xStart; j <= xEnd; j++)
            {
                if ((i < mapData.length) && (j < mapData[i].length) && (mapData[i][j] & 0xff) > 0 && (mapData[i][j] & 0xff) <= mapNames.length)
                {
                    // Each block rectangle adds one quadruple; the array is regrown by 4 and
                    // copied on each addition, so the cost grows with the square of the number of
                    // blocks.
                    for (int ii = 0; mapBlocks[(mapData[i][j] & 0xff) - 1] != null && ii < mapBlocks[(mapData[i][j] & 0xff) - 1].length; ii += 4)
                    {
                        if (block == null)
                        {
                            block = new short[4];
                        }
                        else
                        {
                            short[] tmp = new short[block.length + 4];
                            System.arraycopy(block, 0, tmp, 0, block.length);
                            block = tmp;
                        }

                        // Stored coordinates are map pixels (tile origin plus block offset), cast
                        // to short, while width and height are copied unchanged.
                        block[block.length - 4] = (short) (tileWidth * j + mapBlocks[(mapData[i][j] & 0xff) - 1][ii]);
                        block[block.length - 3] = (short) (tileHeight * i + mapBlocks[(mapData[i][j] & 0xff) - 1][ii + 1]);
                        block[block.length - 2] = mapBlocks[(mapData[i][j] & 0xff) - 1][ii + 2];
                        block[block.length - 1] = mapBlocks[(mapData[i][j] & 0xff) - 1][ii + 3];
                    }
                }
            }
        }
        return block;
    }
}
