/*
 * Loads a layered tile map from a resource and keeps a ring buffer image of the tiles around the
 * camera, sized to the screen plus at least one tile. Each frame it copies that buffer to the
 * screen. LoadMap reads the header, the tileset images (shared through counts in CCanvas.canvas)
 * and the run-length encoded layers, then sizes the buffer and resets the camera; dispose undoes
 * this. drawMapBuffreImage calls updateCamera, which eases camX/camY toward the negated
 * CCanvas.mapX/mapY. It then calls drawBgFast, which renders only the tile strips that came into
 * view before copying the wrapped buffer out.
 */
package com.cylazo.ghz;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.briviro.core123.DeviceManager;

public class Map {

    /**
     * Copies one rectangle of the ring buffer onto g at (x, y); drawBgFast calls it once for each
     * piece of a view that wraps.
     */
    private void copyFromBgImage(Graphics g, int sx, int sy, int sw, int sh, int x, int y) {
        CCanvas.drawRegion(g, mapBufferImage, sx, sy, sw, sh,
                0, x, y, CCanvas.ANCHOR);
    }
    
    /**
     * Renders columns st..st1 and rows sy..sy1 of every layer into the ring buffer, placing each
     * cell at its pixel position modulo the buffer size, so a cell always lands in the same buffer
     * slot however far the view has scrolled. Shifting by 4 turns a tile index into pixels at 16
     * per tile. Rows past the bottom of the map are skipped.
     */
    private void drawBgPart(int st, int sy, int st1, int sy1){
        int startX = ((st << 4) % MAP_BI_W);
        for (int l = 0; l < tileLayerSize; l++) {
            for (int h = sy; h <= sy1; h++) {
                if (h >= tileHSize) {
                    continue;
                }
                startX = ((st << 4) % MAP_BI_W);
                // Example with a buffer 256 pixels high: row 17 maps to 272 % 256 = 16.
                int startY = ((h << 4) % MAP_BI_H);
                if (startY >= MAP_BI_H) {
                    startY -= MAP_BI_H;
                }
                for (int i = st; i <= st1; i++) {
                    // The bottom layer first clears its cell to the buffer's black, so no tile
                    // drawn there before stays when every layer is empty.
                    if (l == 0) {
                        map_g.fillRect(startX, startY, tileW, tileH);
                    }

                    short tileId = tileGroup[l][h][i];
                    if (tileId == -1) {
                        startX += tileW;
                        if (startX >= MAP_BI_W) {
                            startX -= MAP_BI_W;
                        }
                        continue;
                    }

                    // The bits above the low three hold the tile id. Shifting bit 0, and then bit
                    // 1, into the sign bit of a short tests it: bit 0 is the vertical flip and bit
                    // 1 the horizontal flip.
                    short realTileId = (short) (tileId >> 3);
                    short flipBit = (short) (tileId << 15);
                    int isTranY = flipBit < 0 ? 1 : 0;
                    flipBit = (short) (tileId << 14);
                    int isTranX = flipBit < 0 ? 1 : 0;
                    // Tiles are numbered row by row across the layer's tileset image. With 8 tiles
                    // per image row, id 19 sits at column 3, row 2, so its source is (3*tileW,
                    // 2*tileH).
                    int xidx = realTileId % imageWSize[l];
                    int yidx = realTileId / imageWSize[l];
                    int getAreaX = xidx * tileW;
                    int getAreaY = yidx * tileH;
                    try {
                        // The MIDP transform codes are 0 for none, 2 for mirror (horizontal flip),
                        // 1 for mirror with 180-degree rotation (vertical flip) and 3 for
                        // 180-degree rotation (both flips).
                        if (isTranX == 0 && isTranY == 0) {
                            drawRegion(map_g, images[l], getAreaX, getAreaY, tileW, tileH,
                                    0, startX, startY, 0);
                        } else if (isTranX == 1 && isTranY == 0) {
                            drawRegion(map_g, images[l], getAreaX, getAreaY, tileW, tileH,
                                    2, startX, startY, 0);
                        } else if (isTranX == 0 && isTranY == 1) {
                            drawRegion(map_g, images[l], getAreaX, getAreaY, tileW, tileH,
                                    1, startX, startY, 0);
                        } else if (isTranX == 1 && isTranY == 1) {
                            drawRegion(map_g, images[l], getAreaX, getAreaY, tileW, tileH,
                                    3, startX, startY, 0);
                        }
                    } catch (Exception e) {
                        // A tile that fails to draw only prints the layer and its ids; the rest of
                        // the strip still renders.
                        System.out.println(l + "," + realTileId + "," + tileId);
                    }
                    // The x position wraps at the buffer's right edge, matching the modulo used
                    // for the row's first cell.
                    startX += tileW;

                    if (startX >= MAP_BI_W) {
                        startX -= MAP_BI_W;
                    }
                }
            }
        }
    }
    /**
     * Reads in this order: tileW and tileH as bytes, the width and height in tiles as shorts, the
     * name, an image count byte and that many image paths, a layer count byte, then one RLE layer
     * each. Returns true only when all of this and the buffer setup finish. An IOException prints
     * a message and any other exception is dropped; both leave false.
     */
    public boolean LoadMap(String path) {
        boolean loaded = false;
        try {
            DataInputStream dis = new DataInputStream(DeviceManager.device.getResourceAsStream(path));
            try {
                tileW = dis.readByte();
                tileH = dis.readByte();
                tileWSize = dis.readShort();
                tileHSize = dis.readShort();
                mapName = dis.readUTF();

                byte imgLen = dis.readByte();
                imgPath = new String[imgLen];
                for (int i = 0; i < imgPath.length; i++) {
                    imgPath[i] = dis.readUTF();
                }
                imageWSize = new short[imgPath.length];
                images = new Image[imgPath.length];
                for (int i = 0; i < imgPath.length; i++) {
                    // A first load creates the image and caches it with count 1. Later loads reuse
                    // the cached image and add one to the count, which dispose then decrements.
                    if (!CCanvas.canvas.resImages.containsKey(imgPath[i])) {
                        Image img = CCanvas.createImage("/" + imgPath[i]);
                        CCanvas.canvas.resImages.put(imgPath[i], img);
                        images[i] = img;
                        // imageWSize is how many tiles fit across the image; it turns a tile id
                        // into a source position.
                        imageWSize[i] = (short) (img.getWidth() / tileW);

                        CCanvas.canvas.resNums.put(imgPath[i], new Byte((byte) 1));
                    } else {
                        Image img = (Image) CCanvas.canvas.resImages.get(imgPath[i]);
                        images[i] = img;
                        imageWSize[i] = (short) (img.getWidth() / tileW);
                        byte num = ((Byte) CCanvas.canvas.resNums.get(imgPath[i])).byteValue();
                        num += 1;
                        CCanvas.canvas.resNums.put(imgPath[i], new Byte(num));
                    }
                }

                tileLayerSize = dis.readByte();
                tileGroup = new short[tileLayerSize][][];
                for (int i = 0; i < tileLayerSize; i++) {
                    tileGroup[i] = new short[tileHSize][tileWSize];
                    LoadTileRLEValue(i, dis);
                }
                // The buffer width is the screen width rounded down to whole tiles plus one tile,
                // plus one more tile if that is still short of screen plus one tile. With tileW
                // 16, SCREEN_W 240 gives 256, and SCREEN_W 250 gives 256 and then 272.
                MAP_BI_W = (short) (((CCanvas.SCREEN_W / tileW) * tileW) + tileW);
                MAP_BI_H = (short) (((CCanvas.SCREEN_H / tileH) * tileH) + tileH);
                if (MAP_BI_W < CCanvas.SCREEN_W + tileW) {
                    MAP_BI_W += tileW;
                }
                if (MAP_BI_H < CCanvas.SCREEN_H + tileH) {
                    MAP_BI_H += tileH;
                }
                System.out.println(MAP_BI_W + "," + MAP_BI_H);
                mapBufferImage = Image.createImage(MAP_BI_W, MAP_BI_H);
                map_g = mapBufferImage.getGraphics();
                // Black clears the new buffer and stays the fill colour that drawBgPart uses to
                // blank cells on layer 0.
                map_g.setColor(0x000000);
                map_g.fillRect(0, 0, MAP_BI_W, MAP_BI_H);

                // Both flags make the next frame repaint the whole visible range and put the
                // camera straight at its target instead of easing it there.
                ifUpdateBg = true;
                forceCam = true;
                camLimitX = 0;
                camLimitW = tileWSize * tileW;
                camLimitH = 0;
                mapLimitH = tileHSize * tileH;
                // The highest camera y is the map height minus the screen height minus one, kept
                // at 0 or more.
                camLimitH = mapLimitH - CCanvas.SCREEN_H - 1;
                camLimitH = Math.max(0, camLimitH);

                // Small is static, so it reflects the latest map loaded by any instance;
                // drawBgFast uses it to centre a narrower map.
                if (tileWSize * tileW < CCanvas.SCREEN_W) {
                    Small = 1;
                } else {
                    Small = 0;
                }
                loaded = true;
            } catch (IOException e) {
                System.out.println("Load Map:" + path + "  Err");
            } finally {
                dis.close();
            }
        } catch (Exception e) {
        }
        return loaded;
    }

    /**
     * Reads a run count, then one short per run: bits 11 to 15 give the run length, bits 3 to 10
     * the tile id, bit 2 the pass flag, bit 1 the horizontal flip and bit 0 the vertical flip.
     * Runs fill the cells row by row.
     */
    public void LoadTileRLEValue(int layer, DataInputStream dis) {
        try {
            short allVal = dis.readShort();
            int m = 0, n = 0;
            for (int i = 0; i < allVal; i++) {
                short val = dis.readShort();
                short tileId = (short) (val >> 3 & 0xff);
                short rleNum = (short) (val >> 11);
                short passFlag = (short) (val << 13) < 0 ? (short) 1 : (short) 0;
                short isTranX = (short) (val << 14) < 0 ? (short) 1 : (short) 0;
                short isTranY = (short) (((short) (val << 15) < 0) ? 1 : 0);
                // Drops the run length and repacks the id and flags in cell format. Example: 6190
                // is run 3 with id 5 and the pass and horizontal flip bits set, so three cells get
                // 46.
                short tVal = (short) ((tileId << 3) | (passFlag << 2) | (isTranX << 1) | isTranY);
                // tile id 255 marks an empty cell
                if (tileId == 255) {
                    tVal = -1;
                }
                while (rleNum > 0) {
                    if (n < tileWSize) {
                        tileGroup[layer][m][n] = tVal;
                        n++;
                    } else if (n == tileWSize) {
                        m++;
                        n = 0;
                        tileGroup[layer][m][n] = tVal;
                        n++;
                    }
                    rleNum--;
                }
                // The last run's value is also written directly into the bottom-right cell.
                if (i == allVal - 1) {
                    tileGroup[layer][tileHSize - 1][tileWSize - 1] = tVal;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a layer stored as raw shorts, row by row. A failed read prints its trace and the loop
     * goes on to the next cell.
     */
    public void LoadTileValue(int layer, DataInputStream dis) {
        for (int i = 0; i < tileHSize; i++) {
            for (int j = 0; j < tileWSize; j++) {
                try {
                    tileGroup[layer][i][j] = dis.readShort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Frees what LoadMap built and gives back this map's share of each tileset image: its cached
     * count drops by one, and at zero the image leaves the cache. Call it once per successful
     * load; afterwards the arrays are null, so drawing needs another LoadMap.
     */
    public void dispose() {
        mapBufferImage = null;
        for (int i = 0; i < tileGroup.length; i++) {
            tileGroup[i] = null;
        }
        tileGroup = null;

        for (int i = 0; i < imgPath.length; i++) {
            byte num = 0;
            if (CCanvas.canvas.resNums.containsKey(imgPath[i])) {
                num = (byte) (((Byte) CCanvas.canvas.resNums.get(imgPath[i])).byteValue() - 1);
            }
            if (num <= 0) {
                CCanvas.canvas.resImages.remove(imgPath[i]);
                CCanvas.canvas.resNums.remove(imgPath[i]);
            } else {
                CCanvas.canvas.resNums.put(imgPath[i], new Byte(num));
            }
            images[i] = null;
            imageWSize[i] = 0;
        }
        images = null;
        imageWSize = null;
    }

    /**
     * Finds the visible tile range from the camera at 16 pixels per tile and clamps it to the map.
     * Clamping sets ifUpdateBg, so a view touching a map edge repaints its whole range each frame.
     * Otherwise only newly exposed strips are rendered, compared against the range stored in
     * prevX0..prevY1.
     */
    public void drawBgFast(Graphics g) {
        int st = camX >> 4;
        int sy = camY >> 4;
        int st1 = (camX + CCanvas.SCREEN_W) >> 4;
        int sy1 = ((camY + CCanvas.SCREEN_H) >> 4);
        if (st1 >= tileWSize) {
            st1 = tileWSize - 1;
            ifUpdateBg = true;
        }
        if (sy1 >= tileHSize) {
            sy1 = tileHSize - 1;
            ifUpdateBg = true;
        }
        if(st<0){
            st=0;
            ifUpdateBg = true;        
        }
        if(sy<0){
            sy=0;
            ifUpdateBg = true;        
        }
        if (ifUpdateBg) {
            ifUpdateBg = false; 
            drawBgPart(st, sy, st1, sy1);
            prevX0 = st;
            prevY0 = sy;
            prevX1 = st1;
            prevY1 = sy1;
        } else {
            // If neither end of the column range moved right, the camera moved left and the new
            // columns are st..prevX0-1; otherwise they are prevX1+1..st1. Old 10..25 and new
            // 11..26 draws column 26; new 9..24 draws column 9.
            if (!(prevX0 == st && prevX1 == st1)) {
                int fx, tx;
                if (prevX0 >= st && prevX1 >= st1) {
                    fx = st;
                    tx = prevX0 - 1;
                } else {
                    fx = prevX1 + 1;
                    tx = st1;
                }
                drawBgPart(fx, sy, tx, sy1);
                prevX0 = st;
                prevX1 = st1;
            }

            // Rows are handled the same way across the new column range, so a diagonal move
            // renders one column strip and one row strip.
            if (!(prevY0 == sy && prevY1 == sy1)) {
                int fy, ty;
                if (prevY0 >= sy && prevY1 >= sy1) {
                    fy = sy;
                    ty = prevY0 - 1;
                } else {
                    fy = prevY1 + 1;
                    ty = sy1;
                }
                drawBgPart(st, fy, st1, ty);
                prevY0 = sy;
                prevY1 = sy1;
            }
        }


        // Both ends of the view are taken modulo the buffer size. If the end is not past the
        // start, the view wraps on that axis and is copied in two pieces, or four if both axes
        // wrap. Example: with a 240-wide screen, a 256-wide buffer and camX 100, sx is 100 and
        // endx is 84. So 156 pixels from buffer x 100 go to screen x 0, and 84 pixels from buffer
        // x 0 go to screen x 156.
        int sx = (camX % MAP_BI_W);
        sy = (camY % MAP_BI_H);
        int endx = ((camX + CCanvas.SCREEN_W) % MAP_BI_W);
        int endy = ((camY + CCanvas.SCREEN_H) % MAP_BI_H);

        if (endx > sx) {//no width clip
            // A map narrower than the screen is shifted right by half the gap, and the shift is
            // undone after the copy.
            if (Small == 1) {
                g.translate((CCanvas.SCREEN_W - tileWSize * tileW) / 2, 0);
            }
            if (endy > sy) {//no height clip
                copyFromBgImage(g, sx, sy, CCanvas.SCREEN_W, CCanvas.SCREEN_H, 0, 0);
            } else {
                copyFromBgImage(g, sx, sy, CCanvas.SCREEN_W, CCanvas.SCREEN_H - endy, 0, 0);
                copyFromBgImage(g, sx, 0, CCanvas.SCREEN_W, endy,
                        0, CCanvas.SCREEN_H - endy);
            }
            if (Small == 1) {
                g.translate(-(CCanvas.SCREEN_W - tileWSize * tileW) / 2, 0);
            }
        } else {//width clip
            if (endy > sy) {//height no clip
                copyFromBgImage(g, sx, sy, CCanvas.SCREEN_W - endx, CCanvas.SCREEN_H,
                        0, 0);
                copyFromBgImage(g, 0, sy, endx, CCanvas.SCREEN_H,
                        CCanvas.SCREEN_W - endx, 0);
            } else {//height clip
                copyFromBgImage(g, sx, sy, CCanvas.SCREEN_W - endx,
                        CCanvas.SCREEN_H - endy, 0, 0);
                copyFromBgImage(g, sx, 0, CCanvas.SCREEN_W - endx, endy,
                        0, CCanvas.SCREEN_H - endy);
                copyFromBgImage(g, 0, sy, endx, CCanvas.SCREEN_H - endy,
                        CCanvas.SCREEN_W - endx, 0);
                copyFromBgImage(g, 0, 0, endx, endy,
                        CCanvas.SCREEN_W - endx, CCanvas.SCREEN_H - endy);
            }
        }
    }

    public void drawMapBuffreImage(Graphics g, int layerRef) {
        // Each call moves the camera one step toward its target, then draws the background.
        updateCamera(true);
        drawBgFast(g);
    }

    public void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h,
                           int transform, int sx, int sy, int anchor) {
        // Passes straight to Graphics.drawRegion; transform takes the MIDP Sprite codes listed in
        // drawBgPart.
        g.drawRegion(img, srcX, srcY, w, h, transform, sx, sy, anchor);
    }

    public void drawTiles(Graphics g, int startx, int starty, int endx, int endy,
                          int anchor) {
        // Draws every layer directly onto g, starting at (0, 0), without using the ring buffer.
        // The first range, startx to endx-1, picks rows of tileGroup and steps ty; the second
        // picks columns and steps tx. Empty cells and layers with no image only advance tx.
        for (int i = 0; i < tileLayerSize; i++) {
            int tx = 0, ty = 0;
            Image image = images[i];
            for (int j = startx; j < endx; j++) {
                for (int k = starty; k < endy; k++) {
                    if (tileGroup[i][j][k] == -1 || image == null) {
                        tx += tileW;
                        continue;
                    }
                    short realTileId = (short) (tileGroup[i][j][k] >> 3);
                    short isTranX = (short) (tileGroup[i][j][k] << 14);
                    short isTranY = (short) (tileGroup[i][j][k] << 15);
                    boolean isHTran = isTranX < 0;
                    boolean isVTran = isTranY < 0;
                    int xidx = realTileId % imageWSize[i];
                    int yidx = realTileId / imageWSize[i];
                    int getAreaX = xidx * tileW;
                    int getAreaY = yidx * tileH;
                    if (isHTran == false && isVTran == false) {
                        drawRegion(g, image, getAreaX, getAreaY, tileW, tileH,
                                0, tx, ty, anchor);
                    } else if (isHTran == true && isVTran == false) {
                        drawRegion(g, image, getAreaX, getAreaY, tileW, tileH,
                                2, tx, ty, anchor);
                    } else if (isHTran == false && isVTran == true) {
                        drawRegion(g, image, getAreaX, getAreaY, tileW, tileH,
                                1, tx, ty, anchor);
                    } else if (isHTran == true && isVTran == true) {
                        drawRegion(g, image, getAreaX, getAreaY, tileW, tileH,
                                3, tx, ty, anchor);
                    }
                    tx += tileW;
                }
                tx = 0;
                ty += tileH;
            }
        }
    }

    /**
     * Returns 1 when the cell at tileY, tileX on that layer has its pass bit (bit 2) set, and 0
     * otherwise; SPRITE_FNPC sprites always get 0. An index outside the grid is caught and gives
     * 1. Cell 46 gives 1.
     */
    public short getTilePassage(Sprite sp, int layerIndex, int tileY, int tileX) {
        boolean result = true;
        if (sp.SPRITE_TYPE == Sprite.SPRITE_FNPC)
        {
            return 0;
        } else {
            try {
                short passBit = (short) (tileGroup[layerIndex][tileY][tileX] << 13);
                result = passBit < 0;
            } catch (Exception e) {
            }
        }
        return (short) (result ? 1 : 0);
    }

    /**
     * Pixel size of one tile.
     */
    public byte tileW = 0, tileH = 0;
    /**
     * Map size in tiles.
     */
    public short tileWSize = 0, tileHSize = 0;
    public byte tileLayerSize = 0;
    public Image mapBufferImage = null;
    
    /**
     * Ring buffer size in pixels, at least the screen plus one tile on each axis.
     */
    public short MAP_BI_W = 0, MAP_BI_H = 0;
    public Graphics map_g = null;
    /**
     * Cells indexed [layer][row][column]. An empty cell is -1; otherwise the value is the id
     * shifted left by 3 plus the pass, horizontal flip and vertical flip bits.
     */
    public short[][][] tileGroup = null;
    public String[] imgPath = null;
    public String mapName = "";
    /**
     * Tiles per row of each layer's tileset image, in the same order as images and imgPath.
     */
    public short[] imageWSize = null;
    public Image[] images = null;
    /**
     * The most pixels the camera moves on each axis in one updateCamera call.
     */
    int camSpeed = 8;
 
    /**
     * camLimitW is the map width in pixels, camLimitH the highest camera y and mapLimitH the map
     * height in pixels.
     */
    int camLimitX, camLimitW, camLimitH, mapLimitH;
    /**
     * Camera position in map pixels and the target it eases toward.
     */
    int destCamX, destCamY, camX, camY;
    boolean ifUpdateBg;
    static int Small=0;
    boolean forceCam = true;
    /**
     * The visible tile range drawn last by drawBgFast.
     */
    int prevX0,prevY0,prevX1,prevY1;
    
    public void paint(int layerRef, int anchor, int color) {
    }
    String panduan="map_3";
    
     /**
      * When enable is true, the target is the negated CCanvas.mapX/mapY passed through
      * CCanvas.limit with the camera limits. Each axis then moves at most camSpeed toward the
      * target without overshooting; with camSpeed 8, camX goes 0, 8, 16, 20 toward 20. The result
      * is written back, negated, into CCanvas.mapX/mapY.
      */
     public void updateCamera(boolean enable) {
        if (enable) {
            destCamX = -CCanvas.mapX;
            destCamY = -CCanvas.mapY;
            destCamX = CCanvas.limit(destCamX, camLimitX, camLimitW - CCanvas.SCREEN_W - 1);
            destCamY = CCanvas.limit(destCamY,0, camLimitH);         
        } 
        if (camX < destCamX) {
            camX += camSpeed;
            if (camX > destCamX) {
                camX = destCamX;
            }
        }
        if (camX > destCamX) {
            camX -= camSpeed;
            if (camX < destCamX) {
                camX = destCamX;
            }
        }

        if (camY < destCamY) {
            camY += camSpeed;
            if (camY > destCamY) {
                camY = destCamY;
            }
        }
        if (camY > destCamY) {
            camY -= camSpeed;
            if (camY < destCamY) {
                camY = destCamY;
            }
        }
        
        // After a load the camera jumps straight to its target once.
        if (forceCam) {
            camX = destCamX;
            camY = destCamY;
            forceCam = false;
        }
        // For a map narrower than the screen the horizontal upper bound is negative, and this
        // keeps camX at 0.
        if (camX<0){
            camX=0;
        }
        
        CCanvas.mapX = (short) -camX;
        CCanvas.mapY = (short) -camY;
    }  
}
