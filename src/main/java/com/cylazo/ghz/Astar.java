/*
 * Finds a path between two map tiles with A* over four-way moves: the constructor seeds the open
 * list with the start tile, RunAstar repeatedly takes the open node with the lowest F, and
 * FindOpen closes it and opens each passable, unoccupied neighbour. bOpen marks every tile ever
 * opened and is sized from the map's tile rows and columns. Reaching the end tile makes
 * FindPathList fill pathList by following parent links. Either outcome sets astarOk and drops the
 * open and closed lists, and on failure pathList as well.
 */
package com.cylazo.ghz;

public class Astar {
    public ArrayList openList = null;
    public ArrayList closeList = null;
    public ArrayList pathList = null;    
    public byte endRow = 0;
    public byte endCol = 0;    
    public boolean astarOk = false;
    public boolean bOpen[][] = null;
    public Sprite sprite = null;
    
    public Astar(Sprite sprite,int startRow,int startCol,int endRow,int endCol) {
        this.openList   = new ArrayList();
        this.closeList = new ArrayList();
        this.pathList   = new ArrayList();
        AstarObject aStarO = new AstarObject((byte)startRow,(byte)startCol);
        this.openList.addElement(aStarO);
        this.endRow = (byte)endRow;
        this.endCol = (byte)endCol;
        bOpen = new boolean[(CCanvas.map.tileHSize)][(CCanvas.map.tileWSize)];
        // Marking the start as opened keeps its neighbours from adding it back to the open list.
        this.bOpen[startRow][startCol] = true;
        this.sprite = sprite;
    }
    
    /**
     * Linear scan for the smallest F; on ties the earlier-added node wins, because only a strictly
     * smaller F replaces it. The open list must not be empty, which RunAstar checks first.
     */
    public AstarObject OpenListArray() {
        int len = this.openList.getSize();
        AstarObject aStarO = (AstarObject)this.openList.getElement(0);
        for (int i = 1; i < len; i++) {
            AstarObject node = (AstarObject)this.openList.
                    getElement(i);
            if (aStarO.F > node.F) {
                aStarO = node;
            }
        }
        return aStarO;
    }
    
    /**
     * A neighbour is opened only when getTilePassage does not return 1, bOpen has not marked it,
     * and isTileNPC finds nothing there; its parent and G (the parent's G plus 10 per step) are
     * set once here and never revised later.
     */
    public void FindOpen(AstarObject fAstarO,boolean isAttack) {
        this.openList.removeElement(fAstarO);
        this.closeList.addElement(fAstarO);
        
        //Right
        if (CCanvas.map.getTilePassage(sprite, 0, fAstarO.Row, (fAstarO.Col+1)) 
             != 1  && !isTileOpen(fAstarO.Row, (fAstarO.Col+1))) {  
             if (CCanvas.canvas.isTileNPC(sprite,fAstarO.Row,fAstarO.Col+1,isAttack) == null) {
             AstarObject aStarO = new AstarObject(fAstarO.Row,(byte)(fAstarO.Col+1));
             aStarO.fAstarO = fAstarO;
             aStarO.G = (short)(fAstarO.G+10);//Cost of g(s);k(s,s');
             setAstarGHF(aStarO);
             this.bOpen[fAstarO.Row][(fAstarO.Col+1)] = true;
             this.openList.addElement(aStarO);
             }          
        }      
        //Top
        if (CCanvas.map.getTilePassage(sprite, 0, (fAstarO.Row-1), fAstarO.Col) 
             != 1  && !isTileOpen((fAstarO.Row-1), fAstarO.Col)) {
             if (CCanvas.canvas.isTileNPC(sprite,fAstarO.Row-1,fAstarO.Col,isAttack) == null) {
             AstarObject aStarO = new AstarObject((byte)(fAstarO.Row-1),fAstarO.Col);
             aStarO.fAstarO = fAstarO;
             aStarO.G = (short)(fAstarO.G+10);//Cost of g(s);k(s,s');
             setAstarGHF(aStarO);
             this.bOpen[(fAstarO.Row-1)][fAstarO.Col] = true;
             this.openList.addElement(aStarO);
             } 
        } 
        //Left
        if (CCanvas.map.getTilePassage(sprite, 0, fAstarO.Row, (fAstarO.Col-1)) 
             != 1  && !isTileOpen(fAstarO.Row, (fAstarO.Col-1))) {  
             if (CCanvas.canvas.isTileNPC(sprite,fAstarO.Row,fAstarO.Col-1,isAttack) == null) {
             AstarObject aStarO = new AstarObject(fAstarO.Row,(byte)(fAstarO.Col-1));
             aStarO.fAstarO = fAstarO;
             aStarO.G = (short)(fAstarO.G+10);//Cost of g(s);k(s,s');
             setAstarGHF(aStarO);
             this.bOpen[fAstarO.Row][(fAstarO.Col-1)] = true;
             this.openList.addElement(aStarO);
             }          
        } 
        //Bottom
        if (CCanvas.map.getTilePassage(sprite, 0, (fAstarO.Row+1), fAstarO.Col) 
             != 1  && !isTileOpen((fAstarO.Row+1), fAstarO.Col)) {
             if (CCanvas.canvas.isTileNPC(sprite,fAstarO.Row+1,fAstarO.Col,isAttack) == null) {
             AstarObject aStarO = new AstarObject((byte)(fAstarO.Row+1),fAstarO.Col);
             aStarO.fAstarO = fAstarO;
             aStarO.G = (short)(fAstarO.G+10);//Cost of g(s);k(s,s');
             setAstarGHF(aStarO);
             this.bOpen[(fAstarO.Row+1)][fAstarO.Col] = true;
             this.openList.addElement(aStarO);
             }
        }         
    }
    
    /**
     * Recurses through parent links until it reaches the start node, whose parent is itself, so
     * pathList runs from the goal back to the start.
     */
    public void FindPathList(AstarObject fAstarO) {       
        pathList.addElement(fAstarO);  
        
        if (fAstarO != fAstarO.fAstarO) {
            FindPathList(fAstarO.fAstarO); 
        }  
    }
    
    /**
     * Returns true with pathList filled when the end tile is taken from the open list, and false
     * once the open list runs dry; after either outcome astarOk stays true.
     */
    public boolean RunAstar(boolean isAttack) {   
        while (!astarOk) { 
            if (this.openList.getSize() == 0) {
                astarOk = true;//Can't find Path;
            } else {
                AstarObject aStarO = OpenListArray();
                if ((aStarO.Row == this.endRow) && (aStarO.Col == this.endCol)) {
                    this.closeList.addElement(aStarO);                   
                    FindPathList(aStarO);
                    this.openList.removeAllElements();
                    this.openList = null;
                    this.closeList.removeAllElements();
                    this.closeList = null;        
                    this.bOpen = null;
                    astarOk = true;
                    System.gc();
                    return true;
                } else {
                    FindOpen(aStarO,isAttack);
                }
            }
        }
        openList.removeAllElements();
        closeList.removeAllElements();
        pathList.removeAllElements();
        openList = null;
        closeList = null;
        pathList = null;
        this.bOpen = null;
        System.gc();
        return false;
    }
    
    /**
     * An out-of-range row or column is caught and reported as not open.
     */
    public boolean isTileOpen(int row,int col) {
        boolean open = false;
        try{
            open = bOpen[row][col];
        } catch (Exception e) {
        }
        return open;
    }
    
    /**
     * Manhattan distance to the end, scaled by 10 to match the step cost; for example, a node at
     * row 2, col 5 with the end at row 6, col 3 gets H = 4*10 + 2*10 = 60, and with G = 30 its F
     * is 90.
     */
    public void setAstarGHF(AstarObject aStarO) {
       byte colDist = (byte)((aStarO.Col > this.endCol) ? 
           (aStarO.Col-this.endCol) : (this.endCol-aStarO.Col)); //Absolute value
       
       //Cost of h(s);
       byte rowDist = (byte)((aStarO.Row > this.endRow) ? 
           (aStarO.Row-this.endRow) : (this.endRow-aStarO.Row));
       aStarO.H = (short)(rowDist*10+colDist*10);
       aStarO.F = (short)(aStarO.G+aStarO.H); 
    }
}
